/*
 * Plays one lesson's conversation audio while showing its transcript in a WebView, where tapping a
 * linked word opens a translation popup. initData loads the lesson by the id in the intent and
 * turns its transcript into HTML. It then either downloads the audio into the cache directory,
 * plays a stored local path, or shows a no-network dialog. The prepared and completion callbacks
 * start playback after a one-second delay, and progressUpdater, reposted on the shared handler
 * every 100 ms, keeps the seek bar and time label in step. startPlayback and pausePlayback add and
 * remove that runnable, while onPause, onResume and onDestroy manage the background notification
 * and release the player, request queue and download.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import c.c.a.a_2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.github.clans.fab.FloatingActionButton;
import com.ralvenor.toeicvocabulary.listening.ListeningConstants;
import com.ralvenor.toeicvocabulary.listening.MainTabActivity;
import com.ralvenor.toeicvocabulary.listening.TextEncoder;
import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.encrypt.JNIUtils;
import com.ralvenor.toeicvocabulary.listening.helper.AlertDialogHelper;
import com.ralvenor.toeicvocabulary.listening.helper.AudioDownloadTask;
import com.ralvenor.toeicvocabulary.listening.helper.DeviceUtils;
import com.ralvenor.toeicvocabulary.listening.helper.DialogCallback;
import com.ralvenor.toeicvocabulary.listening.helper.LinkWordParser;
import com.ralvenor.toeicvocabulary.listening.helper.MediaUrlChecker;
import com.ralvenor.toeicvocabulary.listening.helper.NetworkUtils;
import com.ralvenor.toeicvocabulary.listening.helper.NotificationHelper;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.helper.TranslateResponseParser;
import com.ralvenor.toeicvocabulary.listening.model.LessonAll;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;
import com.ralvenor.toeicvocabulary.listening.view.DialogHelper;

import english.mimosa.toeicvocabulary.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements View.OnClickListener itself, so the player buttons registered in initViews all reach
 * onClick, which dispatches on the view id.
 */
public class ListenConversationActivity extends BaseActivity implements View.OnClickListener {
    SeekBar progressSeekBar;
    TextView currentTimeText;
    TextView durationText;
    WebView transcriptWebView;
    TextView playSpeedText;
    ImageView playPauseButton;
    ImageView prevButton;
    ImageView nextButton;
    ProgressBar progressBar;
    ProgressBar playPauseProgressBar;
    SwitchCompat backgroundSwitch;
    FloatingActionButton takeQuizFab;



    private AudioPlayer audioPlayer;
    private DialogHelper dialogHelper;
    MenuItem favoriteMenuItem;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main looper; progressUpdater and the delayed starts can therefore touch views directly.
     */
    Handler handler = new Handler();
    /**
     * True by default, so unless the switch is turned off, leaving the screen while audio plays
     * keeps it playing and posts a notification in onPause instead of pausing.
     */
    boolean playInBackground = true;
    boolean allListening = false;
    /**
     * Position into both ListeningConstants.playbackSpeeds and playbackSpeedLabels, passed to the
     * speed dialog as its checked item.
     */
    int playbackSpeedIndex = 2;
    public AlertDialog dialog;
    /**
     * 1 marks the lesson as a favorite and any other value as not; it is read from the lesson in
     * initData and flipped from the menu.
     */
    int favoriteState = 0;
    /**
     * Set by shouldOverrideUrlLoading when a transcript link is tapped, read by the touch
     * listener's delayed runnable, and cleared once a popup has been shown.
     */
    boolean translateRequested = false;
    String selectedText = "";


    //lesson details
    LessonAll lesson;
    String audioUrl;
    String title;
    String transcript;

    /**
     * Assigned after each popup is shown; the close and option listeners inside a popup act on
     * whichever popup was stored last.
     */
    a_2 translatePopup;
    /**
     * Moved to the coordinates of each touch release on the transcript, so it sits where the
     * finger lifted when a popup is built.
     */
    View fakeView;
    /**
     * 1 by default, 0 when the space below the touch is smaller than the stored popup height.
     */
    int popupPosition;
    AudioDownloadTask downloadTask;
    RequestQueue requestQueue;

