/*
 * Shows short videos scraped from YouTube pages in a ViewPager2 and opens ShortsPlayerActivity
 * when one is tapped. getHotVideos fetches the trending page with Jsoup on a background thread. It
 * cuts each shortsLockupViewModel fragment out of the ytInitialData script and parses it with
 * org.json into TodayVideosItem objects, which then replace the contents of the list behind the
 * VideoAdapter. getNextShorts reads one shorts page to find its channel id and then starts
 * getChannelShorts, which appends that channel's shorts to the same list and shuffles it. Tapping
 * an item saves it and starts the player for a result, and the index it returns moves the pager.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager2.widget.ViewPager2;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.SearchShortsActivity;
import io.lanrilix.video.browser.ui.ShortsPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The fv view lookup and the db helper used below are inherited members. Network and parsing work
 * runs in the three inner AsyncTask classes, and their onPostExecute callbacks change list and
 * adapter on the UI thread.
 */
public class MainShortsFragment extends BaseFragment {

    /**
     * Each AsyncTask below calls onStartLoading from onPreExecute and onStopLoading from
     * onPostExecute, so a host can show and hide a progress indicator around each fetch.
     */
    public interface MainShortsFragmentListener {
        void onStartLoading();
        void onStopLoading();
        void onShowShortsPlayer(ArrayList<TodayVideosItem> list, int nIndex);
    }

    ImageButton searchButton;
    ViewPager2 viewPager;
    VideoAdapter adapter;
    /**
     * Created once in initView and handed to the VideoAdapter constructor and to the player
     * Intent. Later it is cleared, refilled or shuffled, but never reassigned there, and all of
     * that happens on the UI thread.
     */
    ArrayList<TodayVideosItem> list;
    /**
     * Optional host callback; every use below is guarded by a null check, so the fragment works
     * without one.
     */
    MainShortsFragmentListener listener;
    PlayerFragment playerFragment;
    YouTubePlayerView playerLayout;

    /**
     * Path segment appended to the shorts URL by getNextShorts; while it is empty that task
     * returns null before any network call, so no channel fetch follows.
     */
    String strKeyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_shorts;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Uses the visibility hint as a lazy-load trigger, so the trending page is fetched the first
     * time the fragment is shown, not when it is created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before onCreateView has run initView; with no pager yet there is
        // nothing to fill, and in that case the method returns without calling super.
        if (viewPager == null) {
            return;
        }

