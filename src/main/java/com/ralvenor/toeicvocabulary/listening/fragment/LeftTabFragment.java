/*
 * Shows the level names from R.array.level and, on a tap, starts LevelActivity with the row
 * position as extra_practice_test_index.
 */
package com.ralvenor.toeicvocabulary.listening.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvenor.toeicvocabulary.listening.activity.LevelActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;

import english.mimosa.toeicvocabulary.R;

/**
 * First tab: one row per vocabulary level, opening LevelActivity for that level.
 */
public class LeftTabFragment extends BaseFragment {

    private ListView listView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    public void bindListView() {
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    public void setUpContent() {
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.level)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LevelActivity.class);
                // The row position is the level index, so row 0 is the first level and the array's
                // order must match the level numbering. LearningActivity and ReviewFragment read
                // this same key name, each with 0 as the default.
                intent.putExtra("extra_practice_test_index", position);
                startActivity(intent);
            }
        });
    }
}
