/*
 * Loads an AdMob interstitial by trying a copy of the configured ad units in order. Each Handler
 * message starts one attempt. When that load fails, the shared AdListener posts another message,
 * so the next unit is tried until one loads or the copy is empty. The same listener passes ad
 * closes to the superclass's listener field. isReady and show both check that the most recent
 * InterstitialAd has loaded.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class InterstitialAdmob extends Interstitial {

    InterstitialAd interstitialAd;
    AdListener adListener;

    public InterstitialAdmob(Context context) {
        super(context);
    }

    @Override
    public void preload() {
        // Works on a copy so that removing tried units leaves the configured list intact, and each
        // preload starts again from the first unit.
        ArrayList<String> adunitsTemp = (ArrayList<String>) adunits.clone();
        // Tries the ad units one after another until one loads
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // An empty copy means every unit failed, so the chain stops and no ad is
                // available.
                if(adunitsTemp.size() == 0)
                    return;
                // Each attempt replaces the previous ad object, so isReady and show only see the
                // latest attempt.
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(adunitsTemp.get(0));
                adunitsTemp.remove(0);

                interstitialAd.setAdListener(adListener);
                interstitialAd.loadAd(buildRequest());
            }
        };

        adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onAdClosed() {
                if(listener != null)
                    listener.onAdClosed();
            }
        };

        // This first message is sent only after adListener has been assigned, so the attempt it
        // starts always gets a listener.
        handler.sendEmptyMessage(0);
    }

    private AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Test devices are added from the last entry to the first.
        for(int i=testDevices.size()-1; i>=0; i--)
            builder.addTestDevice(testDevices.get(i));
        return builder.build();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void show(final InterstitialListener listener) {
        super.show(listener);
        // If nothing has loaded, nothing is shown, and no close callback will follow.
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
