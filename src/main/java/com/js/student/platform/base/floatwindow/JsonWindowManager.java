package com.js.student.platform.base.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last JSON answer of each request type, and the text of the JSON window, in their own
 * preferences file.
 */
public class JsonWindowManager {

    private static final String PREFS_NAME = "json_window";
    private static final String KEY_TEXT = "window_text";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveEntry(Context context, String key, String json) {
        prefs(context).edit().putString(key, json).apply();
    }

    public static void saveText(Context context, String text) {
        prefs(context).edit().putString(KEY_TEXT, text).apply();
    }
}
