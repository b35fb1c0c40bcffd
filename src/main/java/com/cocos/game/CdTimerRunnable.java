/*
 * Drives two repeating timers for TrainTimerService, chosen by kind. Kind 0 counts down the shared
 * static popupWindowCdTime once per tick and refreshes the popup. It then shows the success or
 * fail text, or reposts itself on popupWindowHandler. Any other kind checks the top app, opens the
 * float view when another app is on top, and asks the service to keep polling after 1000 ms.
 */
package com.cocos.game;

import android.util.Log;

/**
 * Kind 0: one tick of the popup's cooldown. Kind 1: one tick of the usage polling, which opens the
 * popup when another app is on top.
 */
public class CdTimerRunnable implements Runnable {
    private static final String TAG = "TrainTimerService";
    private final TrainTimerService service;
    private final int kind;

    public CdTimerRunnable(TrainTimerService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            popupWindowTick();
        } else {
            queryUsageTick();
        }
    }

    private void popupWindowTick() {
        // Clamped at zero, so repeated ticks never drive the cooldown below zero.
        if (TrainTimerService.popupWindowCdTime > 0) {
            TrainTimerService.popupWindowCdTime--;
        }
        service.showPopupWindowCdDesc();
        service.showPopupWindowImage();
        Log.d(TAG, "popupWindowTick popupWindowCdTime: " + TrainTimerService.popupWindowCdTime);
        // The success check comes first, so an ended countdown wins even if the cooldown reached
        // zero on the same tick. Type 3 counts up and never succeeds here.
        if (service.currentTimerType != 3 && service.getLastTrainTime() <= 0) {
            // The focus held until the countdown ended.
            setPopupDescText(Utils.popupWindowSuccessWord);
        } else if (TrainTimerService.popupWindowCdTime <= 0) {
            // The user did not come back in time.
            Utils.popupWindowAlreadyFail = true;
            setPopupDescText(Utils.popupWindowFailWord);
        } else {
            TrainTimerService.popupWindowHandler.postAtTime(this, service.getTimerPostAtNextTime());
        }
    }

    private void setPopupDescText(String text) {
        // Without overlay permission there is no popup to write on.
        if (service.mFloatLayout != null) {
            service.setPopupDescText(text);
        }
    }

    private void queryUsageTick() {
        String topApp = Utils.getTopApp(service);
        if (topApp != null && !topApp.isEmpty() && PhoneUsageStats.isOtherApp(service, topApp, true)) {
            Log.d(TAG, "queryUsageTick other app on top: " + topApp);
            service.createFloatView();
        }
        service.continueToQueryUsageStatsTimer(1000);
    }
}
