/*
 * Adds the keep-screen-on flag to the window of Utils.appActivity, which must already be set when
 * this runs.
 */
package com.cocos.game;

import android.view.WindowManager;

/**
 * Runs on the UI thread for Utils.addWindowFlags: keeps the screen on.
 */
class AddWindowFlagsRunnable implements Runnable {
    @Override
    public void run() {
        Utils.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
