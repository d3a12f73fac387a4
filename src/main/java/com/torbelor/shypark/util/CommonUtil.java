/*
 * Static helpers that return the current date in the default time zone as year-month-day with
 * fixed-width digits, and the device's secure ANDROID_ID setting.
 */
package com.torbelor.shypark.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * 今天的日期，格式 yyyy-MM-dd
     */
    public static String getNow() {
        // Locale.US keeps the digits ASCII whatever the device language; building a fresh
        // formatter per call avoids sharing a SimpleDateFormat, which isn't thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 设备ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
