/*
 * Lists every channel stored in the database in a two-column grid; tapping a channel opens
 * ChannelDetailActivity with that channel as its "CHANNEL_ITEM" extra.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.data.ChannelItem;

import java.util.ArrayList;

/**
 * All stored channels, of every group, in the same two-column grid as the My tab. Tapping one opens
 * its page.
 */
public class ChannelsActivity extends BaseActivity {
    ArrayList<ChannelItem> list;
    ChannelAdapter adapter;
    RecyclerView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        fv(R.id.button_back).setOnClickListener(v -> finish());

        lv = fv(R.id.lv);
        lv.setLayoutManager(new GridLayoutManager(this, 2));
        // A copy is made, so the adapter's list is separate from the database's list.
        list = new ArrayList<>(db.getChannelItems());
        adapter = new ChannelAdapter(this, R.layout.item_channel_my, list, new ReAdapter.ReOnItemClickListener<ChannelItem>() {
            @Override
            public void OnItemClick(int position, ChannelItem item) {
                Intent intent = new Intent(ChannelsActivity.this, ChannelDetailActivity.class);
                // ChannelDetailActivity reads this extra with getParcelableExtra.
                intent.putExtra("CHANNEL_ITEM", item);
                startActivity(intent);
            }

            // A long press does nothing.
            @Override
            public void OnItemLongClick(int position, ChannelItem item) {

            }
        });
        lv.setAdapter(adapter);
    }
}
