package com.ralvenor.toeicvocabulary.listening.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {
    private static IntentUtils instance;

    public static IntentUtils getInstance() {
        if (instance == null) {
            instance = new IntentUtils();
        }
        return instance;
    }

    /**
     * Turns a store URL such as https://play.google.com/store/apps/details?id=X into a view intent
     * for market://details?id=X.
     */
    public static Intent createMarketIntent(Context context, String storeUrl) {
        String id = Uri.parse(storeUrl).getQueryParameter("id");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
    }

    public static Intent createBrowserIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Throws ActivityNotFoundException when nothing can open the URL.
     */
    public void openUrl(Activity activity, String url) {
        activity.startActivity(createBrowserIntent(activity, url));
    }
}
