package com.cocos.game;

import android.view.WindowManager;

/**
 * Runs on the UI thread for Utils.addWindowFlags: keeps the screen on.
 */
class a_2 implements Runnable {
    // Utils only ever builds it with 1.
    a_2(int i) {
    }

    @Override
    public void run() {
        Utils.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
