/*
 * Builds a channel home screen with three lists: channels saved in the local database, the ten
 * most-subscribed channels for the chosen country scraped from socialblade.com, and live-video
 * categories scraped from YouTube for a separate live location. Each list is an ArrayList held by
 * the fragment and shared with its adapter, so the code clears and refills it in place and then
 * notifies the adapter. Clicking a channel or category starts an AsyncTask that fetches pages with
 * Jsoup off the main thread and passes the parsed videos to the host through
 * MainChannelFragmentListener. Loading runs as a chain: refreshList calls onStartLoading, then
 * getChannelList, whose onPostExecute either starts getLiveCategoryList when no live categories
 * are loaded yet or calls onStopLoading itself, so the last task in the chain ends the loading
 * state.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.RankChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.adapter.VideoCategoryAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.RankChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.data.LiveVideoCategoryItem;
import io.lanrilix.video.browser.ui.ChannelsActivity;
import io.lanrilix.video.browser.ui.RankChannelListActivity;
import io.lanrilix.video.browser.ui.SearchActivity;
import io.lanrilix.video.browser.ui.dialog.GuideAddChannelDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment whose host must call setListener to receive navigation, playback and loading callbacks;
 * every callback site checks listener for null, so without one the clicks and fetches still run
 * but nothing is reported.
 */
public class MainChannelFragment extends BaseFragment{
    RelativeLayout searchLayout;

    LinearLayout guideLayout;
    LinearLayout emptyChannelLayout;
    LinearLayout locationLayout;
    LinearLayout liveLocationLayout;
    ImageView locationImage;
    ImageView liveLocationImage;
    ImageButton moreChannelButton;
    ImageButton moreRankChannelButton;
    RecyclerView lv;
    RecyclerView rankLv;
    RecyclerView liveLv;

    NestedScrollView liveScroll;

    LinearLayoutManager manager;
    LinearLayoutManager rankManager;
    GridLayoutManager liveManager;

    /**
     * The same instance stays bound to adapter, so refreshList clears it and adds to it rather
     * than assigning a new list.
     */
    ArrayList<ChannelItem> list;
    ChannelAdapter adapter;

    ArrayList<RankChannelItem> rankList;
    RankChannelAdapter rankAdapter;

    ArrayList<LiveVideoCategoryItem> liveList;
    VideoCategoryAdapter liveAdapter;

    /**
     * Country code of the last ranking fetch, set by getChannelList.doInBackground before the page
     * is requested; refreshList compares it with the stored setting to decide whether to fetch
     * again.
     */
    String curLocation;


    MainChannelFragmentListener listener;

    /**
     * All view binding happens in initView, which must run before refreshList can update any
     * adapter or layout.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Until initView has bound lv the hint is ignored entirely, including the super call;
        // after that, becoming visible rebuilds the saved-channel list and may refetch the
        // rankings.
        if (lv == null) return;
        if (isVisibleToUser) {
            refreshList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Binds every view and adapter, then calls refreshList last, because refreshList reads the
     * adapters, layouts and location image that are set up here.
     */
    private void initView() {
        searchLayout = fv(R.id.button_search);
        searchLayout.setOnClickListener(view -> {
            startActivity(new Intent(getLifecycleActivity(), SearchActivity.class));
        });

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        manager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false);
        lv.setLayoutManager(manager);
        adapter = new ChannelAdapter(getLifecycleActivity(), R.layout.item_channel, list, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object obj) {
                ChannelItem item = (ChannelItem) obj;
                if (item == null) return;
                String url = "https://www.youtube.com";
                if (item.getChannelType() == 1) {
                    //channel
                    url = "https://www.youtube.com/channel/" + item.getChannelId();
                } else if (item.getChannelType() == 4) {
                    //user
                    url = "https://www.youtube.com/user/" + item.getChannelId();
                }


                new getChannelId().execute(url);
            }

