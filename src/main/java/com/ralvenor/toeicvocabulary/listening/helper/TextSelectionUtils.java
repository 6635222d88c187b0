package com.ralvenor.toeicvocabulary.listening.helper;

import android.widget.TextView;

public class TextSelectionUtils {

    /**
     * The selected part of the text view's text, "" when nothing is selected.
     */
    public static String getSelectedText(TextView textView) {
        int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
        int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
        if (start < 0 || start == end) {
            return "";
        }
        return textView.getText().subSequence(start, end).toString();
    }
}
