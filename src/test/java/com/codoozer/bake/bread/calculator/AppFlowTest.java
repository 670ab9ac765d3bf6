/*
 * Walks a new user through the app under Robolectric: the welcome pager, the bread menu with its
 * drawer and banner, the calculator, and going back. started reads each intent that gotoPage
 * starts off the shadow application, and the activity is built from it. calc and returnTo step
 * both lifecycles by hand, in the order Android uses when one activity covers another. Bread
 * ratios and flour pass between activities as PropertyManager properties.
 */
package com.codoozer.bake.bread.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.activities.*;
import com.ralrorio.baseproject.util.SerializableJSONObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A new user's walk: welcome pager, bread menu and drawer, calculator, back. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Runs the tasks queued on the main looper, so posted work finishes before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the latest started intent and checks its class and the loadPage extra that gotoPage
     * adds; an activity built from it loads CustomApplication.nextPage.
     */
    private static Intent started(Class<?> cls) {
        Intent i = shadowOf(CustomApplication.instance).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("loadPage", false));
        return i;
    }

    private static void click(Activity a, int id) {
        // performClick is true only when a click listener ran, so a view with no listener fails
        // here.
        assertTrue(a.findViewById(id).performClick());
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Launcher, continue on welcome 1 and 2, then the started menu. */
    private static ActivityController<Main_wrapperActivity> menu() {
        Cdz_addon_pagerActivity w = Robolectric.buildActivity(Cdz_addon_pagerActivity.class).setup().get();
        CustomApplication.instance.gotoPage(Page.getPage("cdz_addon_welcome_1", w)); // the page shown
        // Going to the page already on screen leaves the page stack empty.
        assertEquals(0, w.getStackSize());
        click(w, R.id.cdz_welcome_1_continue_button);
        assertEquals(1, ((ViewPager) w.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("cdz_addon_welcome_2", w.getPage().getName());
        assertFalse(w.isFinishing());
        click(w, R.id.cdz_welcome_2_continue_button);
        // Continue on welcome 2 finishes the pager and starts the menu activity that is built
        // below.
        assertTrue(w.isFinishing());
        return Robolectric.buildActivity(Main_wrapperActivity.class, started(Main_wrapperActivity.class)).setup();
    }

    /** Taps a bread and opens the started calculator over the menu. */
    private static ActivityController<ActionbarActivity> calc(ActivityController<Main_wrapperActivity> menu, int group) {
        click(menu.get(), group);
        ActivityController<ActionbarActivity> c = Robolectric.buildActivity(ActionbarActivity.class, started(ActionbarActivity.class));
        // The menu pauses, the calculator starts and resumes, then the menu stops: Android's order
        // when a new activity covers an old one.
        menu.pause();
        c.setup();
        menu.stop();
        return c;
    }

    /** The calculator has finished: the menu comes back to the front. */
    private static void returnTo(ActivityController<Main_wrapperActivity> menu, ActivityController<ActionbarActivity> c) {
        assertTrue(c.get().isFinishing());
        // Going back: the calculator pauses, the menu restarts and resumes, then the calculator
        // stops and is destroyed.
        c.pause();
        menu.restart().resume();
        c.stop().destroy();
    }

    /** The banner placeholder the ad stand-in puts in the page's BannerLayout. */
    private static void assertBanner(Activity a, int id) {
        View ad = ((ViewGroup) a.findViewById(id)).getChildAt(0);
        assertTrue(ad.isShown());
        assertEquals("Ad", ((TextView) ad).getText());
    }

    /**
     * Joins the four amounts and whether the oil row shows: the baguette ratios at a flour of 1000
     * give 680 20 8 0 false.
     */
    private static String amounts(Activity c) {
        return text(c, R.id.waterAmount) + " " + text(c, R.id.saltAmount) + " " + text(c, R.id.yeastAmount) + " "
                + text(c, R.id.oilAmount) + " " + c.findViewById(R.id.txtOilGroup).isShown();
    }

    @Test
    public void welcomePagerOpensMenu() {
        Main_wrapperActivity m = menu().get();
        assertEquals("main", m.getPage().getName());
        assertEquals("Breads", m.getSupportActionBar().getTitle());
    }

    @Test
    public void breadTapStoresRatiosAndOpensCalculator() {
        Main_wrapperActivity m = menu().get();
        assertBanner(m, R.id.bannerMenu);
        // ratios[i] holds the water, salt, yeast and oil ratios of groups[i]; only baguette has an
        // oil ratio of 0.
        int[] groups = {R.id.groupFocaccia, R.id.groupLoaf, R.id.groupBaguette, R.id.groupCiabatta};
        String[] ratios = {"0.75 0.02 0.01 0.05", "0.62 0.02 0.015 0.04", "0.68 0.02 0.008 0", "0.8 0.022 0.01 0.02"};
        for (int i = 0; i < 4; i++) {
            click(m, groups[i]);
            // Each tap starts the calculator again; started pops that intent, so every tap is
            // checked on its own.
            started(ActionbarActivity.class);
            assertEquals("calculator", CustomApplication.instance.nextPage.getName());
            String r = "";
            for (String k : new String[]{"water", "salt", "yeast", "oil"})
                r += " " + PropertyManager.get("@property." + k + "_ratio");
            assertEquals(ratios[i], r.trim());
        }
    }

    @Test
    public void drawerHeaderIsSetAndBackOrItemClosesDrawer() {
        Main_wrapperActivity m = menu().get();
        assertEquals("Bread Calculator", text(m, R.id.navHeaderTitle));
        assertEquals("Dough by baker's percentages", text(m, R.id.navHeaderSubtitle));
        ImageView icon = m.findViewById(R.id.navHeaderIcon);
        assertEquals(R.drawable.nav_header_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        NavigationView nav = m.findViewById(R.id.nav_view);
        // Pass 0 closes the drawer with back and pass 1 with the nav_bread_menu item; neither may
        // finish the activity.
        for (int i = 0; i < 2; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            if (i == 0)
                m.onBackPressed();
            else
                assertTrue(nav.getMenu().performIdentifierAction(R.id.nav_bread_menu, 0));
            // A second of looper time runs the drawer's close animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll(); // the close animation's last step
            idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertFalse(m.isFinishing());
        }
        // With the drawer closed, back finishes the menu.
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void calculatorShowsRoundedAmountsAndOilOnlyWithOil() {
        ActivityController<Main_wrapperActivity> menu = menu();
        ActivityController<ActionbarActivity> cc = calc(menu, R.id.groupBaguette);
        ActionbarActivity c = cc.get();
        assertEquals("Dough calculator", c.getSupportActionBar().getTitle());
        assertBanner(c, R.id.bannerCalc);
        TextView flour = c.findViewById(R.id.flourInputText_edittext);
        flour.setText("1000");
        idle();
        assertEquals("680 20 8 0 false", amounts(c));
        c.finish();
        returnTo(menu, cc);
        c = calc(menu, R.id.groupFocaccia).get();
        flour = c.findViewById(R.id.flourInputText_edittext);
        flour.setText("333");
        idle();
        // Focaccia at 333: 249.75, 6.66, 3.33 and 16.65 round to 250 7 3 17, and the oil row
        // shows.
        assertEquals("250 7 3 17 true", amounts(c));
        flour.setText("1000");
        idle();
        assertEquals("750 20 10 50 true", amounts(c));
        ((EditText) flour).setSelection(4);
        PropertyManager.set("@property.flour", 5); // set elsewhere, shorter than the cursor
        // The new value reaches the field even though its text is now shorter than the cursor at
        // 4.
        assertEquals("5", flour.getText().toString());
        flour.setText("600");
        idle();
        assertEquals("450 12 6 30 true", amounts(c));
        flour.setText("");
        idle();
        // An empty field gives zero amounts, and focaccia's oil row stays shown.
        assertEquals("0 0 0 0 true", amounts(c));
    }

    @Test
    public void backShowsInterstitialThenLeavesAndFlourStays() {
        ActivityController<Main_wrapperActivity> menu = menu();
        ActivityController<ActionbarActivity> cc = calc(menu, R.id.groupLoaf);
        ((TextView) cc.get().findViewById(R.id.flourInputText_edittext)).setText("500");
        // Back first opens an interstitial rather than leaving.
        cc.get().onBackPressed();
        assertFalse(cc.get().isFinishing()); // the ad is open
        idle(); // the ad closes
        returnTo(menu, cc);
        cc = calc(menu, R.id.groupBaguette);
        // The flour of 500 typed for the loaf stays in the baguette calculator, whose ratios give
        // 340, 10, 4 and 0.
        assertEquals("500", text(cc.get(), R.id.flourInputText_edittext));
        assertEquals("340 10 4 0 false", amounts(cc.get())); // the new bread's amounts
        // The home item acts like back: an ad first, and the activity finishes only after idling.
        assertTrue(shadowOf(cc.get()).clickMenuItem(android.R.id.home));
        assertFalse(cc.get().isFinishing());
        idle();
        assertTrue(cc.get().isFinishing());
    }

    @Test
    public void pageStackCutsBackPopsAndSkipsNoHistoryPages() throws Exception {
        ActivityController<ActionbarActivity> cc = calc(menu(), R.id.groupBaguette);
        ActionbarActivity c = cc.get();
        Page menuHere = new Page(new SerializableJSONObject("{'id':'main','wrapper':'actionbar','events':"
                + "{'onreturned':[{'function':'set','what':'@property.ret','value':1}]}}"));
        // History is off, so the page shows but is never kept on the stack.
        Page noHistory = new Page(new SerializableJSONObject("{'id':'cdz_addon_welcome_1','wrapper':'actionbar','history':false}"));
        CustomApplication app = CustomApplication.instance;
        app.gotoPage(menuHere);
        idle();
        // The page's actionbar wrapper is the calculator's own activity, so it loads there, giving
        // a stack of 2.
        assertEquals(2, c.getStackSize());
        assertEquals("Breads", c.getSupportActionBar().getTitle());
        // Leaving the activity and returning to it runs the top page's onreturned event.
        cc.pause().stop().restart().resume();
        assertEquals(1, PropertyManager.get("@property.ret"));
        app.gotoPage(new Page(new SerializableJSONObject("{'id':'cdz_addon_welcome_2','wrapper':'actionbar'}")));
        // The stack grows without idling, so gotoPage pushes the page at once.
        assertEquals(3, c.getStackSize());
        app.gotoPage(Page.getPage("calculator", c));
        idle();
        // Going to calculator, already at the bottom, cuts the stack back to it.
        assertEquals(1, c.getStackSize());
        assertEquals("Dough calculator", c.getSupportActionBar().getTitle());
        app.gotoPage(menuHere);
        app.gotoPage(noHistory);
        idle();
        assertEquals(2, c.getStackSize());
        String seen = "";
        // Back from the no-history page shows main with the stack unchanged; back again pops to
        // calculator; back with one page left finishes the activity.
        for (int i = 0; i < 3; i++) {
            c.onBackPressed();
            idle();
            seen += c.getPage().getName() + c.getStackSize() + c.isFinishing() + " ";
        }
        assertEquals("main2false calculator1false calculator0true ", seen);
    }
}
