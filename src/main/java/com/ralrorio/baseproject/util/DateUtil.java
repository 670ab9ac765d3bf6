package com.ralrorio.baseproject.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.codoozer.bake.bread.calculator.CustomApplication;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class DateUtil {

    /**
     * Shows a date picker on today's date. The date picked is stored as "yyyy-MM-dd" under the
     * function's "what", and only then does the event go on.
     */
    public static void showCalendarDialog(Context context, final JSONObject function, final Event event) {
        if (!(context instanceof Activity))
            context = CustomApplication.instance.currentActivity;

        Calendar today = Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                PropertyManager.set(function.optString("what"),
                        String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                event.prepareNextFunction();
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}
