/*
 * Drives the focus timer service under Robolectric. It covers the notification updated every
 * second, rebinding after the activity is destroyed, and the overlay popup shown when usage stats
 * put another app in front. Time advances through the paused main looper, so idleFor(n) runs n
 * seconds of posted ticks. setUp clears the static service connection before building a fresh
 * activity. The popup tests share leaveDuringCountdown, which grants both permissions, starts a
 * countdown and seeds another app's usage before the first poll.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import game.taptap.focus.civilization.R;

@RunWith(RobolectricTestRunner.class)
public class TrainTimerServiceTest {
    /**
     * Kept so the first test can destroy this activity and check that the service is released.
     */
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestUtil.forgetServiceConnection();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The popups among the window manager's views (the activity's window is there too). */
    private static List<View> popupViews(WindowManager wm) {
        // The shadow's list is copied so that removeIf does not change the window manager's own
        // record.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(view -> view.findViewById(R.id.descText) == null);
        return views;
    }

    private static long homeKeyReceivers() {
        // Counts HomeKeyReceiver registrations on the application; the tests expect one while a
        // popup is shown and none after it is hidden.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof HomeKeyReceiver).count();
    }

    @Test
    public void countdownTicksEachSecondAndStopsAtZero() {
        // coolDownTime 90 shows as "Focus 00:01:30": the content is a prefix followed by HH:MM:SS.
        String focus = "{\"type\":2,\"title\":\"Train\",\"content\":\"Focus \",\"coolDownTime\":90,\"noQueryUsage\":true}";
        Utils.pushCountDownNotification(focus);
        // A second call before the service connects must not crash.
        Utils.pushCountDownNotification(focus);
        // Idling lets the service connect, which sets Utils.myService.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Utils.myService);
        // Type 2 posts under notification id 2, and type 3 below posts under id 3.
        assertEquals("Focus 00:01:30", TestUtil.notificationText(2));
        idleFor(1);
        assertEquals("Focus 00:01:29", TestUtil.notificationText(2));
        // Resetting the remaining time to 5 s means that 10 s later the display sits at 00:00:00
        // rather than going negative, with no tick left pending.
        Utils.updateTrainCoolDownTime(5);
        idleFor(10);
        assertEquals("Focus 00:00:00", TestUtil.notificationText(2));
        assertFalse(TrainTimerService.handler.hasCallbacks(TrainTimerService.runnable));

        // Type 3 counts up.
        Utils.pushCountDownNotification("{\"type\":3,\"title\":\"Train\",\"content\":\"Up \",\"coolDownTime\":0,\"noQueryUsage\":true}");
        idleFor(2);
        assertEquals("Up 00:00:02", TestUtil.notificationText(3));

        // Once the activity is destroyed, the next call binds the service again.
        TrainTimerService first = Utils.myService;
        // Destroying the activity must clear myService; a new activity plus another push then
        // binds a new service instance that starts again from 90 s.
        controller.destroy();
        assertNull(Utils.myService);
        Robolectric.buildActivity(AppActivity.class).setup();
        Utils.pushCountDownNotification(focus);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, Utils.myService);
        assertEquals("Focus 00:01:30", TestUtil.notificationText(2));
    }

    /** Starts a countdown of coolDownTime seconds with usage access and overlay permission, then leaves for another app. */
    private static View leaveDuringCountdown(int coolDownTime) {
        Application app = RuntimeEnvironment.getApplication();
        // The popup needs both usage access and overlay permission, so both are granted here.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        Utils.initPhoneUsageStats();
        Utils.setupPopupWindowInfo("Come back", "Back");
        Utils.initPopupWindowDescWord("Held", "Failed");
        Utils.resetPopupWindowTime();
        Utils.pushCountDownNotification("{\"type\":2,\"title\":\"Train\",\"content\":\"Focus \",\"coolDownTime\":" + coolDownTime + "}");
        shadowOf(Looper.getMainLooper()).idle();

        long now = System.currentTimeMillis();
        // The other app's last use is stamped ten minutes ahead, so it stays the latest use every
        // poll sees during the test.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.other.app")
                        .setFirstTimeStamp(now).setLastTimeStamp(now + 600_000).setLastTimeUsed(now + 600_000).build());
        // One second of ticks runs a poll, which finds com.other.app in front and opens exactly
        // one popup.
        idleFor(1);
        List<View> views = popupViews((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, views.size());
        return views.get(0);
    }

    @Test
    public void leavingForAnotherAppOpensPopupUntilBackOrHome() {
        Application app = RuntimeEnvironment.getApplication();
        // A 600-second countdown keeps running long enough for the failure state to appear.
        View popup = leaveDuringCountdown(600);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals("Come back", ((TextView) popup.findViewById(R.id.descText)).getText().toString());
        assertEquals("Back", ((TextView) popup.findViewById(R.id.backBtn)).getText().toString());
        // The popup text is also posted as a notification with id 1000.
        assertEquals("Come back", TestUtil.notificationText(1000));

        // After 20 s away with the countdown still running, the popup switches to the failure word
        // and sets popupWindowAlreadyFail.
        idleFor(20);
        assertEquals("Failed", ((TextView) popup.findViewById(R.id.descText)).getText().toString());
        assertTrue(Utils.popupWindowAlreadyFail);

        // Back reopens AppActivity, removes the popup and unregisters the home-key receiver.
        popup.findViewById(R.id.backBtn).performClick();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popupViews(wm).isEmpty());
        assertEquals(0, homeKeyReceivers());

        // Polling finds the other app again; the home key hides the popup.
        idleFor(1);
        // Each new popup registers its own home-key receiver again.
        assertEquals(1, popupViews(wm).size());
        assertEquals(1, homeKeyReceivers());
        // The receiver reacts to ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" by hiding the
        // popup and unregistering itself.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popupViews(wm).isEmpty());
        assertEquals(0, homeKeyReceivers());
    }

    @Test
    public void popupShowsSuccessWhenTheCountdownEndsFirstAndOppoBackGoesThroughPendingIntent() {
        // With the manufacturer set to OPPO, back takes the PendingIntent path, which must still
        // start AppActivity.
        ShadowBuild.setManufacturer("OPPO");
        View popup = leaveDuringCountdown(5);
        // The 5-second countdown ends before the 20-second failure point, so the popup shows the
        // success word and the fail flag stays false.
        idleFor(5);
        assertEquals("Held", ((TextView) popup.findViewById(R.id.descText)).getText().toString());
        assertFalse(Utils.popupWindowAlreadyFail);

        popup.findViewById(R.id.backBtn).performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popupViews((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).isEmpty());
    }
}
