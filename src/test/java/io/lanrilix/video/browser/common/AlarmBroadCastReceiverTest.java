/*
 * Calls AlarmBroadCastReceiver.onReceive directly with the application. It checks that the call
 * sets isLaunched, resets both timer settings to -1, and sends a "broadcast_timer" broadcast,
 * which is read as the last intent the shadow application recorded.
 */
package io.lanrilix.video.browser.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.lanrilix.video.browser.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadCastReceiverTest {

    @Test
    public void timerAlarmClearsTheTimerAndTellsTheApp() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, AlarmBroadCastReceiver.class);
        // Registered in the manifest, so the alarm's explicit intent reaches it.
        app.getPackageManager().getReceiverInfo(receiver, PackageManager.GET_META_DATA);

        SPController sp = app.getSPController();
        // A set timer of 1:30, so the reset to -1 can be seen.
        sp.setSettingTimerHour(1);
        sp.setSettingTimerMinute(30);

        new AlarmBroadCastReceiver().onReceive(app, new Intent().setComponent(receiver));

        assertTrue(AlarmBroadCastReceiver.isLaunched);
        assertEquals(-1, sp.getSettingTimerHour());
        assertEquals(-1, sp.getSettingTimerMinute());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked; earlier ones are ignored.
        assertEquals("broadcast_timer", sent.get(sent.size() - 1).getAction());
    }
}
