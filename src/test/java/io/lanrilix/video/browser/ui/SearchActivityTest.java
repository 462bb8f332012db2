/*
 * Drives SearchActivity through its edit box, search button, result list and keyword history,
 * waiting on the loading overlay so each fetch finishes before a check. start() settles before and
 * after building the screen, and search() advances the looper clock, types, taps and waits. row()
 * and keywords() scroll rows into view before reading them. The tests cover paging, playing a
 * result, the keyword history with its confirm dialog, and the promo banner.
 */
package io.lanrilix.video.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.data.KeywordItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

/** Video search on the stand-in data, started with the plain intent its callers send. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    private static SearchActivity start() {
        TestSupport.settle(); // BaseApplication's promo list arrives from the Firebase stand-in
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        // Settling again after building lets the screen's first loads finish before the caller
        // checks anything.
        TestSupport.settle();
        return activity;
    }

    /** Settles until the loading overlay, shown while a fetch runs, is gone. */
    static void settle(Activity activity) {
        // Runs TestSupport.settle at least once, then repeats while the overlay is visible, giving
        // up after 30 s.
        long end = System.currentTimeMillis() + 30000;
        do {
            TestSupport.settle();
        } while (activity.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
    }

    /** Types and taps search; the clock moves on first so that keyword times differ. */
    static void search(Activity activity, String keyword) {
        // Idling the looper for a second also runs any task due within that second before the new
        // search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) activity.findViewById(R.id.edit_search)).setText(keyword);
        activity.findViewById(R.id.button_search).performClick();
        settle(activity);
    }

    static View row(Activity activity, int lvId, int position) {
        RecyclerView lv = activity.findViewById(lvId);
        // Scrolling and settling first gives the position a view holder to read.
        lv.scrollToPosition(position);
        settle(activity);
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> keywords(Activity activity) {
        List<String> list = new ArrayList<>();
        // Reads the history rows in adapter order, scrolling each into view, so the list comes
        // back in the order the screen shows it.
        int count = ((RecyclerView) activity.findViewById(R.id.lv_search_history)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.add(((TextView) row(activity, R.id.lv_search_history, i).findViewById(R.id.text_keyword)).getText().toString());
        }
        return list;
    }

    static DBController db() {
        return ((BaseApplication) RuntimeEnvironment.getApplication()).getDBController();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchesVideosPagesOnAtTheEndAndPlaysATappedResult() {
        SearchActivity activity = start();
        // A keyword of only spaces counts as empty: it gives a toast and no result list.
        search(activity, "   ");
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.search_empty_main), R.id.text_message));
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());

        // Four titles hold "music": page 1 brings three, scrolling to the end fetches page 2.
        search(activity, "music");
        assertEquals(3, activity.resultList.size());
        ((RecyclerView) activity.findViewById(R.id.lv)).scrollBy(0, 2000);
        settle(activity);
        assertEquals(4, activity.resultList.size());
        assertEquals("Road trip music playlist across Texas", activity.resultList.get(3).getTitle());

        // Tapping result 0 fetches its watch page before PlayerActivity starts, which is why the
        // test settles here.
        row(activity, R.id.lv, 0).performClick();
        settle(activity);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<TodayVideosItem> items = (ArrayList<TodayVideosItem>) play.getSerializableExtra("VIDEO_ITEMS");
        // The tapped video, then the watch page's 6 related videos.
        assertEquals(7, items.size());
        assertEquals("SeoulBeat01", items.get(0).getVideoId());
    }

    @Test
    public void keywordHistorySearchesAgainAndDeletesAfterAsking() {
        // A type 1 keyword is seeded before the screen opens, yet the empty history layout still
        // shows, so this screen lists another type.
        db().insertOrUpdateKeywordItem(new KeywordItem().setKeywordKey("beats").setKeywordCount(1).setKeywordType(1).setKeywordAt(1L));
        SearchActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());

        search(activity, "jazz");
        search(activity, "busan");
        // Back from the results hides the result list and shows the keyword history, newest first:
        // busan, then jazz.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());
        assertEquals(Arrays.asList("busan", "jazz"), keywords(activity));

        // Tapping jazz searches it again and moves it to the top.
        row(activity, R.id.lv_search_history, 1).performClick();
        settle(activity);
        assertEquals("Rainy day cafe jazz music", activity.resultList.get(0).getTitle());
        assertEquals(Arrays.asList("jazz", "busan"), keywords(activity));

        // Deleting row 1, busan, leaves only jazz.
        row(activity, R.id.lv_search_history, 1).findViewById(R.id.button_delete).performClick();
        assertEquals(Arrays.asList("jazz"), keywords(activity));

        // Delete-all asks first: cancel keeps the history, delete clears the video keywords only.
        for (int button : new int[] {R.id.button_negative, R.id.button_positive}) {
            activity.findViewById(R.id.button_delete_all).performClick();
            TestSupport.settle();
            MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
            assertEquals(activity.getString(R.string.message_search_history_remove),
                    ((TextView) dialog.getDialog().findViewById(R.id.text_message)).getText().toString());
            dialog.getDialog().findViewById(button).performClick();
            TestSupport.settle();
            // Cancel leaves 1 keyword; confirm leaves none.
            assertEquals(button == R.id.button_negative ? 1 : 0, keywords(activity).size());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        // The seeded type 1 keyword outlasts delete-all.
        assertEquals("beats", db().getKeywordItemsByType(1).get(0).getKeywordKey());
    }

    @Test
    public void promoFromTheAdListLogsItsImpressionAndStaysClosedOnReopen() {
        List<String> messages = Arrays.asList(
                "Learn Korean with K-pop lyrics", "Sing along and learn new words", "Lyrics while you listen");
        SearchActivity activity = start();
        assertEquals(View.VISIBLE, activity.adRootLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.adLayout2.getVisibility());
        // The banner's title is one of the three messages, so any of them may show.
        assertTrue(messages.contains(activity.adTitle.getText().toString()));

        // The tap logs an ad_impression event under the FirebaseAnalytics tag, opens the store
        // page built from Common.PLAYSTORE_URL and the promo's package name, and hides the banner.
        activity.adLayout.performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ad_impression"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(Common.PLAYSTORE_URL + activity.showAdInfoItem.getPackageName()), store.getData());
        assertEquals(View.GONE, activity.adRootLayout.getVisibility());

        // Closed for a day: the next visit shows no banner.
        SearchActivity again = start();
        assertEquals(View.GONE, again.findViewById(R.id.layout_root_ad_a).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layout_root_ad_b).getVisibility());
    }
}
