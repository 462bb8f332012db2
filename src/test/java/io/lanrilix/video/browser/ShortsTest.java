/*
 * Covers the Shorts tab on MainActivity's second page, the swipe navigation and result of
 * ShortsPlayerActivity, and SearchShortsActivity. Tabs are opened by moving the ViewPager, then
 * waiting with settleUntil until the fragment's ViewPager2 has items. Taps go through a view
 * holder after a forced layout. Every player start is checked by assertPlayerStarted, which reads
 * the list, index and id extras and the newest shorts entry in the history. The player test builds
 * its own intent and swipes with synthetic touch events sent to the activity.
 */
package io.lanrilix.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.SearchShortsActivity;
import io.lanrilix.video.browser.ui.ShortsPlayerActivity;

/** The Shorts tab, the shorts player and shorts search, on the web stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class ShortsTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** Settles until done, in case a fetch outlasts one quiet spell of the main looper (at most ~10 s). */
    private static void settleUntil(BooleanSupplier done) {
        // The loop stops as soon as done returns true. If it never does, the method returns
        // without failing and leaves the caller's next assertion to report the problem.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) TestSupport.settle();
    }

    private static MainActivity openShortsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The condition is the pager's item count, so a fetch that takes several quiet spells is
        // still waited for.
        settleUntil(() -> ((ViewPager2) main.shortsFragment.getView().findViewById(R.id.viewPager)).getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * A set, so results are compared without depending on order; any duplicate ids collapse into
     * one.
     */
    private static Set<String> ids(List<TodayVideosItem> items) {
        Set<String> ids = new HashSet<>();
        for (TodayVideosItem item : items) ids.add(item.getVideoId());
        return ids;
    }

    /** Taps the row at position; the row must be laid out. */
    private static void tap(RecyclerView lv, int position) {
        // A fixed 480x800 measure and layout makes the view holder exist.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // tap would then throw.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        lv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Checks the player intent and that the tapped short went into the history as a short. */
    private static ArrayList<TodayVideosItem> assertPlayerStarted(Intent started, int index, int size) {
        assertEquals(ShortsPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The id extra must match the item at the index extra, so the player's list, index and id
        // agree.
        ArrayList<TodayVideosItem> list = started.getParcelableArrayListExtra("intent_shorts_list");
        assertEquals(size, list.size());
        assertEquals(index, started.getIntExtra("intent_shorts_index", -1));
        assertEquals(list.get(index).getVideoId(), started.getStringExtra("intent_shorts_id"));
        // Entry 0 of the shorts history must be the tapped short, so the newest entry is expected
        // first.
        List<TodayVideosItem> history = BaseApplication.getInstance().getDBController()
                .getTodayVideoItemsByVideoType("video_type_shorts");
        assertEquals(list.get(index).getVideoId(), history.get(0).getVideoId());
        return list;
    }

    @Test
    public void shortsTabListsTrendingShortsAndThePlayerResultBringsThePagerBack() {
        MainActivity main = openShortsTab();
        ViewPager2 pager = main.shortsFragment.getView().findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getItemCount());

        // Child 0 of a ViewPager2 is its inner RecyclerView; tapping position 1 must start the
        // player at index 1 of the 4 shorts.
        tap((RecyclerView) pager.getChildAt(0), 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        ArrayList<TodayVideosItem> list = assertPlayerStarted(started, 1, 4);
        // The stand-in's kr trending page carries the shorts of its three channels.
        assertEquals(new HashSet<>(Arrays.asList("SeoulShrt01", "SeoulShrt02", "HanShort001", "GGShort0001")), ids(list));

        // Hands the fragment a player result as if the user had left the player at index 3; the
        // fragment turns the pager to that page.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("intent_shorts_index", 3));
        TestSupport.settle();
        assertEquals(3, pager.getCurrentItem());
    }

    /**
     * Sends a down, one move halfway and an up 60 ms later at x 150. A fromY larger than toY is an
     * upward swipe; for example 400 goes to 250 and then 100.
     */
    private static void fling(Activity activity, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 150, (fromY + toY) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, toY, 0));
    }

    @Test
    public void playerSwipesThroughTheListWrappingAtBothEndsAndBackReturnsTheIndex() {
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        for (String id : new String[] {"SeoulShrt01", "HanShort001", "GGShort0001"}) {
            TodayVideosItem item = new TodayVideosItem();
            item.setVideoId(id);
            items.add(item);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortsPlayerActivity.class)
                .putParcelableArrayListExtra("intent_shorts_list", items)
                .putExtra("intent_shorts_index", 2)
                .putExtra("intent_shorts_id", "GGShort0001");
        // The player starts on index 2, the last of the three items.
        ShortsPlayerActivity player = Robolectric.buildActivity(ShortsPlayerActivity.class, intent).setup().get();

        fling(player, 400, 100); // up: past the end to 0
        fling(player, 100, 400); // down: below 0 to the last, 2
        fling(player, 100, 400); // down: 1
        player.onBackPressed();

        // Back finishes the player with RESULT_OK and the index it reached after the three swipes
        // traced above.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("intent_shorts_index", -1));
    }

    @Test
    public void searchButtonOpensShortsSearchWhichListsTheShortsOfResultsAndPlaysATappedOne() {
        MainActivity main = openShortsTab();
        main.shortsFragment.getView().findViewById(R.id.button_search).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchShortsActivity.class.getName(), searchIntent.getComponent().getClassName());

        // Robolectric only records started activities, so the recorded intent is replayed into a
        // new SearchShortsActivity.
        SearchShortsActivity search = Robolectric.buildActivity(SearchShortsActivity.class, searchIntent).setup().get();
        EditText edit = search.findViewById(R.id.edit_search);
        View searchButton = search.findViewById(R.id.button_search);
        RecyclerView lv = search.findViewById(R.id.lv);
        assertEquals(search.getString(R.string.hint_search_shorts), edit.getHint().toString());
        // A blank keyword is refused with the empty text.
        edit.setText("  ");
        searchButton.performClick();
        // The toast uses a custom view; its text_message holds the refusal text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_message);
        assertEquals(search.getString(R.string.search_shorts_empty_main), toast.getText().toString());

        // "one" is in two short titles ("Impossible jump in one try", "Phone battery myth busted").
        edit.setText("one");
        searchButton.performClick();
        // The search fetch is awaited the same way as the tab's first load.
        settleUntil(() -> lv.getAdapter().getItemCount() > 0);
        assertEquals(2, lv.getAdapter().getItemCount());

        tap(lv, 0);
        // Tapping the first result starts the player at index 0 of the 2 results, and records that
        // short in the history.
        ArrayList<TodayVideosItem> list = assertPlayerStarted(shadowOf(search).getNextStartedActivity(), 0, 2);
        assertEquals(new HashSet<>(Arrays.asList("GGShort0001", "BkShort0001")), ids(list));

        // A new keyword replaces the results instead of adding to them.
        edit.setText("jump");
        searchButton.performClick();
        settleUntil(() -> lv.getAdapter().getItemCount() > 0);
        // One match for the new keyword; if results were added instead of replaced, the count
        // would be 3.
        assertEquals(1, lv.getAdapter().getItemCount());
    }
}
