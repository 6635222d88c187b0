/*
 * Holds one title, question and answer and carries them between Android components as a
 * Parcelable. writeToParcel writes the three strings, and CREATOR rebuilds the item through the
 * Parcel constructor, which must read them back in the same order.
 */
package com.ralvenor.toeicvocabulary.listening.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the SpeakingWriting table, handed to SpeakingWritingDetailActivity as
 * EXTRA_SPEAKING_WRITING_INDEX.
 */
public class SpeakingWritingItem implements Parcelable {
    private String title;
    private String question;
    private String answer;

    public SpeakingWritingItem(String title, String question, String answer) {
        this.title = title;
        this.question = question;
        this.answer = answer;
    }

    /**
     * Reads in the order writeToParcel writes: title, question, answer. Reordering only one side
     * would silently swap values, for example question and answer.
     */
    protected SpeakingWritingItem(Parcel in) {
        title = in.readString();
        question = in.readString();
        answer = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public int describeContents() {
        // 0 because the item holds only strings and no file descriptors, so no content flag
        // applies.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(question);
        dest.writeString(answer);
    }

    /**
     * Android calls this to rebuild items from a parcel, for example when the item is read back
     * from an Intent extra.
     */
    public static final Creator<SpeakingWritingItem> CREATOR = new Creator<SpeakingWritingItem>() {
        @Override
        public SpeakingWritingItem createFromParcel(Parcel in) {
            return new SpeakingWritingItem(in);
        }

        @Override
        public SpeakingWritingItem[] newArray(int size) {
            return new SpeakingWritingItem[size];
        }
    };
}
