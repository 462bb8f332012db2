/*
 * Shows a channel's Shorts in a three-column grid, loading them the first time the fragment is
 * visible with a channel set. setChannelData must supply the channel before the visible hint
 * arrives. setUserVisibleHint then builds the channel or user URL and starts getChannelShorts,
 * which downloads the /shorts page with Jsoup, pulls the ytInitialData JSON out of a script tag
 * and turns each reel entry into a TodayVideosItem. onPostExecute refills the list the adapter was
 * built on, and refreshList switches between the grid and the empty layout. A tapped item is
 * stored with a new history time and opened in ShortsPlayerActivity together with the whole list
 * and its position.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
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

import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ShortsPlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The view fields stay null until initView runs from onCreateView, so each method that touches
 * them checks lv first.
 */
public class ChannelShortsFragment extends BaseFragment {

    //region ChannelShortsFragmentListener
    public interface ChannelShortsFragmentListener {
        void onPlayYoutubeVideo(final ArrayList<TodayVideosItem> list);
        /**
         * onStartLoading and onStopLoading bracket each getChannelShorts run: start in
         * onPreExecute, stop in onPostExecute on the UI thread, even when no items came back.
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
     * Created in initView and handed to the adapter there; later loads clear and refill this same
     * instance so the adapter keeps seeing the data.
     */
    ArrayList<TodayVideosItem> list;
    ChannelShortsFragmentListener listener;

    /**
     * Set through setChannelData; while it is null a visible hint loads nothing.
     */
    ChannelItem currentChannelItem;
    /**
     * Position of the last tapped item, recorded in OnItemClick.
     */
    int currIndex = 0;
    //endregion

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_channel_shorts;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Until initView has run there is no list or adapter to fill; initView repeats the visible
        // call once they exist.
        if (lv == null) return;
        if (isVisibleToUser) {
            // Loads only while nothing is shown yet; once the list has items, becoming visible
            // just redraws it, so switching back to the tab does not refetch.
            if (list == null || list.size() <= 0) {
                if (currentChannelItem == null) return;
                // With a channel type other than 1 or 4 the site root is used as is, and the task
                // appends /shorts to it.
                String url = "https://www.youtube.com";
                if (currentChannelItem.getChannelType() == 1) { // channel
                    url = "https://www.youtube.com/channel/"+currentChannelItem.getChannelCId();
                } else if (currentChannelItem.getChannelType() == 4) { // user
                    url = "https://www.youtube.com/user/"+currentChannelItem.getChannelCId();
                }
                // A new task starts on every visible hint while the list is still empty, for
                // example after a load that returned no items.
                new getChannelShorts().execute(url);
            } else {
                refreshList();
            }
        } else {
            // Hiding the tab also runs refreshList, which scrolls a non-empty grid back to the
            // top.
            refreshList();
        }
    }

    public void setChannelData(ChannelItem item) {
        // A null item is ignored, so an earlier channel stays in place.
        if (item == null) return;
        this.currentChannelItem = item;
    }

