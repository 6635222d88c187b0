package com.ralvenor.toeicvocabulary.listening.helper;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import english.mimosa.toeicvocabulary.R;

/**
 * Shows or hides the player's toolbar and writes the current speed and quality into its menu.
 */
public class ToolbarHelper {
    private Activity activity;
    private Toolbar toolbar;
    private String speedText;
    private String qualityText;

    public ToolbarHelper(Activity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setSpeedText(String text) {
        speedText = text;
        activity.invalidateOptionsMenu();
    }

    public void setQualityText(String text) {
        qualityText = text;
        activity.invalidateOptionsMenu();
    }

    /**
     * Items keep their default titles until a speed or quality is picked.
     */
    public void prepareMenu(Menu menu) {
        MenuItem speedItem = menu.findItem(R.id.action_playback_speed_icon);
        if (speedItem != null && speedText != null) {
            speedItem.setTitle(speedText);
        }
        MenuItem qualityItem = menu.findItem(R.id.action_video_quality_icon);
        if (qualityItem != null && qualityText != null) {
            qualityItem.setTitle(qualityText);
        }
    }
}
