/*
 * Builds one list from the two data sets that loadLessons reads, followed by a final Settings row,
 * and maps a tapped position back to its source by ranges. BaseFragment runs loadLessons before
 * setUpContent, so items and talks are already filled when the rows are built.
 */
package com.ralvenor.toeicvocabulary.listening.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.activity.SettingsActivity;
import com.ralvenor.toeicvocabulary.listening.activity.SpeakingWritingDetailActivity;
import com.ralvenor.toeicvocabulary.listening.activity.TedMainActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;
import com.ralvenor.toeicvocabulary.listening.model.SpeakingWritingItem;
import com.ralvenor.toeicvocabulary.listening.model.TalkThumb;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;

/**
 * Third tab: the speaking-and-writing items, then the TED talks, then a Settings row.
 */
public class RightTabFragment extends BaseFragment {

    private ListView listView;
    private ArrayList<SpeakingWritingItem> items;
    private ArrayList<TalkThumb> talks;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    public void bindListView() {
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    public void loadLessons() {
        VocabularyDatabase db = VocabularyDatabase.getInstance(getActivity());
        items = db.getSpeakingWritingItems();
        talks = db.getTalks();
    }

    @Override
    public void setUpContent() {
        // The row order is items, then talks, then Settings, and the click handler below depends
        // on that order.
        ArrayList<String> rows = new ArrayList<>();
        for (SpeakingWritingItem item : items) {
            rows.add(item.getTitle());
        }
        for (TalkThumb talk : talks) {
            rows.add(talk.getTitle());
        }
        rows.add(getString(R.string.setting));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // With 3 items and 2 talks, for example, positions 0 to 2 open items, positions 3
                // and 4 open talks (position 4 gives talks.get(1)), and position 5 opens Settings.
                if (position < items.size()) {
                    intent = new Intent(getActivity(), SpeakingWritingDetailActivity.class);
                    // The item object itself goes into the extra, so putExtra accepts it only as a
                    // Serializable or Parcelable.
                    intent.putExtra("EXTRA_SPEAKING_WRITING_INDEX", items.get(position));
                } else if (position < items.size() + talks.size()) {
                    intent = new Intent(getActivity(), TedMainActivity.class);
                    intent.putExtra("extra_talk_thumb", talks.get(position - items.size()));
                } else {
                    intent = new Intent(getActivity(), SettingsActivity.class);
                }
                startActivity(intent);
            }
        });
    }
}
