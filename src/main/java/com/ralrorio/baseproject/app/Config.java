package com.ralrorio.baseproject.app;

import com.codoozer.bake.bread.calculator.CustomApplication;

public class Config {

    /**
     * The text of the entry stored under key in functions.json, such as
     * "main_dialog.buttons.ok.onclick", or null when there is none.
     */
    public static String getString(String key) {
        Object entry = Event.getEvent(key, CustomApplication.instance);
        return entry == null ? null : entry.toString();
    }
}
