package com.ralvenor.toeicvocabulary.listening.encrypt;

import android.content.Context;

/**
 * In the published app these values came from a native library that is not in these sources.
 * Here it is plain Java and holds no key.
 */
public class JNIUtils {

    public static String getNativeKey1(Context context) {
        return context.getPackageName();
    }

    public static int callPknName(Context context) {
        return context.getPackageName().length();
    }

    /**
     * The level key is not in these sources.
     */
    public static String getKey(Context context) {
        return null;
    }

    /**
     * The translate API key is not in these sources.
     */
    public static String getTranslateAPIkey(Context context) {
        return "";
    }
}
