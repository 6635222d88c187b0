package com.ralvenor.toeicvocabulary.listening.f;

/**
 * Called when the positive button of an AlertDialogHelper dialog is pressed.
 */
public interface DialogCallback {
    void onConfirm();
}
