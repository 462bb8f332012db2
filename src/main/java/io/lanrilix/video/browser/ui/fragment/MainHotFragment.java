/*
 * Shows a trending-video feed scraped from the YouTube explore page for the saved region, with an
 * optional ad card, and passes a tapped video and its related videos to a host listener. Loading
 * runs refreshList, then getHotVideos (network in the background), then list, then
 * setFilterButtons. setFilterButtons copies list in shuffled order into filterList, which is what
 * the adapter draws. A tap goes from adapterListener to PlayVideoTask, which scrapes the watch
 * page for related videos and retries through the shared repeat and videoItem fields before
 * calling onPlayYoutubeVideo. Methods that touch views need initView to have run first;
 * refreshList and setUserVisibleHint return early while lv is null.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import io.lanrilix.video.browser.adapter.SearchResultAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.VideoImageView;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.data.TrendCategoryItem;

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

/**
 * Holds all state for one trending screen; the two AsyncTask subclasses are inner classes that
 * update its fields and views from onPostExecute.
 */
public class MainHotFragment extends BaseFragment {

    /**
     * Every fetched trending item for the current region, in page order; filled only by
     * getHotVideos.onPostExecute and read by setFilterButtons and by setUserVisibleHint to decide
     * whether a fetch is needed.
     */
    ArrayList<TodayVideosItem> list;
    /**
     * Shuffled copy of list that the adapter was built on; it is cleared and refilled in place so
     * the adapter keeps seeing the same object.
     */
    ArrayList<TodayVideosItem> filterList;
    /**
     * Last tapped item, kept so PlayVideoTask.onPostExecute can re-run the same request when a
     * retry is needed.
     */
    TodayVideosItem videoItem;
    LinearLayout guideLayout;
    /**
     * Ad entries taken from the app object; refreshAdView removes entries without a big image from
     * this list.
     */
    ArrayList<AdInfoItem> adInfoItems;
    /**
     * The ad picked at random for display; the ad card's click handler reads its package name.
     */
    AdInfoItem showAdInfoItem;
    RecyclerView lv;
    SearchResultAdapter adapter;
    LinearLayoutManager manager;
    SwipeRefreshLayout refreshLayout;

    MainHotFragmentListener listener;

    LinearLayout locationLayout;
    ImageView locationImage;
    Button musicTButton, newsTButton, movieTButton, gameTButton;

    LinearLayout adLayout;
    VideoImageView adBigImage;
    RelativeLayout adBigLayout;
    ImageView adBigIcon;
    TextView adBigTitle;
    TextView adBigMessage;
    ImageView adBigCloseButton;
    /**
     * Entries whose type 0 to 3 maps to the music, game, movie and news buttons in
     * setFilterButtons; getHotVideos creates or clears it before each fetch.
     */
    ArrayList<TrendCategoryItem> categoryItems;

