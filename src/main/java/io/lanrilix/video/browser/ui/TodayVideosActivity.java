/*
 * Lists the stored today-video history entries whose Util.getDay2 value matches the current
 * time's, in one column, and plays a tapped entry in a draggable panel. The panel's top half is a
 * player fragment and its bottom half is a playlist fragment. The two fragments never call each
 * other: each reports to a listener field of this activity, which forwards the call to the other
 * fragment or moves the panel. refreshList rebuilds the shared list from storage and switches
 * between the empty view and the list, and swiping a row deletes that single entry. initView must
 * run before refreshList, because refreshList uses the adapter and views that initView creates.
 */
package io.lanrilix.video.browser.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.SearchResultAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlayerFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

public class TodayVideosActivity extends BaseActivity {

    ImageButton backButton, deleteButton;
    DraggablePanel draggablePanel;
    PlayerFragment playerFragment;
    PlaylistFragment playlistFragment;

    LinearLayout emptyLayout;
    FrameLayout listLayout;
    RecyclerView lv;
    /**
     * The adapter and refreshList share this single instance, and it is handed to the playlist
     * fragment on each item click, so it is always refilled in place and never replaced.
     */
    ArrayList<TodayVideosItem> list;
    LinearLayoutManager manager;
    SearchResultAdapter adapter;
    ItemTouchHelper helper;
    /**
     * Reused for every swipe frame; its color, alignment and text size are set again before each
     * drawing step, so earlier frames leave no state behind.
     */
    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity starts in portrait; only onFullScreened switches it to landscape and back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_videos_today);
        initView();

        refreshList();
    }

    @Override
    public void onBackPressed() {
        // When a player fragment exists, its isBackPressed result gates all back handling, and a
        // false result consumes the press. Otherwise a maximized panel is minimized, a minimized
        // panel is closed to the left, and only a hidden panel lets the activity finish.
        if (playerFragment == null || playerFragment.isBackPressed()) {
            if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMaximized()) {
                draggablePanel.minimize();
            } else if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMinimized()) {
                draggablePanel.closeToLeft();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A minimized panel is closed when the activity pauses, while a maximized panel is left as
        // it is.
        if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMinimized()) {
            draggablePanel.closeToLeft();
        }
    }

    /**
     * Receives player events and forwards time and play state to the playlist fragment, so its
     * seek bar and play controls follow the player.
     */
    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {

        @Override
        public void setVideoTime(long current, long duration, boolean refreshSeekbar) {
            if (playlistFragment != null) playlistFragment.setVideoTime(current, duration, refreshSeekbar);
        }

        @Override
        public void setVideoControl(boolean playing) {
            if (playlistFragment != null) playlistFragment.setVideoControl(playing);
        }

        @Override
        public void onVideoLoaded(String videoId) {
            // A loaded video starts only while the panel is shown, so loading while the panel is
            // GONE does not start playback.
            if (draggablePanel.getVisibility() == View.VISIBLE && playerFragment != null) {
                playerFragment.playVideo();
            }

            if (playlistFragment != null) playlistFragment.loaded(videoId);

        }

        @Override
        public void onVideoLoadFail(String videoId) {

            if (playlistFragment != null) {
                // The playlist fragment's boolean decides whether the user is told; confirming the
                // dialog calls deletePlayNext on the fragment.
                if (playlistFragment.loadFailed(videoId)) {

                    MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                    dialog.setMessage(r.s(R.string.message_not_playable));
                    dialog.setPositiveListener((dial, tag) -> {
                        if (playlistFragment != null) playlistFragment.deletePlayNext();
                    });
                    dialog.setPositiveLabel(r.s(R.string.ok));
                    sdf(dialog);
                }
            }
        }

        @Override
        public void onVideoEnded() {
            if (playlistFragment != null && playerFragment != null) {
                String nextVideoId = playlistFragment.getNextVideoId();
                // A null or empty next id ends the auto-advance chain, and the player stays on the
                // ended video.
                if (!TextUtils.isEmpty(nextVideoId)) {
                    playerFragment.startPlay(nextVideoId);
                }
            }
        }

        @Override
        public void onClickedPlayerLayout() {
            // A tap on the minimized player only restores the panel. A tap on the maximized player
            // toggles fullscreen through the same call the playlist's fullscreen button uses.
            if (draggablePanel != null && draggablePanel.isMinimized()) {
                draggablePanel.maximize();
            } else {
                if (playerFragment != null)
                    playerFragment.setOnFullscreenButtonClicked();
            }
        }

        @Override
        public void onFullScreened(boolean fullscreened) {
            if (fullscreened) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    };

    /**
     * Receives playlist events and turns them into player or panel actions; several callbacks here
     * have empty bodies.
     */
    PlaylistFragment.PlaylistFragmentListener playlistFragmentListener = new PlaylistFragment.PlaylistFragmentListener() {

        @Override
        public void onMiniButtonClick() {
            if (!draggablePanel.isMinimized()) {
                draggablePanel.minimize();
            }
        }

        @Override
        public void onChangedVideo(String videoID) {
            if (playerFragment != null) playerFragment.startPlay(videoID);
        }

        @Override
        public void onAddedChannel() {
            // Reloads from storage so the list shows the current stored state.
            refreshList();
        }

        @Override
        public void onAddedFavoriteVideo() { }

        @Override
        public void onChangedPlaylist(ArrayList<String> playlist) { }

        @Override
        public void onClickedAd() { }

        @Override
        public void onAddPlaylistButtonClicked(PlaylistVideoItem item) { }

        @Override
        public void onFullScreenButtonClicked() {
            if (playerFragment != null) {
                playerFragment.setOnFullscreenButtonClicked();
            }
        }

        @Override
        public void onSeekMoved(int seekto) {
            if (playerFragment != null) playerFragment.onSeekMoved(seekto);
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void onPrevButtonClicked(String videoId) {
            if (playerFragment != null) playerFragment.startPlay(videoId);
        }

        @Override
        public void onNextButtonClicked(String videoId) {
            if (playerFragment != null) playerFragment.startPlay(videoId);
        }

        @Override
        public void onPlayButtonClicked() {
            if (playerFragment != null) playerFragment.onPlayButtonClicked();
        }
    };

    private void initView() {
        backButton = fv(R.id.button_back);
        // Routes through onBackPressed, so the back button also minimizes or closes a visible
        // panel before it leaves the activity.
        backButton.setOnClickListener(view -> onBackPressed());

        emptyLayout = fv(R.id.layout_empty_history);
        listLayout = fv(R.id.layout_list);
        deleteButton = fv(R.id.button_delete_all);
        deleteButton.setOnClickListener(view -> {
            // The confirmation is built only when fdf finds nothing under MessageDialog.TAG, so
            // repeated taps do not stack dialogs.
            if (fdf(MessageDialog.TAG) == null) {
                MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                dialog.setMessage(r.s(R.string.message_delete_all_history));
                dialog.setNegativeLabel(r.s(R.string.cancel));
                dialog.setPositiveLabel(r.s(R.string.delete));
                dialog.setPositiveListener((dialog1, tag) -> {
                    // Storage is cleared first, and then refreshList rereads it, which empties the
                    // list and shows the empty layout.
                    db.deleteAllTodayVideoItems();
                    refreshList();
                });
                sdf(dialog);
            }
        });

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // A GridLayoutManager with span count 1 lays rows out as a single column.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);

        adapter = new SearchResultAdapter(this, R.layout.item_videos, list, new SearchResultAdapter.SearchResultAdapterListener() {
            @Override
            public void OnItemClick(int position, TodayVideosItem item) {
                String videoId = item.getVideoId();

                if (playlistFragment != null) {
                    // The playlist fragment receives the whole list of today's entries, not only
                    // the tapped one, before playback of the tapped id begins.
                    playlistFragment.refreshList(list);
                }

                if (playerFragment != null) {
                    playerFragment.startPlay(videoId);
                }

                // The panel starts GONE, so the first tap only reveals it. Later taps maximize the
                // already visible panel, and maximizing fires onMaximized, which calls playVideo.
                if (draggablePanel.getVisibility() == View.GONE) {
                    draggablePanel.setVisibility(View.VISIBLE);
                } else {
                    draggablePanel.maximize();
                }
            }

            @Override
            public void OnItemLongClick(int position, TodayVideosItem item) {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder holder) {

            }

            @Override
            public void onAdCloseButtonClick(int pos) {
            }
        });

        lv.setAdapter(adapter);

        // Attaches the swipe-to-delete behavior built in createHelperCallback to the list.
        helper = new ItemTouchHelper(createHelperCallback());
        helper.attachToRecyclerView(lv);


        draggablePanel = fv(R.id.draggable_panel);
        // The fragment manager and both fragments are given to the panel before initializeView,
        // which builds the panel from them.
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        draggablePanel.setTopFragment(playerFragment);

        playlistFragment = new PlaylistFragment();
        playlistFragment.setListener(playlistFragmentListener);
        draggablePanel.setBottomFragment(playlistFragment);
        draggablePanel.initializeView();
        // Hidden until the first item click makes it visible.
        draggablePanel.setVisibility(View.GONE);

        hookDraggablePanelListeners();
    }

    private void hookDraggablePanelListeners() {
        // Maximizing resumes playback and closing to either side pauses it. Minimizing leaves
        // playback unchanged, so a video keeps running in the mini view.
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                playVideo();
            }

            @Override
            public void onMinimized() {
            }

            @Override
            public void onClosedToLeft() {
                pauseVideo();
            }

            @Override
            public void onClosedToRight() {
                pauseVideo();
            }
        });
    }

    private void pauseVideo() {
        if (playerFragment != null) playerFragment.pauseVideo();
    }

    private void playVideo() {
        if (playerFragment != null) playerFragment.playVideo();
    }

    private void refreshList() {
        // Cleared in place because the adapter holds this exact list.
        list.clear();
        ArrayList<TodayVideosItem> itemArrayList = new ArrayList<>();
        itemArrayList.addAll(db.getTodayVideoItems());
        // An entry is kept only when getDay2 of its getHistoryAt time equals getDay2 of now,
        // compared ignoring case. Entries from other days stay in storage but are not shown.
        String day2 = Util.getDay2(System.currentTimeMillis());
        for (TodayVideosItem item : itemArrayList) {
            if (day2.equalsIgnoreCase(Util.getDay2(item.getHistoryAt()))) {
                list.add(item);
            }
        }
        adapter.notifyDataSetChanged();

        // The same three visibility rules are repeated in deleteItem. With zero entries only the
        // empty layout shows; otherwise the list and the delete-all button show.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void deleteItem(int adapterPosition) {
        // The id and the item are both read from the list before anything is removed. The stored
        // entry is deleted, and the adapter row is then removed by video id, not by position.
        String videoId = list.get(adapterPosition).getVideoId();
        db.deleteTodayVideoItems(list.get(adapterPosition));
        adapter.removeItem(videoId);
        // Visibility is recomputed from list.size() with the same rules as refreshList.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private ItemTouchHelper.Callback createHelperCallback() {
        // Drag directions are declared, but long-press dragging is off and onMove returns false,
        // so only horizontal swipes toward the start or end act, and each one deletes a row.
        return new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // The swiped row's adapter position indexes straight into list, which backs the
                // adapter.
                int adapterPosition = viewHolder.getAdapterPosition();
                deleteItem(adapterPosition);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;

                    // The icon and label are sized from the row height. For a 90 px row, width is
                    // 30, so the icon fills a 30 by 30 px square inset 30 px from the edge and the
                    // top and bottom. The label is centered one more width (30 px) beyond the
                    // icon, with its baseline 6 dp below the icon's center.
                    float height = ((float) itemView.getBottom()) - itemView.getTop();
                    float width = height / 3;

                    // A positive dX is a swipe to the right, so the colored strip, icon and label
                    // are drawn against the left edge.
                    if (dX > 0) {
                        paint.setColor(ContextCompat.getColor(TodayVideosActivity.this, R.color.black_a100));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        canvas.drawRect(background, paint);
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        RectF icon_src = new RectF(itemView.getLeft() + width, itemView.getTop() + width, itemView.getLeft() + 2 * width, itemView.getBottom() - width);
                        canvas.drawBitmap(b, null, icon_src, paint);
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, TodayVideosActivity.this));
                        canvas.drawText(r.s(R.string.delete), icon_src.right + width, icon_src.centerY() + Util.convertDpToPixel(6, TodayVideosActivity.this), paint);
                    } else {
                        paint.setColor(ContextCompat.getColor(TodayVideosActivity.this, R.color.black_a100));
                        // For a left swipe dX is negative, so getRight() + dX is the left edge of
                        // the revealed strip. For example, dX = -120 uncovers the last 120 px of
                        // the row.
                        RectF background = new RectF(itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        canvas.drawRect(background, paint);
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        // Mirrors the right-swipe layout: the icon sits one width in from the
                        // right edge, and the label is centered one width to its left.
                        RectF icon_src = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                        canvas.drawBitmap(b, null, icon_src, paint);
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, TodayVideosActivity.this));
                        canvas.drawText(r.s(R.string.delete), icon_src.left - width, icon_src.centerY() + Util.convertDpToPixel(6, TodayVideosActivity.this), paint);
                    }
                }
                // The background is drawn before super, so it sits under the row, which super
                // moves by dX to reveal it.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
    }
}
