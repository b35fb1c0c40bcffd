/*
 * Shared helpers for the game tests: they find what reached the script bridge in Robolectric's
 * captured log, read a posted notification's text by id, and clear Utils' static service
 * connection so that a test can bind afresh.
 */
package com.cocos.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

final class TestUtil {
    /** Whether the engine stand-in logged the message as received by the script side. */
    static boolean scriptReceived(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsbBridge")) {
            // A prefix match lets a test check the action and the start of its parameters. Any
            // earlier log line with the same prefix also counts.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the posted notification with that id, null when there is none. */
    static String notificationText(int id) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(id);
        // A notification without EXTRA_TEXT gives the string "null" here, since String.valueOf of
        // a null object returns that.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Utils keeps its service connection across tests in one sandbox: forget it. */
    static void forgetServiceConnection() throws Exception {
        // conn is private, so reflection is needed to reach it; being static, it is set with a
        // null instance.
        Field conn = Utils.class.getDeclaredField("conn");
        conn.setAccessible(true);
        conn.set(null, null);
        Utils.myService = null;
    }
}
