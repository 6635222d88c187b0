package com.ralvenor.toeicvocabulary.listening.helper;

import android.widget.TextView;

public class TimeFormatter {

    public static void applyText(TextView textView, String text) {
        textView.setText(text);
    }
}
