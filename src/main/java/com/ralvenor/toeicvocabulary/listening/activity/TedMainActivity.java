/*
 * Shows one talk with its video, synchronized English and translated caption lines, and pages for
 * the talk details and the subtitle lists. initData reads the TalkThumb extra and wires the views
 * and listeners. An AsyncTask then loads the talk page and the subtitle JSON off the main thread,
 * and its onPostExecute shows either an error state or the thumbnail, video source and fragment
 * data. Playback is driven by two Runnables on one Handler: progressUpdater refreshes the seek bar
 * every second, and captionUpdater shows the caption at captionIndex and schedules itself for the
 * next start time, scaled by the playback speed. Each seek removes the pending captionUpdater,
 * sets captionIndex and posts it again, and caption times are shifted by the talk's intro duration
 * to match video positions.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.material.tabs.TabLayout;
import com.ralvenor.toeicvocabulary.listening.ListeningConstants;
import com.ralvenor.toeicvocabulary.listening.MainTabActivity;
import com.ralvenor.toeicvocabulary.listening.TextEncoder;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.helper.NotificationHelper;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.helper.ToolbarHelper;
import com.ralvenor.toeicvocabulary.listening.helper.NetworkUtils;
import com.ralvenor.toeicvocabulary.listening.model.Caption;
import com.ralvenor.toeicvocabulary.listening.model.Sentence;
import com.ralvenor.toeicvocabulary.listening.model.Subtitle;
import com.ralvenor.toeicvocabulary.listening.model.Talk;
import com.ralvenor.toeicvocabulary.listening.model.TalkThumb;
import com.ralvenor.toeicvocabulary.listening.talk.SubtitleFragment;
import com.ralvenor.toeicvocabulary.listening.talk.TalkInfoFragment;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;
import com.ralvenor.toeicvocabulary.listening.view.DialogHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import english.mimosa.toeicvocabulary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Button and view taps all arrive through the single onClick switch, and taps on a row in a
 * SubtitleFragment arrive through onCaptionSelected.
 */
public class TedMainActivity extends BaseActivity implements View.OnClickListener, SubtitleFragment.OnCaptionSelectedListener {
    /**
     * The no-internet views are shared by two states: showNoInternetState and showTalkUnavailable
     * fill the same header, logo, body and button with different text and icons.
     */
    RelativeLayout noInternetLayout;
    TextView noInternetHeader;
    ImageView noInternetLogo;
    TextView noInternetBody;
    TextView noInternetButton;
    LinearLayout contentLayout;
    ImageView thumbImage, thumbCourtesy, firstPlayButton, prevButton, playPauseButton, nextButton;
    TextView currentTimeText, durationText, translatedCaptionText, englishCaptionText;
    /**
     * Progress and max are in milliseconds of video position: max is set from
     * videoView.getDuration() and progress from getCurrentPosition().
     */
    SeekBar progressBar;
    LinearLayout controlsLayout;
    ImageView downloadButton;

    int screenWidth;
    /**
     * Index into ListeningConstants.playbackSpeeds and playbackSpeedLabels. scheduleCaptionUpdate
     * divides every caption delay by the speed at this index, so it must stay in step with what
     * the player was given.
     */
    int playbackSpeedIndex = 2;
    /**
     * Index into ListeningConstants.videoResolutions. It preselects the quality dialog and is
     * passed as the quality argument of TextEncoder.getVideoPath. The first source set in
     * onPostExecute also uses 1.
     */
    public int videoQualityIndex = 1;
    /**
     * Set when the loaded talk has no playable video. It makes the error button finish the
     * activity instead of relaunching it.
     */
    boolean talkUnavailable = false;
    /**
     * Only one dialog is tracked. Each show…Dialog method dismisses and clears the previous one
     * before building a new one, so dialogs never stack.
     */
    public AlertDialog alertDialog;
    ViewPager viewPager;
    TalkPagerAdapter pagerAdapter;

    DialogHelper loadingView;
    ToolbarHelper toolbarHelper;
    VideoView videoView;
    TalkThumb talkThumb;
    public Talk talk;

    private SubtitleFragment englishSubsFragment;
    private SubtitleFragment translatedSubsFragment;
    private TalkInfoFragment detailsFragment;

    /**
     * languageIndex is the user's language from PrefUtils and indexes
     * ListeningConstants.languageCodes and languageNames. When it equals 27, the index whose
     * subtitles fill the English track, there is no translated track, option set or page.
     * captionMode is the checked item in the caption dialog.
     */
    int languageIndex, captionMode;
    /**
     * Either two entries (English, off) or four entries (English, user language, both, off), built
     * in initData. setCaptionMode reads the position with the matching meaning.
     */
    private String[] captionOptions;
    /**
     * Index in englishSubtitles of the next caption captionUpdater will show. After a caption is
     * displayed it already points one past it. Seeks and findCaptionIndex overwrite it, and -1
     * means no caption.
     */
    int captionIndex = 0;
    boolean showEnglishCaptions = true, showTranslatedCaptions = true;
    Notification playingNotification;

    /**
     * Both Subtitle objects are filled by loadSubtitles on the background thread and read on the
     * main thread after onPostExecute. They start empty, so the caption code sees empty lists when
     * loading fails.
     */
    private Subtitle englishSubtitles = new Subtitle();
    private Subtitle translatedSubtitles = new Subtitle();

