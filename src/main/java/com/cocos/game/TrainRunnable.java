/*
 * Ends silently once a countdown type has no time left. Otherwise it passes the seconds elapsed
 * since this runnable was created to continueToStartTrainTimer.
 */
package com.cocos.game;

import android.os.SystemClock;
import android.util.Log;

/**
 * One tick of the train countdown (type 3 counts up), posted by startTrainTimer.
 */
public class TrainRunnable implements Runnable {
    private static final String TAG = "TrainTimerService";
    private final TrainTimerService service;
    private final int type;
    private final String contentText;
    // elapsedRealtime keeps counting while the device sleeps, unlike the handler's uptime clock.
    private final long createTime = SystemClock.elapsedRealtime();

    public TrainRunnable(TrainTimerService service, int type, String contentText) {
        this.service = service;
        this.type = type;
        this.contentText = contentText;
    }

    @Override
    public void run() {
        if (type != 3 && service.getLastTrainTime() <= 0) {
            Log.d(TAG, "TrainRunnable countdown end, contentText: " + contentText);
            return;
        }
        // The value is rounded rather than truncated, so 2600 ms since creation counts as 3
        // seconds and 2400 ms counts as 2.
        int diffSeconds = (int) Math.round((SystemClock.elapsedRealtime() - createTime) / 1000.0);
        service.continueToStartTrainTimer(diffSeconds);
    }
}
