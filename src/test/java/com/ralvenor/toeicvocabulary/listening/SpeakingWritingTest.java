/*
 * Tests SpeakingWritingDetailActivity under Robolectric. The tests cover how it shows an item
 * taken from the app's database, its tip dialog that appears only once, up navigation, finishing
 * when no item is given, and the translation popup that a long click opens. Translation requests
 * go to a local HTTP server from TestSupport, whose URL is written into the "translate_url"
 * preference, so the test can read each query and make one request fail.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.ActivityClient;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvenor.toeicvocabulary.listening.activity.ConfigTranslateActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SpeakingWritingDetailActivity;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.model.SpeakingWritingItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakingWritingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test uses the first speaking and writing item from the app's database.
     */
    private SpeakingWritingItem item() {
        return VocabularyDatabase.getInstance(context).getSpeakingWritingItems().get(0);
    }

    /**
     * A null item leaves the extra out, which is how closesWithoutAnItem starts the screen with no
     * item.
     */
    private SpeakingWritingDetailActivity open(SpeakingWritingItem item) {
        Intent intent = new Intent(context, SpeakingWritingDetailActivity.class);
        if (item != null) intent.putExtra("EXTRA_SPEAKING_WRITING_INDEX", item);
        return Robolectric.buildActivity(SpeakingWritingDetailActivity.class, intent).setup().get();
    }

    /**
     * The 300 ms idle lets delayed work from the long click run; the result is null when no popup
     * has been shown.
     */
    private PopupWindow longClick(TextView text) {
        text.performLongClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showsQuestionAnswerTitleAndTipOnce() {
        SpeakingWritingItem item = item();
        // The item's texts must hold literal backslash-n pairs, so the next check proves that the
        // screen turns them into real line breaks.
        assertTrue(item.getQuestion().contains("\\n") && item.getAnswer().contains("\\n"));
        SpeakingWritingDetailActivity activity = open(item);

        String shown = ((TextView) activity.findViewById(R.id.transcript_tv)).getText().toString();
        // The shown text is the question, a separator line with a blank line on each side, and
        // then the answer.
        assertEquals(item.getQuestion().replace("\\n", "\n") + "\n\n======>>>> Answer <<<<======\n\n"
                + item.getAnswer().replace("\\n", "\n"), shown);
        assertFalse(shown.contains("\\"));
        assertEquals(item.getTitle(), activity.getSupportActionBar().getTitle().toString());

        // The tip is the only dialog, and its message is read from the standard message view.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(1, dialogs.size());
        Dialog tip = dialogs.get(0);
        assertTrue(tip.isShowing());
        assertEquals("Long click on any word or phrase in text to use translate feature",
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());

        // Opening a second screen adds no dialog, so the tip is shown once, not once per screen.
        open(item);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The up arrow asks the system to go up to the manifest's parent, the main screen, which closes this one.
        List<Intent> up = new ArrayList<>();
        // The mock records the Intent passed as navigateUpTo's second argument and answers every
        // other call with defaults.
        ActivityClient system = mock(ActivityClient.class, call -> {
            if (call.getMethod().getName().equals("navigateUpTo")) up.add(call.getArgument(1));
            return RETURNS_DEFAULTS.answer(call);
        });
        // The static stub lasts only for the try block, so only the up click inside it sees the
        // mock client.
        try (MockedStatic<ActivityClient> client = mockStatic(ActivityClient.class)) {
            client.when(ActivityClient::getInstance).thenReturn(system);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        }
        assertEquals(MainTabActivity.class.getName(), up.get(0).getComponent().getClassName());
    }

    @Test
    public void closesWithoutAnItem() {
        // Without the item extra, the screen finishes as soon as it is set up.
        assertTrue(open(null).isFinishing());
    }

    @Test
    public void selectedWordIsTranslatedAndOptionOpensLanguages() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        // The handler keeps the last query; a query containing "q=office" gets null, which is the
        // failure case below, and every other query gets a translation of "X".
        HttpServer server = TestSupport.serve(exchange -> {
            query.set(exchange.getRequestURI().getQuery());
            return query.get().contains("q=office") ? null : "{\"data\":{\"translations\":[{\"translatedText\":\"X\"}]}}".getBytes();
        });
        try {
            // Pointing the translate URL at the local server keeps every request inside the test.
            PrefUtils.putString(context, "translate_url", TestSupport.url(server) + "/language/translate/v2");
            // The target language preference should appear as "target=fr" in the request.
            PrefUtils.putString(context, "PREF_TRANSLATE_CODE", "fr");
            SpeakingWritingDetailActivity activity = open(item());
            TextView text = activity.findViewById(R.id.transcript_tv);

            // Nothing selected: no popup.
            Selection.removeSelection((Spannable) text.getText());
            assertNull(longClick(text));

            // The item's text must contain "picture"; selecting exactly that word is what the
            // popup takes as its input.
            int start = text.getText().toString().indexOf("picture");
            Selection.setSelection((Spannable) text.getText(), start, start + "picture".length());
            PopupWindow popup = longClick(text);
            assertTrue(popup.isShowing());
            View content = popup.getContentView();
            assertEquals("picture", ((TextView) content.findViewById(R.id.tvInput)).getText().toString());
            TextView output = content.findViewById(R.id.tvOutput);
            // The translation arrives later than the long click, so the test waits until "X" is
            // shown and only then checks the query and the spinner.
            TestSupport.waitUntil(() -> "X".equals(output.getText().toString()));
            assertTrue(query.get().contains("q=picture"));
            assertTrue(query.get().contains("target=fr"));
            assertEquals(View.GONE, content.findViewById(R.id.progressBar).getVisibility());

            // The option link closes the popup and opens the language settings screen.
            content.findViewById(R.id.tvOption).performClick();
            assertFalse(popup.isShowing());
            assertEquals(ConfigTranslateActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // A failed request (here a 404) ends the spinner with the no-network notice.
            start = text.getText().toString().indexOf("office");
            // The second lookup uses a fresh popup, whose request the server fails.
            Selection.setSelection((Spannable) text.getText(), start, start + "office".length());
            View failed = longClick(text).getContentView();
            TestSupport.waitUntil(() -> failed.findViewById(R.id.tvNoNetwork).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, failed.findViewById(R.id.progressBar).getVisibility());
        } finally {
            // The server is stopped even when an assertion fails, so the next test is not left
            // with a running server.
            server.stop(0);
        }
    }
}
