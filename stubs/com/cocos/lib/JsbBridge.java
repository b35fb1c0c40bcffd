/*
 * Stand-in for the Cocos engine's script bridge (the game's JavaScript can't be had here): it
 * writes what the script side would receive to the log.
 */
package com.cocos.lib;

import android.util.Log;

public class JsbBridge {
    private static final String TAG = "JsbBridge";

    public static void sendToScript(String arg0, String arg1) {
        Log.d(TAG, arg0 + " " + arg1);
    }
}
