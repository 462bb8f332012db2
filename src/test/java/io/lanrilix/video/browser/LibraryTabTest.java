/*
 * Stores two channels and four history entries, opens MainActivity's Library tab and checks
 * today's counts, the promo area, the home-group channel list, and the three buttons that open
 * other screens. It then checks the rate-app sheet, which closes on either answer and opens the
 * store page on the positive one.
 */
package io.lanrilix.video.browser;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ChannelsActivity;
import io.lanrilix.video.browser.ui.HistoryVideosActivity;
import io.lanrilix.video.browser.ui.PlaylistActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Library tab (6th of MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /**
     * Stores a history entry with the given id, type and time through the application's
     * DBController; other fields stay unset.
     */
    private static void watched(String id, String type, long at) {
        TodayVideosItem item = new TodayVideosItem();
        item.setVideoId(id);
        item.setVideoType(type);
        item.setHistoryAt(at);
        BaseApplication.getInstance().getDBController().insertOrUpdateTodayVideoItem(item);
    }

    /** Chosen straight from the first tab, so the pager marks it visible before creating it. */
    @Test
    public void showsHomeChannelsTodaysCountsAndPromoAndOpensItsScreensAndRateSheet() {
        store("A1", "UCStandInSeoulBeats00001", "Seoul Beats", "id_group_home");
        store("B2", "UCStandInTexasTrails0001", "Texas Trails", "id_group_other");
        long now = System.currentTimeMillis();
        watched("v1", "video_type_normal", now);
        watched("v2", null, now);
        watched("s1", "video_type_shorts", now);
        // Three days back is 259,200,000 ms before now, so this entry falls outside today's
        // counts, while v2 with a null type counts as a video, giving Videos 2 • Shorts 1.
        watched("old", "video_type_normal", now - 3 * 24 * 3600 * 1000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        ((TabLayout) main.findViewById(R.id.tabs_main)).getTabAt(5).select();
        TestSupport.settle();
        View library = main.libraryFragment.getView();
        assertEquals("Videos 2 • Shorts 1", ((TextView) library.findViewById(R.id.text_today_videos)).getText().toString());
        // Either of the two promo layouts may be the one shown, so the check accepts both.
        assertTrue(library.findViewById(R.id.layout_ad_c).isShown() || library.findViewById(R.id.layout_ad_d).isShown());

        RecyclerView lv = rows(library, R.id.lv_channel);
        // Only the home-group channel is listed: one row from the two stored.
        assertEquals(1, lv.getAdapter().getItemCount());
        lv.getChildAt(0).performClick();
        ChannelItem sent = shadowOf(main).getNextStartedActivity().getParcelableExtra("CHANNEL_ITEM");
        assertEquals("UCStandInSeoulBeats00001", sent.getChannelCId());
        // buttons and screens are parallel arrays, so each button must start the screen at the
        // same index.
        int[] buttons = {R.id.button_all, R.id.button_today_videos, R.id.button_playlist};
        Class<?>[] screens = {ChannelsActivity.class, HistoryVideosActivity.class, PlaylistActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            library.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The rate sheet lives in the activity, not in the fragment, so it is found through main.
        ExpandLayout sheet = main.findViewById(R.id.expand_rate_app);
        library.findViewById(R.id.button_rate_app).performClick();
        assertTrue(sheet.isExpanded());
        main.findViewById(R.id.button_rate_negative).performClick();
        assertFalse(sheet.isExpanded());
        library.findViewById(R.id.button_rate_app).performClick();
        main.findViewById(R.id.button_rate_positive).performClick();
        // The positive answer also closes the sheet, then starts an intent whose data is the Play
        // Store page for this package.
        assertFalse(sheet.isExpanded());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
