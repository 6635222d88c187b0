/*
 * Builds one question page from its arguments. answerOf picks the expected text for the question
 * type, makeChoices mixes it with other answers from the same level, and each choice becomes a
 * Button whose tap goes to pick. The host must implement ReviewListener, since onAttach casts to
 * it: pick calls nextPage on a right answer, and the replay button calls replayAudio. onCreateView
 * sets answer and pick reads it, so taps are checked against this page's thing.
 */
package com.ralvenor.toeicvocabulary.listening.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenor.toeicvocabulary.listening.VocabularyDatabase;
import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.data.Thing;

import english.mimosa.toeicvocabulary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One multiple-choice question on a thing. The audio types hide the word and offer a replay
 * button; the word types show the item or the definition and ask for the other one.
 */
public class ReviewFragment extends ExerciseFragment {

    public interface ReviewListener {
        void nextPage();
        void replayAudio();
    }

    /**
     * The backgrounds pick applies: RIGHT_COLOR on the correct button and WRONG_COLOR on a wrongly
     * tapped one.
     */
    static final int RIGHT_COLOR = Color.parseColor("#A5D6A7");
    static final int WRONG_COLOR = Color.parseColor("#EF9A9A");

    private ReviewListener listener;
    private LinearLayout choicesLayout;
    private String answer;

    public static ReviewFragment newInstance(Thing thing, int position, QuestionType questionType) {
        ReviewFragment fragment = new ReviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("thing", thing);
        args.putInt("position", position);
        args.putSerializable("question_type", questionType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The definition for the types that ask for one, the item for the others.
     */
    public static String answerOf(Thing thing, QuestionType type) {
        // AUDIO_DEFINITION_TYPE and WORD_ITEM_DEFINITION_TYPE expect the definition;
        // AUDIO_ITEM_TYPE and WORD_DEFINITION_ITEM_TYPE expect the item.
        if (type == QuestionType.AUDIO_DEFINITION_TYPE || type == QuestionType.WORD_ITEM_DEFINITION_TYPE) {
            return thing.getLearnable().getPresentDefinitionValue();
        }
        return thing.getLearnable().getPresentItemValue();
    }

    /**
     * The right answer and up to three other answers of the same type from the level, shuffled.
     */
    public static ArrayList<String> makeChoices(Thing thing, QuestionType type, List<Thing> things) {
        String right = answerOf(thing, type);
        ArrayList<String> others = new ArrayList<>();
        for (Thing other : things) {
            String value = answerOf(other, type);
            // Skipping values equal to the right answer, and values already taken, keeps every
            // button's text distinct, even when two things share a definition.
            if (!value.equals(right) && !others.contains(value)) {
                others.add(value);
            }
        }
        Collections.shuffle(others);
        // With fewer than three distinct wrong answers the list is shorter. For example, a level
        // of two things with different items gives one wrong answer and so two choices.
        ArrayList<String> choices = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
        choices.add(right);
        // The second shuffle puts the right answer at a random position among the choices.
        Collections.shuffle(choices);
        return choices;
    }

    /**
     * A right pick goes on to the next page. A wrong pick turns that choice red and the right one
     * green. Returns whether the pick was right.
     */
    public boolean pick(Button choice) {
        // Choices are compared by their text, which is why makeChoices drops any duplicate of the
        // right answer.
        if (choice.getText().toString().equals(answer)) {
            // On a right pick the button keeps its colour and the pager moves on.
            listener.nextPage();
            return true;
        }
        choice.setBackgroundColor(WRONG_COLOR);
        // Every button is checked, so the right one turns green wherever the shuffle placed it. A
        // second wrong tap turns another button red and leaves the green one as it is.
        for (int i = 0; i < choicesLayout.getChildCount(); i++) {
            Button button = (Button) choicesLayout.getChildAt(i);
            if (button.getText().toString().equals(answer)) {
                button.setBackgroundColor(RIGHT_COLOR);
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ReviewListener;
        // LearningActivity does implement it.
        listener = (ReviewListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review, container, false);
        Thing thing = (Thing) getArguments().getSerializable("thing");
        QuestionType type = (QuestionType) getArguments().getSerializable("question_type");
        answer = answerOf(thing, type);

        // Both audio types hide the prompt text and show the replay button; the word types do the
        // reverse.
        boolean audio = type == QuestionType.AUDIO_DEFINITION_TYPE || type == QuestionType.AUDIO_ITEM_TYPE;
        TextView questionView = view.findViewById(R.id.question_tv);
        questionView.setVisibility(audio ? View.GONE : View.VISIBLE);
        // WORD_DEFINITION_ITEM_TYPE shows the definition and asks for the item. Every other type
        // puts the item in the prompt, though the audio types hide that prompt.
        questionView.setText(type == QuestionType.WORD_DEFINITION_ITEM_TYPE
                ? thing.getLearnable().getPresentDefinitionValue() : thing.getLearnable().getPresentItemValue());
        View replayButton = view.findViewById(R.id.replay_btn);
        replayButton.setVisibility(audio ? View.VISIBLE : View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.replayAudio();
            }
        });

        // The choices are drawn from the whole level, loaded here with the index from the host
        // activity's intent, not from this fragment's arguments.
        Level level = VocabularyDatabase.loadLevel(getActivity().getIntent().getIntExtra("extra_practice_test_index", 0), getActivity());
        choicesLayout = view.findViewById(R.id.choices_layout);
        for (String choice : makeChoices(thing, type, level.getThingArrayList())) {
            final Button button = new Button(getActivity());
            // Turning off all caps shows words and definitions in their own letter case.
            button.setAllCaps(false);
            button.setText(choice);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(button);
                }
            });
            choicesLayout.addView(button);
        }
        return view;
    }
}
