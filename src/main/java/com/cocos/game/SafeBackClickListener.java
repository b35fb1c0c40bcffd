/*
 * Builds one immutable PendingIntent for AppActivity when the listener is created. Each tap sends
 * it and then hides the popup, whether or not the send worked.
 */
package com.cocos.game;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

/**
 * The popup's back button on systems that block a plain activity start from the background: it
 * brings the game back through a PendingIntent and hides the popup.
 */
public class SafeBackClickListener implements View.OnClickListener {
    private static final String TAG = "TrainTimerService";
    private final TrainTimerService service;
    private final PendingIntent pendingIntent;

    public SafeBackClickListener(TrainTimerService service) {
        this.service = service;
        Intent intent = new Intent(service, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every listener shares and refreshes the
        // same PendingIntent. FLAG_IMMUTABLE stops the receiving side from filling in the intent.
        pendingIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onClick(View v) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            ErrorLogger.logError("SafeBackClickListener send error: ", e, TAG);
        }
        service.hidePopupWindow();
    }
}
