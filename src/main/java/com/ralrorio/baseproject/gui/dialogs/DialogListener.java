package com.ralrorio.baseproject.gui.dialogs;

/**
 * Receives the event that a dialog's button hands on.
 */
public interface DialogListener {
    void onEvent(Object data);
}
