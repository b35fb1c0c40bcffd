/*
 * Stand-in for the Cocos engine's script bridge (the game's JavaScript can't be had here): it
 * writes what the script side would receive to the log.
 */
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    private static final String TAG = "JsbBridge";

    public static void sendToScript(String action, String params) {
        // Only logs; the engine dispatches to script listeners.
        Log.d(TAG, action + " " + params);
    }
}
