package com.ralvenor.toeicvocabulary.listening.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogHelper {

    /**
     * Shows a message dialog. A null negativeText leaves out the negative button, which only
     * closes the dialog.
     */
    public static void showDialog(Activity activity, boolean cancelable, String title, String message,
                                  String positiveText, String negativeText, final DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(cancelable);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm();
            }
        });
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        builder.show();
    }
}
