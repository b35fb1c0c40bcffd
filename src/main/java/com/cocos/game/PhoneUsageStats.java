/*
 * Checks and requests usage access, and reads the usage event log to decide whether the user
 * stayed in this app. focusHeld scans the MOVE_TO_FOREGROUND events of the last millis ms and
 * fails on the first one from another app. isOtherApp, also used by CdTimerRunnable, excludes this
 * app, the home screen and the special black list, and the static wList when asked to.
 * applyPermission stores its request code so the result can later be matched through
 * getRequestCode.
 */
package com.cocos.game;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage access and the checks of which apps came to the foreground.
 */
public class PhoneUsageStats {
    private static final String TAG = "PhoneUsageStats";
    /** The game's white list of package names. */
    public static List<String> wList = new ArrayList<>();
    private final AppActivity activity;
    /**
     * Holds -1 until applyPermission records the code it opened the settings screen with.
     */
    private int requestCode = -1;

    public PhoneUsageStats(AppActivity activity) {
        this.activity = activity;
    }

    public void applyPermission(int requestCode) {
        this.requestCode = requestCode;
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean checkForPermission() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT, which defers to the manifest permission, reads as not granted.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public boolean handleQueryUsageStats(int millis) {
        return focusHeld(millis, false);
    }

    /**
     * Same check as handleQueryUsageStats, except that apps in wList do not break the focus; the
     * login variant below behaves the same.
     */
    public boolean handleQueryUseWhiteList(int millis) {
        return focusHeld(millis, true);
    }

    public boolean handleLoginQueryUsageStats(int millis) {
        return focusHeld(millis, true);
    }

    /**
     * Whether packageName is another app: not this one, the home screen or the special black list,
     * nor, with useWhiteList, in the white list.
     */
    static boolean isOtherApp(Context context, String packageName, boolean useWhiteList) {
        return !packageName.equals(context.getPackageName()) && !Utils.isHome(packageName)
                && !Utils.checkInSpecialBlackList(packageName) && !(useWhiteList && wList.contains(packageName));
    }

    /**
     * True when no other app came to the foreground in the last millis ms.
     */
    private boolean focusHeld(int millis, boolean useWhiteList) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // A millis of 0 gives an empty window, so the result is true. Since millis is an int, the
        // window is at most about 24.8 days.
        UsageEvents events = usageStatsManager.queryEvents(time - millis, time);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            String packageName = event.getPackageName();
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND || !isOtherApp(activity, packageName, useWhiteList)) {
                continue;
            }
            Log.d(TAG, "focusHeld other app: " + packageName);
            return false;
        }
        return true;
    }
}
