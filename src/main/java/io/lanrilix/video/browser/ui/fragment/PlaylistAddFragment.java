/*
 * Shows a panel where the user picks which playlists hold one video, then saves that choice.
 * openAddPlaylist must run first. It loads the video's stored playlist entries into currAddedList,
 * copies them into editAddedList as the working set, and rebuilds the playlist rows with their
 * added flags. Row taps change only editAddedList and the flags. The done button compares the two
 * lists: it deletes stored entries that are no longer chosen and inserts or updates the rest. A
 * second panel creates a new playlist, stores it and appends it to the rows.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.PlaylistAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;

import java.util.ArrayList;
import java.util.UUID;

public class PlaylistAddFragment extends BaseFragment {
    // Playlist
    LinearLayout playlistNewButton;
    /**
     * Panel for naming a new playlist; playlistNewButton opens it, and its dim view or a
     * successful save closes it.
     */
    ExpandLayout playlistNewExpand;
    View playlistNewCloseButton;
    EditText newEdit;
    Button saveButton;

    /**
     * Main panel; it starts collapsed and is opened only by openAddPlaylist.
     */
    ExpandLayout playlistExpand;
    View playlistCloseButton;
    LinearLayout cancelButton, doneButton;

    RecyclerView lv;
    LinearLayoutManager manager;
    /**
     * Rows shown by the adapter; refreshList refills this same instance, so the adapter's
     * reference stays valid.
     */
    ArrayList<PlaylistItem> list;
    PlaylistAdapter adapter;

    /**
     * Entries stored for the video when the panel opened; this is the baseline that the done
     * button compares against.
     */
    ArrayList<PlaylistVideoItem> currAddedList;
    /**
     * Working selection; it starts as a copy of currAddedList and gains new entries for newly
     * ticked playlists.
     */
    ArrayList<PlaylistVideoItem> editAddedList;

    /**
     * Template copied into each entry created for a newly ticked playlist.
     */
    PlaylistVideoItem currVideoItem;

    PlaylistAddFragmentListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playlist_save;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        playlistExpand = fv(R.id.expand_playlist);
        playlistExpand.collapse(false);
        playlistCloseButton = fv(R.id.button_dim_playlist);
        playlistCloseButton.setOnClickListener((v)-> {
            closeAddPlaylist();
        });

        lv = fv(R.id.lv_playlist);
        list = new ArrayList<>();
        // A one-column grid lays the rows out as a vertical list.
        manager = new GridLayoutManager(getActivity(), 1);
        lv.setLayoutManager(manager);
        adapter = new PlaylistAdapter(getActivity(), R.layout.item_playlist, list, new ReAdapter.ReOnItemClickListener(){
            @Override
            public void OnItemClick(int position, Object object) {
                PlaylistItem playlistItem = (PlaylistItem) object;
                // Unticking removes only the first entry whose playlist id matches, ignoring case.
                if (playlistItem.isAdded()) {
                    for (int i = 0; i < editAddedList.size(); i++) {
                        if (editAddedList.get(i).getPId().equalsIgnoreCase(playlistItem.getPlaylistId())) {
                            editAddedList.remove(i);
                            break;
                        }
                    }
                } else {
                    // Ticking adds a copy of currVideoItem tied to this playlist's id; nothing is
                    // written to the database until done is pressed.
                    PlaylistVideoItem playlistVideoItem = new PlaylistVideoItem(currVideoItem);
                    playlistVideoItem.setPId(playlistItem.getPlaylistId());
                    editAddedList.add(playlistVideoItem);
                }
                // The flag is flipped from the value read before the list changed, and then the
                // whole list is redrawn.
                list.get(position).setAdded(!playlistItem.isAdded());
                adapter.notifyDataSetChanged();
            }
            @Override
            public void OnItemLongClick(int position, Object object) {
            }
        });
        lv.setAdapter(adapter);

        playlistNewButton = fv(R.id.button_save_new);
        // This handler and others use fields such as playlistNewExpand and newEdit, which are
        // assigned further down. That works because the lambdas read the fields only when clicked,
        // after initView has finished.
        playlistNewButton.setOnClickListener((v)-> {
            playlistNewExpand.expand(true);
            playlistNewCloseButton.setVisibility(View.VISIBLE);
            newEdit.setText("");
            Util.showKeyBoard(newEdit);
        });
        cancelButton = fv(R.id.button_save_cancel);
        cancelButton.setOnClickListener((v)-> closeAddPlaylist());
        doneButton = fv(R.id.button_save_done);
        doneButton.setOnClickListener((v)-> {
            // add or delete
            for (int i = 0; i < currAddedList.size(); i++) {
                boolean isExist = false;
                for (PlaylistVideoItem item : editAddedList) {
                    if (item.getPId().equalsIgnoreCase(currAddedList.get(i).getPId())) {
                        isExist = true;
                        // Copying the stored id means an entry unticked and ticked again in one
                        // session updates the existing row instead of adding a second one.
                        item.setVideoId(currAddedList.get(i).getVideoId());
                        break;
                    }
                }
                if (!isExist)
                    db.deletePlaylistVideoItem(currAddedList.get(i));
            }
            for (int i = 0; i < editAddedList.size(); i++) {
                // Entries without an id get a new one: a random UUID with its dashes removed,
                // upper-cased, which gives 32 hex characters.
                if (editAddedList.get(i).getVideoId() == null || editAddedList.get(i).getVideoId().isEmpty()) {
                    editAddedList.get(i).setVideoId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                }
                db.insertOrUpdatePlaylistVideoItem(editAddedList.get(i));
            }
            closeAddPlaylist();
            // The same message is shown whether entries were added, removed or left unchanged.
            Util.showToast(getActivity(), getString(R.string.message_playlist_added), false);
        });

        playlistNewExpand = fv(R.id.expand_new);
        playlistNewExpand.collapse(false);
        playlistNewCloseButton = fv(R.id.button_dim_new);
        playlistNewCloseButton.setOnClickListener((v)-> {
            playlistNewExpand.collapse(true);
            playlistNewCloseButton.setVisibility(View.GONE);
            Util.hideKeyBoard(newEdit);
        });
        newEdit = fv(R.id.edit_playlist);
        saveButton = fv(R.id.button_save_new_playlist);
        saveButton.setOnClickListener((v)-> {
            String title = newEdit.getText().toString();
            // An empty title is rejected, but a whitespace-only title is not, because the text is
            // not trimmed.
            if (title.isEmpty()) {
                Util.showToast(getActivity(), getString(R.string.message_playlist_title_empty), false);
            } else {
                // A duplicate title shows a message and leaves the panel open with the typed text
                // kept.
                if (db.checkDuplicateTitle(title)) {
                    Util.showToast(getActivity(), getString(R.string.message_already_exist_playlist_title), false);
                    return;
                }
                PlaylistItem item = new PlaylistItem();
                // Playlist ids use the same 32-character UUID format as entry ids.
                item.setPlaylistId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                item.setTitle(title);
                item.setCreateAt(System.currentTimeMillis());
                db.insertOrUpdatePlaylistItem(item);
                // The new playlist is appended unticked at the end, so the user must still tick it
                // and press done to add the video.
                list.add(item);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                playlistNewExpand.collapse(true);
                playlistNewCloseButton.setVisibility(View.GONE);
                Util.hideKeyBoard(newEdit);
            }
        });
    }

    /**
     * Rebuilds the rows from the database with a fixed liked-videos row first, then ticks each row
     * that an entry in currAddedList points to. Because it reads currAddedList, it needs
     * openAddPlaylist to have set that list.
     */
    private void refreshList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }
        list.addAll(db.getPlaylistItems());
        PlaylistItem item = new PlaylistItem();
        item.setPlaylistId("id_playlist_liked_video");
        item.setTitle(getString(R.string.title_liked_videos));
        // Inserted at index 0 after the database rows are added, so it always heads the list; its
        // id is a fixed string rather than a UUID.
        list.add(0, item);

        for (PlaylistVideoItem videoItem : currAddedList) {
            // Each stored entry ticks at most one row, the first whose id matches ignoring case.
            for (int i = 0; i < list.size(); i++) {
                if (videoItem.getPId().equalsIgnoreCase(list.get(i).getPlaylistId())) {
                    list.get(i).setAdded(true);
                    break;
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void closeAddPlaylist() {
        playlistExpand.collapse(true);
        playlistCloseButton.setVisibility(View.GONE);
        // Relies on setListener having been called before the panel closes.
        listener.closeAddPlaylist();
    }

    /**
     * Each call replaces both lists, which discards any unsaved ticks from an earlier opening.
     */
    public void openAddPlaylist(PlaylistVideoItem videoItem) {
        playlistExpand.expand(true);
        playlistCloseButton.setVisibility(View.VISIBLE);

        currVideoItem = videoItem;
        currAddedList = new ArrayList<>();
        currAddedList.addAll(db.getPlaylistVideoItemsByVID(currVideoItem.getVId()));

        editAddedList = new ArrayList<>();
        editAddedList.addAll(currAddedList);

        refreshList();
    }

    public void setListener(PlaylistAddFragmentListener listener) {
        this.listener = listener;
    }

    public interface PlaylistAddFragmentListener {
        void closeAddPlaylist();
    }
}
