/*
 * On the alarm, flags the app as launched, releases the timer setting in preferences, then
 * broadcasts "broadcast_timer".
 */
package io.lanrilix.video.browser.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.lanrilix.video.browser.BaseApplication;

public class AlarmBroadCastReceiver extends BroadcastReceiver {

    /**
     * Static, so it lives only for the process and is never reset here.
     */
    public static boolean isLaunched = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        isLaunched = true;

        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();

        baseApplication.getSPController().setSettingTimerRelease();
        context.sendBroadcast(
                new Intent(
                        "broadcast_timer"
                )
        );
    }
}
