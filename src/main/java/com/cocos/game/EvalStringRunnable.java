/*
 * Builds the script call action(params) as text and evaluates it through the Cocos bridge.
 */
package com.cocos.game;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

/**
 * Runs on the game thread for Utils.InfoToJs_evalString: calls the script function named action
 * with params as its string argument, quoted as a JSON string.
 */
class EvalStringRunnable implements Runnable {
    private final String action;
    private final String params;

    EvalStringRunnable(String action, String params) {
        this.action = action;
        this.params = params;
    }

    @Override
    public void run() {
        // Gson turns params into a quoted, escaped JSON string, so quotes inside it can't end the
        // argument early. A null params becomes the literal null.
        CocosJavascriptJavaBridge.evalString(action + "(" + new Gson().toJson(params) + ")");
    }
}
