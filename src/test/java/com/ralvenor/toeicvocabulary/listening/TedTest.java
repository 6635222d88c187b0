/*
 * Tests TedMainActivity under Robolectric without network access. The page, the subtitle info and
 * the caption files are written into the cache directory under the names the activity looks up,
 * and media URLs point at 127.0.0.1. ShadowMediaPlayer reports a 60 s length for every source, and
 * the tests move playback time by advancing the main looper clock. start stores a talk with id 42,
 * an intro of 2000 ms and English and French captions, sets the language preference, then launches
 * and waits for either the play button or the no-internet view. Private members such as
 * findCaptionIndex, shouldBreakSentence and the subtitle fields are reached by reflection.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ralvenor.toeicvocabulary.listening.activity.TedMainActivity;
import com.ralvenor.toeicvocabulary.listening.helper.NotificationHelper;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.model.Caption;
import com.ralvenor.toeicvocabulary.listening.model.Sentence;
import com.ralvenor.toeicvocabulary.listening.model.Subtitle;
import com.ralvenor.toeicvocabulary.listening.model.Talk;
import com.ralvenor.toeicvocabulary.listening.model.TalkThumb;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TedTest {
    static final String URL = "https://www.ted.com/talks/ann_lee_minds";
    /**
     * Player data with a single H.264 file, whose URL is what the download test expects to
     * enqueue.
     */
    static final String H264 = "{\"resources\":{\"h264\":[{\"file\":\"http://127.0.0.1:9/talk.mp4\"}]}}";
    /**
     * Player data with only an HLS stream whose URL carries a query.
     */
    static final String HLS = "{\"resources\":{\"hls\":{\"stream\":\"http://127.0.0.1:9/talk.m3u8?intro=1\"}}}";
    /**
     * Six English captions, the first with a line break and one in quotes, and six French ones for
     * the translation tab.
     */
    static final String[] EN = {"Hello\nthere.", "So we went", "home.", "\"Wait!\"", "The end.", "Thanks."};
    static final String[] FR = {"Bonjour.", "Alors", "maison.", "Attends!", "Fin.", "Merci."};
    final Context ctx = RuntimeEnvironment.getApplication();
    ActivityController<TedMainActivity> controller;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class); // the app gets it from the manifest
        // Every data source reports a length of 60000 ms and no preparation delay, so playback can
        // start as soon as play is clicked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    // Captions i at 1000 + 2000 i ms, 1500 ms long.
    static String subs(String... texts) throws Exception {
        // For example, caption 3 starts at 7000 ms and ends at 8500 ms; the JSON is an object with
        // a "captions" array of content, startTime and duration.
        JSONArray a = new JSONArray();
        for (int i = 0; i < texts.length; i++)
            a.put(new JSONObject().put("content", texts[i]).put("startTime", 1000 + 2000 * i).put("duration", 1500));
        return new JSONObject().put("captions", a).toString();
    }

    /**
     * The file is written in UTF-8 into the cache directory and replaces any earlier copy, which
     * lets a test rewrite captions and launch again.
     */
    void cache(String name, String text) throws Exception {
        Files.write(new File(ctx.getCacheDir(), name).toPath(), text.getBytes(UTF_8));
    }

    // Talk 42 (intro 2000 ms) with English and French captions, in the cache under the code's names.
    TedMainActivity start(String playerData, int language) throws Exception {
        // The tests show that 33 gives a French translation tab and that 27 gives only the info
        // and English pages.
        PrefUtils.putInt(ctx, "PREF_TED_LANGUAGE_ID", language);
        JSONObject video = new JSONObject().put("description", "About minds").put("title", "Minds")
                .put("id", 42).put("duration", 60).put("playerData", playerData)
                .put("primaryImageSet", new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:9/i.jpg?w=9")))
                .put("speakers", new JSONArray().put(new JSONObject().put("firstName", "Ann").put("lastName", "Lee").put("whoTheyAre", "Writer")));
        JSONObject data = new JSONObject().put("props", new JSONObject().put("pageProps", new JSONObject().put("videoData", video)));
        cache(URL.replace("https://", "").replace("/", "_"),
                "<html><body><script id=\"__NEXT_DATA__\" type=\"application/json\">" + data + "</script></body></html>");
        cache("www.ted.com_talks_subtitleInfo_id_42", "{\"introDuration\":2000}");
        // Subtitles are cached under the decimal hashCode of their URL.
        cache(("https://www.ted.com/talks/subtitles/id/42/lang/en").hashCode() + "", subs(EN));
        cache(("https://www.ted.com/talks/subtitles/id/42/lang/fr").hashCode() + "", subs(FR));
        return launch(URL);
    }

    /**
     * The talk is opened from a thumb that holds only the URL; loading finishes after setup
     * returns, so the wait ends when either the play button or the no-internet view is visible.
     */
    TedMainActivity launch(String url) throws Exception {
        Intent intent = new Intent(ctx, TedMainActivity.class)
                .putExtra("extra_talk_thumb", new TalkThumb(url, "Title", "Presenter"));
        controller = Robolectric.buildActivity(TedMainActivity.class, intent).setup();
        TedMainActivity a = controller.get();
        TestSupport.waitUntil(() -> a.findViewById(R.id.firstPlayBtnIv).getVisibility() == VISIBLE
                || a.findViewById(R.id.noInternetFound).getVisibility() == VISIBLE);
        return a;
    }

    /**
     * Selecting without smooth scrolling and then idling makes sure the page's fragment has its
     * view before it is returned.
     */
    static View page(TedMainActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(i, false);
        shadowOf(getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The row view is built straight from the adapter, so rows that are off screen can be read as
     * well.
     */
    static String row(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.caption);
    }

    /**
     * Advancing the main looper clock is what moves the shadow player's position and runs the
     * caption updates.
     */
    static void play(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Object field(TedMainActivity a, String name) throws Exception {
        Field f = TedMainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(a);
    }

    /**
     * The HLS talk with French captions loads its info page, its English and French caption tabs
     * and a video URL without the query.
     */
    @Test
    public void talkLoadsItsDetailsCaptionsAndTranslation() throws Exception {
        TedMainActivity a = start(HLS, 33);
        View info = page(a, 0);
        assertEquals("Minds", text(info, R.id.talk_title_tv));
        assertEquals("Ann Lee", text(info, R.id.talk_presenter_tv));
        assertEquals("About minds", text(info, R.id.about_talk_content_tv));
        assertEquals("Writer", text(info, R.id.about_presenter_container_tv));
        // A query on the HLS URL is cut off and drops the intro offset.
        assertEquals("http://127.0.0.1:9/talk.m3u8", a.talk.getVideoUrl());
        assertEquals(0, a.talk.getIntroDuration());

        ViewPager pager = a.findViewById(R.id.viewpager);
        // Three pages: info, English captions and the French translation.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("French", pager.getAdapter().getPageTitle(2).toString());
        ListView en = page(a, 1).findViewById(R.id.caption_list_view);
        assertEquals(6, en.getCount());
        // In the caption list the line break inside a caption is shown as a space.
        assertEquals("Hello there.", row(en, 0));
        ListView fr = page(a, 2).findViewById(R.id.caption_list_view);
        assertEquals(6, fr.getCount());
        assertEquals("maison.", row(fr, 2));
    }

    /**
     * Playback shows each caption when its start time plus the 2000 ms intro is reached, and every
     * seek shows the caption at the new position straight away.
     */
    @Test
    public void playingMovesTheCaptionAndSeeksFollowIt() throws Exception {
        TedMainActivity a = start(H264, 27);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        TextView caption = a.findViewById(R.id.timeTextTv2);
        a.findViewById(R.id.firstPlayBtnIv).performClick();
        play(2500);
        assertEquals("", "" + caption.getText()); // first caption at 1000 + intro 2000
        play(1000);
        assertEquals("Hello\nthere.", "" + caption.getText());
        // At 5500 ms caption 1 is shown, because it starts at 3000 + 2000 = 5000 ms including the
        // intro.
        play(2000);
        assertEquals("So we went", "" + caption.getText());

        ListView list = page(a, 1).findViewById(R.id.caption_list_view);
        list.performItemClick(null, 3, 3);
        play(50); // shown at once only if the video is now at caption 3
        assertEquals("\"Wait!\"", "" + caption.getText());
        // Next moves to caption 4 and Previous returns to caption 3, each step shown within 50 ms.
        a.findViewById(R.id.next_btn_iv).performClick();
        play(50);
        assertEquals("The end.", "" + caption.getText());
        a.findViewById(R.id.prev_btn_iv).performClick();
        play(50);
        assertEquals("\"Wait!\"", "" + caption.getText());

        SeekBar bar = a.findViewById(R.id.progressSb);
        bar.setMax(60000);
        // A seek to 8000 ms is 6000 ms on the caption clock once the intro is taken off, which
        // falls inside caption 2 (5000 to 6500 ms), so "home." is shown and not caption 3.
        bar.setProgress(8000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        play(50);
        assertEquals("home.", "" + caption.getText());
    }

    @Test
    public void noPageReloadsAndUnavailableTalkCloses() throws Exception {
        // The socket is opened only to get a free port and then closed, so nothing is listening on
        // that port and the page fetch fails.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/talks/none";
        TedMainActivity a = launch(url);
        assertEquals(GONE, a.findViewById(R.id.rootContentView).getVisibility());
        assertEquals(a.getString(R.string.no_internet_connection), text(a.getWindow().getDecorView(), R.id.noInternetFoundHeader));
        // Retry starts TedMainActivity again with the same URL in a new thumb.
        a.findViewById(R.id.noInternetFoundButton).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(TedMainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(url, ((TalkThumb) again.getParcelableExtra("extra_talk_thumb")).getUrl());

        // Player data without resources marks the talk as unavailable, and the button then
        // finishes the screen instead of retrying.
        TedMainActivity b = start("{}", 27);
        View root = b.getWindow().getDecorView();
        assertEquals(b.getString(R.string.talk_not_available), text(root, R.id.noInternetFoundHeader));
        assertEquals(b.getString(R.string.find_another_talks), text(root, R.id.noInternetFoundButton));
        b.findViewById(R.id.noInternetFoundButton).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void captionIndexSentenceBreakIntroAndCaptionModeRules() throws Exception {
        TedMainActivity a = start(H264, 27);
        // The cases are on the caption clock without the intro: 500 ms is before the first caption
        // (-1), 6000 falls in caption 2, 10000 in caption 4, 12000 in caption 5 and 30000, past
        // the end, still gives the last caption.
        Method find = TedMainActivity.class.getDeclaredMethod("findCaptionIndex", long.class);
        find.setAccessible(true);
        long[][] cases = {{500, -1}, {1000, 0}, {6000, 2}, {10000, 4}, {12000, 5}, {30000, 5}};
        for (long[] c : cases) assertEquals("at " + c[0], (int) c[1], find.invoke(a, c[0]));

        ((Subtitle) field(a, "englishSubtitles")).setCaptions(new ArrayList<>(Arrays.asList(new Caption("x".repeat(15), 0, 1),
                new Caption("y".repeat(40), 0, 1), new Caption("z".repeat(35), 0, 1), new Caption("end.", 0, 1))));
        // The English captions are replaced by ones 15, 40 and 35 characters long and a last one
        // ending a sentence, so the lengths counted in the cases below are known.
        Method brk = TedMainActivity.class.getDeclaredMethod("shouldBreakSentence", String.class, int.class);
        brk.setAccessible(true);
        assertEquals(true, brk.invoke(a, "s".repeat(50), 0));  // 65 > 60, then 50 + 40 + 35 > 120
        assertEquals(false, brk.invoke(a, "s".repeat(45), 0)); // 60, not over
        assertEquals(false, brk.invoke(a, "s".repeat(50), 1)); // counting stops at "end.": 50 + 35

        // Intro durations come from the cached subtitle info: id 7 gives its explicit 5000, id 8's
        // JSON without the field gives 11820, and id 9's non-JSON text gives 0.
        cache("www.ted.com_talks_subtitleInfo_id_7", "{\"introDuration\":5000}");
        cache("www.ted.com_talks_subtitleInfo_id_8", "{}");
        cache("www.ted.com_talks_subtitleInfo_id_9", "<html>");
        long[] intros = {5000, 11820, 0};
        for (int i = 0; i < 3; i++) {
            Talk t = new Talk();
            t.setId(7 + i);
            assertEquals(intros[i], a.getIntroDuration(t));
        }
        // Inside the try every static method of CachedFetcher is stubbed to return defaults, so id
        // 10 has neither a fetched nor a cached answer.
        try (MockedStatic<TextEncoder.CachedFetcher> none = mockStatic(TextEncoder.CachedFetcher.class)) {
            Talk t = new Talk();
            t.setId(10);
            assertEquals(0, a.getIntroDuration(t)); // no answer and no cached copy
        }

        // Caption modes: mode, English caption visibility, translated caption visibility.
        int[][] english = {{0, VISIBLE, GONE}, {1, GONE, GONE}};
        // With a translation there are four modes that show either caption, both or neither;
        // without one only the first two apply.
        int[][] french = {{0, VISIBLE, GONE}, {1, GONE, VISIBLE}, {2, VISIBLE, VISIBLE}, {3, GONE, GONE}};
        for (int[][] modes : new int[][][]{english, french}) {
            // The English-only talk already open is reused, and a talk with French captions is
            // started for the four-mode table.
            TedMainActivity b = modes == english ? a : start(H264, 33);
            for (int[] m : modes) {
                b.setCaptionMode(m[0]);
                assertEquals("mode " + m[0], m[1], b.findViewById(R.id.timeTextTv2).getVisibility());
                assertEquals("mode " + m[0], m[2], b.findViewById(R.id.timeTextTv1).getVisibility());
            }
        }
    }

    /**
     * Reads the private sentence list built inside the named Subtitle field and returns each
     * sentence's start time.
     */
    @SuppressWarnings("unchecked")
    static List<Long> sentenceStarts(TedMainActivity a, String subtitles) throws Exception {
        Field sentences = Subtitle.class.getDeclaredField("sentences");
        sentences.setAccessible(true);
        List<Long> starts = new ArrayList<>();
        for (Sentence s : (List<Sentence>) sentences.get(field(a, subtitles))) starts.add(s.getStartTime());
        return starts;
    }

    /**
     * Captions that do not line up into sentences, or no captions at all, neither lose sentences
     * nor stop playback.
     */
    @Test
    public void irregularOrMissingCaptionsAreNeitherLostNorFatal() throws Exception {
        start(H264, 33);
        String en = ("https://www.ted.com/talks/subtitles/id/42/lang/en").hashCode() + "";
        // A quote left open over two captions and fewer translated captions than sentences:
        // every sentence is still built, the open quote's first.
        cache(en, subs("\"Wait", "now.", "Go.", "Stop."));
        cache(("https://www.ted.com/talks/subtitles/id/42/lang/fr").hashCode() + "", subs("Attends maintenant."));
        TedMainActivity a = launch(URL);
        // The open quote at 1000 ms and "now." at 3000 ms form one sentence, then "Go." at 5000
        // and "Stop." at 7000 follow as their own sentences.
        assertEquals(Arrays.asList(1000L, 5000L, 7000L), sentenceStarts(a, "englishSubtitles"));
        // The single French caption gives a single translated sentence, even though there are
        // three English ones.
        assertEquals(Arrays.asList(1000L), sentenceStarts(a, "translatedSubtitles"));

        // No English captions: the talk still plays and seeks, with no caption.
        cache(en, subs());
        TedMainActivity b = launch(URL);
        b.findViewById(R.id.firstPlayBtnIv).performClick();
        assertTrue(((VideoView) b.findViewById(R.id.video_play_activity_video_view)).isPlaying());
        SeekBar bar = b.findViewById(R.id.progressSb);
        // A seek at the bar's current progress must not fail when there are no captions, and the
        // caption view stays empty.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        play(1000);
        assertEquals("", text(b.getWindow().getDecorView(), R.id.timeTextTv2));
    }

    /**
     * Opens the dialog behind a toolbar item, clicks the given option in the activity's
     * alertDialog list and returns how many options that list had.
     */
    static int pick(TedMainActivity a, int menuItem, int choice) {
        shadowOf(a).clickMenuItem(menuItem);
        ListView options = a.alertDialog.getListView();
        options.performItemClick(null, choice, choice);
        return options.getCount();
    }

    @Test
    public void dialogsApplyTheirChoiceAndShowItOnTheToolbar() throws Exception {
        TedMainActivity a = start(H264, 33);
        // With a translation the caption dialog offers four modes; choosing 1 hides the English
        // caption, as in mode 1 above.
        assertEquals(4, pick(a, R.id.action_closed_captions_icon, 1));
        assertEquals(GONE, a.findViewById(R.id.timeTextTv2).getVisibility());
        pick(a, R.id.action_playback_speed_icon, 4);
        pick(a, R.id.action_video_quality_icon, 2);
        assertEquals(2, a.videoQualityIndex);
        // The short idle lets the chosen speed and quality titles reach the toolbar menu.
        play(100);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertEquals("1.5x", menu.findItem(R.id.action_playback_speed_icon).getTitle().toString());
        assertEquals("720p", menu.findItem(R.id.action_video_quality_icon).getTitle().toString());
    }

    @Test
    public void downloadAsksForStorageOnceThenEnqueuesTheVideo() throws Exception {
        TedMainActivity a = start(H264, 27);
        a.findViewById(R.id.downloadOfflineBt).performClick();
        // The first click only asks for storage permission, with request code 113.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(113, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Granting the permission is recorded in preferences, so the second click goes straight to
        // the download.
        a.onRequestPermissionsResult(113, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PrefUtils.isDownloadPermissionGranted(a));
        a.findViewById(R.id.downloadOfflineBt).performClick();
        DownloadManager downloads = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is for the talk's H.264 file.
        assertEquals("http://127.0.0.1:9/talk.mp4", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void leavingWhilePlayingKeepsPlayingWithNotificationUnlessBackgroundPlayIsOff() throws Exception {
        TedMainActivity a = start(H264, 27);
        VideoView video = a.findViewById(R.id.video_play_activity_video_view);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
        a.findViewById(R.id.firstPlayBtnIv).performClick();
        // Pausing the activity while the video plays keeps it playing and posts the player
        // notification; resuming removes that notification.
        controller.pause();
        assertTrue(video.isPlaying());
        assertNotNull(notifications.getNotification(NotificationHelper.NOTIFICATION_ID));
        controller.resume();
        assertNull(notifications.getNotification(NotificationHelper.NOTIFICATION_ID));

        // The preference is read again at the next pause, so turning background play off stops the
        // video there and no notification is posted.
        PrefUtils.putBoolean(a, "PREF_BACKGROUND_PLAY", false);
        controller.pause();
        assertFalse(video.isPlaying());
        assertNull(notifications.getNotification(NotificationHelper.NOTIFICATION_ID));
    }
}
