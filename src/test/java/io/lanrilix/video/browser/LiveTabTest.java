/*
 * Drives MainActivity under Robolectric to its third tab and checks three things: the live rows it
 * lists, what a tap on a row hands to PlayerActivity, and how the country bottom sheet changes the
 * stored live country. Each test gets a fresh activity from openLiveTab after the class-wide
 * servers are up. Every click is followed by TestSupport.settle, so background loads and
 * main-looper work finish before the assertions run. The helpers openLiveCountries, pick and
 * playedLive are the shared steps: open the sheet, tap a country row by its label, then read the
 * next started activity's intent.
 */
package io.lanrilix.video.browser;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.PlayerActivity;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Live tab of MainActivity (3rd): categories per live country, playing one, the country sheet. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {
    /**
     * Rebuilt before each test, so no selected tab, open sheet or loaded list carries over from
     * one test to the next.
     */
    private MainActivity main;

    /**
     * Runs once per class; every load the tests trigger goes to the servers it starts.
     */
    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    @Before
    public void openLiveTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This settle lets the first tab's loads finish before the tab switch. The settle after
        // the switch lets the live tab's own load finish, so each test starts with its rows
        // already bound.
        TestSupport.settle();
        ((TabLayout) main.findViewById(R.id.tabs_main)).getTabAt(2).select();
        TestSupport.settle();
    }

    private View openLiveCountries() {
        // The location strip lives in the live fragment's view, but the sheet it opens is looked
        // up on the activity.
        main.liveFragment.getView().findViewById(R.id.layout_sel_location_live).performClick();
        TestSupport.settle();
        return main.findViewById(R.id.bottom_sheet);
    }

    /**
     * Clicks every laid-out row whose name equals the label, so a label that matches no child row
     * clicks nothing and only the settle runs. Only the rows that rows() laid out on its 1080x1920
     * screen are searched.
     */
    private void pick(View sheet, String name) {
        RecyclerView countries = rows(sheet, R.id.lv_location);
        for (int i = 0; i < countries.getChildCount(); i++) {
            if (name.equals(text(countries.getChildAt(i), R.id.text_name))) {
                countries.getChildAt(i).performClick();
            }
        }
        TestSupport.settle();
    }

    /**
     * Consumes the next started intent, so a second call in the same test would read a later
     * start. The default of -1 makes a missing VIDEO_TYPE fail the equality check.
     */
    private ArrayList<TodayVideosItem> playedLive() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PlaylistFragment.TYPE_LIVE, intent.getIntExtra("VIDEO_TYPE", -1));
        // Unchecked cast: the serializable extra is taken to be an ArrayList of items.
        return (ArrayList<TodayVideosItem>) intent.getSerializableExtra("VIDEO_ITEMS");
    }

    @Test
    public void listsTheShelvesOfTheLiveChannelForTheStoredCountry() {
        RecyclerView lv = rows(main.liveFragment.getView(), R.id.lv_live);
        // The stored country gives two shelves. The first one's sub text and description are taken
        // from its first stream.
        assertEquals(2, lv.getAdapter().getItemCount());
        assertEquals("Live now", text(lv.getChildAt(0), R.id.text_title));
        assertEquals("서울 city cam 24/7 live", text(lv.getChildAt(0), R.id.text_sub));
        assertEquals("1,204 watching", text(lv.getChildAt(0), R.id.text_description));
        assertEquals("Upcoming live streams", text(lv.getChildAt(1), R.id.text_title));
        // Only the prefix is pinned, since the scheduled time that follows it is not fixed by the
        // test.
        assertTrue(text(lv.getChildAt(1), R.id.text_description).startsWith("Scheduled for "));
    }

    @Test
    public void tappingACategoryPlaysItsStreamsAsLive() {
        rows(main.liveFragment.getView(), R.id.lv_live).getChildAt(0).performClick();
        TestSupport.settle();
        ArrayList<TodayVideosItem> items = playedLive();
        // Both streams of the first shelf go to the player, in shelf order.
        assertEquals(2, items.size());
        assertEquals("LiveKR00001", items.get(0).getVideoId());
        assertEquals("Cooking live: dumplings", items.get(1).getTitle());
    }

    @Test
    public void pickingACountryInTheSheetStoresItAsLiveCountryAndReloads() {
        View sheet = openLiveCountries();
        // The click alone expands the sheet; there is no separate step to open it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        pick(sheet, "United States");
        SPController sp = BaseApplication.getInstance().getSPController();
        // Only the live country becomes "us"; the general location setting stays "kr", so picking
        // in this sheet does not touch it.
        assertEquals("us", sp.getSettingLiveLocations());
        assertEquals("kr", sp.getSettingLocations());
        RecyclerView lv = rows(main.liveFragment.getView(), R.id.lv_live);
        // The list is reloaded after the pick: its first row now shows a us stream.
        assertEquals("Live coding: home server", text(lv.getChildAt(0), R.id.text_sub));
    }

    @Test
    public void aCountryWithOnlyTheOldMarkupListsAndPlaysTheShelvesFromTheHtml() {
        // As the test's name says, the Japan response has only the old markup, so the shelves and
        // streams here come from parsing that HTML.
        pick(openLiveCountries(), "Japan");
        RecyclerView lv = rows(main.liveFragment.getView(), R.id.lv_live);
        assertEquals(2, lv.getAdapter().getItemCount());
        assertEquals("Gaming live", text(lv.getChildAt(0), R.id.text_title));
        assertEquals("Tokyo arcade night stream", text(lv.getChildAt(0), R.id.text_sub));
        // The description joins the channel name and the watch count with " / ".
        assertEquals("Global Games / 2,310 watching", text(lv.getChildAt(0), R.id.text_description));
        assertEquals("Upcoming in Japan", text(lv.getChildAt(1), R.id.text_title));

        // Tapping the first shelf plays both of its streams, in page order, as live videos.
        lv.getChildAt(0).performClick();
        TestSupport.settle();
        ArrayList<TodayVideosItem> items = playedLive();
        assertEquals(2, items.size());
        assertEquals("LiveJP00001", items.get(0).getVideoId());
        assertEquals("LiveJP00002", items.get(1).getVideoId());
        assertEquals("Piano live from Osaka", items.get(1).getTitle());
    }
}