        if (isVisibleToUser) {
            // Fetches only while the list is missing or empty. Once a load succeeds, showing the
            // tab again does not refetch. A failed load leaves the list empty, so the next visible
            // hint retries.
            if (list == null || list.size() <= 0) {
                refreshList();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setListener(MainShortsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Wires the search button, builds the adapter over the shared list and attaches it to the
     * pager; onCreateView calls this once, after which setUserVisibleHint can load data.
     */
    private void initView() {
        
        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), SearchShortsActivity.class));
        });
        
        // The list starts empty, so the pager shows no pages until getHotVideos or
        // getChannelShorts fills it and calls notifyDataSetChanged.
        viewPager = fv(R.id.viewPager);
        list = new ArrayList<>();
        // Only item taps do anything; the long-click, drag and ad-close callbacks are left empty.
        adapter = new VideoAdapter(getActivity(), R.layout.item_shorts, list, new VideoAdapter.SearchResultAdapterListener() {
            @Override
            public void OnItemClick(int nIndex, TodayVideosItem item) {
                if (item != null) {
                    // Stamps the current time and the shorts type on the tapped item before saving
                    // it, so the stored row reflects this view even when the scraped item had no
                    // video type.
                    item.setHistoryAt(System.currentTimeMillis());
                    item.setVideoType("video_type_shorts");
                    db.insertOrUpdateTodayVideoItem(item);
                    
                    // 선택한 쇼츠 위치를 포함하여 ShortsPlayerActivity로 이동
                    Intent intent = new Intent(getActivity(), ShortsPlayerActivity.class);
                    // Sends the whole list plus the tapped id and position, so the player can
                    // start at the chosen short and page through the rest; e.g. tapping the fourth
                    // page sends index 3.
                    intent.putParcelableArrayListExtra("intent_shorts_list", list);
                    intent.putExtra("intent_shorts_id", item.getVideoId());
                    intent.putExtra("intent_shorts_index", nIndex); // 선택한 인덱스 추가
                    // Started for a result under REQUESTCODE_SHORTS so onActivityResult can match
                    // the reply and move the pager to wherever the user stopped.
                    startActivityForResult(intent, Common.REQUESTCODE_SHORTS);
                }
            }

            @Override
            public void OnItemLongClick(int nIndex, TodayVideosItem item) {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder reAbstractViewHolder) {

            }

            @Override
            public void onAdCloseButtonClick(int nIndex) {
            }
        });
        viewPager.setAdapter(adapter);

        // Keeps up to five pages on each side of the current one built, so nearby thumbnails are
        // ready before the user swipes to them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        playerFragment = new PlayerFragment();
        // playerFragmentListener is a field initializer, so it is already assigned when the
        // constructor finishes, well before initView runs and passes it here.
        playerFragment.setListener(playerFragmentListener);
    }

    /**
     * Only replies to the shorts request with RESULT_OK and data move the pager; cancelled or
     * empty results leave it where it was.
     */
    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);

        if (nRequestCode == Common.REQUESTCODE_SHORTS) {
            if (nResultCode == Activity.RESULT_OK && data != null) {
                // Falls back to 0, the first page, when the player sent no index. The jump is made
                // without animation so the pager does not scroll through every page in between.
                int nIndex = data.getIntExtra("intent_shorts_index", 0);
                viewPager.setCurrentItem(nIndex, false);
            }
        }
    }

    /**
     * Each call starts a new task instance, because an AsyncTask can be executed only once.
     */
    private void refreshList() {
        new getHotVideos().execute();
    }

    /**
     * Loads the trending page and turns each shorts entry in its ytInitialData script into a
     * TodayVideosItem. It returns null on any network or top-level parse error, and otherwise a
     * list with no repeated video ids.
     */
    class getHotVideos extends AsyncTask<Void, Void, ArrayList<TodayVideosItem>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(Void... voids) {
            ArrayList<TodayVideosItem> newList = new ArrayList<>();
            newList.clear();

            try {
                // Blocking HTTP GET, allowed here because doInBackground runs off the UI thread; a
                // connection or HTTP error jumps to the outer catch and yields null.
                Document doc = Jsoup.connect("https://www.youtube.com/trending").get();
                if (doc == null) {
                    return null;
                }

                Elements scriptElements = doc.select("script");
                String strContent = "";
                // Every script tag is checked and the loop does not stop at the first match, so
                // items from several matching scripts add up in newList, kept unique by the
                // duplicate check below.
                for (int i = 0; i < scriptElements.size(); i ++) {
                    String strInit = scriptElements.get(i).toString();

                    if (strInit.indexOf("var ytInitialData") >= 0
                            || strInit.indexOf("window[\"ytInitialData\"]") >= 0) {

                        if (strInit.indexOf("window[\"ytInitialData\"]") >= 0) {
                            strContent = strInit.substring(strInit.indexOf("{"),
                                    strInit.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            // Starts at the first array of shortsLockupViewModel entries. If that
                            // marker is missing, indexOf gives -1 and substring throws, so the
                            // outer catch turns the whole load into a null result.
                            strContent = strInit.substring(strInit.indexOf("[{\"shortsLockupViewModel"));
                            // Splitting on the key leaves one chunk per entry, each starting at
                            // that entry's own JSON object. The first chunk holds only the text
                            // before the first key.
                            String[] filterStr = strContent.split("\"shortsLockupViewModel\":");
                            if (filterStr.length > 0) {
                                for (int j = 0; j < filterStr.length; j ++) {
                                    String videoInfoStr = filterStr[j];
                                    // Skips chunks with no videoId, such as the leading one, and
                                    // the chunk that runs into the closing script tag, which would
                                    // not parse as a single object.
                                    if (videoInfoStr.indexOf("videoId") < 0 || videoInfoStr.indexOf("</script>") >= 0) {
                                        continue;
                                    }

                                    // Drops the last three characters, the separator text left in
                                    // front of the next split key, before parsing; e.g. a
                                    // 120-character chunk keeps its first 117. If the rest is
                                    // still not one JSON object, the inner catch skips that entry.
                                    videoInfoStr = videoInfoStr.substring(0, videoInfoStr.length() - 3);

                                    // Errors are caught per entry, so one malformed or oddly
                                    // shaped entry is logged and skipped while the remaining
                                    // entries still load.
                                    try {
                                        JSONObject object = new JSONObject(videoInfoStr);

                                        String strVideoId = "", strVideoType = "", strDescription = "", strThumbnail = "",
                                        strTitle = "";

                                        JSONArray thumbnailArr = object.getJSONObject("thumbnail").getJSONArray("sources");
                                        if (thumbnailArr != null && thumbnailArr.length() > 0) {
                                            strThumbnail = thumbnailArr.getJSONObject(thumbnailArr.length() - 1).getString("url");
                                        }

                                        // Takes the title from headline, then from the first run
                                        // of title, then from accessibilityText, in that order;
                                        // with none of them the title stays empty.
                                        if (object.has("headline")) {
                                            strTitle = object.getJSONObject("headline").getString("simpleText");
                                        } else if (object.has("title")) {
                                            strTitle = object.getJSONObject("title")
                                                    .getJSONArray("runs").getJSONObject(0).getString("text");
                                        } else if (object.has("accessibilityText")) {
                                            strTitle = object.getString("accessibilityText");
                                        }

                                        // The video id comes from the reelWatchEndpoint inside
                                        // onTap; an entry without onTap keeps an empty id and
                                        // still becomes an item.
                                        if (object.has("onTap")) {
                                            JSONObject onTapObject = object.getJSONObject("onTap");
                                            strVideoId = onTapObject
                                                    .getJSONObject("innertubeCommand")
                                                    .getJSONObject("reelWatchEndpoint").getString("videoId");
                                        }

                                        if (object.has("viewCountText")) {
                                            strDescription = object.getJSONObject("viewCountText").getString("simpleText");
                                        }

                                        if (object.has("videoType")) {
                                            strVideoType = object.getString("videoType");
                                        }

                                        TodayVideosItem item = new TodayVideosItem();
                                        item.setVideoId(strVideoId);
                                        if (Util.isTablet(getActivity())) {
                                            item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", strVideoId));
                                        } else {
                                            item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", strVideoId));
                                        }
                                        item.setTitle(strTitle);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        item.setDescription(strDescription);

                                        // Only REEL_VIDEO_TYPE_VIDEO, in any letter case, marks
                                        // the item as a short; for any other value setVideoType is
                                        // never called here.
                                        if (!TextUtils.isEmpty(strVideoType)
                                            && strVideoType.equalsIgnoreCase("REEL_VIDEO_TYPE_VIDEO")) {
                                            item.setVideoType("video_type_shorts");
                                        }

                                        // Linear scan with a case-insensitive id match, so the
                                        // first entry with a given id wins; e.g. ids Ab then aB
                                        // keep only Ab.
                                        boolean isExisting = false;
                                        for (int n = 0; n < newList.size(); n ++) {
                                            if (newList.get(n).getVideoId().equalsIgnoreCase(strVideoId)) {
                                                isExisting = true;
                                                break;
                                            }
                                        }
                                        if (!isExisting) {
                                            newList.add(item);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure outside a single entry, such as the network call or the marker
                // search, discards whatever was collected and returns null.
                e.printStackTrace();
                return null;
            }

            return newList;
        }

        /**
         * Runs on the UI thread. The list is emptied and refilled in place, never reassigned, so
         * it stays the same object that was handed to the adapter. A null or empty result leaves
         * an empty list, which lets setUserVisibleHint retry later.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> videosItems) {
            super.onPostExecute(videosItems);

            if (list == null) {
                list = new ArrayList<>();
            }
            list.clear();
            if (videosItems != null && videosItems.size() > 0) {
                list.addAll(videosItems);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onStopLoading();
            }
        }
    }
    
    /**
     * YouTube 채널의 쇼츠 가져오기 AsyncTask
     */
    class getChannelShorts extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        /**
         * strings[0] is the channel id. Unlike the other tasks, a failure after the id check
         * returns the list gathered so far, possibly empty, instead of null.
         */
        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... strings) {
            String strChannelId = strings[0];
            if (TextUtils.isEmpty(strChannelId)) {
                return null;
            }

            ArrayList<TodayVideosItem> newList = new ArrayList<>();
            newList.clear();

            try {
                // Requests the channel's shorts tab; the id is appended to the URL as given,
                // without encoding.
                Document doc = Jsoup.connect("https://www.youtube.com/channel/" + strChannelId + "/shorts?view=0&flow=list").get();
                if (doc == null) {
                    return null;
                }

                Elements scriptElements = doc.select("script");
                for (int i = 0; i < scriptElements.size(); i ++) {
                    String strInit = scriptElements.get(i).toString();

                    if (strInit.indexOf("var ytInitialData") >= 0
                            || strInit.indexOf("window[\"ytInitialData\"]") >= 0) {

                        String strContent = "";
                        // With the window assignment form, the JSON runs from the first brace up
                        // to the player-response assignment; otherwise it runs from the first
                        // brace to the end of the tag.
                        if (strInit.indexOf("window[\"ytInitialData\"]") >= 0) {
                            strContent = strInit.substring(strInit.indexOf("{"),
                                    strInit.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                             strContent = strInit.substring(strInit.indexOf("{"));
                        }

                        if (!TextUtils.isEmpty(strContent)) {
                            strContent = strContent.trim();
                            // Cuts at the last semicolon to drop the trailing statement end and
                            // script close; e.g. {"a":1};</script> leaves {"a":1}. A text with no
                            // semicolon throws here, outside the inner try, and ends the whole
                            // scan.
                            String strJson = strContent.substring(0, strContent.lastIndexOf(";"));
                            try {
                                JSONObject object = new JSONObject(strJson);
                                // Walks a fixed path and takes the third tab, index 2, so if the
                                // page has fewer tabs or a different layout, getJSONArray or
                                // getJSONObject throws and this script tag is skipped.
                                JSONArray shortsArr = object
                                        .getJSONObject("contents")
                                        .getJSONObject("twoColumnBrowseResultsRenderer")
                                        .getJSONArray("tabs")
                                        .getJSONObject(2)
                                        .getJSONObject("tabRenderer")
                                        .getJSONObject("content")
                                        .getJSONObject("richGridRenderer")
                                        .getJSONArray("contents");

                                // Entries without richItemRenderer are ignored, and one that fails
                                // mid-parse is caught alone, so each of the others still becomes
                                // an item.
                                for (int j = 0; j < shortsArr.length(); j ++) {
                                    try {
                                        if (shortsArr.getJSONObject(j).has("richItemRenderer")) {
                                            JSONObject shortsObject = shortsArr.getJSONObject(j)
                                                    .getJSONObject("richItemRenderer")
                                                    .getJSONObject("content")
                                                    .getJSONObject("reelItemRenderer");

                                            String strVideoId = shortsObject.getString("videoId");
                                            String strTitle = "", strDescription = "", strThumbnail = "";
                                            boolean isVideoType = false;
                                            // Prefers the plain headline text and falls back to
                                            // the first run; a headline object missing entirely
                                            // throws and drops that entry.
                                            if (shortsObject.getJSONObject("headline").has("simpleText")) {
                                                strTitle = shortsObject.getJSONObject("headline").getString("simpleText");
                                            } else if (shortsObject.getJSONObject("headline").has("runs")) {
                                                strTitle = shortsObject.getJSONObject("headline")
                                                        .getJSONArray("runs")
                                                        .getJSONObject(0)
                                                        .getString("text");
                                            }

                                            if (shortsObject.has("viewCountText")
                                                && shortsObject.getJSONObject("viewCountText").has("simpleText")) {
                                                strDescription = shortsObject.getJSONObject("viewCountText")
                                                        .getString("simpleText");
                                            }

                                            JSONArray thumbnailArr = shortsObject.getJSONObject("thumbnail")
                                                    .getJSONArray("thumbnails");
                                            if (thumbnailArr != null && thumbnailArr.length() > 0) {
                                                strThumbnail = thumbnailArr.getJSONObject(thumbnailArr.length() - 1)
                                                        .getString("url");
                                            }

                                            // Marks the item as a short only for
                                            // REEL_VIDEO_TYPE_VIDEO; any other value, or none,
                                            // stores the normal type. Unlike getHotVideos, an item
                                            // here always gets a type.
                                            if (shortsObject.has("videoType")) {
                                                isVideoType = shortsObject.getString("videoType").equalsIgnoreCase("REEL_VIDEO_TYPE_VIDEO");
                                            }

                                            TodayVideosItem item = new TodayVideosItem();
                                            item.setVideoId(strVideoId);
                                            item.setThumbnailHighUrl(strThumbnail);
                                            item.setTitle(strTitle);
                                            item.setDescription(strDescription);
                                            item.setHistoryAt(System.currentTimeMillis());
                                            item.setVideoType(isVideoType ? "video_type_shorts" : "video_type_normal");

                                            newList.add(item);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Stops at the first script tag that yields items, so a later
                                // matching tag cannot add repeats; this task does not de-duplicate
                                // by id.
                                if (newList.size() > 0) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return newList;
        }

        /**
         * Stops the loading indicator first, then appends to the current list instead of replacing
         * it, so earlier trending items stay and are mixed with the channel's shorts.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> todayVideosItems) {
            if (listener != null) {
                listener.onStopLoading();
            }
            
            if (todayVideosItems != null && todayVideosItems.size() > 0) {
                list.addAll(todayVideosItems);
                // Shuffling the whole list changes which item is at each index, so any position
                // saved before this call may now point to a different video.
                Collections.shuffle(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reacts to the player's lifecycle by showing playerLayout once a video loads and hiding it on
     * failure or at the end; the remaining callbacks do nothing.
     */
    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {
        @Override
        public void onVideoLoaded(String strVideoId) {
            playerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onVideoLoadFail(String strVideoId) {
            playerLayout.setVisibility(View.GONE);
        }

        @Override
        public void onVideoEnded() {
            playerLayout.setVisibility(View.GONE);
            
            // 다음 영상으로 넘어가기
            int currentPos = viewPager.getCurrentItem();
            // Moves to the next page after playback ends, with animation; on the last page
            // ViewPager2 clamps the index, so the pager stays where it is.
            viewPager.setCurrentItem(currentPos + 1);
        }

        @Override
        public void onClickedPlayerLayout() {

        }

        @Override
        public void onFullScreened(boolean isFullScreen) {

        }

        @Override
        public void setVideoControl(boolean isPlay) {

        }

        @Override
        public void setVideoTime(long l, long l1, boolean isPlay) {

        }
    };

    /**
     * 쇼츠용 다음 쇼츠 검색 AsyncTask
     */
    class getNextShorts extends AsyncTask<Void, Void, ArrayList<TodayVideosItem>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        /**
         * Reads the shorts page named by strKeyword and builds one item per matching script from
         * its header data, mainly to learn the channel id. It returns null on any error.
         */
        @Override
        protected ArrayList<TodayVideosItem> doInBackground(Void... voids) {
            if (TextUtils.isEmpty(strKeyword)) {
                return null;
            }

            ArrayList<TodayVideosItem> newList = new ArrayList<>();
            newList.clear();

            try {
                // strKeyword is used directly as the path segment after /shorts/, so it must be
                // something that page accepts, such as a short's id.
                Document doc = Jsoup.connect("https://www.youtube.com/shorts/" + strKeyword).get();
                if (doc == null) {
                    return null;
                }

                Elements scriptElements = doc.select("script");
                for (int i = 0; i < scriptElements.size(); i ++) {
                    String strInit = scriptElements.get(i).toString();

                    if (strInit.indexOf("var ytInitialData") >= 0
                            || strInit.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String strContent = "";
                        if (strInit.indexOf("window[\"ytInitialData\"]") >= 0) {
                            strContent = strInit.substring(strInit.indexOf("{"),
                                    strInit.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            strContent = strInit.substring(strInit.indexOf("{"));
                        }

                        if (!TextUtils.isEmpty(strContent)) {
                            strContent = strContent.trim();
                            // Same semicolon cut as in getChannelShorts, but here a parse error,
                            // or a missing semicolon, reaches the outer catch and discards every
                            // item.
                            JSONObject object = new JSONObject(strContent.substring(0, strContent.lastIndexOf(";")));
                            // The header renderer holds the title, channel name, avatar, timestamp
                            // and channel link; if any level of this path is missing, the task
                            // fails as a whole.
                            JSONObject childObject = object.getJSONObject("overlay")
                                    .getJSONObject("reelPlayerOverlayRenderer")
                                    .getJSONObject("reelPlayerHeaderSupportedRenderers")
                                    .getJSONObject("reelPlayerHeaderRenderer");

                            String strThumbnail = "", strTitle = "", strDescription = "",
                                    strChannelTitle = "", strChannelId = "";

                            if (childObject.has("reelTitleText")) {
                                strTitle = childObject.getJSONObject("reelTitleText")
                                        .getJSONArray("runs")
                                        .getJSONObject(0)
                                        .getString("text");
                            }

                            if (childObject.has("channelTitleText")) {
                                strChannelTitle = childObject.getJSONObject("channelTitleText")
                                        .getJSONArray("runs")
                                        .getJSONObject(0)
                                        .getString("text");
                            }

                            if (childObject.has("channelThumbnail")) {
                                JSONArray thumbnailArr = childObject.getJSONObject("channelThumbnail")
                                        .getJSONArray("thumbnails");
                                if (thumbnailArr != null && thumbnailArr.length() > 0) {
                                    strThumbnail = thumbnailArr.getJSONObject(thumbnailArr.length() - 1).getString("url");
                                }
                            }

                            // The timestamp text is stored as the description, and the item gets
                            // no video id of its own.
                            if (childObject.has("timestampText")) {
                                strDescription = childObject.getJSONObject("timestampText")
                                        .getString("simpleText");
                            }

                            // browseId from the channel link becomes the channel id that
                            // onPostExecute needs to chain the channel fetch.
                            if (childObject.has("channelNavigationEndpoint")) {
                                strChannelId = childObject.getJSONObject("channelNavigationEndpoint")
                                        .getJSONObject("browseEndpoint")
                                        .getString("browseId");
                            }

                            TodayVideosItem todayVideosItem = new TodayVideosItem();
                            todayVideosItem.setTitle(strTitle);
                            todayVideosItem.setHistoryAt(System.currentTimeMillis());
                            todayVideosItem.setDescription(strDescription);
                            todayVideosItem.setChannelId(strChannelId);
                            todayVideosItem.setChannelTitle(strChannelTitle);

                            newList.add(todayVideosItem);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return newList;
        }

        /**
         * Starts getChannelShorts only for the first item and only when it has a channel id. That
         * task calls onStartLoading again, so the indicator shows again right after being stopped
         * here.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> todayVideosItems) {
            super.onPostExecute(todayVideosItems);

            if (listener != null) {
                listener.onStopLoading();
            }

            if (todayVideosItems != null && todayVideosItems.size() > 0) {
                TodayVideosItem item = todayVideosItems.get(0);
                if (!TextUtils.isEmpty(item.getChannelId())) {
                    new getChannelShorts().execute(item.getChannelId());
                }
            }
        }
    }
}
