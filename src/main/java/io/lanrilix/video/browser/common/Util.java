/*
 * Static helpers shared across the app for fragment and dialog handling, keyboard and rotation
 * control, time and date text, hashing, JSON reads, entity unescaping, video-id extraction and a
 * custom toast. The class keeps no state other than the hex digit table and the date formatters,
 * which are created once when the class loads and shared by every caller. Some helpers build on
 * others: addf looks up through ff, and sdf calls hdf, which looks up through fdf, so an existing
 * dialog is dismissed before a new one is shown under the same tag.
 */
package io.lanrilix.video.browser.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseDialogFragment;
import io.lanrilix.video.browser.base.BaseFragment;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class for common task
 */
public final class Util {

    /**
     * Hex digits indexed by nibble value 0 to 15; toHexString reads two of them per byte, so its
     * output is upper case.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Anything that is not an Activity is cast to Fragment, so any other type throws
     * ClassCastException, and a fragment that is not attached can give null.
     */
    public static Activity getActivity(Object object) {
        return object instanceof Activity ? ((Activity)object) : ((Fragment)object).getActivity();
    }

    /**
     * smallestScreenWidthDp is the shorter screen side, so the answer stays the same when the
     * device rotates.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * Looks up the app's own package; if the lookup fails, it returns the fixed text "0.0.0"
     * instead of throwing.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * Pins the current orientation, but the sensor variants still allow a 180 degree flip within
     * it. Any other orientation value leaves the request unchanged. unlockRotation undoes this.
     */
    public static void lockRotatation(Activity activity) {
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
    }

