/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app's code
 * run with no network and holds only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    // The SDK's code for an invalid request
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads at once when there is an ad unit id and fails otherwise. The result is posted to the
     * main looper, as the SDK reports it asynchronously.
     */
    public void loadAd(AdRequest request) {
        final boolean success = adUnitId != null && adUnitId.length() > 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = success;
                if(adListener == null)
                    return;
                if(success)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A loaded ad is closed right away and must be loaded again before the next show. Without a
     * loaded ad nothing happens.
     */
    public void show() {
        if(!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(adListener != null)
                    adListener.onAdClosed();
            }
        });
    }
}
