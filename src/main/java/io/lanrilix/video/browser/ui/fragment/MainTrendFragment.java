/*
 * Shows a two-tab trending screen: the hot tab scrapes a region's YouTube trending page into
 * TodayVideosItem rows, and the live tab scrapes a channel page into LiveVideoCategoryItem
 * shelves. refreshList picks the task from selectedTab, and each AsyncTask fetches HTML with Jsoup
 * on a background thread, finds the ytInitialData script, and parses it with org.json. Its
 * onPostExecute then refills the list shared with the matching adapter and notifies it. Tapping a
 * hot video runs PlayVideoTask, which scrapes that video's watch page for related videos, retrying
 * up to four times, and passes the list to the host through MainHotFragmentListener. On the hot
 * tab, a banner picked at random from the app's ad list may appear.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.storage.FirebaseStorage;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.adapter.VideoCategoryAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.VideoImageView;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.LiveVideoCategoryItem;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.SearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainTrendFragment extends BaseFragment {

    /**
     * Values of selectedTab. refreshList checks only for TAB_HOT, so any other value loads the
     * live tab.
     */
    public static final int TAB_HOT = 0;
    public static final int TAB_LIVE = 1;

    RelativeLayout searchLayout;

    RadioButton hotRadio, liveRadio;

    /**
     * Changed only by the two radio click handlers and read by refreshList. It starts on the hot
     * tab, which matches hotRadio being checked in initView.
     */
    int selectedTab = TAB_HOT;

    RecyclerView lv;
    /**
     * Backing list of the hot adapter, which is built with this same reference.
     * getHotVideos.onPostExecute clears and refills it in place, then refreshMainList notifies the
     * adapter. setUserVisibleHint treats an empty list as "not loaded yet" and triggers a load.
     */
    ArrayList<TodayVideosItem> list;
    VideoAdapter adapter;
    /**
     * Holds a GridLayoutManager with a span count of 1, so the hot list is laid out as a single
     * column.
     */
    LinearLayoutManager manager;

    RecyclerView liveLv;
    /**
     * Backing list of the live adapter. It is replaced only when a live load returns at least one
     * category, so a failed load keeps the categories already shown.
     */
    ArrayList<LiveVideoCategoryItem> liveList;
    VideoCategoryAdapter liveAdapter;
    LinearLayoutManager liveManager;

    LottieAnimationView emptyLottie;
    LinearLayout emptyLayout;

    SwipeRefreshLayout refreshLayout;

    LinearLayout locationLayout;
    ImageView locationImage;

    LinearLayout adLayout;
    RelativeLayout adBigLayout;
    ImageView adBigCloseButton;
    VideoImageView adBigImage;
    ImageView adBigIcon;
    TextView adBigTitle;
    TextView adBigMessage;

    /**
     * Host callbacks for loading state, ads, location settings and playback. Every call site
     * checks for null, so the fragment still works before setListener is called; the callbacks are
     * simply skipped.
     */
    MainHotFragmentListener listener;

    /**
     * Set from app.getAdInfoItems() in refreshAdView. Entries without a big image are removed from
     * the returned list object itself, not from a new list.
     */
    ArrayList<AdInfoItem> adInfoItems;
    /**
     * The ad currently on screen. Both ad click handlers read its package name, and it is assigned
     * in refreshAdView whenever the banner is made visible.
     */
    AdInfoItem showAdInfoItem;

    /**
     * The last video the user tapped. PlayVideoTask retries re-run with this field, not with their
     * own argument, so a new tap during a retry chain moves the remaining retries to the new
     * video.
     */
    TodayVideosItem videoItem;

    /**
     * Only the item click does any work here; the other callbacks are left empty.
     */
    VideoAdapter.SearchResultAdapterListener adapterListener = new VideoAdapter.SearchResultAdapterListener() {
        @Override
        public void OnItemClick(int position, TodayVideosItem item) {
            if (item != null) {
                videoItem = item;
                // Resetting the counter gives each tap a fresh set of attempts.
                // PlayVideoTask.onPostExecute increments it and stops retrying once it reaches 4.
                repeat = 0;
                new PlayVideoTask().execute(item);
            }
        }

        @Override
        public void OnItemLongClick(int position, TodayVideosItem item) {

        }

        @Override
        public void onAdCloseButtonClick(int position) {

        }

        @Override
        public void onStartDrag(ReAbstractViewHolder viewHolder) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_trend;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // lv is null until initView has run, so a visibility change before the views exist does
        // nothing.
        if (lv == null) return;
        // Only the hot list's emptiness is checked, even when the live tab is selected.
        // refreshList then loads whichever tab is selected.
        if (isVisibleToUser && (list == null || list.size() <= 0)) {
            refreshList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 트랜딩 위치 설정 된 후 호출됨
     *
     * @param selectedItem: 선택된 위치 아이템
     */
    public void setChangeHotLocation(LocationsItem selectedItem) {
        // Ignores a null selection so the saved settings and icon stay unchanged.
        if (selectedItem == null) return;
        if (listener != null) {
            // Ends any loading state before refreshList starts a new task, whose onPreExecute
            // calls onStartLoading again.
            listener.onStopLoading();
        }
        // The same code is saved for both the hot and the live region, so both tabs load for the
        // chosen region.
        sp.setSettingLocations(selectedItem.getCode());
        sp.setSettingLiveLocations(selectedItem.getCode());
        locationImage.setImageResource(selectedItem.getIconId());
        refreshList();
    }

    /**
     * 트랜딩 화면에서 YouTube 트랜딩 영상 또는 Live 리스트를 가져오는 태스크 호출
     */
    public void refreshList() {
        // Before initView has bound the views there is nothing to show, so the call is ignored.
        if (lv == null) return;
        if (selectedTab == TAB_HOT) {
            lv.setVisibility(View.VISIBLE);
            liveLv.setVisibility(View.GONE);
            new getHotVideos().execute();
            // The banner is hidden first. refreshAdView may show it again, so the hot tab shows an
            // ad only when one qualifies, and the live tab never shows one.
            adLayout.setVisibility(View.GONE);
            refreshAdView();
        } else {
            lv.setVisibility(View.GONE);
            liveLv.setVisibility(View.VISIBLE);
            new getLiveCategoryList().execute();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 트랜딩 화면 광고 아이템 화면 설정
     */
    private void refreshAdView() {
        // Chooses a random ad from the app's list and fills the banner views. In debug mode the
        // user setting is bypassed. Entries with an empty big-image path are dropped before
        // choosing, and the banner stays hidden when nothing is left.
        boolean showAd = false;
        if (LogUtil.DEBUG_MODE || sp.isShowHotAD()) {
            adInfoItems = app.getAdInfoItems();
            if (adInfoItems != null && adInfoItems.size() > 0) {
                // Walks backwards so a removal does not shift entries that are still to be
                // visited. For [a, b(empty), c], i=2 keeps c, i=1 removes b and i=0 keeps a, which
                // leaves [a, c].
                for (int i = adInfoItems.size() - 1; i >= 0; i--) {
                    if (TextUtils.isEmpty(adInfoItems.get(i).getBigImage())) {
                        adInfoItems.remove(i);
                    }
                }
                showAd = adInfoItems.size() > 0;
            }
        }
        adLayout.setVisibility(showAd ? View.VISIBLE : View.GONE);
        if (showAd) {
            // nextInt(size) returns 0 to size-1. size is at least 1 here because showAd is true
            // only for a non-empty list.
            int selectedAdIndex = new Random().nextInt(adInfoItems.size());
            showAdInfoItem = adInfoItems.get(selectedAdIndex);
            if (!TextUtils.isEmpty(showAdInfoItem.getIcon())) {
                // The icon is loaded as a bitmap and wrapped in a RoundedBitmapDrawable with a 5
                // dp corner radius, so it is shown with rounded corners instead of the raw bitmap.
                Glide.with(getActivity()).load(showAdInfoItem.getIcon()).asBitmap().centerCrop().into(new BitmapImageViewTarget(adBigIcon) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(5, getActivity()));
                        adBigIcon.setImageDrawable(circularBitmapDrawable);

                    }
                });
            }

            String imageUrlPath = showAdInfoItem.getBigImage();

            if (!TextUtils.isEmpty(imageUrlPath)) {
                // The big image path is treated as a Firebase Storage URL. It is resolved to a
                // download URL asynchronously, and only then does Glide load it. On failure a
                // placeholder background is set instead.
                FirebaseStorage.getInstance().getReferenceFromUrl(imageUrlPath)
                        .getDownloadUrl()
                        .addOnSuccessListener(uri -> Glide.with(getActivity())
                                .load(uri.toString())
                                .centerCrop()
                                .into(adBigImage))
                        .addOnFailureListener(exception -> adBigImage.setBackgroundResource(R.drawable.ic_empty_video_gray_360_204));
            }
            // The ad's message fills the message view and its sub-message fills the title view.
            adBigMessage.setText(showAdInfoItem.getMessage());
            adBigTitle.setText(showAdInfoItem.getSubMessage());
        }
    }

    /**
     * Pull-to-refresh reloads the selected tab and hides the swipe spinner at once. From then on,
     * loading progress is reported only through the listener callbacks the started task makes.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
            refreshLayout.setRefreshing(false);
        }
    };


    /**
     * The host must call this to receive loading, ad and playback events. Until then those events
     * are dropped.
     */
    public void setListener(MainHotFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 트랜딩 화면 아이템 설정
     */
    private void initView() {
        // Binds every view and wires its handlers. refreshList runs last because it touches lv,
        // liveLv and adLayout, which must all be bound first.
        searchLayout = fv(R.id.button_search);
        searchLayout.setOnClickListener(view -> startActivity(new Intent(getActivity(), SearchActivity.class)));

        hotRadio = fv(R.id.radio_hot);
        hotRadio.setChecked(true);
        // Tapping the tab that is already selected does nothing, so a repeated tap starts no extra
        // download.
        hotRadio.setOnClickListener(view -> {
            if (selectedTab != TAB_HOT) {
                selectedTab = TAB_HOT;
                refreshList();
            }
        });
        liveRadio = fv(R.id.radio_live);
        liveRadio.setOnClickListener(view -> {
            if (selectedTab != TAB_LIVE) {
                selectedTab = TAB_LIVE;
                refreshList();
            }
        });
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        // The empty-state animation is told to repeat 10000 times rather than loop forever.
        emptyLottie.setRepeatCount(10000);

        refreshLayout = fv(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.red_a100);
        refreshLayout.setOnRefreshListener(refreshListener);

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        manager = new GridLayoutManager(getActivity(), 1);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_videos_hot, list, adapterListener);
        lv.setAdapter(adapter);

        liveLv = fv(R.id.lv_live);
        liveList = new ArrayList<>();
        liveManager = new GridLayoutManager(getActivity(), 1);
        liveLv.setLayoutManager(liveManager);
        // A tap on a live category hands its whole video list to the host. When the category's
        // video list is null, the tap does nothing.
        liveAdapter = new VideoCategoryAdapter(getActivity(), R.layout.item_live_category, liveList, new VideoCategoryAdapter.VideoCategoryAdapterListener() {
            @Override
            public void OnItemClick(int position, LiveVideoCategoryItem item) {
                if (item != null && item.getVideoCategoryLiveVideoList() != null) {
                    if (listener != null) {
                        listener.onPlayYoutubeLive(item.getVideoCategoryLiveVideoList());
                    }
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


        locationLayout = fv(R.id.layout_sel_location_hot);
        locationLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHotLocationSettings();
            }
        });

        // The location codes and icons are parallel arrays, matched by index. The icon at the
        // index whose code equals the saved location, ignoring case, is shown. With no match, the
        // image keeps its layout default.
        String[] codes = r.sa(R.array.locations);
        TypedArray arrayIcons;
        arrayIcons = getResources().obtainTypedArray(R.array.locations_icon);

        locationImage = fv(R.id.image_location_hot);
        for (int i = 0; i < codes.length; i++) {
            if (sp.getSettingLocations().equalsIgnoreCase(codes[i])) {
                locationImage.setImageResource(arrayIcons.getResourceId(i, -1));
            }
        }
        emptyLayout = fv(R.id.layout_empty_guide);

        adLayout = fv(R.id.layout_ad);
        // A tap on the banner hides it, records the time it was closed, opens or installs the
        // advertised app, then notifies the host.
        adLayout.setOnClickListener(view -> {
            adLayout.setVisibility(View.GONE);
            sp.setCloseHotAdAt(System.currentTimeMillis());
            launchApp(showAdInfoItem.getPackageName());
            if (listener != null) {
                listener.onClickedAd();
            }
        });

        adBigImage = fv(R.id.image_ad_big);
        adBigLayout = fv(R.id.layout_ad_big);
        // The big ad area does the same as the outer banner, so a tap anywhere on the ad behaves
        // the same way.
        adBigLayout.setOnClickListener(view -> {
            adLayout.setVisibility(View.GONE);
            sp.setCloseHotAdAt(System.currentTimeMillis());
            launchApp(showAdInfoItem.getPackageName());
            if (listener != null) {
                listener.onClickedAd();
            }
        });
        adBigIcon = fv(R.id.image_icon_ad_big);
        adBigTitle = fv(R.id.text_title_ad_big);
        adBigMessage = fv(R.id.text_message_ad_big);
        adBigCloseButton = fv(R.id.button_ad_close_big);
        // The close button only hides the banner and records the time; it launches nothing and
        // does not notify the host.
        adBigCloseButton.setOnClickListener(v -> {
            adLayout.setVisibility(View.GONE);
            sp.setCloseHotAdAt(System.currentTimeMillis());
        });

        refreshList();
    }

    /**
     * 해당 패키지가 설치 되었는지 확인
     *
     * @param pName: package name
     * @return 설치여부
     */
    private boolean getPackageList(String pName) {
        // Looks for an installed app among activities that appear in the launcher. The package is
        // matched by prefix, so "com.example" would also match "com.example.extra". Any exception
        // during the scan counts as not installed.
        boolean isInstall = false;
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppList = packageManager.queryIntentActivities(intent, 0);

        try {
            for (int i = 0; i < pkgAppList.size(); i++) {
                ResolveInfo appPackage = pkgAppList.get(i);
                if (appPackage.activityInfo.packageName.startsWith(pName)) {
                    isInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * 설치된 앱을 실행하고, 설치되지 않았으면 스토어 화면으로 이동
     *
     * @param packageName
     */
    private void launchApp(String packageName) {
        // Opens the installed app in a new task, or the store page built from Common.PLAYSTORE_URL
        // plus the package name. getLaunchIntentForPackage can return null. The addFlags call on
        // it then throws, and the catch falls back to the store page.
        try {
            if (getPackageList(packageName)) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri marketUri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            }
        } catch (Exception e) {
            Uri marketUri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(marketIntent);
        }
    }

    private void refreshMainList() {
        // A task can finish after the fragment is detached. Returning early keeps it from touching
        // the views without an activity.
        if (getActivity() == null) return;
        // The fetched videos are shuffled, so each load shows the same set in a different order.
        Collections.shuffle(list);
        // An empty result hides the list and shows the empty guide. Otherwise the list is scrolled
        // back to the top before the adapter is notified.
        boolean isEmpty = list.size() <= 0;
        lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            lv.scrollToPosition(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scrapes the trending page for the saved region and builds TodayVideosItem rows from the
     * videoRenderer objects in the ytInitialData script. Results are de-duplicated by video id,
     * and any failure in the request or page handling returns null.
     */
    class getHotVideos extends AsyncTask<Void, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(Void... ps) {
            ArrayList<TodayVideosItem> resultList = new ArrayList<>();
            resultList.clear();
            try {
                // The saved region code is upper-cased and sent as the gl query parameter of the
                // trending page URL.
                String location = sp.getSettingLocations().toUpperCase();
                String pageUrl = "https://www.youtube.com/trending?gl=" + location;
                Document doc = Jsoup.connect(pageUrl).get();
                if (doc == null)
                    return null;
                Elements elements = doc.select("script");
                for (Element element : elements) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            int startPosition = script.indexOf("{");
                            int endPosition = script.indexOf("window[\"ytInitialPlayerResponse\"]");
                            String cdata = script.substring(startPosition, endPosition);
                        } else {
                            // The text from the first "[{\"videoRenderer" onward is split on each
                            // "videoRenderer": key. The first piece holds no videoId and is
                            // skipped. A middle piece reads {...}},{ and dropping its last three
                            // characters leaves the {...} object. The piece that contains
                            // </script> is skipped.
                            int startPosition = script.indexOf("[{\"videoRenderer");
                            String cdata = script.substring(startPosition);
                            String[] split = cdata.split("\"videoRenderer\":");
                            if (split.length <= 0) continue;
                            for (int i = 0; i < split.length; i++) {
                                String json = split[i];
                                if (json.indexOf("videoId") >= 0 && json.indexOf("</script>") < 0) {
                                    String result = json.substring(0, json.length() - 3);
                                    // A piece that does not parse, or lacks one of the expected
                                    // keys, throws here. Only that video is skipped; the loop goes
                                    // on with the next piece.
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String videoId = jsonObject.getString("videoId");
                                        JSONArray thumbnailArray = jsonObject.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String imageUrl = "";
                                        if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                            imageUrl = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                        }
                                        String title = jsonObject.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        String viewCount = jsonObject.getJSONObject("viewCountText").getString("simpleText");
                                        String publishedTime = jsonObject.getJSONObject("publishedTimeText").getString("simpleText");

                                        // For example, a view count of "1.2M views" and a publish
                                        // time of "3 days ago" give "1.2M views • 3 days ago".
                                        String description = viewCount + " • " + publishedTime;

                                        TodayVideosItem item = new TodayVideosItem();
                                        item.setVideoId(videoId);
                                        // The stored thumbnail URL is built from the video id: the
                                        // maxresdefault WebP image on tablets and the sddefault
                                        // image otherwise.
                                        if (Util.isTablet(getActivity())) {
                                            imageUrl = String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId);
                                        } else {
                                            imageUrl = String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId);
                                        }
                                        item.setThumbnailHighUrl(imageUrl);
                                        item.setTitle(title);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        item.setDescription(description);

                                        // Linear, case-insensitive scan by video id, so a video
                                        // that appears twice on the page is added only once.
                                        boolean exist = false;
                                        for (int j = 0; j < resultList.size(); j++) {
                                            if (resultList.get(j).getVideoId().equalsIgnoreCase(videoId)) {
                                                exist = true;
                                                break;
                                            }
                                        }
                                        if (!exist) {
                                            resultList.add(item);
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
                // A network or parsing failure returns null. onPostExecute then clears the list,
                // and the empty guide is shown.
                e.printStackTrace();
                return null;
            }
            return resultList;
        }

        protected void onPostExecute(ArrayList<TodayVideosItem> result) {
            super.onPostExecute(result);
            // The list is cleared even when the result is null. A failed refresh therefore empties
            // the hot tab instead of keeping the old rows.
            if (list == null) {
                list = new ArrayList<>();
            }
            list.clear();
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
            refreshMainList();
            if (listener != null) {
                listener.onStopLoading();
            }
        }
    }

    /**
     * Scrapes the live channel page for the saved live region. It turns each richSectionRenderer
     * shelf into a LiveVideoCategoryItem that holds that shelf's videos and is summarised by its
     * first video.
     */
    class getLiveCategoryList extends AsyncTask<Void, Void, ArrayList<LiveVideoCategoryItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<LiveVideoCategoryItem> doInBackground(Void... ps) {
            ArrayList<LiveVideoCategoryItem> resultList = new ArrayList<>();
            resultList.clear();
            try {
                // The channel page URL carries the saved live region, upper-cased, as the gl query
                // parameter.
                String pageUrl = "https://www.youtube.com/channel/UC4R8DWoMoI7CAwX8_LjQHig?gl=" + sp.getSettingLiveLocations().toUpperCase();
                Document doc = Jsoup.connect(pageUrl).get();
                if (doc == null)
                    return null;
                Elements elements = doc.select("script");
                for (Element element : elements) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String cdata = "";
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // The JSON starts at the script's first "{". The window form ends
                            // where the player response assignment begins; the var form runs to
                            // the end of the script text.
                            int startPosition = script.indexOf("{");
                            int endPosition = script.indexOf("window[\"ytInitialPlayerResponse\"]");
                            cdata = script.substring(startPosition, endPosition);
                        } else {
                            int startPosition = script.indexOf("{");
                            cdata = script.substring(startPosition);
                        }
                        if (TextUtils.isEmpty(cdata)) continue;
                        cdata = cdata.trim();
                        // Cuts at the last ";". For `{...};</script>` that drops the trailing
                        // `;</script>` and keeps `{...}`, while semicolons inside the JSON come
                        // earlier and are kept.
                        String result = cdata.substring(0, cdata.lastIndexOf(";"));
                        // A missing key anywhere on this path throws to the outermost catch, and
                        // the whole task returns null.
                        JSONArray cdataArray = new JSONObject(result).getJSONObject("contents")
                                .getJSONObject("twoColumnBrowseResultsRenderer")
                                .getJSONArray("tabs")
                                .getJSONObject(0)
                                .getJSONObject("tabRenderer")
                                .getJSONObject("content")
                                .getJSONObject("richGridRenderer")
                                .getJSONArray("contents");
                        try {
                            for (int i = 0; i < cdataArray.length(); i++) {
                                try {
                                    // "richSectionRenderer"
                                    ArrayList<TodayVideosItem> videoList = new ArrayList<>();
                                    // Entries in the grid that are not richSectionRenderer objects
                                    // throw here and are skipped by the catch below.
                                    JSONObject contentJson = cdataArray.getJSONObject(i).getJSONObject("richSectionRenderer");
                                    JSONObject richShelfRenderer = contentJson.getJSONObject("content").getJSONObject("richShelfRenderer");
                                    String categoryTitle = "";
                                    String categoryUrl = "";
                                    // The title is read from simpleText when present, otherwise
                                    // from the first run. A title with neither leaves the category
                                    // title empty.
                                    if (richShelfRenderer.getJSONObject("title").has("simpleText")) {
                                        categoryTitle = richShelfRenderer.getJSONObject("title").getString("simpleText");
                                    } else if (richShelfRenderer.getJSONObject("title").has("runs")) {
                                        categoryTitle = richShelfRenderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }

                                    // Live URL
                                    categoryUrl = richShelfRenderer.getJSONObject("endpoint")
                                            .getJSONObject("commandMetadata")
                                            .getJSONObject("webCommandMetadata")
                                            .getString("url");

                                    // a video that fails to parse drops the whole category
                                    JSONArray contentsArray = richShelfRenderer.getJSONArray("contents");
                                    for (int k = 0; k < contentsArray.length(); k++) {
                                        // richItemRenderer
                                        JSONObject dataJson = contentsArray.getJSONObject(k).getJSONObject("richItemRenderer").getJSONObject("content").getJSONObject("videoRenderer");
                                        String title = "";
                                        if (dataJson.getJSONObject("title").has("simpleText")) {
                                            title = dataJson.getJSONObject("title").getString("simpleText");
                                        } else if (dataJson.getJSONObject("title").has("runs")) {
                                            title = dataJson.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }

                                        JSONArray thumbnailArray = dataJson.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String imageUrl = "";
                                        if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                            imageUrl = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                        }
                                        // The channel avatar URL is the last thumbnail under
                                        // channelThumbnailSupportedRenderers. It is stored through
                                        // setEtag and later becomes the category's medium URL.
                                        String etag = "";
                                        if (dataJson.has("channelThumbnailSupportedRenderers")) {
                                            thumbnailArray = dataJson.getJSONObject("channelThumbnailSupportedRenderers").getJSONObject("channelThumbnailWithLinkRenderer").getJSONObject("thumbnail").getJSONArray("thumbnails");
                                            if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                                etag = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                            }
                                        }
                                        String channelSubTitle = "";
                                        String channelSubId = "";
                                        // A malformed byline leaves the channel title and id
                                        // empty, and the video is still kept.
                                        try {
                                            if (dataJson.has("shortBylineText")) {
                                                channelSubTitle = dataJson.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getString("text");
                                                channelSubId = dataJson.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getJSONObject("navigationEndpoint").getJSONObject("browseEndpoint").getString("browseId");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String videoId = "";
                                        if (dataJson.has("videoId")) {
                                            videoId = dataJson.getString("videoId");
                                        }
                                        String description = "";
                                        try {
                                            if (dataJson.has("upcomingEventData")) {
                                                String startTime = dataJson.getJSONObject("upcomingEventData").getString("startTime");
                                                String upcomingText = dataJson.getJSONObject("upcomingEventData").getJSONObject("upcomingEventText").getJSONArray("runs").getJSONObject(0).getString("text");
                                                if (!TextUtils.isEmpty(startTime)) {
                                                    // startTime is in seconds and is multiplied by 1000
                                                    // to get milliseconds; for example "120" becomes
                                                    // 120000. Zero or a negative value leaves the
                                                    // description empty.
                                                    long startTimeMs = Long.parseLong(startTime) * 1000;
                                                    if (startTimeMs > 0) {
                                                        description = upcomingText + Util.getUpcomingDateString(startTimeMs);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A simpleText view count replaces any upcoming-event
                                        // text. Runs are appended to it instead; for example, runs
                                        // "1,234" and " watching" give "1,234 watching" when the
                                        // description is still empty.
                                        if (dataJson.has("viewCountText")) {
                                            JSONObject viewCountJson = dataJson.getJSONObject("viewCountText");
                                            if (viewCountJson.has("simpleText")) {
                                                description = viewCountJson.getString("simpleText");
                                            } else if (viewCountJson.has("runs")) {
                                                JSONArray runsArray = viewCountJson.getJSONArray("runs");
                                                for (int m = 0; m < runsArray.length(); m++) {
                                                    description += runsArray.getJSONObject(m).getString("text");
                                                }
                                            }
                                        }

                                        // The separator is added only when something is already
                                        // there. "10K views" plus "2 hours ago" gives "10K views •
                                        // 2 hours ago", while a bare publish time stays as is.
                                        if (dataJson.has("publishedTimeText")) {
                                            JSONObject viewCountJson = dataJson.getJSONObject("publishedTimeText");
                                            if (viewCountJson.has("simpleText")) {
                                                if (!TextUtils.isEmpty(description)) {
                                                    description += " • ";
                                                }
                                                description += viewCountJson.getString("simpleText");
                                            }
                                        }

                                        TodayVideosItem item = new TodayVideosItem();
                                        item.setVideoId(videoId);
                                        item.setThumbnailHighUrl(imageUrl);
                                        item.setTitle(title);
                                        item.setHistoryAt(System.currentTimeMillis());
                                        item.setChannelId(channelSubId);
                                        item.setChannelTitle(channelSubTitle);
                                        item.setDescription(description);
                                        item.setEtag(etag);
                                        videoList.add(item);
                                    }

                                    // The category is added even when it has no videos. In that
                                    // case its live title, thumbnails and video list are never
                                    // set.
                                    LiveVideoCategoryItem item = new LiveVideoCategoryItem();
                                    item.setVideoCategoryTitle(categoryTitle);
                                    item.setVideoCategoryLiveUrlDefault(categoryUrl);

                                    if (videoList.size() > 0) {
                                        TodayVideosItem firstItem = videoList.get(0);
                                        item.setVideoCategoryLiveTitle(firstItem.getTitle());
                                        item.setVideoCategoryLiveUrlHigh(firstItem.getThumbnailHighUrl());
                                        item.setVideoCategoryLiveDescription(firstItem.getDescription());
                                        item.setVideoCategoryLiveUrlMedium(firstItem.getEtag());
                                        item.setVideoCategoryLiveVideoList(videoList);
                                    }

                                    resultList.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returns on the first script that yields at least one category.
                            // Otherwise the loop moves on to the next script, and null is returned
                            // if none yields any.
                            if (resultList.size() > 0) {
                                return resultList;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return null;
        }

        protected void onPostExecute(ArrayList<LiveVideoCategoryItem> result) {
            // A null or empty result leaves liveList and the adapter untouched. The live tab never
            // shows the empty guide.
            if (result != null && result.size() > 0) {
                if (liveList == null) {
                    liveList = new ArrayList<>();
                }
                liveList.clear();
                liveList.addAll(result);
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
     * Loads the page URL given as its only parameter and collects gridVideoRenderer items from the
     * first shelf's horizontal list. Its result, empty or not, goes straight to onPlayYoutubeLive.
     */
    class getLiveChannelList extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... ps) {
            ArrayList<TodayVideosItem> resultList = new ArrayList<>();
            resultList.clear();
            try {
                String pageUrl = ps[0];
                Document doc = Jsoup.connect(pageUrl).get();
                if (doc == null)
                    return null;
                Elements elements = doc.select("script");
                for (Element element : elements) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String cdata = "";
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            int startPosition = script.indexOf("{");
                            int endPosition = script.indexOf("window[\"ytInitialPlayerResponse\"]");
                            cdata = script.substring(startPosition, endPosition);
                        } else {
                            int startPosition = script.indexOf("{");
                            cdata = script.substring(startPosition);
                        }
                        if (TextUtils.isEmpty(cdata)) continue;
                        cdata = cdata.trim();
                        String result = cdata.substring(0, cdata.lastIndexOf(";"));
                        // The path takes the first tab, the first section and the first shelf at
                        // each level. Items are read only from that shelf's horizontal list.
                        JSONArray cdataArray = new JSONObject(result)
                                .getJSONObject("contents")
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
                                .getJSONObject("shelfRenderer")
                                .getJSONObject("content")
                                .getJSONObject("horizontalListRenderer")
                                .getJSONArray("items");
                        for (int i = 0; i < cdataArray.length(); i++) {
                            try {
                                // Items that lack gridVideoRenderer, a videoId or a run title
                                // throw and are skipped, so one bad item does not end the loop.
                                JSONObject dataJson = cdataArray.getJSONObject(i).getJSONObject("gridVideoRenderer");
                                String videoId = dataJson.getString("videoId");
                                JSONArray thumbnails = dataJson.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                String imageUrl = "";
                                if (thumbnails != null && thumbnails.length() > 0) {
                                    imageUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                                }

                                String title = dataJson.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                String channelSubTitle = "";
                                String channelSubId = "";
                                try {
                                    if (dataJson.has("shortBylineText")) {
                                        channelSubTitle = dataJson.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getString("text");

                                        channelSubId = dataJson.getJSONObject("shortBylineText").getJSONArray("runs")
                                                .getJSONObject(0)
                                                .getJSONObject("navigationEndpoint")
                                                .getJSONObject("browseEndpoint")
                                                .getString("browseId");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                TodayVideosItem item = new TodayVideosItem();
                                item.setVideoId(videoId);
                                item.setThumbnailHighUrl(imageUrl);
                                item.setTitle(title);
                                item.setHistoryAt(System.currentTimeMillis());
                                item.setChannelId(channelSubId);
                                item.setChannelTitle(channelSubTitle);
                                resultList.add(item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops at the first script that produced items. If none did, the empty
                        // list is returned.
                        if (resultList.size() > 0) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in the request or the parsing is swallowed, so the list gathered so
                // far, possibly empty, is still returned.
                e.printStackTrace();
            }

            return resultList;
        }

        protected void onPostExecute(ArrayList<TodayVideosItem> result) {
            if (listener != null) {
                listener.onStopLoading();
            }
            if (listener != null) {
                listener.onPlayYoutubeLive(result);
            }
        }
    }

    /**
     * Counts PlayVideoTask attempts for the current tap. adapterListener resets it, and each
     * onPostExecute increments it before deciding whether to retry.
     */
    int repeat = 0;

    /**
     * Fetches the watch page of the tapped video and collects related videos from
     * secondaryResults. The tapped item is put first, so index 0 of the list passed to the host is
     * the video that was chosen.
     */
    private class PlayVideoTask extends AsyncTask<TodayVideosItem, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onStartLoading();
            }
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(TodayVideosItem... ps) {
            // A null argument returns null, which onPostExecute treats as final and stops loading
            // without a retry.
            if (ps[0] == null) return null;
            ArrayList<TodayVideosItem> resultList = new ArrayList<>();
            resultList.clear();
            try {

                String pageUrl = "https://www.youtube.com/watch?v=" + ps[0].getVideoId();
                Document doc = Jsoup.connect(pageUrl).get();
                if (doc == null)
                    return null;
                Elements elements = doc.select("script");
                for (Element element : elements) {
                    String script = element.toString();
                    if (script.indexOf("var ytInitialData") >= 0 || script.indexOf("window[\"ytInitialData\"]") >= 0) {
                        String cdata = "";
                        if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                            int startPosition = script.indexOf("{");
                            int endPosition = script.indexOf("window[\"ytInitialPlayerResponse\"]");
                            cdata = script.substring(startPosition, endPosition);
                        } else {
                            int startPosition = script.indexOf("{");
                            cdata = script.substring(startPosition);
                        }
                        if (TextUtils.isEmpty(cdata)) continue;
                        cdata = cdata.trim();
                        String result = cdata.substring(0, cdata.lastIndexOf(";"));
                        try {
                            JSONArray cdataArray = new JSONObject(result)
                                    .getJSONObject("contents")
                                    .getJSONObject("twoColumnWatchNextResults")
                                    .getJSONObject("secondaryResults")
                                    .getJSONObject("secondaryResults")
                                    .getJSONArray("results");
                            // Each result entry is tried as both renderer kinds. An entry that
                            // matches neither, or lacks a field, adds nothing.
                            for (int i = 0; i < cdataArray.length(); i++) {
                                try {
                                    JSONObject dataJson = cdataArray.getJSONObject(i).getJSONObject("videoPrimaryInfoRenderer");
                                    String videoId = dataJson.getString("videoId");
                                    String title = "";
                                    if (dataJson.getJSONObject("title").has("simpleText")) {
                                        title = dataJson.getJSONObject("title").getString("simpleText");
                                    } else if (dataJson.getJSONObject("title").has("runs")) {
                                        title = dataJson.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }
                                    // The description needs simpleText for both the view count and
                                    // the publish time. An entry with either missing throws and is
                                    // skipped.
                                    String description = dataJson.getJSONObject("viewCountText").getString("simpleText") + " • "
                                            + dataJson.getJSONObject("publishedTimeText").getString("simpleText");
                                    JSONArray thumbnails = dataJson.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String imageUrl = "";
                                    if (thumbnails != null && thumbnails.length() > 0) {
                                        imageUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                                    }
                                    TodayVideosItem item = new TodayVideosItem();
                                    item.setVideoId(videoId);
                                    item.setThumbnailHighUrl(imageUrl);
                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setHistoryAt(System.currentTimeMillis());
                                    resultList.add(item);
                                } catch (Exception e) {
                                    // not a videoPrimaryInfoRenderer entry
                                }
                                try {
                                    JSONObject dataJson = cdataArray.getJSONObject(i).getJSONObject("compactVideoRenderer");
                                    String videoId = dataJson.getString("videoId");
                                    String title = "";
                                    if (dataJson.getJSONObject("title").has("simpleText")) {
                                        title = dataJson.getJSONObject("title").getString("simpleText");
                                    } else if (dataJson.getJSONObject("title").has("runs")) {
                                        title = dataJson.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    }
                                    String description = dataJson.getJSONObject("viewCountText").getString("simpleText") + " • "
                                            + dataJson.getJSONObject("publishedTimeText").getString("simpleText");
                                    JSONArray thumbnails = dataJson.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String imageUrl = "";
                                    if (thumbnails != null && thumbnails.length() > 0) {
                                        imageUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                                    }
                                    TodayVideosItem item = new TodayVideosItem();
                                    item.setVideoId(videoId);
                                    item.setThumbnailHighUrl(imageUrl);
                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setHistoryAt(System.currentTimeMillis());
                                    resultList.add(item);
                                } catch (Exception e) {
                                    // not a compactVideoRenderer entry
                                }
                            }
                        } catch (Exception e) {
                            // unparsable data: keep what was collected and try the next script
                        }
                        // The tapped item is prepended only when related videos were found. A
                        // successful list therefore has at least two items, and an empty list
                        // means nothing was found.
                        if (resultList.size() > 0) {
                            resultList.add(0, ps[0]);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultList;
        }

        protected void onPostExecute(ArrayList<TodayVideosItem> result) {
            // Trace for one tap: failures bring repeat to 1, 2 and 3, and each starts another
            // task. At the fourth empty result repeat is 4, the first branch ends loading, and at
            // most four pages are fetched. A null result stops at once.
            repeat++;
            if (result == null || (repeat >= 4 && result.size() <= 0)) {
                if (listener != null) {
                    listener.onStopLoading();
                }
            } else if (result.size() <= 1 && repeat < 4) {
                // Each retry's onPreExecute calls onStartLoading again before the next page load.
                new PlayVideoTask().execute(videoItem);
            } else if (result.size() <= 1 && (repeat >= 4 && result.size() <= 0)) {
                if (listener != null) {
                    listener.onStopLoading();
                }
            } else {
                if (listener != null) {
                    // The list reaches the host with the tapped video first, followed by the
                    // related videos in page order.
                    listener.onPlayYoutubeVideo(result);
                }
            }
        }
    }

    /**
     * Callbacks the host implements to react to this fragment. All are called only when a listener
     * has been set.
     */
    public interface MainHotFragmentListener {

        /**
         * Called when the location area is tapped. The host is expected to answer through
         * setChangeHotLocation.
         */
        void onHotLocationSettings();

        void onChannelLocationSettings();

        /**
         * Called from onPreExecute of each task before its download starts.
         */
        void onStartLoading();

        /**
         * Called when a load ends or a location change begins. PlayVideoTask calls it only on its
         * stop branches, not before handing over a result.
         */
        void onStopLoading();

        /**
         * Called after an ad tap, once the app or its store page has been launched.
         */
        void onClickedAd();

        /**
         * Receives the tapped video at index 0 followed by its related videos.
         */
        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> videoList);

        /**
         * Receives a live category's video list, or the list from getLiveChannelList, which can be
         * empty or null.
         */
        void onPlayYoutubeLive(ArrayList<TodayVideosItem> videoList);
    }
}
