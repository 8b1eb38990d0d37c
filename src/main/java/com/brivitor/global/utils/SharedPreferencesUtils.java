package com.brivitor.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the play screen (e.g. "<userId>radioGroupChecked"), kept in their own file
 * apart from SpCache.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
