/*
 * Seeds today's history through DBController, builds HistoryVideosActivity, then works its two
 * ViewPager tabs. The video tab lists and plays today's normal videos and deletes one by swipe.
 * The Shorts tab opens ShortsPlayerActivity and clears its type once a MessageDialog is confirmed.
 * The tabs' fragments are read from the support fragment manager in tab order, and each tab is
 * checked only after TestSupport.settle.
 */
package io.lanrilix.video.browser.ui;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.text;
import static io.lanrilix.video.browser.ui.PlaylistActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HistoryVideosActivity: today's watched videos and Shorts, started as the Library tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryVideosActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    @Test
    public void tabsListTodayPlayAndDeleteOneBySwipeOrAllAfterAsking() throws Exception {
        DBController db = BaseApplication.getInstance().getDBController();
        // The third column is seconds ago: 259200 seconds is three days, so HanCook0002 falls
        // outside today and the video tab counts 2 of the 3 normal rows.
        String[][] watched = {{"SeoulBeat01", "video_type_normal", "0"}, {"HanCook0001", "video_type_normal", "1"},
                {"HanCook0002", "video_type_normal", "259200"}, {"SeoulShrt01", "video_type_shorts", "0"}};
        for (String[] w : watched) {
            db.insertOrUpdateTodayVideoItem(new TodayVideosItem().setVideoId(w[0]).setTitle(w[0]).setVideoType(w[1])
                    .setHistoryAt(System.currentTimeMillis() - Long.parseLong(w[2]) * 1000));
        }
        HistoryVideosActivity a = Robolectric.buildActivity(HistoryVideosActivity.class).setup().get();
        TestSupport.settle();
        View videos = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("2 videos", text(videos, R.id.text_video_count));
        RecyclerView lv = rows(videos, R.id.lv);
        // Rows run newest first, so row 1 is HanCook0001 at one second old. The started player
        // gets the tapped video first and the other row after it.
        lv.getChildAt(1).performClick();
        List<?> played = (List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("VIDEO_ITEMS");
        assertEquals("HanCook0001", ((TodayVideosItem) played.get(0)).getVideoId());
        assertEquals("SeoulBeat01", ((TodayVideosItem) played.get(1)).getVideoId());

        // The swipe removes SeoulBeat01 from both the list and the table. The count drops to 1,
        // and the stored normal rows go from 3 to 2, with the three-day-old row still kept.
        touch(lv).onSwiped(lv.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals("1 videos", text(videos, R.id.text_video_count));
        assertEquals(2, db.getTodayVideoItemsByVideoType("video_type_normal").size());

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestSupport.settle();
        // Fragment 1 is the Shorts tab, read only after the pager has moved and the looper has
        // settled.
        View shorts = a.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("1 shorts", text(shorts, R.id.text_shorts_count));
        rows(shorts, R.id.lv).getChildAt(0).performClick();
        Intent reel = shadowOf(a).getNextStartedActivity();
        assertEquals(ShortsPlayerActivity.class.getName(), reel.getComponent().getClassName());
        assertEquals("SeoulShrt01", reel.getStringExtra("intent_shorts_id"));

        shorts.findViewById(R.id.button_delete_all).performClick();
        TestSupport.settle();
        View dialog = ((MessageDialog) a.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG)).getDialog()
                .getWindow().getDecorView();
        assertEquals("Delete all Shorts from your watch history?", text(dialog, R.id.text_message));
        // Confirming the dialog empties the Shorts rows of the table and shows the empty guide.
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(View.VISIBLE, shorts.findViewById(R.id.layout_empty_guide).getVisibility());
        assertEquals(0, db.getTodayVideoItemsByVideoType("video_type_shorts").size());
    }
}
