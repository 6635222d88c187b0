/*
 * Robolectric tests that launch MainMoreActivity with a ListeningCategory extra, then check the
 * action-bar title and the page fragment placed in main_frame. The start helper builds and idles
 * the activity. The page, heading, text and row helpers read back the shown view and the
 * vocabulary database, so each test compares what is on screen with the stored rows or with a
 * freshly inflated layout. Tests cover word, phrase and vocabulary lists, intro pages chosen
 * through a picker dialog, practice pages with a banner and a house ad built from AppsInfoStore,
 * and store-link categories that start an intent and finish.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ralvenor.toeicvocabulary.listening.activity.MainMoreActivity;
import com.ralvenor.toeicvocabulary.listening.lesson.BannerAdFragment;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;
import com.ralvenor.toeicvocabulary.listening.storage.AppsInfoStore;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMoreTest {
    /**
     * Serves both as the Picasso provider authority prefix and as the app's own package inside a
     * stored app list, where the house ad must skip it.
     */
    private static final String OWN = "english.mimosa.toeicvocabulary";
    /**
     * The application context, passed to VocabularyDatabase and AppsInfoStore so they see the same
     * storage as the activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by every start call, so a test that loops over categories only ever checks the
     * latest activity.
     */
    private MainMoreActivity activity;

    /** A device starts the manifest's PicassoProvider with the app; Robolectric does not, and Picasso.get() needs it. */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, OWN + ".com.squareup.picasso");
    }

    /**
     * The category travels under the key EXTRA_LISTENING_TYPE. setup drives the activity to
     * resumed, and idling the main looper runs work it posted before any assertion reads the
     * screen.
     */
    private void start(ListeningCategory category) {
        Intent intent = new Intent(context, MainMoreActivity.class).putExtra("EXTRA_LISTENING_TYPE", category);
        activity = Robolectric.buildActivity(MainMoreActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, so assertEquals reports a
     * mismatch.
     */
    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /**
     * Whatever fragment currently sits in main_frame. This throws if none does, and it is looked
     * up each time because the fragment can change after a picker choice.
     */
    private View page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
    }

    /** The first text of a page: its heading. */
    private static String heading(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = heading(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /**
     * The layout is inflated with no parent. Matching its first text against the page's shows
     * which layout the page used, as long as the candidate layouts start with different texts.
     */
    private String headingOf(int layout) {
        return heading(LayoutInflater.from(activity).inflate(layout, null));
    }

    /**
     * Throws if the id is missing or is not a TextView, so a changed row layout fails loudly.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Only the first result row is read, with every column as a string. A count(*) query therefore
     * gives a one-element array holding the count as digits, which the tests compare with
     * String.valueOf(list.getCount()). An empty result would throw, because moveToFirst is not
     * checked.
     */
    private String[] row(String sql) {
        try (Cursor cursor = VocabularyDatabase.getInstance(context).getReadableDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            String[] values = new String[cursor.getColumnCount()];
            for (int i = 0; i < values.length; i++) values[i] = cursor.getString(i);
            return values;
        }
    }

    /**
     * Looked up through page() on each call, because the page view can be rebuilt.
     */
    private ViewGroup selfAd() {
        return page().findViewById(R.id.self_ad);
    }

    /**
     * Builds one JSON object from plain concatenation, so the arguments must not contain quotes or
     * backslashes. For example, app("a.b", "X", u) gives app_des "About X", action "Get X" and a
     * market_url ending in id=a.b, and the ad test expects these texts on screen.
     */
    private static String app(String pkg, String name, String icon) {
        return "{\"package\":\"" + pkg + "\",\"app_name\":\"" + name + "\",\"app_des\":\"About " + name
                + "\",\"action\":\"Get " + name + "\",\"app_icon\":\"" + icon
                + "\",\"market_url\":\"https://play.google.com/store/apps/details?id=" + pkg + "\"}";
    }

    /** Media data sources are told apart by the bytes their descriptor reads (an asset's descriptor is a part of the apk). */
    private static String key(byte[] bytes) {
        // Arrays.hashCode depends only on content, so the asset bytes read directly and the same
        // bytes read through a descriptor map to one key.
        return "bytes:" + Arrays.hashCode(bytes);
    }

    @Test
    public void wordAndPhraseListsShowNumberAndTextAndATapPlaysTheRowsAudio() throws Exception {
        // The create listener records every shadow player, so the last entry is the one the tap
        // created.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (boolean isWord : new boolean[] {true, false}) {
            String table = isWord ? "MostWords" : "MostPhrases";
            start(isWord ? ListeningCategory.MOST_COMMON_WORDS : ListeningCategory.MOST_COMMON_PHRASES);
            assertEquals(activity.getString(isWord ? R.string.most_common_words : R.string.most_common_phrases), title());
            ListView list = page().findViewById(R.id.listview);
            // The list must show exactly one row per table row.
            assertEquals(row("select count(*) from " + table)[0], String.valueOf(list.getCount()));
            // Row offset 1 is compared with adapter position 1, which assumes the list keeps the
            // query's natural order.
            String[] second = row("select id, " + (isWord ? "word" : "phrase") + ", audio from " + table + " limit 1 offset 1");
            View view = list.getAdapter().getView(1, null, list);
            assertEquals(second[0], text(view, R.id.number_tv));
            assertEquals(second[1], text(view, R.id.text_tv));

            // The row's audio column names an asset under mp3/ with the .mp3 extension.
            byte[] mp3 = context.getAssets().open("mp3/" + second[2] + ".mp3").readAllBytes();
            // When the player is handed a file descriptor and offset, this reads mp3.length bytes
            // from that offset and keys the source by their hash. It therefore matches key(mp3)
            // only if the descriptor points at this row's asset data.
            DataSource.setFileDescriptorTransform((fd, offset) -> {
                ByteBuffer bytes = ByteBuffer.allocate(mp3.length);
                try {
                    new FileInputStream(fd).getChannel().read(bytes, offset);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return key(bytes.array());
            });
            DataSource audio = DataSource.toDataSource(key(mp3));
            // Registers the expected source with a 1000 ms duration and a 0 preparation delay.
            ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(1000, 0));
            // Position 1 and id 1, the same row whose texts were checked.
            list.performItemClick(view, 1, 1);
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(audio, player.getDataSource());
            // STARTED shows that the tap both set the source and began playback.
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    @Test
    public void vocabularyRowsShowKeywordTypeDefinitionAndExample() {
        start(ListeningCategory.VOCA_5000_WORDS);
        assertEquals(activity.getString(R.string._5000_ielts_vocabularies), title());
        ListView list = page().findViewById(R.id.listview);
        assertEquals(row("select count(*) from Voca5000Words")[0], String.valueOf(list.getCount()));
        // The column order must follow the ids array, since values are matched by index.
        String[] second = row("select keyword, type, definition, example from Voca5000Words limit 1 offset 1");
        View view = list.getAdapter().getView(1, null, list);
        int[] ids = {R.id.keyword_tv, R.id.type_tv, R.id.definition_tv, R.id.example_tv};
        for (int i = 0; i < ids.length; i++) assertEquals(second[i], text(view, ids[i]));
    }

    @Test
    public void introPickerOpensThePickedPageUnderItsTitle() {
        start(ListeningCategory.INTRO_PART_1);
        assertEquals("More", title());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker opens on launch with nine entries, and index 3 is picked.
        assertEquals(9, picker.getListView().getCount());
        picker.getListView().performItemClick(null, 3, 3);
        shadowOf(getMainLooper()).idle();
        assertFalse(picker.isShowing());
        // The title switches from "More" to the picked entry's label.
        assertEquals("2018: Teacher, School...", title());
        assertEquals(headingOf(R.layout.fragment_intro_3), heading(page()));
    }

    @Test
    public void practicePagesOpenUnderTheirTitles() {
        start(ListeningCategory.SELF_PRACTICE_QUESTION);
        assertEquals(activity.getString(R.string.self_practice_questions), title());
        assertEquals(headingOf(R.layout.fragment_self_practice), heading(page()));
        // A second start replaces activity, so the next checks see only the cross-questions
        // screen.
        start(ListeningCategory.CROSS_QUESTION);
        assertEquals(activity.getString(R.string.cross_questions), title());
        assertEquals(headingOf(R.layout.fragment_cross_questions), heading(page()));
    }

    @Test
    public void houseAdShowsAStoredAppAndATapOpensItsMarketPage() throws Exception {
        // Flag 0 is Base64.DEFAULT. The bytes are what the local server returns for the icon path.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0);
        // Only the path /icon.png gets content; the handler returns null for every other path.
        HttpServer server = TestSupport.serve(exchange -> exchange.getRequestURI().getPath().equals("/icon.png") ? png : null);
        try {
            // A one-entry list whose icon URL points at the local server.
            AppsInfoStore.save(context, "[" + app("com.example.dict", "Dict", TestSupport.url(server) + "/icon.png") + "]");
            start(ListeningCategory.SELF_PRACTICE_QUESTION);
            // The first child of self_ad is the inflated ad row.
            View ad = selfAd().getChildAt(0);
            assertEquals("Dict", text(ad, R.id.title));
            assertEquals("About Dict", text(ad, R.id.url));
            assertEquals("Get Dict", text(ad, R.id.btn_click));
            ImageView icon = ad.findViewById(R.id.icon);
            // Picasso's dispatcher batches results after a delay of the (paused) clock.
            TestSupport.waitUntil(() -> {
                // Each poll advances the paused main looper by 100 ms, until Picasso has put a
                // bitmap into the icon.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return icon.getDrawable() instanceof BitmapDrawable;
            });

            // The banner stand-in fails to load, so the house ad stays; no interstitial starts.
            assertTrue(((ViewGroup) page().findViewById(R.id.banner_ad)).getChildAt(0) instanceof AdView);
            assertEquals(View.VISIBLE, selfAd().getVisibility());
            // Nothing is started before the tap.
            assertNull(shadowOf(activity).getNextStartedActivity());

            ad.performClick();
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.example.dict", market.getDataString());
        } finally {
            // Zero means the server stops without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void storeLinksOpenTheMarketOrElseTheBrowserThenClose() {
        // Each category is paired by index with the package id expected in its store link.
        ListeningCategory[] links = {ListeningCategory.IELTS_LISTEN_APPS, ListeningCategory.IELTS_COMPLETE_APPS, ListeningCategory.TED_TUBE_APPS};
        String[] ids = {"mimosa.english.ieltpractice.listening", "mimosa.ieltsfull.ieltscomplete", "com.learnenglish.videos.engvideos"};
        for (boolean marketFails : new boolean[] {false, true}) {
            // With activity checks on, the market intent has no handler and throws; a browser takes the store URL.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(marketFails);
            for (int i = 0; i < links.length; i++) {
                String store = "https://play.google.com/store/apps/details?id=" + ids[i];
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "browser";
                browser.activityInfo.name = "Browser";
                // Only the https store URL gets a resolving activity, registered in both passes;
                // the market URI never gets one.
                shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
                start(links[i]);
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                // The data is the market URI when that launch succeeds, and the https store URL
                // when it throws.
                assertEquals(marketFails ? store : "market://details?id=" + ids[i], started.getDataString());
                // Either way the activity finishes after starting the link.
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void cancellingThePickerOpensTheLatestPage() {
        start(ListeningCategory.INTRO_PART_1);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        // Cancelling without a choice opens the "2019: Latest" page, built from
        // fragment_intro_lasted.
        assertEquals("2019: Latest", title());
        assertEquals(headingOf(R.layout.fragment_intro_lasted), heading(page()));
    }

    @Test
    public void noStoredListGivesNoHouseAdAndThisAppsEntryIsNeverShown() {
        start(ListeningCategory.CROSS_QUESTION);
        // With no stored list, self_ad stays empty while the banner is still added.
        assertEquals(0, selfAd().getChildCount());
        assertTrue(((ViewGroup) page().findViewById(R.id.banner_ad)).getChildAt(0) instanceof AdView);

        String icon = "http://127.0.0.1:9/icon.png";
        // Two entries, the first being this app's own package.
        AppsInfoStore.save(context, "[" + app(OWN, "Own", icon) + "," + app("com.example.other", "Other", icon) + "]");
        BannerAdFragment fragment = (BannerAdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Thirty repeats on one view: every call must leave exactly one child and it must be the
        // other app. So setUpAds replaces the previous ad instead of appending, and it never lands
        // on the own entry.
        for (int i = 0; i < 30; i++) {
            fragment.setUpAds(page());
            assertEquals(1, selfAd().getChildCount());
            assertEquals("Other", text(selfAd().getChildAt(0), R.id.title));
        }
    }

    @Test
    public void aRecreatedPageViewDestroysTheBannerOfTheOldOne() throws Exception {
        start(ListeningCategory.CROSS_QUESTION);
        AdView old = (AdView) ((ViewGroup) page().findViewById(R.id.banner_ad)).getChildAt(0);
        // Detached in a transaction, as a pager does: the view goes, the fragment stays attached.
        BannerAdFragment fragment = (BannerAdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Detach destroys the fragment's view and attach builds a new one, while the same fragment
        // instance stays in the manager.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        AdView now = (AdView) ((ViewGroup) page().findViewById(R.id.banner_ad)).getChildAt(0);
        // The rebuilt view carries a new banner.
        assertNotSame(old, now);
        Field listener = AdView.class.getDeclaredField("adListener"); // destroy() drops it
        listener.setAccessible(true);
        // A null listener on the old banner shows it was destroyed; the new one still has its
        // listener.
        assertNull(listener.get(old));
        assertNotNull(listener.get(now));
    }
}
