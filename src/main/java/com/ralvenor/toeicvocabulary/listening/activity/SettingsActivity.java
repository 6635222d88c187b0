/*
 * Settings screen that gives BaseActivity only its layout, activity_settings; its view, data and
 * toolbar hooks do nothing.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;

import english.mimosa.toeicvocabulary.R;

public class SettingsActivity extends BaseActivity {

    @Override
    public void initViews() {}

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initToolbar() {

    }
}
