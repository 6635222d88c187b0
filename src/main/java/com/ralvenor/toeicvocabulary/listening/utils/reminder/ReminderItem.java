/*
 * A single reminder, holding hour, minute, an on/off flag and seven repeat flags, converted to and
 * from JSON under the keys hour, minute, isSelected and repeat, so toJson output read back by
 * fromJson restores the same values.
 */
package com.ralvenor.toeicvocabulary.listening.utils.reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderItem {
    /**
     * -1 marks a time not yet set; fromJson replaces it with 0 when the key is missing, since
     * optInt defaults to 0.
     */
    public int hour = -1;
    public int minute = -1;
    public boolean selected;
    public boolean[] repeat;

    public ReminderItem() {
        repeat = new boolean[7];
    }

    public ReminderItem(JSONObject json) {
        repeat = new boolean[7];
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        if (json != null) {
            hour = json.optInt("hour");
            minute = json.optInt("minute");
            selected = json.optBoolean("isSelected");
            JSONArray repeat = json.optJSONArray("repeat");
            if (repeat != null) {
                for (int i = 0; i < repeat.length(); i++) {
                    try {
                        // Stops at the first element that is not a boolean, leaving earlier flags
                        // set and the rest false.
                        this.repeat[i] = repeat.getBoolean(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("hour", hour);
            json.put("minute", minute);
            json.put("isSelected", selected);
            JSONArray repeat = new JSONArray();
            for (boolean b : this.repeat) {
                repeat.put(b);
            }
            json.put("repeat", repeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
