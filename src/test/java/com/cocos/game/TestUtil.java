package com.cocos.game;

import org.robolectric.shadows.ShadowLog;

/** What the engine stand-in logged as received by the script side. */
final class TestUtil {
    static boolean scriptReceived(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsbBridge")) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