    /**
     * UNSPECIFIED hands the orientation choice back to the system.
     */
    public static void unlockRotation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The soft keyboard is tied to a window token, which comes from the focused view; with no
     * focused view, nothing happens.
     */
    public static void hideKeyBoard(Activity activity) {
        InputMethodManager inputMethodManager;
        inputMethodManager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Clears focus before hiding, so the view does not pull the keyboard back up.
     */
    public static void hideKeyBoard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first so the keyboard has a target. toggleSoftInput flips the current
     * state, so if the keyboard is already shown this call can hide it.
     */
    public static void showKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Returns the fragment already registered under the tag if there is one; otherwise it builds
     * one through the creator and adds it to the creator's frame under that tag. commit() only
     * schedules the transaction, so findFragmentByTag sees the new fragment only after the
     * transaction runs.
     */
    public static <T extends BaseFragment> T addf(FragmentManager fragmentManager, String tag, BaseFragment.BaseFragmentCreator<T> creator) {
        T fragment = (T) ff(fragmentManager, tag);
        if (fragment != null) return fragment;
        fragment = creator.create();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(creator.getFrameId(), fragment, tag);
        ft.commit();
        return fragment;
    }

    /**
     * Returns null when the manager or tag is null, or when no fragment has the tag. The generic
     * cast is unchecked, so the caller receives whatever fragment holds the tag.
     */
    public static <T extends BaseFragment> T ff(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null && tag != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            try {
                return (T) fragment;
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Same lookup as ff for dialog fragments, with no logging.
     */
    public static <T extends BaseDialogFragment> T fdf(FragmentManager fragmentManager, String tag) {
        if (fragmentManager != null && tag != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            try {
                return (T) fragment;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * dismissAllowingStateLoss lets this run after the host has saved its state without throwing,
     * at the cost of the dismissal not being restored.
     */
    public static void hdf(FragmentManager fragmentManager, String tag) {
        DialogFragment dialogFragment = fdf(fragmentManager, tag);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Runs only when the manager, the dialog and its tag are all non-null. Any dialog already
     * under the same tag is dismissed first, so only one of them stays, and any exception thrown
     * by show is swallowed.
     */
    public static void sdf(FragmentManager fragmentManager, BaseDialogFragment dialogFragment) {
        if (fragmentManager != null && dialogFragment != null && dialogFragment.getDialogTag() != null) {
            hdf(fragmentManager, dialogFragment.getDialogTag());

            try {
                dialogFragment.show(fragmentManager, dialogFragment.getDialogTag());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Days are shown only when there is at least one whole day, and hours wrap at 24. Example:
     * 90061000 ms is 1 day, 1 h, 1 min, 1 s, which gives "1d 01:01:01"; 3661000 ms gives
     * "01:01:01".
     */
    public static String getCountDownDateString(long millis) {
        long unixSeconds = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minSeconds = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long secSeconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if(days> 0) {
            return String.format("%dd %02d:%02d:%02d", days, unixSeconds, minSeconds, secSeconds);
        } else {
            return String.format("%02d:%02d:%02d", unixSeconds, minSeconds, secSeconds);
        }
    }

    /**
     * Formats the seconds field (0 to 59, unpadded) of the instant millis after the epoch, in the
     * default time zone.
     */
    public static String getCountDownSecString(long millis) {
        return cdSecFormat.format(new Date(millis));
    }

    /**
     * Hours are not wrapped at 24 and are shown only when non-zero. Example: 3725000 ms gives sec
     * 3725, min 62, hour 1, then sec 5 and min 2, so the result is "01:02:05"; 125000 ms gives
     * "02:05".
     */
    public static String convertToStringTime(long milliseconds) {
        long sec = milliseconds / 1000;
        long min = sec / 60;
        long hour = min / 60;
        sec = sec - (min * 60);
        min = min - (hour * 60);
        String text = hour > 0 ? "%02d:%02d:%02d" : "%02d:%02d";
        return hour > 0 ? String.format(text, hour, min, sec) : String.format(text, min, sec);
    }

    /**
     * The scale is densityDpi / 160, and the float cast keeps the division from truncating.
     * Example: at 480 dpi, 10 dp gives 30 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Masking and shifting keep each nibble in the range 0 to 15 even for negative bytes, so byte
     * -1 becomes "FF".
     */
    public static String toHexString(byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * getBytes uses the platform default charset. A successful digest gives 64 hex characters; if
     * SHA-256 is unavailable, a fixed 32-character string is returned instead.
     */
    public static String sha256(String text) {
        byte[] raw = text.getBytes();
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(raw);
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return "00000000000000000000000000000000";
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null, and both cases return null here;
     * any other value is converted to a string by optString.
     */
    public static String optString(JSONObject object, String key) {
        if (object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }

    /**
     * Same as the object form, keyed by index; an index past the end also counts as null.
     */
    public static String optString(JSONArray object, int index) {
        if (object.isNull(index)) {
            return null;
        }
        return object.optString(index);
    }

    public static String getTimeString(long millis) {
        return convertToStringTime(millis);
    }

    /**
     * Full weekday name, full month name, two-digit day and year, always in US English whatever
     * the device locale; isToday and isYesterday compare against this format.
     */
    public static String getDateString(long millis) {
        return dateFormat.format(new Date(millis));
    }

    /**
     * kk is the hour of day from 1 to 24, so midnight shows as 24.
     */
    public static String getFullDateString(long millis) {
        return format.format(new Date(millis));
    }

    public static String getUpcomingDateString(long millis) {
        return upcomingFormat.format(new Date(millis));
    }

    public static String getDay(long millis) {
        return dayFormat.format(new Date(millis));
    }

    /**
     * Uses kk, so midnight gives "24", not "00".
     */
    public static String getHour(long millis) {
        return hourFormat.format(new Date(millis));
    }

    public static String getMonth(long millis) {
        return monthFormat.format(new Date(millis));
    }

    public static String getDay2(long millis) {
        return dayFormat2.format(new Date(millis));
  }

    /**
     * Compares case-insensitively against today's getDateString text, so the argument must use
     * that same pattern to ever match.
     */
    public static boolean isToday(String dateString) {
        String todayString = Util.getDateString(System.currentTimeMillis());
        return todayString.equalsIgnoreCase(dateString);
    }

    /**
     * The argument is read as milliseconds, and hours wrap at 24, so whole days are dropped:
     * 90061000 gives "1 hr 01 min 01 sec".
     */
    public static String convertSecondsToHMmSs(long time) {
        long hours = TimeUnit.MILLISECONDS.toHours(time) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(time) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60;
        return String.format("%d hr %02d min %02d sec",  hours, minutes, seconds);
    }

    /**
     * Subtracts 86,400,000 ms, which fits in an int, from the current time and formats the result
     * the same way as isToday.
     */
    public static boolean isYesterday(String dateString) {
        long time = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
        String yesterdayString = Util.getDateString(time);
        return yesterdayString.equalsIgnoreCase(dateString);
    }

    /**
     * Expects an hour from 0 to 23. The 12-hour value is hour mod 12, and the hour is not padded.
     * Examples: (13, 5) gives "PM 1:05", (0, 30) gives "AM 0:30", (12, 0) gives "PM 0:00".
     */
    public static String getTimerString(int hour, int minute) {
        int ampm = hour / 12;
        hour = hour % 12;
        String ampmString = ampm > 0 ? "PM " : "AM ";
        String hourString = hour + ":";
        String minuteString = String.format("%02d", minute);
        return ampmString + hourString + minuteString;
    }

    /**
     * 타이틀에 특수문자가 들어온 경우 변경해주는 역할.
     */
    public static String parseSpecial(String title) {
        // Only five entities, each in named and decimal form, are decoded; any other entity stays
        // as it is. A null title throws NullPointerException.
        String temp = title;
        temp = temp.replace("&quot;",  "\"");
        temp = temp.replace("&#34;",  "\"");
        // Each entity is replaced in one pass in this order, so "&amp;lt;" becomes "<" rather than
        // "&lt;".
        temp = temp.replace("&amp;",  "&");
        temp = temp.replace("&#38;",  "&");

        temp = temp.replace("&lt;",  "<");
        temp = temp.replace("&#60;",  "<");

        temp = temp.replace("&gt;",  ">");
        temp = temp.replace("&#62;",  ">");

        temp = temp.replace("&apos;",  "'");
        temp = temp.replace("&#39;",  "'");
        return temp;
    }

    /**
     * These formatters are created once at class load and shared by every call; the Locale.US ones
     * give English names on any device.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("d MMM", Locale.US);
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("kk", Locale.getDefault());
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM, dd, yyyy", Locale.US);
    private static SimpleDateFormat dayFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Built without an explicit locale, so it uses the default locale at class load.
     */
    private static SimpleDateFormat upcomingFormat = new SimpleDateFormat("yy. M. d. kk:mm");
    private static SimpleDateFormat cdSecFormat = new SimpleDateFormat("s", Locale.getDefault());

    /**
     * The lookbehind requires one of the listed URL markers but leaves it out of the match, which
     * then runs up to the first '#', '&', '?' or newline. Only the first match is used, and the
     * result is null when nothing matches.
     */
    public static String extractYTId(String ytUrl) {
        String vId = null;
        Pattern pattern = Pattern.compile(
                "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        Matcher matcher = pattern.matcher(ytUrl);
        if (matcher.find()){
            vId = matcher.group();
        }
        TextUtils.isEmpty(vId);
        return vId;
    }

    public static void showToast(Activity activity, String message, boolean isSuccess)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a non-null root, inflate attaches the layout to that root and returns the root;
        // when the activity has no view with that id, the root is null and the inflated layout
        // itself is returned.
        View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        TextView text = layout.findViewById(R.id.text_message);
        text.setText(message);

        // The application context is used so the toast does not hold on to the activity.
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


}
