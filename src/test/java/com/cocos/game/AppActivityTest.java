package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startHandsActivityToUtilsAndForwardsLifeCycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), Utils.appActivity);
        assertTrue(Utils.checkIsInForeGround());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("actionScreenOnPause"));
        controller.stop();
        assertFalse(Utils.checkIsInForeGround());
        controller.restart();
        assertTrue(Utils.checkIsInForeGround());
    }
}
