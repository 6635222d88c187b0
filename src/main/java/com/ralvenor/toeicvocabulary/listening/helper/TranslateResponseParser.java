package com.ralvenor.toeicvocabulary.listening.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateResponseParser {

    /**
     * Reads data.translations[0].translatedText of a translate answer, "" when the answer is
     * empty or not in that form.
     */
    public static String parse(String json) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(json).getJSONObject("data").getJSONArray("translations")
                    .getJSONObject(0).getString("translatedText");
        } catch (JSONException e) {
            return "";
        }
    }
}
