/*
 * Drives PlayerActivity as its callers do, passing a list of TodayVideosItem and a playlist type
 * in the intent, and plays the part of the player's web page by calling its JavaScript bridge
 * directly. Each step goes through run(), which pumps the main looper and waits on the AsyncTask
 * pool while logging every javascript: url the player view loads. playing() then reads the id of
 * the newest loadVideo call from that log. The tests cover moving through the list, repeat and
 * shuffle, the channel and playlist buttons, full screen and the promo rows placed among the
 * videos.
 */
package io.lanrilix.video.browser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Fixes the screen at 411 by 891 dp, so the layout that the row and panel lookups depend on does
 * not follow the runner's default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlayerActivityTest {
    /**
     * Four videos; the screen puts a promo row at position 1, so they show as five rows, with
     * SeoulBeat01 at 0 and HanCook0001 at 4.
     */
    static final String[] IDS = {"SeoulBeat01", "SeoulBeat02", "SeoulBeat03", "HanCook0001"};
    /**
     * SEOUL is the channel recorded for SeoulBeat01 once it loads; COOK is the channel handed in
     * on an item.
     */
    static final String SEOUL = "UCStandInSeoulBeats00001";
    static final String COOK = "UCStandInHanRiverCook001";

    /**
     * Each start call replaces a, while js and last are never cleared. After a second start the
     * log still holds the first activity's urls, but playing() reads from the end, so it sees the
     * newest.
     */
    PlayerActivity a;
    WebViewYouTubePlayer web;
    YouTubePlayerBridge bridge;
    final List<String> js = new ArrayList<>(); // the javascript: urls the player sent to its page
    String last;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** Starts the screen with the intent its callers send, once the Firebase promo entries are in. */
    void start(int type, String... ids) {
        start(type, items(ids));
    }

    static ArrayList<TodayVideosItem> items(String... ids) {
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        for (String id : ids) {
            items.add(new TodayVideosItem());
            items.get(items.size() - 1).setVideoId(id);
            items.get(items.size() - 1).setTitle("Title " + id);
        }
        return items;
    }

    void start(int type, ArrayList<TodayVideosItem> items) {
        TestSupport.settle();
        Intent intent = new Intent(BaseApplication.getInstance(), PlayerActivity.class)
                .putExtra("VIDEO_ITEMS", items).putExtra("VIDEO_TYPE", type);
        a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        run();
    }

    /**
     * The library's web page can't run under Robolectric, so the test plays its part: the network
     * broadcast makes the view load the page, then the test calls the page's bridge as its script
     * does when the IFrame API and the player are ready.
     */
    void ready() {
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run();
        ViewGroup view = a.playerFragment.getView().findViewById(R.id.layout_player);
        // The player WebView sits three ViewGroup levels below layout_player, as the first child
        // at each level; a change in the library's view nesting breaks this cast.
        web = (WebViewYouTubePlayer) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
        // The view registers its bridge under the name YouTubePlayerBridge, and Robolectric's
        // shadow hands back that object so the test can call it.
        bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        run();
    }

    /** TestSupport.settle one task at a time, noting each url the player loads into its page. */
    void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop ends once 500 ms pass with no work, or after 30 s in all. quiet starts at the
        // current time, since end less 30000 is now.
        long end = System.currentTimeMillis() + 30000;
        for (long quiet = end - 30000; System.currentTimeMillis() - quiet < 500 && System.currentTimeMillis() < end; ) {
            // When the looper is idle, the loop sleeps 20 ms. If no AsyncTask thread is active, it
            // returns to the top without resetting quiet, so about 25 idle sleeps end the loop; an
            // active background task keeps it waiting.
            if (!looper.isIdle()) looper.runOneTask();
            else {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
                if (tasks.getActiveCount() == 0) continue;
            }
            quiet = System.currentTimeMillis();
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            // A url is logged only when it is not the same object as last, so polling after every
            // task does not log one load many times.
            if (url != null && url != last) js.add(last = url);
        }
    }

    /**
     * Walks the log from its end to find the newest loadVideo call. Splitting
     * "javascript:loadVideo('SeoulBeat01', 0.0)" on single quotes gives the id as element 1.
     * Returns null if no video was loaded.
     */
    String playing() {
        for (int i = js.size() - 1; i >= 0; i--)
            if (js.get(i).startsWith("javascript:loadVideo('")) return js.get(i).split("'")[1];
        return null;
    }

    <T extends View> T panel(int id) {
        return a.playlistFragment.getView().findViewById(id);
    }

    void click(View v) {
        v.performClick();
        run();
    }

    void clickPanel(int id) {
        click(panel(id));
    }

    /**
     * Scrolling first and running the looper gives the position a view holder; otherwise
     * findViewHolderForAdapterPosition can return null for rows off screen.
     */
    View row(int list, int position) {
        RecyclerView lv = a.findViewById(list);
        lv.scrollToPosition(position);
        run();
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    int rows() {
        return ((RecyclerView) panel(R.id.lv)).getAdapter().getItemCount();
    }

    /**
     * Custom toasts carry a view holding text_message; a plain toast has no view, so its text
     * comes from ShadowToast.
     */
    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : text(v.findViewById(R.id.text_message));
    }

    static DBController db() {
        return BaseApplication.getInstance().getDBController();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void opensOnTheTappedVideoListsTheRestAndHandsItsIdToThePlayer() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        assertEquals(5, rows()); // with the promo row at 1
        ready();
        assertEquals("SeoulBeat01", playing());
        assertEquals("Title SeoulBeat01", text(panel(R.id.text_main)));

        // A second start as TYPE_LIVE shows the live label and hides the repeat button while
        // keeping its space.
        start(PlaylistFragment.TYPE_LIVE, IDS);
        assertEquals(View.VISIBLE, panel(R.id.text_live).getVisibility());
        assertEquals(View.INVISIBLE, panel(R.id.button_loop).getVisibility());
    }

    @Test
    public void prevNextRowTapSwipeAndReorderMoveThroughTheList() throws Exception {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        clickPanel(R.id.button_next);
        assertEquals("SeoulBeat02", playing()); // past the promo row
        // The first prev goes back to SeoulBeat01. The second, already at the top, keeps it
        // playing and shows the first-video toast.
        clickPanel(R.id.button_prev);
        clickPanel(R.id.button_prev);
        assertEquals("SeoulBeat01", playing());
        assertEquals("This is the first video.", toast());
        // Row 4 is HanCook0001, the last video, so next after it gives the last-video toast.
        click(row(R.id.lv, 4));
        assertEquals("HanCook0001", playing());
        clickPanel(R.id.button_next);
        assertEquals("This is the last video.", toast());

        // Swipes and drags are delivered the way ItemTouchHelper reports them.
        RecyclerView lv = panel(R.id.lv);
        ItemTouchHelper.Callback touch = PlaylistActivityTest.touch(lv);
        // Row 3 is SeoulBeat03, and its swipe removes it. Row 3 then holds the playing
        // HanCook0001, whose swipe is refused with a toast, so 5 rows become 4.
        touch.onSwiped(lv.findViewHolderForAdapterPosition(3), ItemTouchHelper.START);
        run();
        touch.onSwiped(lv.findViewHolderForAdapterPosition(3), ItemTouchHelper.START); // the playing one
        run();
        assertEquals(4, rows());
        assertEquals("This video is playing now.", toast());
        lv.scrollToPosition(0); // both rows of the drag laid out on screen
        run();
        // Measuring and laying out at the current size gives both rows 0 and 2 view holders for
        // the drag.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // Dragging SeoulBeat01 from row 0 to row 2 puts it right before the playing HanCook0001,
        // so prev now lands on it.
        touch.onMove(lv, lv.findViewHolderForAdapterPosition(0), lv.findViewHolderForAdapterPosition(2));
        run();
        clickPanel(R.id.button_prev);
        assertEquals("SeoulBeat01", playing());
    }

    @Test
    public void repeatAndShuffleModesAreKeptAndDecideWhatPlaysNext() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        click(row(R.id.lv, 4));
        // The repeat button steps through modes. The first press repeats the whole list, so an
        // ended last video goes back to the top.
        clickPanel(R.id.button_loop);
        bridge.sendStateChange("ENDED");
        run();
        assertEquals("SeoulBeat01", playing()); // loop: back to the top

        // The second press repeats one video, so the ended SeoulBeat01 is sent again from 0.0, as
        // the first url logged after the event.
        clickPanel(R.id.button_loop);
        int sent = js.size();
        bridge.sendStateChange("ENDED");
        run();
        assertEquals("javascript:loadVideo('SeoulBeat01', 0.0)", js.get(sent)); // once: again

        // The third press turns repeat off; with shuffle on, an ended video then sends no url at
        // all.
        clickPanel(R.id.button_loop);
        clickPanel(R.id.button_shuffle);
        sent = js.size();
        bridge.sendStateChange("ENDED");
        run();
        assertEquals(sent, js.size()); // none: stops

        // A fresh activity still shows shuffle on, so the mode is kept beyond the activity that
        // set it.
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ImageView shuffle = panel(R.id.button_shuffle);
        assertEquals(R.drawable.ic_shuffle_on_gray_36, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shuffleWithRepeatAllPlaysEveryVideoOnceBeforeAnyAgain() {
        start(PlaylistFragment.TYPE_VIDEO, "SeoulBeat01", "SeoulBeat02", "SeoulBeat03", "HanCook0001", "HanCook0002",
                "HanCook0003", "BkTech00001", "BkTech00002", "BkTech00003", "TxTrail0001", "TxTrail0002");
        ready();
        clickPanel(R.id.button_loop);
        clickPanel(R.id.button_shuffle);
        List<String> played = new ArrayList<>();
        played.add(playing());
        // After the first video, ten ended events each bring a video not yet played, so each of
        // the eleven videos is played once.
        for (int i = 1; i < 11; i++) {
            bridge.sendStateChange("ENDED");
            run();
            assertFalse(played + " then " + playing(), played.contains(playing()));
            played.add(playing());
        }
        // The twelfth video is the round's first one again.
        bridge.sendStateChange("ENDED");
        run();
        assertEquals(played.get(0), playing()); // then the same round again
    }

    @Test
    public void theWatchPagesChannelGoesToTheHistoryToMyChannelsAndOpens() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        // Loading the first video writes one normal history row, which carries the channel id from
        // its watch page.
        List<TodayVideosItem> history = db().getTodayVideoItemsByVideoType("video_type_normal");
        assertEquals(1, history.size());
        assertEquals("SeoulBeat01 " + SEOUL, history.get(0).getVideoId() + " " + history.get(0).getChannelId());

        assertEquals("Seoul Beats", text(panel(R.id.text_channel_title)));
        TextView add = panel(R.id.button_add_channel);
        click(add);
        assertEquals("The channel was added to My channels.", toast());
        assertEquals("id_group_home", db().getChannelItemByCId(SEOUL).getChannelGroup());
        assertEquals("Added", text(add));
        assertFalse(add.isEnabled());

        clickPanel(R.id.button_channel_detail);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SEOUL, ((ChannelItem) intent.getParcelableExtra("CHANNEL_ITEM")).getChannelCId());
    }

    /** A video that comes with its channel, as a playlist's older page gives it ("/channel/" id, avatar). */
    @Test
    public void theChannelButtonsFollowTheVideoThatCameWithItsChannel() {
        ArrayList<TodayVideosItem> items = items(IDS);
        // Item 1 carries its channel id with a /channel/ prefix; the started ChannelDetailActivity
        // gets COOK, the id without that prefix.
        items.get(1).setChannelId("/channel/" + COOK);
        items.get(1).setChannelTitle("Han River Kitchen");
        items.get(1).setThumbnailMediumUrl("https://yt3.ggpht.com/standin/hanriverkitchen-avatar.png");
        start(PlaylistFragment.TYPE_VIDEO, items);
        ready();
        clickPanel(R.id.button_next);
        assertEquals("Han River Kitchen", text(panel(R.id.text_channel_title)));

        clickPanel(R.id.button_channel_detail);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(COOK, ((ChannelItem) intent.getParcelableExtra("CHANNEL_ITEM")).getChannelCId());
        clickPanel(R.id.button_add_channel);
        assertEquals("The channel was added to My channels.", toast());
        assertEquals("Added", text(panel(R.id.button_add_channel)));
    }

    @Test
    public void savesTheVideoToPlaylistsAndCreatesOne() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        clickPanel(R.id.button_add_playlist);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_playlist).getVisibility());
        click(a.findViewById(R.id.button_save_new));
        View create = a.findViewById(R.id.button_save_new_playlist);
        click(create);
        assertEquals("Please enter a playlist title.", toast());
        EditText title = a.findViewById(R.id.edit_playlist);
        title.setText("Road trip");
        // The first create with Road trip succeeds. The text is set again before the second
        // create, which hits the duplicate-title toast.
        click(create);
        title.setText("Road trip");
        click(create);
        assertEquals("A playlist with this title already exists.", toast());

        // Picker rows 0 and 1 are ticked and saved, giving SeoulBeat01 a row in two playlists.
        click(row(R.id.lv_playlist, 0)); // Liked videos
        click(row(R.id.lv_playlist, 1)); // Road trip
        click(a.findViewById(R.id.button_save_done));
        assertEquals(View.GONE, a.findViewById(R.id.layout_playlist).getVisibility());
        assertEquals(2, db().getPlaylistVideoItemsByVID("SeoulBeat01").size());

        clickPanel(R.id.button_add_playlist);
        // Tapping Liked videos again unticks it, so after saving, SeoulBeat01's one remaining row
        // belongs to the first stored playlist.
        click(row(R.id.lv_playlist, 0));
        click(a.findViewById(R.id.button_save_done));
        assertEquals(db().getPlaylistItems().get(0).getPlaylistId(), db().getPlaylistVideoItemsByVID("SeoulBeat01").get(0).getPId());
    }

    @Test
    public void goesFullScreenAndBackLeavesItFirst() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        clickPanel(R.id.button_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.layout_player_fullscreen).getLayoutParams().height);
        assertEquals(View.GONE, a.findViewById(R.id.layout_list).getVisibility());
        assertEquals("javascript:playVideo()", last);

        click(a.playerFragment.getView().findViewById(R.id.layout_player)); // a tap leaves it
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_list).getVisibility());
        clickPanel(R.id.button_fullscreen);
        // The first back only leaves full screen and returns to portrait; the second back finishes
        // the activity.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePromoRowOpensTheStorePageTellsTheHostAndCloses() {
        start(PlaylistFragment.TYPE_VIDEO, "SeoulBeat01", "SeoulBeat02", "SeoulBeat03", "HanCook0001", "HanCook0002",
                "HanCook0003", "BkTech00001", "BkTech00002", "BkTech00003", "TxTrail0001", "TxTrail0002");
        ready();
        // Eleven videos get promo rows at 1 and 11, making 13 rows.
        assertEquals(13, rows()); // promo rows at 1 and 11
        assertEquals(View.VISIBLE, row(R.id.lv, 1).findViewById(R.id.layout_root_ad).getVisibility());
        // Tapping the promo opens the store with ACTION_VIEW, pauses the video and drops that
        // promo row, so 13 rows become 12.
        click(row(R.id.lv, 1));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=io.standin."));
        assertEquals("javascript:pauseVideo()", last);
        assertEquals(12, rows());

        // With row 1 gone, the second promo has shifted from 11 to 10. Its close button removes
        // it, leaving the 11 videos.
        click(row(R.id.lv, 10).findViewById(R.id.button_close_ad));
        assertEquals(11, rows());
    }
}
