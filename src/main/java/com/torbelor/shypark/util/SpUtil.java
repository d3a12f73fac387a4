/*
 * Stores string values in the private SharedPreferences file named shypark; init must run before
 * getString or putString, because both use the static sp that init sets.
 */
package com.torbelor.shypark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（登录令牌等）
 */
public class SpUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("shypark", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An absent key reads as the empty string rather than null.
        return sp.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        sp.edit().putString(key, value).apply();
    }
}
