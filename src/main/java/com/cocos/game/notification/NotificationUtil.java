/*
 * Posts, schedules and clears the game's notifications. initNotify, reached directly or through
 * AlarmReceiver, stores each NotifyObject by type so initCdNotification can later re-post that
 * type with fresh countdown text. buildNotification is the shared builder: it creates the type's
 * channel on every use and attaches a tap intent for obj.activityClass. notifyByAlarm picks an
 * exact or inexact alarm depending on exact-alarm permission. A separate high-importance channel
 * carries the heads-up warning about other apps.
 */
package com.cocos.game.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.cocos.game.AppActivity;
import com.cocos.game.TrainTimerService;
import com.cocos.game.Utils;

import java.util.HashMap;
import java.util.Map;

import game.taptap.focus.civilization.R;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    static final String KEY_NOTIFY_OBJ = "KEY_NOTIFY_OBJ";
    private static final int HEADS_UP_NOTIFICATION_ID = 1000;
    private static final String HEADS_UP_CHANNEL_ID = "my_channel_heads_up";
    /**
     * FLAG_IMMUTABLE is added from Android 12 on, where every PendingIntent must declare its
     * mutability. FLAG_UPDATE_CURRENT lets a new intent with the same request code replace the old
     * one's extras.
     */
    private static final int PENDING_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    /** The last notification of each type, for the countdown's updates. */
    private static final Map<Integer, NotifyObject> notifyObjects = new HashMap<>();

    public static void initNotify(Context context, NotifyObject obj) {
        Log.d(TAG, "initNotify alertId: " + obj.alertId);
        // A later object of the same type replaces the stored one, so countdown updates use the
        // newest title and intent.
        notifyObjects.put(obj.type, obj);
        // Posted under alertId and removed when tapped; two objects with the same alertId replace
        // each other on screen.
        getManager(context).notify(obj.alertId, buildNotification(context, obj, obj.content).setAutoCancel(true).build());
    }

    /** Re-posts the countdown's notification with contentText and the remaining time. */
    public static void initCdNotification(int type, String contentText) {
        NotifyObject obj = notifyObjects.get(type);
        // Nothing of this type has been posted since start, or since onDestroy emptied the map.
        if (obj == null) {
            Log.d(TAG, "initCdNotification no notification of type " + type);
            return;
        }
        // The remaining time is read from the static TrainTimerService.total at the moment of the
        // call.
        String content = contentText + TrainTimerService.stringCoolDownTime(TrainTimerService.total);
        // Posted with the type as its id, marked ongoing so it can't be swiped away, and alerting
        // only once so each tick updates silently.
        getManager(Utils.appActivity).notify(type, buildNotification(Utils.appActivity, obj, content)
                .setOngoing(true).setOnlyAlertOnce(true).build());
    }

    private static NotificationCompat.Builder buildNotification(Context context, NotifyObject obj, String content) {
        // One channel per type; type 3 uses my_channel_03. A null or empty channelName falls back
        // to that id as the visible name.
        String channelId = "my_channel_0" + obj.type;
        String channelName = obj.channelName == null || obj.channelName.isEmpty() ? channelId : obj.channelName;
        createChannel(context, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        Intent intent = new Intent(context, obj.activityClass);
        intent.putExtra("param", obj.param);
        // alertId doubles as the PendingIntent request code, so notifications with different
        // alertIds keep separate param extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(obj.title).setContentText(content)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(PendingIntent.getActivity(context, obj.alertId, intent, PENDING_FLAGS))
                .setWhen(System.currentTimeMillis());
        if (obj.subText != null && obj.subText.trim().length() > 0) {
            builder.setSubText(obj.subText);
        }
        return builder;
    }

    private static void createChannel(Context context, String channelId, String channelName, int importance) {
        // Channels exist only from Android 8 on. Creating an existing channel again is allowed, so
        // this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager(context).createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void clearNotifyMsgById(int id) {
        getManager(Utils.appActivity).cancel(id);
    }

    public static void clearAllNotifyMsg(Context context) {
        getManager(context).cancelAll();
    }

    /** Posts the notification at obj.firstTime; a later call with the same alertId replaces it. */
    public static void notifyByAlarm(Context context, NotifyObject obj) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(KEY_NOTIFY_OBJ, obj);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, obj.alertId, intent, PENDING_FLAGS);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "notifyByAlarm alertId: " + obj.alertId + ", firstTime: " + obj.firstTime);
        // With exact-alarm permission the alarm fires at firstTime even while idle; without it the
        // system may deliver it later. Both use wall-clock time and wake the device.
        if (Utils.checkExactAlarmAuth()) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, obj.firstTime, pendingIntent);
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, obj.firstTime, pendingIntent);
        }
    }

    /** Tells the user, heads-up, that they have left the game for another app. */
    public static void notifyHeadsUpUseOtherApp() {
        Context context = Utils.appActivity;
        createChannel(context, HEADS_UP_CHANNEL_ID, HEADS_UP_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
        // A tap opens AppActivity, and auto-cancel removes the warning.
        PendingIntent intent = PendingIntent.getActivity(context, HEADS_UP_NOTIFICATION_ID,
                new Intent(context, AppActivity.class), PENDING_FLAGS);
        Notification notification = new NotificationCompat.Builder(context, HEADS_UP_CHANNEL_ID)
                .setContentText(Utils.popupWindowDesc)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        getManager(context).notify(HEADS_UP_NOTIFICATION_ID, notification);
    }

    public static void cancelHeadsUpUseOtherApp() {
        clearNotifyMsgById(HEADS_UP_NOTIFICATION_ID);
    }

    public static void requestNotificationPermission() {
        // Below Android 13 the permission does not exist and nothing is requested. The answer
        // returns through AppActivity.onRequestPermissionsResult with this request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Utils.appActivity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    Utils.REQUEST_ANDROID_13_NOTIFICATION_CODE);
        }
    }

    public static boolean checkAndroid13NotificationAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Utils.appActivity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static void onDestroy() {
        // Clears only the stored objects; notifications already posted and alarms already
        // scheduled stay.
        notifyObjects.clear();
    }
}