            @Override
            public void OnItemLongClick(int position, Object obj) {

            }
        });
        lv.setAdapter(adapter);

        guideLayout = fv(R.id.layout_add_guide);
        guideLayout.setOnClickListener(view -> {
            if (fdf(GuideAddChannelDialog.TAG) == null) {
                sdf(GuideAddChannelDialog.newInstance(GuideAddChannelDialog.TAG));
            }
        });
        emptyChannelLayout = fv(R.id.layout_empty_channel);
        moreChannelButton = fv(R.id.button_more_channel);
        moreChannelButton.setOnClickListener(view -> {
            startActivity(new Intent(getLifecycleActivity(), ChannelsActivity.class));
        });
        moreRankChannelButton = fv(R.id.button_more_ranking);
        moreRankChannelButton.setOnClickListener(view -> {
            startActivity(new Intent(getLifecycleActivity(), RankChannelListActivity.class));
        });
        rankLv = fv(R.id.lv_ranking);
        rankList = new ArrayList<>();
        rankManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false);
        rankLv.setLayoutManager(rankManager);
        rankAdapter = new RankChannelAdapter(getLifecycleActivity(), R.layout.item_channel_top, rankList, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object obj) {
                RankChannelItem item = (RankChannelItem) obj;
                if (item == null) return;
                // Rank items store a path relative to the ranking site, so the host is prepended;
                // getChannelId's crawl sees the host in the URL and keeps later relative redirects
                // on the same site.
                String url = "https://socialblade.com" + item.getUrl();
                new getChannelId().execute(url);
            }

            @Override
            public void OnItemLongClick(int position, Object obj) {

            }
        });
        rankLv.setAdapter(rankAdapter);

        liveLv = fv(R.id.lv_live);
        liveList = new ArrayList<>();
        // A span count of 1 lays the live categories out in a single column.
        liveManager = new GridLayoutManager(getLifecycleActivity(),1);
        liveLv.setLayoutManager(liveManager);
        liveAdapter = new VideoCategoryAdapter(getLifecycleActivity(), R.layout.item_live_category, liveList, new VideoCategoryAdapter.VideoCategoryAdapterListener() {
            @Override
            public void OnItemClick(int position, LiveVideoCategoryItem item) {
                // Categories without a default live URL ignore the click.
                if (!TextUtils.isEmpty(item.getVideoCategoryLiveUrlDefault())) {
                    String channelUrl = "https://www.youtube.com" + item.getVideoCategoryLiveUrlDefault();
                    new getLiveChannelList().execute(channelUrl);
                }
            }

            @Override
            public void OnItemLongClick(int position, LiveVideoCategoryItem item) {

            }

            @Override
            public void onMenuButtonClicked(int position, LiveVideoCategoryItem item) {

            }
        });
        liveLv.setAdapter(liveAdapter);

        liveScroll = fv(R.id.scrollview_live);

        locationLayout = fv(R.id.layout_sel_location);
        locationLayout.setOnClickListener(view -> {
            if (listener != null) listener.onChannelLocationSettings();
        });

        liveLocationLayout = fv(R.id.layout_sel_location_live);
        liveLocationLayout.setOnClickListener(view -> {
           if (listener != null) listener.onLiveLocationSettings();
        });

        // The stored location codes are compared case-insensitively with the locations array, and
        // the icon at the same index in locations_icon is shown; getResourceId falls back to -1
        // when that index has no resource.
        String[] locations = r.sa(R.array.locations);
        TypedArray imgs = getResources().obtainTypedArray(R.array.locations_icon);
        locationImage = fv(R.id.image_location);
        liveLocationImage = (ImageView )fv(R.id.image_location_live);

        for (int i = 0; i< locations.length; i++) {
            if (sp.getSettingLocations().equalsIgnoreCase(locations[i])) {
                locationImage.setImageResource(imgs.getResourceId(i, -1));
            }
            if (sp.getSettingLiveLocations().equalsIgnoreCase((locations[i]))) {
                liveLocationImage.setImageResource(imgs.getResourceId(i, -1));
            }
        }

        refreshList();
    }


    /**
     * Reloads the saved channels from db on every call and toggles the empty view and the more
     * button on the result; the rankings are refetched only when they are empty, have never been
     * fetched, or the stored location differs from curLocation.
     */
    public void refreshList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        if (db != null) {
            List<ChannelItem> dbArr = db.getChannelItems();
            if (dbArr != null && dbArr.size() > 0) list.addAll(dbArr);
        }

        if (adapter != null) adapter.notifyDataSetChanged();

        if (emptyChannelLayout != null) emptyChannelLayout.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        if (moreChannelButton != null) moreChannelButton.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);

        if (rankList == null || rankList.size() <= 0 || TextUtils.isEmpty(curLocation) || !curLocation.equalsIgnoreCase(sp.getSettingLocations())){
            if (listener != null) listener.onStartLoading();

            // The flag icon is updated here only when the location changed since the last fetch,
            // e.g. curLocation "kr" with a setting of "us"; on the first fetch initView has
            // already set it.
            if (locationImage != null && !TextUtils.isEmpty(curLocation) && !curLocation.equalsIgnoreCase(sp.getSettingLocations())) {
                String[] locations = r.sa(R.array.locations);
                TypedArray imgs = getResources().obtainTypedArray(R.array.locations_icon);

                for (int i = 0; i < locations.length; i++) {
                    if (sp.getSettingLocations().equalsIgnoreCase(locations[i])) {
                        locationImage.setImageResource(imgs.getResourceId(i, -1));
                        break;
                    }
                }
            }

            // Falls back to "kr" when there are no preferences or no stored location, so the
            // ranking request always gets a country code.
            String loc = "kr";
            if (sp != null && !TextUtils.isEmpty(sp.getSettingLocations())) {
                loc = sp.getSettingLocations();
            }

            new getChannelList().execute(loc);
        }
    }

    /**
     * Stores the new code, then refetches the rankings right away without the curLocation
     * comparison that refreshList uses.
     */
    public void setChangeChannelLocation(LocationsItem item) {
        if (item == null) return;

        if (listener != null) listener.onStartLoading();

        sp.setSettingLocations(item.getCode());
        locationImage.setImageResource(item.getIconId());
        new getChannelList().execute(sp.getSettingLocations());
    }

    /**
     * The live code must be stored before execute, because getLiveCategoryList reads it from the
     * preferences in doInBackground.
     */
    public void setChangeLiveLocation(LocationsItem item) {
        if (item == null) return;

        if (listener != null) listener.onStopLoading();

        sp.setSettingLiveLocations(item.getCode());
        liveLocationImage.setImageResource(item.getIconId());

        new getLiveCategoryList().execute();
    }

    public void setListener(MainChannelFragmentListener l) {
        listener = l;
    }

    /**
     * Scrapes one live category page into a video list and passes it to onPlayYoutubeLive, whether
     * it is full, empty or null.
     */
    class getLiveChannelList extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... params) {
            ArrayList<TodayVideosItem> returnItems = new ArrayList<>();
            returnItems.clear();

            String url = params[0];

            try {
                // Exceptions thrown here are caught below, so a failed request gives the items
                // gathered so far, often an empty list, rather than a crash.
                Document doc = Jsoup.connect(url).get();
                if (doc == null) return null;

                // The attribute selector compares the whole class value, so a row whose classes
                // differ in order or number does not match.
                Elements element = doc.body().select("tr[class=pl-video yt-uix-tile]");

                if (element != null && element.size() > 0) {
                    for (Element e : element) {
                        if (e == null) return returnItems;

                        // Jsoup's attr on a selection returns the value from the first matching
                        // element, so each row gives one id, title and thumbnail.
                        String videoId = e.select("tr").attr("data-video-id");
                        String videoTitle = e.select("tr").attr("data-title");
                        String videoThumb = e.select("img").attr("data-thumb");

                        TodayVideosItem item = new TodayVideosItem();
                        item.setVideoId(videoId);
                        item.setTitle(videoTitle);
                        item.setThumbnailHighUrl(videoThumb);

                        // The owner link's href is stored as the channel id as it stands, without
                        // stripping any path prefix.
                        Element owner = e.select("div[class=pl-video-owner]").first();
                        if (owner != null) {
                            String ownerUrl = owner.select("a").attr("href");
                            String ownerTitle = owner.select("a").text();
                            item.setChannelId(ownerUrl);
                            item.setChannelTitle(ownerTitle);
                        }

                        returnItems.add(item);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return returnItems;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> items) {
            // Loading stops before playback is handed over; the host receives the list even when
            // it is empty.
            if (listener != null) listener.onStopLoading();
            if (listener != null) listener.onPlayYoutubeLive(items);
        }
    }

    /**
     * Fetches the live categories for the stored live location and replaces liveList with the
     * results.
     */
    class getLiveCategoryList extends AsyncTask<Void, Void, ArrayList<LiveVideoCategoryItem>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected ArrayList<LiveVideoCategoryItem> doInBackground(Void... voids) {
            // Items are collected into a local list here; the adapter's backing list is only
            // replaced and notified in onPostExecute.
            ArrayList<LiveVideoCategoryItem> returnItems = new ArrayList<>();

            // The live location is upper-cased into the gl query parameter, e.g. "kr" becomes
            // gl=KR.
            String url = "https://www.youtube.com/channel/UC4R8DWoMoI7CAwX8_LjQHig?gl=" + sp.getSettingLiveLocations().toUpperCase();
            try {
                Document doc = Jsoup.connect(url).get();
                if (doc == null) return null;

                Element element = doc.body();
                Elements elements = element.select("li[class=feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check]");
                if (elements != null) {
                    for (Element e : elements) {
                        String category_url = e.select("a").attr("href");
                        // The category link's href becomes the default URL that a click later
                        // appends to the site host.
                        String category_title = e.select("a").first().text();

                        Elements liveItems = e.select("li[class=channels-content-item yt-shelf-grid-item yt-uix-shelfslider-item]");
                        // Categories with no shelf item are skipped; the first shelf item supplies
                        // the thumbnail and the live title.
                        if (liveItems != null && liveItems.size() > 0 ) {
                            String live_thumbnail = liveItems.get(0).select("img").attr("data-thumb");
                            String live_title = liveItems.get(0).select("a").attr("title");

                            LiveVideoCategoryItem item = new LiveVideoCategoryItem();
                            item.setVideoCategoryTitle(category_title);
                            item.setVideoCategoryLiveTitle(live_title);
                            item.setVideoCategoryLiveUrlDefault(category_url);
                            item.setVideoCategoryLiveUrlHigh(live_thumbnail);

                            Element metaElement = e.selectFirst("div[class=yt-lockup-meta]");
                            if (metaElement != null) {
                                Elements metaList = metaElement.select("li");
                                // Meta entries are joined with " / ", e.g. "1,234 watching" and
                                // "LIVE" become "1,234 watching / LIVE"; the description is set
                                // only if the result is non-empty.
                                String meta = "";
                                for (Element sub : metaList) {
                                    if (TextUtils.isEmpty(meta)) {
                                        meta = sub.text();
                                    } else {
                                        meta = meta + " / " + sub.text();
                                    }
                                }
                                if (!TextUtils.isEmpty(meta)) {
                                    item.setVideoCategoryLiveDescription(meta);
                                }
                            }


                            returnItems.add(item);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The collected items are copied into liveList by onPostExecute.
            return returnItems;
        }

        @Override
        protected void onPostExecute(ArrayList<LiveVideoCategoryItem> items) {

            if (listener != null) listener.onStopLoading();

            // A null result clears the live list without refilling it, so the screen shows no
            // categories and the next getChannelList completion requests them again.
            if (liveList == null) {
                liveList = new ArrayList<>();
            }
            liveList.clear();
            if (items != null) liveList.addAll(items);

            if (liveAdapter != null) {
                liveAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Resolves a channel URL to its final address by following redirects, then scrapes that
     * channel's videos page into playable items.
     */
    class getChannelId extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {

        /**
         * Per-task field written by crawl and read by doInBackground; each click creates a new
         * task, so values are not shared between requests.
         */
        private String redirectUrl;

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... params) {
            String url = params[0];
            if (TextUtils.isEmpty(url)) return null;

            ArrayList<TodayVideosItem> returnItems = new ArrayList<>();
            returnItems.clear();

            try{
                // The check flag is true for ranking-site URLs, so relative Location headers from
                // that site are prefixed with its host during the crawl.
                crawl(url, url.indexOf("socialblade.com") >= 0);
                if (TextUtils.isEmpty(redirectUrl)) return null;
                redirectUrl = redirectUrl.replace("?app=desktop", "");

                // "/user" is tried before "/channel"; a URL with neither gives null and only stops
                // the loading state.
                int del = redirectUrl.indexOf("/user");
                if (del >= 0) {
                    url = "https://www.youtube.com" + redirectUrl.substring(del, redirectUrl.length()) + "/videos?view=0&flow=list";
                } else {
                    del = redirectUrl.indexOf("/channel");
                    if (del < 0) return null;
                    url = "https://www.youtube.com" + redirectUrl.substring(del, redirectUrl.length()) + "/videos?view=0&flow=list";
                }

                Document doc = Jsoup.connect(url).get();
                if (doc == null) return null;
                Element element = doc.body();
                Elements elements = element.select("li[class=feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check]");

                // If the list-view selector finds no entries, the grid-item selector is tried on
                // the same body.
                if (elements == null || elements.size() <= 0) {
                    elements = element.select("li[class=channels-content-item yt-shelf-grid-item]");
                }

                for (Element e : elements) {
                    String video_url = Util.extractYTId(e.select("a").attr("href"));
                    String video_title = e.select("a").attr("title");
                    TodayVideosItem item = new TodayVideosItem();
                    item.setVideoId(video_url);
                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", video_url));
                    item.setTitle(video_title);
                    // Each item is stamped with the current time in milliseconds.
                    item.setHistoryAt(System.currentTimeMillis());

                    Element metaElement = e.selectFirst("div[class=yt-lockup-meta]");
                    if (metaElement != null) {
                        Elements metaList = metaElement.select("li");
                        String meta = "";
                        for (Element sub : metaList) {
                            if (TextUtils.isEmpty(meta)) {
                                meta = sub.text();
                            } else {
                                meta = meta + " / " + sub.text();
                            }
                        }
                        if (!TextUtils.isEmpty(meta)) {
                            item.setDescription(meta);
                        }
                    }

                    returnItems.add(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnItems;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> items) {
            // A non-empty list goes to onPlayYoutubeVideo without onStopLoading being called here;
            // a null or empty list only stops the loading state.
            redirectUrl = "";

            if (items != null && items.size() > 0) {
                if (listener != null) listener.onPlayYoutubeVideo(items);
            } else {
                if (listener != null) listener.onStopLoading();
            }
        }

        // Follows redirects by hand and stores the final URL in redirectUrl
        private void crawl(String url, boolean check) throws IOException{
            // Redirects are turned off so each hop's status and Location header can be read here.
            Connection.Response response = Jsoup.connect(url)
                    .followRedirects(false)
                    .execute();
            int status =  response.statusCode();
            // A 200 response records the current URL; a status that is neither 200 nor carries a
            // Location header leaves redirectUrl unset, so doInBackground returns null.
            if(status == HttpURLConnection.HTTP_OK) {
                redirectUrl = url;
            } else if (response.hasHeader("location")) {
                String newUrl = response.header("location");

                if (check && newUrl.indexOf("socialblade.com") < 0) {
                    newUrl = "https://socialblade.com" + newUrl;
                }
                crawl(newUrl, check);
            }
        }
    }

    /**
     * Has no onPreExecute, so callers call onStartLoading themselves before execute.
     */
    class getChannelList extends AsyncTask<String, Void, ArrayList<RankChannelItem>> {
        @Override
        protected ArrayList<RankChannelItem> doInBackground(String... params) {
            String location = params[0];
            if (TextUtils.isEmpty(location)) return null;

            // curLocation is recorded before the request, so a failed fetch still counts as done
            // for this location and refreshList retries only while rankList is empty.
            curLocation = location;
            ArrayList<RankChannelItem> returnItems = new ArrayList<>();
            returnItems.clear();

            String url = "https://socialblade.com/youtube/top/country/" + location + "/mostsubscribed";

            try {
                Document doc = Jsoup.connect(url).get();
                if (doc == null) return null;

                Elements elements = doc.body().select("sup");
                for (Element e : elements) {
                    // Each sup element's grandparent is treated as one ranking row.
                    Element root = e.parent().parent();

                    if (root != null) {
                        // The row text is split on single spaces: the first token is the rank and
                        // the last three are uploads, subscribers and views; e.g. "1st Foo Bar 500
                        // 10M 2B" gives rank "1st", uploads "500", subs "10M", views "2B".
                        String[] parsedInfo = root.text().split(" ");
                        String channel_url = root.select("a").attr("href");
                        String channel_title = root.select("a").text();
                        String channel_thumbnail = root.select("img").attr("src");

                        String categoryName = root.select("i").attr("title");

                        RankChannelItem item = new RankChannelItem();
                        item.setTitle(channel_title);
                        item.setUrl(channel_url);
                        item.setCategory(categoryName);

                        if (!TextUtils.isEmpty(channel_thumbnail)) item.setThumbnailUrl(channel_thumbnail);

                        if (parsedInfo != null) {
                            if (parsedInfo.length > 1) item.setRanking(parsedInfo[0]);
                            if (parsedInfo.length >= 4) item.setUploads(parsedInfo[parsedInfo.length - 3]);
                            if (parsedInfo.length >= 5) item.setSubs(parsedInfo[parsedInfo.length - 2]);
                            if (parsedInfo.length >= 6) item.setVideoViews(parsedInfo[parsedInfo.length - 1]);
                        }

                        returnItems.add(item);

                        // Parsing stops once ten rows are collected.
                        if (returnItems.size() >= 10) break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnItems;
        }

        @Override
        protected void onPostExecute(ArrayList<RankChannelItem> items) {
            // Live categories are loaded only while none are shown; that task then ends the
            // loading state, otherwise it ends here.
            if (liveList == null || liveList.size() <= 0) {
                new getLiveCategoryList().execute();
            } else {
                if (listener != null) listener.onStopLoading();
            }

            // An empty or null result leaves the previous rankings on screen; a new result resets
            // the ranking list and the live scroll view to their starts.
            if (items != null && items.size() > 0) {
                if (rankList == null) {
                    rankList = new ArrayList<>();
                } else {
                    rankList.clear();
                }
                rankList.addAll(items);

                if (rankAdapter != null) rankAdapter.notifyDataSetChanged();

                if (rankLv != null) {
                    rankLv.scrollToPosition(0);
                }
                if (liveScroll != null) {
                    liveScroll.scrollTo(0, 0);
                }
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_channel;
    }

    /**
     * Callbacks the host implements to open the location pickers, play the scraped videos and show
     * or hide a loading state.
     */
    public interface MainChannelFragmentListener {
        void onChannelLocationSettings();
        void onLiveLocationSettings();
        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> videoIds);
        void onPlayYoutubeLive(ArrayList<TodayVideosItem> videoIds);
        void onStartLoading();
        void onStopLoading();
    }
}
