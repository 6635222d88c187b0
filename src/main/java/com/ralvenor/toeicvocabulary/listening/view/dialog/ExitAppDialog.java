package com.ralvenor.toeicvocabulary.listening.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import english.mimosa.toeicvocabulary.R;

/**
 * Shown on creation: asks whether to exit; yes finishes the activity, no only closes the dialog.
 * A framework AlertDialog, so any dialog theme (such as Holo) may be given.
 */
public class ExitAppDialog {

    public ExitAppDialog(final Activity activity, int themeResId) {
        new AlertDialog.Builder(activity, themeResId)
                .setTitle(R.string.dialog_exit_title)
                .setMessage(R.string.dialog_exit_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }
}
