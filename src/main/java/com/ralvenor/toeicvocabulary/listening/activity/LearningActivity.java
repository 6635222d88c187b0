/*
 * Shows one vocabulary level as a ViewPager of cards and questions, using the level that initData
 * loads for the index in extra_practice_test_index. The activity owns one MediaPlayer. It hands
 * that player to PresentationActivity.playAudio for the first page and on each page change, and
 * the fragments' replay buttons restart it through the listener interfaces. Fragments call
 * nextPage to move on, the toolbar title follows the position, and onDestroy releases the player.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.media.MediaPlayer;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvenor.toeicvocabulary.listening.ListeningConstants;
import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.data.Thing;
import com.ralvenor.toeicvocabulary.listening.fragment.ReviewFragment;
import com.ralvenor.toeicvocabulary.listening.fragment.ThingFragment;

import english.mimosa.toeicvocabulary.R;

/**
 * Goes through a level's things in order: page 2n is thing n's card, page 2n+1 a question on it.
 */
public class LearningActivity extends BaseActivity implements ThingFragment.PresentationListener, ReviewFragment.ReviewListener {

    private MediaPlayer mediaPlayer;
    public ViewPager viewPager;
    LearningPagerAdapter pagerAdapter;

    int practiceTestIndex = 0;
    String pageTitle = "";
    Level level;

    /**
     * Both pages of a pair map to the same thing: pages 4 and 5 both give thing 2.
     */
    private Thing thingAt(int page) {
        return level.getThingArrayList().get(page / 2);
    }

    private void updatePageTitle(int page) {
        // For example, page 0 of a 10-thing level gives "1/20".
        pageTitle = (page + 1) + "/" + pagerAdapter.getCount();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new LearningPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        updatePageTitle(0);
        // The page-change listener is added only after this call, so page 0's audio is started
        // directly here.
        PresentationActivity.playAudio(this, mediaPlayer, thingAt(0).getLearnable_id());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A question page plays the same thing's audio as its card, because thingAt halves
                // the position.
                PresentationActivity.playAudio(LearningActivity.this, mediaPlayer, thingAt(position).getLearnable_id());
                updatePageTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        practiceTestIndex = getIntent().getIntExtra("extra_practice_test_index", 0);
        level = VocabularyDatabase.loadLevel(practiceTestIndex, this);
        // With no level, the screen finishes and BaseActivity then skips initToolbar. No pager is
        // built and mediaPlayer stays null, which the null checks in replayAudio and onDestroy
        // allow for.
        if (level == null) {
            Toast.makeText(this, "Someting wrong", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The player has to exist before setupViewPager, because that method plays page 0's
            // audio with it.
            mediaPlayer = new MediaPlayer();
            setupViewPager();
        }
    }

    @Override
    public void initToolbar() {
        if (getSupportActionBar() != null) {
            // BaseActivity runs this after initData, so pageTitle already holds "1/N" here rather
            // than its empty starting value.
            getSupportActionBar().setTitle(pageTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void replayAudio() {
        if (mediaPlayer != null) {
            // Seeking to 0 makes a replay start the current clip from the beginning instead of
            // resuming it.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    public void nextPage() {
        // ViewPager clamps an index past the end, so the last page stays in place.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_presentation;
    }

    public class LearningPagerAdapter extends FragmentPagerAdapter {
        public LearningPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return level.getThingArrayList().size() * 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Even positions are cards and odd ones are questions. position / 2 is the thing's
            // index in the level, and both fragment kinds receive it.
            if (position % 2 == 0) {
                return ThingFragment.newInstance(thingAt(position), position / 2, practiceTestIndex);
            }
            return ReviewFragment.newInstance(thingAt(position), position / 2, ListeningConstants.pickRandomType(position / 2));
        }
    }
}
