/*
 * Shows the videos of one playlist, passed in as a parcelable extra. From here the user can play
 * them in order or shuffled, reorder them by drag, remove them by swipe, rename or delete the
 * playlist, and copy a video into other playlists. The video list is reloaded from the database in
 * refreshList, which runs on each resume and after each change made through the bottom sheets.
 * Several expandable sheets share the dim close buttons and the currVideoItem, currAddedList and
 * editAddedList fields, so the more sheet has to be opened before the add-to-playlist sheet.
 * Tapping a video starts a background task that fetches its watch page, collects related videos
 * and opens the player with the tapped video first.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.PlaylistAdapter;
import io.lanrilix.video.browser.adapter.PlaylistVideosAdapter;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlaylistAddFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * fv, fdf, sdf, r and db are not declared here and are inherited from BaseActivity.
 */
public class PlaylistVideosActivity extends BaseActivity {

    ImageButton backButton;

    TextView titleText;

    TextView countVideo;

    LinearLayout emptyLayout;

    FrameLayout listLayout;

    ImageButton editButton;

    ImageButton deleteButton;

    Button addVideoButton;

    Button searchVideoButton;

    Button playButton;

    Button shuffleButton;

    /**
     * Main list of the playlist's videos; its rows are backed by list.
     */
    RecyclerView lv;

    PlaylistVideosAdapter adapter;

    ItemTouchHelper helper;

    LinearLayoutManager manager;

    /**
     * The current playlist's videos in display order. It is passed to the adapter at construction
     * and afterwards only cleared and refilled, never reassigned, each time followed by a notify
     * call.
     */
    ArrayList<PlaylistVideoItem> list;

    /**
     * Sheet with the title field, used both to rename this playlist and to create a new one; the
     * text of pTitleText tells the two modes apart.
     */
    ExpandLayout editExpand;

    View editCloseButton;

    TextView pTitleText;

    EditText editPlaylist;

    Button editSaveButton;

    /**
     * Per-video sheet with add, remove and cancel actions that act on currVideoItem.
     */
    ExpandLayout moreExpand;

    /**
     * Sheet listing the playlists with a tick state, used to copy currVideoItem into or out of
     * playlists.
     */
    ExpandLayout playlistExpand;

    LinearLayout pAddButton;

    LinearLayout pRemoveButton;

    LinearLayout pCancelButton;

    LinearLayout pNewButton;

    RecyclerView pLv;

    PlaylistAdapter pAdapter;

    /**
     * Rows of the playlist sheet, rebuilt in refreshList only while currVideoItem and
     * currAddedList are both set.
     */
    ArrayList<PlaylistItem> pList;

    LinearLayoutManager pManager;

    LinearLayout pSaveDoneButton;

    LinearLayout pSaveCancelButton;

    /**
     * Dim overlay behind moreExpand and playlistExpand; tapping it closes whichever of them is
     * open.
     */
    View closeButton;

    /**
     * Playlist shown by this screen, read from the PLAYLIST_ITEM extra; initView and refreshList
     * run only after onCreate has checked that it is not null.
     */
    PlaylistItem currItem;

    /**
     * Video whose more button was tapped last; set by onMoreButtonClick and cleared whenever its
     * sheets close.
     */
    PlaylistVideoItem currVideoItem;

    /**
     * Stored entries of currVideoItem across playlists, loaded when the add sheet opens; the
     * baseline that the save step diffs against.
     */
    ArrayList<PlaylistVideoItem> currAddedList;

    /**
     * Working list that the sheet's taps add to and remove from; it is written to the database
     * only when the user saves.
     */
    ArrayList<PlaylistVideoItem> editAddedList;

    /**
     * Reused on every swipe frame in onChildDraw; its colour and text settings are set again
     * before each draw, so nothing carries over between frames.
     */
    private Paint paint = new Paint();

    LinearLayout loadingLayout;

    LinearLayout playlistLayout;

    LottieAnimationView loadingLottie;