    /**
     * Built in a field initializer, so the Handler is bound to the main thread's looper and both
     * runnables may touch views.
     */
    Handler handler = new Handler();
    /**
     * Each run reposts itself after one second, so the chain keeps going until
     * removeCallbacks(progressUpdater) is called in hideControls, pausePlayback,
     * onStartTrackingTouch or onDestroy.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Update video progress
            progressBar.setProgress((int) videoView.getCurrentPosition());
            currentTimeText.setText(TextEncoder.formatDuration(videoView.getCurrentPosition()));

            handler.postDelayed(progressUpdater, 1000); // repeat run every 1000 milis second.
        }
    };

    /**
     * Self-scheduling caption driver. It waits until the caption at captionIndex starts, displays
     * it in both text views and lists, then schedules itself for the following caption's start.
     */
    Runnable captionUpdater = new Runnable() {
        @Override
        public void run() {
            // Update captions
            if (!(captionIndex >= 0 && captionIndex <= englishSubtitles.getItems().size() - 2)) {
                translatedCaptionText.setText("");
                englishCaptionText.setText("");
            } else {
                // The gap is in video time. For example, with a caption start of 5000, an intro of
                // 11820 and a position of 16000, the target is 16820 and postDelay is 820.
                long postDelay = addIntroOffset(englishSubtitles.getItems().get(captionIndex).getStartTime()) - videoView.getCurrentPosition();
                // Until the caption is within 100 ms, the runnable reposts itself with the
                // remaining gap, corrected for the playback speed.
                if (postDelay > 100) {
                    scheduleCaptionUpdate(videoView.getCurrentPosition(),
                            addIntroOffset(englishSubtitles.getItems().get(captionIndex).getStartTime()));
                } else {
                    // The index is within 100 ms of its start, so it is shown now and both
                    // subtitle lists highlight and scroll to the same row.
                    englishCaptionText.setText(englishSubtitles.getItems().get(captionIndex).getText());
                    englishSubsFragment.checkCaption(captionIndex);
                    englishSubsFragment.scrollToCaption(captionIndex);
                    // The translated list can be shorter than the English one or empty, so the
                    // translated text and list are updated only while the index exists there.
                    if (captionIndex < translatedSubtitles.getItems().size()) {
                        translatedCaptionText.setText(translatedSubtitles.getItems().get(captionIndex).getText());
                        translatedSubsFragment.checkCaption(captionIndex);
                        translatedSubsFragment.scrollToCaption(captionIndex);
                    }
                    // The next caption is guaranteed to exist by the range check above, and its
                    // start time sets the delay for the next run.
                    scheduleCaptionUpdate(videoView.getCurrentPosition(),
                            addIntroOffset(englishSubtitles.getItems().get(captionIndex + 1).getStartTime()));
                    // The increment moves captionIndex to the caption just scheduled, so the next
                    // run displays that one.
                    if (++captionIndex == englishSubtitles.getItems().size()) {
                        captionIndex = 0;
                    }
                }
            }
        }
    };

