/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app's code
 * run with no network and holds only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
