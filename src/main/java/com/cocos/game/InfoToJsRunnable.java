/*
 * Passes action and params unchanged to the script side through JsbBridge.sendToScript. Unlike
 * EvalStringRunnable it builds no script text, so nothing needs quoting.
 */
package com.cocos.game;

import com.cocos.lib.JsbBridge;

/**
 * Runs on the game thread for Utils.InfoToJs: hands the action and its params to the script side.
 */
class InfoToJsRunnable implements Runnable {
    private final String action;
    private final String params;

    InfoToJsRunnable(String action, String params) {
        this.action = action;
        this.params = params;
    }

    @Override
    public void run() {
        JsbBridge.sendToScript(action, params);
    }
}
