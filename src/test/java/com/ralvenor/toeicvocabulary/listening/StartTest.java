/*
 * Starts the app's launcher activity under Robolectric and checks that the main screen has three
 * tabs, how many rows each tab's list holds, and which screen and extra each kind of row opens.
 * tab selects a page and idles before taking that fragment's list, and click returns the intent
 * the row started.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvenor.toeicvocabulary.listening.activity.LevelActivity;
import com.ralvenor.toeicvocabulary.listening.activity.MainMoreActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SettingsActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SpeakingWritingDetailActivity;
import com.ralvenor.toeicvocabulary.listening.activity.TedMainActivity;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;
import com.ralvenor.toeicvocabulary.listening.model.SpeakingWritingItem;
import com.ralvenor.toeicvocabulary.listening.model.TalkThumb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import english.mimosa.toeicvocabulary.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Activity activity;
    private ViewPager pager;

    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reading the launcher activity from the package manager makes the test start whatever the
        // manifest marks as the entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        pager = activity.findViewById(R.id.viewpager);
    }

    private ListView tab(int position) {
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        // The looper is idled first, so the selected fragment has created its view and list.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listview);
    }

    private Intent click(ListView list, int row) {
        list.performItemClick(null, row, row);
        // Reading the next started intent also removes it, so each call sees only the activity its
        // own click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void threeTabsWithTheirRowsOpenTheirScreens() {
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        // Tab titles must match the main_tab string array, in order.
        assertEquals(3, tabs.getTabCount());
        String[] titles = activity.getResources().getStringArray(R.array.main_tab);
        for (int i = 0; i < 3; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        ListView levels = tab(0);
        // The first tab has one row per level; row 2 opens LevelActivity with 2 as its index
        // extra.
        assertEquals(activity.getResources().getStringArray(R.array.level).length, levels.getCount());
        Intent level = click(levels, 2);
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(2, level.getIntExtra("extra_practice_test_index", -1));

        ListView sections = tab(1);
        // The second tab has ten rows, and its first row opens the conversation listening
        // category.
        assertEquals(10, sections.getCount());
        Intent more = click(sections, 0);
        assertEquals(MainMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(ListeningCategory.LISTEN_CONVERSATION, more.getSerializableExtra("EXTRA_LISTENING_TYPE"));

        ListView speaking = tab(2);
        int items = VocabularyDatabase.getInstance(activity).getSpeakingWritingItems().size();
        int talks = VocabularyDatabase.getInstance(activity).getTalks().size();
        assertTrue(items > 0 && talks > 0);
        // The third tab lists every speaking and writing item, then every talk, then one more row;
        // with 5 items and 3 talks, rows 0-4 are items, rows 5-7 are talks and row 8 opens
        // settings.
        assertEquals(items + talks + 1, speaking.getCount());
        Intent item = click(speaking, 0);
        assertEquals(SpeakingWritingDetailActivity.class.getName(), item.getComponent().getClassName());
        assertTrue(item.getParcelableExtra("EXTRA_SPEAKING_WRITING_INDEX") instanceof SpeakingWritingItem);
        Intent talk = click(speaking, items);
        assertEquals(TedMainActivity.class.getName(), talk.getComponent().getClassName());
        assertTrue(talk.getParcelableExtra("extra_talk_thumb") instanceof TalkThumb);
        assertEquals(SettingsActivity.class.getName(), click(speaking, items + talks).getComponent().getClassName());
    }
}
