/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app's code
 * run with no network and holds only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdSize {

    // Sizes in dp, a width of -1 means the full width
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
