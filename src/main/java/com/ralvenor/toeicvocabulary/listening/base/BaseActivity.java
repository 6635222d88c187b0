package com.ralvenor.toeicvocabulary.listening.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

/**
 * Sets the layout, then runs the view, data and toolbar hooks in that order (the toolbar hook
 * only while the screen is not finishing).
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected boolean adsEnabled;
    protected boolean showAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsEnabled = !PrefUtils.isAdFree(this);
        showAds = adsEnabled;
        setContentView(getLayoutId());
        initViews();
        initData();
        // A screen that closed itself in initData (no item to show) has no toolbar to fill.
        if (!isFinishing()) {
            initToolbar();
        }
    }

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initData() {
    }

    public void initToolbar() {
    }
}