    /**
     * The first speaker label runs from just past the 32-character div marker up to and including
     * the first ": ". The second runs from just past the first "<br>" up to the next ": ". For
     * "<div style=\"line-height:28px;\"> Man: Hi<br>Woman: Hello" these are "Man: " and "Woman: ".
     * Every occurrence of each is then bolded, and the first also gets a leading <br> so each turn
     * starts a line. If a marker is missing, indexOf gives -1 and substring throws.
     */
    private String formatTranscript(String s) {
        String from = s.substring(s.indexOf("<div style=\"line-height:28px;\"> ") + 32, s.indexOf(": ") + 2);
        String to = s.substring(s.indexOf("<br>") + 4, s.indexOf("<br>") + 4 + s.substring(s.indexOf("<br>") + 4).indexOf(": ") + 2);
        Log.d("dev.log", from + "-" + to);
        s = s.replace(from, "<br><b>" + from + "</b> ");
        s = s.replace(to, "<b>" + to + "</b> ");
        return s;
    }

    @Override
    public void initViews() {
        // Views are looked up once here; the click listeners all point at this activity and the
        // switch only updates playInBackground, which onPause reads.
        progressSeekBar = findViewById(R.id.progressSb);
        currentTimeText = findViewById(R.id.current_timeTv);
        durationText = findViewById(R.id.durationTv);
        transcriptWebView = findViewById(R.id.transcript_webview);
        fakeView = findViewById(R.id.btnFakeView1);
        playSpeedText = findViewById(R.id.playSpeedTv);
        playPauseButton = findViewById(R.id.play_pause_btn_iv);
        prevButton = findViewById(R.id.prev_btn_iv);
        nextButton = findViewById(R.id.next_btn_iv);
        takeQuizFab = findViewById(R.id.take_quiz_fab);
        progressBar = findViewById(R.id.progress);
        playPauseProgressBar = findViewById(R.id.progress_play_pause_bar);
        backgroundSwitch = findViewById(R.id.backgroundBt);
        playPauseButton.setOnClickListener(this);
        takeQuizFab.setOnClickListener(this);
        playSpeedText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        backgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playInBackground = isChecked;
            }
        });
    }


    @Override
    public void initData() {

        if (adsEnabled) {
            FullScreenAdUtils.getInstance().showAd(this);
        }
        dialogHelper = new DialogHelper();
        // Without the extra the flag defaults to false and the activity returns to the main tab.
        allListening = getIntent().getBooleanExtra("extra_all_listening", false);
        if (allListening) {
            // 0 is the getIntExtra default, so a missing id sends the user back to the main tab;
            // the return keeps the code below from using a null lesson.
            int lessonId = getIntent().getIntExtra("extra_lesson_level", 0);
            if (lessonId == 0) {
                //Start again
                startActivity(new Intent(ListenConversationActivity.this, MainTabActivity.class));
                finish();
                return;
            }
            VocabularyDatabase db = VocabularyDatabase.getInstance(this);
            lesson = db.getLesson(lessonId);
            audioUrl = lesson.getAudioUrl();
            title = lesson.getTitle();
            transcript = lesson.getTranscript();
            favoriteState = lesson.getFavorite();
            // Saves the opened lesson's id through PrefUtils.
            PrefUtils.saveLessonLevel(getBaseContext(), lesson.getId());
        } else {
            // Without the all-listening flag, which every lesson row sets, there is no lesson
            // either.
            startActivity(new Intent(ListenConversationActivity.this, MainTabActivity.class));
            finish();
            return;
        }
        if (allListening) {
            // Every path that reaches here has allListening set, so the transcript always goes
            // through formatTranscript.
            transcript = formatTranscript(transcript);

        } else {
            transcript = transcript.replace("A: ", "<br><b>A: </b> ");
            transcript = transcript.replace("B: ", "<b>B: </b> ");
        }
        // Runs after the speaker labels are bolded, so the lesson decorates the already formatted
        // HTML.
        transcript = lesson.decorateTranscript(transcript);

        //pop up extension translate
        boolean showDialogTranslate = PrefUtils.getBoolean(this, "dialogtran", false);
        // The "dialogtran" flag is false until the hint has been shown once; it is set right after
        // showing, so the hint appears only on the first visit.
        if (!showDialogTranslate) {
            AlertDialogHelper.showDialog(this, true, "Extension translate", "Click any word or phrase in transcript to use translate feature", "OK", null, new DialogCallback() {
                @Override
                public void onConfirm() {

                }

            });
            PrefUtils.putBoolean(this, "dialogtran", true);
        }
        try {
            // Placeholder page with the same style block, kept when there is no lesson or
            // transcript.
            String data = "<html><head>\n" +
                    "<style>\n" +
                    "div {\n" +
                    "    text-align: justify;\n" +
                    "    text-justify: inter-word;\n" +
                    "}\n" +
                    "p.big {\n" +
                    "    line-height: 2.0;\n" +
                    "}" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body><div> <p class=\"big\">Coming soon" +
                    "</p></div></body></html>";
            if (lesson != null && lesson.getTranscript() != null) {
                // Every <p> in the transcript gets the big class so all paragraphs use double line
                // height, and the black link colour keeps tappable words looking like the rest of
                // the text.
                data = "<html><head>\n" +
                        "<style>\n" +
                        "div {\n" +
                        "    text-align: justify;\n" +
                        "    text-justify: inter-word;\n" +
                        "}\n" +
                        "p.big {\n" +
                        "    line-height: 2.0;\n" +
                        "}" +
                        "</style>\n" +
                        "</head>\n" +
                        "<body link=\"black\" ><div> <p class=\"big\">" +
                        transcript.replace("<p>", "<p class=\"big\">") +
                        "</p></div></body></html>";
            }

            transcriptWebView.getSettings().setJavaScriptEnabled(true);
            transcriptWebView.loadDataWithBaseURL(null, data,
                    "text/html ; charset=utf-8", "UTF-8", null);
            transcriptWebView.setWebChromeClient(new WebChromeClient());
            transcriptWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(
                        WebView view, String url) {
                    // Only records the tapped word; the popup is opened by the touch listener's
                    // delayed runnable, which relies on this callback having run within 300 ms of
                    // the finger lifting.
                    selectedText = LinkWordParser.parseWord(url);
                    translateRequested = true;
                    return true;  //Indicates WebView to NOT load the url;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }

                @Override
                public void onPageFinished(WebView view, final String url) {
                }
            });
            transcriptWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the release of a touch can open a popup; returning false below lets the
                    // WebView still handle the event, so link taps reach shouldOverrideUrlLoading.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        fakeView.setX(event.getX());
                        fakeView.setY(event.getY());
                        popupPosition = 1;
                        int screenHeight = DeviceUtils.getScreenHeight(ListenConversationActivity.this);
                        // not enough room below the touch point: show the popup on the other side
                        if ((screenHeight - event.getRawY()) < PrefUtils.getInt(ListenConversationActivity.this, "PREF_HEIGHT_POPUP_TRANSLATE", 200)) {
                            popupPosition = 0;
                        }
                        // The 300 ms delay gives shouldOverrideUrlLoading time to set the word; a
                        // tap outside any link leaves translateRequested false, and nothing opens.
                        fakeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("dev.log", "" + translateRequested + " Text: " + selectedText);
                                if (translateRequested && !selectedText.isEmpty()) {

                                    final View viewPopup = getLayoutInflater().inflate(R.layout.popup_translate, null);
                                    a_2 popup = new a_2(ListenConversationActivity.this);
                                    popup.v(viewPopup);
                                    popup.t(getResources().getColor(R.color.white));
                                    popup.x(fakeView);
                                    popup.u(popupPosition);
                                    popup.D(true);
                                    popup.z(false);
                                    popup.y(24, 24);
                                    popup.C(getResources().getColor(R.color.colorDim));
                                    popup.B(new a_2.g() {
                                        @Override
                                        public void a() {
                                            // Stores the popup's measured height plus 40 px as the
                                            // threshold for the next tap's placement, so only the
                                            // first tap relies on the 200 px default.
                                            int heightNow = viewPopup.getHeight() + 40;
                                            PrefUtils.putInt(ListenConversationActivity.this, "PREF_HEIGHT_POPUP_TRANSLATE", heightNow);
                                            TextView tvInput = viewPopup.findViewById(R.id.tvInput);
                                            TextView tvOutput = viewPopup.findViewById(R.id.tvOutput);
                                            TextView tvOption = viewPopup.findViewById(R.id.tvOption);
                                            TextView tvMore = viewPopup.findViewById(R.id.tvMore);
                                            TextView tvOutputLanguage = viewPopup.findViewById(R.id.tvOutputLanguage);
                                            TextView tvNoNetwork = viewPopup.findViewById(R.id.tvNoNetwork);
                                            ProgressBar progressBar = viewPopup.findViewById(R.id.progressBar);
                                            ImageView close = viewPopup.findViewById(R.id.imgClose);
                                            close.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    translatePopup.j();
                                                }
                                            });
                                            tvOption.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    translatePopup.j();
                                                    startActivity(new Intent(ListenConversationActivity.this, ConfigTranslateActivity.class));
                                                }
                                            });
                                            tvInput.setText(selectedText);
                                            // "Hindi" and "hi" are used until other language
                                            // values are saved in preferences.
                                            tvOutputLanguage.setText(PrefUtils.getString(ListenConversationActivity.this, "PREF_TRANSLATE_LANGUAGE", "Hindi"));
                                            if (NetworkUtils.isConnected(ListenConversationActivity.this)) {
                                                String outputLanguage = PrefUtils.getString(ListenConversationActivity.this, "PREF_TRANSLATE_CODE", "hi");
                                                // A one-element array lets the anonymous response
                                                // listener assign a result, since captured locals
                                                // must be effectively final.
                                                final String[] translation = {""};
                                                try {
                                                    String encodeText = TextEncoder.encode(selectedText);
                                                    // The source language is fixed to English and the
                                                    // target code comes from preferences; the selected
                                                    // text is passed through TextEncoder before it is
                                                    // appended.
                                                    String params = "?key=" + JNIUtils.getTranslateAPIkey(ListenConversationActivity.this) + "&source=en&target=" + outputLanguage + "&q=" + encodeText;
                                                    // Building a URL checks the joined string; a
                                                    // malformed one is logged in the catch below and no
                                                    // request is sent.
                                                    URL url = new URL(PrefUtils.getTranslateUrl(ListenConversationActivity.this) + params);
                                                    String fullURL = url.toString();
                                                    StringRequest request = new StringRequest(Request.Method.GET, fullURL, new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            translation[0] = TranslateResponseParser.parse(response);
                                                            // A null or empty parse result is shown the same way
                                                            // as a failed request, through the no-network
                                                            // message.
                                                            if (translation[0] != null && !translation[0].isEmpty()) {
                                                                tvOutput.setText(translation[0]);
                                                            } else {
                                                                tvNoNetwork.setVisibility(View.VISIBLE);
                                                            }
                                                            // Volley delivers both listeners on the main thread,
                                                            // so the popup views can be updated directly.
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            Log.e("dev.log", "onErrorResponse: " + error.toString());
                                                            tvNoNetwork.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                    // One queue serves every tap; onDestroy stops it.
                                                    if (requestQueue == null) {
                                                        requestQueue = Volley.newRequestQueue(ListenConversationActivity.this);
                                                    }
                                                    requestQueue.add(request);
                                                } catch (MalformedURLException e) {
                                                    Log.e("dev.log", "callGoogleToTranslate: ", e);
                                                }
                                            } else {
                                                tvNoNetwork.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                    // Clearing the flag after showing means the next popup needs a
                                    // new link tap, not just another touch.
                                    popup.E();
                                    translatePopup = popup;
                                    translateRequested = false;

                                }
                            }
                        }, 300);
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Built with the application context and reset before any source is set.
        audioPlayer = new AudioPlayer(getApplicationContext());
        audioPlayer.reset();
        // After this call a lesson's stored audio is either "0" or a path that passes
        // MediaUrlChecker, which is what the branches below test.
        validateCachedAudio();
        // "0" and "1" mean no usable local file. With a connection the audio is downloaded; a
        // stored path is played directly; with neither, the no-network dialog is shown.
        if (NetworkUtils.isConnected(this) && (lesson.getLocalAudio().equals("0") || lesson.getLocalAudio().equals("1"))) {
            showLoading();
            downloadTask = new AudioDownloadTask(this, null,
                    getCacheDir().getPath(), new AudioDownloadTask.AudioDownloadListener() {
                @Override
                public void onProgressUpdate(int progress) {
                    progressBar.setProgress(progress);
                }

                @Override
                public void onDownloadComplete(String downloadedUrl) {
                    // Only a non-null result sets the source and hides the loading views.
                    if (downloadedUrl != null) {
                        setAudioSource(downloadedUrl);
                        hideLoading();
                        // Saving the path only when it passes the media check means the next visit
                        // takes the local-file branch instead of downloading again.
                        if (MediaUrlChecker.isMediaUrl(downloadedUrl)) {
                            VocabularyDatabase.getInstance(ListenConversationActivity.this).updateDownloadedUrl(lesson.getId(), downloadedUrl);
                            Log.d("dev.log", "onDownloadComplete + updateDB: " + title);
                        }
                    }
                }

                @Override
                public void onDownloadCancelled() {
                    Log.d("dev.log", "onDownloadCancelled " + title);
                }
            });
            // Downloads the lesson's remote audio into the directory from getCacheDir given above.
            downloadTask.execute(audioUrl);
        } else if (!lesson.getLocalAudio().equals("0") && !lesson.getLocalAudio().equals("1")) {
            if (lesson.getLocalAudio() != null)
                setAudioSource(lesson.getLocalAudio());
        } else {
            dialogHelper.showNoNetworkDialog(this);
        }
        audioPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                Log.d("dev.log", "Onprepare: " + audioPlayer.getDuration());
                // The one-second wait comes before playback; the not-playing check keeps a source
                // that is already running from being set up twice. The seek bar max is the
                // duration in milliseconds, so its progress values are positions in milliseconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (! audioPlayer.isPlaying()) {
                            progressSeekBar.setMax((int)  audioPlayer.getDuration());
                           durationText.setText(TextEncoder.formatDuration((int)  audioPlayer.getDuration()));

                           startPlayback();
                        }
                    }
                }, 1000);
            }
        });

        audioPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Rewinds to the start and restarts after a second, so a finished lesson loops.
                audioPlayer.seekTo(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                }, 1000);
            }
        });

        //Here we setup an onSeekBarChangeListener.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires both for progressUpdater's setProgress and for user drags, so the time
                // label follows either source.
                currentTimeText.setText(TextEncoder.formatDuration(progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Remove monitoring the position while we are fiddling with the progress
                handler.removeCallbacks(progressUpdater);
                // The updater is removed and the player paused while dragging, so the 100 ms
                // updates do not pull the thumb back to the playing position.
                audioPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek uses the released thumb position, which is in milliseconds because of
                // the max set in onPrepared.
                audioPlayer.seekTo(seekBar.getProgress());
                startPlayback();
                handler.post(progressUpdater);
            }
        });

        if (allListening) {
            // Hides the quiz button; every lesson that reaches this point has allListening set.
            takeQuizFab.setVisibility(View.GONE);
        }

    }


    @Override
    public void initToolbar() {
        // Shows the lesson title set in initData and the up arrow, which onOptionsItemSelected
        // routes to onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    // Resets the stored audio path when it does not point to a usable media file.
    public boolean validateCachedAudio() {
        // Outside allListening mode it returns false without changing anything.
        if (allListening) {

            // A stored value of "1", "0" or any path that fails the media check is reset to "0"
            // both on the lesson object and in the database; for example, "1" becomes "0" and the
            // audio will be downloaded again.
            if (lesson.getLocalAudio().equals("1") || lesson.getLocalAudio().equals("0") || !MediaUrlChecker.isMediaUrl(lesson.getLocalAudio())) {
                lesson.setLocalAudio("0");
                VocabularyDatabase.getInstance(this).updateDownloadedUrl(lesson.getId(), "0");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    //    This is the runnable that will be used to update the progress bar.
//    Using this runnable we can control the number of updated to the progress bar.
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressSeekBar.setProgress((int) audioPlayer.getCurrentPosition());
            currentTimeText.setText(TextEncoder.formatDuration((int) audioPlayer.getCurrentPosition()));
            handler.postDelayed(progressUpdater, 100);

        }
    };

    /**
     * "0" and "1" are status markers, not paths; they, null and the empty string leave the player
     * without a source.
     */
    private void setAudioSource(String audioUrl) {
        if (audioUrl == null || audioUrl.equals("")) return;
        if (audioUrl.equals("0")) return;
        if (audioUrl.equals("1")) return;
        Uri audioUri = Uri.parse(audioUrl);

        audioPlayer.setDataSource(audioUri);

    }


    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        // Resets the download progress so the next showLoading starts from an empty bar.
        progressBar.setProgress(0);
        playPauseProgressBar.setVisibility(View.GONE);
        playPauseButton.setVisibility(View.VISIBLE);

    }

    private void showLoading() {
        // The spinner replaces the play/pause button so playback cannot be toggled while audio is
        // still loading.
        progressBar.setVisibility(View.VISIBLE);
        playPauseProgressBar.setVisibility(View.VISIBLE);
        playPauseButton.setVisibility(View.GONE);
    }

    private void togglePlayback() {
        if (audioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Jumps 5000 ms from the current position and calls start directly, so it does not go through
     * startPlayback.
     */
    private void fastForward() {
        audioPlayer.seekTo(audioPlayer.getCurrentPosition() + 5000);
        audioPlayer.start();
    }

    /**
     * Jumps back 5000 ms from the current position and calls start directly, like fastForward.
     */
    private void rewind() {
        audioPlayer.seekTo(audioPlayer.getCurrentPosition() - 5000);
        audioPlayer.start();
    }


    private void pausePlayback() {
        // The updater is removed before pausing, so the seek bar stops at the paused position.
        handler.removeCallbacks(progressUpdater);
        playPauseButton.setImageResource(R.drawable.ic_action_playback_play);

        audioPlayer.pause();

    }

    private void startPlayback() {
        // Posts the updater and switches the icon to pause before the player starts.
        handler.post(progressUpdater);
        playPauseButton.setImageResource(R.drawable.ic_action_playback_pause);
        audioPlayer.start();
    }

    protected void showPlaybackSpeedDialog() {
        // Any earlier dialog is dismissed first, so only one speed dialog is open at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_speed_options);
        builder.setSingleChoiceItems(ListeningConstants.playbackSpeedLabels, playbackSpeedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The chosen position indexes both the speed values and their labels, so the two
                // arrays must list speeds in the same order.
                playbackSpeedIndex = which;
                audioPlayer.setPlaybackSpeed(ListeningConstants.playbackSpeeds[playbackSpeedIndex]);
                playSpeedText.setText(ListeningConstants.playbackSpeedLabels[which]);
                dialog.dismiss();
            }
        });
        dialog = builder.show();
    }

    @Override
    public void onBackPressed() {
        // Pauses and resets the player before the normal back handling, so playback stops on
        // leaving even when background play is on.
        pausePlayback();
        audioPlayer.reset();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause_btn_iv:
                togglePlayback();
                break;

            case R.id.prev_btn_iv:
                rewind();
                break;

            case R.id.next_btn_iv:
                fastForward();
                break;

            case R.id.playSpeedTv:
                showPlaybackSpeedDialog();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lesson_detail_menu, menu);
        // Stored for onOptionsItemSelected, which swaps its icon; the item is hidden unless
        // allListening is set.
        favoriteMenuItem = menu.findItem(R.id.favoriteItem);
        if (!allListening) {
            favoriteMenuItem.setVisible(false);
        }
        if (favoriteState == 1) {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite);
        } else {
            favoriteMenuItem.setIcon(R.drawable.ic_favorite_border);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            // The updater and any delayed start are removed before release, so neither touches a
            // released player.
            handler.removeCallbacksAndMessages(null);
            audioPlayer.release();
        }
        if (requestQueue != null) {
            // Stops the queue's dispatchers, so no further requests are started after the activity
            // is gone.
            requestQueue.stop();
        }
        if (downloadTask != null) {
            // Cancels the download and drops the reference.
            downloadTask.cancel(true);
            downloadTask = null;
        }

        // Removes the background-play notification that onPause may have posted.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);
        FullScreenAdUtils.getInstance().releaseCallbacks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.favoriteItem:
                // Toggles the state and icon and stores the state with the lesson.
                // onCreateOptionsMenu reads favoriteState to pick the icon.
                if (favoriteState == 1) {
                    favoriteState = 0;
                    favoriteMenuItem.setIcon(R.drawable.ic_favorite_border);
                } else {
                    favoriteState = 1;
                    favoriteMenuItem.setIcon(R.drawable.ic_favorite);
                }
                // The new state is written to the database for this lesson id, so it shows on the
                // next visit.
                VocabularyDatabase.getInstance(this).updateFavorite(lesson.getId(), favoriteState);
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // With background play on and audio running, a notification whose intent reopens this
        // activity is posted and playback continues; otherwise a running player is paused.
        if (playInBackground && audioPlayer.isPlaying()) {
            Intent intent = new Intent(ListenConversationActivity.this, ListenConversationActivity.class);
            String contentTitle = getResources().getString(R.string.app_name);
            Notification notification = NotificationHelper.buildNotification(this, intent,
                    contentTitle, title + " is playing!");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NotificationHelper.NOTIFICATION_ID, notification);
        } else {
            if (audioPlayer.isPlaying()) {
                pausePlayback();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Returning to the screen removes the notification posted in onPause.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        // Layout returned to BaseActivity; its view ids are the ones looked up in initViews.
        return R.layout.activity_lesson_detail;
    }
}
