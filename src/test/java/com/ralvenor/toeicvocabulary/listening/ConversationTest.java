/*
 * Robolectric tests of the conversation listening screens, run against a local HTTP server started
 * for each test. setUp points every lesson's audio at that server and records every request path
 * with its query. The server returns fixed bytes for .mp3 paths, a canned translation for the
 * query ending in q=meeting, and an empty body for anything else. Helpers open the lesson screen,
 * read the list icons, cut the network and tap transcript words the way the WebView would.
 * Together the tests cover download followed by offline playback, translation popups, favorites,
 * transcript markup, the language picker, and background playback with its notification.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ralvenor.toeicvocabulary.listening.activity.ConfigTranslateActivity;
import com.ralvenor.toeicvocabulary.listening.activity.ListenConversationActivity;
import com.ralvenor.toeicvocabulary.listening.activity.MainMoreActivity;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static com.ralvenor.toeicvocabulary.listening.TestSupport.serve;
import static com.ralvenor.toeicvocabulary.listening.TestSupport.url;
import static com.ralvenor.toeicvocabulary.listening.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    /**
     * The body the server sends for every audio request; tests compare the cached file against
     * these bytes.
     */
    private static final byte[] AUDIO = "ID3 audio bytes".getBytes();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer the app creates, in creation order; playing() checks the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The path plus raw query of every server request, so tests can check what the app fetched and
     * that offline paths fetched nothing.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Every data source reports a duration of 60000 ms, which the screen displays as 1:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        server = serve(exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
            if (exchange.getRequestURI().getPath().endsWith(".mp3")) return AUDIO;
            // Only a query ending in q=meeting gets a translation. Other words, such as room, get
            // an empty body, which the popup then shows with the no-network notice.
            if (query != null && query.endsWith("q=meeting")) return "{\"data\":{\"translations\":[{\"translatedText\":\"baithak\"}]}}".getBytes();
            return new byte[0];
        });
        // Sets each conversation's audio to <server>/audio/lesson_<_id>.mp3, so lesson 2 is
        // fetched from /audio/lesson_2.mp3.
        VocabularyDatabase.getInstance(ctx).getWritableDatabase().execSQL(
                "UPDATE conversation SET audio = ? || '/audio/lesson_' || _id || '.mp3'", new Object[]{url(server)});
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ActivityController<ListenConversationActivity> open(Intent intent) {
        return Robolectric.buildActivity(ListenConversationActivity.class, intent).setup();
    }

    private ActivityController<ListenConversationActivity> open(int id) {
        // The lesson id goes in extra_lesson_level.
        return open(new Intent(ctx, ListenConversationActivity.class)
                .putExtra("extra_lesson_level", id).putExtra("extra_all_listening", true));
    }

    private MediaPlayer playing() {
        // Idling the main looper for a second lets prepare and start run before the player is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        return player;
    }

    private ListView lessonList() {
        Intent more = new Intent(ctx, MainMoreActivity.class)
                .putExtra("EXTRA_LISTENING_TYPE", ListeningCategory.LISTEN_CONVERSATION);
        return Robolectric.buildActivity(MainMoreActivity.class, more).setup().get().findViewById(R.id.listview);
    }

    private int icon(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Returns the drawable resource the row icon was built from, which is what tells an online
        // lesson from an offline one.
        return shadowOf(((ImageView) view.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId();
    }

    private void offline() {
        // A null active network is what the app sees as being offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private String localAudio(int id) {
        return VocabularyDatabase.getInstance(ctx).getLesson(id).getLocalAudio();
    }

    private static long dispatchers() {
        // Counts the live Volley NetworkDispatcher threads in the whole process, so tests compare
        // against a baseline taken before the screen opens.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String html(Activity activity) {
        WebView web = activity.findViewById(R.id.transcript_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the transcript's link of word as the WebView would, then returns the popup shown. */
    private View tap(Activity activity, String word) {
        WebView web = activity.findViewById(R.id.transcript_webview);
        // word goes into the regex unescaped, so it must contain no regex metacharacters; the
        // match finds the href of the first link to that word.
        Matcher link = Pattern.compile("href=\"(word://" + word + ")\"").matcher(html(activity));
        assertTrue(link.find());
        // Passing the link to shouldOverrideUrlLoading and then sending an ACTION_UP touch
        // reproduces a real tap; the popup appears once the looper has run for 300 ms.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void lessonOpenedFromListDownloadsPlaysAndThenShowsOffline() throws Exception {
        ListView list = lessonList();
        assertEquals(3, list.getCount());
        assertEquals("Lesson 2", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.count_tv)).getText().toString());
        assertEquals(R.drawable.icons_conversation_online, icon(list, 1));
        // Row 1 is the second lesson, id 2, titled "A Late Delivery"; the intent the list started
        // is replayed here to open the screen.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        ListenConversationActivity activity = open(intent).get();
        assertEquals("A Late Delivery", activity.getSupportActionBar().getTitle().toString());

        // The download is finished when the stored local audio changes from "0" to the path of the
        // cached file.
        waitUntil(() -> !localAudio(2).equals("0"));
        assertTrue(requests.contains("/audio/lesson_2.mp3"));
        File file = new File(localAudio(2));
        assertEquals(new File(ctx.getCacheDir(), "lesson_2.mp3").getPath(), file.getPath());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        MediaPlayer player = playing();
        assertEquals(file.getPath(), shadowOf(player).getSourceUri().toString());
        assertEquals("1:00", ((TextView) activity.findViewById(R.id.durationTv)).getText().toString());

        // A fresh list reads the database again, so lesson 2 now shows the offline icon while
        // lesson 1 still shows the online one.
        ListView again = lessonList();
        assertEquals(R.drawable.icons_conversation_offline, icon(again, 1));
        assertEquals(R.drawable.icons_conversation_online, icon(again, 0));
    }

    @Test
    public void tappedWordShowsTheEndpointsTranslationOrTheNoNetworkNotice() throws Exception {
        // Sends translations to the local server; the expected request has an empty key, source en
        // and target hi, the pair the popup labels as Hindi.
        PrefUtils.putString(ctx, "translate_url", url(server) + "/language/translate/v2");
        long threads = dispatchers();
        ActivityController<ListenConversationActivity> controller = open(1);
        Activity activity = controller.get();
        View popup = tap(activity, "meeting");
        TextView output = popup.findViewById(R.id.tvOutput);
        assertEquals("meeting", ((TextView) popup.findViewById(R.id.tvInput)).getText().toString());
        assertEquals("Hindi", ((TextView) popup.findViewById(R.id.tvOutputLanguage)).getText().toString());
        waitUntil(() -> output.getText().toString().equals("baithak"));
        assertTrue(requests.contains("/language/translate/v2?key=&source=en&target=hi&q=meeting"));
        assertEquals(View.GONE, popup.findViewById(R.id.tvNoNetwork).getVisibility());

        // The request for room gets an empty body, so the output stays empty and the no-network
        // notice appears.
        View empty = tap(activity, "room");
        waitUntil(() -> empty.findViewById(R.id.tvNoNetwork).getVisibility() == View.VISIBLE);
        assertEquals("", ((TextView) empty.findViewById(R.id.tvOutput)).getText().toString());

        // With no active network the tap shows the notice at once and sends no request, so the
        // request count stays at asked.
        offline();
        int asked = requests.size();
        View noNetwork = tap(activity, "Thursday");
        assertEquals(View.VISIBLE, noNetwork.findViewById(R.id.tvNoNetwork).getVisibility());
        assertEquals(asked, requests.size());

        // tvOption opens the language picker.
        noNetwork.findViewById(R.id.tvOption).performClick();
        assertEquals(ConfigTranslateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Both online taps went through one request queue, whose threads end with the screen.
        assertEquals(threads + 4, dispatchers());
        controller.destroy();
        waitUntil(() -> dispatchers() == threads);
    }

    @Test
    public void favoriteIsStoredAndWithoutALessonTheMainTabsOpen() {
        ListenConversationActivity activity = open(2).get();
        // Each menu click flips the stored favorite flag, from 0 to 1 and back to 0.
        shadowOf(activity).clickMenuItem(R.id.favoriteItem);
        assertEquals(1, VocabularyDatabase.getInstance(ctx).getLesson(2).getFavorite());
        shadowOf(activity).clickMenuItem(R.id.favoriteItem);
        assertEquals(0, VocabularyDatabase.getInstance(ctx).getLesson(2).getFavorite());

        // Without a lesson id the screen finishes at once and starts MainTabActivity instead.
        ListenConversationActivity none = open(new Intent(ctx, ListenConversationActivity.class)).get();
        assertTrue(none.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transcriptBoldsBothSpeakersAndLinksTheirNames() {
        String html = html(open(1).get());
        // A split with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of matches. Each speaker has two lines, and Man's lines are preceded by a
        // <br>.
        assertEquals(2, html.split("<br><b><a href=\"word://Man\"[^>]*>Man</a>: </b>", -1).length - 1);
        assertEquals(2, html.split("<b><a href=\"word://Woman\"[^>]*>Woman</a>: </b>", -1).length - 1);
    }

    @Test
    public void offlineLessonShowsNoNetworkDialogAndDownloadedOnePlaysItsFile() throws Exception {
        offline();
        open(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.dialog_no_network_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The stored value stays "0" while a lesson is not downloaded, and no request is made
        // while offline.
        assertEquals("0", localAudio(1));

        File file = new File(ctx.getCacheDir(), "kept.mp3");
        Files.write(file.toPath(), AUDIO);
        // Once a local path is stored, the screen plays that file directly, and the server
        // receives no request.
        VocabularyDatabase.getInstance(ctx).updateDownloadedUrl(1, file.getPath());
        open(1);
        assertEquals(file.getPath(), shadowOf(playing()).getSourceUri().toString());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void configTranslateStoresTheLanguagePairAndCloses() {
        Activity activity = Robolectric.buildActivity(ConfigTranslateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Row 33 is French with code fr; the picker stores the name, the code and the row index,
        // then closes itself.
        list.performItemClick(null, 33, 33);
        assertEquals("French", PrefUtils.getString(ctx, "PREF_TRANSLATE_LANGUAGE", null));
        assertEquals("fr", PrefUtils.getString(ctx, "PREF_TRANSLATE_CODE", null));
        assertEquals(33, PrefUtils.getLanguageId(ctx));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhilePlayingKeepsPlayingWithNotificationUnlessBackgroundIsOff() throws Exception {
        File file = new File(ctx.getCacheDir(), "kept.mp3");
        Files.write(file.toPath(), AUDIO);
        // With the file already downloaded, playback starts without the server.
        VocabularyDatabase.getInstance(ctx).updateDownloadedUrl(3, file.getPath());
        ActivityController<ListenConversationActivity> controller = open(3);
        MediaPlayer player = playing();
        // Pausing while audio plays keeps it playing and posts notification 1001. Its content
        // intent reopens this same screen on top, using SINGLE_TOP and CLEAR_TOP.
        controller.pause();
        assertTrue(player.isPlaying());
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1001);
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ListenConversationActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        controller.resume();
        // Resuming the screen removes the notification.
        assertNull(shadowOf(manager).getNotification(1001));
        // backgroundBt turns background playback off, so the next pause stops the player.
        controller.get().findViewById(R.id.backgroundBt).performClick();
        controller.pause();
        assertFalse(player.isPlaying());
    }
}
