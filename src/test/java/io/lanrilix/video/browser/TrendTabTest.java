/*
 * Exercises MainActivity's first tab: the hot list and playback with related videos, the live
 * shelves, the country sheet and search button, and the promo card whose close time is kept in
 * settings. start() builds a fresh activity, settles, and takes the MainTrendFragment's view from
 * the fragment manager. click and tapRow settle after acting. The tall 2400 dp screen keeps every
 * row a child view, so rowTitles sees all titles, and started() consumes the next started intent.
 */
package io.lanrilix.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.PlayerActivity;
import io.lanrilix.video.browser.ui.SearchActivity;
import io.lanrilix.video.browser.ui.fragment.MainTrendFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

/** The Trend tab, the first tab of MainActivity, on the stand-in data (country kr at first). */
@RunWith(RobolectricTestRunner.class)
// A tall screen lays out every row of a list.
@Config(qualifiers = "w360dp-h2400dp")
public class TrendTabTest {
    /**
     * The card may show any of these three messages, so the test accepts each of them.
     */
    private static final List<String> PROMO_MESSAGES = Arrays.asList(
            "Learn Korean with K-pop lyrics", "Sing along and learn new words", "Lyrics while you listen");

    /**
     * Both this field and trend are replaced by every start(), so a second start in the same test
     * works on the new activity.
     */
    MainActivity activity;
    View trend;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If no MainTrendFragment is found, trend keeps its earlier value, which is null in a
            // fresh test instance.
            if (f instanceof MainTrendFragment) trend = f.getView();
        }
    }

    private void click(int id) {
        trend.findViewById(id).performClick();
        TestSupport.settle();
    }

    /**
     * Scrolling first and settling makes the holder at the position exist before it is tapped.
     */
    private static void tapRow(RecyclerView lv, int position) {
        lv.scrollToPosition(position);
        TestSupport.settle();
        lv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Reads only the child views that are laid out, so it relies on the tall screen to cover every
     * row.
     */
    private List<String> rowTitles(int lvId) {
        RecyclerView lv = trend.findViewById(lvId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            titles.add(((TextView) lv.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        return titles;
    }

    private SPController sp() {
        return ((BaseApplication) activity.getApplication()).getSPController();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Uses started(), so each call consumes one started intent. The -1 default makes a missing
     * type fail the check.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<TodayVideosItem> assertPlays(int type, int count) {
        Intent intent = started();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("VIDEO_TYPE", -1));
        ArrayList<TodayVideosItem> items = (ArrayList<TodayVideosItem>) intent.getSerializableExtra("VIDEO_ITEMS");
        assertEquals(count, items.size());
        return items;
    }

    @Test
    public void hotVideoPlaysWithItsRelatedVideosBehindTheLoadingOverlay() {
        start();
        // The stored country kr gives five hot videos.
        assertEquals(5, ((RecyclerView) trend.findViewById(R.id.lv)).getAdapter().getItemCount());
        assertTrue(rowTitles(R.id.lv).contains("Speedrun world record attempt"));

        RecyclerView lv = trend.findViewById(R.id.lv);
        // The title is read before the tap so it can be compared with the first item played.
        String tapped = ((TextView) lv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.text_title)).getText().toString();
        tapRow(lv, 2);
        // The overlay is visible while the related videos are fetched, and gone after the settle
        // that follows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        TestSupport.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        // The watch page lists 6 related videos behind the tapped one.
        ArrayList<TodayVideosItem> items = assertPlays(PlaylistFragment.TYPE_VIDEO, 7);
        // The tapped video leads the list, ahead of its related videos.
        assertEquals(tapped, items.get(0).getTitle());
    }

    @Test
    public void liveShelfPlaysItsStreams() {
        start();
        click(R.id.radio_live);
        // The live radio hides the hot list and shows the two live shelves instead.
        assertEquals(View.GONE, trend.findViewById(R.id.lv).getVisibility());
        assertEquals(Arrays.asList("Live now", "Upcoming live streams"), rowTitles(R.id.lv_live));

        tapRow(trend.findViewById(R.id.lv_live), 1);
        // The second shelf carries a single stream, played as live.
        assertEquals("LiveKR00003", assertPlays(PlaylistFragment.TYPE_LIVE, 1).get(0).getVideoId());
    }

    @Test
    public void pickedCountryIsStoredAndReloadsTheList() {
        start();
        click(R.id.layout_sel_location_hot);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // Position 18 is expected to hold the us row, as the stored value checked below shows.
        tapRow(activity.findViewById(R.id.lv_location), 18);
        TestSupport.settle();
        // The pick collapses the sheet.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals("us", sp().getSettingLocations());
        // The location icon switches to the us drawable; the shadow records which resource the
        // drawable was created from.
        assertEquals(R.drawable.ic_loc_us_24,
                shadowOf(((ImageView) trend.findViewById(R.id.image_location_hot)).getDrawable()).getCreatedFromResId());
        // The list was reloaded: a us title appears and a kr title is gone.
        assertTrue(rowTitles(R.id.lv).contains("Building a home server on a budget"));
        assertFalse(rowTitles(R.id.lv).contains("Speedrun world record attempt"));

        // The search bar opens SearchActivity.
        click(R.id.button_search);
        assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void promoCardOpensTheStorePageAndStaysClosedOnReload() {
        start();
        assertEquals(View.VISIBLE, trend.findViewById(R.id.layout_ad).getVisibility());
        String message = ((TextView) trend.findViewById(R.id.text_message_ad_big)).getText().toString();
        assertTrue(message, PROMO_MESSAGES.contains(message));

        // With no matching app installed, tapping the card opens a store page URL through
        // ACTION_VIEW.
        click(R.id.layout_ad_big);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id=io.standin."));
        // Opening the card also hides it.
        assertEquals(View.GONE, trend.findViewById(R.id.layout_ad).getVisibility());

        click(R.id.radio_live);
        click(R.id.radio_hot);
        // Switching to Live and back to Hot does not bring the hidden card back.
        assertEquals(View.GONE, trend.findViewById(R.id.layout_ad).getVisibility());
    }

    @Test
    public void promoCloseButtonHidesTheCardAndADayLaterATapOpensTheInstalledApp() {
        start();
        assertEquals(View.VISIBLE, trend.findViewById(R.id.layout_ad).getVisibility());
        click(R.id.button_ad_close_big);
        assertEquals(View.GONE, trend.findViewById(R.id.layout_ad).getVisibility());

        // 25 * 60 * 60 * 1000 ms is 90,000,000 ms, which is 25 hours. Moving the close time that
        // far back makes the card show again on the next start.
        sp().setCloseHotAdAt(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        start();
        assertEquals(View.VISIBLE, trend.findViewById(R.id.layout_ad).getVisibility());
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // A launcher activity is registered for both packages, so whichever app the card promotes
        // resolves as installed, and the tap starts that app instead of the store page.
        for (String pkg : new String[]{"io.standin.dictoc", "io.standin.lyricnote"}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        click(R.id.layout_ad_big);
        assertTrue(started().getComponent().getPackageName().startsWith("io.standin."));
    }
}
