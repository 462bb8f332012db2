package io.lanrilix.video.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import standin.web.StandInServer;

/** Starts the stand-in servers and lets the app's background loads and main-thread work finish. */
public final class TestSupport {
    private TestSupport() {}

    public static void startStandIns() {
        StandInServer.start();
    }

    /**
     * Runs the main looper until no AsyncTask is running or queued and nothing has run on the main
     * looper for half a second (at most 30 s).
     */
    public static void settle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
            }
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
