package com.ralvenor.toeicvocabulary.listening.helper;

/**
 * Called when the positive button of an AlertDialogHelper dialog is pressed.
 */
public interface DialogCallback {
    void onConfirm();
}
