// Stand-in for the MTA analytics service (com.tencent.stat), which can't be had here: it only logs.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("appKey is empty");
        }
        Log.d("StatService", "start " + sdkVersion);
    }

    public static void onResume(Context context) {
        Log.d("StatService", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("StatService", "pause " + context.getClass().getSimpleName());
    }
}
