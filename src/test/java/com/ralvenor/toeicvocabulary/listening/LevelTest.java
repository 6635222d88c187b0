/*
 * Robolectric tests of a vocabulary level's screens: the level's word list, the presentation
 * cards, the review quiz, and the learning flow that alternates cards with questions. stubLevel
 * mocks VocabularyDatabase's static loadLevel to return a fresh level from level(), while the
 * other static methods stay real. tearDown closes that mock so it cannot reach later tests. Every
 * MediaPlayer created is recorded so tests can check the clips' states. The tests also check which
 * screen each button, menu item or row opens with which extras, and how review questions choose
 * their answer buttons.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ralvenor.toeicvocabulary.listening.activity.LearningActivity;
import com.ralvenor.toeicvocabulary.listening.activity.LevelActivity;
import com.ralvenor.toeicvocabulary.listening.activity.PresentationActivity;
import com.ralvenor.toeicvocabulary.listening.activity.ReviewActivity;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.data.Thing;
import com.ralvenor.toeicvocabulary.listening.fragment.ExerciseFragment.QuestionType;
import com.ralvenor.toeicvocabulary.listening.fragment.ReviewFragment;
import com.ralvenor.toeicvocabulary.listening.fragment.ThingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    // Thing n: item "wn", definition "dn"; its audio is mp3/silence.mp3 except the last one's (no such asset).
    private static final String[] IDS = {"silence", "silence", "silence", "silence", "none"};
    /**
     * A static mock set only by stubLevel; it stays null in tests that use the real level data.
     */
    private MockedStatic<VocabularyDatabase> db;
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Builds the JSON a level file would hold and parses it with Gson. size can be at most 5, the
     * length of IDS. Example: size 2 gives two things, both with learnable_id silence, holding
     * w0/d0 and w1/d1.
     */
    static Level level(int size) {
        StringBuilder json = new StringBuilder("{\"things\":[");
        for (int i = 0; i < size; i++) {
            json.append(i > 0 ? "," : "").append("{\"learnable_id\":\"").append(IDS[i])
                    .append("\",\"learnable\":{\"item\":\"w").append(i).append("\",\"definition\":\"d").append(i).append("\"}}");
        }
        return new Gson().fromJson(json + "]}", Level.class);
    }

    @Before
    public void setUp() {
        // Every clip lasts 1000 ms, so a clip that has started has finished two seconds later.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        if (db != null) db.close();
    }

    /** Behind the gate: loadLevel hands out a fresh 5-thing level, as parsing the file would. */
    private void stubLevel() {
        db = Mockito.mockStatic(VocabularyDatabase.class, Mockito.CALLS_REAL_METHODS);
        db.when(() -> VocabularyDatabase.loadLevel(anyInt(), any())).thenAnswer(call -> level(5));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return open(screen, intent).get();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setClass aims the intent at screen, so callers can pass plain intents that carry only
        // extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
    }

    /**
     * Level index 2; the screens pass it on to the screens they open.
     */
    private static Intent level2() {
        return new Intent().putExtra("extra_practice_test_index", 2);
    }

    private static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static Fragment page(AppCompatActivity activity, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds a page only after the pager has created it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Activity from, Class<?> screen, int index) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(index, intent.getIntExtra("extra_practice_test_index", -1));
    }

    private static List<Button> choices(ReviewFragment fragment) {
        ViewGroup layout = fragment.getView().findViewById(R.id.choices_layout);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) buttons.add((Button) layout.getChildAt(i));
        return buttons;
    }

    private static Button choice(ReviewFragment fragment, boolean right) {
        Thing thing = (Thing) fragment.getArguments().getSerializable("thing");
        // answerOf gives the correct text for the fragment's thing and question type. The loop
        // then returns the first button whose text matches it when right is true, or the first
        // that differs when right is false.
        String answer = ReviewFragment.answerOf(thing, (QuestionType) fragment.getArguments().getSerializable("question_type"));
        for (Button button : choices(fragment)) {
            if (button.getText().toString().equals(answer) == right) return button;
        }
        throw new AssertionError("no " + (right ? "right" : "wrong") + " choice");
    }

    @Test
    public void levelRowWithoutLevelDataShowsToastAndClosesWithoutOpeningScreens() {
        Activity main = start(MainTabActivity.class, new Intent());
        ViewPager tabs = main.findViewById(R.id.viewpager);
        ListView levels = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
        // Row 1 of the first tab. Without the stub, loadLevel has no level data for this row,
        // which produces the toast and closes the screen.
        levels.performItemClick(null, 1, 1);
        Intent row = shadowOf(main).getNextStartedActivity();

        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, row).setup().get();
        assertEquals("Someting wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(level.isFinishing());
        // Once the screen is finishing, none of these clicks may start another screen.
        level.findViewById(R.id.preview_button_layout).performClick();
        level.findViewById(R.id.review_button_layout).performClick();
        level.findViewById(R.id.learning_button_layout).performClick();
        assertNull(shadowOf(level).getNextStartedActivity());
    }

    @Test
    public void levelScreenListsThingsPlaysThemAndOpensItsScreens() {
        stubLevel();
        LevelActivity activity = start(LevelActivity.class, level2());
        assertEquals(activity.getResources().getStringArray(R.array.level)[2], title(activity));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(5, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("w1", text(row, R.id.count_tv));
        assertEquals("d1", text(row, R.id.heading_tv));

        // Tapping the icon starts the first player, and a second tap leaves it started. Row 4's
        // clip asset does not exist, so after tapping it the first player is no longer playing.
        row.findViewById(R.id.item_image).performClick();
        assertEquals(STARTED, shadowOf(players.get(0)).getState());
        row.findViewById(R.id.item_image).performClick();
        assertEquals(STARTED, shadowOf(players.get(0)).getState());
        list.getAdapter().getView(4, null, list).findViewById(R.id.item_image).performClick();
        assertFalse(players.get(0).isPlaying());

        int[] buttons = {R.id.preview_button_layout, R.id.review_button_layout, R.id.learning_button_layout};
        int[] items = {R.id.item_preview, R.id.item_multiple_choice, R.id.item_learning};
        Class<?>[] screens = {PresentationActivity.class, ReviewActivity.class, LearningActivity.class};
        // Each of the three buttons, and its matching menu item, opens the same screen with level
        // index 2.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertOpens(activity, screens[i], 2);
            shadowOf(activity).clickMenuItem(items[i]);
            assertOpens(activity, screens[i], 2);
        }
        // A row tap opens the presentation at that row's thing, index 3, within level 2.
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("extra_current_level_index", -1));
        assertEquals(2, intent.getIntExtra("extra_practice_test_index", -1));
    }

    @Test
    public void presentationShowsACardPerThingFromTheTappedOneAndGoesOn() {
        stubLevel();
        // When opened at thing 1, the pager sits on position 1 and the title reads 2/5, that is
        // position plus one over the count.
        ActivityController<PresentationActivity> controller = open(PresentationActivity.class, level2().putExtra("extra_current_level_index", 1));
        PresentationActivity activity = controller.get();
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("2/5", title(activity));
        View card = page(activity, 1).getView();
        assertEquals("w1", text(card, R.id.item_tv));
        assertEquals("d1", text(card, R.id.definition_tv));
        // The clip starts one second after the card is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        MediaPlayer player = players.get(0);
        assertEquals(STARTED, shadowOf(player).getState());

        // Two more seconds outlast the 1000 ms clip, so it has stopped; replay starts it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(player.isPlaying());
        card.findViewById(R.id.replay_btn).performClick();
        assertTrue(player.isPlaying());

        card.findViewById(R.id.next_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("3/5", title(activity));
        assertEquals("w2", text(page(activity, 2).getView(), R.id.item_tv));
        // Destroying the screen releases the player, which leaves it in the END state.
        controller.destroy();
        assertEquals(END, shadowOf(player).getState());
    }

    @Test
    public void reviewAsksAQuestionPerThingAndChecksThePick() {
        stubLevel();
        ReviewActivity activity = start(ReviewActivity.class, level2());
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        assertEquals("1/5", title(activity));
        ReviewFragment question = (ReviewFragment) page(activity, 0);
        // Four buttons: the right answer plus three other things from the level.
        assertEquals(4, choices(question).size());

        Button wrong = choice(question, false);
        Button right = choice(question, true);
        // A wrong pick stays on the same question, colors the wrong button red and shows the right
        // one in green. Only a right pick moves to the next question.
        wrong.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(0xFFEF9A9A, ((ColorDrawable) wrong.getBackground()).getColor());
        assertEquals(0xFFA5D6A7, ((ColorDrawable) right.getBackground()).getColor());

        right.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("2/5", title(activity));

        // A swipe before the first clip is due (a second after opening), then that clip plays; a
        // level whose clips all exist, in whatever order the screen shuffles it.
        db.when(() -> VocabularyDatabase.loadLevel(anyInt(), any())).thenAnswer(call -> level(4));
        ActivityController<ReviewActivity> controller = open(ReviewActivity.class, level2());
        // The pager moves to page 1 before the one-second delay; players.get(1) is this screen's
        // player, because the first screen created players.get(0).
        controller.get().viewPager.setCurrentItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        MediaPlayer player = players.get(1);
        assertEquals(STARTED, shadowOf(player).getState());
        controller.destroy();
        // Destroying the screen releases its player.
        assertEquals(END, shadowOf(player).getState());
        // Left before the first clip is due: it never plays on the released player.
        open(ReviewActivity.class, level2()).destroy();
        // Letting the delay pass shows that the play posted earlier has no effect on the released
        // player.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(END, shadowOf(players.get(2)).getState());
    }

    @Test
    public void learningShowsEachThingAsCardThenQuestion() {
        stubLevel();
        LearningActivity activity = start(LearningActivity.class, level2());
        // Five things give 10 pages, because each thing gets a card followed by a question: page
        // 2k is thing k's card and page 2k+1 its question.
        assertEquals("1/10", title(activity));
        assertEquals(STARTED, shadowOf(players.get(0)).getState());
        View card = page(activity, 0).getView();
        assertTrue(page(activity, 0) instanceof ThingFragment);
        assertEquals("w0", text(card, R.id.item_tv));

        card.findViewById(R.id.next_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("2/10", title(activity));
        ReviewFragment question = (ReviewFragment) page(activity, 1);
        // The question on page 1 is about thing 0, the thing whose card was just shown.
        assertEquals("w0", ((Thing) question.getArguments().getSerializable("thing")).getLearnable().getPresentItemValue());
        choice(question, true).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("3/10", title(activity));
        assertEquals("w1", text(page(activity, 2).getView(), R.id.item_tv));
    }

    @Test
    public void eachQuestionTypeAsksOneSideAndOffersTheOtherSideOfTheLevel() {
        stubLevel();
        ReviewActivity activity = start(ReviewActivity.class, level2());
        // Thing 3 holds w3/d3. The fragments below take their other choices from the stubbed
        // level.
        Thing thing = level(5).getThingArrayList().get(3);
        // type, right answer, question text (null: audio only, with replay), prefix of every choice
        Object[][] rules = {
                {QuestionType.AUDIO_DEFINITION_TYPE, "d3", null, "d"},
                {QuestionType.AUDIO_ITEM_TYPE, "w3", null, "w"},
                {QuestionType.WORD_DEFINITION_ITEM_TYPE, "w3", "d3", "w"},
                {QuestionType.WORD_ITEM_DEFINITION_TYPE, "d3", "w3", "d"}};
        for (Object[] rule : rules) {
            QuestionType type = (QuestionType) rule[0];
            // Each fragment is added straight into the activity's content view, outside the pager,
            // so every question type can be checked on its own.
            ReviewFragment fragment = ReviewFragment.newInstance(thing, 3, type);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            View view = fragment.getView();
            boolean audio = rule[2] == null;
            // Audio types show the replay button and hide the question text; text types show the
            // opposite side of the thing as the question.
            assertEquals(type.name(), audio, view.findViewById(R.id.replay_btn).getVisibility() == View.VISIBLE);
            assertEquals(type.name(), !audio, view.findViewById(R.id.question_tv).getVisibility() == View.VISIBLE);
            if (!audio) assertEquals(rule[2], text(view, R.id.question_tv));
            HashSet<String> shown = new HashSet<>();
            for (Button button : choices(fragment)) shown.add(button.getText().toString());
            // Counting distinct texts checks that the four choices differ, that one of them is the
            // right answer, and that all come from the asked side (prefix w or d).
            assertEquals(type.name(), 4, shown.size());
            assertTrue(shown.contains(rule[1]));
            for (String choice : shown) assertTrue(choice, choice.startsWith((String) rule[3]));
        }
        // Fewer than three others in the level: all of them.
        db.when(() -> VocabularyDatabase.loadLevel(anyInt(), any())).thenAnswer(call -> level(2));
        // With level(2), the only other things are w0 and w1, so the choices are those two plus
        // w3.
        ReviewFragment small = ReviewFragment.newInstance(thing, 3, QuestionType.AUDIO_ITEM_TYPE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, small).commitNow();
        assertEquals(3, choices(small).size()); // w3, w0, w1
    }
}
