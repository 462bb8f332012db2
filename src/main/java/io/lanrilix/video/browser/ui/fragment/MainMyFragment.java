/*
 * Shows the user's saved channels from the local database in a two-column grid and opens a
 * channel's recent videos when a tile is tapped. refreshList reloads the shared list, toggles the
 * empty and list layouts, and then starts background tasks that scrape each channel page not yet
 * refreshed today for banner and avatar URLs, saving them back to the database. A tap outside
 * delete mode starts getChannelId, which resolves the channel address, scrapes its video list, and
 * retries a few times before handing the result to the host through MainMyFragmentListener. Edit
 * mode is shared state between the adapter's delete mode, the two header buttons and the host,
 * which is told through setEditMode.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.SearchChannelActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainMyFragment extends BaseFragment {

    /**
     * Backing list for the adapter; the adapter is given this same instance, so refreshList and
     * the thumbnail tasks change it in place and then notify the adapter rather than replacing it.
     */
    ArrayList<ChannelItem> list;

    RecyclerView lv;

    LinearLayoutManager manager;

    LinearLayout emptyLayout;

    LinearLayout listLayout;

    ChannelAdapter adapter;

    LinearLayout addChannelLayout;

    ImageButton addChannelButton;

    ImageButton modeButton;

    /**
     * Host callbacks for edit mode, loading indicator and video playback; every call site checks
     * for null, so the fragment works without a host.
     */
    MainMyFragmentListener listener;

    /**
     * Thumbnail tasks started by the most recent checkThumbnail, kept so the next call can cancel
     * the ones still running.
     */
    getChannelThumbnail[] thumbnailAsyncs;

    /**
     * Channel address of the last tapped tile, reused by getChannelId.onPostExecute when it
     * retries.
     */
    String channelUrl = "";

    /**
     * Number of finished getChannelId attempts for the current tap; reset to 0 on each tap and
     * compared against 4 to stop retrying.
     */
    int repeat = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_my;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Before onCreateView has run initView, lv is null and there is nothing to refresh, so the
     * method only reloads when the view exists and the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (lv == null) return;
        if (isVisibleToUser) {
            refreshList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rebuilds the list from db.getChannelItems, creating it only if initView has not run yet, so
     * the adapter keeps the same instance. A null or empty result leaves the list empty, which
     * shows the empty layout and hides the grid.
     */
    public void refreshList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        if (db != null) {
            List<ChannelItem> items = db.getChannelItems();
            if (items != null && items.size() > 0) {
                list.addAll(items);
            }
        }

        if (adapter != null) adapter.notifyDataSetChanged();

        if (emptyLayout != null) {
            emptyLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }

        if (listLayout != null) {
            listLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        }

        // With no channels left there is nothing to delete, so the host is told to leave edit
        // mode; this matters after the last channel is removed from the delete dialog.
        if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
            if (listener != null) listener.setEditMode(false);
        }

        // Each reload also restarts the thumbnail refresh for stale channels.
        checkThumbnail();
    }

    public void setListener(MainMyFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves delete mode and shows the add and mode buttons again, undoing the mode button's click
     * handler; it does not notify the listener, which is expected to be the caller.
     */
    public void clearEditMode() {
        if (adapter != null) adapter.setDeleteMode(false);
        if (addChannelButton != null) addChannelButton.setVisibility(View.VISIBLE);
        if (modeButton != null) modeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Edit mode is read from the adapter's delete mode; before the adapter exists the answer is
     * false.
     */
    public boolean isEditMode() {
        if (adapter != null) return adapter.isDeleteMode();
        return false;
    }

    /*****************************************************************
     * Private Function
     *****************************************************************/

    private void initView() {
        // Finds the views, builds the grid and its adapter, wires the buttons and loads the first
        // data; all view fields are null until this has run.
        lv = fv(R.id.lv);

        list = new ArrayList<ChannelItem>();

        // A GridLayoutManager with span 2 lays the channels out two per row; it is stored in a
        // LinearLayoutManager field, which it extends.
        manager = new GridLayoutManager(getLifecycleActivity(), 2);
        lv.setLayoutManager(manager);

        // The list passed here must be the same one refreshList fills, or changes would not reach
        // the grid.
        adapter = new ChannelAdapter(getLifecycleActivity(), R.layout.item_channel_my, list, new ChannelAdapter.ChannelAdapterListener() {
            @Override
            public void onStartDrag(ReAbstractViewHolder viewHolder) {

            }

            @Override
            public void OnItemClick(int position, ChannelItem item) {
                // In delete mode a tile tap asks for confirmation just like the delete button,
                // instead of opening the channel.
                if (adapter.isDeleteMode()) {
                    if (item == null) return;

                    String message = String.format(r.s(R.string.message_channel_remove), item.getChannelTitle());
                    MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                    dialog.setMessage(message);
                    dialog.setNegativeLabel(r.s(R.string.cancel));
                    dialog.setPositiveLabel(r.s(R.string.delete));
                    dialog.setPositiveListener((f, a) -> {
                        // After the delete attempt the toast reports success or failure and
                        // refreshList reloads from the database, so the grid shows what is
                        // actually stored.
                        boolean result = db.deleteChannelItem(item);
                        Util.showToast(getLifecycleActivity(), r.s(result ? R.string.message_channel_delete_complete : R.string.message_channel_delete_fail), false);
                        refreshList();
                    });
                    sdf(dialog);

                } else {
                    if (item == null) return;

                    // The address depends on channel type: type 1 uses the /channel/ path with the
                    // item's CId, type 4 the /user/ path, and any other type falls back to the
                    // site root.
                    String url = "https://www.youtube.com";
                    if (item.getChannelType() == 1) {
                        url = "https://www.youtube.com/channel/" + item.getChannelCId();
                    } else if (item.getChannelType() == 4) {
                        url = "https://www.youtube.com/user/" + item.getChannelCId();
                    }
                    // Storing the address and zeroing repeat starts a new retry chain;
                    // getChannelId.onPostExecute reads both fields when deciding whether to try
                    // again.
                    channelUrl = url;
                    repeat = 0;
                    new getChannelId().execute(url);
                }
            }

            @Override
            public void OnItemLongClick(int position, ChannelItem item) {

            }

            @Override
            public void onDeleteButtonClick(int position, ChannelItem item) {
                if (item == null) return;

                String message = String.format(r.s(R.string.message_channel_remove), item.getChannelTitle());
                MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                dialog.setMessage(message);
                dialog.setNegativeLabel(r.s(R.string.cancel));
                dialog.setPositiveLabel(r.s(R.string.delete));
                dialog.setPositiveListener((f, a) -> {
                    boolean result = db.deleteChannelItem(item);
                    Util.showToast(getLifecycleActivity(), r.s(result ? R.string.message_channel_delete_complete : R.string.message_channel_delete_fail), false);
                    refreshList();
                });
                sdf(dialog);
            }

            @Override
            public void onAddButtonClick(int position, ChannelItem item) {

            }
        });
        // The grid starts outside delete mode, matching the visible add and mode buttons.
        adapter.setDeleteMode(false);
        lv.setAdapter(adapter);

        emptyLayout = fv(R.id.layout_empty);
        listLayout = fv(R.id.layout_list);

        addChannelLayout = fv(R.id.layout_add_channel);
        // The empty-state layout and the header add button both open the channel search screen.
        addChannelLayout.setOnClickListener(v -> startActivity(new Intent(getLifecycleActivity(), SearchChannelActivity.class)));

        addChannelButton = fv(R.id.button_add_channel);
        addChannelButton.setOnClickListener(v -> startActivity(new Intent(getLifecycleActivity(), SearchChannelActivity.class)));

        modeButton = fv(R.id.button_mode);
        // Entering edit mode hides both header buttons, switches the adapter to delete mode and
        // tells the host; clearEditMode reverses the local part.
        modeButton.setOnClickListener(v -> {
            addChannelButton.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
            if (adapter != null) adapter.setDeleteMode(true);
            if (listener != null) listener.setEditMode(true);
        });

        // Loads the saved channels once the adapter and layouts exist, so the visibility toggles
        // and notify calls in refreshList take effect.
        refreshList();
    }

    /**
     * Starts one getChannelThumbnail task per channel whose stored stamp does not contain today's
     * day string, cancelling earlier tasks that are still running. An empty list starts nothing
     * and leaves thumbnailAsyncs as it was.
     */
    private void checkThumbnail() {
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail getChannelThumbnail: thumbnailAsyncs) {
                // Only RUNNING tasks are cancelled; tasks from the earlier batch that are still
                // PENDING are left in the queue.
                if (getChannelThumbnail.getStatus() == AsyncTask.Status.RUNNING) {
                    getChannelThumbnail.cancel(true);
                }
            }
        }

        if (list != null && list.size() > 0) {
            ArrayList<ChannelItem> updateItems = new ArrayList<>();
            String currentDate = Util.getDay2(System.currentTimeMillis());

            for (ChannelItem item : list) {
                // An item counts as stale when its stamp is empty or the string from Util.getDay2
                // for now is not found in it; getChannelThumbnail writes a fresh stamp after each
                // successful scrape.
                if (TextUtils.isEmpty(item.getChannelPublishedAt()) || item.getChannelPublishedAt().indexOf(currentDate) < 0) {
                    updateItems.add(item);
                }
            }
            // When every channel is current, the method returns without touching thumbnailAsyncs.
            if (updateItems.size() <= 0) return;

            // execute() on AsyncTask uses the platform's default serial executor, so these tasks
            // run one after another rather than at once.
            thumbnailAsyncs = new getChannelThumbnail[updateItems.size()];
            for (int i = 0; i < updateItems.size(); i++) {
                thumbnailAsyncs[i] = new getChannelThumbnail();
                thumbnailAsyncs[i].execute(updateItems.get(i));
            }
        }
    }

    /*****************************************************************
     * Inner Classes
     *****************************************************************/

    public interface MainMyFragmentListener {
        void setEditMode(boolean active);
        void onStartLoading();
        void onStopLoading();
        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> list);
    }

    /**
     * Scrapes one channel's video page for its banner (H) and avatar (D) image URLs, saves the
     * item with a new stamp, and on the main thread copies changed URLs into the visible list.
     */
    class getChannelThumbnail extends AsyncTask<ChannelItem, Void, ChannelItem> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Reads the page's embedded ytInitialData JSON when a script holds it, otherwise reads the
         * older page markup. It returns the item only when a URL changed, and null when nothing
         * changed or any step throws.
         */
        @Override
        protected ChannelItem doInBackground(ChannelItem... items) {
            ChannelItem item = null;
            item = items[0];
            if (item == null) return null;

            // channelId is read here but not used further in this method.
            String channelId = item.getChannelId();
            String url = "https://www.youtube.com";
            if (item.getChannelType() == 1) {
                url = "https://www.youtube.com/channel/" + item.getChannelCId() + "/videos?view=0&flow=list";
            } else if (item.getChannelType() == 4) {
                url = "https://www.youtube.com/user/" + item.getChannelCId() + "/videos?view=0&flow=list";
            }

            try {
                Document doc = Jsoup
                        .connect(url)
                        .get();
                if (doc == null) return null;

                // Each script element's toString includes its tags, so the JSON has to be cut out
                // of the surrounding text before parsing.
                Elements scriptElems = doc.select("script");
                for (Element scriptElem: scriptElems) {
                    String content = scriptElem.toString();
                    if (content.indexOf("var ytInitialData") >= 0 || content.indexOf("window[\"ytInitialData\"]") >= 0) {
                        // For the window["ytInitialData"] form the JSON runs from the first brace
                        // up to the ytInitialPlayerResponse assignment; for the var form it runs
                        // from the first brace to the end of the element text.
                        if (content.indexOf("window[\"ytInitialData\"]") >= 0) {
                            content = content.substring(content.indexOf("{"), content.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            content = content.substring(content.indexOf("{"));
                        }

                        if (TextUtils.isEmpty(content)) continue;
                        content = content.trim();
                        // Cutting at the last semicolon drops the statement end and the closing
                        // tag: "{...};</script>" becomes "{...}".
                        content = content.substring(0, content.lastIndexOf(";"));
                        if (TextUtils.isEmpty(content)) continue;

                        JSONObject object = new JSONObject(content);
                        // A missing header or c4TabbedHeaderRenderer throws JSONException, which
                        // reaches the outer catch, so the task returns null and saves nothing.
                        JSONObject header = object.getJSONObject("header");
                        JSONObject c4TabbedHeaderRenderer = header.getJSONObject("c4TabbedHeaderRenderer");

                        boolean update = false;
                        String channelThumbnailHUrl = "";
                        String channelThumbnailDUrl = "";

                        // The banner URL is the last entry of mobileBanner's thumbnails array;
                        // when the key is absent, the banner stays an empty string.
                        if (c4TabbedHeaderRenderer.has("mobileBanner")) {
                            JSONObject mobileBannerObject = c4TabbedHeaderRenderer.getJSONObject("mobileBanner");
                            JSONArray jsonArray = mobileBannerObject.getJSONArray("thumbnails");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject data = jsonArray.getJSONObject(jsonArray.length() - 1);
                                channelThumbnailHUrl = data != null && data.has("url") ? data.getString("url") : "";
                                if (!TextUtils.isEmpty(channelThumbnailHUrl)) {
                                    if (channelThumbnailHUrl.indexOf("https:") < 0) channelThumbnailHUrl = "https:" + channelThumbnailHUrl;
                                }
                            }
                        }

                        if (c4TabbedHeaderRenderer.has("avatar")) {
                            JSONObject avatarObject = c4TabbedHeaderRenderer.getJSONObject("avatar");
                            JSONArray jsonArray = avatarObject.getJSONArray("thumbnails");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject data = jsonArray.getJSONObject(jsonArray.length() - 1);
                                channelThumbnailDUrl = data != null && data.has("url") ? data.getString("url") : "";
                                if (!TextUtils.isEmpty(channelThumbnailDUrl)) {
                                    if (channelThumbnailDUrl.indexOf("https:") < 0) channelThumbnailDUrl = "https:" + channelThumbnailDUrl;
                                }
                            }
                        }

                        // A stored URL counts as changed when it is empty or differs ignoring
                        // case; an empty stored URL sets update even if the scraped one is also
                        // empty.
                        if (TextUtils.isEmpty(item.getChannelThumbnailDUrl()) || !item.getChannelThumbnailDUrl().equalsIgnoreCase(channelThumbnailDUrl)) {
                            item.setChannelThumbnailDUrl(channelThumbnailDUrl);
                            update = true;
                        }
                        if (TextUtils.isEmpty(item.getChannelThumbnailHUrl()) || !item.getChannelThumbnailHUrl().equalsIgnoreCase(channelThumbnailHUrl)) {
                            item.setChannelThumbnailHUrl(channelThumbnailHUrl);
                            update = true;
                        }

                        // The stamp and the save happen whether or not a URL changed, so
                        // checkThumbnail treats this channel as current and skips it for the rest
                        // of the day.
                        item.setChannelPublishedAt(Util.getFullDateString(System.currentTimeMillis()));
                        db.insertOrUpdateChannelItem(item);

                        // Only the first script with ytInitialData is used; the method returns
                        // from inside the loop.
                        return update ? item : null;
                    }
                }

                // no ytInitialData script: read the channel header from the page markup
                boolean update = false;
                // Older page layout: the banner comes from the style block under the content div
                // and the avatar from the profile image.
                Element elem = doc.selectFirst("div[id=content]");

                String style = elem.select("style").first().toString();
                String channelThumbnailHUrl = "https:";
                if (!TextUtils.isEmpty(style) && style.indexOf("url(") > 0 && style.indexOf(");") > 0) {
                    String bannerUrl = style.substring(style.indexOf("url(") + 4, style.indexOf(");"));
                    if (!TextUtils.isEmpty(bannerUrl)) {
                        channelThumbnailHUrl = "https:" + bannerUrl;
                    }
                }

                // The avatar URL is the src attribute as written, with no scheme added, unlike the
                // JSON path.
                Element avatarElem = elem.select("img[class=channel-header-profile-image]").first();
                String channelThumbnailDUrl = avatarElem.attr("src");

                if (TextUtils.isEmpty(item.getChannelThumbnailDUrl()) || !item.getChannelThumbnailDUrl().equalsIgnoreCase(channelThumbnailDUrl)) {
                    update = true;
                    item.setChannelThumbnailDUrl(channelThumbnailDUrl);
                }
                if (TextUtils.isEmpty(item.getChannelThumbnailHUrl()) || !item.getChannelThumbnailHUrl().equalsIgnoreCase(channelThumbnailHUrl)) {
                    update = true;
                    item.setChannelThumbnailHUrl(channelThumbnailHUrl);
                }

                // As in the JSON path, the stamp and the save happen even when nothing changed.
                item.setChannelPublishedAt(Util.getFullDateString(System.currentTimeMillis()));
                db.insertOrUpdateChannelItem(item);

                return update ? item : null;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread, so it can change the list and notify the adapter; a null result
         * means no change and leaves the grid alone.
         */
        @Override
        protected void onPostExecute(ChannelItem result) {
            super.onPostExecute(result);

            if (result == null) return;

            ChannelItem updateItem;
            // Matches by channel id ignoring case, copies both URLs into the first matching entry
            // and refreshes only that cell.
            for (int i = 0; i < list.size(); i++) {
                updateItem = list.get(i);
                if (updateItem.getChannelId().equalsIgnoreCase(result.getChannelId())) {
                    list.get(i).setChannelThumbnailHUrl(result.getChannelThumbnailHUrl());
                    list.get(i).setChannelThumbnailDUrl(result.getChannelThumbnailDUrl());
                    if (adapter != null) adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Resolves a channel address to its video list page and scrapes recent videos into
     * TodayVideosItem objects, trying the grid in the second tab, then a playlist linked from the
     * first tab's shelf, then the older list markup.
     */
    class getChannelId extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {
        /**
         * Final address found by crawl; null until crawl reaches a 200 response, and cleared in
         * onPostExecute.
         */
        private String redirectUrl;

        /**
         * The host can show a loading indicator; onPostExecute reports the end through
         * onStopLoading or onPlayYoutubeVideo.
         */
        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        /**
         * Returns null when the address is empty or crawl ends without an address, so
         * onPostExecute stops without retrying; otherwise it returns a list, possibly empty, which
         * leads to a retry.
         */
        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... s) {
            String url = s[0];
            if (TextUtils.isEmpty(url)) return null;

            ArrayList<TodayVideosItem> items = new ArrayList<TodayVideosItem>();
            items.clear();

            try {
                // The second argument is true only for addresses containing the socialblade.com
                // host, which changes how crawl resolves relative redirects.
                crawl(url, url.indexOf("socialblade.com") >= 0);
                if (TextUtils.isEmpty(redirectUrl)) return null;
                // "?app=desktop" is removed before the path is cut out, so it does not end up
                // inside the rebuilt address.
                redirectUrl = redirectUrl.replace("?app=desktop", "");

                String urlVideos = "";

                // The path from "/user" or "/channel" onward is kept and rebuilt on the site root:
                // a resolved address ending in "/channel/ABC" gives the path
                // "/channel/ABC/videos?view=0&flow=list". An address with neither segment gives
                // null.
                int index = redirectUrl.indexOf("/user");
                if (index >= 0) {
                    urlVideos = redirectUrl.substring(index, redirectUrl.length());
                    urlVideos = "https://www.youtube.com" + urlVideos + "/videos?view=0&flow=list";
                } else {
                    index = redirectUrl.indexOf("/channel");
                    if (index < 0) return null;
                    urlVideos = redirectUrl.substring(index, redirectUrl.length());
                    urlVideos = "https://www.youtube.com" + urlVideos + "/videos?view=0&flow=list";
                }

                Document doc = Jsoup
                        .connect(urlVideos)
                        .get();
                if (doc == null) return null;

                // Scripts are scanned and sliced as in getChannelThumbnail; the first one that
                // yields at least one video ends the method.
                Elements scriptElems = doc.select("script");
                for (Element scriptElem: scriptElems) {
                    String content = scriptElem.toString();
                    if (content.indexOf("var ytInitialData") >= 0 || content.indexOf("window[\"ytInitialData\"]") >= 0) {
                        if (content.indexOf("window[\"ytInitialData\"]") >= 0) {
                            content = content.substring(content.indexOf("{"), content.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            content = content.substring(content.indexOf("{"));
                        }

                        if (TextUtils.isEmpty(content)) continue;
                        content = content.trim();
                        content = content.substring(0, content.lastIndexOf(";"));

                        try {
                            JSONObject object = new JSONObject(content);
                            JSONObject contents = object.getJSONObject("contents");
                            JSONObject twoColumnBrowseResultsRenderer = contents.getJSONObject("twoColumnBrowseResultsRenderer");
                            JSONArray tabs = twoColumnBrowseResultsRenderer.getJSONArray("tabs");
                            // The grid path reads the second tab (index 1); any missing key on the
                            // way throws and leads to the playlist path in the catch block.
                            JSONObject select = tabs.getJSONObject(1);
                            JSONObject tabRenderer = select.getJSONObject("tabRenderer");
                            JSONObject content2 = tabRenderer.getJSONObject("content");
                            JSONObject sectionListRenderer = content2.getJSONObject("sectionListRenderer");
                            JSONArray sectionJsonArray = sectionListRenderer.getJSONArray("contents");
                            JSONObject info = sectionJsonArray.getJSONObject(0);
                            JSONObject itemSectionRenderer = info.getJSONObject("itemSectionRenderer");
                            JSONArray jsonArray = itemSectionRenderer.getJSONArray("contents");
                            JSONObject gridRenderer = jsonArray.getJSONObject(0);
                            gridRenderer = gridRenderer.getJSONObject("gridRenderer");
                            jsonArray = gridRenderer.getJSONArray("items");

                            JSONObject gridVideoRenderer = null;
                            // Each grid entry is parsed on its own, so an entry without
                            // gridVideoRenderer or videoId is skipped without losing the rest.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    gridVideoRenderer = jsonArray.getJSONObject(i);
                                    gridVideoRenderer = gridVideoRenderer.getJSONObject("gridVideoRenderer");

                                    String videoId = gridVideoRenderer.getString("videoId");

                                    String title = "";
                                    // Titles come either as simpleText or as runs; with runs only
                                    // the first run's text is used, and with neither the title
                                    // stays empty.
                                    if (gridVideoRenderer.getJSONObject("title").has("simpleText")) {
                                        title = gridVideoRenderer.getJSONObject("title").getString("simpleText");
                                    } else if (gridVideoRenderer.getJSONObject("title").has("runs")) {
                                        title = gridVideoRenderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }

                                    // The description joins the view count text and the published
                                    // time text with a bullet; if either is missing the whole
                                    // entry is skipped.
                                    String description = "";
                                    description = gridVideoRenderer.getJSONObject("viewCountText").getString("simpleText") + " \u2022 " +
                                            gridVideoRenderer.getJSONObject("publishedTimeText").getString("simpleText");

                                    String thumbnailUrl = "";
                                    JSONArray array = gridVideoRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    // The last thumbnail in the array is used as the high-quality
                                    // URL.
                                    if (array != null && array.length() > 0) thumbnailUrl = array.getJSONObject(array.length() - 1).getString("url");

                                    TodayVideosItem item = new TodayVideosItem();
                                    item.setVideoId(videoId);
                                    item.setThumbnailHighUrl(thumbnailUrl);
                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setHistoryAt(System.currentTimeMillis());

                                    items.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A grid with no usable entries does not fall into the catch block;
                            // the loop just goes on to the next script.
                            if (items != null && items.size() > 0) return items;

                        } catch (Exception e) {
                            e.printStackTrace();
                            // no video grid: follow the shelf link to its playlist page
                            JSONObject object = new JSONObject(content);
                            JSONObject contents = object.getJSONObject("contents");

                            // The playlist address is the shelf endpoint URL from the first tab's
                            // first section, appended to the site root.
                            url = "https://www.youtube.com" + contents.getJSONObject("twoColumnBrowseResultsRenderer").getJSONArray("tabs")
                                    .getJSONObject(0).getJSONObject("tabRenderer").getJSONObject("content")
                                    .getJSONObject("sectionListRenderer").getJSONArray("contents")
                                    .getJSONObject(0).getJSONObject("itemSectionRenderer")
                                    .getJSONArray("contents").getJSONObject(0).getJSONObject("shelfRenderer")
                                    .getJSONObject("endpoint").getJSONObject("commandMetadata")
                                    .getJSONObject("webCommandMetadata").getString("url");

                            Document playlistDoc = Jsoup
                                    .connect(url)
                                    .get();
                            if (playlistDoc == null) return null;

                            Elements playlistScriptElems = playlistDoc.select("script");
                            // The playlist page's scripts are sliced the same way; one whose path
                            // does not reach playlistVideoListRenderer is skipped by the continue
                            // below.
                            for (Element scriptElem2: playlistScriptElems) {
                                String script = scriptElem2.toString();
                                if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {
                                    if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                                        script = script.substring(script.indexOf("{"), script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                                    } else {
                                        script = script.substring(script.indexOf("{"));
                                    }

                                    if (TextUtils.isEmpty(script)) continue;
                                    script = script.trim();
                                    script = script.substring(0, script.lastIndexOf(";"));

                                    JSONArray jsonArray;
                                    try {
                                        JSONObject playlistObject = new JSONObject(script);
                                        JSONObject playlistContents = playlistObject.getJSONObject("contents");
                                        JSONObject twoColumnBrowseResultsRenderer = playlistContents.getJSONObject("twoColumnBrowseResultsRenderer");
                                        JSONArray tabs = twoColumnBrowseResultsRenderer.getJSONArray("tabs");
                                        // On the playlist page the list sits under the first tab
                                        // (index 0), not the second as on the grid page.
                                        JSONObject select = tabs.getJSONObject(0);
                                        JSONObject tabRenderer = select.getJSONObject("tabRenderer");
                                        JSONObject content2 = tabRenderer.getJSONObject("content");
                                        JSONObject sectionListRenderer = content2.getJSONObject("sectionListRenderer");
                                        JSONArray sectionJsonArray = sectionListRenderer.getJSONArray("contents");
                                        JSONObject info = sectionJsonArray.getJSONObject(0);
                                        JSONObject itemSectionRenderer = info.getJSONObject("itemSectionRenderer");
                                        JSONArray itemArray = itemSectionRenderer.getJSONArray("contents");
                                        JSONObject playlistVideoListRenderer = itemArray.getJSONObject(0);
                                        playlistVideoListRenderer = playlistVideoListRenderer.getJSONObject("playlistVideoListRenderer");
                                        jsonArray = playlistVideoListRenderer.getJSONArray("contents");
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                        continue;
                                    }

                                    JSONObject playlistVideoRenderer = null;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {
                                            playlistVideoRenderer = jsonArray.getJSONObject(i);
                                            playlistVideoRenderer = playlistVideoRenderer.getJSONObject("playlistVideoRenderer");

                                            String videoId = playlistVideoRenderer.getString("videoId");

                                            String title = "";
                                            if (playlistVideoRenderer.getJSONObject("title").has("simpleText")) {
                                                title = playlistVideoRenderer.getJSONObject("title").getString("simpleText");
                                            } else if (playlistVideoRenderer.getJSONObject("title").has("runs")) {
                                                title = playlistVideoRenderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                            }

                                            String thumbnailUrl = "";
                                            JSONArray array = playlistVideoRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                            if (array != null && array.length() > 0) thumbnailUrl = array.getJSONObject(array.length() - 1).getString("url");

                                            String description = "";
                                            // The playlist description is the first run of
                                            // shortBylineText when present, otherwise it stays
                                            // empty.
                                            if (playlistVideoRenderer.has("shortBylineText")) description = playlistVideoRenderer.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getString("text");

                                            TodayVideosItem item = new TodayVideosItem();
                                            item.setVideoId(videoId);
                                            item.setThumbnailHighUrl(thumbnailUrl);
                                            item.setTitle(title);
                                            item.setDescription(description);
                                            item.setHistoryAt(System.currentTimeMillis());

                                            items.add(item);

                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Items from every matching playlist script are collected before this
                            // check; an empty result goes on to the next script of the video page.
                            if (items != null && items.size() > 0) return items;
                        }
                    }
                }

                // Fallback for pages with no usable script data: list items are matched by their
                // exact class attribute, first the feed layout and then the shelf grid layout.
                Elements liElems = doc.body().select("li[class=feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check]");
                if (liElems == null || liElems.size() <= 0) {
                    liElems = doc.body().select("li[class=channels-content-item yt-shelf-grid-item]");
                }

                String videoId = "";
                String title = "";
                String description = "";

                TodayVideosItem item;
                for (Element liElem: liElems) {
                    // The video id is taken from the href of the item's anchors by
                    // Util.extractYTId, and the title from their title attribute.
                    videoId = Util.extractYTId(liElem.select("a").attr("href"));
                    title = liElem.select("a").attr("title");

                    item = new TodayVideosItem();
                    item.setVideoId(videoId);
                    // There is no thumbnail in this markup, so the URL is built from the video id
                    // in a fixed template.
                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", videoId));
                    item.setTitle(title);
                    item.setHistoryAt(System.currentTimeMillis());

                    Element divElem = liElem.selectFirst("div[class=yt-lockup-meta]");
                    if (divElem != null) {
                        Elements liChildElems = divElem.select("li");
                        description = "";
                        // Meta entries are joined with " / ", for example two entries "10 views"
                        // and "1 day ago" give "10 views / 1 day ago"; an empty result leaves the
                        // item without a description.
                        for (Element liChildElem : liChildElems) {
                            if (TextUtils.isEmpty(description)) {
                                description = liChildElem.text();
                            } else {
                                description += " / " + liChildElem.text();
                            }
                        }

                        if (!TextUtils.isEmpty(description)) {
                            item.setDescription(description);
                        }
                    }

                    items.add(item);
                }

                return items;

            }catch (Exception e) {
                e.printStackTrace();
            }
            // After an exception the list collected so far is returned rather than null, so an
            // empty result still leads to a retry in onPostExecute.
            return items;
        }

        /**
         * Counts each finished attempt and decides among stopping, retrying on channelUrl and
         * playing. With 0 or 1 items, attempts 1 to 3 start a new task. After the 4th attempt an
         * empty list stops, a single item is played, and null always stops at once.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> items) {
            // Clearing redirectUrl matters only for this task object; each retry creates a new
            // getChannelId.
            redirectUrl = "";
            repeat++;

            if (items == null || (repeat >= 4 && items.size() <= 0)) {
                if (listener != null) listener.onStopLoading();
                return;
            }

            if (items.size() <= 1 && repeat < 4) {
                new getChannelId().execute(channelUrl);
            } else if (items.size() <= 1 && (repeat >= 4 && items.size() <= 0)) {
                if (listener != null) listener.onStopLoading();
            } else {
                if (listener != null) listener.onPlayYoutubeVideo(items);
            }
        }

        /**
         * Follows redirects by hand, with automatic following turned off, until a request returns
         * 200, then stores that address in redirectUrl. A response that is neither 200 nor a
         * redirect with a location header leaves redirectUrl unset.
         */
        private void crawl(String url, boolean social) throws IOException {
            Connection.Response response = Jsoup.connect(url).followRedirects(false).execute();

            // response OK.. remember our final URL, and stop
            if (response.statusCode() == HttpURLConnection.HTTP_OK) {
                redirectUrl = url;
            }
            // we got redirected.. send request to redirected uri
            else if (response.hasHeader("location")) {
                String redirect = response.header("location");
                // In socialblade mode a redirect without that host is treated as a path and
                // prefixed with the site's root address before the next request.
                if (social && redirect.indexOf("socialblade.com") < 0) {
                    redirect = "https://socialblade.com".concat(redirect);
                }
                // Each hop is one more recursive call with the same mode flag; an IOException from
                // any hop goes up to doInBackground's catch.
                crawl(redirect, social);
            }
        }
    }
}
