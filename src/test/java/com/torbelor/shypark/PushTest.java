/*
 * Robolectric tests that send push broadcasts with the JPushInterface actions to the application
 * and check the result: a custom message posts a notification, an opened notification starts
 * IndexActivity, a received notification changes nothing, and JpushReceiver.isRunning matches only
 * the app's own package. The push helper sends one broadcast carrying message "Full" and extra
 * "x", calls App.idle(), and returns the shadow NotificationManager so a test can read the posted
 * notifications or the application's started activities.
 */
package com.torbelor.shypark;

import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbelor.shypark.receiver.JpushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager push(String action) {
        app.sendBroadcast(new Intent(action).putExtra(EXTRA_MESSAGE, "Full")
                .putExtra(EXTRA_EXTRA, "x"));
        App.idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageShowsNotification() {
        Notification n = push(ACTION_MESSAGE_RECEIVED).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full", n.extras.getString(Notification.EXTRA_TEXT));
        // The shadow PendingIntent returns the Intent it wraps, so the test checks the target
        // activity without firing it.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IndexActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void openedStartsIndexInNewTask() {
        push(ACTION_NOTIFICATION_OPENED);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), i.getComponent().getClassName());
        // Comparing getFlags with equality means FLAG_ACTIVITY_NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        assertEquals(1, i.getIntExtra("flag", 0));
        assertEquals("x", i.getStringExtra(EXTRA_EXTRA));
    }

    @Test
    public void receivedChangesNothing() {
        Intent in = new Intent(ACTION_NOTIFICATION_RECEIVED);
        // Checking first that exactly one receiver is registered for this action means the zero
        // count below shows that the receiver ran and posted nothing, not that the broadcast went
        // unhandled.
        assertEquals(1, shadowOf(app).getReceiversForIntent(in).size());
        assertEquals(0, push(in.getAction()).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void isRunningMatchesPackage() {
        assertTrue(new JpushReceiver().isRunning(app, app.getPackageName()));
        assertFalse(new JpushReceiver().isRunning(app, "com.example.other"));
    }
}
