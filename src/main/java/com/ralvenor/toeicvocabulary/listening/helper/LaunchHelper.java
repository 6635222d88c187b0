package com.ralvenor.toeicvocabulary.listening.helper;

import android.app.Activity;

import com.ralvenor.toeicvocabulary.listening.view.DialogHelper;
import com.ralvenor.toeicvocabulary.listening.view.RateAppDialog;

/**
 * Counts app starts and offers the rate dialog once, on the fifth.
 */
public class LaunchHelper {
    static final int RATE_AT_LAUNCH = 5;

    public void onLaunch(Activity activity) {
        int count = PrefUtils.getInt(activity, "launch_count", 0) + 1;
        PrefUtils.putInt(activity, "launch_count", count);
        if (count == RATE_AT_LAUNCH) {
            new RateAppDialog(activity, new DialogHelper()).showDialog();
        }
    }
}
