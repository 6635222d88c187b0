package com.ralvenor.toeicvocabulary.listening;

import com.ralvenor.toeicvocabulary.listening.base.App;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

/**
 * The app under Robolectric: points the apps list and translate settings at this machine, so no
 * test or run calls the addresses that the code names, and drops the database singleton of an
 * earlier test, which holds that test's context.
 */
public class TestApp extends App {
    public static String server = "http://127.0.0.1:8000";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            java.lang.reflect.Field instance = VocabularyDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        PrefUtils.putString(this, "apps_info_url", server + "/apps_info.json");
        PrefUtils.putString(this, "translate_url", server + "/language/translate/v2");
    }
}
