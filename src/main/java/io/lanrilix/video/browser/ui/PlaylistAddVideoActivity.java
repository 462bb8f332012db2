/*
 * Lets the user choose, among the videos whose history time falls on the current day, which ones
 * to add to the playlist passed in through the launching intent. Each onResume reloads those
 * videos into the list shown by the adapter. Tapping an item toggles its added flag, and the done
 * button appears while any item is flagged. The done button saves one new playlist video record
 * for each flagged item, tied to the playlist's id, and then closes the screen.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;
import java.util.UUID;

public class PlaylistAddVideoActivity extends BaseActivity {

    VideoAdapter adapter;
    LinearLayoutManager manager;

    ArrayList<TodayVideosItem> list;

    PlaylistItem currItem;

    ImageButton backButton;
    ImageButton addDoneButton;
    LinearLayout playlistNewButton;
    Button searchVideoButton;

    LinearLayout emptyLayout;
    RecyclerView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_add_video);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The playlist arrives as a parcelable extra under the key PLAYLIST_ITEM.
        if( getIntent() != null ){
            currItem = getIntent().getParcelableExtra("PLAYLIST_ITEM");
        }

        if( currItem == null ){
            // finish() only schedules the close, so initView below still runs when no playlist was
            // passed.
            finish();
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here repopulates the list each time the screen returns to the foreground.
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView(){
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener((v) -> {
            finish();
        });

        addDoneButton = fv(R.id.button_add_done);
        addDoneButton.setOnClickListener((v) -> {
            // Selections live only in the in-memory added flags until this loop saves them.
            for(int i = 0; i < list.size(); i++){
                if( list.get(i).isAdded() ){
                    PlaylistVideoItem item = new PlaylistVideoItem(list.get(i));
                    // Each copy gets a fresh id: a random UUID with its hyphens removed and
                    // upper-cased, which gives 32 hex characters.
                    item.setVideoId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    item.setPId(currItem.getPlaylistId());

                    db.insertOrUpdatePlaylistVideoItem(item);
                }
            }

            Util.showToast(this, r.s(R.string.message_playlist_added), false);
            finish();
        });
        // The button stays hidden until the first item is selected.
        addDoneButton.setVisibility(View.GONE);

        searchVideoButton = fv(R.id.button_video_search);
        searchVideoButton.setOnClickListener((v) -> {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            // The search screen replaces this one, so Back from there does not return here.
            finish();
        });

        emptyLayout = fv(R.id.layout_empty);
        lv = fv(R.id.lv);

        list = new ArrayList<>();

        // A grid with one column lays the items out as a plain vertical list.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);

        adapter = new VideoAdapter(this, R.layout.item_playlist_today, list, new VideoAdapter.SearchResultAdapterListener() {
            @Override
            public void OnItemClick(int position, TodayVideosItem item) {
                // The flag is flipped on the list's own element, and only that row is redrawn.
                list.get(position).setAdded(!item.isAdded());
                adapter.notifyItemChanged(position);

                // show the done button only while at least one video is selected
                boolean flag = false;
                for(TodayVideosItem i : list){
                    if( i.isAdded() ){
                        flag = true;
                        break;
                    }
                }

                addDoneButton.setVisibility(flag ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnItemLongClick(int position, TodayVideosItem item) {

            }

            @Override
            public void onAdCloseButtonClick(int position) {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder holder) {

            }
        });
        lv.setAdapter(adapter);
    }

    private void refreshList(){
        // The list is cleared in place rather than replaced, so the object handed to the adapter
        // stays the one that gets filled.
        if( list == null ) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        ArrayList<TodayVideosItem> items = new ArrayList<>();
        items.addAll(db.getTodayVideoItems());

        String day2 = Util.getDay2(System.currentTimeMillis());
        for(TodayVideosItem i : items){
            // An item is kept when Util.getDay2 returns equal strings, ignoring case, for its
            // history time and for the current time.
            if( day2.equalsIgnoreCase(Util.getDay2(i.getHistoryAt())) ){
                list.add(i);
            }
        }

        adapter.notifyDataSetChanged();
        // Selections do not carry over a reload, so the done button starts hidden again.
        addDoneButton.setVisibility(View.GONE);

        // With zero matching videos, the empty placeholder is shown instead of the list.
        emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        lv.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
