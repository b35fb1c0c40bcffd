/*
 * Exercises the usage-access permission flow and the usage queries the game uses to decide whether
 * focus was kept, against Robolectric's shadow UsageStatsManager and AppOpsManager. setUp resets
 * the static white list, initialises usage stats and registers com.launcher as the home activity.
 * Tests then seed foreground events or daily usage stats and call the static Utils queries,
 * passing windows in seconds.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhoneUsageStatsTest {
    private AppActivity activity;
    private ShadowUsageStatsManager usageStats;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        usageStats = shadowOf((UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE));
        // wList is static; a fresh list keeps white-list entries saved by an earlier test from
        // affecting this one.
        PhoneUsageStats.wList = new ArrayList<>();
        Utils.initPhoneUsageStats();
        // A launcher.
        ResolveInfo home = new ResolveInfo();
        // Resolving ACTION_MAIN with CATEGORY_HOME to com.launcher is what lets isHome recognise
        // it later, and lets the launcher's foreground event count as no other app.
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.launcher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    @Test
    public void usageAccessIsAskedForAndDenialReachesTheGame() {
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE));
        // MODE_DEFAULT counts as not granted, so the check must be false before asking.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(Utils.checkUsageStatsPermission());
        // The argument becomes the request code of the settings screen started for result,
        // asserted as 7 below.
        Utils.applyUsageStatsPermission(7);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, request.intent.getAction());
        assertEquals(7, request.requestCode);
        // Backing out of the settings screen with RESULT_CANCELED must tell the script the
        // PACKAGE_USAGE_STATS permission was denied.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("onRequestPermissionsDenied android.permission.PACKAGE_USAGE_STATS"));

        // The check reads the app-op mode on every call, so switching to MODE_ALLOWED makes it
        // true at once.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(Utils.checkUsageStatsPermission());
    }

    @Test
    public void focusHoldsUnlessAnotherAppCameToTheForeground() {
        long now = System.currentTimeMillis();
        // With a 30-second window (now − 30 000 ms onward), c.d at −40 000 ms is outside it, and
        // the launcher at −10 000 ms counts as home, so focus holds.
        usageStats.addEvent(activity.getPackageName(), now - 20_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("com.launcher", now - 10_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usageStats.addEvent("c.d", now - 40_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(Utils.handleQueryUsageStats(30));

        // c.d at −5 000 ms falls inside the window, so focus is lost.
        usageStats.addEvent("c.d", now - 5_000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertFalse(Utils.handleQueryUsageStats(30));
        // The white list is separated by semicolons; once c.d is listed, the white-list and login
        // queries accept it, while the plain query still ignores the list and fails.
        Utils.saveNativeWhiteList("a.b;c.d");
        assertTrue(Utils.handleQueryUseWhiteList(30));
        assertTrue(Utils.handleLoginQueryUsageStats(30));
        assertFalse(Utils.handleQueryUsageStats(30));
    }

    @Test
    public void topAppIsTheLatestUsedInTheLastSecond() {
        // With no usage stats recorded, the top app is the empty string.
        assertEquals("", Utils.getTopApp(activity));
        long now = System.currentTimeMillis();
        // Both apps were used within the last second: com.a at now − 400 ms and com.b at now − 100
        // ms. The latest, com.b, wins.
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.a").setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now - 400).build());
        usageStats.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.b").setFirstTimeStamp(now - 500).setLastTimeStamp(now).setLastTimeUsed(now - 100).build());
        assertEquals("com.b", Utils.getTopApp(activity));

        assertTrue(Utils.isHome("com.launcher"));
        // com.android.systemui is treated as home even though it is not registered as a launcher.
        assertTrue(Utils.isHome("com.android.systemui"));
        assertFalse(Utils.isHome("com.b"));
    }
}
