package io.lanrilix.video.browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.data.ChannelItem;

import java.util.concurrent.ThreadPoolExecutor;

import standin.web.StandInServer;

/**
 * Starts the stand-in servers and lets the app's background loads and main-thread work finish;
 * with the view and data helpers that several tests share.
 */
public final class TestSupport {
    private TestSupport() {}

    /** Stored as SearchChannelActivity stores a result: random id, the YouTube id as CId. */
    public static void store(String id, String cid, String title, String group) {
        BaseApplication.getInstance().getDBController().insertOrUpdateChannelItem(new ChannelItem().setChannelId(id)
                .setChannelCId(cid).setChannelTitle(title).setChannelGroup(group));
    }

    /** The list laid out on a 1080x1920 screen, so that its rows are child views. */
    public static RecyclerView rows(View root, int id) {
        RecyclerView lv = root.findViewById(id);
        // Without measure and layout a RecyclerView has no child views and getChildAt returns
        // null. Only the rows that fit in 1920 px become children.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void startStandIns() {
        StandInServer.start();
    }

    /**
     * Runs the main looper until no AsyncTask is running or queued and nothing has run on the main
     * looper for half a second (at most 30 s).
     */
    public static void settle() {
        // On Android this executor is a ThreadPoolExecutor, which exposes the active count and
        // queue read below.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            // Background work running or waiting restarts the half second of quiet, since its
            // result will be posted to the main looper.
            if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // Runs everything queued on the main looper now. What that work posts is caught on
                // a later pass.
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns early without restoring the interrupt flag.
                return;
            }
        }
    }
}
