/*
 * Stand-in for the Cocos engine's helper (the engine can't be had here): the main looper plays the
 * game thread, and the started activity's files folder is the writable path.
 */
package com.cocos.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static void runOnGameThread(Runnable runnable) {
        // Posts to the main looper; the engine queues it for its game thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static String getWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }
}
