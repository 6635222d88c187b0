/*
 * Shows the section names from a string array, maps the tapped position through SECTIONS to a
 * ListeningCategory, and passes that category to MainMoreActivity as EXTRA_LISTENING_TYPE.
 */
package com.ralvenor.toeicvocabulary.listening.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvenor.toeicvocabulary.listening.activity.MainMoreActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;
import com.ralvenor.toeicvocabulary.listening.model.ListeningCategory;

import english.mimosa.toeicvocabulary.R;

/**
 * Second tab: one row per section of MainMoreActivity. The rows of R.array.center_tab_sections
 * follow the order of SECTIONS.
 */
public class CenterTabFragment extends BaseFragment {

    /**
     * Indexed by row position: row 0 opens LISTEN_CONVERSATION and row 9 opens TED_TUBE_APPS. The
     * string array must have at most ten rows, because a tap on row 10 or later would index past
     * this array.
     */
    static final ListeningCategory[] SECTIONS = {
            ListeningCategory.LISTEN_CONVERSATION,
            ListeningCategory.MOST_COMMON_WORDS,
            ListeningCategory.MOST_COMMON_PHRASES,
            ListeningCategory.VOCA_5000_WORDS,
            ListeningCategory.INTRO_PART_1,
            ListeningCategory.SELF_PRACTICE_QUESTION,
            ListeningCategory.CROSS_QUESTION,
            ListeningCategory.IELTS_LISTEN_APPS,
            ListeningCategory.IELTS_COMPLETE_APPS,
            ListeningCategory.TED_TUBE_APPS};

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
        // The adapter shows the resource strings while the click handler reads SECTIONS, so only
        // their shared order links each label to its category.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.center_tab_sections)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MainMoreActivity.class);
                // An enum is Serializable, so it travels as a Serializable extra.
                intent.putExtra("EXTRA_LISTENING_TYPE", SECTIONS[position]);
                startActivity(intent);
            }
        });
    }
}
