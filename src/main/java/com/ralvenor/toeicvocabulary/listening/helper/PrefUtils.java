package com.ralvenor.toeicvocabulary.listening.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Nothing in these sources sets "ad_free", so this stays false.
     */
    public static boolean isAdFree(Context context) {
        return getBoolean(context, "ad_free", false);
    }

    public static void saveLessonLevel(Context context, int level) {
        putInt(context, "PREF_LESSON_LEVEL", level);
    }

    /**
     * Index into ListeningConstants.languageNames; 27 is English.
     */
    public static int getLanguageId(Context context) {
        return getInt(context, "PREF_TED_LANGUAGE_ID", 27);
    }

    public static boolean isBackgroundPlayEnabled(Context context) {
        return getBoolean(context, "PREF_BACKGROUND_PLAY", true);
    }

    public static boolean isDownloadPermissionGranted(Context context) {
        return getBoolean(context, "PREF_DOWNLOAD_PERMISSION", false);
    }

    public static void setDownloadPermissionGranted(Context context, boolean granted) {
        putBoolean(context, "PREF_DOWNLOAD_PERMISSION", granted);
    }

    public static String getAppsInfoUrl(Context context) {
        return getString(context, "apps_info_url", "http://203.0.113.10/apps_info.json");
    }

    public static String getTranslateUrl(Context context) {
        return getString(context, "translate_url", "https://translation.googleapis.com/language/translate/v2");
    }
}
