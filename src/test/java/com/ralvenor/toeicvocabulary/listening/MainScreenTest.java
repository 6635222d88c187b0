/*
 * Robolectric tests for MainTabActivity's menu, back-press exit dialog, launch-counted rate prompt
 * and apps-list refresh, plus PrivacyPolicyActivity and SettingsActivity. Preferences set before
 * each test give a reminder time, an apps-list URL and a last-update time of now, which, going by
 * the refresh test, keeps a launch from fetching. Several tests start the activity more than once:
 * preferences persist between those launches, and ShadowDialog's list of shown dialogs keeps
 * growing across them, which the launch-count test relies on. The refresh test swaps in a local
 * HTTP server whose handler counts requests and can be switched to return nothing.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralvenor.toeicvocabulary.listening.activity.PrivacyPolicyActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SettingsActivity;
import com.ralvenor.toeicvocabulary.listening.data.RemoteConfigUtils;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, a long product so it cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void prefs() {
        PrefUtils.putString(context, "remind_time", "20:00");
        PrefUtils.putString(context, "apps_info_url", "http://127.0.0.1:1/apps_info.json");
        PrefUtils.putLong(context, "LAST_UPDATE_APPS_DATA_TIME", System.currentTimeMillis());
    }

    /**
     * Each call runs a full launch of a new activity, sharing the preferences written so far.
     */
    private MainTabActivity start() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** Dialog buttons answer through a handler message. */
    private static void press(View button) {
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Counts every dialog shown so far in the test, across all activities started.
     */
    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void menuRatesOpensPrivacyPolicyAndRemoveAdsDoesNothing() {
        MainTabActivity activity = start();
        assertEquals(0, dialogs());

        shadowOf(activity).clickMenuItem(R.id.rate_app);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The negative button closes the rate dialog without starting anything.
        press(rate.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.rate_app);
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The positive button opens the market page for this app's own package.
        assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());

        shadowOf(activity).clickMenuItem(R.id.privacy_bt);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy activity is built from the intent the menu actually started.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        WebView web = policy.findViewById(R.id.webView);
        View progress = policy.findViewById(R.id.progress_bar);
        String url = context.getString(R.string.app_privacy_policy);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress bar shows until the WebView client reports the page finished, then is
        // hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());

        // The baseline count, so any dialog opened by removeAds would show up.
        int shown = dialogs();
        shadowOf(activity).clickMenuItem(R.id.removeAds);
        assertEquals(shown, dialogs());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // removeAds neither opens a dialog, starts an activity, nor sets the ad-free flag.
        assertFalse(PrefUtils.isAdFree(activity));
    }

    @Test
    public void backAsksBeforeExit() {
        MainTabActivity activity = start();
        activity.onBackPressed();
        android.app.AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        press(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing());
        // Cancelling exit leaves the activity running; the positive button on a second back press
        // finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogOfferedOnTheFifthLaunchOnly() {
        // Starting at 3, the first launch makes 4 with no dialog, the second makes 5 and shows the
        // rate dialog, and the third makes 6 and shows no new one. The final 6 shows that each
        // launch adds exactly one.
        PrefUtils.putInt(context, "launch_count", 3);
        start();
        assertEquals(0, dialogs());
        start();
        assertEquals(1, dialogs());
        assertEquals(context.getString(R.string.dialog_rate_message), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        start();
        assertEquals(1, dialogs());
        assertEquals(6, PrefUtils.getInt(context, "launch_count", 0));
    }

    @Test
    public void appsListFetchedWhenThreeDaysOldAndStoredOnSuccessOnly() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        String json = "[{\"name\":\"App\",\"package\":\"a.b\"}]";
        // A one-element array, so the server lambda sees the flag flip later in the test.
        boolean[] fail = {false};
        HttpServer server = TestSupport.serve(exchange -> {
            requests.incrementAndGet();
            return fail[0] ? null : json.getBytes();
        });
        try {
            PrefUtils.putString(context, "apps_info_url", TestSupport.url(server) + "/apps_info.json");
            // One minute short of three days, so no request is expected. The 500 ms wait gives a
            // request time to arrive, since there is nothing to wait for.
            long fresh = System.currentTimeMillis() - 3 * DAY + 60000;
            PrefUtils.putLong(context, "LAST_UPDATE_APPS_DATA_TIME", fresh);
            start();
            waitFor(500);
            assertEquals(0, requests.get());

            // Exactly three days old is already due.
            long old = System.currentTimeMillis() - 3 * DAY;
            PrefUtils.putLong(context, "LAST_UPDATE_APPS_DATA_TIME", old);
            start();
            TestSupport.waitUntil(() -> json.equals(RemoteConfigUtils.getAppsJson(context)));
            assertEquals(1, requests.get());
            // A successful fetch stores the JSON and moves the timestamp past the old value.
            assertTrue(PrefUtils.getLong(context, "LAST_UPDATE_APPS_DATA_TIME", 0) > old);

            fail[0] = true;
            PrefUtils.putLong(context, "LAST_UPDATE_APPS_DATA_TIME", old);
            start();
            TestSupport.waitUntil(() -> requests.get() == 2);
            // After the failed request, the extra wait lets any later store step finish before
            // checking that the timestamp and the earlier JSON are unchanged.
            waitFor(500);
            assertEquals(old, PrefUtils.getLong(context, "LAST_UPDATE_APPS_DATA_TIME", 0));
            assertEquals(json, RemoteConfigUtils.getAppsJson(context));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Waits in real time, sleeping 10 ms per check; this is unlike idling the looper, so
     * background threads get a chance to run.
     */
    private static void waitFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            }
    }

    @Test
    public void settingsIsAPlainScreenWithItsTitle() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup content = settings.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertEquals(context.getString(R.string.setting), ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(context.getString(R.string.settings_text), ((TextView) root.getChildAt(1)).getText().toString());
        // Exactly two children, the title and the text, and neither is clickable.
        assertEquals(2, root.getChildCount());
        assertFalse(root.getChildAt(0).isClickable() || root.getChildAt(1).isClickable());
    }
}