    /**
     * Relies on initView having run: lv guards that, and list is created in the same method before
     * refreshList is first called.
     */
    public void refreshList() {
        if (getActivity() == null || lv == null) return;
        // An empty list shows the empty guide and hides the grid; a non-empty one does the
        // reverse, jumps back to position 0 and redraws every row.
        boolean mIsEmpty = list.size() <= 0;
        lv.setVisibility(mIsEmpty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(mIsEmpty ? View.VISIBLE : View.GONE);

        if (!mIsEmpty) {
            lv.scrollToPosition(0);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    public void setListener(ChannelShortsFragmentListener listener) {
        this.listener = listener;
    }

    private void initView() {
        emptyLayout = fv(R.id.layout_empty_guide);
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        emptyLottie.setRepeatCount(10000);

        lv = fv(R.id.lv);

        list = new ArrayList<>();
        // Three columns of shorts cells; the field is typed as LinearLayoutManager, which
        // GridLayoutManager extends.
        manager = new GridLayoutManager(getActivity(), 3);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_channel_shorts, list, adapterListener);
        lv.setAdapter(adapter);

        refreshList();
        // getUserVisibleHint keeps the value stored by super.setUserVisibleHint even when the
        // earlier call returned before lv existed, so it reflects the current visibility here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    //region Listener
    VideoAdapter.SearchResultAdapterListener adapterListener = new VideoAdapter.SearchResultAdapterListener() {
        @Override
        public void OnItemClick(int position, TodayVideosItem item) {
            if (item == null) return;
            currIndex = position;
            item.setHistoryAt(System.currentTimeMillis());
            // The item is stamped with the current time and forced to the shorts type before being
            // stored, whatever type the scraper gave it.
            item.setVideoType("video_type_shorts");
            db.insertOrUpdateTodayVideoItem(item);
            Intent intent = new Intent(getActivity(), ShortsPlayerActivity.class);
            // The player gets the whole list plus both the id and the index of the tapped item, so
            // it can start at that entry.
            intent.putParcelableArrayListExtra("intent_shorts_list", list);
            intent.putExtra("intent_shorts_id", item.getVideoId());
            intent.putExtra("intent_shorts_index", position);
            // The result comes back through onActivityResult with REQUESTCODE_SHORTS, which here
            // only calls the superclass.
            startActivityForResult(intent, Common.REQUESTCODE_SHORTS);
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
    class getChannelShorts extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... params) {
            // Only the first URL is used; an empty one returns null, which onPostExecute treats
            // like no results.
            String str = params[0];
            if (TextUtils.isEmpty(str)) return null;
            ArrayList<TodayVideosItem> mlist = new ArrayList<>();
            mlist.clear();
            String mworkUrl = str + "/shorts?view=0&flow=list";
            Document doc = null;
            try {
                doc = Jsoup.connect(mworkUrl).get();
                if (doc == null) {
                    return null;
                }
                // Scans the script elements in order; the first one whose JSON yields at least one
                // item ends the scan.
                Elements es = doc.select("script");
                for (Element e : es) {
                    String className = e.toString();
                    if (className.indexOf("var ytInitialData") >= 0
                            || className.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String originString;
                        if (className.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // In the window form the JSON runs from the first brace up to the
                            // player-response assignment; in the var form it runs to the end of
                            // the script text.
                            originString = className.substring(className.indexOf("{"), className.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            originString = className.substring(className.indexOf("{"));
                        }
                        if (!TextUtils.isEmpty(originString)) {
                            originString = originString.trim();
                            // Cuts at the last semicolon, dropping it and what follows, e.g.
                            // "{...};</script>" from Element.toString becomes "{...}". A script
                            // with no semicolon throws here, and the outer catch ends the whole
                            // scan.
                            originString = originString.substring(0, originString.lastIndexOf(";"));
                            try {
                                JSONObject jsonObject = null;
                                JSONArray rea = null;
                                try {
                                    jsonObject = new JSONObject(originString);
                                    // The Shorts grid is read from the tab at index 2; any missing
                                    // key throws and leaves rea null.
                                    rea = jsonObject.getJSONObject("contents").getJSONObject("twoColumnBrowseResultsRenderer").getJSONArray("tabs").getJSONObject(2).getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("richGridRenderer").getJSONArray("contents");
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // unparsable data: try the next script
                                if (rea == null) continue;
                                for (int i = 0; i < rea.length(); i++) {
                                    try {
                                        // Entries without richItemRenderer are skipped.
                                        if (!rea.getJSONObject(i).has("richItemRenderer")) continue;
                                        JSONObject vr = rea.getJSONObject(i).getJSONObject("richItemRenderer").getJSONObject("content").getJSONObject("reelItemRenderer");
                                        String vid = vr.getString("videoId");
                                        String title = "";
                                        String description = "";
                                        // The title comes from headline.simpleText, otherwise from
                                        // the first run only; with neither it stays empty.
                                        if (vr.getJSONObject("headline").has("simpleText")) {
                                            title = vr.getJSONObject("headline").getString("simpleText");
                                        } else if (vr.getJSONObject("headline").has("runs")) {
                                            title = vr.getJSONObject("headline").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }
                                        if (vr.has("viewCountText") && vr.getJSONObject("viewCountText").has("simpleText")) {
                                            description = vr.getJSONObject("viewCountText").getString("simpleText");
                                        }
                                        JSONArray debugArray = vr.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String viewImg = "";
                                        if (debugArray != null && debugArray.length() > 0) {
                                            // Takes the last thumbnail listed; with three sizes
                                            // that is index 2.
                                            viewImg = debugArray.getJSONObject(debugArray.length() - 1).getString("url");
                                        }
                                        // Only an explicit REEL_VIDEO_TYPE_VIDEO marks the item as
                                        // a short; a missing or other value gives
                                        // video_type_normal.
                                        boolean isVideoType = vr.has("videoType") && vr.getString("videoType").equalsIgnoreCase("REEL_VIDEO_TYPE_VIDEO");
                                        TodayVideosItem item = new TodayVideosItem();
                                        item.setVideoId(vid);
                                        item.setThumbnailHighUrl(viewImg);
                                        item.setTitle(title);
                                        item.setDescription(description);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        item.setVideoType(isVideoType ? "video_type_shorts" : "video_type_normal");
                                        mlist.add(item);
                                    } catch (Exception e2) {
                                        // A malformed entry is dropped on its own; the rest of the
                                        // array still parses.
                                        e2.printStackTrace();
                                    }
                                }
                                // If every entry of this script failed, the scan moves on to the
                                // next script.
                                if (mlist.size() > 0) {
                                    break;
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Network and parse failures end here, and the method returns whatever was
                // collected, which may be an empty list rather than null.
                e.printStackTrace();
            }
            return mlist;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> results) {
            if (listener != null) listener.onStopLoading();
            // Null or empty results leave the current list and its display unchanged.
            if (results != null && results.size() > 0) {
                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    // Cleared and refilled in place so the adapter, which holds this instance,
                    // sees the new items.
                    list.clear();
                }
                list.addAll(results);
                refreshList();
            }
        }
    }
    //endregion

}
