/*
 * Told by an interstitial once the ad it showed has closed.
 */
package com.ralrorio.baseproject.app.monetization.ads;

public interface InterstitialListener {

    void onAdClosed();
}
