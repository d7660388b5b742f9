package com.melsadex.join.homed.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech service's dictation answers.
 */
public class SpeechTextUtils {

    /**
     * The text of one dictation piece: {"ws":[{"cw":[{"w":..},..]},..]} gives the first candidate
     * word of each word slot, in order. Reading stops at the first part that is not of that form.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
