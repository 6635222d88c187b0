/*
 * Holds one talk's url, title and presenter and lets them travel between components as a
 * Parcelable. writeToParcel writes the three strings in a fixed order, the parcel constructor
 * reads them back in that same order, and CREATOR is the hook through which the framework calls
 * that constructor when the object is rebuilt.
 */
package com.ralvenor.toeicvocabulary.listening.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the talks list, handed to TedMainActivity as extra_talk_thumb.
 */
public class TalkThumb implements Parcelable {
    private String url;
    private String title;
    private String presenter;

    public TalkThumb(String url, String title, String presenter) {
        this.url = url;
        this.title = title;
        this.presenter = presenter;
    }

    /**
     * All three fields are strings, so reading in a different order than writeToParcel writes
     * would not fail; it would silently swap values between fields.
     */
    protected TalkThumb(Parcel in) {
        url = in.readString();
        title = in.readString();
        presenter = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPresenter() {
        return presenter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(presenter);
    }

    /**
     * The framework finds this field by name when it unparcels a TalkThumb; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<TalkThumb> CREATOR = new Creator<TalkThumb>() {
        @Override
        public TalkThumb createFromParcel(Parcel in) {
            return new TalkThumb(in);
        }

        @Override
        public TalkThumb[] newArray(int size) {
            return new TalkThumb[size];
        }
    };
}
