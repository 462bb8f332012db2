/*
 * Shows a channel's uploaded videos in a single-column grid, fetched once the fragment is visible
 * and has a channel set through setChannelData. setUserVisibleHint builds the channel or user URL
 * and starts getChannelVideos, which downloads the /videos page with Jsoup, extracts the
 * ytInitialData JSON from a script tag and maps each videoRenderer entry to a TodayVideosItem.
 * onPostExecute refills the list the adapter was built on, and refreshList switches between the
 * list and the empty layout. A tapped row is handed, with the whole list, to the listener instead
 * of being played here.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChannelVideosFragment extends BaseFragment {

    //region ChannelVideosFragmentListener
    public interface ChannelVideosFragmentListener {
        /**
         * Receives the list instance the fragment displays, together with the tapped video's id.
         */
        void onPlayChannelVideo(final ArrayList<TodayVideosItem> list, final String videoId);
        /**
         * onStartLoading and onStopLoading bracket each getChannelVideos run, the stop coming in
         * onPostExecute even when nothing was found.
         */
        void onStartLoading();
        void onStopLoading();
    }
    //endregion

    //region Variables
    LottieAnimationView emptyLottie;
    LinearLayout emptyLayout;
    VideoAdapter adapter;
    RecyclerView lv;
    LinearLayoutManager manager;

    /**
     * Created in initView and shared with the adapter; loads clear and refill it in place.
     */
    ArrayList<TodayVideosItem> list;
    ChannelVideosFragmentListener listener;

    /**
     * Set through setChannelData; while it is null a visible hint loads nothing.
     */
    ChannelItem currentChannelItem;
    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_videos;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
        // The pager marks the first tab visible before its view exists; that hint comes again here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Until initView has run there is no list or adapter; onCreateView repeats the visible
        // call once they exist.
        if (lv == null) return;
        if (isVisibleToUser) {
            // Fetches only while the list is empty; with items already shown, visibility changes
            // just redraw it.
            if (list == null || list.size() <= 0) {
                if (currentChannelItem == null) return;
                // With a channel type other than 1 or 4 the site root is used, and the task
                // appends /videos to it.
                String url = "https://www.youtube.com";
                if (currentChannelItem.getChannelType() == 1) { // channel
                    url = "https://www.youtube.com/channel/"+currentChannelItem.getChannelCId();
                } else if (currentChannelItem.getChannelType() == 4) { // user
                    url = "https://www.youtube.com/user/"+currentChannelItem.getChannelCId();
                }
                // Another task starts on each visible hint while the list stays empty, e.g. after
                // a load that found nothing.
                new getChannelVideos().execute(url);
            } else {
                refreshList();
            }
        } else {
            refreshList();
        }
    }

    public void setChannelData(ChannelItem item) {
        // A null item is ignored, keeping any channel set before.
        if (item == null) return;
        this.currentChannelItem = item;
    }

    /**
     * Relies on initView having run; lv guards that, and list is created alongside it.
     */
    public void refreshList() {
        if (getActivity() == null || lv == null) return;
        // An empty list shows the empty guide and hides the rows; otherwise the rows show, scroll
        // to position 0 and all redraw.
        boolean mIsEmpty = list.size() <= 0;
        lv.setVisibility(mIsEmpty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(mIsEmpty ? View.VISIBLE : View.GONE);

        if (!mIsEmpty) {
            lv.scrollToPosition(0);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    public void setListener(ChannelVideosFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the list before the adapter so both share the same instance.
     */
    private void initView() {
        emptyLayout = fv(R.id.layout_empty_guide);
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        emptyLottie.setRepeatCount(10000);

        lv = fv(R.id.lv);

        list = new ArrayList<>();
        // One column, so each row uses the full width of item_channel_videos.
        manager = new GridLayoutManager(getActivity(), 1);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_channel_videos, list, adapterListener);
        lv.setAdapter(adapter);

        refreshList();
    }

    //region Listener
    VideoAdapter.SearchResultAdapterListener adapterListener = new VideoAdapter.SearchResultAdapterListener() {
        @Override
        public void OnItemClick(int position, TodayVideosItem item) {
            if (item == null) return;
            // Nothing is stored here; playback is left to the listener, and with no listener the
            // tap does nothing.
            if (listener != null) listener.onPlayChannelVideo(list, item.getVideoId());
        }

        @Override
        public void OnItemLongClick(int position, TodayVideosItem item) {

        }

        @Override
        public void onStartDrag(ReAbstractViewHolder viewHolder) {

        }

        @Override
        public void onAdCloseButtonClick(int position) {

        }
    };
    //endregion

    //region AsyncTasks
    class getChannelVideos extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {
        private ChannelItem cItem;

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... params) {
            String str = params[0];
            // Only the first URL is used; an empty one returns null, which onPostExecute ignores.
            if (TextUtils.isEmpty(str)) return null;
            ArrayList<TodayVideosItem> mlist = new ArrayList<>();
            mlist.clear();
            String mworkUrl = str + "/videos?view=0&flow=list";
            try {
                cItem = new ChannelItem();
                Document doc = Jsoup.connect(mworkUrl).get();
                if (doc == null) {
                    return null;
                }
                // Checks the script elements in order and stops at the first one that yields
                // items.
                Elements es = doc.select("script");
                for (Element e : es) {
                    String className = e.toString();
                    if (className.indexOf("var ytInitialData") >= 0
                            || className.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String originString;
                        if (className.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // The window form ends the JSON at the player-response assignment; the
                            // var form keeps the rest of the script.
                            originString = className.substring(className.indexOf("{"), className.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            originString = className.substring(className.indexOf("{"));
                        }
                        if (!TextUtils.isEmpty(originString)) {
                            originString = originString.trim();
                            // Drops the last semicolon and what follows, such as the closing
                            // script tag; without a semicolon this throws and the outer catch ends
                            // the scan.
                            originString = originString.substring(0, originString.lastIndexOf(";"));
                            try {
                                // Videos are read from the tab at index 1; a missing key throws to
                                // the catch below, and the scan goes on with the next script.
                                JSONArray rea = new JSONObject(originString).getJSONObject("contents").getJSONObject("twoColumnBrowseResultsRenderer").getJSONArray("tabs").getJSONObject(1).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("richGridRenderer").getJSONArray("contents");
                                for (int i = 0; i < rea.length(); i++) {
                                    try {
                                        if (!rea.getJSONObject(i).has("richItemRenderer")) continue;
                                        // Entries whose content holds no videoRenderer throw and
                                        // are dropped one at a time.
                                        JSONObject vr = rea.getJSONObject(i).getJSONObject("richItemRenderer").getJSONObject("content").getJSONObject("videoRenderer");
                                        String vid = vr.getString("videoId");
                                        String title = "";
                                        String description = "";
                                        // The title comes from simpleText, otherwise from the
                                        // first run only; with neither it stays empty.
                                        if (vr.getJSONObject("title").has("simpleText")) {
                                            title = vr.getJSONObject("title").getString("simpleText");
                                        } else if (vr.getJSONObject("title").has("runs")) {
                                            title = vr.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }
                                        if (vr.has("viewCountText") && vr.getJSONObject("viewCountText").has("simpleText")) {
                                            description = vr.getJSONObject("viewCountText").getString("simpleText");
                                        }
                                        JSONArray debugArray = vr.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String viewImg = "";
                                        if (debugArray != null && debugArray.length() > 0) {
                                            // Takes the last thumbnail listed, e.g. index 3 of
                                            // four.
                                            viewImg = debugArray.getJSONObject(debugArray.length() - 1).getString("url");
                                        }
                                        TodayVideosItem item = new TodayVideosItem();
                                        item.setVideoId(vid);
                                        item.setThumbnailHighUrl(viewImg);
                                        item.setTitle(title);
                                        item.setDescription(description);
                                        // No video type is set here, unlike the Shorts parser.
                                        item.setHistoryAt(System.currentTimeMillis());
                                        mlist.add(item);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // A script whose entries all failed lets the scan continue.
                                if (mlist.size() > 0) {
                                    break;
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception ex3) {
                // Connection and parse failures land here; the method then returns the items
                // collected so far, possibly none.
                ex3.printStackTrace();
            }
            return mlist;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> results) {
            if (listener != null) listener.onStopLoading();
            // Null or empty results leave the current list and its display as they were.
            if (results != null && results.size() > 0) {
                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    // Cleared and refilled in place so the adapter, which holds this instance,
                    // shows the new items.
                    list.clear();
                }
                list.addAll(results);
                refreshList();
            }
        }
    }
    //endregion

}
