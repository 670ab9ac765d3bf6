/*
 * Base for banner ads: ad units and a size format are collected first, and a subclass's load then
 * builds and requests the ad.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import java.util.ArrayList;

public abstract class Banner {

    protected ArrayList<String> adunits = new ArrayList<>();
    // One of the BannerLayout constants
    protected byte format;

    public void addAdUnit(String adunit) {
        adunits.add(adunit);
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public abstract void load();
}
