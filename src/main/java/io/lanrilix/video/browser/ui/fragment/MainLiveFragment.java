/*
 * Shows a list of live-video categories scraped from a fixed YouTube channel page for a chosen
 * region. When the user taps a category, it scrapes that category's playlist page into a video
 * list and hands it to the host. Both fetches are AsyncTasks. getLiveCategoryList copies its
 * result into liveList on the main thread and notifies liveAdapter, while getLiveChannelList
 * passes its result straight to onPlayYoutubeLive. Each task first looks for the ytInitialData
 * JSON embedded in a script tag and walks a fixed chain of keys. When the script loop ends without
 * returning, it falls back to parsing older HTML markup. The listener brackets fetches with
 * onStartLoading and onStopLoading, and initView must have run before the visibility hint or a
 * location change can touch the views.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.VideoCategoryAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.data.LiveVideoCategoryItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainLiveFragment extends BaseFragment {

    NestedScrollView liveScroll;
    RecyclerView liveLv;
    /**
     * Backing list handed to liveAdapter in initView; when it is non-null, onPostExecute clears
     * and refills it rather than replacing it.
     */
    ArrayList<LiveVideoCategoryItem> liveList;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager liveManager;
    VideoCategoryAdapter liveAdapter;
    String curLocation;
    LinearLayout liveLocationLayout;
    ImageView liveLocationImage;

    /**
     * May be null; every call through it is guarded, so the fragment works without a host, just
     * silently.
     */
    MainLiveFragmentListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_live;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Before initView has assigned liveLv, the method returns at once, without the super call.
     * Once views exist, becoming visible with an empty list triggers a fetch, so a failed or empty
     * first load is retried the next time the page is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (liveLv == null) {
            return;
        }

        if (isVisibleToUser) { //화면이 보이는 경우에만 작동하도록 함.
            if (liveList == null || liveList.size() <= 0) {
                refreshList();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Each call starts a fresh task, and a call made while one is still running starts a second
     * one alongside it.
     */
    public void refreshList() {
        new MainLiveFragment.getLiveCategoryList().execute();
    }

    /**
     * A null item is ignored. Otherwise loading is stopped first, the new code and icon are
     * applied, and a new category fetch is started, whose onPreExecute signals loading again.
     */
    public void setChangeLiveLocation(LocationsItem locationsItem) {
        if (locationsItem == null) {
            return;
        }

        if (listener != null) {
            listener.onStopLoading();
        }

        // The code must be in place before the task runs, because getLiveCategoryList reads it
        // back through getSettingLiveLocations when it builds its URL.
        sp.setSettingLiveLocations(locationsItem.getCode());
        liveLocationImage.setImageResource(locationsItem.getIconId());

        new getLiveCategoryList().execute();
    }

    public void setListener(MainLiveFragmentListener fragmentListener) {
        this.listener = fragmentListener;
    }

    /**
     * Views and the adapter are created before refreshList at the end, so the task's onPostExecute
     * always finds liveAdapter set.
     */
    private void initView() {
        refreshLayout = fv(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.red_a100);
        refreshLayout.setOnRefreshListener(refreshListener);

        liveLv = fv(R.id.lv_live);
        liveList = new ArrayList<>();
        // A GridLayoutManager with a span count of 1 lays items out as a single column. It fits
        // the LinearLayoutManager field because it extends that class.
        liveManager = new GridLayoutManager(getLifecycleActivity(), 1);
        liveLv.setLayoutManager(liveManager);

        // The adapter is given liveList itself, so later in-place changes to that list appear
        // after notifyDataSetChanged.
        liveAdapter = new VideoCategoryAdapter(getLifecycleActivity(), R.layout.item_live_category, liveList, new VideoCategoryAdapter.VideoCategoryAdapterListener() {
            @Override
            public void OnItemClick(int position, LiveVideoCategoryItem item) {

                // Only items with a non-empty stored path react. That path is the shelf's
                // navigation url or an anchor href, and it is appended to the site root. For
                // example, a path "/p" becomes the root followed by "/p", and that URL is passed
                // to getLiveChannelList.
                if (!TextUtils.isEmpty(item.getVideoCategoryLiveUrlDefault())){
                    String url = "https://www.youtube.com";
                    String liveUrl = item.getVideoCategoryLiveUrlDefault();

                    String channelUrl = url + liveUrl;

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

        liveLocationLayout = fv(R.id.layout_sel_location_live);
        // Tapping the location area only notifies the host; the location itself changes later,
        // through setChangeLiveLocation.
        liveLocationLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLiveLocationSettings();
            }
        });

        /* 실시간 설정 아이콘 초기화 */
        String[] myLocationsList = r.sa(R.array.locations);
        // The icon array is read in step with R.array.locations, so index i of one matches index i
        // of the other.
        TypedArray locationImageArray = getResources().obtainTypedArray(R.array.locations_icon);

        liveLocationImage = fv(R.id.image_location_live);

        // Compares the current code with each location name, ignoring case. With no match the
        // image keeps its layout default, and with several matches the last one wins.
        // getResourceId gives -1 when the entry is not a resource.
        for (int i=0; i < myLocationsList.length; i++) {
            if (sp.getSettingLiveLocations().equalsIgnoreCase(myLocationsList[i])) {
                liveLocationImage.setImageResource(locationImageArray.getResourceId(i, -1));
            }
        }

        /* 실시간 채널 리스트 새로고침 */
        refreshList();
    }

    /**
     * The swipe spinner is turned off right after the task is started, so it does not follow the
     * fetch. Progress is shown through the listener's loading callbacks instead.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Takes the full page URL as params[0] and yields the videos of that category's playlist.
     * doInBackground returns null only when the document is null; every other path returns a list,
     * possibly empty.
     */
    class getLiveChannelList extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... params) {
            ArrayList<TodayVideosItem> todayVideosList = new ArrayList<>();
            todayVideosList.clear();

            String channelUrl = params[0];
            Document doc = null;

            try {
                doc = Jsoup.connect(channelUrl).get();
                if (doc == null) {
                    return null;
                }

                Elements els = doc.select("script");
                for (Element el : els) {

                    try {
                        String jsonStringItem = el.toString();

                        // Accepts a script tag only if it holds one of the two known forms of the
                        // initial-data assignment; any other script is skipped.
                        if (jsonStringItem.indexOf("var ytInitialData") < 0 && jsonStringItem.indexOf("window[\"ytInitialData\"]") < 0) {
                            continue;
                        }

                        // The window form is cut from the first "{" up to the player-response
                        // assignment that follows it, and the var form from the first "{" to the
                        // end. A script without "{" makes substring throw, which is caught below.
                        if (jsonStringItem.indexOf("window[\"ytInitialData\"]") >= 0) {
                            jsonStringItem = jsonStringItem.substring(jsonStringItem.indexOf("{"), jsonStringItem.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        }
                        else {
                            jsonStringItem = jsonStringItem.substring(jsonStringItem.indexOf("{"));
                        }

                        if (TextUtils.isEmpty(jsonStringItem)) {
                            continue;
                        }

                        jsonStringItem = jsonStringItem.trim();
                        // Drops everything from the last ";" onward. For example, from var
                        // ytInitialData = {"a":1};</script>, the text after the first "{" is cut
                        // at the semicolon before the closing tag, leaving {"a":1}. With no ";"
                        // present, substring throws and the catch below handles it.
                        jsonStringItem = jsonStringItem.substring(0, jsonStringItem.lastIndexOf(";"));

                        JSONObject jsonObject = new JSONObject(jsonStringItem);

                        // Walks a fixed path: first tab, first section, first item section, then
                        // the playlist's video list. Any missing key throws JSONException, which
                        // the catch at the end of this script's block turns into returning the
                        // list as collected so far.
                        JSONArray jsonArray = jsonObject.getJSONObject("contents")
                                .getJSONObject("twoColumnBrowseResultsRenderer")
                                .getJSONArray("tabs")
                                .getJSONObject(0)
                                .getJSONObject("tabRenderer")
                                .getJSONObject("content")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("playlistVideoListRenderer")
                                .getJSONArray("contents");

                        // Each entry has its own try block, so an entry missing
                        // playlistVideoRenderer, videoId, thumbnails or title is skipped and the
                        // rest are kept.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                JSONObject jsonObjectItem = jsonArray.getJSONObject(j);

                                JSONObject jsonObjectVideos = jsonObjectItem.getJSONObject("playlistVideoRenderer");

                                String videoId = jsonObjectVideos.getString("videoId"); //유튜브 동영상 아이디

                                String highThumbnailUrl = "";
                                JSONArray highThumbnailJsonArray = jsonObjectVideos.getJSONObject("thumbnail").getJSONArray("thumbnails");

                                if (highThumbnailJsonArray != null && highThumbnailJsonArray.length() > 0) {
                                    // Uses the last entry of the thumbnails array. An empty array
                                    // leaves the URL empty.
                                    highThumbnailUrl = highThumbnailJsonArray.getJSONObject(highThumbnailJsonArray.length()-1).getString("url");
                                }

                                String title = jsonObjectVideos.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");

                                String channelTitle = "";
                                String channelId = "";

                                // The byline is optional. If only the second lookup fails,
                                // channelTitle stays set while channelId stays empty.
                                if (jsonObjectVideos.has("shortBylineText")) {
                                    try {
                                        channelTitle = jsonObjectVideos.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getString("text");
                                        channelId = jsonObjectVideos.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getJSONObject("navigationEndpoint").getJSONObject("browseEndpoint").getString("browseId");

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                TodayVideosItem todayVideosItem = new TodayVideosItem();
                                todayVideosItem.setVideoId(videoId);
                                todayVideosItem.setThumbnailHighUrl(highThumbnailUrl);
                                todayVideosItem.setTitle(title);
                                // The history time is stamped with the moment of the fetch, not
                                // with any time from the page.
                                todayVideosItem.setHistoryAt(System.currentTimeMillis());
                                todayVideosItem.setChannelId(channelId);
                                todayVideosItem.setChannelTitle(channelTitle);

                                todayVideosList.add(todayVideosItem);

                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }

                        // The first script that yields at least one video ends the search. A
                        // matching script that yields none lets the loop go on to the next script.
                        if (todayVideosList.size() > 0) {
                            return todayVideosList;
                        }

                    } catch (Exception e) {
                        // Any failure in cutting, parsing or the key path ends the task with the
                        // entries gathered so far, so the HTML fallback below is not reached.
                        e.printStackTrace();
                        return todayVideosList;
                    }
                }

                /* 스크립트 데이터가 없으면 HTML 목록에서 가져옴 */
                Elements elsVideoList = doc.body().select("tr[class=pl-video yt-uix-tile]");
                if (elsVideoList == null || elsVideoList.size() <= 0) {
                    return todayVideosList;
                }

                for (Element elVideo : elsVideoList) {
                    if (elVideo == null) {
                        return todayVideosList;
                    }

                    // select("tr") includes the row itself, so the data attributes are read from
                    // the row element.
                    String videoId = elVideo.select("tr").attr("data-video-id");
                    String title = elVideo.select("tr").attr("data-title");
                    String highThumbnailUrl = elVideo.select("img").attr("data-thumb");

                    TodayVideosItem todayVideosItem = new TodayVideosItem();
                    todayVideosItem.setVideoId(videoId);
                    todayVideosItem.setTitle(title);
                    todayVideosItem.setThumbnailHighUrl(highThumbnailUrl);

                    // Here channelId is set to the owner link's href as it stands, unlike the
                    // browseId read in the JSON path.
                    Element elVideoOwner = elVideo.select("div[class=pl-video-owner]").first();
                    if (elVideoOwner != null) {
                        String channelId = elVideoOwner.select("a").attr("href");
                        String channelTitle = elVideoOwner.select("a").text();
                        todayVideosItem.setChannelId(channelId);
                        todayVideosItem.setChannelTitle(channelTitle);
                    }

                    todayVideosList.add(todayVideosItem);
                }
            } catch (Exception e) {
                // Network and parse errors are only logged, so the method falls through and
                // returns whatever was collected, possibly nothing.
                e.printStackTrace();
            }

            return todayVideosList;
        }


        /**
         * The result is passed on unchanged, so the host may receive null or an empty list.
         * Loading is stopped before playback is requested.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> youtubeVideoItems) {

            if (listener != null) {
                listener.onStopLoading();
            }

            if (listener != null) {
                listener.onPlayYoutubeLive(youtubeVideoItems);
            }
        }

    }

    /**
     * Takes no parameters and yields one item per shelf on a fixed channel page.
     */
    class getLiveCategoryList extends AsyncTask<Void, Void, ArrayList<LiveVideoCategoryItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<LiveVideoCategoryItem> doInBackground(Void... params) {
            ArrayList<LiveVideoCategoryItem> liveVideosList = new ArrayList<>();
            liveVideosList.clear();

            // The region is sent as an upper-cased gl query value; for example, a saved code "kr"
            // gives "?gl=KR".
            String channelUrl = "https://www.youtube.com" + "/channel/UC4R8DWoMoI7CAwX8_LjQHig?gl=" + sp.getSettingLiveLocations().toUpperCase();

            Document doc = null;

            try {
                doc = Jsoup.connect(channelUrl).get();
                if (doc == null) {
                    return null;
                }

                Elements els = doc.select("script");
                for (Element el : els) {
                    try {

                        String jsonStringItem = el.toString();

                        // Finds and cuts the embedded JSON exactly as getLiveChannelList does,
                        // with the same early skips and exceptions.
                        if (jsonStringItem.indexOf("var ytInitialData") < 0 && jsonStringItem.indexOf("window[\"ytInitialData\"]") < 0) {
                            continue;
                        }

                        if (jsonStringItem.indexOf("window[\"ytInitialData\"]") >= 0) {
                            jsonStringItem = jsonStringItem.substring(jsonStringItem.indexOf("{"), jsonStringItem.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        }
                        else {
                            jsonStringItem = jsonStringItem.substring(jsonStringItem.indexOf("{"));
                        }

                        if (TextUtils.isEmpty(jsonStringItem)) {
                            continue;
                        }

                        jsonStringItem = jsonStringItem.trim();

                        jsonStringItem = jsonStringItem.substring(0, jsonStringItem.lastIndexOf(";"));

                        JSONObject jsonObject = new JSONObject(jsonStringItem);

                        // Stops at the section list's contents, where each entry is expected to
                        // hold one shelf.
                        JSONArray jsonArray = jsonObject.getJSONObject("contents")
                                .getJSONObject("twoColumnBrowseResultsRenderer")
                                .getJSONArray("tabs")
                                .getJSONObject(0)
                                .getJSONObject("tabRenderer")
                                .getJSONObject("content")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                JSONObject jsonObjectItem = jsonArray.getJSONObject(j);

                                // Takes the shelf from the first content of each entry's item
                                // section. Entries without one throw and are skipped by the catch
                                // around this entry.
                                JSONObject jsonShelfRendererObject = jsonObjectItem.getJSONObject("itemSectionRenderer")
                                        .getJSONArray("contents")
                                        .getJSONObject(0)
                                        .getJSONObject("shelfRenderer");

                                String shelfRendererTitle = "";
                                // A title may come as simpleText or as the first run's text. If
                                // neither key is present, the title stays empty.
                                if (jsonShelfRendererObject.getJSONObject("title").has("simpleText")) {
                                    shelfRendererTitle = jsonShelfRendererObject.getJSONObject("title").getString("simpleText");
                                }
                                else if (jsonShelfRendererObject.getJSONObject("title").has("runs")) {
                                    shelfRendererTitle = jsonShelfRendererObject.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                }

                                // Reads the URL from runs[0] whichever form supplied the title. A
                                // title with only simpleText makes this lookup throw, so the whole
                                // shelf is skipped.
                                String shelfRendererTag = jsonShelfRendererObject.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getJSONObject("navigationEndpoint").getJSONObject("commandMetadata").getJSONObject("webCommandMetadata").getString("url");

                                // Only the first video of the shelf's horizontal list represents
                                // the category.
                                JSONObject jsonShelfRendererItemObject = jsonShelfRendererObject.getJSONObject("content")
                                        .getJSONObject("horizontalListRenderer")
                                        .getJSONArray("items")
                                        .getJSONObject(0)
                                        .getJSONObject("gridVideoRenderer");

                                String title = "";
                                if (jsonShelfRendererItemObject.getJSONObject("title").has("simpleText")) {
                                    title = jsonShelfRendererItemObject.getJSONObject("title").getString("simpleText");
                                }
                                else if (jsonShelfRendererItemObject.getJSONObject("title").has("runs")) {
                                    title = jsonShelfRendererItemObject.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                }

                                String highThumbnailUrl = "";
                                JSONArray highThumbnailJsonArray = jsonShelfRendererItemObject.getJSONObject("thumbnail").getJSONArray("thumbnails");

                                if (highThumbnailJsonArray != null && highThumbnailJsonArray.length() > 0) {
                                    highThumbnailUrl = highThumbnailJsonArray.getJSONObject(highThumbnailJsonArray.length()-1).getString("url");
                                }

                                String desc = "";

                                // startTime is taken as seconds and scaled to milliseconds; for
                                // example, a value of 90 becomes 90000 before it is passed to
                                // Util.getUpcomingDateString. Any failure leaves desc as it was.
                                if (jsonShelfRendererItemObject.has("upcomingEventData")) {
                                    try {
                                        JSONObject upcomingEventJSONObject = jsonShelfRendererItemObject.getJSONObject("upcomingEventData");

                                        String startTimeString = upcomingEventJSONObject.getString("startTime");
                                        String upcomingEventText = jsonShelfRendererItemObject.getJSONObject("upcomingEventData").getJSONObject("upcomingEventText").getJSONArray("runs").getJSONObject(0).getString("text");
                                        if (!TextUtils.isEmpty(startTimeString)) {
                                            long startTime = Long.parseLong(startTimeString) * 1000;
                                            if (startTime > 0) {
                                                desc = upcomingEventText + Util.getUpcomingDateString(startTime);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A simpleText view count replaces desc, including any
                                // upcoming-event text. The runs form appends each run to desc
                                // instead; for example, runs "1,234" and " watching" add "1,234
                                // watching".
                                if (jsonShelfRendererItemObject.has("viewCountText")) {
                                    JSONObject viewTextJSONObject = jsonShelfRendererItemObject.getJSONObject("viewCountText");

                                    if (viewTextJSONObject.has("simpleText")) {
                                        desc = viewTextJSONObject.getString("simpleText");
                                    }
                                    else if (viewTextJSONObject.has("runs")) {
                                        JSONArray jsonArrayRuns = viewTextJSONObject.getJSONArray("runs");
                                        for (int k=0; k < jsonArrayRuns.length(); k++) {
                                            desc += jsonArrayRuns.getJSONObject(k).getString("text");
                                        }
                                    }
                                }

                                // The bullet separator is added only when desc already has text.
                                // For example, "500 views" and "2 hours ago" give "500 views • 2
                                // hours ago", while an empty desc becomes just "2 hours ago".
                                if (jsonShelfRendererItemObject.has("publishedTimeText")) {
                                    JSONObject publishedTimeTextJSONObject = jsonShelfRendererItemObject.getJSONObject("publishedTimeText");

                                    if (publishedTimeTextJSONObject.has("simpleText")) {
                                        String publishedTimeText = publishedTimeTextJSONObject.getString("simpleText");
                                        if (!TextUtils.isEmpty(desc)) {
                                            desc += " \u2022 ";
                                        }
                                        desc += publishedTimeText;
                                    }
                                }

                                // The stored default URL is the shelf path that OnItemClick later
                                // appends to the site root.
                                LiveVideoCategoryItem videoCategoryItem = new LiveVideoCategoryItem();
                                videoCategoryItem.setVideoCategoryTitle(shelfRendererTitle);
                                videoCategoryItem.setVideoCategoryLiveTitle(title);
                                videoCategoryItem.setVideoCategoryLiveUrlDefault(shelfRendererTag); //실시간 동영상 URL
                                videoCategoryItem.setVideoCategoryLiveUrlHigh(highThumbnailUrl); //실시간 동영상 썸네일 URL
                                videoCategoryItem.setVideoCategoryLiveDescription(desc);
                                liveVideosList.add(videoCategoryItem);

                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }

                        // As in the other task, the first productive script ends the search. Here,
                        // though, a failure inside a matching script returns null, so
                        // onPostExecute keeps the current list.
                        if (liveVideosList.size() > 0) {
                            return liveVideosList;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                /* 스크립트 데이터가 없으면 HTML 목록에서 가져옴 */
                String live1Class = "feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check";
                Elements elsLiveCategoriesList = doc.body().select("li[class=" + live1Class + "]");
                if (elsLiveCategoriesList == null) {
                    return null;
                }

                Iterator<Element> itLiveCategoriesList = elsLiveCategoriesList.iterator();
                while (itLiveCategoriesList.hasNext()) {
                    Element elLiveCategoriesList = itLiveCategoriesList.next();

                    // The href comes from the first anchor that has one. If the item has no anchor
                    // at all, first() yields null, the text call throws, and the outer catch
                    // returns null.
                    String liveChannelUrl = elLiveCategoriesList.select("a").attr("href"); //실시간 동영상 Url
                    String liveTitle = elLiveCategoriesList.select("a").first().text();

                    String live3Class = "channels-content-item yt-shelf-grid-item yt-uix-shelfslider-item";
                    // Categories without nested grid items are skipped, and only the first grid
                    // item supplies the thumbnail and video title.
                    Elements elsLiveList = elLiveCategoriesList.select("li[class=" + live3Class + "]");
                    if (elsLiveList == null) {
                        continue;
                    }

                    if (elsLiveList != null && elsLiveList.size() > 0) {
                        String highThumbnailUrl = elsLiveList.get(0).select("img").attr("data-thumb");
                        String liveCategoryTitle = elsLiveList.get(0).select("a").attr("title");

                        LiveVideoCategoryItem videoCategoryItem = new LiveVideoCategoryItem();
                        videoCategoryItem.setVideoCategoryTitle(liveTitle);
                        videoCategoryItem.setVideoCategoryLiveTitle(liveCategoryTitle);
                        videoCategoryItem.setVideoCategoryLiveUrlDefault(liveChannelUrl); //실시간 동영상 Url
                        videoCategoryItem.setVideoCategoryLiveUrlHigh(highThumbnailUrl); //실시간 동영상 썸네일 URL

                        // The meta entries are joined with " / "; for example, "LIVE" and "1,000
                        // watching" give "LIVE / 1,000 watching". If there is no text, the
                        // description is left unset.
                        Element liveMetaClassObject = elLiveCategoriesList.selectFirst("div[class=yt-lockup-meta]");
                        if (liveMetaClassObject != null) {
                            String liveDesc = "";

                            Iterator<Element> itLiveMetaList = liveMetaClassObject.select("li").iterator();
                            while (itLiveMetaList.hasNext()) {
                                Element elLiveMetaListItem = itLiveMetaList.next();

                                if (TextUtils.isEmpty(liveDesc)) {
                                    liveDesc = elLiveMetaListItem.text();
                                }
                                else {
                                    liveDesc += " / " + elLiveMetaListItem.text();
                                }
                            }

                            if (!TextUtils.isEmpty(liveDesc)) {
                                videoCategoryItem.setVideoCategoryLiveDescription(liveDesc);
                            }
                        }

                        liveVideosList.add(videoCategoryItem);
                    }
                }

                return liveVideosList;

            } catch (Exception e) {
                // Any failure, including a network error, yields null instead of a partial list.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null or empty result leaves the shown list and the adapter untouched, so earlier
         * content stays on screen. Loading is stopped in every case.
         */
        @Override
        protected void onPostExecute(ArrayList<LiveVideoCategoryItem> liveVideoItems) {

            if (liveVideoItems != null && liveVideoItems.size() > 0) {

                if (liveList == null) {
                    liveList = new ArrayList<>();
                }
                // Clearing and refilling keeps the instance the adapter was built with when
                // liveList was already set.
                liveList.clear();
                liveList.addAll(liveVideoItems);

                if (liveAdapter != null) {
                    liveAdapter.notifyDataSetChanged();
                }
            }

            if (listener != null) {
                listener.onStopLoading();
            }
        }

    }

    /**
     * Host callbacks. This fragment calls onPlayYoutubeLive with scraped playlist videos,
     * onLiveLocationSettings when the location area is tapped, and the loading pair around fetches
     * and location changes.
     */
    public interface MainLiveFragmentListener {
        void onPlayYoutubeLive(ArrayList<TodayVideosItem> todayVideosList);
        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> list);
        void onLiveLocationSettings();
        void onChannelLocationSettings();
        void onStartLoading();
        void onStopLoading();
    }

}