    /**
     * Shows the error overlay with the connection texts and a reload label. Callers hide
     * contentLayout themselves when they need to.
     */
    private void showNoInternetState() {
        noInternetHeader.setText(getResources().getString(R.string.no_internet_connection));
        noInternetLogo.setImageResource(R.drawable.ic_cloud_off);
        noInternetBody.setText(getResources().getString(R.string.error_no_internet));
        noInternetButton.setText(getResources().getString(R.string.reload));

        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the thumbnail overlay and first play button for the video and both caption views, then
     * starts the player and hides the controls. The caption chain must already be scheduled by the
     * caller.
     */
    private void startPlayback() {
        videoView.setVisibility(View.VISIBLE);
        englishCaptionText.setVisibility(View.VISIBLE);
        translatedCaptionText.setVisibility(View.VISIBLE);
        thumbImage.setVisibility(View.GONE);
        firstPlayButton.setVisibility(View.GONE);
        thumbCourtesy.setVisibility(View.GONE);
        videoView.start();
        hideControls();
        playPauseButton.setImageResource(R.drawable.ic_action_playback_pause);
    }

    /**
     * Binary search for the caption shown at the given position, using start times
     */
    private int findCaptionIndex(long currentPos) {
        // The captions are ordered by start time. An empty list gives -1. The search
        // treats caption m as covering positions from its own start up to the start of caption m +
        // 1.
        ArrayList<Caption> captions = englishSubtitles.getItems();
        // max starts at size - 2 because each probe also reads caption middle + 1 as the end of
        // the interval.
        int min = 0;
        int max = captions.size() - 2;
        int middle;

        // currentPos is caption time, with the intro offset already removed. Callers pass
        // removeIntroOffset(position).
        if (captions.isEmpty() || currentPos < captions.get(0).getStartTime())
            return -1;
        // A position past the end of the second-to-last caption returns the last index without
        // searching.
        if (currentPos > captions.get(captions.size() - 2).getStartTime() +
                captions.get(captions.size() - 2).getDuration())
            return captions.size() - 1;

        // Continue searching while [min,max] is not empty
        while (min <= max) {
            // Example with starts 0, 2000, 5000 and 9000 and currentPos 3000: min 0 and max 2 give
            // middle 1, and 3000 lies between 2000 and 5000, so 1 is returned.
            middle = (min + max) / 2;
            if (currentPos >= captions.get(middle).getStartTime() &&
                    currentPos <= captions.get(middle + 1).getStartTime()) {
                Log.d("ky.nd", "Pos: " + currentPos + " --  Caption: " + this.englishSubtitles.getItems().get(middle).getText()
                    + this.englishSubtitles.getItems().get(middle).getStartTime() + " - " + TextEncoder.formatDuration(currentPos + this.talk.getIntroDuration()));
                return middle;
            } else if (captions.get(middle).getStartTime() < currentPos) {
                min = middle + 1;
            } else {
                max = middle - 1;
            }
        }

        // Reached only when no interval [start(m), start(m + 1)] holds currentPos. The caller then
        // stores -1, which makes captionUpdater clear the captions.
        return -1;
    }

    /**
     * Adds the talk's intro offset to a caption time to get the video position.
     */
    private long addIntroOffset(long startTime) {
        // Caption times count from the start of the talk, and the video starts with an intro. For
        // example, a start of 5000 with an intro of 11820 maps to video position 16820.
        return startTime + talk.getIntroDuration();
    }

    /**
     * Reverse of function above: removes the intro offset from a video position
     */
    private long removeIntroOffset(long startTime) {
        // Used when a video position read from the player has to be matched against caption start
        // times.
        return startTime - talk.getIntroDuration();
    }

    /**
     * Loads selected Talk data
     */
    private void loadTalk() {
        // Runs on the AsyncTask's background thread and leaves talk null when the page cannot be
        // fetched or has no data script, which onPostExecute shows as the no-internet state.
        String url = talkThumb.getUrl();
        String cacheName = url.replace("https://", "").replace("/", "_");

        String pageSource = TextEncoder.CachedFetcher.fetch(url, getCacheDir(),
                cacheName, this, 8640000, true, true, true);

        if (pageSource == null || pageSource.length() < 1) return;
        Document document = Jsoup.parse(pageSource);
        // The talk data sits as JSON in the script element with id __NEXT_DATA__, and the last
        // match is used.
        Elements elements = document.select("script#__NEXT_DATA__");
        if (elements.last() == null) return;

        String jsonScript = elements.last().toString(); //last() to get the bottom one.
        JSONObject jsonObject, videoDataJSON, speaker;
        // toString() returns the whole script element with its tags. Cutting from the first '{' to
        // the last '}' keeps only the JSON text.
        int startIndex = jsonScript.indexOf('{');
        int endIndex = jsonScript.lastIndexOf('}');
        jsonScript = jsonScript.substring(startIndex, endIndex + 1);
        try {
            // talk is created before any field is parsed, so a JSON error further down leaves a
            // non-null, partly filled Talk. onPostExecute then judges it by id and video URL.
            talk = new Talk();
            jsonObject = new JSONObject(jsonScript);
            videoDataJSON = jsonObject.getJSONObject("props")
                    .getJSONObject("pageProps").getJSONObject("videoData");
            talk.setDescription(videoDataJSON.getString("description"));
            talk.setTitle(videoDataJSON.getString("title"));
            talk.setUrl(talkThumb.getUrl());
            talk.setId(videoDataJSON.getLong("id"));

            talk.setDuration(videoDataJSON.getInt("duration"));

            //get image url
            String imageUrl = videoDataJSON.getJSONArray("primaryImageSet")
            .get(0).toString();
            imageUrl = new JSONObject(imageUrl).getString("url");
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                imageUrl = imageUrl.replace("https", "http");
            // Any query is replaced by a fixed size query. For example, "a.jpg?x=1" becomes
            // "a.jpg?q=50&w=500", and a URL without '?' is kept as it is.
            int index = imageUrl.indexOf("?");
            if (index != -1) {
                imageUrl = imageUrl.substring(0, index) + "?q=50&w=500";
            }
            talk.setImageUrl(imageUrl);
            // Needs the id set above, because getIntroDuration builds its request URL from it. It
            // also makes a second blocking fetch on this background thread.
            talk.setIntroDuration(getIntroDuration(talk));

            try {
                // HLS stream
                String playerData = videoDataJSON.getString("playerData");
                JSONObject playerDataJSON = new JSONObject(playerData);
                if (playerDataJSON.has("resources")) {
                    String hlsUrl = playerDataJSON.getJSONObject("resources").getJSONObject("hls").getString("stream");
                    // A query on the stream URL is stripped, and the intro offset fetched above is
                    // overridden with 0 for this stream.
                    if (hlsUrl.contains("?")) {
                        hlsUrl = hlsUrl.substring(0, hlsUrl.indexOf('?'));
                        talk.setIntroDuration(0);
                    }
                    // Every quality slot gets the same stream URL, so the quality dialog switches
                    // between identical sources for HLS talks.
                    talk.setHlsUrl(hlsUrl);
                    talk.setSdUrl(hlsUrl);
                    talk.setHdUrl(hlsUrl);
                    talk.setMobileUrl(hlsUrl);
                    talk.setLowUrl(hlsUrl);

                    talk.setFullHdUrl(hlsUrl);
                    talk.setDefaultVideoUrl(hlsUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // Fallback: first h264 file
                    String playerData = videoDataJSON.getString("playerData");
                    JSONObject playerDataJSON = new JSONObject(playerData);
                    if (playerDataJSON.has("resources")) {
                        JSONArray h264JSONArray = playerDataJSON.getJSONObject("resources").getJSONArray("h264");
                        String json = h264JSONArray.get(0).toString();
                        JSONObject objectJSON = new JSONObject(json);
                        talk.setHlsUrl(objectJSON.getString("file"));

                        talk.setSdUrl(objectJSON.getString("file"));
                        talk.setHdUrl(objectJSON.getString("file"));
                        talk.setMobileUrl(objectJSON.getString("file"));
                        talk.setLowUrl(objectJSON.getString("file"));

                        talk.setFullHdUrl(objectJSON.getString("file"));
                        talk.setDefaultVideoUrl(objectJSON.getString("file"));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            // A missing speakers array or any parse error here falls back to the presenter name
            // from the thumb with empty last name, role and bio. Role and bio both come from
            // "whoTheyAre".
            try {
                if (!videoDataJSON.has("speakers")) {
                    talk.setSpeakerFirstName(talkThumb.getPresenter());
                    talk.setSpeakerLastName("");
                    talk.setSpeakerRole("");
                    talk.setSpeakerBio("");
                } else {
                    speaker = videoDataJSON.getJSONArray("speakers")
                            .getJSONObject(0);
                    talk.setSpeakerFirstName(speaker.getString("firstName"));
                    talk.setSpeakerLastName(speaker.getString("lastName"));
                    talk.setSpeakerRole(speaker.getString("whoTheyAre"));
                    talk.setSpeakerBio(speaker.getString("whoTheyAre"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                talk.setSpeakerFirstName(talkThumb.getPresenter());
                talk.setSpeakerLastName("");
                talk.setSpeakerRole("");
                talk.setSpeakerBio("");
            }
        } catch (JSONException e) {
            // Any JSON error outside the inner blocks ends parsing with talk only partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the sentence would grow too long and should be split at this caption
     */
    private boolean shouldBreakSentence(String sentence, int i) {
        // The look-ahead runs only when the running sentence plus caption i would pass 60
        // characters. Otherwise the sentence is not split here.
        if ((sentence.length() + this.englishSubtitles.getItems().get(i).getText().length()) > 60) {
            // Example: a 50-character sentence and a 20-character caption pass 60. Following
            // captions of 30 and 45 characters before one ending in "." give 50 + 30 + 45 = 125,
            // which is over 120, so the method returns true.
            int length = sentence.length();
            for (int j = i + 1; j < this.englishSubtitles.getItems().size(); j++) {
                if (this.englishSubtitles.getItems().get(j).getText().endsWith("...")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith("?")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith("!")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith(".")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith("!\"")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith(".\"")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith("?\"")
                        || this.englishSubtitles.getItems().get(j).getText().endsWith(";\"")) {
                    // The caption that ends the sentence is not counted. Only the text that would
                    // still follow caption i adds to the length.
                    break;
                }
                length += this.englishSubtitles.getItems().get(j).getText().length();
            }
            return length > 120;
        }
        return false;
    }

    /**
     * Removing the pending callback first keeps a single captionUpdater chain alive, and the post
     * afterwards restarts it at the new index.
     */
    private void seekNextCaption() {
        handler.removeCallbacks(captionUpdater);
        // captionIndex already points one past the caption on screen, that is at the next one.

        if (captionIndex >= 0 && captionIndex < englishSubtitles.getItems().size()) {
            // When the index is valid, the video jumps to that caption's start mapped to video
            // time, and captionUpdater shows it once the position is within 100 ms of the start.
            videoView.seekTo(addIntroOffset(englishSubtitles.getItems().get(captionIndex).getStartTime()));
        } else {
            // With no next caption, the index returns to 0 and the video position is left
            // unchanged.
            captionIndex = 0;
        }

        handler.post(captionUpdater);
    }

    private void seekPreviousCaption() {
        handler.removeCallbacks(captionUpdater);
        // Two steps back are needed because captionIndex already points one past the caption on
        // screen. For example, showing caption 4 means captionIndex is 5, and two decrements give
        // 3, the previous caption.
        captionIndex--;
        captionIndex--;

        if (captionIndex >= 0 && captionIndex < englishSubtitles.getItems().size()) {
            videoView.seekTo(addIntroOffset(englishSubtitles.getItems().get(captionIndex).getStartTime()));
        } else {
            // Stepping back from caption 0 or 1 gives a negative index, which resets to 0 without
            // seeking.
            captionIndex = 0;
        }

        handler.post(captionUpdater);
    }

    /**
     * Schedules caption update with given post delay, corrected based on playback speed
     */
    private void scheduleCaptionUpdate(long from, long to) {
        // The gap is in video time, so it is divided by the current speed to get wall-clock time.
        // For example, a gap of 1500 ms at a speed of 1.5 gives a delay of 1000 ms.
        long postDelay = (long) ((to - from) / ListeningConstants.playbackSpeeds[playbackSpeedIndex]);
        Log.d("ky.nd","postDelay main  : " + postDelay);
        handler.postDelayed(captionUpdater, postDelay);
    }

    /**
     * Uses the same overlay as the no-internet state with lock icon texts. The caller sets
     * talkUnavailable so the button leaves the activity.
     */
    private void showTalkUnavailable() {
        noInternetHeader.setText(getResources().getString(R.string.talk_not_available));
        noInternetLogo.setImageResource(R.drawable.ic_lock);
        noInternetBody.setText(getResources().getString(R.string.error_no_talk));
        noInternetButton.setText(getResources().getString(R.string.find_another_talks));

        noInternetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The choice updates the toolbar label and the player speed. A caption update already queued
     * keeps the delay computed with the old speed, and only later schedules use the new one.
     */
    protected void showPlaybackSpeedDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_speed_options);
        builder.setSingleChoiceItems(ListeningConstants.playbackSpeedLabels, this.playbackSpeedIndex,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setSpeedLabel(i);
                    TedMainActivity.this.setPlaybackSpeed(i);
                    dialogInterface.dismiss();
                    hideControls();
                }
            });
        alertDialog = builder.show();
    }

    /**
     * Shows the app as a playing notification with title and text
     */
    public void showPlayingNotification() {
        // The notification's intent opens this activity. It reads talk.getTitle(), so it must only
        // run after a talk has loaded, as onPause ensures by checking that the video is playing.
        Intent intent = new Intent(this, TedMainActivity.class);

        playingNotification = NotificationHelper.buildNotification(this,
                intent, getResources().
                getString(R.string.app_name), talk.getTitle()
                + " is playing!");

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(NotificationHelper.NOTIFICATION_ID,
    	playingNotification);
    }

    /**
     * Opens a YouTube video in the YouTube app, falling back to the browser
     */
    public void openYoutube(String videoId) {
        // The app scheme is tried first. When no activity handles it, startActivity throws
        // ActivityNotFoundException and the web URL is opened instead.
        Intent appIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("vnd.youtube:" + videoId));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://youtu.be/" + videoId));

        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(browserIntent);
        }
    }

    @Override
    public void initViews() {
        // Every other method assumes these fields are bound.
        noInternetLayout = findViewById(R.id.noInternetFound);
        noInternetHeader = findViewById(R.id.noInternetFoundHeader);
        noInternetLogo = findViewById(R.id.noInternetFoundLogo);
        noInternetBody = findViewById(R.id.noInternetFoundBody);
        noInternetButton = findViewById(R.id.noInternetFoundButton);

        contentLayout = findViewById(R.id.rootContentView);
        thumbImage = findViewById(R.id.imageView);
        thumbCourtesy = findViewById(R.id.thumbCourtesy);
        firstPlayButton = findViewById(R.id.firstPlayBtnIv);
        prevButton = findViewById(R.id.prev_btn_iv);
        playPauseButton = findViewById(R.id.play_pause_btn_iv);
        nextButton = findViewById(R.id.next_btn_iv);
        currentTimeText = findViewById(R.id.current_timeTv);
        durationText = findViewById(R.id.durationTv);
        translatedCaptionText = findViewById(R.id.timeTextTv1);
        englishCaptionText = findViewById(R.id.timeTextTv2);
        progressBar = findViewById(R.id.progressSb);
        controlsLayout = findViewById(R.id.video_controler_background);
        downloadButton = findViewById(R.id.downloadOfflineBt);
        videoView = findViewById(R.id.video_play_activity_video_view);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    public void initData() {
        // adsEnabled is inherited from BaseActivity. The full-screen ad is requested before any
        // talk data is read.
        if (adsEnabled) {
            FullScreenAdUtils.getInstance().showAd(this);
        }
        // Without the thumb extra there is nothing to load, so the activity opens the main tabs
        // and finishes. The return stops the rest of setup from dereferencing a null talkThumb.
        talkThumb = getIntent().getParcelableExtra("extra_talk_thumb");

        if (talkThumb == null) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
            return;
        }

        languageIndex = PrefUtils.getLanguageId(this);
        loadingView = new DialogHelper();

        // Set up caption options
        if (languageIndex == 27) {
            captionMode = 0;
            captionOptions = new String[2];
            captionOptions[0] = getResources().getString(R.string.caption_english);
            captionOptions[1] = getResources().getString(R.string.caption_off);
        } else {
            captionMode = 2;
            captionOptions = new String[4];
            captionOptions[0] = getResources().getString(R.string.caption_english);
            captionOptions[1] = ListeningConstants.languageNames[languageIndex];
            captionOptions[2] = getResources().getString(R.string.caption_both);
            captionOptions[3] = getResources().getString(R.string.caption_off);
        }

        noInternetLayout.setVisibility(View.GONE);

        // Set up pager adapter and tabs
        pagerAdapter = new TalkPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        downloadButton.setOnClickListener(this);
        firstPlayButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes from progressUpdater as well as for drags, so the
                // time text follows both.
                currentTimeText.setText(TextEncoder.formatDuration(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the once-a-second updates while dragging so they do not move the thumb
                // away from the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar value is a video position in milliseconds, so it is used directly
                // as the seek target.
                videoView.seekTo(progressBar.getProgress());
                handler.postDelayed(progressUpdater, 1000);
                // This post is removed again before it can run, so the only update that runs is
                // the one posted after captionIndex is recomputed.
                handler.post(captionUpdater);

                // Remove pending updates, find current caption index, run updates to update
                handler.removeCallbacks(captionUpdater);
                // The player position is converted back to caption time before the search. A found
                // caption whose start has already passed is shown at once, because its remaining
                // gap is at most 100 ms.
                captionIndex = findCaptionIndex(removeIntroOffset(videoView.getCurrentPosition()));
                handler.post(captionUpdater);
            }
        });
        videoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                if (videoView != null) {
                    // Buffered share as a position. For example, a 600000 ms video at 25 percent
                    // gives a secondary progress of 150000.
                    progressBar.setSecondaryProgress((int) (videoView.getDuration() * percent) / 100);
                }
            }
        });

        // The details page starts with the thumb's title and presenter and receives the full talk
        // in onPostExecute.
        detailsFragment = TalkInfoFragment.newInstance(talkThumb.getTitle(), talkThumb.getPresenter());
        englishSubsFragment = new SubtitleFragment();
        translatedSubsFragment = new SubtitleFragment();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Only the width is kept. onPostExecute uses it to give the video a 16:9 height.
        screenWidth = displayMetrics.widthPixels;

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Duration and seek bar max are set 2000 ms after preparation, and showControls
                // refreshes them again whenever the controls appear.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            durationText.setText(TextEncoder.formatDuration(videoView.getDuration()));
                            progressBar.setMax((int) videoView.getDuration());
                        }
                    }
                }, 2000);
            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Finished videos start again from the beginning, so playback loops.
                videoView.restart();
            }
        });

        videoView.setOnClickListener(this);
        controlsLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageSelected(int i) {
                // Positions 1 and 2 match the English and translated subtitle pages returned by getItem,
                // so the page that is shown scrolls to the current caption.
                if (i == 1) englishSubsFragment.scrollToCaption(captionIndex);
                else if (i == 2) translatedSubsFragment.scrollToCaption(captionIndex);
            }
        });

        // Network and parsing run in doInBackground, off the main thread. Views are touched only
        // in onPreExecute and onPostExecute, which run on the main thread.
        new AsyncTask<Integer, Integer, Long>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (TedMainActivity.this.loadingView != null) {
                    TedMainActivity.this.loadingView.show(TedMainActivity.this);
                }
            }

            @Override
            protected Long doInBackground(Integer... args) {
                // loadTalk is skipped when talk is already set, and subtitles are always reloaded.
                if (TedMainActivity.this.talk == null) {
                    TedMainActivity.this.loadTalk();
                }
                TedMainActivity.this.loadSubtitles();
                return null;
            }

            @Override
            protected void onPostExecute(Long param) {
                super.onPostExecute(param);
                // A null talk means the page could not be fetched or parsed at all, which is shown
                // as the no-internet state.
                if (TedMainActivity.this.talk == null) {
                    TedMainActivity.this.contentLayout.setVisibility(View.GONE);
                    TedMainActivity.this.showNoInternetState();
                    if (TedMainActivity.this.loadingView != null) {
                        TedMainActivity.this.loadingView.dismiss();
                    }
                } else if (TedMainActivity.this.talk.getId() == -1 || TedMainActivity.this.talk.getVideoUrl() == null
                        || TextEncoder.getVideoPath(TedMainActivity.this.talk, 1) == null) {
                    if (TedMainActivity.this.talk.getExternalUrl() != null) {
                        TedMainActivity.this.openYoutube(TedMainActivity.this.talk.getExternalUrl());
                        TedMainActivity.this.onBackPressed();
                        return;
                    }
                    TedMainActivity.this.contentLayout.setVisibility(View.GONE);
                    TedMainActivity.this.showTalkUnavailable();
                    TedMainActivity.this.talkUnavailable = true;
                    if (TedMainActivity.this.loadingView != null) {
                        TedMainActivity.this.loadingView.dismiss();
                    }
                } else {
                    TedMainActivity.this.downloadButton
                            .setImageResource(R.drawable.ic_cloud_download);

                    // Quality 1 matches the default videoQualityIndex, so the player's first
                    // source agrees with the quality dialog's preselected item.
                    String filepath = TextEncoder.getVideoPath(TedMainActivity.this.talk, 1);
                    if (TedMainActivity.this.videoView != null && filepath != null && !filepath.equals("")) {
                        TedMainActivity.this.videoView.setVideoPath(TextEncoder.getVideoPath(TedMainActivity.this.talk, 1));
                    }

                    // The thumbnail loads asynchronously with a placeholder. It stays over the
                    // video until startPlayback hides it.
                    final RequestCreator thumbRequest = Picasso.get()
                            .load(TedMainActivity.this.talk.getImageUrl());
                    thumbRequest.placeholder(R.drawable.thumb_wait_image);
                    thumbRequest.into(TedMainActivity.this.thumbImage);
                    TedMainActivity.this.videoView.setPreviewImage(R.drawable.thumb_wait_image);

                    TedMainActivity.this.firstPlayButton.setVisibility(View.VISIBLE);
                    TedMainActivity.this.thumbCourtesy.setVisibility(View.VISIBLE);

                    TedMainActivity.this.loadingView.dismiss();

                    // Subtitles are only handed to the fragments here, after loadSubtitles has
                    // filled both Subtitle objects. The boolean tells each fragment which list it
                    // holds.
                    TedMainActivity.this.detailsFragment.updateTalk(TedMainActivity.this.talk);
                    TedMainActivity.this.englishSubsFragment.updateCaptions(TedMainActivity.this.englishSubtitles.getItems(), true);
                    TedMainActivity.this.translatedSubsFragment.updateCaptions(TedMainActivity.this.translatedSubtitles.getItems(), false);

                    // The video fills the width with a 16:9 height. For example, 1080 pixels wide
                    // gives 1080 * 9 / 16 = 607 pixels high.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            TedMainActivity.this.screenWidth * 9 / 16);
                    TedMainActivity.this.videoView.setLayoutParams(params);

                }
            }
        }.execute();
    }

    @Override
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before the navigation icon is set and before
        // ToolbarHelper wraps it. hideControls, showControls, the label setters and
        // onPrepareOptionsMenu all rely on toolbarHelper.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back));
        toolbarHelper = new ToolbarHelper(this, toolbar);
    }

    /**
     * Lists captionOptions with the current captionMode checked. The chosen position goes to
     * setCaptionMode, whose meaning depends on whether the two- or four-entry list is in use.
     */
    protected void showCaptionDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.captions_dialog_title));
        builder.setSingleChoiceItems(captionOptions, captionMode,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setCaptionMode(which);
                    dialog.dismiss();
                    hideControls();
                }
            });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Seeks to a selected caption when clicked in the SubtitleFragment
     */
    @Override
    public void onCaptionSelected(int position) {
        // Seek to caption, update caption
        videoView.seekTo(addIntroOffset(englishSubtitles.getItems().get(position).getStartTime()));
        // This post is removed by the next line before it runs, so only the post after
        // captionIndex is set has an effect.
        handler.post(captionUpdater);
        handler.removeCallbacks(captionUpdater);
        // position indexes englishSubtitles. Because the video has just been moved to that
        // caption's start, captionUpdater shows it immediately and then schedules the next one.
        captionIndex = position;
        handler.post(captionUpdater);

        // Ensures that video resumes / player show gets hidden and captions get updated
        if (!videoView.isPlaying() && firstPlayButton.getVisibility() == View.VISIBLE) {
            startPlayback();
            videoView.start();
        }
    }

    public long getIntroDuration(Talk talk) {
        // Called from loadTalk on the background thread, and the fetch blocks. The cache name is
        // derived from the URL the same way as in loadTalk.
        String apiUrl = "https://www.ted.com/talks/subtitleInfo/id/" + talk.getId();
        String cacheName = apiUrl.replace("https://", "").replace("/", "_");
        String pageSource = TextEncoder.CachedFetcher.fetch(apiUrl,
                getCacheDir(), cacheName, this, 8640000, true, true, true);

        // Gives 0 for an id of -1 or an unparsable or missing (null) response, and 11820 when the
        // response has no "introDuration".
        if (talk != null && talk.getId() != -1 && pageSource != null) {
            try {
                JSONObject jsonObject = new JSONObject(pageSource);
                return jsonObject.optLong("introDuration", 11820);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns url to download caption file
     */
    public String getSubtitleUrl(int languageId) {
        // talk must be loaded. languageId indexes ListeningConstants.languageCodes, whose code
        // ends the URL path.
        return "https://www.ted.com/talks/subtitles/id/" + talk.getId() + "/lang/" + ListeningConstants.languageCodes[languageId];
    }

    public void loadSubtitles() {
        // Without a loaded talk or with id -1 there is nothing to fetch, and both Subtitle objects
        // keep their empty contents.
        if (talk == null || talk.getId() == -1) return;

        ArrayList<Caption> englishCaptions = new ArrayList<>();
        ArrayList<Caption> translatedCaptions = new ArrayList<>();
        ArrayList<Sentence> englishSentenceList = new ArrayList<>();
        ArrayList<Sentence> translateSentenceList = new ArrayList<>();
        JSONObject apiReader = null;
        JSONArray jsonArray;

        try {
            String url = getSubtitleUrl(27);
            // The cache name is the URL's hash code as text, which can be negative, for example
            // "-1234".
            String cacheName = url.hashCode() + "";

            // A failed fetch or a missing "captions" array throws here and is caught at the end.
            // The setCaptions calls are then never reached, so English captions stay empty.
            apiReader = new JSONObject(TextEncoder.CachedFetcher
                    .fetch(url, getCacheDir(), cacheName, this, 8640000,
                            true, true, true));
            jsonArray = apiReader.getJSONArray("captions");

            for (int i = 0; i < jsonArray.length(); i++) {
                // startTime and duration are read as strings and parsed to long. A non-numeric
                // value throws NumberFormatException, which the final catch handles.
                englishCaptions.add(new Caption(jsonArray.getJSONObject(i).getString("content"),
                        Long.valueOf(jsonArray.getJSONObject(i).getString("startTime")),
                        Long.valueOf(jsonArray.getJSONObject(i).getString("duration"))));
            }

            // The translated track is fetched only when the user's language code is not "en". Its
            // own catch keeps a failure from losing the English captions, leaving the translated
            // list empty.
            if (!ListeningConstants.languageCodes[this.languageIndex].equalsIgnoreCase("en")) {
                try {
                    url = getSubtitleUrl(this.languageIndex);
                    cacheName = url.hashCode() + "";

                    apiReader = new JSONObject(TextEncoder.CachedFetcher
                            .fetch(url, getCacheDir(), cacheName, this, 8640000,
                                    true, true, true));
                    jsonArray = apiReader.getJSONArray("captions");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        translatedCaptions.add(new Caption(jsonArray.getJSONObject(i).getString("content"),
                                Long.valueOf(jsonArray.getJSONObject(i).getString("startTime")),
                                Long.valueOf(jsonArray.getJSONObject(i).getString("duration"))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Fill caption objects
            this.englishSubtitles.setCaptions(englishCaptions);
            this.translatedSubtitles.setCaptions(translatedCaptions);
            String sentence = "";
            long startTime;
            // offset counts the captions already joined into the pending sentence, so caption i -
            // offset is where that sentence started.
            int offset = 0;

            Log.d("ky.nd","Size: " + englishCaptions.size());
            for (int i = 0; i < englishCaptions.size(); i++) {
                // A caption opening a quote that it or the next caption closes is never joined with
                // the running sentence. Any pending text is saved first as its own sentence. A
                // quote left open longer is read like any other caption.
                if (englishCaptions.get(i).getText().startsWith("\"")
                        && (englishCaptions.get(i).getText().endsWith("\"")
                        || (i + 1 < englishCaptions.size() && englishCaptions.get(i + 1).getText().endsWith("\"")))) {
                    if (englishCaptions.get(i).getText().endsWith("\"")) {
                        if (!sentence.equals("")) {
                            // A pending sentence is closed with the quoted caption's end time
                            // before the quote is added as its own sentence.
                            englishSentenceList.add(new Sentence(sentence,
                                    englishCaptions.get(i - offset).getStartTime(),
                                    englishCaptions.get(i).getStartTime() + englishCaptions.get(i).getDuration()));
                            offset = 0;
                            sentence = "";
                        }
                        englishSentenceList.add(new Sentence(englishCaptions.get(i).getText(),
                                englishCaptions.get(i - offset).getStartTime(),
                                englishCaptions.get(i).getStartTime() + englishCaptions.get(i).getDuration()));
                    } else if (englishCaptions.get(i + 1).getText().endsWith("\"")) {
                        if (!sentence.equals("")) {
                            englishSentenceList.add(new Sentence(sentence,
                                    englishCaptions.get(i - offset).getStartTime(),
                                    englishCaptions.get(i).getStartTime() + englishCaptions.get(i).getDuration()));
                            offset = 0;
                            sentence = "";
                        }
                        // The two halves of the quote are joined without a space and timed from
                        // the opening caption's start to the closing caption's end.
                        englishSentenceList.add(new Sentence(englishCaptions.get(i).getText() + englishCaptions.get(i + 1).getText(),
                                englishCaptions.get(i).getStartTime(),
                                englishCaptions.get(i + 1).getStartTime() + englishCaptions.get(i + 1).getDuration()));
                        // Skips the closing caption so it is not read again on the next pass.
                        i++;
                    }
                } else if (englishCaptions.get(i).getText().endsWith("...")
                        || englishCaptions.get(i).getText().endsWith("?")
                        || englishCaptions.get(i).getText().endsWith("!")
                        || englishCaptions.get(i).getText().endsWith(".")
                        || englishCaptions.get(i).getText().endsWith("!\"")
                        || englishCaptions.get(i).getText().endsWith(".\"")
                        || englishCaptions.get(i).getText().endsWith("?\"")
                        || englishCaptions.get(i).getText().endsWith(";\"") ||
                        ((shouldBreakSentence(sentence, i) && englishCaptions.get(i).getText().endsWith(",")) ||
                                (shouldBreakSentence(sentence, i) && i + 1 < englishCaptions.size()
                                        && englishCaptions.get(i + 1).getText().endsWith("and")))) {
                    sentence += englishCaptions.get(i).getText();
                    englishSentenceList.add(new Sentence(sentence,
                            englishCaptions.get(i - offset).getStartTime(),
                            englishCaptions.get(i).getStartTime() + englishCaptions.get(i).getDuration()));
                    offset = 0;
                    sentence = "";
                } else {
                    // Other captions are appended with a trailing space and counted in offset.
                    // Text still pending after the last caption is not added to the sentence list.
                    sentence += englishCaptions.get(i).getText() + " ";
                    offset++;
                }


            }
            // Generate sentence objects synchronized to translated captions (if applicable)
            if (!ListeningConstants.languageCodes[this.languageIndex].equalsIgnoreCase("en")) {
                // Pair each English sentence except the last with the translated captions that end
                // before the next English sentence starts. j only moves forward, so each
                // translated caption joins at most one sentence, and the last English sentence
                // never gets a translated partner. Pairing stops when the translated captions run
                // out.
                int j = 0;
                // Example: English sentences start at 0, 4000 and 9000, and translated captions
                // have start and duration (0,1500), (1600,2000), (3800,1000) and (5000,3000).
                // Round 0 takes the first two (ends 1500 and 3600 fall before 4000), giving 0 to
                // 3600. Round 1 takes the other two (ends 4800 and 8000 fall before 9000), giving
                // 3800 to 8000.
                for (int i = 0; i < englishSentenceList.size() - 1 && j < translatedCaptions.size(); i++) {
                    startTime = translatedCaptions.get(j).getStartTime();
                    long endTime = englishSentenceList.get(i + 1).getStartTime();
                    sentence = "";
                    while (j < translatedCaptions.size()
                            && (translatedCaptions.get(j).getStartTime() + translatedCaptions.get(j).getDuration()) < endTime) {
                        sentence = sentence + translatedCaptions.get(j).getText() + " ";
                        j++;
                    }
                    // j >= 1 guards the read of caption j - 1. When the first round takes no
                    // caption, no entry is added for that English sentence.
                    if (j >= 1) {
                        translateSentenceList.add(new Sentence(sentence, startTime,
                            translatedCaptions.get(j - 1).getStartTime() + translatedCaptions.get(j - 1).getDuration()));
                    }
                }
                Log.d("ky.nd","Sentence number: " + englishSentenceList.size());
            }

            // Fill sentence objects
            this.englishSubtitles.setSentences(englishSentenceList);
            this.translatedSubtitles.setSentences(translateSentenceList);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the caption mode.
     * Caption modes are:
     * <ul>
     * <li>0: English captions</li>
     * <li>1: Other language captions</li>
     * <li>2: Both caption sets, only for supported languages</li>
     * <li>3: No captions</li>
     * </ul>
     */
    public void setCaptionMode(int type) {
        // captionMode is stored even for a value no case handles, and such a value leaves both
        // show flags unchanged.
        captionMode = type;
        if (languageIndex != 27) {
            switch (type) {
                case 0: // English captions
                    showEnglishCaptions = true;
                    showTranslatedCaptions = false;
                    break;

                case 1: // Other language captions
                    showEnglishCaptions = false;
                    showTranslatedCaptions = true;
                    break;

                case 2: // Both language captions
                    showEnglishCaptions = true;
                    showTranslatedCaptions = true;
                    break;

                case 3: // No captions
                    showTranslatedCaptions = false;
                    showEnglishCaptions = false;
                    break;
            }
        } else {
            // With the two-entry option list, only position 0 shows English, and every other
            // position hides both caption views.
            showTranslatedCaptions = false;
            if (type == 0) {
                showEnglishCaptions = true;
            } else {
                showEnglishCaptions = false;
            }
        }

        // Set caption visibility
        if (showTranslatedCaptions) {
            translatedCaptionText.setVisibility(View.VISIBLE);
        } else {
            translatedCaptionText.setVisibility(View.GONE);
        }
        if (showEnglishCaptions) {
            englishCaptionText.setVisibility(View.VISIBLE);
        } else {
            englishCaptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the playback speed index and applies it to the player.
     */
    public void setPlaybackSpeed(int index) {
        // The index is stored as well as applied, because scheduleCaptionUpdate reads it to scale
        // every later caption delay.
        playbackSpeedIndex = index;
        videoView.setPlaybackSpeed(ListeningConstants.playbackSpeeds[index]);
    }

    /**
     * Switches the video to the selected quality, keeping the current position
     */
    public void setVideoQuality(int which) {
        // A null path, meaning no file for that quality, leaves the current source and position
        // untouched.
        String videoPath = TextEncoder.getVideoPath(talk, which);
        if (videoPath != null && videoView != null) {
            // The position is read before reset so the new source can seek back to it. The video
            // then starts even if it was paused, and the caption chain is left as it was.
            long seekTime = videoView.getCurrentPosition();
            videoView.reset();
            videoView.setVideoPath(videoPath);
            videoView.seekTo(seekTime);
            videoView.start();
        }
    }

    /**
     * Hides player controls and removes any pending updaters
     */
    public void hideControls() {
        // Only the progress chain is stopped. The caption chain keeps running while the controls
        // are hidden.
        handler.removeCallbacks(progressUpdater);
        controlsLayout.setVisibility(View.GONE);
        toolbarHelper.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstPlayBtnIv:
                // Only starts when there is internet connection
                if (NetworkUtils.isConnected(this)) {
                    // captionIndex starts at 0, so this schedules the first caption from the
                    // current position. Without captions the video plays alone.
                    if (!englishSubtitles.getItems().isEmpty()) {
                        // With the video not yet started, this delay is the first caption's start
                        // mapped to video time minus the current position, scaled by the speed.
                        scheduleCaptionUpdate(videoView.getCurrentPosition(),
                                addIntroOffset(englishSubtitles.getItems()
                                .get(0).getStartTime()));
                    }
                    startPlayback();
                } else {
                    // Without a connection, the overlay is shown over the page and the video is
                    // not started.
                    showNoInternetState();
                }
                break;

            case R.id.next_btn_iv:
                seekNextCaption();
                break;

            case R.id.prev_btn_iv:
                seekPreviousCaption();
                break;

            case R.id.play_pause_btn_iv:
                if (videoView.isPlaying()) {
                    // Pausing stops both chains and resuming restarts both, so captions and
                    // progress never run while the video is paused.
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;

            case R.id.video_controler_background:
                // Tapping the controls background hides them and tapping the video shows them,
                // which toggles the overlay.
                hideControls();
                break;

            case R.id.video_play_activity_video_view:
                showControls();
                break;

            case R.id.downloadOfflineBt:
                if (loadingView != null) {
                    // Downloading is delegated to DialogHelper. onRequestPermissionsResult records
                    // the permission result for it.
                    loadingView.startDownload(this);
                }
                break;

            case R.id.noInternetFoundButton:
                // After an unavailable talk the button leaves the screen. Otherwise the same
                // intent, with its thumb extra, is started again so loading runs anew.
                if (talkUnavailable) {
                    finish();
                } else {
                    getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(getIntent());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.talkview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            // The runnables are removed before release so no queued update reads the released
            // player.
            handler.removeCallbacks(captionUpdater);
            handler.removeCallbacks(progressUpdater);
            videoView.release();
        }
        FullScreenAdUtils.getInstance().releaseCallbacks();
        // Clears any background-play notification left by onPause.
        NotificationHelper.cancelNotification(
        this, NotificationHelper.NOTIFICATION_ID);
        Log.d("ky.nd","onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_closed_captions_icon:
                showCaptionDialog();
                return true;

            case R.id.action_playback_speed_icon:
                showPlaybackSpeedDialog();
                return true;

            case R.id.action_video_quality_icon:
                showVideoQualityDialog();
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // With background play enabled, a playing video keeps playing and a notification is
        // posted. Otherwise playback is paused through pausePlayback so both update chains stop as
        // well.
        if (PrefUtils.isBackgroundPlayEnabled(this) && videoView.isPlaying()) {
            showPlayingNotification();
        } else {
            if (videoView.isPlaying()) {
                pausePlayback();
            }
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // ToolbarHelper adjusts the menu before it is shown, for example with the current speed
        // and quality labels.
        toolbarHelper.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
    String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 113 is handled. A grant stores the flag, and a denial or an empty
            // result, as from a cancelled request, shows a toast.
            case 113:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PrefUtils.setDownloadPermissionGranted(this, true);
                } else {
                    Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Returning to the screen removes the playing notification posted in onPause.
        NotificationHelper.cancelNotification(
                this, NotificationHelper.NOTIFICATION_ID);
        super.onResume();
    }

    /**
     * Pauses the player and updaters
     */
    public void pausePlayback() {
        // Removing both runnables stops queued updates from moving captions or the seek bar while
        // the player is paused.
        handler.removeCallbacks(captionUpdater);
        handler.removeCallbacks(progressUpdater);
        videoView.pause();
        playPauseButton.setImageResource(R.drawable.ic_action_playback_play);
    }

    /**
     * Same choice as the noInternetFoundButton case in onClick, with the View argument shape used
     * for click handlers.
     */
    public void reloadButtonClick(View v) {
        if (talkUnavailable) {
            finish();
        } else {
            getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(getIntent());
        }
    }

    /**
     * Resumes the player and updaters
     */
    public void resumePlayback() {
        // captionUpdater runs at once and recomputes the gap to the caption at captionIndex from
        // the current position, so the schedule resumes from where the video paused.
        handler.post(captionUpdater);
        handler.post(progressUpdater);
        videoView.start();
        playPauseButton.setImageResource(R.drawable.ic_action_playback_pause);
    }

    protected void showVideoQualityDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.video_quality));
        // The chosen position becomes videoQualityIndex through setQualityLabel before the source
        // is switched.
        builder.setSingleChoiceItems(ListeningConstants.videoResolutions,
                this.videoQualityIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setQualityLabel(which);
                        TedMainActivity.this.setVideoQuality(which);
                        dialog.dismiss();
                        hideControls();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    public void setSpeedLabel(int index) {
        // Updates only the toolbar text. setPlaybackSpeed changes the actual speed.
        toolbarHelper.setSpeedText(ListeningConstants.playbackSpeedLabels[index]);
    }

    public void setQualityLabel(int index) {
        // Storing the index here keeps the quality dialog's checked item in step with the label.
        this.videoQualityIndex = index;
        toolbarHelper.setQualityText(ListeningConstants.videoResolutions[index]);
    }

    /**
     * Shows video progress and player controls
     */
    public void showControls() {
        // Duration and seek bar max are refreshed each time the controls open, in case the delayed
        // update after preparation has not run yet.
        handler.post(progressUpdater);
        controlsLayout.setVisibility(View.VISIBLE);
        durationText.setText(TextEncoder.formatDuration(videoView.getDuration()));
        progressBar.setMax((int) videoView.getDuration());
        toolbarHelper.show();
    }

    @Override
    public int getLayoutId() {
        // The base activity inflates this layout, and initViews looks up its view ids.
        return R.layout.ted_main_activity;
    }

    public class TalkPagerAdapter extends FragmentPagerAdapter {
        private final String[] pageTitles;
        final int pageCount;

        /**
         * Used for showing talk, subtitles and translated subtitles
         */
        public TalkPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            // pageCount must equal pageTitles.length, because getPageTitle indexes pageTitles by position.
            if(languageIndex == 27) {
                pageCount = 2;
                pageTitles = new String[]{getResources().getString(R.string.details),
                        getResources().getString(R.string.en_sub)};
            }
            else {
                pageCount = 3;
                pageTitles = new String[]{getResources().getString(R.string.details),
                        getResources().getString(R.string.en_sub), ListeningConstants.languageNames[languageIndex]};
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2 and above return the translated list. With only two pages that position
            // is never requested.
            switch (position) {
                case 0:
                    return detailsFragment;
                case 1:
                    return englishSubsFragment;
                default:
                    return translatedSubsFragment;
            }
        }

        @Override
        public int getCount() {
            // getCount must not exceed pageTitles.length, or getPageTitle would index past the
            // array.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
    }
}
