package com.ralvenor.toeicvocabulary.listening.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the exercise pages; QuestionType names the kinds of question a page can ask.
 */
public abstract class ExerciseFragment extends Fragment {

    public enum QuestionType {
        AUDIO_DEFINITION_TYPE,
        AUDIO_ITEM_TYPE,
        WORD_DEFINITION_ITEM_TYPE,
        WORD_ITEM_DEFINITION_TYPE
    }
}
