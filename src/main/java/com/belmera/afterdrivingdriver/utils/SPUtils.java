/*
 * Typed get and save helpers over one private preferences file named "config". Every call fetches
 * that file again from the context given. Saves use commit, so the value is on disk when the call
 * returns.
 */
package com.belmera.afterdrivingdriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings, all in one SharedPreferences file.
 */
public class SPUtils {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit writes synchronously on the calling thread, so a save made from the main thread
        // waits for the disk.
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was saved with another type throws ClassCastException instead of
        // returning defValue.
        return sp(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }
}
