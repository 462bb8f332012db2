package io.lanrilix.video.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PlaylistActivity (the playlists), PlaylistVideosActivity (one playlist) and PlaylistAddVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    static RecyclerView rows(Activity a, int id) {
        RecyclerView lv = a.findViewById(id);
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text_message);
    }

    static ItemTouchHelper.Callback touch(RecyclerView lv) throws Exception {
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(lv.getItemDecorationAt(0));
    }

    private static DBController db() {
        return BaseApplication.getInstance().getDBController();
    }

    private static PlaylistItem playlist(String id, String title, String... vids) {
        PlaylistItem p = new PlaylistItem().setPlaylistId(id).setTitle(title);
        db().insertOrUpdatePlaylistItem(p);
        videos(id, vids);
        return p;
    }

    private static void videos(String id, String... vids) {
        for (String vid : vids) {
            PlaylistVideoItem v = new PlaylistVideoItem().setVId(vid).setVideoId(id + vid).setPId(id).setTitle("Video " + vid);
            db().insertOrUpdatePlaylistVideoItem(v);
        }
    }

    @Test
    public void listsLikedThenStoredPlaylistsCreatesOnlyNewTitlesAndOpensOne() {
        playlist("P1", "Road trip", "SeoulBeat01", "HanCook0001");
        PlaylistActivity a = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        RecyclerView lv = rows(a, R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        assertEquals("Liked videos", text(lv.getChildAt(0), R.id.text_playlist_name));
        assertEquals("2 videos", text(lv.getChildAt(1), R.id.text_count));

        a.findViewById(R.id.button_save_new).performClick();
        String[][] cases = {{"", "Please enter a playlist title."}, {"Road trip", "A playlist with this title already exists."}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.edit_playlist)).setText(c[0]);
            a.findViewById(R.id.button_save_new_playlist).performClick();
            assertEquals(c[1], toast());
        }
        ((EditText) a.findViewById(R.id.edit_playlist)).setText("Chill");
        a.findViewById(R.id.button_save_new_playlist).performClick();
        assertEquals(2, db().getPlaylistItems().size());
        lv = rows(a, R.id.lv);
        assertEquals("Chill", text(lv.getChildAt(2), R.id.text_playlist_name));

        lv.getChildAt(1).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlaylistVideosActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("P1", ((PlaylistItem) sent.getParcelableExtra("PLAYLIST_ITEM")).getPlaylistId());
    }

    @Test
    public void playlistPlaysReordersRenamesRemovesCopiesAndDeletes() throws Exception {
        PlaylistItem p = playlist("P1", "Road trip", "SeoulBeat01", "HanCook0001", "SeoulBeat02");
        playlist("P2", "Chill");
        PlaylistVideosActivity a = Robolectric.buildActivity(PlaylistVideosActivity.class,
                new Intent().putExtra("PLAYLIST_ITEM", p)).setup().get();
        RecyclerView lv = rows(a, R.id.lv);
        assertEquals("3 videos", text(a.getWindow().getDecorView(), R.id.text_count));

        touch(lv).onMove(lv, lv.findViewHolderForAdapterPosition(0), lv.findViewHolderForAdapterPosition(1));
        a.findViewById(R.id.button_play).performClick();
        List<?> played = (List<?>) shadowOf(a).getNextStartedActivity().getSerializableExtra("VIDEO_ITEMS");
        assertEquals("HanCook0001", ((TodayVideosItem) played.get(0)).getVideoId());
        assertEquals(3, played.size());

        rows(a, R.id.lv).getChildAt(2).performClick();
        Intent player = null;
        for (int i = 0; i < 100 && player == null; i++) {
            TestSupport.settle();
            player = shadowOf(a).getNextStartedActivity();
        }
        played = (List<?>) player.getSerializableExtra("VIDEO_ITEMS");
        assertEquals("SeoulBeat02", ((TodayVideosItem) played.get(0)).getVideoId());
        assertTrue(played.size() > 1);

        a.findViewById(R.id.button_edit).performClick();
        ((EditText) a.findViewById(R.id.edit_playlist)).setText("Chill");
        a.findViewById(R.id.button_save_edit_playlist).performClick();
        assertEquals("A playlist with this title already exists.", toast());
        ((EditText) a.findViewById(R.id.edit_playlist)).setText("Night drive");
        a.findViewById(R.id.button_save_edit_playlist).performClick();
        assertEquals("Night drive", db().getPlaylistItems().get(0).getTitle());

        rows(a, R.id.lv).getChildAt(0).findViewById(R.id.button_more).performClick();
        a.findViewById(R.id.button_add).performClick();
        rows(a, R.id.lv_playlist).getChildAt(2).performClick();
        a.findViewById(R.id.button_save_done).performClick();
        assertEquals("HanCook0001", db().getPlaylistVideoItemsByPID("P2").get(0).getVId());

        rows(a, R.id.lv).getChildAt(0).findViewById(R.id.button_more).performClick();
        a.findViewById(R.id.button_remove).performClick();
        assertEquals(2, db().getPlaylistVideoItemsByPID("P1").size());

        a.findViewById(R.id.button_delete).performClick();
        TestSupport.settle();
        ((MessageDialog) a.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG))
                .getDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(1, db().getPlaylistItems().size());
        assertEquals(0, db().getPlaylistVideoItemsByPID("P1").size());
        assertTrue(a.isFinishing());
    }

    /** The liked playlist is no stored row; a swipe removes a video, and the count follows. */
    @Test
    public void likedPlaylistLosesAVideoBySwipeButIsNeverRenamedOrDeleted() throws Exception {
        videos("id_playlist_liked_video", "SeoulBeat01", "HanCook0001");
        PlaylistActivity playlists = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        rows(playlists, R.id.lv).getChildAt(0).performClick();
        PlaylistVideosActivity a = Robolectric.buildActivity(PlaylistVideosActivity.class,
                shadowOf(playlists).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.button_edit).getVisibility());
        RecyclerView lv = rows(a, R.id.lv);
        touch(lv).onSwiped(lv.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(1, db().getPlaylistVideoItemsByPID("id_playlist_liked_video").size());
        assertEquals("1 videos", text(a.getWindow().getDecorView(), R.id.text_count));
        assertEquals(View.GONE, a.findViewById(R.id.button_delete).getVisibility());
    }

    @Test
    public void addVideoListsTodaysHistoryAndAddsTheTickedOnes() {
        PlaylistItem p = playlist("P1", "Road trip");
        long now = System.currentTimeMillis();
        String[] ids = {"SeoulBeat01", "HanCook0001", "HanCook0002"};
        long[] at = {now, now - 1000, now - 3 * 24 * 3600 * 1000L};
        for (int i = 0; i < ids.length; i++) {
            db().insertOrUpdateTodayVideoItem(new TodayVideosItem().setVideoId(ids[i]).setTitle(ids[i])
                    .setVideoType("video_type_normal").setHistoryAt(at[i]));
        }
        PlaylistVideosActivity videos = Robolectric.buildActivity(PlaylistVideosActivity.class,
                new Intent().putExtra("PLAYLIST_ITEM", p)).setup().get();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.layout_empty).getVisibility());
        videos.findViewById(R.id.button_add_video).performClick();

        PlaylistAddVideoActivity a = Robolectric.buildActivity(PlaylistAddVideoActivity.class,
                shadowOf(videos).getNextStartedActivity()).setup().get();
        RecyclerView lv = rows(a, R.id.lv);
        assertEquals(2, lv.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.button_add_done).getVisibility());
        lv.getChildAt(1).performClick();
        a.findViewById(R.id.button_add_done).performClick();
        assertEquals("HanCook0001", db().getPlaylistVideoItemsByPID("P1").get(0).getVId());
        assertTrue(a.isFinishing());
    }
}
