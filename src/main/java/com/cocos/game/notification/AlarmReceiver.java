/*
 * Reads the NotifyObject the alarm's intent carries under KEY_NOTIFY_OBJ and posts it through
 * NotificationUtil.initNotify with the receiving context.
 */
package com.cocos.game.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Posts the notification that NotificationUtil.notifyByAlarm scheduled, when its alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every field, activityClass and param included, comes back through Java serialization of
        // NotifyObject.
        NotifyObject obj = (NotifyObject) intent.getSerializableExtra(NotificationUtil.KEY_NOTIFY_OBJ);
        Log.d(TAG, "onReceive alertId: " + obj.alertId);
        NotificationUtil.initNotify(context, obj);
    }
}
