/*
 * Seeds playlists and their videos straight into DBController, then drives PlaylistActivity,
 * PlaylistVideosActivity and PlaylistAddVideoActivity. Each next screen is built from the intent
 * the previous one started. Swipes and drags reach a list through its ItemTouchHelper callback,
 * read by reflection in touch(), which PlayerActivityTest and HistoryVideosActivityTest also use.
 */
package io.lanrilix.video.browser.ui;

import static io.lanrilix.video.browser.TestSupport.rows;
import static io.lanrilix.video.browser.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** PlaylistActivity, PlaylistVideosActivity (one playlist) and PlaylistAddVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    /**
     * Set on every playlist() call, so a test calls playlist() before it uses db.
     */
    static DBController db;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** The swipe and drag callback of the list's ItemTouchHelper. */
    static ItemTouchHelper.Callback touch(RecyclerView lv) throws Exception {
        // ItemTouchHelper attaches itself to the list as an item decoration, so decoration 0 is
        // taken as the helper and its private mCallback field is read; a list with another
        // decoration first breaks this.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(lv.getItemDecorationAt(0));
    }

    /**
     * Serves both the create and the rename forms, which share edit_playlist but each have their
     * own save button.
     */
    private static void title(Activity a, int save, String title) {
        ((EditText) a.findViewById(R.id.edit_playlist)).setText(title);
        a.findViewById(save).performClick();
    }

    private static PlaylistItem playlist(String id, String title, String... vids) {
        db = BaseApplication.getInstance().getDBController();
        // A null title stores only the video rows, as the liked playlist needs. Each row's video
        // id is the playlist id plus the video id, as in P1SeoulBeat01, so the same video gets a
        // separate row in each playlist.
        PlaylistItem p = new PlaylistItem().setPlaylistId(id).setTitle(title);
        if (title != null) db.insertOrUpdatePlaylistItem(p);
        for (String vid : vids) {
            db.insertOrUpdatePlaylistVideoItem(new PlaylistVideoItem().setVId(vid).setVideoId(id + vid).setPId(id));
        }
        return p;
    }

    /** The liked playlist is no stored row: it is listed first, loses a video by swipe, is never renamed or deleted. */
    @Test
    public void listsLikedFirstCreatesOnlyNewTitlesAndOpensAPlaylist() throws Exception {
        playlist("P1", "Road trip", "SeoulBeat01");
        playlist("id_playlist_liked_video", null, "SeoulBeat01", "HanCook0001");
        PlaylistActivity a = buildActivity(PlaylistActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        a.findViewById(R.id.button_save_new).performClick();
        // An empty title and a title that already exists are each refused with their own toast.
        String[][] cases = {{"", "Please enter a playlist title."}, {"Road trip", "A playlist with this title already exists."}};
        for (String[] c : cases) {
            title(a, R.id.button_save_new_playlist, c[0]);
            assertEquals(c[1], text(ShadowToast.getLatestToast().getView(), R.id.text_message));
        }
        title(a, R.id.button_save_new_playlist, "Chill");
        RecyclerView lv = rows(root, R.id.lv);
        // The new playlist lists third, after the liked one at 0 and Road trip at 1; the liked row
        // counts its two videos.
        assertEquals("Chill", text(lv.getChildAt(2), R.id.text_playlist_name));
        assertEquals("2 videos", text(lv.getChildAt(0), R.id.text_count));

        lv.getChildAt(0).performClick();
        // The screen opened from the liked row is built from the intent PlaylistActivity started,
        // and it hides the rename button.
        PlaylistVideosActivity liked = buildActivity(PlaylistVideosActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, liked.findViewById(R.id.button_edit).getVisibility());
        lv = rows(liked.getWindow().getDecorView(), R.id.lv);
        // Swiping one of the two liked videos deletes its row, and the delete button stays hidden.
        touch(lv).onSwiped(lv.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(1, db.getPlaylistVideoItemsByPID("id_playlist_liked_video").size());
        assertEquals("1 videos", text(liked.getWindow().getDecorView(), R.id.text_count));
        assertEquals(View.GONE, liked.findViewById(R.id.button_delete).getVisibility());
    }

    @Test
    public void playlistPlaysInDraggedOrderPlaysOneRenamesCopiesRemovesAndDeletes() throws Exception {
        PlaylistItem p = playlist("P1", "Road trip", "SeoulBeat01", "HanCook0001", "SeoulBeat02");
        playlist("P2", "Chill");
        ActivityController<PlaylistVideosActivity> c = buildActivity(PlaylistVideosActivity.class, new Intent().putExtra("PLAYLIST_ITEM", p)).setup();
        PlaylistVideosActivity a = c.get();
        View root = a.getWindow().getDecorView();
        RecyclerView lv = rows(root, R.id.lv);
        // Dragging row 0 onto row 1 swaps SeoulBeat01 and HanCook0001, so play starts with
        // HanCook0001.
        touch(lv).onMove(lv, lv.findViewHolderForAdapterPosition(0), lv.findViewHolderForAdapterPosition(1));
        a.findViewById(R.id.button_play).performClick();
        List<?> played = (List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("VIDEO_ITEMS");
        assertEquals("HanCook0001", ((TodayVideosItem) played.get(0)).getVideoId());

        // Tapping row 2 plays SeoulBeat02 first and still passes other videos along with it.
        lv.getChildAt(2).performClick();
        TestSupport.settle();
        played = (List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("VIDEO_ITEMS");
        assertEquals("SeoulBeat02", ((TodayVideosItem) played.get(0)).getVideoId());
        assertTrue(played.size() > 1);

        a.findViewById(R.id.button_edit).performClick();
        title(a, R.id.button_save_edit_playlist, "Night drive");
        // P1, now renamed, is still the first stored playlist.
        assertEquals("Night drive", db.getPlaylistItems().get(0).getTitle());

        rows(root, R.id.lv).getChildAt(0).findViewById(R.id.button_more).performClick();
        // Pausing and resuming with the more sheet open must leave its add button working.
        c.pause().resume(); // away from the app with the more sheet open
        a.findViewById(R.id.button_add).performClick();
        // Picker row 2 is P2 here, as the check below confirms; HanCook0001 is list row 0 after
        // the drag.
        rows(root, R.id.lv_playlist).getChildAt(2).performClick();
        a.findViewById(R.id.button_save_done).performClick();
        assertEquals("HanCook0001", db.getPlaylistVideoItemsByPID("P2").get(0).getVId());
        rows(root, R.id.lv).getChildAt(0).findViewById(R.id.button_more).performClick();
        // Removing row 0's video from P1 leaves 2 of its 3 videos.
        a.findViewById(R.id.button_remove).performClick();
        assertEquals(2, db.getPlaylistVideoItemsByPID("P1").size());

        a.findViewById(R.id.button_delete).performClick();
        TestSupport.settle();
        ((MessageDialog) a.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG))
                .getDialog().findViewById(R.id.button_positive).performClick();
        // Confirming the dialog deletes P1 and its video rows, leaving Chill first, and closes the
        // screen.
        assertEquals("Chill", db.getPlaylistItems().get(0).getTitle());
        assertEquals(0, db.getPlaylistVideoItemsByPID("P1").size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addVideoListsTodaysHistoryAndAddsTheTickedOnes() {
        PlaylistItem p = playlist("P1", "Road trip");
        // A day is 86,400,000 ms; the entry three days back is outside today, so the picker lists
        // 2 of the 3.
        long day = 24 * 3600 * 1000L;
        long[] ago = {0, 1000, 3 * day};
        String[] ids = {"SeoulBeat01", "HanCook0001", "HanCook0002"};
        for (int i = 0; i < ids.length; i++) {
            db.insertOrUpdateTodayVideoItem(new TodayVideosItem().setVideoId(ids[i]).setTitle(ids[i])
                    .setVideoType("video_type_normal").setHistoryAt(System.currentTimeMillis() - ago[i]));
        }
        PlaylistVideosActivity videos = buildActivity(PlaylistVideosActivity.class, new Intent().putExtra("PLAYLIST_ITEM", p)).setup().get();
        videos.findViewById(R.id.button_add_video).performClick();
        PlaylistAddVideoActivity a = buildActivity(PlaylistAddVideoActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        RecyclerView lv = rows(a.getWindow().getDecorView(), R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        // Row 1 is HanCook0001, one second older than SeoulBeat01. Only the ticked video is added,
        // and done closes the screen.
        lv.getChildAt(1).performClick();
        a.findViewById(R.id.button_add_done).performClick();
        assertEquals("HanCook0001", db.getPlaylistVideoItemsByPID("P1").get(0).getVId());
        assertTrue(a.isFinishing());
    }
}
