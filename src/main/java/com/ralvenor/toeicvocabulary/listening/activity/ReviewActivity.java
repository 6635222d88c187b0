/*
 * Reviews one level whose items are first shuffled. Each item gets one ReviewFragment page, the
 * page is given a type from ListeningConstants.pickRandomType for its position, and the item's
 * audio clip plays when the page is selected. initData reads the level and start position from the
 * intent, loads and shuffles the level, builds the "position/total" title and sets up the pager.
 * The first clip is played by a one-second delayed runnable, and later ones by the page-change
 * listener, which also updates currentLevelIndex and the title. ReviewFragment calls back into
 * replayAudio and nextPage, and onDestroy drops the pending clip and releases the player.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralvenor.toeicvocabulary.listening.ListeningConstants;
import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.fragment.ReviewFragment;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;

import english.mimosa.toeicvocabulary.R;

import java.io.IOException;
import java.util.Collections;

public class ReviewActivity extends BaseActivity implements ReviewFragment.ReviewListener {

    private MediaPlayer mediaPlayer;
    public ViewPager viewPager;
    ReviewPagerAdapter pagerAdapter;

    int currentLevelIndex = 0;
    int practiceTestIndex = 0;
    String pageTitle = "";
    Level level;
    Handler handler = new Handler();

    /**
     * reset() comes first, so this can be called on a player in any state: the delayed first call
     * may come after a swipe has started another clip. Only IOException is caught.
     */
    private void playAudio(String key) {
        try {
            mediaPlayer.reset();
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd("mp3/" + key + ".mp3");
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        pagerAdapter = new ReviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after setCurrentItem, so the start page does not fire
        // onPageSelected and its clip comes from the delayed runnable. The one-second delay also
        // gives initData time to create mediaPlayer after this method returns.
        viewPager.setCurrentItem(currentLevelIndex);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentLevelIndex is read at run time, so a swipe within the first second makes
                // this play the newly selected page's clip.
                playAudio(level.getThingArrayList().get(currentLevelIndex).getLearnable_id());
            }
        }, 1000);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // setDataSource cannot be called on a player that already holds a source, so the
                // player is reset here (and again in playAudio).
                mediaPlayer.reset();
                playAudio(level.getThingArrayList().get(position).getLearnable_id());

                currentLevelIndex = position;
                // Example: selecting position 2 of an 8-item level gives "3/8".
                pageTitle = (currentLevelIndex + 1) + "/" + level.getThingArrayList().size();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(pageTitle);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                Log.d("ky.nd", pageTitle);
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
        if (adsEnabled) {
            FullScreenAdUtils.getInstance().showAd(ReviewActivity.this);
        }
        Intent intent = getIntent();
        practiceTestIndex = intent.getIntExtra("extra_practice_test_index", 0);
        // Both extras default to 0 when absent. The level index must be below the item count, or
        // the delayed runnable's get throws.
        currentLevelIndex = intent.getIntExtra("extra_current_level_index", 0);

        VocabularyDatabase.getInstance(this);
        level = VocabularyDatabase.loadLevel(practiceTestIndex, this);
        // Shuffles the loaded list in place, before the title and the adapter are built. Page
        // positions, clips and the start index therefore all refer to the shuffled order, so the
        // start index points at whichever item was shuffled into that position.
        Collections.shuffle(level.getThingArrayList());
        pageTitle = (currentLevelIndex + 1) + "/" + level.getThingArrayList().size();
        setupViewPager();
        // Created after setupViewPager. The first clip's one-second delay lets the runnable find
        // the player set.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void nextPage() {
        // ViewPager clamps an index past the last page, so on the last page nothing moves.
        if (viewPager != null && viewPager.getCurrentItem() < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void replayAudio() {
        // Replays the clip last loaded by playAudio from its start.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed first clip is dropped with the player, so it never plays on a released one.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multiple_choice;
    }

    /**
     * Reads level on each call, so level must be loaded and shuffled before this adapter is
     * attached.
     */
    public class ReviewPagerAdapter extends FragmentPagerAdapter {
        public ReviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return level.getThingArrayList().size();
        }

        @Override
        public Fragment getItem(int position) {
            // The same position is passed both as the fragment's index and to pickRandomType.
            return ReviewFragment.newInstance(level.getThingArrayList().get(position), position, ListeningConstants.pickRandomType(position));
        }
    }
}
