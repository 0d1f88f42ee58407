/*
 * Reads and writes typed values in the private "talkenglish" preferences file, fetching the file
 * by name on every call. Writes go through apply, so they show in later reads at once and reach
 * the disk in the background. Lists of JSON rows are kept as one JSON array string under a key.
 */
package com.elmerio.talkenglish.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored options and state, in one SharedPreferences file.
 */
public class StorageUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("talkenglish", Context.MODE_PRIVATE);
    }

    public static boolean loadBool(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void storeBool(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String loadString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void storeString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int loadInt(Context context, String key) {
        // A missing key gives 0.
        return preferences(context).getInt(key, 0);
    }

    public static void storeInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Keeps a list of rows under a key, as a JSON array.
     */
    public static void storeAudio(Context context, ArrayList<JSONObject> rows, String key) {
        // JSONArray wraps each row object, so the stored string takes the form [{...},{...}].
        storeString(context, key, new JSONArray(rows).toString());
    }

    /**
     * The list of rows kept under a key; empty when none is.
     */
    public static ArrayList<JSONObject> loadAudio(Context context, String key) {
        ArrayList<JSONObject> rows = new ArrayList<>();
        try {
            // With nothing stored, "[]" parses to an empty list.
            JSONArray array = new JSONArray(loadString(context, key, "[]"));
            for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
        } catch (JSONException e) {
            // Malformed text, or an element that is not an object, ends the read; rows added
            // before that point are still returned.
            e.printStackTrace();
        }
        return rows;
    }
}
