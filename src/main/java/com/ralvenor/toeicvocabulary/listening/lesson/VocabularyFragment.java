package com.ralvenor.toeicvocabulary.listening.lesson;

import android.widget.ListView;
import android.widget.TextView;

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;
import com.ralvenor.toeicvocabulary.listening.model.ListeningLinks;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ItemAdapter;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ViewHolder;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;

/**
 * Lists the 5000 words: keyword (name), type (icon), definition (url) and example (subtitle).
 */
public class VocabularyFragment extends BaseFragment {

    private ListView listView;
    private ArrayList<ListeningLinks> definitions;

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
        definitions = VocabularyDatabase.getInstance(getActivity()).getDefinitions();
    }

    @Override
    public void setUpContent() {
        listView.setAdapter(new ItemAdapter<ListeningLinks>(getActivity(), definitions, R.layout.item_vocabulary) {
            @Override
            public void convert(ViewHolder holder, ListeningLinks definition, int position) {
                ((TextView) holder.findView(R.id.keyword_tv)).setText(definition.getName());
                ((TextView) holder.findView(R.id.type_tv)).setText(definition.getIcon());
                ((TextView) holder.findView(R.id.definition_tv)).setText(definition.getUrl());
                ((TextView) holder.findView(R.id.example_tv)).setText(definition.getSubtitle());
            }
        });
    }
}
