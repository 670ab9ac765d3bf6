/*
 * A static registry that maps placement names to preloaded interstitials. init must run before
 * show, because show reads the static instance.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;

import com.ralrorio.baseproject.app.Event;

import java.util.HashMap;

public class InterstitialManager {

    //Object structure
    private static InterstitialManager instance;

    //Variables
    private HashMap<String, Interstitial> placements;

    public static void init(Context context) {
        // Calling init again replaces the registry and starts a fresh preload.
        instance = new InterstitialManager();
        instance.placements = new HashMap<>();

        Interstitial interstitial = new InterstitialAdmob(context);
        interstitial.addAdUnit("YOUR_ADMOB_INTERSTITIAL_BACK_ID");

        interstitial.preload();

        instance.placements.put("back", interstitial);
    }

    /**
     * A ready ad is shown, and when it closes the next ad is preloaded and the event continues.
     * Without a ready ad, the event continues at once.
     */
    public static void show(String placement, Event event) {
        final Interstitial interstitial = instance.placements.get(placement);
        if(interstitial != null && interstitial.isReady()) {
            interstitial.show(new InterstitialListener() {
                @Override
                public void onAdClosed() {
                    interstitial.preload();
                    if(event != null)
                        event.prepareNextFunction();
                }
            });
        } else {
            // Unknown placements and ads that are not yet loaded end here, so the caller's flow is
            // never held up.
            if(event != null)
                event.prepareNextFunction();
        }
    }
}
