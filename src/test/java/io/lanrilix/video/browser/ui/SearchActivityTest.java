package io.lanrilix.video.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Video search on the stand-in data: results, paging, playing, keyword history and the promo. */
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    static <A extends android.app.Activity> A start(Class<A> type) {
        // BaseApplication's reads of the Firebase stand-in (the promo list) arrive first. The
        // callers (Trend tab, playlist screens, My tab, Library) send a plain intent.
        TestSupport.settle();
        A activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** Types the keyword and taps the search button; the clock moves on so keyword times differ. */
    static void search(android.app.Activity activity, String keyword) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) activity.findViewById(R.id.edit_search)).setText(keyword);
        activity.findViewById(R.id.button_search).performClick();
        settle(activity);
    }

    /** Settles until the screen's loading overlay (shown while a fetch runs) is gone. */
    static void settle(android.app.Activity activity) {
        long end = System.currentTimeMillis() + 30000;
        do {
            TestSupport.settle();
        } while (activity.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
    }

    static View row(android.app.Activity activity, int lvId, int position) {
        RecyclerView lv = activity.findViewById(lvId);
        lv.scrollToPosition(position);
        settle(activity);
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> keywords(android.app.Activity activity) {
        RecyclerView lv = activity.findViewById(R.id.lv_search_history);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getItemCount(); i++) {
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
        SearchActivity activity = start(SearchActivity.class);

        // A blank keyword is refused with a toast and fetches nothing.
        search(activity, "   ");
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.search_empty_main), R.id.text_message));
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());
        assertTrue(db().getKeywordItemsByType(0).isEmpty());

        // Four titles hold "music": page 1 brings three, reaching the end of the list asks for page 2.
        search(activity, "music");
        ((RecyclerView) activity.findViewById(R.id.lv)).scrollBy(0, 2000);
        settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv).getVisibility());
        assertEquals(4, activity.resultList.size());
        assertEquals("Road trip music playlist across Texas", activity.resultList.get(3).getTitle());
        assertEquals("Rainy day cafe jazz music",
                ((TextView) row(activity, R.id.lv, 1).findViewById(R.id.text_title)).getText().toString());

        row(activity, R.id.lv, 0).performClick();
        settle(activity);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("VIDEO_TYPE", -1));
        ArrayList<TodayVideosItem> items = (ArrayList<TodayVideosItem>) play.getSerializableExtra("VIDEO_ITEMS");
        // The tapped video first, then the watch page's 6 related videos.
        assertEquals(7, items.size());
        assertEquals("SeoulBeat01", items.get(0).getVideoId());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void keywordHistoryOfVideoSearchesSearchesAgainAndDeletes() {
        KeywordItem channelKeyword = new KeywordItem().setKeywordKey("beats").setKeywordCount(1).setKeywordType(1).setKeywordAt(1L);
        db().insertOrUpdateKeywordItem(channelKeyword);
        SearchActivity activity = start(SearchActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search_history).getVisibility());

        search(activity, "jazz");
        search(activity, "busan");
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.lv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search_history).getVisibility());
        assertEquals(Arrays.asList("busan", "jazz"), keywords(activity));

        // Tapping a keyword searches it again and moves it to the top.
        row(activity, R.id.lv_search_history, 1).performClick();
        settle(activity);
        assertEquals("Rainy day cafe jazz music", activity.resultList.get(0).getTitle());
        assertEquals(Arrays.asList("jazz", "busan"), keywords(activity));

        row(activity, R.id.lv_search_history, 1).findViewById(R.id.button_delete).performClick();
        TestSupport.settle();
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
            assertEquals(button == R.id.button_negative ? 1 : 0, db().getKeywordItemsByType(0).size());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search_history).getVisibility());
        assertEquals("beats", db().getKeywordItemsByType(1).get(0).getKeywordKey());
    }

    @Test
    public void promoFromTheAdListLogsItsImpressionAndStaysClosedOnReopen() {
        List<String> messages = Arrays.asList(
                "Learn Korean with K-pop lyrics", "Sing along and learn new words", "Lyrics while you listen");
        SearchActivity activity = start(SearchActivity.class);
        assertEquals(View.VISIBLE, activity.adRootLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.adLayout2.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lottie_empty).getVisibility());
        assertTrue(messages.contains(activity.adTitle.getText().toString()));
        assertTrue(messages.contains(activity.adTitle2.getText().toString()));

        activity.adLayout.performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ad_impression"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(Common.PLAYSTORE_URL + activity.showAdInfoItem.getPackageName()), store.getData());
        assertEquals(View.GONE, activity.adRootLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lottie_empty).getVisibility());

        // The banner stays closed for a day.
        SearchActivity again = start(SearchActivity.class);
        assertFalse(again.findViewById(R.id.layout_root_ad_a).getVisibility() == View.VISIBLE
                || again.findViewById(R.id.layout_root_ad_b).getVisibility() == View.VISIBLE);
    }
}
