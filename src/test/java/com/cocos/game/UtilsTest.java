package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app with a launcher activity and an icon. */
    private void installApp(String packageName, String label, int flags) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        pm.getInternalMutablePackageInfo(packageName).applicationInfo.flags |= flags;
        pm.setApplicationIcon(packageName, new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void messagesReachTheScriptSide() {
        Utils.InfoToJs("onFocusEnd", "{\"a\":1}");
        Utils.InfoToJs_evalString("onNative", "it's \"on\"");
        idle();
        assertTrue(TestUtil.scriptReceived("onFocusEnd {\"a\":1}"));
        assertEquals("onNative(\"it\\u0027s \\\"on\\\"\")", ShadowLog.getLogsForTag("CocosJavascriptJavaBridge").get(0).msg);
    }

    @Test
    public void appListIsSentSortedWithoutSystemAppsAndIconsAreSaved() throws Exception {
        installApp("com.zeta", "Zeta", 0);
        installApp("com.alpha", "alpha", 0);
        installApp("com.system", "System", ApplicationInfo.FLAG_SYSTEM);
        Utils.getPKList("en");
        for (int i = 0; i < 500 && !TestUtil.scriptReceived("AppListLoadSuccess"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(TestUtil.scriptReceived("AppListLoadSuccess [{\"appName\":\"alpha\",\"packageName\":\"com.alpha\"},"
                + "{\"appName\":\"Zeta\",\"packageName\":\"com.zeta\"}]"));
        assertTrue(new File(activity.getFilesDir(), "com_alpha.png").exists());
        assertTrue(new File(activity.getFilesDir(), "com_zeta.png").exists());
    }

    @Test
    public void otherAppsAreCheckedAndLaunched() {
        installApp("com.alpha", "alpha", 0);
        assertTrue(Utils.checkAppExist("com.alpha"));
        assertFalse(Utils.checkAppExist("com.none"));
        Utils.launchApp("com.alpha");
        assertEquals("com.alpha.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Utils.launchAppWithParams("com.alpha", "level=3");
        assertEquals("level=3", shadowOf(activity).getNextStartedActivity().getStringExtra("params"));
        Utils.launchApp("com.none");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Utils.launchAppWithParams("com.none", "level=3");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void windowFlagsKeepTheScreenOnThenLetItGo() {
        Utils.addWindowFlags();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Utils.clearWindowFlags();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        Utils.copyTextToClipboard("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void focusMusicLoopsUntilTheFocusTimeThenStops() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Utils.playLoopMusic("audio/focus.mp3", 3);
        MediaPlayer player = Utils.focusMediaPlayer;
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2, Utils.focusMediaCurrentTimes);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(Utils.focusMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        Utils.playLoopMusic("audio/focus.mp3", 60);
        player = Utils.focusMediaPlayer;
        Utils.stopLoopMusic();
        assertNull(Utils.focusMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
