/*
 * Listens for the close-system-dialogs broadcast and hides the service's popup only when its
 * reason extra is "homekey".
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Leaving the other app for the home screen is allowed: the home key hides the popup.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String TAG = "TrainTimerService";
    private final TrainTimerService service;

    public HomeKeyReceiver(TrainTimerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        Log.d(TAG, "HomeKeyReceiver reason: " + reason);
        // The constants come first in each equals, so a missing action or reason yields false
        // instead of throwing. Any other reason leaves the popup up.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && "homekey".equals(reason)) {
            service.hidePopupWindow();
        }
    }
}
