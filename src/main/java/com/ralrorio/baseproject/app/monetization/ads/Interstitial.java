package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;

import java.util.ArrayList;

public abstract class Interstitial {

    protected Context context;
    // Ad units in the order they are tried
    protected ArrayList<String> adunits = new ArrayList<>();
    protected ArrayList<String> testDevices = new ArrayList<>();
    // Set by show, told when the shown ad closes
    protected InterstitialListener listener;

    public Interstitial(Context context) {
        this.context = context;
    }

    public void addAdUnit(String adunit) {
        adunits.add(adunit);
    }

    public abstract void preload();

    public abstract boolean isReady();

    /**
     * Keeps the listener for the close callback. Subclasses call this first and then show their ad.
     */
    public void show(InterstitialListener listener) {
        this.listener = listener;
    }
}
