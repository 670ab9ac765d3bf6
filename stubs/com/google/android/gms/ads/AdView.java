/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app's code
 * run with no network and holds only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A plain box with the word "Ad" where the ad would be.
 */
public class AdView extends TextView {

    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    /**
     * Sizes the box through the layout params it was added to its parent with.
     */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() == -1
                ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
        int height = Math.round(adSize.getHeight() * density);

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Nothing is fetched: the box is shown, or hidden when there is no ad unit id.
     */
    public void loadAd(AdRequest request) {
        boolean hasId = adUnitId != null && adUnitId.length() > 0;
        setVisibility(hasId ? View.VISIBLE : View.GONE);
    }
}
