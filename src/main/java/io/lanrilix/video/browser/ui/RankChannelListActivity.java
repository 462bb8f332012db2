/*
 * Shows a ranked channel list for a saved country code, scraped from a ranking site's page, and
 * lets the user pick another country from a bottom sheet, which saves the code and reloads the
 * list. Tapping a channel follows its page through manual redirects to a /user or /channel path,
 * scrapes that channel's video list, gives it to the playlist fragment and starts the first video
 * in the player fragment inside a draggable panel. The activity relays events between the two
 * fragments through its two listener fields. A loading overlay is shown before the first list load
 * and each channel lookup, and both tasks hide it when they finish.
 */
package io.lanrilix.video.browser.ui;

import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.LocationsAdapter;
import io.lanrilix.video.browser.adapter.RankChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.RankChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.PlayerFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RankChannelListActivity extends BaseActivity {

    RecyclerView lv;
    RankChannelAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; getChannelList.onPostExecute clears and
     * refills this same instance before notifying the adapter.
     */
    ArrayList<RankChannelItem> list;
    LinearLayoutManager manager;
    LocationsAdapter locationAdapter;

    ArrayList<LocationsItem> locationsItems;

    LinearLayoutManager locationManager;
    LinearLayout loadingLayout;

    ImageButton backButton;

    LottieAnimationView loadingLottie;

    PlayerFragment playerFragment;
    PlaylistFragment playlistFragment;
    DraggablePanel draggablePanel;

    RecyclerView locationLv;

    LinearLayout locationLayout;
    ImageView locationImage;
    LinearLayout locationListLayout;

    View locationListDim;

    /**
     * Drives the location picker sheet; back press, the dim view and a location tap all return it
     * to the collapsed state.
     */
    BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_ranking);

        // initView reads the saved location to choose the flag icon before initLocations writes a
        // default for an empty value, so with an empty setting no icon is matched there.
        initView();
        initLocations();

        // getChannelList has no onPreExecute, so the overlay is shown here; its onPostExecute
        // hides it.
        startLoading();
        // The location is read after initLocations, which may have written a default for an empty
        // setting.
        new getChannelList().execute(sp.getSettingLocations());
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers: a visible maximized panel is minimized first; otherwise, when
        // there is no player or isBackPressed returns true, an open sheet is collapsed, and only a
        // collapsed sheet lets the activity close.
        if (draggablePanel != null && draggablePanel.getVisibility() == View.VISIBLE && draggablePanel.isMaximized()) {
            draggablePanel.minimize();
        } else if (playerFragment == null || playerFragment.isBackPressed()) {
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void pauseVideo() {
        if (playerFragment != null) {
            playerFragment.pauseVideo();
        }
    }

    private void playVideo() {
        if (playerFragment != null) {
            playerFragment.playVideo();
        }
    }

    /**
     * Binds the header, channel list, draggable player panel and loading overlay; onCreate runs it
     * before any task starts because both tasks' callbacks use the adapter, panel and overlay.
     */
    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(view -> onBackPressed());

        locationLayout = fv(R.id.layout_sel_location);
        locationLayout.setOnClickListener(view -> {
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // locations holds codes and locations_icon holds icons at matching indexes; the loop shows
        // the icon at the first code equal to the saved setting, ignoring case, and leaves the
        // image unchanged when none match.
        String[] countries = r.sa(R.array.locations);
        TypedArray countryIcons = getResources().obtainTypedArray(R.array.locations_icon);

        locationImage = fv(R.id.image_location);

        for (int i=0; i<countries.length; i++) {
            if (sp.getSettingLocations().equalsIgnoreCase(countries[i])) {
                locationImage.setImageResource(countryIcons.getResourceId(i, -1));
                break;
            }
        }

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // A one-column grid lays the rows out as a vertical list.
        manager = new GridLayoutManager(this, 1);
        lv.setLayoutManager(manager);

        adapter = new RankChannelAdapter(this, R.layout.item_channel_ranking, list, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object data) {
                RankChannelItem item = (RankChannelItem) data;
                if (item != null) {
                    // The item's url is a path on the ranking site, so the host is prepended;
                    // getChannelId then resolves it to a channel and loads its videos.
                    new getChannelId().execute("https://socialblade.com" + item.getUrl());
                }
            }

            @Override
            public void OnItemLongClick(int position, Object data) {

            }
        });
        lv.setAdapter(adapter);

        draggablePanel = fv(R.id.draggable_panel);
        draggablePanel.setFragmentManager(getSupportFragmentManager());

        // The player goes in the panel's top area and the playlist in the bottom; each gets its
        // listener field so their events are routed through this activity.
        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        draggablePanel.setTopFragment(playerFragment);

        playlistFragment = new PlaylistFragment();
        playlistFragment.setListener(playlistFragmentListener);
        draggablePanel.setBottomFragment(playlistFragment);
        // initializeView runs after both fragments are set; the panel then stays hidden until
        // getChannelId first shows it.
        draggablePanel.initializeView();
        draggablePanel.setVisibility(View.GONE);

        hookDraggablePanelListeners();

        loadingLayout = fv(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingLottie = fv(R.id.lottie_loading);
    }

    /**
     * Builds the location picker from three resource arrays read by the same index, and wires the
     * dim view and sheet callback around the sheet's states.
     */
    private void initLocations() {
        locationListLayout = fv(R.id.bottom_sheet);

        locationListDim = fv(R.id.dim_location_setting);
        locationListDim.setOnClickListener(view -> {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        bottomSheetBehavior = BottomSheetBehavior.from(locationListLayout);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Only the collapsed state hides the dim, while onSlide shows it on any movement,
                // so it stays visible until the sheet settles collapsed.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        locationListDim.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                locationListDim.setVisibility(View.VISIBLE);
            }
        });
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        locationLv = fv(R.id.lv_location);
        locationManager = new GridLayoutManager(this, 1);
        locationLv.setLayoutManager(locationManager);

        locationsItems = new ArrayList<>();
        // locations_str gives names, locations codes and locations_icon icons; the loop walks
        // locations_str, so the other two arrays need at least as many entries.
        String[] countryStrs = r.sa(R.array.locations_str);
        String[] countries = r.sa(R.array.locations);

        TypedArray countryIcons = getResources().obtainTypedArray(R.array.locations_icon);

        int idx = 0;
        int selectedIdx = -1;

        String deviceLocation = sp.getSettingLocations();
        // An empty saved location writes "kr" through the location setter, but deviceLocation
        // keeps the empty value, so no row starts selected.
        if (TextUtils.isEmpty(deviceLocation)) {
            sp.setSettingLocations("kr");
        }

        for(String countryStr: countryStrs) {
            LocationsItem item = new LocationsItem();
            // The stored index is one-based, e.g. the third row gets 3, while idx stays zero-based
            // for the array lookups and selectedIdx.
            item.setIndex(idx + 1);
            item.setName(countryStrs[idx]);
            item.setCode(countries[idx]);
            item.setIconId(countryIcons.getResourceId(idx, -1));

            locationsItems.add(item);

            // A case-insensitive code match marks the row; if codes repeat, the last match wins,
            // and selectedIdx stays -1 when nothing matches.
            if (deviceLocation.equalsIgnoreCase(item.getCode())) {
                selectedIdx = idx;
            }

            idx++;
        }

        locationAdapter = new LocationsAdapter(this, R.layout.item_location, locationsItems, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object data) {
                // The adapter was built from locationsItems, so its position indexes that list
                // directly; the row is marked, its location applied, then the sheet collapses.
                locationAdapter.setSelectedIndex(position);
                setChangeChannelLocation(locationsItems.get(position));

                if (bottomSheetBehavior != null) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void OnItemLongClick(int position, Object data) {

            }
        });
        locationAdapter.setSelectedIndex(selectedIdx);
        locationLv.setAdapter(locationAdapter);
    }

    /**
     * Relays player events to the playlist: time and play state are mirrored, and an ended video
     * advances to the playlist's next id when there is one.
     */
    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {
        @Override
        public void setVideoTime(long currTime, long duration, boolean fromUser) {
            if (playlistFragment != null) {
                playlistFragment.setVideoTime(currTime, duration, fromUser);
            }
        }

        @Override
        public void setVideoControl(boolean isPlaying) {
            if (playlistFragment != null) {
                playlistFragment.setVideoControl(isPlaying);
            }
        }

        @Override
        public void onVideoLoaded(String videoId) {

            // A loaded video is played only while the panel is visible; otherwise it is left
            // loaded.
            if (draggablePanel.getVisibility() == View.VISIBLE) {
                if (playerFragment != null) {
                    playerFragment.playVideo();
                }
            }

            if (playlistFragment != null) {
                playlistFragment.loaded(videoId);
            }
        }

        @Override
        public void onVideoLoadFail(String videoId) {

            if (playlistFragment != null) {
                // loadFailed decides whether the user is told; when it returns true a dialog is
                // shown whose OK button calls deletePlayNext on the playlist.
                boolean isDismiss = playlistFragment.loadFailed(videoId);

                if (isDismiss) {
                    MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                    dialog.setMessage(r.s(R.string.message_not_playable));
                    dialog.setPositiveListener(((f, tag) -> {
                        if (playlistFragment != null) {
                            playlistFragment.deletePlayNext();
                        }
                    }));
                    dialog.setPositiveLabel(r.s(R.string.ok));
                    sdf(dialog);
                }
            }
        }

        @Override
        public void onVideoEnded() {
            if (playlistFragment != null && playerFragment != null) {
                String nextId = playlistFragment.getNextVideoId();
                // An empty next id leaves playback stopped at the end.
                if (!TextUtils.isEmpty(nextId)) {
                    playerFragment.startPlay(nextId);
                }
            }
        }

        @Override
        public void onFullScreened(boolean isFullScreen) {

        }

        @Override
        public void onClickedPlayerLayout() {

        }
    };


    /**
     * Maximizing resumes playback and closing to either side pauses it; minimizing leaves the
     * player as it is.
     */
    private void hookDraggablePanelListeners() {
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                playVideo();
            }

            @Override
            public void onMinimized() {
            }

            @Override
            public void onClosedToLeft() {
                pauseVideo();
            }

            @Override
            public void onClosedToRight() {
                pauseVideo();
            }
        });
    }

    /**
     * Relays playlist actions to the player: a changed video, next and previous each restart the
     * player with the given id, and seek, play and fullscreen buttons are forwarded.
     */
    PlaylistFragment.PlaylistFragmentListener playlistFragmentListener = new PlaylistFragment.PlaylistFragmentListener() {
        @Override
        public void onChangedVideo(String videoId) {
            if (playerFragment != null) {
                playerFragment.startPlay(videoId);
            }
        }

        @Override
        public void onSeekMoved(int time) {
            if (playerFragment != null) {
                playerFragment.onSeekMoved(time);
            }
        }

        @Override
        public void onNextButtonClicked(String nextVideoId) {
            if (playerFragment != null) {
                playerFragment.startPlay(nextVideoId);
            }
        }

        @Override
        public void onPrevButtonClicked(String prevVideoId) {
            if (playerFragment != null) {
                playerFragment.startPlay(prevVideoId);
            }
        }

        @Override
        public void onPlayButtonClicked() {
            if (playerFragment != null) {
                playerFragment.onPlayButtonClicked();
            }
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void onMiniButtonClick() {
            // Minimizes only when the panel is not already minimized.
            if (!draggablePanel.isMinimized()) {
                draggablePanel.minimize();
            }
        }

        @Override
        public void onFullScreenButtonClicked() {
            if (playerFragment != null) {
                playerFragment.setOnFullscreenButtonClicked();
            }
        }

        @Override
        public void onAddedFavoriteVideo() {

        }

        @Override
        public void onAddedChannel() {

        }

        @Override
        public void onChangedPlaylist(ArrayList<String> list) {

        }

        @Override
        public void onClickedAd() {

        }

        @Override
        public void onAddPlaylistButtonClicked(PlaylistVideoItem item) {

        }
    };

    /**
     * A null item is ignored. The code is saved and then read back from settings as the task
     * argument; the icon changes at once, while the old list stays until a non-empty new one
     * arrives.
     */
    public void setChangeChannelLocation(LocationsItem locationsItem) {
        if (locationsItem == null) return;

        sp.setSettingLocations(locationsItem.getCode());
        locationImage.setImageResource(locationsItem.getIconId());

        new getChannelList().execute(sp.getSettingLocations());
    }

    /**
     * Does nothing before initView has bound the overlay; the repeat count of 10000 keeps the
     * animation going until endLoading cancels it.
     */
    public void startLoading() {
        if (loadingLayout == null) return;
        loadingLottie.playAnimation();
        loadingLottie.setRepeatCount(10000);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels only a running animation and hides only a visible overlay, so repeated calls change
     * nothing further.
     */
    public void endLoading() {
        if (loadingLayout == null) return;
        if (loadingLottie.isAnimating()) {
            loadingLottie.cancelAnimation();
        }
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the most-subscribed page for a country code and turns each ranked row into a
     * RankChannelItem, keeping at most 50.
     */
    class getChannelList extends AsyncTask<String, Void, ArrayList<RankChannelItem>> {
        @Override
        protected ArrayList<RankChannelItem> doInBackground(String... strings) {

            String city = strings[0];

            // An empty code returns null, which onPostExecute treats like an empty result, leaving
            // the current list shown.
            if (TextUtils.isEmpty(city)) return null;

            ArrayList<RankChannelItem> itemList = new ArrayList<>();
            itemList.clear();

            String url =  "https://socialblade.com/youtube/top/country/" + city + "/mostsubscribed";

            try {
                Document doc = Jsoup
                        .connect(url)
                        .get();

                if (doc == null) return null;

                Element element = doc.body();

                // Each ranked row is found through a sup element, and its grandparent is taken as
                // the whole row from which link, image and category icon are read.
                Elements elements = element.select("sup");

                for (Element el: elements) {
                    Element item = el.parent().parent();

                    if ( item == null ) continue;

                    String detail = item.text();
                    String[] details = null;
                    String url_str = "";
                    String title_str = "";
                    String thumb_str = "";
                    String category_str = "";

                    if ( detail != null ) {
                        // Numbers are taken by word position: the first word is the rank and the
                        // last three are uploads, subscribers and views, so spaces inside a title
                        // do not shift them. For example, "1st Some Channel 120 50M 900M" splits
                        // into six words, giving rank 1st, uploads 120, subs 50M and views 900M.
                        details = detail.split(" ");
                    }

                    // attr returns the attribute of the first matching element that has it, while
                    // text joins the text of every match.
                    url_str = item.select("a").attr("href");
                    title_str = item.select("a").text();
                    thumb_str = item.select("img").attr("src");
                    category_str = item.select("i").attr("title");


                    RankChannelItem it = new RankChannelItem();
                    it.setTitle(title_str);
                    it.setUrl(url_str);
                    it.setCategory(category_str);

                    // The thumbnail is set only when the row has an image source.
                    if (!TextUtils.isEmpty(thumb_str)) {
                        it.setThumbnailUrl(thumb_str);
                    }

                    if (details != null) {
                        if (details.length > 1) {
                            it.setRanking(details[0]);
                        }

                        if (details.length >= 4) {
                            it.setUploads(details[details.length - 3]);
                        }

                        if (details.length >= 5) {
                            it.setSubs(details[details.length - 2]);
                        }

                        if (details.length >= 5) {
                            it.setVideoViews(details[details.length - 1]);
                        }
                    }

                    itemList.add(it);

                    // Stops scanning once 50 rows are collected.
                    if (itemList.size() >= 50) {
                        break;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<RankChannelItem> items) {
            endLoading();

            if (items != null && items.size() > 0) {
                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    list.clear();
                }

                list.addAll(items);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                if (lv != null) {
                    lv.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Resolves a channel page from the ranking site to a /user or /channel path, fetches that
     * channel's videos page, and turns its entries into items that replace the playlist and start
     * playback.
     */
    class getChannelId extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {

        /**
         * Set by crawl to the URL that answered 200 and reset in onPostExecute; it stays empty or
         * null when no hop answered 200.
         */
        private String redirectUrl;

        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... strings) {

            String url = strings[0];

            if (TextUtils.isEmpty(url)) return null;

            ArrayList<TodayVideosItem> itemList = new ArrayList<>();
            itemList.clear();

            try {
                // isSocial is true when the start URL holds the ranking site's host, so relative
                // redirect targets get that host prepended.
                crawl(url, url.indexOf("socialblade.com") >= 0);

                if (TextUtils.isEmpty(redirectUrl)) return null;

                // The desktop query flag is removed before the path is cut out of the URL.
                redirectUrl = redirectUrl.replace("?app=desktop", "");

                String ytPlaylistUrl;

                // The path from /user onward is preferred, then /channel; a URL with neither
                // returns null. For example, a final URL ending in /channel/ABC becomes that
                // channel path's /videos page with view=0 and flow=list.
                int idx = redirectUrl.indexOf("/user");
                if (idx >= 0) {
                   ytPlaylistUrl = "https://www.youtube.com" + redirectUrl.substring(idx, redirectUrl.length()) + "/videos?view=0&flow=list";
                } else {
                    idx = redirectUrl.indexOf("/channel");
                    if (idx < 0) return null;

                    ytPlaylistUrl = "https://www.youtube.com" + redirectUrl.substring(idx, redirectUrl.length()) + "/videos?view=0&flow=list";
                }

                Document doc = Jsoup
                        .connect(ytPlaylistUrl)
                        .get();

                if (doc == null) {
                    return null;
                }

                Element element = doc.body();

                Elements elements = null;

                // Two page layouts are tried: feed-style rows first, then grid items when none are
                // found. The class attribute must match these strings exactly, order included.
                elements = element.select("li[class=feed-item-container yt-section-hover-container browse-list-item-container branded-page-box vve-check]");

                if (elements == null || elements.size() <= 0) {
                    elements = element.select("li[class=channels-content-item yt-shelf-grid-item]");
                }

                for (Element el: elements) {
                    String videoId_str = "";
                    String title_str = "";

                    videoId_str = el.select("a").attr("href");
                    // The href is reduced to a video id by Util.extractYTId, and that id also
                    // fills the thumbnail address.
                    videoId_str = Util.extractYTId(videoId_str);

                    title_str = el.select("a").attr("title");

                    TodayVideosItem it = new TodayVideosItem();
                    it.setVideoId(videoId_str);
                    it.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", videoId_str));

                    it.setTitle(title_str);

                    // Each item is stamped with the time of this load.
                    it.setHistoryAt(System.currentTimeMillis());

                    Element detailEl = el.selectFirst("div[class=yt-lockup-meta]");

                    if (detailEl != null) {
                        String detail = "";

                        // Meta entries are joined with " / ", e.g. "1M views" and "2 days ago"
                        // give "1M views / 2 days ago"; the description is set only when the
                        // result is non-empty.
                        Elements liTags = detailEl.select("li");

                        for(Element ldetail: liTags) {
                            String s = ldetail.text();

                            if (TextUtils.isEmpty(detail)) {
                                detail = s;
                            } else {
                                detail += " / " + s;
                            }
                        }

                        if ( !TextUtils.isEmpty(detail) ) {
                            it.setDescription(detail);
                        }
                    }


                    itemList.add(it);
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> items) {

            // Cleared so a later run of this task object starts without a previous URL.
            redirectUrl = "";

            // With no videos only the overlay is hidden; panel and playlist keep their current
            // state.
            if (items == null || items.isEmpty()) {
                endLoading();
                return;
            }

            if (playlistFragment != null) {
                playlistFragment.refreshList(items);
            }

            if (playerFragment != null) {
                // Playback starts with the first video in the new list.
                playerFragment.startPlay(items.get(0).getVideoId());
            }

            // The first load reveals the hidden panel; later loads maximize the already visible
            // one.
            if (draggablePanel.getVisibility() == View.GONE) {
                draggablePanel.setVisibility(View.VISIBLE);
            } else {
                draggablePanel.maximize();
            }

            endLoading();
        }

        // Follows redirects by hand until a page answers 200; relative socialblade locations are made absolute.
        private void crawl(String redirectUrl, boolean isSocial) throws IOException {
            // Redirects are turned off so each hop's status and location header can be read here.
            // The chain ends at a 200 answer or at one without a location header, which leaves
            // redirectUrl unchanged; IO errors reach the catch in doInBackground.
            Connection.Response response = Jsoup.connect(redirectUrl)
                    .followRedirects(false)
                    .execute();

            if (response.statusCode() == 200) {
                this.redirectUrl = redirectUrl;
                return;
            }

            if (!response.hasHeader("location")) {
                return;
            }

            String nextLocation = response.header("location");
            // A location without the ranking site's host is taken as a path on that site, e.g.
            // /youtube/user/x becomes that path on its host.
            if (isSocial && nextLocation.indexOf("socialblade.com") < 0) {
                nextLocation = "https://socialblade.com" + nextLocation;
            }

            crawl(nextLocation, isSocial);
        }
    }
}
