/*
 * Lists the channels of one group. The group is looked up in the database by the id in the intent,
 * and its comma-separated channel ids go to a background task. For each id, the task builds a
 * channel item whose title starts as the id, then reads the channel page's ytInitialData header to
 * set the real title and avatar. On the main thread the rows are put into the adapter's list, and
 * tapping a row opens ChannelDetailActivity.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.GroupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * The channels of one group. The group comes from the database under the id that
 * MainGroupFragment sends; its channel list is a comma-separated text of channel ids, and each
 * channel's title and avatar are read from its channel page.
 */
public class GroupDetailActivity extends BaseActivity {
    GroupItem groupItem;
    /**
     * Starts empty; the adapter keeps this same object, and onPostExecute refills it in place.
     */
    ArrayList<ChannelItem> list;
    ChannelAdapter adapter;
    RecyclerView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        groupItem = db.getGroupItem(getIntent().getStringExtra("intent_channel_group_id"));

        fv(R.id.button_back).setOnClickListener(v -> finish());
        TextView titleText = fv(R.id.text_title);
        titleText.setText(groupItem.getName());

        lv = fv(R.id.lv_channel);
        lv.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new ChannelAdapter(this, R.layout.item_group_channel, list, new ReAdapter.ReOnItemClickListener<ChannelItem>() {
            @Override
            public void OnItemClick(int position, ChannelItem item) {
                Intent intent = new Intent(GroupDetailActivity.this, ChannelDetailActivity.class);
                intent.putExtra("CHANNEL_ITEM", item);
                startActivity(intent);
            }

            @Override
            public void OnItemLongClick(int position, ChannelItem item) {

            }
        });
        lv.setAdapter(adapter);

        // The whole comma-separated id text goes to the task as its single parameter.
        new getGroupChannels().execute(groupItem.getChannelList());
    }

    /**
     * One item per channel id of the list. A channel whose page cannot be read still gets a row
     * with its id, so it can be opened.
     */
    class getGroupChannels extends AsyncTask<String, Void, ArrayList<ChannelItem>> {

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... params) {
            ArrayList<ChannelItem> channelItems = new ArrayList<>();
            // Null or empty text gives an empty list, so no rows are shown.
            if (TextUtils.isEmpty(params[0])) {
                return channelItems;
            }

            // For example, "UCa, ,UCb" gives UCa and UCb; the blank middle entry is skipped. A
            // repeated id gets a row each time it appears.
            for (String channelId : params[0].split(",")) {
                channelId = channelId.trim();
                if (TextUtils.isEmpty(channelId)) {
                    continue;
                }

                ChannelItem channelItem = new ChannelItem();
                // These defaults let a row open its channel even if its page is never read.
                channelItem.setChannelType(ChannelItem.TYPE_CHANNEL_ID);
                channelItem.setChannelCId(channelId);
                channelItem.setChannelTitle(channelId);

                try {
                    // Only the /channel/ address form is used here.
                    Document doc = Jsoup.connect("https://www.youtube.com/channel/" + channelId).get();
                    for (Element el : doc.select("script")) {
                        String json = el.toString();
                        // Only the "var ytInitialData" form is recognized.
                        if (json.indexOf("var ytInitialData") < 0) {
                            continue;
                        }
                        json = json.substring(json.indexOf("{")).trim();
                        // The text comes from the element's HTML, so it ends with ";</script>",
                        // and everything from the last ";" on is dropped.
                        json = json.substring(0, json.lastIndexOf(";"));

                        JSONObject renderer = new JSONObject(json).getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer");
                        // The title is set before the avatar is looked up, so a page that has no
                        // avatar still keeps its real title.
                        channelItem.setChannelTitle(renderer.getString("title"));
                        JSONArray thumbnails = renderer.getJSONObject("avatar").getJSONArray("thumbnails");
                        if (thumbnails.length() > 0) {
                            // The last thumbnail is used, and a URL that does not contain "https:"
                            // gets it put in front.
                            String avatarUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                            if (avatarUrl.indexOf("https:") < 0) {
                                avatarUrl = "https:" + avatarUrl;
                            }
                            channelItem.setChannelThumbnailDUrl(avatarUrl);
                        }
                        // Only the first matching script is used.
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added on success and on failure alike, with whatever fields were set before any
                // error.
                channelItems.add(channelItem);
            }
            return channelItems;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> channelItems) {
            // The list is replaced in place rather than appended to, and the adapter is told that
            // the whole list changed.
            list.clear();
            list.addAll(channelItems);
            adapter.notifyDataSetChanged();
        }
    }
}
