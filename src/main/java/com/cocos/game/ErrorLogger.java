/*
 * Logs msg with the exception's string form appended, at error level under the given tag.
 */
package com.cocos.game;

import android.util.Log;

public class ErrorLogger {
    public static void logError(String msg, Exception e, String tag) {
        Log.e(tag, msg + e);
    }
}
