/*
 * Checks under Robolectric that the game's notification calls post a notification at once or when
 * a scheduled alarm fires. It also checks that the Android 13 notification permission is requested
 * and that the result of that request is passed on to the script side. Each test starts a fresh
 * AppActivity before calling the static Utils methods. Posted text is read back by notification id
 * through TestUtil.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void pushNotificationImmediatelyPostsIt() {
        // The test expects alertId to become the notification id and content to become its text.
        Utils.pushNotificationImmediately("{\"type\":5,\"alertId\":7,\"title\":\"Rest\",\"content\":\"Time to rest\"}");
        assertEquals("Time to rest", TestUtil.notificationText(7));
    }

    @Test
    public void pushNotificationPostsItWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        // With delaySeconds 60 the alarm must be set for about now + 60 000 ms; the 1000 ms
        // tolerance covers the time spent between reading the clock and scheduling.
        Utils.pushNotification("{\"type\":5,\"alertId\":8,\"title\":\"Later\",\"content\":\"Come back\",\"delaySeconds\":60}");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 1000);
        // Nothing is posted until the alarm fires.
        assertEquals(null, TestUtil.notificationText(8));
        // Firing the PendingIntent by hand stands for the alarm going off; idling the main looper
        // then delivers the resulting broadcast.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Come back", TestUtil.notificationText(8));
    }

    @Test
    public void notificationPermissionIsAskedAndItsResultReachesTheGame() {
        Utils.applyAndroid13NotificationAuth();
        assertEquals(Utils.REQUEST_ANDROID_13_NOTIFICATION_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Requesting alone grants nothing; the check stays false until the shadow application
        // grants POST_NOTIFICATIONS.
        assertFalse(Utils.checkAndroid13NotificationAuth());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(Utils.checkAndroid13NotificationAuth());
        // A result of 0 is PERMISSION_GRANTED, reported to the script as
        // "android13NotificationAuth 0". The cancelled case below is reported as -1, the
        // PERMISSION_DENIED value.
        activity.onRequestPermissionsResult(Utils.REQUEST_ANDROID_13_NOTIFICATION_CODE,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        // Script messages are posted to the main looper, so they only appear in the log after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("android13NotificationAuth 0"));
        // A cancelled request gives empty arrays: not granted.
        activity.onRequestPermissionsResult(Utils.REQUEST_ANDROID_13_NOTIFICATION_CODE, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("android13NotificationAuth -1"));
    }
}
