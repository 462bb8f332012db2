package io.lanrilix.video.browser.common;

import android.util.Log;

/**
 * Log output for the app. DEBUG_MODE is the debug switch: it also turns off the installed-app ad
 * filter and resets the group-init flag on launch.
 */
public class LogUtil {
    public static boolean DEBUG_MODE = false;

    /**
     * All output goes at debug level under this one tag, so filtering logcat on it shows
     * everything the app logs through here.
     */
    private static final String TAG = "VideoBrowser";

    /**
     * Callers often pass exception messages, which can be null; "" + msg logs them as "null".
     */
    public static void log(String msg) {
        Log.d(TAG, "" + msg);
    }
}
