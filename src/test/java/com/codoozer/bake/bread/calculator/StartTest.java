/*
 * Starts the app as the host does: CustomApplication must be the registered instance, the launcher
 * activity is looked up from the manifest and built, and the first welcome page's continue button
 * must be visible. print walks the view tree depth first and collects the text of each visible
 * TextView. The printed result must contain the welcome text.
 */
package com.codoozer.bake.bread.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host creates CustomApplication and opens the launcher activity from the
 * manifest, which shows welcome page 1. Prints what that first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsWelcomePageOne() throws Exception {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, CustomApplication.instance);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry, not a fixed class.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        View button = activity.findViewById(R.id.cdz_welcome_1_continue_button);
        assertTrue(button.isShown());
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen shows:" + screen);
        assertTrue(screen.toString().contains(app.getString(R.string.welcome_1_text)));
    }

    private static void print(View view, StringBuilder screen) {
        // A view that is hidden, or has no part inside the window, is skipped together with all
        // its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView)
            screen.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), screen);
    }
}
