/*
 * Runs AppActivity through its whole life cycle under Robolectric and checks what Utils sees at
 * each step: that the activity is handed over, the foreground state, the script messages, and that
 * a notification posted while running is gone after destroy.
 */
package com.cocos.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startHandsActivityToUtilsAndForwardsLifeCycle() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), Utils.appActivity);
        assertTrue(Utils.checkIsInForeGround());
        // The script message is checked only after the main looper has run its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("onExactAlarmAuthRefresh"));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUtil.scriptReceived("actionScreenOnPause"));
        controller.stop();
        assertFalse(Utils.checkIsInForeGround());
        controller.restart();
        assertTrue(Utils.checkIsInForeGround());
        Utils.pushNotificationImmediately("{\"type\":5,\"alertId\":7,\"title\":\"Rest\",\"content\":\"Time to rest\"}");
        controller.pause().stop().destroy();
        // No text for id 7 after destroy shows that the notification with alertId 7 was cleared.
        assertNull(TestUtil.notificationText(7));
    }
}
