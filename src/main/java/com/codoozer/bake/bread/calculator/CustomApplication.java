package com.codoozer.bake.bread.calculator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.app.monetization.ads.InterstitialManager;
import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.json.JSONObject;

/**
 * The application: holds the visible activity and the page to load next, and hands page
 * navigation and element properties on to that activity.
 */
public class CustomApplication extends Application {

    public static CustomApplication instance;

    /**
     * A writable folder of the app; PropertyManager keeps cache/cookies.json under it.
     */
    public String localPath;
    public BaseActivity currentActivity;
    public Page nextPage;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        localPath = getFilesDir().getAbsolutePath();
        PropertyManager.init();
        InterstitialManager.init(this);
    }

    /**
     * The page's wrapper names its activity as Page.getFragment names fragments: "main_wrapper"
     * is Main_wrapperActivity. The visible activity loads the page itself when it is that one;
     * otherwise that activity is started and loads nextPage on start.
     */
    public void gotoPage(Page page) {
        try {
            nextPage = page;
            String section = page.getSection();
            Class<?> activityClass = Class.forName("com.ralrorio.baseproject.gui.activities."
                    + section.substring(0, 1).toUpperCase() + section.substring(1) + "Activity");

            if (currentActivity != null && currentActivity.getClass() == activityClass) {
                currentActivity.loadPage(page);
                return;
            }

            Context context = currentActivity != null ? currentActivity : this;
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("loadPage", true);
            if (currentActivity == null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back a page in the visible activity, and closes it when it has no earlier page.
     */
    public void goBack() {
        if (currentActivity != null && !currentActivity.goBack())
            currentActivity.finish();
    }

    public void showModal(JSONObject options, Event.EventCaller caller) {
        if (currentActivity != null)
            currentActivity.showModal(options, caller);
    }

    public void refresh(String extra) {
        if (currentActivity != null)
            currentActivity.refresh(extra);
    }

    public void shouldFinishCurrentSection() {
        if (currentActivity != null)
            currentActivity.finish();
    }

    public void openBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public Object getElementProperty(String key) {
        if (currentActivity == null)
            return null;
        return currentActivity.getElementProperty(key);
    }

    public void setElementProperty(String key, String value) {
        if (currentActivity != null)
            currentActivity.setElementProperty(key, value);
    }

    public void getAppProperty(String key, PropertyManager.PropertyListener listener, String tag) {
        listener.onPropertyReady(tag, getElementProperty(key));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (currentActivity != null && currentActivity.currentFragment != null)
            currentActivity.currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
