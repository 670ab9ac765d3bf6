/*
 * Builds an AlertDialog from the title, text, button label ids, events and listener it inherits,
 * and has each button pass its own event to the listener.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a message and up to two buttons; each button hands the event set for it
 * to the listener.
 */
public class ConfirmationDialog extends BaseDialogFragment {

    public static ConfirmationDialog newInstance() {
        return new ConfirmationDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text);
        // A label id of 0 or less leaves that button out.
        if (positiveLabelID > 0)
            builder.setPositiveButton(positiveLabelID, buttonListener(OK));
        if (negativeLabelID > 0)
            builder.setNegativeButton(negativeLabelID, buttonListener(CANCEL));
        return builder.create();
    }

    private DialogInterface.OnClickListener buttonListener(final int button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, or no event at that button's OK or CANCEL index, the click
                // does nothing beyond closing the dialog.
                if (listener != null && events[button] != null)
                    listener.onEvent(events[button]);
            }
        };
    }
}
