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
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PlayerActivityTest {
    static final String[] IDS = {"SeoulBeat01", "SeoulBeat02", "SeoulBeat03", "HanCook0001"};

    PlayerActivity a;
    WebViewYouTubePlayer web;
    YouTubePlayerBridge bridge;
    /** What the player sent to its page (javascript: urls), in order. */
    final List<String> js = new ArrayList<>();
    String last;

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    /** Starts the screen as its callers do, once the promo entries of the Firebase stand-in are in. */
    void start(int type, String... ids) {
        TestSupport.settle();
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        for (String id : ids) {
            TodayVideosItem item = new TodayVideosItem();
            item.setVideoId(id);
            item.setTitle("Title " + id);
            items.add(item);
        }
        Intent intent = new Intent(app(), PlayerActivity.class);
        intent.putExtra("VIDEO_ITEMS", items);
        intent.putExtra("VIDEO_TYPE", type);
        a = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        run();
    }

    /**
     * The YouTube page can't run under Robolectric, so the test plays the part of the library's
     * page: the network broadcast lets the view load its WebView, then the bridge gets the calls
     * the page's script makes once the IFrame API and the player are ready.
     */
    void ready() {
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run();
        web = find(a.playerFragment.getView());
        bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        run();
    }

    static WebViewYouTubePlayer find(View v) {
        if (v instanceof WebViewYouTubePlayer) return (WebViewYouTubePlayer) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebViewYouTubePlayer w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** TestSupport.settle, one task at a time, noting each url the player loads into its page. */
    void run() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 500; ) {
            if (tasks.getActiveCount() > 0) quiet = System.currentTimeMillis();
            if (looper.isIdle()) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
                continue;
            }
            looper.runOneTask();
            quiet = System.currentTimeMillis();
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (url != null && url != last) js.add(last = url);
        }
    }

    /** The video the player was last told to load. */
    String playing() {
        for (int i = js.size() - 1; i >= 0; i--)
            if (js.get(i).startsWith("javascript:loadVideo('")) return js.get(i).split("'")[1];
        return null;
    }

    static BaseApplication app() {
        return BaseApplication.getInstance();
    }

    <T extends View> T panel(int id) {
        return a.playlistFragment.getView().findViewById(id);
    }

    void click(View v) {
        v.performClick();
        run();
    }

    View row(int id, int position) {
        RecyclerView lv = a.findViewById(id);
        lv.scrollToPosition(position);
        run();
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    int rows() {
        return ((RecyclerView) panel(R.id.lv)).getAdapter().getItemCount();
    }

    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.text_message)).getText().toString();
    }

    @Test
    public void opensOnTheTappedVideoListsTheRestAndHandsTheIdToThePlayer() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        assertEquals(5, rows()); // four videos and the promo row at index 1
        assertTrue(js.isEmpty());

        ready();
        assertEquals("SeoulBeat01", playing());
        assertEquals("Title SeoulBeat01", ((TextView) panel(R.id.text_main)).getText().toString());

        start(PlaylistFragment.TYPE_LIVE, IDS);
        assertEquals(View.VISIBLE, panel(R.id.text_live).getVisibility());
        assertEquals(View.INVISIBLE, panel(R.id.button_loop).getVisibility());
    }

    @Test
    public void prevNextRowTapSwipeAndReorderMoveThroughTheList() throws Exception {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        click(panel(R.id.button_next));
        assertEquals("SeoulBeat02", playing()); // the promo row is skipped
        click(panel(R.id.button_prev));
        click(panel(R.id.button_prev));
        assertEquals("SeoulBeat01", playing());
        assertEquals("This is the first video.", toast());

        click(row(R.id.lv, 4));
        assertEquals("HanCook0001", playing());
        click(panel(R.id.button_next));
        assertEquals("This is the last video.", toast());

        RecyclerView lv = panel(R.id.lv);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        // Swipes and drags delivered the way ItemTouchHelper reports them.
        ItemTouchHelper.Callback touch = (ItemTouchHelper.Callback) field.get(lv.getItemDecorationAt(0));
        touch.onSwiped(lv.findViewHolderForAdapterPosition(3), ItemTouchHelper.START);
        run();
        assertEquals(4, rows());
        touch.onSwiped(lv.findViewHolderForAdapterPosition(3), ItemTouchHelper.START);
        run();
        assertEquals(4, rows());
        assertEquals("This video is playing now.", toast());

        touch.onMove(lv, lv.findViewHolderForAdapterPosition(0), lv.findViewHolderForAdapterPosition(2));
        run();
        click(panel(R.id.button_prev)); // SeoulBeat01 now sits just above the playing video
        assertEquals("SeoulBeat01", playing());
    }

    @Test
    public void repeatAndShuffleModesAreKeptAndDecideWhatPlaysAtTheEnd() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        click(row(R.id.lv, 4));
        click(panel(R.id.button_loop));
        assertEquals(PlaylistFragment.REPEAT_LOOP, app().getSPController().getPlayerRepeatMode());
        bridge.sendStateChange("ENDED");
        run();
        assertEquals("SeoulBeat01", playing());

        click(panel(R.id.button_loop));
        int loads = js.size();
        bridge.sendStateChange("ENDED");
        run();
        assertEquals("javascript:loadVideo('SeoulBeat01', 0.0)", js.get(loads));

        click(panel(R.id.button_loop));
        click(panel(R.id.button_shuffle));
        loads = js.size();
        bridge.sendStateChange("ENDED");
        run();
        assertEquals(loads, js.size());

        assertEquals(PlaylistFragment.SHUFFLE_ON, app().getSPController().getPlayerShuffleMode());
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ImageView shuffle = panel(R.id.button_shuffle);
        assertEquals(R.drawable.ic_shuffle_on_gray_36, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLoadedVideoIsStoredInTheHistoryWithItsChannel() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        List<TodayVideosItem> history = app().getDBController().getTodayVideoItemsByVideoType("video_type_normal");
        assertEquals(1, history.size());
        assertEquals("SeoulBeat01", history.get(0).getVideoId());
        assertEquals("UCStandInSeoulBeats00001", history.get(0).getChannelId());
    }

    @Test
    public void addsThePlayingVideosChannelToMyChannels() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        assertEquals("Seoul Beats", ((TextView) panel(R.id.text_channel_title)).getText().toString());
        TextView add = panel(R.id.button_add_channel);
        click(add);
        assertEquals("The channel was added to My channels.", toast());
        ChannelItem channel = app().getDBController().getChannelItemByCId("UCStandInSeoulBeats00001");
        assertEquals("id_group_home", channel.getChannelGroup());
        assertEquals("Added", add.getText().toString());
        assertFalse(add.isEnabled());
    }

    @Test
    public void savesTheVideoToPlaylistsAndCreatesOne() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        click(panel(R.id.button_add_playlist));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_playlist).getVisibility());
        click(a.findViewById(R.id.button_save_new));
        EditText title = a.findViewById(R.id.edit_playlist);
        click(a.findViewById(R.id.button_save_new_playlist));
        assertEquals("Please enter a playlist title.", toast());
        title.setText("Road trip");
        click(a.findViewById(R.id.button_save_new_playlist));
        title.setText("Road trip");
        click(a.findViewById(R.id.button_save_new_playlist));
        assertEquals("A playlist with this title already exists.", toast());

        click(row(R.id.lv_playlist, 0)); // Liked videos
        click(row(R.id.lv_playlist, 1)); // Road trip
        click(a.findViewById(R.id.button_save_done));
        assertEquals(View.GONE, a.findViewById(R.id.layout_playlist).getVisibility());
        assertEquals(2, app().getDBController().getPlaylistVideoItemsByVID("SeoulBeat01").size());

        click(panel(R.id.button_add_playlist));
        click(row(R.id.lv_playlist, 0));
        click(a.findViewById(R.id.button_save_done));
        List<PlaylistVideoItem> saved = app().getDBController().getPlaylistVideoItemsByVID("SeoulBeat01");
        assertEquals(1, saved.size());
        assertEquals("Road trip", app().getDBController().getPlaylistItems().get(0).getTitle());
        assertEquals(app().getDBController().getPlaylistItems().get(0).getPlaylistId(), saved.get(0).getPId());
    }

    @Test
    public void opensThePlayingVideosChannel() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        click(panel(R.id.button_channel_detail));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), intent.getComponent().getClassName());
        ChannelItem channel = intent.getParcelableExtra("CHANNEL_ITEM");
        assertEquals("UCStandInSeoulBeats00001", channel.getChannelCId());
        assertEquals("Seoul Beats", channel.getChannelTitle());
    }

    @Test
    public void goesFullScreenAndBackLeavesItFirst() {
        start(PlaylistFragment.TYPE_VIDEO, IDS);
        ready();
        View player = a.findViewById(R.id.layout_player_fullscreen);
        click(panel(R.id.button_fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        assertEquals(View.GONE, a.findViewById(R.id.layout_list).getVisibility());
        assertEquals("javascript:playVideo()", js.get(js.size() - 1));

        click(a.playerFragment.getView().findViewById(R.id.layout_player)); // a tap leaves full screen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_list).getVisibility());

        click(panel(R.id.button_fullscreen));
        a.onBackPressed();
        run();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePromoRowOpensTheStorePageTellsTheHostAndCloses() {
        start(PlaylistFragment.TYPE_VIDEO, "SeoulBeat01", "SeoulBeat02", "SeoulBeat03", "HanCook0001",
                "HanCook0002", "HanCook0003", "BkTech00001", "BkTech00002", "BkTech00003", "TxTrail0001", "TxTrail0002");
        ready();
        assertEquals(13, rows()); // promo rows at 1 and 11
        assertEquals(View.VISIBLE, row(R.id.lv, 1).findViewById(R.id.layout_root_ad).getVisibility());

        click(row(R.id.lv, 1));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=io.standin."));
        assertEquals("javascript:pauseVideo()", js.get(js.size() - 1));
        assertEquals(12, rows());

        click(row(R.id.lv, 10).findViewById(R.id.button_close_ad));
        assertEquals(11, rows());
    }
}
