/*
 * Shows a two-button rating prompt. The rate-now button tries to start a market intent for the
 * store page; if starting it throws, it falls back to opening the same address as a URL through
 * IntentUtils. The later button only closes the dialog, and nothing is stored either way.
 */
package com.ralvenor.toeicvocabulary.listening.view;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ralvenor.toeicvocabulary.listening.helper.IntentUtils;

import english.mimosa.toeicvocabulary.R;

/**
 * Asks the user to rate the app; the rate button opens its store page.
 */
public class RateAppDialog {
    static final String STORE_URL = "https://play.google.com/store/apps/details?id=english.mimosa.toeicvocabulary";
    private Activity activity;

    /**
     * The callers hand in a DialogHelper; this dialog needs none of its dialogs.
     */
    public RateAppDialog(Activity activity, DialogHelper dialogHelper) {
        this.activity = activity;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.dialog_rate_message)
                .setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage();
                    }
                })
                .setNegativeButton(R.string.dialog_rate_later, null)
                .show();
    }

    /**
     * Any exception from startActivity, such as an ActivityNotFoundException when nothing handles
     * the market intent, sends the user to the URL fallback instead of failing.
     */
    private void openStorePage() {
        try {
            activity.startActivity(IntentUtils.createMarketIntent(activity, STORE_URL));
        } catch (Exception e) {
            IntentUtils.getInstance().openUrl(activity, STORE_URL);
        }
    }
}
