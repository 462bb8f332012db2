/*
 * Opens SearchChannelActivity from MainActivity's add-channel and empty-channel buttons, then
 * searches for channels, adds one and checks the database, the row state and the saved keywords.
 * Robolectric builds each activity, and the search activity is built by hand from the intent
 * MainActivity recorded. Searching, row lookup, database access and keyword reading come from
 * SearchActivityTest's static helpers. TestSupport.settle is called after each step that changes
 * the screen, before its views are read.
 */
package io.lanrilix.video.browser.ui;

import static io.lanrilix.video.browser.TestSupport.text;
import static io.lanrilix.video.browser.ui.SearchActivityTest.db;
import static io.lanrilix.video.browser.ui.SearchActivityTest.keywords;
import static io.lanrilix.video.browser.ui.SearchActivityTest.row;
import static io.lanrilix.video.browser.ui.SearchActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import io.lanrilix.video.browser.MainActivity;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.data.ChannelItem;

/** Channel search on the stand-in data, opened from the My tab's add button and the Library. */
@RunWith(RobolectricTestRunner.class)
public class SearchChannelActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    @Test
    public void theMyTabListsAChannelAddedThereOnReturn() {
        // setup() takes MainActivity through create, start and resume. The controller is kept so
        // the same activity can later be paused, stopped and brought back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.settle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Index 3 is also the page whose fragment is read back at the end, so the list checked
        // there sits on the page this add button is clicked on.
        pager.setCurrentItem(3);
        TestSupport.settle();
        main.findViewById(R.id.button_add_channel).performClick();
        // Pausing and stopping MainActivity before the search activity runs lets
        // restart().resume() later drive its return path, which is what the final assertions
        // check.
        controller.pause().stop();
        // Robolectric only records the started intent, so the search activity is built from it by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchChannelActivity activity = Robolectric.buildActivity(SearchChannelActivity.class, intent).setup().get();
        TestSupport.settle();
        search(activity, "seoul");
        row(activity, R.id.lv, 0).findViewById(R.id.button_add).performClick();
        // The search screen finishes before MainActivity restarts and resumes, the order Android
        // follows when returning to it.
        activity.finish();
        controller.restart().resume();
        TestSupport.settle();
        View my = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        // The list holds exactly the one channel added from the search row, and its layout is
        // visible.
        assertEquals(1, ((RecyclerView) my.findViewById(R.id.lv)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_list).getVisibility());
    }

    @Test
    public void searchesChannelsAndAddsOneToHomeOnlyOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        ViewPager pager = main.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        TestSupport.settle();
        main.findViewById(R.id.button_add_channel).performClick();
        // Taking this intent now means the next getNextStartedActivity call returns only the one
        // fired by button_empty_channel.
        Intent intent = shadowOf(main).getNextStartedActivity();
        pager.setCurrentItem(5);
        TestSupport.settle();
        main.findViewById(R.id.button_empty_channel).performClick();
        // Both buttons must open the same activity. Only the components are compared, not the
        // extras.
        assertEquals(intent.getComponent(), shadowOf(main).getNextStartedActivity().getComponent());
        SearchChannelActivity activity = Robolectric.buildActivity(SearchChannelActivity.class, intent).setup().get();
        TestSupport.settle();

        search(activity, "seoul");
        assertEquals(1, activity.list.size());
        View row = row(activity, R.id.lv, 0);
        assertEquals("Seoul Beats", text(row, R.id.text_channel_title));
        // The info line joins the videoCountText runs ("1,204" + " videos") and the
        // subscriberCountText ("5.2M subscribers") sent in the channelRenderer, with a bullet
        // between them.
        assertEquals("1,204 videos \u2022 5.2M subscribers", text(row, R.id.text_info));

        row.findViewById(R.id.button_add).performClick();
        TestSupport.settle();
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.message_channel_add_complete), R.id.text_message));
        // The stored item is fetched by the id of the channel that was just added.
        ChannelItem stored = db().getChannelItemByCId("UCStandInSeoulBeats00001");
        assertEquals("id_group_home", stored.getChannelGroup());
        assertEquals("Seoul Beats", stored.getChannelTitle());

        // Once stored, the channel shows as added with its button off, in a new search too.
        search(activity, "beats");
        // "beats" matches the same channel, so row 0 is the one already stored.
        row = row(activity, R.id.lv, 0);
        assertEquals(activity.getString(R.string.added), text(row, R.id.button_add));
        assertFalse(row.findViewById(R.id.button_add).isEnabled());
        // Still one stored item, so running the search again added no second copy.
        assertEquals(1, db().getChannelItems().size());
        // A new search that finds nothing leaves no earlier results on screen.
        search(activity, "zzzz");
        assertEquals(0, activity.list.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());

        // Channel keywords are kept as type 1, apart from video keywords.
        activity.onBackPressed();
        // The newest keyword comes first, so three searches give the reverse of the order they
        // were typed in.
        assertEquals(Arrays.asList("zzzz", "beats", "seoul"), keywords(activity));
        assertTrue(db().getKeywordItemsByType(0).isEmpty());
    }
}
