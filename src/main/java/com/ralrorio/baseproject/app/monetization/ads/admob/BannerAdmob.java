/*
 * Shows a Google Mobile Ads banner inside a BannerLayout: load makes an AdView for the first ad
 * unit, centres it in the layout, gives it the size chosen from the format byte and requests an
 * ad.
 */
package com.ralrorio.baseproject.app.monetization.ads.admob;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralrorio.baseproject.app.monetization.ads.Banner;
import com.ralrorio.baseproject.app.monetization.ads.BannerLayout;

public class BannerAdmob extends Banner {

    private BannerLayout layout;

    public BannerAdmob(BannerLayout layout) {
        this.layout = layout;
    }

    /**
     * Only the first ad unit is used. A format matching none of the constants gets a regular banner.
     */
    @Override
    public void load() {
        AdView adView = new AdView(layout.getContext());
        // Without any ad unit, the AdView gets no unit id.
        if(adunits.size() > 0)
            adView.setAdUnitId(adunits.get(0));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(adView, params);
        // Set after adding, so the size lands in the centred layout params
        adView.setAdSize(getAdSize());

        // The size is already set before this request, and AdView needs a size before it can load.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Maps the format to an ad size, e.g. LARGE to LARGE_BANNER and RECTANGLE to MEDIUM_RECTANGLE.
     */
    private AdSize getAdSize() {
        switch(format) {
            case BannerLayout.SMART:
                return AdSize.SMART_BANNER;
            case BannerLayout.LARGE:
                return AdSize.LARGE_BANNER;
            case BannerLayout.RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            case BannerLayout.LEADERBOARD:
                return AdSize.LEADERBOARD;
            default:
                return AdSize.BANNER;
        }
    }
}
