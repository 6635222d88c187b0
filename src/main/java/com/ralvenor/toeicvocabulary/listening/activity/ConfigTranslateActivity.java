/*
 * Lists the language names from ListeningConstants, and a tap saves three preferences taken from
 * the same row position. That position indexes languageNames and languageCodes alike and is also
 * stored as the TED language id, so the two arrays must keep the same length and order.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvenor.toeicvocabulary.listening.ListeningConstants;
import com.ralvenor.toeicvocabulary.listening.base.BaseActivity;
import com.ralvenor.toeicvocabulary.listening.helper.PrefUtils;

import english.mimosa.toeicvocabulary.R;

/**
 * Picks the translation language: stores its name, its code and its index (the TED caption
 * language), then closes.
 */
public class ConfigTranslateActivity extends BaseActivity {

    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initData() {
        // The rows come straight from languageNames, so a row's position is the index used for all
        // three values stored below.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ListeningConstants.languageNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefUtils.putString(ConfigTranslateActivity.this, "PREF_TRANSLATE_LANGUAGE", ListeningConstants.languageNames[position]);
                PrefUtils.putString(ConfigTranslateActivity.this, "PREF_TRANSLATE_CODE", ListeningConstants.languageCodes[position]);
                PrefUtils.putInt(ConfigTranslateActivity.this, "PREF_TED_LANGUAGE_ID", position);
                // Finishing right after the writes returns to the screen that opened this one; no
                // result is passed back.
                finish();
            }
        });
    }

    @Override
    public void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.translate_language);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like Back; returning true reports every menu item as
            // handled.
            onBackPressed();
        }
        return true;
    }
}
