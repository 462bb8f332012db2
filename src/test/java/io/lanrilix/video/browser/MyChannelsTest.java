/*
 * Checks the fourth tab of MainActivity: the empty guide when no channel is stored, the rows built
 * from stored channels and refreshed from their page, the player a tap starts, and edit mode with
 * its confirmed delete. Channels go into the database through TestSupport.store before openMyTab
 * builds a fresh activity. The first test finishes its first activity and builds a new one, so the
 * new tab sees the channels stored in between.
 */
package io.lanrilix.video.browser;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.ui.PlayerActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The My tab (4th of MainActivity): stored channels, playing one, and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class MyChannelsTest {
    /**
     * Reassigned by every openMyTab call; tab() and the assertions always use the activity built
     * last.
     */
    MainActivity main;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /**
     * Moves the pager directly rather than through the tab strip, and always returns the My
     * fragment's view whatever the index. For that reason tab(4) is only used to leave the My tab.
     */
    private View tab(int index) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        TestSupport.settle();
        return main.myFragment.getView();
    }

    private View openMyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return tab(3);
    }

    @Test
    public void emptyGuideThenChannelsRefreshedFromTheirPageAndTapPlaysTheirVideos() {
        assertEquals(View.VISIBLE, openMyTab().findViewById(R.id.layout_empty).getVisibility());
        // Finishing here means the next openMyTab builds a second activity that loads the two
        // channels stored below.
        main.finish();

        store("A1", "UCStandInSeoulBeats00001", "Seoul Beats", "id_group_home");
        store("B2", "UCStandInTexasTrails0001", "Texas Trails", "id_group_other");
        RecyclerView lv = rows(openMyTab(), R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        // The channel was stored without a banner URL, so this value shows that opening the tab
        // fetched the channel's page and wrote the result back to the database.
        assertEquals("https://yt3.ggpht.com/standin/seoulbeats-banner.png",
                BaseApplication.getInstance().getDBController().getChannelItem("A1").getChannelThumbnailHUrl());

        lv.getChildAt(0).performClick();
        TestSupport.settle();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The tapped channel's three videos are handed to the player.
        assertEquals(3, ((List<?>) play.getSerializableExtra("VIDEO_ITEMS")).size());
        // The loading overlay is hidden again once the player has been started.
        assertEquals(View.GONE, main.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void editModeEndsOnBackAndTabSwitchAndDeletesAfterAsking() {
        store("A1", "UCStandInSeoulBeats00001", "Seoul Beats", "id_group_home");
        store("B2", "UCStandInTexasTrails0001", "Texas Trails", "id_group_home");
        View my = openMyTab();
        View mode = my.findViewById(R.id.button_mode);
        // The first tap turns edit mode on and shows the hint toast.
        mode.performClick();
        assertEquals("Tap a channel to delete it", ShadowToast.getTextOfLatestToast());
        // Back ends edit mode, and so does moving to another page; each is checked after its own
        // tap on the mode button.
        main.onBackPressed();
        assertFalse(main.myFragment.isEditMode());
        mode.performClick();
        tab(4);
        assertFalse(main.myFragment.isEditMode());

        tab(3);
        mode.performClick();
        // Row 1 is the second stored channel; its delete button is visible in edit mode.
        View delete = rows(my, R.id.lv).getChildAt(1).findViewById(R.id.button_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        TestSupport.settle();
        // Delete only shows a MessageDialog, found by its tag; the channel goes only after the
        // positive button is pressed.
        MessageDialog dialog = (MessageDialog) main.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        TestSupport.settle();
        // The channel is removed from both the database and the list's adapter.
        assertEquals(1, BaseApplication.getInstance().getDBController().getChannelItems().size());
        assertEquals(1, rows(my, R.id.lv).getAdapter().getItemCount());
    }
}
