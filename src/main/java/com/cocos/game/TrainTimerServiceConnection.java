/*
 * Publishes the bound TrainTimerService in the static Utils.myService on connect and clears it on
 * disconnect, so callers must check it for null before use.
 */
package com.cocos.game;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * The connection Utils.pushCountDownNotification binds TrainTimerService with.
 */
class TrainTimerServiceConnection implements ServiceConnection {
    private static final String TAG = "Utils";

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only for the binder TrainTimerService returns, whose MyBinder hands out
        // the service itself.
        Utils.myService = ((TrainTimerService.MyBinder) service).getService();
        Log.d(TAG, "onServiceConnected myService: " + Utils.myService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected");
        Utils.myService = null;
    }
}
