/*
 * Shows one section of the app's "more" area, picked by the ListeningCategory passed in the
 * launching intent. initData switches on that category. Most cases put a fragment in the main
 * frame with a single transaction and set the toolbar title, and most of those also show a
 * full-screen ad when adsEnabled is set. The three app cases open a store listing and then go
 * back. For INTRO_PART_1 a section picker dialog comes first, and its click or cancel callback
 * later commits the shared transaction and refreshes the toolbar. The title field is the state
 * that initData, those callbacks and initToolbar share.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.lesson.BannerAdFragment;
import com.ralvenor.toeicvocabulary.listening.lesson.LessonListFragment;
import com.ralvenor.toeicvocabulary.listening.lesson.VocabularyFragment;
import com.ralvenor.toeicvocabulary.listening.lesson.WordListFragment;
import com.ralvenor.toeicvocabulary.listening.helper.IntentUtils;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;

import english.mimosa.toeicvocabulary.R;

public class MainMoreActivity extends BaseActivity {

    /**
     * Default toolbar text. It stays on screen for INTRO_PART_1 until a section is picked, and for
     * any category the switch has no case for.
     */
    String title = "More";
    FrameLayout mainFrame;

    @Override
    public void initViews() {
        mainFrame = findViewById(R.id.main_frame);
    }

    @Override
    public void initData() {
        // The category must be in the intent: a missing extra gives null, and switching on a null
        // enum throws NullPointerException.
        ListeningCategory cat = (ListeningCategory) getIntent().getSerializableExtra("EXTRA_LISTENING_TYPE");

        LessonListFragment conversationListFragment = new LessonListFragment();

        // One transaction is begun for the whole method and committed at most once. The commit
        // happens either in a case below or later in a dialog callback, so the callbacks capture
        // this final variable.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (cat){

            // Nothing is shown until the user picks a section, so the title stays "More" until a
            // callback calls initToolbar.
            case INTRO_PART_1:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setIcon(R.drawable.your_app_icon_hd);
                alertDialog.setTitle("Select section:");

                // Entry positions here are the which values the click listener maps to categories.
                // Adding, removing or reordering entries must be matched in that switch.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_list_item_1);

                arrayAdapter.add("2019: Latest");

                arrayAdapter.add("2018: Home, Study, Name...");

                arrayAdapter.add("2018: Transportation, Friends...");

                arrayAdapter.add("2018: Teacher, School...");

                arrayAdapter.add("2018: Weather, Gift...");

                arrayAdapter.add("2018: Going out, Toys...");

                arrayAdapter.add("2018: Work, Celebrity...");

                arrayAdapter.add("2018: Birthday, Neighbour...");

                arrayAdapter.add("2018: Hobby, Parent...");

                // Dismissing the picker without a choice opens the latest section
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Takes the first entry's label, which matches the INTRO_PART_1_LASTEST
                        // fragment opened just below.
                        title = arrayAdapter.getItem(0);
                        BannerAdFragment bannerAdFragment = BannerAdFragment.newInstance(ListeningCategory.INTRO_PART_1_LASTEST);
                        fragmentTransaction.replace(R.id.main_frame, bannerAdFragment);
                        fragmentTransaction.commit();
                        initToolbar();
                        if (adsEnabled) {
                            FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                        }
                    }
                });

                // setAdapter makes each entry a tappable item. A tap dismisses the dialog and
                // calls onClick with the entry's position; dismissing by a tap is not a cancel, so
                // only one of the two callbacks commits the shared transaction.
                alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ListeningCategory page = ListeningCategory.INTRO_PART_1_LASTEST;

                        switch (which) {
                            case 0:
                                page = ListeningCategory.INTRO_PART_1_LASTEST;
                                break;
                            case 1:
                                page = ListeningCategory.INTRO_PART_1_PAGE_1;
                                break;
                            case 2:
                                page = ListeningCategory.INTRO_PART_1_PAGE_2;
                                break;
                            case 3:
                                page = ListeningCategory.INTRO_PART_1_PAGE_3;
                                break;
                            case 4:
                                page = ListeningCategory.INTRO_PART_1_PAGE_4;
                                break;
                            case 5:
                                page = ListeningCategory.INTRO_PART_1_PAGE_5;
                                break;
                            case 6:
                                page = ListeningCategory.INTRO_PART_1_PAGE_6;
                                break;
                            case 7:
                                page = ListeningCategory.INTRO_PART_1_PAGE_7;
                                break;
                            case 8:
                                page = ListeningCategory.INTRO_PART_1_PAGE_8;
                                break;
                        }
                        title = arrayAdapter.getItem(which);
                        BannerAdFragment bannerAdFragment = BannerAdFragment.newInstance(page);
                        fragmentTransaction.replace(R.id.main_frame, bannerAdFragment);
                        fragmentTransaction.commit();
                        initToolbar();
                        if (adsEnabled) {
                            FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                        }
                    }
                });
                alertDialog.show();
                break;

            case CROSS_QUESTION:
                // Each content case only stores the title here. The initToolbar call at the end of
                // the method is what puts it on screen.
                this.title = getString(R.string.cross_questions);
                fragmentTransaction.replace(R.id.main_frame, BannerAdFragment.newInstance(cat));
                fragmentTransaction.commit();

                // The ad is requested after the commit, and only while the inherited adsEnabled
                // flag is set.
                if (adsEnabled) {
                    FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                }
                break;

            case SELF_PRACTICE_QUESTION:
                title = getString(R.string.self_practice_questions);
                fragmentTransaction.replace(R.id.main_frame, BannerAdFragment.newInstance(cat));
                fragmentTransaction.commit();

                if (adsEnabled) {
                    FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                }
                break;

            case LISTEN_CONVERSATION:
                // This case shows no full-screen ad, unlike the other content cases.
                conversationListFragment = new LessonListFragment();
                title = getString(R.string.listen_conversation);
                fragmentTransaction.replace(R.id.main_frame, conversationListFragment);
                fragmentTransaction.commit();
                break;

            case MOST_COMMON_WORDS:
                // The boolean passed to newInstance is the only difference between this case and
                // the phrases case below (true here, false there).
                WordListFragment wordListFragment = WordListFragment.newInstance(true);
                title = getString(R.string.most_common_words);
                fragmentTransaction.replace(R.id.main_frame, wordListFragment);
                fragmentTransaction.commit();

                if (adsEnabled) {
                    FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                }
                break;

            case MOST_COMMON_PHRASES:
                WordListFragment phraseListFragment = WordListFragment.newInstance(false);
                title = getString(R.string.most_common_phrases);
                fragmentTransaction.replace(R.id.main_frame, phraseListFragment);
                fragmentTransaction.commit();

                if (adsEnabled) {
                    FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                }
                break;

            case VOCA_5000_WORDS:
                VocabularyFragment vocabularyFragment = new VocabularyFragment();
                title = getString(R.string._5000_ielts_vocabularies);
                fragmentTransaction.replace(R.id.main_frame, vocabularyFragment);
                fragmentTransaction.commit();

                if (adsEnabled) {
                    FullScreenAdUtils.getInstance().showAd(MainMoreActivity.this);
                }
                break;

            case IELTS_LISTEN_APPS:

                try {
                    // If starting the market intent throws anything, the exception is printed and
                    // the same listing is opened as a browser page instead.
                    startActivity(IntentUtils.createMarketIntent(MainMoreActivity.this, "https://play.google.com/store/apps/details?id=mimosa.english.ieltpractice.listening"));
                }catch (Exception exception) {
                    exception.printStackTrace();
                    startActivity(IntentUtils.createBrowserIntent(this, "https://play.google.com/store/apps/details?id=mimosa.english.ieltpractice.listening"));
                }
                // Goes back right after launching, so this screen never gets content of its own
                // for the app cases.
                onBackPressed();


                break;

            case IELTS_COMPLETE_APPS:

                try {
                    startActivity(IntentUtils.createMarketIntent(MainMoreActivity.this, "https://play.google.com/store/apps/details?id=mimosa.ieltsfull.ieltscomplete"));
                }catch (Exception exception) {
                    exception.printStackTrace();
                    startActivity(IntentUtils.createBrowserIntent(this, "https://play.google.com/store/apps/details?id=mimosa.ieltsfull.ieltscomplete"));
                }
                onBackPressed();

                break;

            case TED_TUBE_APPS:

                try {
                    startActivity(IntentUtils.createMarketIntent(MainMoreActivity.this, "https://play.google.com/store/apps/details?id=com.learnenglish.videos.engvideos"));
                }catch (Exception exception) {
                    exception.printStackTrace();
                    startActivity(IntentUtils.createBrowserIntent(this, "https://play.google.com/store/apps/details?id=com.learnenglish.videos.engvideos"));
                }
                onBackPressed();

                break;
        }

        // Runs once for every case, before any dialog choice. For the app cases it also runs after
        // onBackPressed.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // The null check covers a screen with no action bar, in which case the title is not shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home, the up arrow enabled in initToolbar, acts as back. Every other item is still
        // reported as handled, because true is returned for all of them.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_more;
    }

}
