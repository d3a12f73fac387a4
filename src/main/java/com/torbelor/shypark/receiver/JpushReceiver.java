/*
 * Handles JPush broadcasts according to their action. A received notification is only logged. A
 * custom message is logged and turned into a local notification. An opened notification launches
 * IndexActivity with the push extras plus flag 1. receivingNotification uses the app label as the
 * title and the message text as the content, and its tap intent also opens IndexActivity with the
 * same extras. isRunning checks running process names for a package and is not called from
 * onReceive.
 */
package com.torbelor.shypark.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torbelor.shypark.IndexActivity;
import com.torbelor.shypark.R;

import java.util.Date;
import java.util.List;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.i("", "收到了通知");
            // 在这里可以做些统计，或者做些其他工作
            Log.i("", "extra==" + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i("", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Log.i("", "extra==" + bundle.getString(JPushInterface.EXTRA_EXTRA));
            // A custom message shows nothing on screen by itself, so a notification is posted
            // here.
            receivingNotification(context, bundle); // 此处为自定义的发送notification
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent i = new Intent(context, IndexActivity.class);
            // The receiver's context is not an activity, so the new activity must be started in a
            // new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // flag is written into the received extras bundle before the bundle is copied, so
            // IndexActivity gets every push extra plus flag 1.
            bundle.putInt("flag", 1);
            i.putExtras(bundle);
            context.startActivity(i);
        }

    }

    /**
     * Returns true on the first process whose name contains packageName, so a name such as
     * "pkg:remote" also matches. Returns false if none does.
     */
    public boolean isRunning(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.indexOf(packageName) > -1) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    private void receivingNotification(Context context, Bundle bundle) {
        // The pushed message text becomes the notification's content text; the title is set from
        // the app label below.
        String title = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText(title)
                .setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getApplicationName(context));
        // 使用默认的声音、振动和灯光
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 设置点击通知后自动消失
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtras(bundle);
        // The current time cut to an int serves as the request code, so notifications normally get
        // distinct PendingIntents and keep their own extras. If codes collide, FLAG_UPDATE_CURRENT
        // replaces the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A time-based id lets successive notifications stack instead of replacing each other. Two
        // posted in the same millisecond share an id.
        manager.notify((int) new Date().getTime(), notification);
    }

    private String getApplicationName(Context context) {
        // Stays empty if the package lookup fails, giving the notification an empty title.
        String applicationName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }

}
