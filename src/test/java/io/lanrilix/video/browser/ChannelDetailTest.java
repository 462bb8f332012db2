/*
 * Opens a channel page from a sparse ChannelItem, checks the header and the lists in its first two
 * tabs, and checks what each tapped row sends on; then lists stored channels from two groups and
 * checks that a tapped row sends the chosen channel.
 */
package io.lanrilix.video.browser;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.store;
import static io.lanrilix.video.browser.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ChannelDetailActivity;
import io.lanrilix.video.browser.ui.ChannelsActivity;
import io.lanrilix.video.browser.ui.ShortsPlayerActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ChannelDetailActivity (a channel's page) and ChannelsActivity (all stored channels). */
@RunWith(RobolectricTestRunner.class)
public class ChannelDetailTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** As the player sends a channel not stored yet: only its id and title. */
    @Test
    public void pageShowsHeaderAndLoadsTheFirstTabAtOnceThenPlaysVideosAndShorts() {
        Intent intent = new Intent().putExtra("CHANNEL_ITEM",
                new ChannelItem().setChannelCId("UCStandInSeoulBeats00001").setChannelTitle("Seoul Beats"));
        ChannelDetailActivity page = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        TestSupport.settle();
        // The subscriber text is not in the intent, so its presence shows the page loaded the
        // channel's details for the given id.
        assertEquals("5.2M subscribers", text(page.getWindow().getDecorView(), R.id.text_channel_sub));

        // Fragment 0 holds the first pager tab; its three rows are there without selecting the
        // tab.
        RecyclerView videos = rows(page.getSupportFragmentManager().getFragments().get(0).getView(), R.id.lv);
        assertEquals(3, videos.getAdapter().getItemCount());
        String second = text(videos.getChildAt(1), R.id.text_title);
        videos.getChildAt(1).performClick();
        // The player gets all three videos, with the tapped second row first in VIDEO_ITEMS.
        List<?> played = (List<?>) shadowOf(page).getNextStartedActivity().getSerializableExtra("VIDEO_ITEMS");
        assertEquals(3, played.size());
        assertEquals(second, ((TodayVideosItem) played.get(0)).getTitle());

        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestSupport.settle();
        // Fragment 1 holds the second tab, the shorts list, with two rows.
        RecyclerView shorts = rows(page.getSupportFragmentManager().getFragments().get(1).getView(), R.id.lv);
        assertEquals(2, shorts.getAdapter().getItemCount());
        shorts.getChildAt(0).performClick();
        Intent reel = shadowOf(page).getNextStartedActivity();
        assertEquals(ShortsPlayerActivity.class.getName(), reel.getComponent().getClassName());
        // A short opens ShortsPlayerActivity and is identified by its id extra.
        assertEquals("SeoulShrt01", reel.getStringExtra("intent_shorts_id"));
    }

    @Test
    public void channelsListsEveryGroupAndOpensAChannelPage() {
        // One channel in each of two groups: both are listed, so this screen is not limited to the
        // home group.
        store("A1", "UCStandInSeoulBeats00001", "Seoul Beats", "id_group_home");
        store("B2", "UCStandInTexasTrails0001", "Texas Trails", "id_group_other");
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        RecyclerView lv = rows(channels.getWindow().getDecorView(), R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        lv.getChildAt(1).performClick();
        // Row 1 is Texas Trails, the second one stored, and the whole ChannelItem travels as a
        // parcelable.
        ChannelItem sent = shadowOf(channels).getNextStartedActivity().getParcelableExtra("CHANNEL_ITEM");
        assertEquals("Texas Trails", sent.getChannelTitle());
    }
}
