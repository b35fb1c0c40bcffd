/*
 * Returns the user to AppActivity from the service context, then removes the floating window.
 */
package com.cocos.game;

import android.content.Intent;
import android.view.View;

/**
 * The popup's back button: brings the game back to the front and hides the popup.
 */
public class BackClickListener implements View.OnClickListener {
    private final TrainTimerService service;

    public BackClickListener(TrainTimerService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(service, AppActivity.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
        service.hidePopupWindow();
    }
}
