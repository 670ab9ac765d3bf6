package com.ralrorio.baseproject.app;

import android.util.Log;

import org.json.JSONObject;

/**
 * The "track" function. No analytics service is built in: the tracked event and its fields go to
 * the Android log.
 */
public class AnalyticsManager {

    public static void track(JSONObject function) {
        Log.i("AnalyticsManager", "track " + function.optString("event") + " " + function);
    }
}
