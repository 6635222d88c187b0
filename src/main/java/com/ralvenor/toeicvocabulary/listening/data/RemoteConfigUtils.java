package com.ralvenor.toeicvocabulary.listening.data;

import android.content.Context;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.storage.AppsInfoStore;

public class RemoteConfigUtils {

    /**
     * The apps list JSON that AppsInfoStore.save stored, or "" when nothing is stored.
     */
    public static String getAppsJson(Context context) {
        return PrefUtils.getString(context, AppsInfoStore.KEY_APPS_JSON, "");
    }
}
