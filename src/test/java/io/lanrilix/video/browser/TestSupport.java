package io.lanrilix.video.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import standin.web.StandInServer;

/** Starts the stand-in servers and lets the app's background loads and main-thread work finish. */
public final class TestSupport {
    private TestSupport() {}

    public static void startStandIns() {
        StandInServer.start();
    }

    /** Runs the main looper until nothing has run on it for half a second (at most 30 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
