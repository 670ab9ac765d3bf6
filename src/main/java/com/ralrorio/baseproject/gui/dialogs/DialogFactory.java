/*
 * Turns a dialog name into a configured dialog fragment, with title, message and positive-button
 * label looked up as string resources by fixed names. Only "main_dialog" is recognised; null or
 * any other name gives null.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.content.Context;
import android.content.res.Resources;

import com.ralrorio.baseproject.util.Util;
import com.codoozer.bake.bread.calculator.R;

public class DialogFactory {

    public static BaseDialogFragment createDialog(String dialog, Context context) {
        BaseDialogFragment d = null;
        Resources resources = context.getResources();

        // Needed because a switch on a null String throws NullPointerException.
        if (dialog == null) {
            return null;
        }

        switch (dialog) {
            case "main_dialog": {
                d = ConfirmationDialog.newInstance();
                d.setTitle(resources.getString(Util.getResId("main_dialog__title", R.string.class)));
                d.setText(resources.getString(Util.getResId("main_dialog__message", R.string.class)));
                d.setPositiveButton(Util.getResId("main_dialog__pos__label", R.string.class));
                break;
            }
        }

        return d;
    }
}
