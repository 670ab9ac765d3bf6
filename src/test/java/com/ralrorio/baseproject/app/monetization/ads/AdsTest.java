/*
 * Robolectric tests for banner sizes and interstitial ads, driven by Event lists in which the
 * interstitial function is followed by track. The first test walks from the menu to the calculator
 * and checks that back waits for the back interstitial to close; another feeds InterstitialAdmob
 * one failing and one good ad unit; the last shows an event going on at once when no ad is ready.
 * Each step that loads or closes an ad completes only after the main looper is idled.
 */
package com.ralrorio.baseproject.app.monetization.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.codoozer.bake.bread.calculator.CustomApplication;
import com.codoozer.bake.bread.calculator.R;
import com.google.android.gms.ads.AdView;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.gui.activities.ActionbarActivity;
import com.ralrorio.baseproject.gui.activities.Main_wrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    CustomApplication app = CustomApplication.instance;

    /** Menu and calculator banners, then the calculator's back press shows the back interstitial. */
    @Test
    public void bannersAndBackInterstitial() {
        // The menu page is chosen before the activity that loads it is built.
        app.nextPage = Page.getPage("main", app);
        Activity menu = Robolectric.buildActivity(Main_wrapperActivity.class,
                new Intent().putExtra("loadPage", true)).setup().get();
        assertLargeAd(menu, R.id.bannerMenu);

        // Clicking groupLoaf starts the calculator; its Intent is taken from the shadow and used
        // to build the next activity.
        menu.findViewById(R.id.groupLoaf).performClick();
        idle();
        Intent next = shadowOf(menu).getNextStartedActivity();
        Activity calc = Robolectric.buildActivity(ActionbarActivity.class, next).setup().get();
        assertLargeAd(calc, R.id.bannerCalc);

        calc.onBackPressed();
        assertFalse(calc.isFinishing()); // the ad is showing, "back" waits for its close
        // Idling lets the ad close, and only then does back finish the activity.
        idle();
        assertTrue(calc.isFinishing());

        boolean[] done = run("back"); // preloaded again: the next show waits again
        assertFalse(done[0]);
        idle();
        assertTrue(done[0]);
    }

    /** A unit that fails moves on to the next; all units stay for the next preload. */
    @Test
    public void failoverToNextAdUnit() {
        InterstitialAdmob ad = new InterstitialAdmob(app);
        // The empty unit fails to load, so preload moves on to unit.
        ad.addAdUnit("");
        ad.addAdUnit("unit");
        ad.preload();
        idle();
        assertTrue(ad.isReady());
        boolean[] closed = {false};
        // Showing uses up the loaded ad, so the object is not ready until the next preload.
        ad.show(() -> closed[0] = true);
        assertFalse(ad.isReady());
        idle();
        assertTrue(closed[0]);
        // Both units are still listed, so a second preload passes the empty one again and
        // succeeds.
        ad.preload();
        idle();
        assertTrue(ad.isReady());

        InterstitialAdmob none = new InterstitialAdmob(app);
        none.addAdUnit("");
        none.preload();
        idle();
        assertFalse(none.isReady());
        none.show(() -> closed[0] = false);
        idle();
        assertTrue(closed[0]);
    }

    /** No ad ready (still closing, or no such placement): the event goes on at once. */
    @Test
    public void notReadyGoesOnAtOnce() {
        idle();
        // The first call waits for its ad; the second, before any idle, finds none ready and
        // completes at once.
        assertFalse(run("back")[0]);
        assertTrue(run("back")[0]);
        // An unknown placement completes at once as well.
        assertTrue(run("none")[0]);
    }

    /**
     * Returns the flag array at once so callers can read it both before and after idling.
     */
    private boolean[] run(String placement) {
        boolean[] done = {false};
        new Event("[{\"function\":\"interstitial\",\"placement\":\"" + placement + "\"},{\"function\":\"track\"}]",
                null, app).execute(new Event.EventListener() {
            public void onSuccess() { done[0] = true; }
            public void onFailed() { }
        });
        return done;
    }

    private void assertLargeAd(Activity a, int id) {
        // The AdView is the first child of the BannerLayout.
        AdView ad = (AdView) ((BannerLayout) a.findViewById(id)).getChildAt(0);
        // The expected size is 320 by 100 dp in pixels: at density 2 that is 640 by 200.
        float d = a.getResources().getDisplayMetrics().density;
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(Math.round(320 * d), ad.getLayoutParams().width);
        assertEquals(Math.round(100 * d), ad.getLayoutParams().height);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
