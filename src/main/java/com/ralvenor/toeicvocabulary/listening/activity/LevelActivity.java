/*
 * Shows one vocabulary level as a list of items, each with a term, its definition and a button
 * that plays the item's audio clip from the app assets. The level index comes from the launching
 * intent. It is used to load the level and pick the toolbar title, and it is forwarded to the
 * presentation, review and learning screens, whether they are opened from the list, the three
 * button layouts or the menu. One MediaPlayer is shared by every row, reset before each clip and
 * released on destroy.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.data.Thing;
import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ItemAdapter;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ViewHolder;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;

import english.mimosa.toeicvocabulary.R;

import java.io.IOException;

public class LevelActivity extends BaseActivity {

    /**
     * Loaded in initData from practiceTestIndex; if loading returns null the activity finishes
     * without building the list.
     */
    Level level;
    private ListView listView;
    RelativeLayout reviewButtonLayout;
    RelativeLayout previewButtonLayout;
    RelativeLayout learningButtonLayout;
    /**
     * Read from the "extra_practice_test_index" extra with 0 as default, and passed on unchanged
     * to every screen this one starts.
     */
    private int practiceTestIndex;
    /**
     * Created only after the level loads, so it may still be null in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Filled in initData from the level string array, so initToolbar shows the real title only if
     * it runs after initData; otherwise a single space is shown.
     */
    String title = " ";

    public ItemAdapter<Thing> adapter;

    /**
     * Plays assets/mp3/<name>.mp3, preparing synchronously on the calling thread. The caller must
     * reset the player first, since setDataSource is only allowed from the idle state. A missing
     * asset makes openFd throw, and the error is only printed.
     */
    private void playSound(String name) {

        try {

            AssetFileDescriptor descriptor = getAssets().openFd("mp3/" + name + ".mp3");
            // The offset and length select this asset's bytes within the package file that the
            // descriptor points into.
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            //prepare for playback
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each Thing of the level to a row and wires row taps to open the presentation at that
     * position.
     */
    private void setupThingList() {
        adapter = new ItemAdapter<Thing>(this, level.getThingArrayList(), R.layout.item_things_list) {
            @Override
            public void convert(ViewHolder holder, final Thing thing, int position) {
                final CardView cardView = (CardView) holder.findView(R.id.cardview_normal);
                cardView.setVisibility(View.VISIBLE);
                final TextView headingTextView = (TextView) holder.findView(R.id.heading_tv);
                TextView countTextView = (TextView) holder.findView(R.id.count_tv);
                headingTextView.setVisibility(View.VISIBLE);
                // The count view shows the item value and the heading shows the definition.
                countTextView.setText(thing.getLearnable().getPresentItemValue());
                headingTextView.setText(thing.getLearnable().getPresentDefinitionValue());
                ImageView playButton = (ImageView) holder.findView(R.id.item_image);

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset returns the shared player to idle so a new clip can replace the
                        // one playing or finished; without it setDataSource would throw
                        // IllegalStateException on a second tap.
                        mediaPlayer.reset();
                        // The clip name is the learnable id of the Thing at this row, looked up
                        // again from the level list by position.
                        playSound(level.getThingArrayList().get(position).getLearnable_id());
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(LevelActivity.this, PresentationActivity.class);
                intent.putExtra("extra_practice_test_index", practiceTestIndex);
                // The tapped row's position, e.g. 3 for the fourth item, so the presentation can
                // open at that item.
                intent.putExtra("extra_current_level_index", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        reviewButtonLayout = (RelativeLayout) findViewById(R.id.review_button_layout);
        previewButtonLayout = (RelativeLayout) findViewById(R.id.preview_button_layout);
        learningButtonLayout = (RelativeLayout) findViewById(R.id.learning_button_layout);

    }

    @Override
    public void initData() {
        if (adsEnabled) {
            FullScreenAdUtils.getInstance().showAd(this);
        }
        practiceTestIndex = getIntent().getIntExtra("extra_practice_test_index", 0);

        // Relies on initViews having run first, because the button layouts are used below.
        level = VocabularyDatabase.loadLevel(practiceTestIndex, this);

        if (level == null) {
            Toast.makeText(this, "Someting wrong", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The index must lie within the level string array, e.g. index 2 picks its third
            // entry.
            title = getResources().getStringArray(R.array.level)[practiceTestIndex];

            setupThingList();
            reviewButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LevelActivity.this, ReviewActivity.class);
                    intent.putExtra("extra_practice_test_index", practiceTestIndex);
                    startActivity(intent);
                }
            });
            previewButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position extra here, unlike the row tap.
                    Intent intent = new Intent(LevelActivity.this, PresentationActivity.class);
                    intent.putExtra("extra_practice_test_index", practiceTestIndex);
                    startActivity(intent);
                }
            });
            learningButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LevelActivity.this, LearningActivity.class);
                    intent.putExtra("extra_practice_test_index", practiceTestIndex);
                    startActivity(intent);
                }
            });

            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers a failed load, where the player was never created.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_level;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_level, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu entries mirror the three button layouts, and home acts as back. Returns true
        // whichever item was picked.
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.item_preview:
                Intent intent = new Intent(LevelActivity.this, PresentationActivity.class);
                intent.putExtra("extra_practice_test_index", practiceTestIndex);
                startActivity(intent);
                break;

            case R.id.item_multiple_choice:
                Intent intent2 = new Intent(LevelActivity.this, ReviewActivity.class);
                intent2.putExtra("extra_practice_test_index", practiceTestIndex);
                startActivity(intent2);
                break;

            case R.id.item_learning:
                Intent intent3 = new Intent(LevelActivity.this, LearningActivity.class);
                intent3.putExtra("extra_practice_test_index", practiceTestIndex);
                startActivity(intent3);
                break;



            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }
}
