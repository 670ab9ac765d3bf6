/*
 * A RelativeLayout that hosts one banner ad. setFormat turns a format name into one of the five
 * byte codes, and load picks the ad unit for a placement name, attaches a BannerAdmob to this
 * layout, passes it the stored format and starts it. Call setFormat before load, because load
 * reads the format at that moment.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrorio.baseproject.app.monetization.ads.admob.BannerAdmob;

public class BannerLayout extends RelativeLayout {

    public final static byte REGULAR = 1;
    public final static byte SMART = 2;
    public final static byte LARGE = 3;
    public final static byte RECTANGLE = 4;
    public final static byte LEADERBOARD = 5;

    byte format;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null maps to REGULAR, but any other unknown name leaves the previous format unchanged;
     * before any call that value is 0.
     */
    public void setFormat(String format) {
        if (format == null)
            this.format = REGULAR;
        else if (format.equals("regular"))
            this.format = REGULAR;
        else if (format.equals("smart"))
            this.format = SMART;
        else if (format.equals("large"))
            this.format = LARGE;
        else if (format.equals("rectangle"))
            this.format = RECTANGLE;
        else if (format.equals("leaderboard"))
            this.format = LEADERBOARD;
    }

    public void load(String placement) {
        Banner banner = null;
        switch(placement) {
            case "calculator":
                banner = new BannerAdmob(this);
                banner.addAdUnit("YOUR_ADMOB_BANNER_CALCULATOR_ID");
                break;
            case "menu":
                banner = new BannerAdmob(this);
                banner.addAdUnit("YOUR_ADMOB_BANNER_MENU_ID");
                break;
        }
        // Only the "calculator" and "menu" placements create a banner; any other name loads
        // nothing.
        if(banner != null) {
            banner.setFormat(format);
            banner.load();
        }
    }
}