    LottieAnimationView guideLottie;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lv == null)
            return;

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_hot;
    }

    /**
     * Views are bound here, and initView also starts the first fetch.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Loads the feed lazily: when the page becomes visible and nothing has been fetched yet,
     * refreshList runs. Before onCreateView has set lv, the hint is ignored entirely.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (lv == null)
            return;

        if (isVisibleToUser) {
            if (list == null || list.size() <= 0) {
                refreshList();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Switches the trending region: stops the host's loading indicator, stores the region code so
     * getHotVideos puts it in its query, swaps the flag icon and starts a new fetch. A null item
     * leaves everything unchanged, and unlike refreshList no new ad is picked.
     */
    public void setChangeHotLocation(LocationsItem item) {
        if (item == null)
            return;

        if (listener != null)
            listener.onStopLoading();

        sp.setSettingLocations(item.getCode());
        locationImage.setImageResource(item.getIconId());
        new getHotVideos().execute();
    }

    /**
     * Starts a background fetch of the feed and redraws the ad card. Each call starts a separate
     * getHotVideos task, and each task's onPostExecute clears and refills list, so the last task
     * to finish decides the contents.
     */
    public void refreshList() {

        if (lv == null)
            return;

        new getHotVideos().execute();
        refreshAdView();
    }

    /**
     * Shows the ad card only when the hot-ad setting is on and at least one ad has a non-empty big
     * image; otherwise the card is hidden.
     */
    private void refreshAdView()
    {
        boolean showAd = false;

        if(sp.isShowHotAD())
        {
            adInfoItems = app.getAdInfoItems();

            if(adInfoItems != null && adInfoItems.size() > 0)
            {
                showAd = true;
                // Walks backwards so removing entry i does not shift indices still to be checked;
                // with 3 entries where index 1 lacks a big image, i runs 2, 1 (removed), 0.
                for (int i = adInfoItems.size() - 1; i >= 0; i--) {
                    if (TextUtils.isEmpty(adInfoItems.get(i).getBigImage()))
                        adInfoItems.remove(i);
                }

                if(adInfoItems.size() <= 0)
                    showAd = false;
            }
        }

        // With showAd false, for example when every ad lacks a big image, the card is taken out of
        // the layout with GONE.
        adLayout.setVisibility(!showAd ? View.GONE : View.VISIBLE);

        if(showAd)
        {
            // nextInt(size) yields 0 to size-1, so with two remaining ads each is equally likely;
            // size is at least 1 here because showAd is true.
            int ran = new Random().nextInt(adInfoItems.size());
            showAdInfoItem = adInfoItems.get(ran);

            if(!TextUtils.isEmpty(showAdInfoItem.getIcon())) {

                // The icon is decoded to a bitmap and wrapped in a RoundedBitmapDrawable with 5 dp
                // corners, converted to pixels for the screen density.
                Glide.with(getLifecycleActivity())
                        .load(showAdInfoItem.getIcon())
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(adBigIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getLifecycleActivity().getResources(), resource);
                                circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(5, getLifecycleActivity()));
                                adBigIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            String imageUrl = showAdInfoItem.getBigImage();

            if (!TextUtils.isEmpty(imageUrl)) {
                // The big image value is a Firebase Storage URL, so it is first resolved to a
                // download URL that Glide then loads; if resolving fails, a gray placeholder is
                // set as the background instead.
                FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl).getDownloadUrl().addOnSuccessListener(uri -> {
                    Glide.with(getLifecycleActivity())
                            .load(uri.toString())
                            .centerCrop()
                            .into(adBigImage);
                }).addOnFailureListener(exception -> {
                    adBigImage.setBackgroundResource(R.drawable.ic_empty_video_gray_360_204);
                });
            }

            adBigMessage.setText(showAdInfoItem.getMessage());
            adBigTitle.setText(showAdInfoItem.getTitle());
        }
    }

    /**
     * Fetches the watch page of a tapped video and builds the list handed to the host: element 0
     * is the tapped or page-built item, followed by related videos. Network work runs in
     * doInBackground, and start and end are reported through the listener.
     */
    private class PlayVideoTask extends AsyncTask<TodayVideosItem, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(TodayVideosItem... videosItems) {

            // Only the first argument is used; a null item ends the task with null, which
            // onPostExecute treats as a stop.
            TodayVideosItem videoItemInfo = videosItems[0];

            if (videoItemInfo == null)
                return null;

            ArrayList<TodayVideosItem> nextList = new ArrayList<TodayVideosItem>();
            nextList.clear();

            try {

                // Jsoup downloads and parses the whole page synchronously, so this must stay off
                // the main thread.
                Document document = Jsoup.connect(
                        String.format("https://www.youtube.com/watch?v=%s",
                                videoItemInfo.getVideoId())).get();

                if (document == null)
                    return null;

                Elements Element;

                Element = document.select("script");
                for (org.jsoup.nodes.Element ee : Element) {
                    String str = ee.toString();
                    // The page embeds its initial state as JavaScript in a script tag, using one
                    // of two assignment forms; only such scripts are parsed.
                    if (str.indexOf("var ytInitialData") >= 0 || str.indexOf("window[\"ytInitialData\"]") >= 0) {

                        String jsonContent;

                        // For the window form, the JSON runs from the first '{' up to the
                        // player-response assignment that follows it in the same script; for the
                        // var form, it runs to the end of the script text.
                        if (str.indexOf("window[\"ytInitialData\"]") >= 0)
                            jsonContent = str.substring(str.indexOf("{"), str.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        else
                            jsonContent = str.substring(str.indexOf("{"));

                        if (TextUtils.isEmpty(jsonContent))
                            continue;

                        jsonContent = jsonContent.trim();
                        // Cuts at the last ';' to drop the statement terminator and whatever
                        // follows it, such as the closing tag, leaving text JSONObject can parse.
                        jsonContent = jsonContent.substring(0, jsonContent.lastIndexOf(";"));

                        try {
                            JSONObject rootJsonObject = new JSONObject(jsonContent);
                            // Related videos sit in the secondary results array; a missing key
                            // throws, is caught below, and leaves the HTML fallback to run.
                            JSONArray arry = rootJsonObject.getJSONObject("contents")
                                    .getJSONObject("twoColumnWatchNextResults")
                                    .getJSONObject("secondaryResults")
                                    .getJSONObject("secondaryResults")
                                    .getJSONArray("results");

                            for (int i = 0; i < arry.length(); i++) {
                                // Each result is tried as a primary-info renderer and as a compact
                                // video renderer in separate try blocks; a result matching neither
                                // shape throws in both and is skipped silently.
                                try {
                                    JSONObject object = arry.getJSONObject(i).getJSONObject("videoPrimaryInfoRenderer");
                                    String videoId = object.getString("videoId");
                                    String title = "";
                                    if(object.getJSONObject("title").has("simpleText"))
                                        title = object.getJSONObject("title").getString("simpleText");
                                    else if(object.getJSONObject("title").has("runs"))
                                        title = object.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    // The description reads "views • age" from the two simpleText
                                    // fields; if either field is missing, the whole result is
                                    // skipped.
                                    String description = object.getJSONObject("viewCountText").getString("simpleText") +
                                            " • " +
                                            object.getJSONObject("publishedTimeText").getString("simpleText");
                                    JSONArray thumbnails = object.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String thumbnailHighUrl = "";
                                    // The last entry of the thumbnails array is taken as the
                                    // largest one.
                                    if(thumbnails != null && thumbnails.length() > 0)
                                        thumbnailHighUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");

                                    TodayVideosItem item = new TodayVideosItem();
                                    item.setVideoId(videoId);
                                    item.setThumbnailHighUrl(thumbnailHighUrl);
                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setHistoryAt(System.currentTimeMillis());
                                    nextList.add(item);
                                }catch (Exception e)
                                {

                                }

                                try {
                                    JSONObject object = arry.getJSONObject(i).getJSONObject("compactVideoRenderer");
                                    String videoId = object.getString("videoId");
                                    String title = "";
                                    if(object.getJSONObject("title").has("simpleText"))
                                        title = object.getJSONObject("title").getString("simpleText");
                                    else if(object.getJSONObject("title").has("runs"))
                                        title = object.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                    String description = object.getJSONObject("viewCountText").getString("simpleText") +
                                            " • " +
                                            object.getJSONObject("publishedTimeText").getString("simpleText");
                                    JSONArray thumbnails = object.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                    String thumbnailHighUrl = "";
                                    if(thumbnails != null && thumbnails.length() > 0)
                                        thumbnailHighUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");

                                    TodayVideosItem item = new TodayVideosItem();
                                    item.setVideoId(videoId);
                                    item.setThumbnailHighUrl(thumbnailHighUrl);
                                    item.setTitle(title);
                                    item.setDescription(description);
                                    item.setHistoryAt(System.currentTimeMillis());
                                    nextList.add(item);
                                }catch (Exception e)
                                {

                                }
                            }

                            // The tapped item is put at index 0, ahead of the related videos, so 5
                            // related results give the host 6 items.
                            if (nextList.size() > 0) {
                                nextList.add(0, videoItemInfo);
                                return nextList;
                            }

                        } catch (Exception e) {
                        }
                    }
                }

                // Fallback for pages without the JSON state: reads an older HTML layout through
                // CSS selectors.
                Element curContent = document.body();
                TodayVideosItem curItem = new TodayVideosItem();
                // Channel id, name and avatar are copied only when non-empty, so missing header
                // attributes leave the defaults of a new item.
                Element channelElement = curContent.select("div[id=watch7-user-header]").first();

                if (channelElement != null) {
                    String _channelId = channelElement.select("a").attr("href");
                    String _channelTitle = channelElement.select("img").attr("alt");
                    String _thumbnailMediumUrl = channelElement.select("img").attr("data-thumb");

                    if (!TextUtils.isEmpty(_channelId))
                        curItem.setChannelId(_channelId);
                    if (!TextUtils.isEmpty(_channelTitle))
                        curItem.setChannelTitle(_channelTitle);
                    if (!TextUtils.isEmpty(_thumbnailMediumUrl))
                        curItem.setThumbnailMediumUrl(_thumbnailMediumUrl);
                }

                curItem.setVideoId(videoItemInfo.getVideoId());
                // The thumbnail URL is built from the video id with a fixed template, not read
                // from the page.
                curItem.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", videoItemInfo.getVideoId()));
                curItem.setTitle(curContent.select("h1[class=watch-title-container]").text());
                curItem.setHistoryAt(System.currentTimeMillis());
                // This page-built item is first in the fallback list, so the list has at least one
                // element once this line runs.
                nextList.add(curItem);

                // The class selector must equal the attribute value exactly, including its double
                // space, so any change in class order or spacing yields no related items.
                Elements relatedList = curContent.select("li[class=video-list-item related-list-item  show-video-time related-list-item-compact-video]");
                for (org.jsoup.nodes.Element relatedElement : relatedList) {

                    String videoId = relatedElement.select("a").attr("href");
                    videoId = Util.extractYTId(videoId);
                    String title = relatedElement.select("a").attr("title");
                    // first() returns null when the span is absent; the resulting exception ends
                    // the loop through the outer catch, which returns the items gathered so far.
                    String chTitle = relatedElement.select("span[class=stat attribution]").first().text();
                    String vViews = relatedElement.select("span[class=stat view-count]").first().text();
                    String description = relatedElement.select("span[class=accessible-description]").first().text();

                    // Builds the description as "channel / views", or just the view text when the
                    // channel name is empty; an empty view text leaves the channel name as it is.
                    if (!TextUtils.isEmpty(vViews)) {
                        if (TextUtils.isEmpty(chTitle))
                            chTitle = vViews;
                        else
                            chTitle += " / " + vViews;
                    }

                    TodayVideosItem item = new TodayVideosItem();
                    item.setVideoId(videoId);
                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/hqdefault.webp", videoId));
                    item.setTitle(title);
                    item.setDescription(chTitle);
                    item.setHistoryAt(System.currentTimeMillis());
                    nextList.add(item);
                }

                return nextList;
            } catch (Exception e) {
                // Network or parse errors are logged, and the partly filled list is returned,
                // possibly empty, which onPostExecute counts as a failed attempt.
                e.printStackTrace();
            }

            return nextList;
        }

        /**
         * repeat counts results since the last tap. Trace from a tap: repeat becomes 1, and null
         * stops at once. A list of at most one item starts another attempt while repeat is below
         * 4. On the fourth result, an empty list stops loading while a single-item list goes on.
         * Anything longer goes to onPlayYoutubeVideo.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> videosItems) {

            repeat++;
            if (videosItems == null || (repeat >= 4 && videosItems.size() <= 0)) {
                if (listener != null)
                    listener.onStopLoading();
                return;
            }

            if (videosItems.size() <= 1 && repeat < 4) {
                // The retry reuses the videoItem field, not this task's argument; both are the
                // tapped item unless another tap has happened since.
                new PlayVideoTask().execute(videoItem);
                return;
            }

            if (videosItems.size() <= 1 && (repeat < 4 || videosItems.size() <= 0)) {
                if (listener != null)
                    listener.onStopLoading();
                return;
            }

            if (listener != null)
                listener.onPlayYoutubeVideo(videosItems);
        }
    }

    /**
     * The host sets this to receive loading, playback and region-setting callbacks; every call
     * site checks for null, so an unset listener just drops them.
     */
    public void setListener(MainHotFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Binds views and wires handlers; refreshList comes last because refreshAdView writes to the
     * ad views looked up above it.
     */
    private void initView() {
        refreshLayout = fv(R.id.layout_refresh);
        refreshLayout.setColorSchemeResources(R.color.red_a100);
        refreshLayout.setOnRefreshListener(refreshListener);

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        filterList  = new ArrayList<>();
        // One-column grid; setSpanCount swaps in a manager with more columns.
        manager = new GridLayoutManager(getLifecycleActivity(), 1);
        lv.setLayoutManager(manager);

        // The adapter is given filterList, not list, so only what setFilterButtons copies in is
        // drawn.
        adapter = new SearchResultAdapter(
                getLifecycleActivity(),
                R.layout.item_videos_hot,
                filterList, adapterListener);
        lv.setAdapter(adapter);

        locationLayout = fv(R.id.layout_sel_location_hot);
        locationLayout.setOnClickListener(view -> { if(listener != null) listener.onHotLocationSettings(); });

        // The locations string array and the locations_icon typed array are read as parallel
        // arrays: the index whose code matches the saved region, ignoring case, selects the icon.
        // If none match, the layout's default image stays.
        String[] locations = r.sa(R.array.locations);
        TypedArray imgs = getResources().obtainTypedArray(R.array.locations_icon);
        locationImage = fv(R.id.image_location_hot);
        for(int i = 0; i < locations.length; i++)
        {
            if(sp.getSettingLocations().equalsIgnoreCase(locations[i])) {
                locationImage.setImageResource(imgs.getResourceId(i, -1));
            }
        }

        musicTButton = fv(R.id.button_category_music);
        musicTButton.setOnClickListener(toggleButtonClickListener);
        gameTButton = fv(R.id.button_category_game);
        gameTButton.setOnClickListener(toggleButtonClickListener);
        movieTButton = fv(R.id.button_category_movie);
        movieTButton.setOnClickListener(toggleButtonClickListener);
        newsTButton = fv(R.id.button_category_news);
        newsTButton.setOnClickListener(toggleButtonClickListener);

        guideLayout = fv(R.id.layout_filter_guide);
        guideLottie = fv(R.id.lottie_filter_guide);

        adLayout = fv(R.id.layout_ad);
        // Tapping anywhere on the ad card hides it, stores the close time and opens or installs
        // the advertised app; refreshAdView sets showAdInfoItem whenever it shows the card.
        adLayout.setOnClickListener(view -> {
            adLayout.setVisibility(View.GONE);
            sp.setCloseHotAdAt(System.currentTimeMillis());
            launchApp(showAdInfoItem.getPackageName());
        });
        adBigImage = fv(R.id.image_ad_big);
        adBigLayout = fv(R.id.layout_ad_big);
        adBigIcon = fv(R.id.image_icon_ad_big);
        adBigTitle = fv(R.id.text_title_ad_big);
        adBigMessage = fv(R.id.text_message_ad_big);
        adBigCloseButton = fv(R.id.button_ad_close_big);

        // The close button only hides the card and stores the close time; nothing is launched.
        adBigCloseButton.setOnClickListener(view -> {
            adLayout.setVisibility(View.GONE);
            sp.setCloseHotAdAt(System.currentTimeMillis());
        });


        refreshList();
    }

    /**
     * Reports whether any launcher activity's package name starts with the given name; matching by
     * prefix means "a.b" also matches an installed "a.bc".
     */
    private boolean getPackageList(String packageName) {
        PackageManager pm = getLifecycleActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only apps with a main launcher activity are listed, so an installed app without one
        // counts as not installed.
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        boolean isInstalled = false;
        try {
            for (int i = 0; i < pkgAppsList.size(); i++) {
                ResolveInfo resolveInfo = pkgAppsList.get(i);
                String pName = resolveInfo.activityInfo.packageName;
                if (pName.startsWith(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return isInstalled;
    }

    /**
     * Starts the app if getPackageList finds it, otherwise opens the store page built from
     * Common.PLAYSTORE_URL plus the package name. Any exception, such as one from a null launch
     * intent, also falls back to the store page.
     */
    private void launchApp(String packageName) {

        try {
            if (getPackageList(packageName)) {
                Intent intent = getLifecycleActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL  + packageName);
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goMarket);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds filterList from list in a new random order, restyles the four category buttons from
     * their saved toggles and switches between the list and the empty-state guide. Runs after each
     * fetch and each toggle.
     */
    private void setFilterButtons()
    {
        if(getLifecycleActivity() == null)
            return;

        boolean isMusic = sp.isHotCategoryMusic();
        boolean isGame = sp.isHotCategoryGame();
        boolean isMovie = sp.isHotCategoryMovie();
        boolean isNews = sp.isHotCategoryNews();

        if (filterList == null)
            filterList = new ArrayList<>();

        // Cleared and refilled in place, so the adapter bound to this list sees the new contents
        // after notifyDataSetChanged.
        filterList.clear();

        for(TodayVideosItem item : list) {
            filterList.add(item);
        }

        Collections.shuffle(filterList);

        // Each button is blue, red, violet or green with white text when its toggle is on, and
        // gray with gray text when off; style 1 is bold and 0 normal, as in Typeface.
        musicTButton.setBackgroundResource(isMusic ? R.drawable.ripple_effect_filter_blue_round : R.drawable.ripple_effect_filter_gray_round);
        musicTButton.setTextColor(ContextCompat.getColor(getLifecycleActivity(), isMusic ? R.color.white_a100 :R.color.gray4_a100));
        musicTButton.setTypeface(musicTButton.getTypeface(), isMusic ? 1:0);
        // Buttons are hidden first and shown again only for a category entry of matching type,
        // which also supplies the button text.
        musicTButton.setVisibility(View.GONE);
        gameTButton.setBackgroundResource(isGame ? R.drawable.ripple_effect_filter_red_round : R.drawable.ripple_effect_filter_gray_round);
        gameTButton.setTextColor(ContextCompat.getColor(getLifecycleActivity(), isGame ? R.color.white_a100 :R.color.gray4_a100));
        gameTButton.setTypeface(musicTButton.getTypeface(), isGame ? 1:0);
        gameTButton.setVisibility(View.GONE);
        movieTButton.setBackgroundResource(isMovie ? R.drawable.ripple_effect_filter_violet_round : R.drawable.ripple_effect_filter_gray_round);
        movieTButton.setTextColor(ContextCompat.getColor(getLifecycleActivity(), isMovie ? R.color.white_a100 :R.color.gray4_a100));
        movieTButton.setTypeface(musicTButton.getTypeface(), isMovie ? 1:0);
        movieTButton.setVisibility(View.GONE);
        newsTButton.setBackgroundResource(isNews ? R.drawable.ripple_effect_filter_green_round : R.drawable.ripple_effect_filter_gray_round);
        newsTButton.setTextColor(ContextCompat.getColor(getLifecycleActivity(), isNews ? R.color.white_a100 :R.color.gray4_a100));
        newsTButton.setTypeface(musicTButton.getTypeface(), isNews ? 1:0);
        newsTButton.setVisibility(View.GONE);

        for(TrendCategoryItem item : categoryItems)
        {
            if(item.getType() == 0)
            {
                musicTButton.setVisibility(View.VISIBLE);
                musicTButton.setText(item.getTitle());
            }
            else if(item.getType() == 1)
            {
                gameTButton.setVisibility(View.VISIBLE);
                gameTButton.setText(item.getTitle());
            }
            else if(item.getType() == 2)
            {
                movieTButton.setVisibility(View.VISIBLE);
                movieTButton.setText(item.getTitle());
            }
            else if(item.getType() == 3)
            {
                newsTButton.setVisibility(View.VISIBLE);
                newsTButton.setText(item.getTitle());
            }
        }

        // An empty filterList hides the list and shows the animated guide, looping up to 1000
        // repeats; otherwise the list scrolls to the top and the adapter is told its data changed.
        boolean isFilterEmpty = filterList.size() <= 0;

        lv.setVisibility(isFilterEmpty ? View.GONE : View.VISIBLE);
        guideLayout.setVisibility(isFilterEmpty ? View.VISIBLE : View.GONE);

        if(!isFilterEmpty)
        {
            lv.scrollToPosition(0);
            guideLottie.cancelAnimation();
            if(adapter!=null) adapter.notifyDataSetChanged();
        }
        else
        {
            guideLottie.playAnimation();
            guideLottie.setRepeatCount(1000);
        }
    }

    /**
     * Picks columns from the orientation constants (1 portrait, 2 landscape): one in portrait, two
     * on tablets in portrait, and two in landscape; any other value keeps one. It replaces the
     * layout manager and refetches the feed.
     */
    private void setSpanCount(int orientation) {

        int spans = 1;

        if (orientation == 1)
            spans = !Util.isTablet(getLifecycleActivity()) ? 1 : 2;
        else if (orientation == 2)
            spans = 2;

        manager = new GridLayoutManager(getLifecycleActivity(), spans);
        lv.setLayoutManager(manager);
        refreshList();
    }

    SearchResultAdapter.SearchResultAdapterListener adapterListener = new SearchResultAdapter.SearchResultAdapterListener() {

        // Remembers the item and resets repeat to 0 before starting a fresh PlayVideoTask, so each
        // tap gets its own budget of four attempts.
        @Override
        public void OnItemClick(int pos, TodayVideosItem item) {
            if(item != null) {
                videoItem = item;
                repeat = 0;
                new PlayVideoTask().execute(item);
            }
        }

        @Override
        public void OnItemLongClick(int pos, TodayVideosItem item) {

        }

        @Override
        public void onStartDrag(ReAbstractViewHolder vh) {

        }

        @Override
        public void onAdCloseButtonClick(int pos) {

        }
    };

    /**
     * The spinner is turned off right away; progress is shown to the host through onStartLoading
     * and onStopLoading instead.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
            {

                @Override
                public void onRefresh() {
                    refreshList();
                    refreshLayout.setRefreshing(false);
                }
            };


    /**
     * Fetches the region's trending page and turns its video renderers into items. Returns the
     * list on success, possibly empty, and null on any exception outside the per-item handling.
     */
    class getHotVideos extends AsyncTask<Void, Void, ArrayList<TodayVideosItem>> {

        @Override
        protected void onPreExecute() {
            if (listener != null)
                listener.onStartLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(Void... params) {

            // categoryItems is created or emptied here, on the background thread, before each
            // fetch.
            if(categoryItems == null)
                categoryItems = new ArrayList<>();
            else
                categoryItems.clear();

            ArrayList<TodayVideosItem> nextList = new ArrayList<TodayVideosItem>();
            nextList.clear();

            try {
                // The stored region code is upper-cased and passed as the gl query parameter, so a
                // saved "us" requests "US".
                Document document = Jsoup.connect(String.format("https://www.youtube.com/feed/explore?gl=%s", sp.getSettingLocations().toUpperCase())).get();

                if (document == null)
                    return null;

                Elements Element;

                Element = document.select("script");
                for (org.jsoup.nodes.Element ee : Element) {
                    String str = ee.toString();
                    if (str.indexOf("var ytInitialData") >= 0 || str.indexOf("window[\"ytInitialData\"]") >= 0) {

                        String jsonContent;

                        if (str.indexOf("window[\"ytInitialData\"]") >= 0)
                            jsonContent = str.substring(str.indexOf("{"), str.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        else
                            jsonContent = str.substring(str.indexOf("{"));

                        if (TextUtils.isEmpty(jsonContent))
                            continue;

                        jsonContent = jsonContent.trim();
                        jsonContent = jsonContent.substring(0, jsonContent.lastIndexOf(";"));

                        JSONObject rootJsonObject = new JSONObject(jsonContent);

                        // The path goes through the first tab's section list; the last section's
                        // first shelf holds the trending items. A change in this structure throws,
                        // and the task returns null.
                        JSONArray arry = rootJsonObject.getJSONObject("contents")
                                .getJSONObject("twoColumnBrowseResultsRenderer")
                                .getJSONArray("tabs")
                                .getJSONObject(0)
                                .getJSONObject("tabRenderer")
                                .getJSONObject("content")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents");

                        JSONArray itemSectionRendererContentJSONArray = arry.getJSONObject(arry.length() - 1)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents");

                        JSONArray shelfRendererContentJSONArray = itemSectionRendererContentJSONArray.getJSONObject(0)
                                .getJSONObject("shelfRenderer")
                                .getJSONObject("content")
                                .getJSONObject("expandedShelfContentsRenderer")
                                .getJSONArray("items");

                        for (int i = 0; i < shelfRendererContentJSONArray.length(); i++) {
                            try {
                                // Items that are not video renderers, or that lack any field read
                                // here, are skipped silently.
                                JSONObject videoRendererJSONObject = shelfRendererContentJSONArray.getJSONObject(i).getJSONObject("videoRenderer");

                                String videoId = videoRendererJSONObject.getString("videoId");
                                JSONArray thumbnails = videoRendererJSONObject.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                String thumbnailHighUrl = "";
                                if(thumbnails != null && thumbnails.length() > 0)
                                    thumbnailHighUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                                String title = videoRendererJSONObject.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                String description = videoRendererJSONObject.getJSONObject("viewCountText").getString("simpleText") +
                                        " • " +
                                        videoRendererJSONObject.getJSONObject("publishedTimeText").getString("simpleText");
                                // The duration text is stored in the item's etag field.
                                String length =  videoRendererJSONObject.getJSONObject("lengthText").getString("simpleText");

                                TodayVideosItem item = new TodayVideosItem();
                                item.setVideoId(videoId);
                                // The thumbnail read above is replaced by a URL built from the
                                // video id: the max-resolution variant on tablets and the
                                // standard-definition one otherwise.
                                if(Util.isTablet(getLifecycleActivity()))
                                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/maxresdefault.webp", videoId));
                                else
                                    item.setThumbnailHighUrl(String.format("https://i.ytimg.com/vi_webp/%s/sddefault.webp", videoId));
                                item.setTitle(title);
                                item.setHistoryAt(System.currentTimeMillis());
                                item.setDescription(description);
                                item.setEtag(length);
                                nextList.add(item);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                return nextList;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Replaces list with the result; a null or empty result leaves it empty, which makes
         * setFilterButtons show the guide. Loading is then reported finished.
         */
        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> items) {
            super.onPostExecute(items);

            if (list == null)
                list = new ArrayList<>();

            list.clear();

            if (items != null && items.size() > 0) {
                list.addAll(items);
            }

            setFilterButtons();

            if (listener != null)
                listener.onStopLoading();
        }
    }

    /**
     * Flips the saved flag for the tapped category and redraws through setFilterButtons, which
     * also reshuffles the visible list.
     */
    View.OnClickListener toggleButtonClickListener = (view) -> {
        if (view.getId() == R.id.button_category_music)
            sp.toggleHotCategoryMusic();
        else if (view.getId() == R.id.button_category_game)
            sp.toggleHotCategoryGame();
        else if (view.getId() == R.id.button_category_movie)
            sp.toggleHotCategoryMovie();
        else if (view.getId() == R.id.button_category_news)
            sp.toggleHotCategoryNews();
        setFilterButtons();
    };

    /**
     * Count of PlayVideoTask results since the last tap; onPostExecute stops retrying once it
     * reaches 4.
     */
    int repeat = 0;
    /**
     * Callbacks the host implements; this fragment calls onStartLoading, onStopLoading,
     * onPlayYoutubeVideo and onHotLocationSettings.
     */
    public interface MainHotFragmentListener {
        void onStartLoading();

        void onStopLoading();

        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> videos);

        void onPlayYoutubeLive(ArrayList<TodayVideosItem> videos);

        void onHotLocationSettings();

        void onChannelLocationSettings();
    }
}
