/*
 * Stand-in for the Cocos engine's script evaluator (the game's JavaScript can't be had here): it
 * writes the script that the engine would run to the log.
 */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    private static final String TAG = "CocosJavascriptJavaBridge";

    public static void evalString(String value) {
        // Only logs; the engine evaluates the script.
        Log.d(TAG, value);
    }
}
