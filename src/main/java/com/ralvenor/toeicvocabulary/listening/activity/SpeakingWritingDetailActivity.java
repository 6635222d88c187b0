/*
 * Shows one speaking or writing item, passed as a Parcelable extra, as question and answer text,
 * and translates selected words. initData may show a full-screen ad, finishes at once when the
 * extra is missing, and shows a one-time hint about long-press translation. A touch listener moves
 * dragView to where the finger went down and picks popupPosition. A long press then waits 300 ms,
 * reads the selection and opens an a_2 instance given dragView and popupPosition. Its callback
 * fills the translate layout and, when online, sends a Volley GET to the translate URL through one
 * RequestQueue that onDestroy stops.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.c.a.a_2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvenor.toeicvocabulary.listening.TextEncoder;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.encrypt.JNIUtils;
import com.ralvenor.toeicvocabulary.listening.helper.AlertDialogHelper;
import com.ralvenor.toeicvocabulary.listening.helper.DeviceUtils;
import com.ralvenor.toeicvocabulary.listening.helper.NetworkUtils;
import com.ralvenor.toeicvocabulary.listening.helper.DialogCallback;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;
import com.ralvenor.toeicvocabulary.listening.helper.TextSelectionUtils;
import com.ralvenor.toeicvocabulary.listening.helper.TranslateResponseParser;
import com.ralvenor.toeicvocabulary.listening.model.SpeakingWritingItem;
import com.ralvenor.toeicvocabulary.listening.utils.ad.FullScreenAdUtils;

import english.mimosa.toeicvocabulary.R;

import java.net.MalformedURLException;
import java.net.URL;

public class SpeakingWritingDetailActivity extends BaseActivity {

    /**
     * Set in initData from the intent extra.
     */
    SpeakingWritingItem item;
    TextView transcriptView;
    View dragView;
    /**
     * Latest a_2 instance; the close and option handlers call j() on it.
     */
    a_2 translatePopup;
    /**
     * Reset to 1 on each touch-down and set to 0 when the space below the touch is smaller than
     * the last stored popup height.
     */
    int popupPosition;
    /**
     * Selection read after the long-press delay and shared with the translate callback.
     */
    String selectedText = "";
    LinearLayout audioControlLayout;
    /**
     * Created on the first translation and reused for every later one.
     */
    RequestQueue queue;

    @Override
    public void initViews() {

        transcriptView = (TextView) findViewById(R.id.transcript_tv);
        dragView = findViewById(R.id.btnFakeView1);
        audioControlLayout = (LinearLayout) findViewById(R.id.audio_control_ll);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_speaking_writing_detail;
    }

    @Override
    public void initData() {
        if (showAds) {
            FullScreenAdUtils.getInstance().showAd(this);
        }

        audioControlLayout.setVisibility(View.GONE);
        item = getIntent().getParcelableExtra("EXTRA_SPEAKING_WRITING_INDEX");
        // Without an item the screen finishes before any listener is attached.
        if (item == null) {
            finish();
            return;
        }

        // The flag is written right after the dialog is shown, so the hint appears only the first
        // time.
        if (!PrefUtils.getBoolean(this, "dialogtranlongclickspeakingwriting", false)) {
            AlertDialogHelper.showDialog(this, true, "Extension translate",
                    "Long click on any word or phrase in text to use translate feature",
                    "OK", null, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    });
            PrefUtils.putBoolean(this, "dialogtranlongclickspeakingwriting", true);
        }

        // Stored text holds literal backslash-n pairs, and replace turns each into a real line
        // break, so "Q1\\nQ2" shows as two lines; a banner line separates question and answer.
        String text = item.getQuestion().replace("\\n", "\n") + "\n\n======>>>> Answer <<<<======\n\n" + item.getAnswer().replace("\\n", "\n");

        transcriptView.setText(text);

        transcriptView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragView.setX(event.getRawX());
                    // Raw screen coordinates place dragView at the finger, shifted 200 px up.
                    dragView.setY(event.getRawY() - 200);
                    popupPosition = 1;
                    // Not enough room below the touch point: show the popup the other way
                    if (DeviceUtils.getScreenHeight(SpeakingWritingDetailActivity.this) -
                            event.getRawY() < PrefUtils.getInt(
                            SpeakingWritingDetailActivity.this,
                            "PREF_HEIGHT_POPUP_TRANSLATE", 200)) {
                        // Example: a screen height of 1920, a touch at y 1800 and a stored height
                        // of 200 leave 120 < 200, so the position becomes 0; before any popup is
                        // measured, 200 is assumed.
                        popupPosition = 0;
                    }
                }
                // Returning false lets the TextView still handle the touch, so selection and long
                // press keep working.
                return false;
            }
        });

        transcriptView.setCustomSelectionActionModeCallback(new ActionModeCallback());
        transcriptView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false keeps the TextView's own long-press handling, which starts the
                // selection that showTranslatePopup reads 300 ms later.
                showTranslatePopup(transcriptView, dragView);
                return false;
            }
        });
    }

    @Override
    public void initToolbar() {
        // Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(item.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Replaces the selection toolbar: menus are cleared on create and on prepare so no items show,
     * while onCreateActionMode returning true keeps selection mode running.
     */
    class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.style, menu);

            for (int i = 0; i < menu.size(); i++) {
                // Remove the default menu items
                menu.clear();
            }

            // Return true to display the menu.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.clear();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * The 300 ms delay lets the selection made by the long press be in place before it is read; a
     * null or empty selection returns without opening anything.
     */
    private void showTranslatePopup(final TextView detectedText, final View dragView) {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedText = TextSelectionUtils.getSelectedText(detectedText);
                if (selectedText == null || selectedText.isEmpty())
                    return;

                LayoutInflater mInflater = getLayoutInflater();
                final View popupView = mInflater.inflate(R.layout.popup_translate, null);
                a_2 popup = new a_2(SpeakingWritingDetailActivity.this);
                popup.v(popupView);
                popup.t(getResources().getColor(R.color.white));
                popup.x(dragView);
                popup.u(popupPosition);
                popup.D(true);
                popup.z(false);
                popup.y(24, 24);
                popup.C(getActivityContext().getResources().getColor(R.color.colorDim));
                popup.B(new a_2.g() {
                    @Override
                    public void a() {

                        // Height plus 40 px is stored so the next touch-down can test whether the
                        // popup fits below the finger.
                        PrefUtils.putInt(getActivityContext(), "PREF_HEIGHT_POPUP_TRANSLATE",
                                popupView.getHeight() + 40);

                        final TextView tvInput = (TextView) popupView.findViewById(R.id.tvInput);
                        final TextView tvOutput = (TextView) popupView.findViewById(R.id.tvOutput);
                        TextView tvOption = (TextView) popupView.findViewById(R.id.tvOption);
                        final TextView tvMore = (TextView) popupView.findViewById(R.id.tvMore);
                        final TextView tvOutputLanguage = (TextView) popupView.findViewById(R.id.tvOutputLanguage);
                        final TextView tvNoNetwork = (TextView) popupView.findViewById(R.id.tvNoNetwork);
                        final ProgressBar progressBar = (ProgressBar) popupView.findViewById(R.id.progressBar);
                        ImageView imgClose = (ImageView) popupView.findViewById(R.id.imgClose);
                        imgClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                translatePopup.j();
                            }
                        });
                        tvOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                translatePopup.j();
                                // Closes the popup before opening ConfigTranslateActivity, where
                                // the target language is chosen.
                                startActivity(new Intent(SpeakingWritingDetailActivity.this, ConfigTranslateActivity.class));
                            }
                        });

                        tvInput.setText(selectedText);
                        // The label and the code are separate preferences, defaulting to "Hindi"
                        // and "hi" when unset.
                        tvOutputLanguage.setText(PrefUtils.getString(getActivityContext(),
                                "PREF_TRANSLATE_LANGUAGE", "Hindi"));

                        if (NetworkUtils.isConnected(getActivityContext())) {
                            String outputCode = PrefUtils.getString(getActivityContext(),
                                    "PREF_TRANSLATE_CODE", "hi");
                            // One-element array so the anonymous listener can assign the result.
                            final String[] translation = {""};
                            try {
                                // The selection is encoded by TextEncoder before going into the q
                                // parameter; the source is fixed to English and the target is the
                                // stored code.
                                final String text =
                                        TextEncoder.encode(selectedText);
                                final String parameters = "?key=" + JNIUtils.getTranslateAPIkey(getActivityContext())
                                        + "&source=en&target=" + outputCode + "&q=" + text;
                                // Building a URL checks the string; a malformed one is only
                                // logged, and no request is sent.
                                String url = new URL(PrefUtils.getTranslateUrl(getActivityContext()) + parameters).toString();

                                // One queue serves every long press; onDestroy stops it.
                                if (queue == null) {
                                    queue = Volley.newRequestQueue(getActivityContext());
                                }
                                StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                translation[0] = TranslateResponseParser.parse(response);
                                                // A null or empty parse result is shown the same way
                                                // as a failed request, through tvNoNetwork.
                                                if (translation[0] == null || translation[0].isEmpty()) {
                                                    tvNoNetwork.setVisibility(View.VISIBLE);
                                                } else {
                                                    tvOutput.setText(translation[0]);
                                                }
                                                // The progress bar is hidden on every response,
                                                // whether or not a translation was found.
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Log.e("dev.tag", "onErrorResponse: " + error.toString());
                                                // Network or server errors show the same message as
                                                // having no connection.
                                                tvNoNetwork.setVisibility(View.VISIBLE);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }
                                );
                                queue.add(postRequest);
                            } catch (MalformedURLException e) {
                                Log.e("dev.tag", "callGoogleToTranslate: ", e);
                            }
                        } else {
                            // Offline, no request is made and the message shows at once.
                            tvNoNetwork.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                popup.A(new a_2.f() {
                    @Override
                    public void a() {
                        audioControlLayout.requestFocusFromTouch();
                    }
                });
                popup.E();
                // Stored after E(); the close and option handlers read this field when clicked, so
                // they act on this instance.
                translatePopup = popup;
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue stays null when no translation was ever requested.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Returns the activity itself, for use inside anonymous classes where this means the inner
     * object.
     */
    private Context getActivityContext() {
        return this;
    }
}
