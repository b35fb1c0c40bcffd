/*
 * Exercises Utils against a fresh AppActivity under Robolectric, one area per test: file sharing,
 * review and store links, device facts, settings screens and their checks, vibration, and values
 * kept across destroy. Most tests act through Utils and then read back the next intent the
 * activity started, changing shadow state in between to flip each check.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndSettingsTest {
    /**
     * The store page prefix that review and market links are compared against.
     */
    private static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=";
    private AppActivity activity;

    @Before
    public void setUp() {
        // A new activity per test, so each test has its own queue of started intents.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Consumes the intent, so each call returns the next one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharedImageGoesThroughTheFileProviderAndSuccessReachesTheGame() throws Exception {
        // The file must exist in the files directory before it is shared.
        new File(activity.getFilesDir(), "shot.png").createNewFile();
        Utils.nativeShare("shot.png");
        // The chooser is started for a result, which is how the success message reaches the game
        // later.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri stream = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider, mapped under files/, not a raw
        // file path.
        assertEquals("content://game.taptap.focus.civilization.fileprovider/files/shot.png", stream.toString());
        // RESULT_OK from the chooser is what makes Utils send nativeShareSuccess to the script.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("nativeShareSuccess"));
    }

    @Test
    public void reviewWithoutAStoreFallsBackToTheStorePageUnlessOnlyInner() {
        // Without a store to review in, onlyInner true starts nothing, while false opens the store
        // page for this package.
        Utils.requestReview(false, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        Utils.requestReview(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLAY_PAGE + activity.getPackageName(), nextStarted().getDataString());
        // openMarketApp builds the same page as a view intent for any package.
        Utils.openMarketApp("com.other");
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(PLAY_PAGE + "com.other", page.getDataString());
    }

    @Test
    public void deviceFacts() {
        assertEquals("1", Utils.getAppVersionCode());
        assertEquals("1.0", Utils.getAppVersionName());
        assertEquals(Build.MODEL, Utils.getMachineName());
        assertEquals(Build.MANUFACTURER, Utils.getMobileType());
        assertEquals(35, Utils.getSdkVersion());
        // An ANDROID_ID that is set is returned as is.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Utils.getMyDeviceId());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000");
        // The assertions here only require a 36-character result that repeats on the next call.
        String uuid = Utils.getMyDeviceId();
        assertEquals(36, uuid.length());
        assertEquals(uuid, Utils.getMyDeviceId());
        // Setting TIME_12_24 to 12 makes is24HourFormat false.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertFalse(Utils.is24HourFormat());
        assertFalse(Utils.hasNotch());
        assertTrue(Utils.isScreenOn());
        assertTrue(Utils.checkIsInForeGround());
    }

    @Test
    public void settingsScreensOpenAndChecksFollowTheirState() {
        Utils.allowInBackground();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
        // A different manufacturer changes which settings screen allowInBackground opens.
        ShadowBuild.setManufacturer("Xiaomi");
        Utils.allowInBackground();
        assertEquals("com.miui.securitycenter", nextStarted().getComponent().getPackageName());

        // Each check starts false, and its apply call opens the matching settings screen. The
        // check turns true only after the shadow state changes, because opening the screen grants
        // nothing.
        assertFalse(Utils.checkPopupWindowPermission());
        Utils.applyPopupWindowPermission();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Utils.checkPopupWindowPermission());

        assertFalse(Utils.checkNotificationUsePermission());
        Utils.applyNotificationUsePermission();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        // The check reads the enabled_notification_listeners setting, and this entry names a
        // component of this package.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                activity.getPackageName() + "/com.cocos.game.Listener");
        assertTrue(Utils.checkNotificationUsePermission());

        assertFalse(Utils.checkBatteryOptimizePermission());
        // checkBatteryPermissionValid is already true while optimization is still applied.
        assertTrue(Utils.checkBatteryPermissionValid());
        Utils.applyBatteryOptimizePermission();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        // applyBatteryOptimizeSetting opens the general list rather than the request for this app.
        Utils.applyBatteryOptimizeSetting();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertTrue(Utils.checkBatteryOptimizePermission());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(Utils.checkExactAlarmAuth());
        Utils.requestExactAlarmAuth();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, nextStarted().getAction());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(Utils.checkExactAlarmAuth());
        // Once exact alarms are allowed, requestExactAlarmAuth starts nothing.
        Utils.requestExactAlarmAuth();
        assertNull(nextStarted());
    }

    @Test
    public void vibrationFollowsItsType() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Type 1 is a pattern of 200, 1000, 1000 and 1000 ms, type 2 a 15 ms pulse, and type 5 a
        // 50 ms pulse.
        Utils.startVibrate(1);
        assertArrayEquals(new long[]{200, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        Utils.startVibrate(2);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());
        Utils.startVibrate(5);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void keptValues() {
        Utils.saveOnDestroyLocal("1234");
        assertEquals("1234", Utils.getOnDestroyLocal());
        // Saving while popupWindowAlreadyFail is true stores 0 instead of the given value.
        // Clearing the flag before idling shows the flag is read at save time.
        Utils.popupWindowAlreadyFail = true;
        Utils.saveOnDestroyLocal("1234");
        Utils.popupWindowAlreadyFail = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", Utils.getOnDestroyLocal());
        // setEnvConfig stores the edition in the static Utils.appEdition.
        Utils.setEnvConfig(Utils.EDITION_FOCUS);
        assertEquals(Utils.EDITION_FOCUS, Utils.appEdition);
    }
}
