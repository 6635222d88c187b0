/*
 * Shows one card built from its Thing argument and forwards the two button taps to the host
 * activity through PresentationListener. The host must implement that interface, since onAttach
 * casts to it. In LearningActivity, nextPage moves to the following pager page and replayAudio
 * restarts its player. position and practice_test_index are stored in the arguments, but
 * onCreateView reads only the thing.
 */
package com.ralvenor.toeicvocabulary.listening.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvenor.toeicvocabulary.listening.data.Thing;

import english.mimosa.toeicvocabulary.R;

/**
 * One card of a level: the thing's item and definition, with replay and next buttons that call
 * the host activity.
 */
public class ThingFragment extends Fragment {

    public interface PresentationListener {
        void nextPage();
        void replayAudio();
    }

    private PresentationListener listener;

    /**
     * Passing the data in arguments rather than in fields lets the framework recreate the fragment
     * with the same thing.
     */
    public static ThingFragment newInstance(Thing thing, int position, int practiceTestIndex) {
        ThingFragment fragment = new ThingFragment();
        Bundle args = new Bundle();
        args.putSerializable("thing", thing);
        args.putInt("position", position);
        args.putInt("practice_test_index", practiceTestIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PresentationListener fails here with ClassCastException.
        listener = (PresentationListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thing, container, false);
        Thing thing = (Thing) getArguments().getSerializable("thing");
        ((TextView) view.findViewById(R.id.item_tv)).setText(thing.getLearnable().getPresentItemValue());
        ((TextView) view.findViewById(R.id.definition_tv)).setText(thing.getLearnable().getPresentDefinitionValue());
        view.findViewById(R.id.replay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.replayAudio();
            }
        });
        view.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.nextPage();
            }
        });
        return view;
    }
}
