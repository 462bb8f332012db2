/*
 * Drives MainActivity's fifth tab for a new user: the two groups stored on first visit, adding a
 * group by code through the edit sheet, deleting one by long press, and opening a group's channel
 * list and then a channel page. Each test gets a fresh MainActivity from openGroupTab; helpers
 * select tabs, read the latest toast's message view and press the positive button of the
 * MessageDialog found by its tag. Every UI action is followed by TestSupport.settle() before the
 * next check.
 */
package io.lanrilix.video.browser;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.GroupItem;
import io.lanrilix.video.browser.ui.ChannelDetailActivity;
import io.lanrilix.video.browser.ui.GroupDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Group tab of MainActivity (5th), its add/edit sheet and GroupDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupTabTest {
    private MainActivity main;
    /**
     * The application's database, used to check stored groups directly rather than only through
     * the list.
     */
    private DBController db;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** A new user taps the Group tab (5th) right after the start. */
    @Before
    public void openGroupTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = BaseApplication.getInstance().getDBController();
        TestSupport.settle();
        // Index 4 is the fifth tab, Group.
        selectTab(4);
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs_main)).getTabAt(index).select();
        TestSupport.settle();
    }

    /**
     * Toasts here use a custom view, so the message is read from its text_message field.
     */
    private String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text_message);
    }

    /**
     * Finds the open MessageDialog by its tag and presses its positive button; with no dialog
     * showing, this throws a NullPointerException.
     */
    private void confirmDialog() {
        MessageDialog dialog = (MessageDialog) main.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        TestSupport.settle();
    }

    @Test
    public void firstVisitStoresTheInitGroupsAndListsThemWithStorageLogos() {
        RecyclerView lv = rows(main.groupFragment.getView(), R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        assertEquals("K-Pop & Music", text(lv.getChildAt(0), R.id.text_name));
        assertEquals("Korean Cooking", text(lv.getChildAt(1), R.id.text_name));
        GroupItem kpop = db.getGroupItem("group_kpop");
        // Stored logos of the first-visit groups are full Firebase Storage download URLs.
        assertTrue(kpop.getLogo(), kpop.getLogo().startsWith("https://firebasestorage.googleapis.com/"));
    }

    @Test
    public void addGroupByCodeTellsEmptyUnknownAndExistingCodesApart() {
        main.groupFragment.getView().findViewById(R.id.button_add_group).performClick();
        TestSupport.settle();
        View sheet = main.groupEditFragment.getView();
        EditText edit = sheet.findViewById(R.id.edit_group_add);
        // A lowercase code with spaces around it still adds the group, and GAME77 below is then
        // refused as already added, so codes match after trimming and without regard to case.
        edit.setText(" game77 ");
        sheet.findViewById(R.id.button_add_group).performClick();
        TestSupport.settle();
        // A valid code opens a confirmation dialog; after its positive button the group is stored
        // and the list shows three rows.
        confirmDialog();
        assertEquals("Gaming", db.getGroupItem("group_gaming").getName());
        assertEquals(3, rows(main.groupFragment.getView(), R.id.lv).getAdapter().getItemCount());

        main.groupFragment.getView().findViewById(R.id.button_add_group).performClick();
        TestSupport.settle();
        // Empty, unknown and already-added codes each give their own toast.
        String[][] cases = {{"", "Please enter a group code."}, {"NOPE99", "No group has this code."},
                {"GAME77", "This group is already added."}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            sheet.findViewById(R.id.button_add_group).performClick();
            TestSupport.settle();
            // The code is the assert message, so a failure names its case.
            assertEquals(c[0], c[1], toast());
        }
        // None of the three bad codes opened a confirmation dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG));
    }

    @Test
    public void longPressDeletesAGroupAfterAskingAndItIsNotSeededAgain() {
        RecyclerView lv = rows(main.groupFragment.getView(), R.id.lv);
        // Long press opens the edit sheet for that group, titled with its name.
        lv.getChildAt(0).performLongClick();
        TestSupport.settle();
        assertEquals("K-Pop & Music", text(main.groupEditFragment.getView(), R.id.text_group_title));
        main.groupEditFragment.getView().findViewById(R.id.button_edit_delete).performClick();
        TestSupport.settle();
        confirmDialog();
        assertNull(db.getGroupItem("group_kpop"));
        assertEquals("The group K-Pop & Music was deleted.", toast());

        // Leaving for the Library tab and coming back reloads the list; one row left shows the
        // deleted group was not stored again.
        selectTab(5);
        selectTab(4);
        assertEquals(1, rows(main.groupFragment.getView(), R.id.lv).getAdapter().getItemCount());
    }

    @Test
    public void tappingAGroupListsItsChannelsAndAChannelOpensItsPage() {
        rows(main.groupFragment.getView(), R.id.lv).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The group is passed to GroupDetailActivity by its id only.
        assertEquals("group_kpop", intent.getStringExtra("intent_channel_group_id"));

        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        TestSupport.settle();
        assertEquals("K-Pop & Music", text(detail.getWindow().getDecorView(), R.id.text_title));
        RecyclerView lv = rows(detail.getWindow().getDecorView(), R.id.lv_channel);
        assertEquals(2, lv.getAdapter().getItemCount());
        // Channels are listed as Seoul Beats, then Global Games.
        assertEquals("Seoul Beats", text(lv.getChildAt(0), R.id.text_channel_title));
        assertEquals("Global Games", text(lv.getChildAt(1), R.id.text_channel_title));

        lv.getChildAt(1).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), open.getComponent().getClassName());
        ChannelItem channel = open.getParcelableExtra("CHANNEL_ITEM");
        assertNotNull(channel);
        assertEquals("UCStandInGlobalGames0001", channel.getChannelCId());
        // The channel sent on carries its stored channel id and the TYPE_CHANNEL_ID type.
        assertEquals(ChannelItem.TYPE_CHANNEL_ID, channel.getChannelType());
    }
}
