package com.ralvenor.toeicvocabulary.listening.lesson;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.activity.PresentationActivity;
import com.ralvenor.toeicvocabulary.listening.base.BaseFragment;
import com.ralvenor.toeicvocabulary.listening.model.ListeningItem;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ItemAdapter;
import com.ralvenor.toeicvocabulary.listening.ui.adapter.ViewHolder;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;

/**
 * Lists the most common words (isWord) or phrases, each with its number; a tap plays the row's
 * "mp3/<description>.mp3" asset.
 */
public class WordListFragment extends BaseFragment {

    private ListView listView;
    private ArrayList<ListeningItem> words;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static WordListFragment newInstance(boolean isWord) {
        WordListFragment fragment = new WordListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_word", isWord);
        fragment.setArguments(args);
        return fragment;
    }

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
        words = VocabularyDatabase.getInstance(getActivity()).getWords(getArguments().getBoolean("is_word"));
    }

    @Override
    public void setUpContent() {
        listView.setAdapter(new ItemAdapter<ListeningItem>(getActivity(), words, R.layout.item_word) {
            @Override
            public void convert(ViewHolder holder, ListeningItem word, int position) {
                ((TextView) holder.findView(R.id.number_tv)).setText(String.valueOf(word.getCount()));
                ((TextView) holder.findView(R.id.text_tv)).setText(word.getTitle());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PresentationActivity.playAudio(getActivity(), mediaPlayer, words.get(position).getDescription());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
