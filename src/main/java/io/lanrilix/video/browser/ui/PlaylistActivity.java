package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.PlaylistAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the stored playlists after the built-in liked-videos playlist. "New" creates a playlist;
 * tapping one opens its videos in PlaylistVideosActivity with the "PLAYLIST_ITEM" extra.
 */
public class PlaylistActivity extends BaseActivity {

    View backButton;
    View newButton;

    RecyclerView lv;
    LinearLayoutManager manager;
    ArrayList<PlaylistItem> list;
    PlaylistAdapter adapter;

    ExpandLayout newExpand;
    View newCloseButton;
    EditText newEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_playlist);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so a playlist renamed, deleted or filled in
        // PlaylistVideosActivity shows as it is now when the user comes back.
        refreshList();
    }

    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(v -> finish());

        newButton = fv(R.id.button_save_new);
        newButton.setOnClickListener(v -> {
            newExpand.expand(true);
            newCloseButton.setVisibility(View.VISIBLE);
            // The field is cleared every time the sheet opens, so an earlier title never carries
            // over.
            newEdit.setText("");
            Util.showKeyBoard(newEdit);
        });

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // A one-column grid lists the playlists one per row.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);
        adapter = new PlaylistAdapter(this, R.layout.item_playlist_content, list, new ReAdapter.ReOnItemClickListener<PlaylistItem>() {
            @Override
            public void OnItemClick(int position, PlaylistItem item) {
                Intent intent = new Intent(PlaylistActivity.this, PlaylistVideosActivity.class);
                intent.putExtra("PLAYLIST_ITEM", item);
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(int position, PlaylistItem item) {
            }
        });
        lv.setAdapter(adapter);

        newExpand = fv(R.id.expand_new);
        // Starts closed, without animation, until "New" is tapped.
        newExpand.collapse(false);
        newCloseButton = fv(R.id.button_dim_new);
        newCloseButton.setOnClickListener(v -> closeNewPlaylist());
        newEdit = fv(R.id.edit_playlist);
        saveButton = fv(R.id.button_save_new_playlist);
        saveButton.setOnClickListener(v -> {
            // The title is not trimmed, so a title of spaces is not empty and is accepted.
            String title = newEdit.getText().toString();
            // As in the player's "save to playlist" sheet: an empty or already used title is
            // refused and the sheet stays open.
            if (title.isEmpty()) {
                Util.showToast(this, getString(R.string.message_playlist_title_empty), false);
                return;
            }
            if (db.checkDuplicateTitle(title)) {
                Util.showToast(this, getString(R.string.message_already_exist_playlist_title), false);
                return;
            }

            PlaylistItem item = new PlaylistItem();
            // A random UUID without dashes, in upper case: 32 hex characters.
            item.setPlaylistId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
            item.setTitle(title);
            // Creation time in milliseconds since the epoch.
            item.setCreateAt(System.currentTimeMillis());
            db.insertOrUpdatePlaylistItem(item);

            closeNewPlaylist();
            // Reloaded so the new playlist shows, with a count of 0 and no cover.
            refreshList();
        });
    }

    private void closeNewPlaylist() {
        newExpand.collapse(true);
        newCloseButton.setVisibility(View.GONE);
        Util.hideKeyBoard(newEdit);
    }

    /**
     * The liked-videos playlist is not a stored row, so an entry with its fixed id comes first. A
     * stored playlist keeps no count or cover of its own: both are taken from its videos.
     */
    private void refreshList() {
        list.clear();
        // Stored playlists in the order the database returns them.
        list.addAll(db.getPlaylistItems());

        PlaylistItem liked = new PlaylistItem();
        liked.setPlaylistId("id_playlist_liked_video");
        liked.setTitle(getString(R.string.title_liked_videos));
        // Index 0, so the liked videos always lead the list.
        list.add(0, liked);

        // One query per playlist, the liked one included.
        for (PlaylistItem item : list) {
            List<PlaylistVideoItem> videos = db.getPlaylistVideoItemsByPID(item.getPlaylistId());
            item.setVideoCount(videos.size());
            if (videos.size() > 0) {
                // The first video's high thumbnail is the cover; an empty playlist sets none.
                item.setThumbnail(videos.get(0).getThumbnailHighUrl());
            }
        }

        adapter.notifyDataSetChanged();
    }
}
