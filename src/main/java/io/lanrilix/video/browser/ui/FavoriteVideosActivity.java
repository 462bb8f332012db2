/*
 * Lists the favorite videos saved in the local database, lets the user swipe a row away or clear
 * all of them after a confirmation dialog, and plays a tapped video in a draggable panel. The
 * panel holds a player fragment on top and a playlist fragment below. The activity links the two
 * through listener objects: player events such as time, load, failure and end go to the playlist
 * fragment, and playlist controls go to the player. initView must run before refreshList, because
 * refreshList uses the adapter and layouts that initView creates.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.FavoriteVideosAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlayerFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

public class FavoriteVideosActivity extends BaseActivity {

    ImageButton backButton;

    LinearLayout emptyLayout;
    FrameLayout listLayout;
    RecyclerView lv;
    /**
     * Rows shown by the adapter; this same list instance is passed to the adapter constructor, and
     * refreshList fills it in place instead of assigning a new list so that reference stays the
     * one the adapter holds.
     */
    ArrayList<PlaylistItem> list;
    LinearLayoutManager manager;
    FavoriteVideosAdapter adapter;
    ImageButton deleteButton;
    DraggablePanel draggablePanel;
    /**
     * One Paint reused for every swipe frame; colour, text alignment and text size are set again
     * on each draw because the text step leaves it white and centered.
     */
    private Paint paint = new Paint();
    ItemTouchHelper helper;

    /**
     * Both fragments are null until initView creates them, while the listener fields below exist
     * from construction, which is why callbacks null-check them.
     */
    PlayerFragment playerFragment;
    PlaylistFragment playlistFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is the default; the only switch to landscape comes from onFullScreened when the
        // player goes fullscreen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_videos_favorite);

        initView();

        refreshList();
    }

    @Override
    public void onBackPressed() {
        // A false answer from isBackPressed means the player fragment took the back press itself,
        // so the panel and the activity are left untouched.
        if( playerFragment != null && !playerFragment.isBackPressed() ) {
            return;
        }

        // Back steps the panel down one state at a time: maximized becomes minimized, minimized is
        // closed to the left (whose listener pauses the video), and only a hidden or other panel
        // state lets the activity finish.
        if( draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMaximized() ) {
            draggablePanel.minimize();

        } else if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMinimized() ) {
            draggablePanel.closeToLeft();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A minimized panel is closed when leaving the screen, which fires onClosedToLeft and
        // pauses playback; a maximized panel is left as it is.
        if( draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMinimized() ) {
            draggablePanel.closeToLeft();
        }
    }

    private void initView() {
        backButton = (ImageButton) fv (R.id.button_back);
        backButton.setOnClickListener(view -> onBackPressed());

        emptyLayout = (LinearLayout) fv (R.id.layout_empty);
        listLayout = (FrameLayout) fv (R.id.layout_list);

        deleteButton = (ImageButton) fv (R.id.button_delete);
        deleteButton.setOnClickListener(view -> {
            // The dialog is only built when fdf(MessageDialog.TAG) returns null, so repeated taps
            // on delete do not stack a second dialog.
            if( fdf(MessageDialog.TAG) == null ) {
                MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                dialog.setMessage(r.s(R.string.message_delete_all_favorite));
                dialog.setNegativeLabel(r.s(R.string.cancel));
                dialog.setPositiveLabel(r.s(R.string.delete));
                dialog.setPositiveListener((fragment, s) -> {
                    // After clearing every stored item, refreshList reloads the now empty list so
                    // the empty layout shows and the delete button hides.
                    db.deleteAllPlaylistItem();
                    refreshList();
                });
                sdf(dialog);
            }
        });

        lv = (RecyclerView) fv (R.id.lv);
        list = new ArrayList<PlaylistItem>();
        // A GridLayoutManager with one span lays rows out as a single column; it extends
        // LinearLayoutManager, which is the declared field type.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);
        adapter = new FavoriteVideosAdapter(this, R.layout.item_videos, list, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int pos, Object obj) {
                // Every favorite, not just the tapped one, is copied into a new TodayVideosItem
                // list so the playlist fragment can step through all of them. For example, with 3
                // favorites and a tap on the second, the playlist gets 3 items and the player
                // starts the second one's id.
                String videoId = ((PlaylistItem) obj).getVideoId();
                ArrayList<TodayVideosItem> list = new ArrayList<>();
                for( int i = 0 ; i < FavoriteVideosActivity.this.list.size(); i++ ) {
                    list.add(new TodayVideosItem(FavoriteVideosActivity.this.list.get(i)));
                }

                if( playlistFragment != null ) {
                    playlistFragment.refreshList(list);
                }
                if (playerFragment != null) {
                    playerFragment.startPlay(videoId);
                }
                // The panel starts GONE, so the first tap only reveals it; later taps maximize it,
                // which fires onMaximized and resumes playback.
                if(draggablePanel.getVisibility() == View.GONE) {
                    draggablePanel.setVisibility(View.VISIBLE);
                } else {
                    draggablePanel.maximize();
                }

            }

            @Override
            public void OnItemLongClick(int pos, Object obj) {

            }
        });
        lv.setAdapter(adapter);
        // Swipe handling comes from createHelperCallback; a swiped row is deleted through
        // deleteItem.
        helper = new ItemTouchHelper(createHelperCallback());
        helper.attachToRecyclerView(lv);


        draggablePanel = fv(R.id.draggable_panel);
        // The fragment manager and both fragments must be set before initializeView, and the panel
        // is then hidden until the first tap on a row.
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        draggablePanel.setTopFragment(playerFragment);
        playlistFragment = new PlaylistFragment();
        playlistFragment.setListener(playlistFragmentListener);
        draggablePanel.setBottomFragment(playlistFragment);

        draggablePanel.initializeView();
        draggablePanel.setVisibility(View.GONE);
        hookDraggablePanelListeners();
    }

    private void hookDraggablePanelListeners() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // Maximizing resumes the video and closing to either side pauses it; minimizing
                // leaves playback running in the small view.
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
        if (playerFragment != null) {
            playerFragment.pauseVideo();
        }
    }

    private void playVideo() {
        if (playerFragment != null) {
            playerFragment.playVideo();
        }
    }

    /**
     * Reloads all stored items from the database. With 0 items, the empty layout shows and both
     * the list layout and the delete button are hidden; with 1 or more, the reverse.
     */
    private void refreshList() {
        list.clear();
        list.addAll(db.getPlaylistItems());
        adapter.notifyDataSetChanged();

        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void deleteItem(int pos) {
        // The video id is read before the row is deleted from the database, and the adapter then
        // removes the row by that id rather than by position.
        String videoId = list.get(pos).getVideoId();
        db.deletePlaylistItem(list.get(pos));
        adapter.removeItem(videoId);

        // Visibility is recomputed from list.size() after the adapter removal, using the same
        // rules as refreshList.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private ItemTouchHelper.Callback createHelperCallback() {
        // Drag directions are declared, but long-press drag is disabled and onMove returns false,
        // so rows can't be reordered; a swipe toward either start or end deletes the row.
        return new ItemTouchHelper.SimpleCallback (ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                ItemTouchHelper.START | ItemTouchHelper.END) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                int pos = viewHolder.getAdapterPosition();
                deleteItem(pos);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // One third of the row height serves as both the icon size and its margin, so
                    // the icon fills the middle third vertically. For a 300 px row, height is 100:
                    // the icon is a 100×100 square inset 100 px from the swiped edge, and the
                    // label is centered 100 px beyond the icon.
                    float height = ((float) itemView.getBottom() - (float) itemView.getTop()) / 3;

                    // A positive dX is a swipe toward the right; the red-free dark background then
                    // runs from the row's left edge to x = dX.
                    if( dX > 0 ) {
                        paint.setColor(ContextCompat.getColor(FavoriteVideosActivity.this, R.color.black_a100));
                        RectF background = new RectF(
                                (float) itemView.getLeft(),
                                (float) itemView.getTop(),
                                dX,
                                (float) itemView.getBottom());
                        c.drawRect(background, paint);

                        // The delete icon is scaled into icon_dest, a square placed one third in
                        // from the left edge.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        RectF icon_dest = new RectF(
                                (float) itemView.getLeft() + height,
                                (float) itemView.getTop() + height,
                                (float) itemView.getLeft() + 2*height,
                                (float) itemView.getBottom() - height);
                        c.drawBitmap(bitmap, null, icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, FavoriteVideosActivity.this));
                        // The text is horizontally centered one third-height to the right of the
                        // icon; its baseline sits 6 dp below the icon center, which lines up
                        // roughly with the middle of 14 dp text.
                        c.drawText(r.s(R.string.delete), icon_dest.right + height, icon_dest.centerY() + Util.convertDpToPixel(6, FavoriteVideosActivity.this), paint);

                    } else {
                        // A negative dX is a swipe toward the left, so the background covers from
                        // the row's right edge back to right + dX.
                        paint.setColor(ContextCompat.getColor(FavoriteVideosActivity.this, R.color.black_a100));
                        RectF background = new RectF(
                                (float) itemView.getRight() + dX,
                                (float) itemView.getTop(),
                                (float) itemView.getRight(),
                                (float) itemView.getBottom());
                        c.drawRect(background, paint);

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        RectF icon_dest = new RectF(
                                (float) itemView.getRight() - 2*height,
                                (float) itemView.getTop() + height,
                                (float) itemView.getRight() - height,
                                (float) itemView.getBottom() - height);
                        c.drawBitmap(bitmap, null, icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, FavoriteVideosActivity.this));
                        // This mirrors the right-swipe case: the label is centered one
                        // third-height to the left of the icon's left edge.
                        c.drawText(r.s(R.string.delete), icon_dest.left - height, icon_dest.centerY() + Util.convertDpToPixel(6, FavoriteVideosActivity.this), paint);
                    }
                }

                // The super call comes after the background is drawn, so the row itself is
                // translated and painted over it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
    }

    /**
     * Forwards player events to the playlist fragment and makes panel or orientation changes the
     * player asks for.
     */
    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {
        @Override
        public void setVideoTime(long current, long duration, boolean isSeekbar) {
            if (playlistFragment != null) {
                playlistFragment.setVideoTime(current, duration, isSeekbar);
            }
        }

        @Override
        public void setVideoControl(boolean isControl) {
            if (playlistFragment != null) {
                playlistFragment.setVideoControl(isControl);
            }
        }

        @Override
        public void onVideoLoaded(String videoId) {
            // A loaded video only starts playing when the panel is visible; either way, the
            // playlist fragment is told which id loaded.
            if (draggablePanel.getVisibility() == View.VISIBLE && playerFragment != null) {
                playerFragment.playVideo();
            }

            if( playlistFragment != null ) {
                playlistFragment.loaded(videoId);
            }
        }

        @Override
        public void onVideoLoadFail(String videoId) {
            if( playlistFragment != null ) {
                // When loadFailed returns true, a dialog is shown, and its OK button asks the
                // playlist fragment to delete the entry and play the next one.
                boolean isPlayable = playlistFragment.loadFailed(videoId);
                if(isPlayable){
                    MessageDialog dlg = MessageDialog.newInstance(MessageDialog.TAG);
                    dlg.setMessage(r.s(R.string.message_not_playable));
                    dlg.setPositiveListener((fragment, string) -> {
                        if( playlistFragment != null ) {
                            playlistFragment.deletePlayNext();
                        }
                    });
                    dlg.setPositiveLabel(r.s(R.string.ok));
                    sdf(dlg);
                }
            }
        }

        @Override
        public void onVideoEnded() {
            if( playlistFragment != null && playerFragment != null ) {
                // When a video ends, the playlist fragment supplies the next id; a null or empty
                // id ends playback with nothing further started.
                String videoId = playlistFragment.getNextVideoId();
                if (!TextUtils.isEmpty(videoId)) {
                    playerFragment.startPlay(videoId);
                }
            }
        }

        @Override
        public void onClickedPlayerLayout() {
            // Tapping the player while the panel is minimized brings it back up; otherwise, the
            // tap toggles fullscreen through the player.
            if( draggablePanel != null && draggablePanel.isMinimized() ) {
                draggablePanel.maximize();

            } else if( playerFragment != null ) {
                playerFragment.setOnFullscreenButtonClicked();
            }
        }

        @Override
        public void onFullScreened(boolean isFullScreen) {
            // Fullscreen forces landscape, and leaving it restores the portrait lock set in
            // onCreate.
            if (isFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * Routes playlist controls to the player; a changed video and the previous and next buttons
     * all restart the player with the id they pass.
     */
    PlaylistFragment.PlaylistFragmentListener playlistFragmentListener = new PlaylistFragment.PlaylistFragmentListener() {
        @Override
        public void onChangedVideo(String videoId) {
            if( playerFragment != null ) {
                playerFragment.startPlay(videoId);
            }
        }

        @Override
        public void onChangedPlaylist(ArrayList<String> playlist) {

        }

        @Override
        public void onAddedChannel() {
            // Reloads the favorites from the database so the list reflects what the playlist
            // fragment stored.
            refreshList();
        }

        @Override
        public void onFullScreenButtonClicked() {
            if (playerFragment != null) {
                playerFragment.setOnFullscreenButtonClicked();
            }
        }

        @Override
        public void onAddedFavoriteVideo() {

        }

        @Override
        public void onSeekMoved(int position) {
            if (playerFragment != null) {
                playerFragment.onSeekMoved(position);
            }
        }

        @Override
        public void onPrevButtonClicked(String videoId) {
            if (playerFragment != null) {
                playerFragment.startPlay(videoId);
            }
        }

        @Override
        public void onNextButtonClicked(String videoId) {
            if (playerFragment != null) {
                playerFragment.startPlay(videoId);
            }
        }

        @Override
        public void onPlayButtonClicked() {
            if (playerFragment != null) {
                playerFragment.onPlayButtonClicked();
            }
        }

        @Override
        public void onMiniButtonClick() {
            // The minimize request is ignored when the panel is already minimized.
            if (!draggablePanel.isMinimized()) {
                draggablePanel.minimize();
            }
        }

        @Override
        public void onClickedAd() {

        }

        @Override
        public void onAddPlaylistButtonClicked(PlaylistVideoItem item) {

        }

        @Override
        public boolean isPlaying() {
            return false;
        }
    };
}
