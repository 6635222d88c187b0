package com.ralvenor.toeicvocabulary.listening.storage;

import android.content.Context;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

/**
 * Keeps the last fetched apps list JSON; RemoteConfigUtils.getAppsJson reads it back.
 */
public class AppsInfoStore {
    public static final String KEY_APPS_JSON = "apps_info_json";

    public static void save(Context context, String json) {
        PrefUtils.putString(context, KEY_APPS_JSON, json);
    }
}
