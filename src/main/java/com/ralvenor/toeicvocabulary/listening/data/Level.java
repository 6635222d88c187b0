package com.ralvenor.toeicvocabulary.listening.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One vocabulary level as read from its JSON: {"things": [...]}.
 */
public class Level {

    @SerializedName("things")
    private ArrayList<Thing> thingArrayList;

    public ArrayList<Thing> getThingArrayList() {
        return thingArrayList;
    }
}