    PlaylistAddFragment playlistAddFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_playlist_videos);

        // getParcelableExtra gives null when the extra is absent, and the next check handles that
        // case.
        if(getIntent() != null) {
            currItem = getIntent().getParcelableExtra("PLAYLIST_ITEM");
        }

        // Without a playlist nothing can be loaded or shown, so the screen closes before any view
        // is set up.
        if(currItem == null) {
            finish();
            return;
        }

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen, so videos added in the add-video or search
        // screens show up here.
        refreshList();

    }

    /**
     * Looks up every view and wires its listener. Several lambdas refer to views such as
     * editExpand, closeButton and pList that are assigned further down. This works because the
     * lambdas only run on user input after this method returns. The list and its adapter must
     * exist before onResume calls refreshList.
     */
    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(v -> onBackPressed());

        titleText = fv(R.id.text_title);
        titleText.setText(currItem.getTitle());

        countVideo = fv(R.id.text_count);
        emptyLayout = fv(R.id.layout_empty);
        listLayout = fv(R.id.layout_list);

        editButton = fv(R.id.button_edit);
        editButton.setOnClickListener(v -> {
            editExpand.expand(true);
            editCloseButton.setVisibility(View.VISIBLE);

            // This header text is what the save button compares against to tell a rename from a
            // new playlist.
            pTitleText.setText(r.s(R.string.title_playlist_edit));
            editPlaylist.setText(currItem.getTitle());
            Util.showKeyBoard(editPlaylist);
        });

        deleteButton = fv(R.id.button_delete);
        deleteButton.setOnClickListener(v -> {

            // A second dialog is not opened while one with this tag is already shown, for example
            // after a double tap.
            if (fdf(MessageDialog.TAG) == null) {
                MessageDialog messageDialog = MessageDialog.newInstance(MessageDialog.TAG);
                messageDialog.setMessage(r.s(R.string.message_playlist_delete));
                messageDialog.setNegativeLabel(r.s(R.string.cancel));
                messageDialog.setPositiveLabel(r.s(R.string.delete));
                messageDialog.setPositiveListener((dialog, which) -> {
                    // Deletes the playlist row, then every video entry stored under its playlist
                    // ID. The screen then closes, since nothing is left to show.
                    db.deletePlaylistItem(currItem);
                    db.deletePlaylistItemByPID(currItem.getPlaylistId());

                    Util.showToast(this, r.s(R.string.message_playlist_deleted), false);

                    finish();
                });
                sdf(messageDialog);
            }

        });

        addVideoButton = fv(R.id.button_add_video);
        addVideoButton.setOnClickListener(v -> {

            Intent intent = new Intent(this, PlaylistAddVideoActivity.class);
            // Passes the same playlist so the next screen adds into it; the new entries appear
            // through refreshList when this screen resumes.
            intent.putExtra("PLAYLIST_ITEM", currItem);
            startActivity(intent);

        });

        searchVideoButton = fv(R.id.button_search_video);
        searchVideoButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        });

        playButton = fv(R.id.button_play);
        playButton.setOnClickListener(v -> {

            // Converts each entry in the current display order, so a drag reorder made here is
            // reflected in the playback order.
            ArrayList<TodayVideosItem> items = new ArrayList<>();
            for(int i = 0; i < list.size(); i++) {
                TodayVideosItem item = new TodayVideosItem(list.get(i));
                items.add(item);
            }

            String vid = items.get(0).getVideoId();
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("VIDEO_ITEMS", items);
            intent.putExtra("VIDEO_TYPE", 0);
            startActivity(intent);

        });

        shuffleButton = fv(R.id.button_shuffle);
        shuffleButton.setOnClickListener(v -> {

            ArrayList<TodayVideosItem> items = new ArrayList<>();
            for(int i = 0; i < list.size(); i++) {
                TodayVideosItem item = new TodayVideosItem(list.get(i));
                items.add(item);
            }
            // Only the copy sent to the player is shuffled; list and the screen keep their order.
            Collections.shuffle(items);

            String vid = items.get(0).getVideoId();
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("VIDEO_ITEMS", items);
            intent.putExtra("VIDEO_TYPE", 0);
            startActivity(intent);

        });

        lv = fv(R.id.lv);

        list = new ArrayList<>();

        // A grid with one column, which lays out as a plain vertical list.
        manager = new GridLayoutManager(this,1);
        lv.setLayoutManager(manager);

        adapter = new PlaylistVideosAdapter(this, R.layout.item_playlist_videos, list, new PlaylistVideosAdapter.PlaylistVideosAdapterListener() {
            @Override
            public void onStartDrag(ReAbstractViewHolder holder) {
                // Dragging starts only through this call from the adapter, because long-press drag
                // is turned off in the touch callback.
                helper.startDrag(holder);
            }

            @Override
            public void onMoreButtonClick(int position) {

                // Remembers which video the more sheet acts on; the add and remove buttons read
                // it.
                currVideoItem = list.get(position);

                moreExpand.expand(true);
                closeButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void OnItemClick(int position, PlaylistVideoItem item) {
                if (item == null) {
                    return;
                }

                // Plays through PlayVideoTask, which first loads related videos from the web so
                // that the player gets a whole queue.
                TodayVideosItem videoItem = new TodayVideosItem(item);
                PlayVideoTask task = new PlayVideoTask();
                task.execute(videoItem);

            }

            @Override
            public void OnItemLongClick(int position, PlaylistVideoItem item) {

            }

        });
        lv.setAdapter(adapter);

        // Attached after the adapter is set; the callback is built in createHelperCallback.
        helper = new ItemTouchHelper(createHelperCallback());
        helper.attachToRecyclerView(lv);

        closeButton = fv(R.id.button_dim_close);
        closeButton.setOnClickListener(v -> {
            // Either sheet can be open behind this overlay, so both are checked. The selected
            // video is cleared so that a later action cannot use an old item.
            if(moreExpand.isExpanded()) {
                moreExpand.collapse(true);
                currVideoItem = null;
            }
            if(playlistExpand.isExpanded()) {
                playlistExpand.collapse(true);
                currVideoItem = null;
            }
            closeButton.setVisibility(View.GONE);
        });

        editCloseButton = fv(R.id.button_dim_edit_close);
        editCloseButton.setOnClickListener(v -> {
            editExpand.collapse(true);
            Util.hideKeyBoard(editPlaylist);
            editCloseButton.setVisibility(View.GONE);
        });

        editExpand = fv(R.id.expand_edit);
        // Starts closed; the edit and new buttons open it.
        editExpand.collapse(false);

        pTitleText = fv(R.id.text_playlist_name);

        editPlaylist = fv(R.id.edit_playlist);

        editSaveButton = fv(R.id.button_save_edit_playlist);
        editSaveButton.setOnClickListener(v -> {
            String title = editPlaylist.getText().toString();
            // The mode comes from the header text set by the edit or new button, compared ignoring
            // case.
            boolean isEdit = pTitleText.getText().toString().equalsIgnoreCase(r.s(R.string.title_playlist_edit));

            if(title.isEmpty()) {
                Util.showToast(this, getString(isEdit ? R.string.message_playlist_title_edit_empty : R.string.message_playlist_title_empty), false);
                return;
            }
            if(isEdit) {
                // The duplicate check is skipped when the new title matches the current one
                // ignoring case. For example, renaming Mix to MIX saves without a duplicate error.
                if(!title.equalsIgnoreCase(currItem.getTitle()) && db.checkDuplicateTitle(title)) {
                    Util.showToast(this, getString(R.string.message_already_exist_playlist_title), false);
                    return;
                }
                // Updates the in-memory item as well, so later saves and the header use the new
                // name.
                currItem.setTitle(title);
                db.insertOrUpdatePlaylistItem(currItem);

                titleText.setText(title);

                editExpand.collapse(true);
                editCloseButton.setVisibility(View.GONE);
                Util.hideKeyBoard(editPlaylist);
            } else {

                if(db.checkDuplicateTitle(title)) {
                    Util.showToast(this, getString(R.string.message_already_exist_playlist_title), false);
                    return;
                }

                PlaylistItem item = new PlaylistItem();
                // A random UUID with its four dashes removed and upper-cased gives a 32-character
                // hex playlist ID.
                item.setPlaylistId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                item.setTitle(title);
                item.setCreateAt(System.currentTimeMillis());
                db.insertOrUpdatePlaylistItem(item);

                // The new playlist is appended to the sheet directly rather than through
                // refreshList, so it can be ticked straight away.
                pList.add(item);
                if(pAdapter != null) {
                    pAdapter.notifyDataSetChanged();
                }

                editExpand.collapse(true);
                editCloseButton.setVisibility(View.GONE);
                Util.hideKeyBoard(editPlaylist);
            }
        });

        moreExpand = fv(R.id.expand_more);
        moreExpand.collapse(false);

        pAddButton = fv(R.id.button_add);
        pAddButton.setOnClickListener(v -> {
            // Switches from the more sheet to the playlist sheet while keeping the dim overlay
            // visible.
            moreExpand.collapse(false);

            playlistExpand.expand(true);
            closeButton.setVisibility(View.VISIBLE);

            currAddedList = new ArrayList<>();
            // Loads every stored entry for this video by its VId, one for each playlist it is in.
            // currVideoItem was set by the more button that opened the previous sheet.
            currAddedList.addAll(db.getPlaylistVideoItemsByVID(currVideoItem.getVId()));

            editAddedList = new ArrayList<>();
            // A separate list holding the same entries, so ticks can be changed without touching
            // currAddedList until save.
            editAddedList.addAll(currAddedList);

            // With currVideoItem and currAddedList now set, refreshList also rebuilds pList and
            // its ticks.
            refreshList();
        });

        pRemoveButton = fv(R.id.button_remove);
        pRemoveButton.setOnClickListener(v -> {
            if(currVideoItem == null) return;

            // Removes only this entry from this playlist; entries of the same video in other
            // playlists stay.
            db.deletePlaylistVideoItem(currVideoItem);

            moreExpand.collapse(true);
            closeButton.setVisibility(View.GONE);

            Util.showToast(this, getString(R.string.message_playlist_removed), false);

            currVideoItem = null;
            refreshList();
        });

        pCancelButton = fv(R.id.button_cancel);
        pCancelButton.setOnClickListener(v -> {
            moreExpand.collapse(true);
            closeButton.setVisibility(View.GONE);
            currVideoItem = null;
        });

        playlistExpand = fv(R.id.expand_playlist);
        playlistExpand.collapse(false);

        pNewButton = fv(R.id.button_save_new);
        pNewButton.setOnClickListener(v -> {
            editExpand.expand(true);
            editCloseButton.setVisibility(View.VISIBLE);

            pTitleText.setText(r.s(R.string.title_new_playlist));
            editPlaylist.setText("");
            Util.showKeyBoard(editPlaylist);
        });

        pLv = fv(R.id.lv_playlist);

        pList = new ArrayList<>();

        pManager = new GridLayoutManager(this,1);
        pLv.setLayoutManager(pManager);

        pAdapter = new PlaylistAdapter(this, R.layout.item_playlist, pList, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object object) {
                // item.isAdded() is still the state from before this tap; the flag is flipped at
                // the end.
                PlaylistItem item = (PlaylistItem) object;

                if(item.isAdded()) {

                    // Untick: drops the first working entry whose playlist ID matches, ignoring
                    // case, so at most one entry is removed.
                    for(int i = 0; i < editAddedList.size(); i++) {
                        if(editAddedList.get(i).getPId().equalsIgnoreCase(item.getPlaylistId())) {
                            editAddedList.remove(i);
                            break;
                        }
                    }

                } else {

                    // Tick: builds a new entry from the selected video and points it at the tapped
                    // playlist; the save step fills its videoId if it is blank.
                    PlaylistVideoItem videoItem = new PlaylistVideoItem(currVideoItem);
                    videoItem.setPId(item.getPlaylistId());

                    editAddedList.add(videoItem);

                }

                // Flips the tick of the tapped row so the sheet matches editAddedList.
                pList.get(position).setAdded(!item.isAdded());
                pAdapter.notifyDataSetChanged();

            }

            @Override
            public void OnItemLongClick(int position, Object object) { }
        });
        pLv.setAdapter(pAdapter);

        pSaveDoneButton = fv(R.id.button_save_done);
        pSaveDoneButton.setOnClickListener(v -> {

            // Diffs the original entries against the edited ones by playlist ID. Example: the
            // video was in A and B, and the user unticks B and ticks C. A is found and keeps its
            // videoId, B is not found and is deleted, and C is written in the loop below.
            for(int i = 0; i < currAddedList.size(); i++) {
                boolean exist = false;
                for(PlaylistVideoItem videoItem : editAddedList) {
                    if(videoItem.getPId().equalsIgnoreCase(currAddedList.get(i).getPId())) {
                        exist = true;
                        // Copies the stored videoId onto the kept entry so it is written back with
                        // the same value rather than a fresh random one.
                        videoItem.setVideoId(currAddedList.get(i).getVideoId());
                        break;
                    }
                }

                if(!exist) {
                    db.deletePlaylistVideoItem(currAddedList.get(i));
                }
            }

            for(PlaylistVideoItem videoItem: editAddedList) {
                // Entries created by ticking get a new 32-character random videoId when theirs is
                // null or empty; the others keep theirs.
                if(videoItem.getVideoId() == null || videoItem.getVideoId().isEmpty()) {
                    videoItem.setVideoId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                }

                // Writes every ticked entry, including unchanged ones.
                db.insertOrUpdatePlaylistVideoItem(videoItem);
            }

            playlistExpand.collapse(true);
            closeButton.setVisibility(View.GONE);

            Util.showToast(this, getString(R.string.message_playlist_added), false);

            currVideoItem = null;
            refreshList();
        });

        pSaveCancelButton = fv(R.id.button_save_cancel);
        pSaveCancelButton.setOnClickListener(v -> {
            playlistExpand.collapse(true);
            closeButton.setVisibility(View.GONE);
            // Cancel drops the working list's changes; nothing is written.
            currVideoItem = null;
        });

        loadingLayout = fv(R.id.layout_loading);
        // Hidden until PlayVideoTask starts.
        loadingLayout.setVisibility(View.GONE);
        loadingLottie = fv(R.id.lottie_loading);
        loadingLottie.playAnimation();
        // The animation keeps playing while hidden, and the large repeat count keeps it looping
        // for as long as the loading view is shown.
        loadingLottie.setRepeatCount(10000);

        playlistLayout = fv(R.id.layout_playlist);
        // Holds the add-playlist fragment and starts hidden; the fragment's close callback hides
        // it again.
        playlistLayout.setVisibility(View.GONE);

        playlistAddFragment = new PlaylistAddFragment();
        playlistAddFragment.setListener(playlistAddFragmentListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Puts the fragment into playlistLayout at start-up, wired to playlistAddFragmentListener.
        transaction.replace(R.id.layout_playlist, playlistAddFragment);
        transaction.commit();

    }

    /**
     * Rebuilds the video list, empty state, count and header buttons from the database, and also
     * rebuilds the playlist sheet while a video is selected for it. Because it reloads from
     * storage, any drag order that exists only in memory is replaced by the stored order.
     */
    private void refreshList() {

        list.clear();
        list.addAll(db.getPlaylistVideoItemsByPID(currItem.getPlaylistId()));
        adapter.notifyDataSetChanged();

        // Only one of the empty placeholder and the list is visible: with 0 videos the placeholder
        // shows.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

        countVideo.setText(String.format(r.s(R.string.format_videos), list.size()));

        // The liked-videos playlist is recognised by this fixed ID and cannot be renamed or
        // deleted, so both buttons are hidden for it.
        boolean isLikedPlaylist = currItem.getPlaylistId().equalsIgnoreCase("id_playlist_liked_video");
        editButton.setVisibility(isLikedPlaylist ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(isLikedPlaylist ? View.GONE : View.VISIBLE);

        // The sheet is rebuilt only while a video is selected and its stored entries are loaded,
        // that is, between the add button and the sheet closing.
        if(currVideoItem != null && currAddedList != null) {
            if(pList == null) {
                pList = new ArrayList<>();
            } else {
                pList.clear();
            }

            pList.addAll(db.getPlaylistItems());

            // A row for the liked-videos playlist is built here with its fixed ID and put first,
            // so the video can be ticked into it like any other playlist.
            PlaylistItem liked = new PlaylistItem();
            liked.setPlaylistId("id_playlist_liked_video");
            liked.setTitle(getString(R.string.title_liked_videos));
            pList.add(0, liked);

            // Ticks each playlist that holds a stored entry of the video, matching playlist IDs
            // ignoring case; each entry ticks at most one row.
            for(PlaylistVideoItem item: currAddedList) {
                for(int i = 0; i < pList.size(); i++) {
                    if(item.getPId().equalsIgnoreCase(pList.get(i).getPlaylistId())) {
                        pList.get(i).setAdded(true);
                        break;
                    }
                }
            }

            if(pAdapter != null) {
                pAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by the fragment when it closes: hides its container and reloads, so changes made
     * there show up.
     */
    PlaylistAddFragment.PlaylistAddFragmentListener playlistAddFragmentListener = new PlaylistAddFragment.PlaylistAddFragmentListener() {
        @Override
        public void closeAddPlaylist() {
            if(playlistLayout != null) {
                playlistLayout.setVisibility(View.GONE);
            }

            refreshList();
        }
    };

    /**
     * Moves a row in memory only, with no database call. Example: moving 0 to 2 in a, b, c removes
     * a to give b, c, then inserts it at 2 to give b, c, a.
     */
    private void moveItem(int oldPos, int newPos) {

        PlaylistVideoItem movie = list.get(oldPos);
        list.remove(oldPos);
        list.add(newPos, movie);
        adapter.notifyItemMoved(oldPos, newPos);

    }

    private void deleteItem(int pos) {
        // The videoId is read before the delete so the adapter can be told which row to drop.
        String videoId = list.get(pos).getVideoId();
        db.deletePlaylistVideoItem(list.get(pos));
        adapter.removeItem(videoId);

        // The visibility and count below read list.size() after adapter.removeItem.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

        countVideo.setText(String.format(r.s(R.string.format_videos), list.size()));

        // The delete button also goes with the last video; the liked playlist never shows it.
        deleteButton.setVisibility(list.size() > 0 && !currItem.getPlaylistId().equalsIgnoreCase("id_playlist_liked_video") ? View.VISIBLE : View.GONE);
    }

    private ItemTouchHelper.Callback createHelperCallback() {
        // Dragging is allowed in all four directions; a swipe to either side deletes the row.
        return new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Adapter positions before the move, handed straight to moveItem.
                final int from = viewHolder.getAdapterPosition();
                final int to = target.getAdapterPosition();
                moveItem(from, to);
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press is left to the adapter's OnItemLongClick, and dragging begins only
                // through onStartDrag.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The swipe has already completed, and the row is deleted with no undo.
                int pos = viewHolder.getAdapterPosition();
                deleteItem(pos);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Only swipes draw a background and label; drags fall through to the default
                // drawing.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // width is one third of the row height; a 90 px row gives 30.
                    float width = height / 3;

                    // dX > 0 is a swipe to the right, so the background grows from the left edge;
                    // otherwise it grows from the right edge by -dX.
                    if (dX > 0) {
                        paint.setColor(ContextCompat.getColor(PlaylistVideosActivity.this, R.color.black_a100));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        // The icon is a square one third of the row height, inset by the same
                        // amount. A 90 px row gives a 30 px square from left+30 to left+60.
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, PlaylistVideosActivity.this));
                        // The text is centred one width to the right of the icon, at left+90 for a
                        // 90 px row. Its baseline is 6 dp below the icon's centre so the text sits
                        // roughly level with the icon.
                        c.drawText(r.s(R.string.delete),
                                icon_dest.right + width,
                                icon_dest.centerY() + Util.convertDpToPixel(6, PlaylistVideosActivity.this),
                                paint);
                    } else {
                        paint.setColor(ContextCompat.getColor(PlaylistVideosActivity.this, R.color.black_a100));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, paint);
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        // Mirror image of the right-swipe case, with the icon inset from the right
                        // edge and the text placed to its left.
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, paint);

                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(Util.convertDpToPixel(14, PlaylistVideosActivity.this));
                        c.drawText(r.s(R.string.delete),
                                icon_dest.left - width,
                                icon_dest.centerY() + Util.convertDpToPixel(6, PlaylistVideosActivity.this),
                                paint);
                    }
                }

                // The default drawing runs last, so the row is drawn on top of the background and
                // shifted by dX.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
    }

    private void startLoading() {
        // Null guard, since the task can be started before the layout lookup has run.
        if(loadingLayout == null) return;

        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void endLoading() {
        // Hides the loading view only if it is currently shown.
        if(loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the player with the fetched queue, using the same extras as the play button; the
     * loading view is hidden whether or not the player opened.
     */
    private void playYoutubeVideo(ArrayList<TodayVideosItem> items) {
        if(items != null) {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("VIDEO_ITEMS", items);
            intent.putExtra("VIDEO_TYPE", 0);
            startActivity(intent);
        }

        endLoading();
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it, so
     * the loading view is only touched from those two methods.
     */
    private class PlayVideoTask extends AsyncTask<TodayVideosItem, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(TodayVideosItem... items) {

            // Only the first argument is used.
            TodayVideosItem videoItem = items[0];
            if(videoItem == null) {
                return null;
            }

            ArrayList<TodayVideosItem> tmpList = new ArrayList<>();
            tmpList.clear();

            try {
                // Builds the watch page URL from the tapped video's ID.
                String country = "https://www.youtube.com/watch?v=" + videoItem.getVideoId();
                Document doc;
                // Network fetch; any failure here lands in the outer catch, which returns whatever
                // tmpList holds at that point.
                doc = Jsoup.connect(country).get();
                if (doc == null) {
                    return null;
                }

                Elements allScripts = doc.select("script");
                Elements list;
                TodayVideosItem item;
                // Scans each script for the page's initial data object in either of two forms; the
                // first script that yields related videos ends the task.
                for (Element script : allScripts) {
                    final String scriptContent = script.toString();

                    if (scriptContent.indexOf("var ytInitialData") >= 0 || scriptContent.indexOf("window[\"ytInitialData\"]") >= 0 ) {
                        String json = "";
                        if(scriptContent.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // In the window form the JSON runs from the first brace up to the
                            // player response assignment that follows it; otherwise it runs to the
                            // end of the script.
                            json = scriptContent.substring(scriptContent.indexOf("{"), scriptContent.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            json = scriptContent.substring(scriptContent.indexOf("{"));
                        }

                        if (!TextUtils.isEmpty(json)) {
                            json = json.trim();
                            // Cuts everything from the last semicolon onward, which removes the
                            // statement terminator and the closing tag text that toString
                            // includes.
                            json = json.substring(0, json.lastIndexOf(";"));
                            // a malformed JSON block is skipped and the next script is tried
                            try {
                                // 2 columns layout
                                JSONObject mainObj = new JSONObject(json);
                                // Related videos are read from this nested path; if any level is
                                // missing, the outer catch skips this script.
                                JSONArray items2 = mainObj.getJSONObject("contents")
                                        .getJSONObject("twoColumnWatchNextResults")
                                        .getJSONObject("secondaryResults")
                                        .getJSONObject("secondaryResults")
                                        .getJSONArray("results");
                                for (int i = 0; i < items2.length(); i++) {
                                    // Each result is tried as two renderer shapes in separate try
                                    // blocks, so a result lacking one shape can still match the
                                    // other; a result that matches neither is skipped.
                                    try {
                                        JSONObject item2 = items2.getJSONObject(i).getJSONObject("videoPrimaryInfoRenderer");
                                        String videoId = item2.getString("videoId");
                                        String title = "";
                                        // The title is either a plain simpleText or, failing that,
                                        // the text of its first run.
                                        if (item2.getJSONObject("title").has("simpleText")) {
                                            title = item2.getJSONObject("title").getString("simpleText");
                                        } else if (item2.getJSONObject("title").has("runs")) {
                                            title = item2.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }
                                        // Joins the view count and age, for example 1,234 views •
                                        // 2 days ago; if either is missing, the whole result is
                                        // skipped.
                                        String description = item2.getJSONObject("viewCountText").getString("simpleText") + " • " +
                                                item2.getJSONObject("publishedTimeText").getString("simpleText");
                                        JSONArray thumbnails = item2.getJSONObject("thumbnail").getJSONArray("thumbnails");

                                        String thumbnailUrl = "";
                                        if (thumbnails != null && thumbnails.length() > 0) {
                                            // The last thumbnail in the array is used; with three
                                            // entries that is index 2.
                                            thumbnailUrl = thumbnails.getJSONObject(thumbnails.length()-1).getString("url");
                                        }

                                        item = new TodayVideosItem();
                                        item.setVideoId(videoId);
                                        item.setThumbnailHighUrl(thumbnailUrl);
                                        item.setTitle(title);
                                        item.setDescription(description);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        tmpList.add(item);
                                    } catch (Exception e) {}

                                    try {
                                        // Same fields as the shape above, read from the compact
                                        // related-video shape.
                                        JSONObject item2 = items2.getJSONObject(i).getJSONObject("compactVideoRenderer");
                                        String videoId = item2.getString("videoId");
                                        String title = "";
                                        if (item2.getJSONObject("title").has("simpleText")) {
                                            title = item2.getJSONObject("title").getString("simpleText");
                                        } else if (item2.getJSONObject("title").has("runs")) {
                                            title = item2.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }
                                        String description = item2.getJSONObject("viewCountText").getString("simpleText") + " • " +
                                                item2.getJSONObject("publishedTimeText").getString("simpleText");

                                        JSONArray thumbnails = item2.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String thumbnailUrl = "";
                                        if (thumbnails != null && thumbnails.length() > 0) {
                                            thumbnailUrl = thumbnails.getJSONObject(thumbnails.length()-1).getString("url");
                                        }

                                        item = new TodayVideosItem();
                                        item.setVideoId(videoId);
                                        item.setThumbnailHighUrl(thumbnailUrl);
                                        item.setTitle(title);
                                        item.setDescription(description);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        tmpList.add(item);
                                    } catch (Exception e) {}
                                }
                            } catch (Exception e) {}
                            // Only a non-empty parse ends the search. The tapped video is put
                            // first so the player starts with it, followed by the related ones. An
                            // empty parse moves on to the next script.
                            if (tmpList.size() > 0) {
                                tmpList.add(0, videoItem);

                                return tmpList;
                            }
                        }
                    }
                }

                // Fallback for pages without usable initial data: scrapes the older HTML layout
                // for the channel header, title and related list.
                Element content_wrapper = doc.body();
                item = new TodayVideosItem();
                Elements userHeader = content_wrapper.select("div[id=watch7-user-header]");
                Element first = userHeader.first();
                // Each channel field is set only when the header exists and its attribute is
                // non-empty.
                if (first != null) {

                    String href = first.select("a").attr("href");
                    String alt = first.select("img").attr("alt");
                    String dataThumb = first.select("img").attr("data-thumb");

                    if(!TextUtils.isEmpty(href))
                        item.setChannelId(href);
                    if(!TextUtils.isEmpty(alt))
                        item.setChannelTitle(alt);
                    if(!TextUtils.isEmpty(dataThumb))
                        item.setThumbnailMediumUrl(dataThumb);
                }

                item.setVideoId(videoItem.getVideoId());
                // The thumbnail URL is built from the video ID rather than read from the page.
                item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", videoItem.getVideoId()));
                item.setTitle(content_wrapper.select("h1[class=watch-title-container]").text());
                item.setHistoryAt(System.currentTimeMillis());
                // This page item goes first in the queue; it takes only the video ID from the
                // tapped item.
                tmpList.add(item);

                // related videos
                list = content_wrapper.select("li[class=video-list-item related-list-item  show-video-time related-list-item-compact-video]");

                for (Element div : list) {

                    // The video ID is taken from the link's href through Util.extractYTId, and the
                    // title from the same link.
                    String vid = Util.extractYTId(div.select("a").attr("href"));
                    String videoTitle = div.select("a").attr("title");
                    String userView = div.select("span[class=stat attribution]").first().text();
                    String view = div.select("span[class=stat view-count]").first().text();
                    String date = div.select("span[class=accessible-description]").first().text();

                    // Joins channel text and view count: Channel with 1K views gives Channel / 1K
                    // views, and an empty channel text gives just 1K views.
                    if(!TextUtils.isEmpty(view)) {
                        if(TextUtils.isEmpty(userView)) userView = view;
                        else userView = userView + " / " + view;
                    }

                    item = new TodayVideosItem();
                    item.setVideoId(vid);
                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", vid));
                    item.setTitle(videoTitle);
                    item.setDescription(userView);

                    item.setHistoryAt(System.currentTimeMillis());
                    tmpList.add(item);
                }

                // The fallback always adds the page item before this point, so this result holds
                // at least one video.
                return tmpList;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception; returns whatever was gathered before it, which may
            // be empty.
            return tmpList;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> result) {

            // A null or empty result only hides the loading view, and nothing is opened.
            if(result != null && result.size() > 0) {

                if(result.size() > 0)
                    playYoutubeVideo(result);
                else
                    endLoading();

            } else {
                endLoading();
            }

        }

    }

}
