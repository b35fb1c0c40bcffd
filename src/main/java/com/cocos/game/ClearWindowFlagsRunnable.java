/*
 * Removes the keep-screen-on flag from the window of Utils.appActivity, undoing
 * AddWindowFlagsRunnable; the activity must already be set.
 */
package com.cocos.game;

import android.view.WindowManager;

/**
 * Runs on the UI thread for Utils.clearWindowFlags: lets the screen turn off again.
 */
class ClearWindowFlagsRunnable implements Runnable {
    @Override
    public void run() {
        Utils.appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
