/*
 * Pages through the items of one level, one ThingFragment per item, and plays each item's audio
 * clip from the app's assets when its page is selected. initData reads the level and start
 * position from the intent, loads the level, builds the "position/total" title and sets up the
 * pager. The first clip is posted with a one-second delay, and later clips come from the
 * page-change listener, which also keeps currentLevelIndex and the title in step. ThingFragment
 * calls back into replayAudio and nextPage, and onDestroy removes the pending clip and releases
 * the player.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.content.Context;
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

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.fragment.ThingFragment;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;

import english.mimosa.toeicvocabulary.R;

public class PresentationActivity extends BaseActivity implements ThingFragment.PresentationListener {

    private MediaPlayer mediaPlayer;
    public ViewPager viewPager;
    PresentationPagerAdapter pagerAdapter;

    int practiceTestIndex = 0;
    int currentLevelIndex = 0;
    String pageTitle = "";
    Level level;
    Handler handler = new Handler();

    /**
     * Looks up the clip at mp3/<key>.mp3 in the assets, so a key of "abc" reads "mp3/abc.mp3". Any
     * exception, a missing file included, is printed and leaves no clip started. prepare is
     * synchronous, so the call blocks until the clip is ready.
     */
    public static void playAudio(Context context, MediaPlayer mediaPlayer, String key) {
        try {
            mediaPlayer.reset();
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("mp3/" + key + ".mp3");
            mediaPlayer.setDataSource(
                    assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            // The descriptor may be closed as soon as setDataSource has returned.
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        pagerAdapter = new PresentationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem runs before the listener is added, so the start page does not trigger
        // onPageSelected and the delayed runnable plays its clip instead. mediaPlayer is created
        // only after this method returns, and the one-second delay is what lets the runnable find
        // it set.
        viewPager.setCurrentItem(currentLevelIndex);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads currentLevelIndex when it runs, not when it is posted, so a swipe within
                // the first second makes it play the newly selected page's clip again.
                playAudio(PresentationActivity.this, mediaPlayer, level.getThingArrayList().get(currentLevelIndex).getLearnable_id());
            }
        }, 1000);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mediaPlayer.reset();
                playAudio(PresentationActivity.this, mediaPlayer, level.getThingArrayList().get(position).getLearnable_id());
                currentLevelIndex = position;
                // Example: selecting position 0 of a 12-item level gives "1/12".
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
            FullScreenAdUtils.getInstance().showAd(PresentationActivity.this);
        }
        Intent intent = getIntent();
        practiceTestIndex = intent.getIntExtra("extra_practice_test_index", 0);
        // Both extras default to 0 when absent. The level index must be below the loaded level's
        // item count, or the delayed runnable's get throws.
        currentLevelIndex = intent.getIntExtra("extra_current_level_index", 0);
        VocabularyDatabase.getInstance(this);
        level = VocabularyDatabase.loadLevel(practiceTestIndex, this);

        // The title is built before the pager so initToolbar shows the starting page. A start
        // index of 4 in a 10-item level gives "5/10".
        pageTitle = (currentLevelIndex + 1) + "/" + level.getThingArrayList().size();
        // Uses viewPager, so initViews must have run before this method.
        setupViewPager();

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
    public void replayAudio() {
        // Restarts, from its beginning, the clip that playAudio last loaded.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    @Override
    public void nextPage() {
        // ViewPager clamps an index past the last page, so on the last page this call leaves the
        // pager where it is.
        if (viewPager != null && viewPager.getCurrentItem() < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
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
        return R.layout.activity_presentation;
    }

    /**
     * Pages are built from the loaded level, so level must be set before this adapter is attached
     * in setupViewPager.
     */
    public class PresentationPagerAdapter extends FragmentPagerAdapter {
        public PresentationPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return level.getThingArrayList().size();
        }

        @Override
        public Fragment getItem(int position) {
            return ThingFragment.newInstance(level.getThingArrayList().get(position), position, practiceTestIndex);
        }
    }

}
