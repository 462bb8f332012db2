/*
 * Builds the library tab: a horizontal strip of the channels in the home group, entries to all
 * channels, channel search, playlists, watch history and rating the app, a count of today's
 * watched videos and shorts, and an ad banner drawn in one of two layouts. Each time the tab
 * becomes visible, setData reloads channels and history from the database, redraws the ad, and
 * starts one background task for each channel that has not been refreshed today. Each task reads
 * the channel's YouTube page for avatar and banner URLs and saves them with a new timestamp. On
 * the UI thread it then patches the matching row in the shared list when a URL changed.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ChannelDetailActivity;
import io.lanrilix.video.browser.ui.ChannelsActivity;
import io.lanrilix.video.browser.ui.HistoryVideosActivity;
import io.lanrilix.video.browser.ui.PlaylistActivity;
import io.lanrilix.video.browser.ui.SearchChannelActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainLibraryFragment extends BaseFragment {
    MainVideoFragmentListener listener;
    RecyclerView lv;
    ChannelAdapter adapter;
    ArrayList<ChannelItem> list;
    LinearLayoutManager manager;
    Button allButton;
    LinearLayout emptyChannelLayout;

    LinearLayout playlistLayout;
    LinearLayout todayVideosLayout;
    TextView todayVideosText;

    LinearLayout rateAppLayout;

    RelativeLayout adLayout;
    TextView adTitle;
    TextView adMessage;
    ImageButton adCloseButton;
    ImageView adIcon;
    ArrayList<AdInfoItem> adInfoItems;

    /**
     * The ad chosen by the latest refreshAdView. The banner's click handler reads this field when
     * tapped, so a later refresh changes which app a tap opens.
     */
    AdInfoItem showAdInfoItem;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
        // A tab tapped straight from afar is shown before its view exists; that hint comes again here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    /**
     * The pager can mark this tab visible before it is created (a tab chosen from afar), so the
     * hint is ignored until the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (lv == null) return;
        if (isVisibleToUser) {
            setData();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_library;
    }

    public void setListener(MainVideoFragmentListener listener) {
        this.listener = listener;
    }

    private void initView() {
        lv = fv(R.id.lv_channel);

        list = new ArrayList<>();
        manager = new LinearLayoutManager(getActivity());
        // Channels scroll sideways in a single row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv.setLayoutManager(manager);
        adapter = new ChannelAdapter(getActivity(), R.layout.item_channel_my_simple, list, new ChannelAdapter.ChannelAdapterListener() {
            @Override
            public void onStartDrag(ReAbstractViewHolder viewHolder) {

            }

            @Override
            public void OnItemClick(int pos, ChannelItem item) {
                // Delete mode is switched off in initView right after the adapter is built, so
                // taps open the channel unless something switches that mode on again.
                if (adapter.isDeleteMode())
                    return;


                if (item != null) {
                    Intent intent = new Intent(getActivity(), ChannelDetailActivity.class);
                    // The whole ChannelItem goes into the intent, which requires it to be
                    // Serializable or Parcelable for this putExtra overload to compile.
                    intent.putExtra("CHANNEL_ITEM", item);
                    startActivity(intent);
                }
            }

            @Override
            public void OnItemLongClick(int pos, ChannelItem item) {

            }

            @Override
            public void onAddButtonClick(int pos, ChannelItem item) {

            }

            @Override
            public void onDeleteButtonClick(int pos, ChannelItem item) {

            }
        });
        adapter.setDeleteMode(false);
        lv.setAdapter(adapter);

        allButton = fv(R.id.button_all);
        allButton.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChannelsActivity.class);
            startActivity(intent);
        });

        emptyChannelLayout = fv(R.id.button_empty_channel);
        emptyChannelLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SearchChannelActivity.class);
            startActivity(intent);
        });

        playlistLayout = fv(R.id.button_playlist);
        playlistLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PlaylistActivity.class);
            startActivity(intent);
        });

        todayVideosLayout = fv(R.id.button_today_videos);
        todayVideosLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), HistoryVideosActivity.class);
            startActivity(intent);
        });
        todayVideosText = fv(R.id.text_today_videos);

        rateAppLayout = fv(R.id.button_rate_app);
        rateAppLayout.setOnClickListener(v -> {
            if (listener != null)
                listener.onOpenRateApp();
        });
    }

    /**
     * Runs on every visible hint. It redraws the ad, refills the channel list, toggles the empty
     * state, starts the thumbnail checks and recounts today's history, in that order.
     */
    private void setData() {
        refreshAdView();

        if (db != null) {

            if (list == null) {
                list = new ArrayList<>();
            } else {
                list.clear();
            }


            List<ChannelItem> items = null;
            if (db != null) {
                // Only channels in the group with id "id_group_home" appear in this strip.
                items = db.getChannelItemsByGroup("id_group_home");

                if (items != null && items.size() > 0)
                    list.addAll(items);
            }


            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // With no channels, only the button that opens channel search is shown; with any
            // channel, the strip and the all-channels button replace it.
            boolean isEmpty = (list.size() <= 0);

            if(emptyChannelLayout != null)
                emptyChannelLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if(allButton != null)
                allButton.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
            if(lv != null)
                lv.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);

            // Must run after the list is refilled, because it picks stale channels from this list
            // and its tasks later write results back into it.
            checkThumbnail();



            //Today Videos
            ArrayList<TodayVideosItem> todays = new ArrayList<>();
            ArrayList<TodayVideosItem> todayVideos = new ArrayList<>();
            if (db != null) {
                List<TodayVideosItem> todayVideosItems = db.getTodayVideoItems();
                if (todayVideosItems != null && todayVideosItems.size() > 0)
                    todayVideos.addAll(todayVideosItems);
            }
            ArrayList<TodayVideosItem> historyList = new ArrayList<>();
            ArrayList<TodayVideosItem> shortList = new ArrayList<>();

            // A video counts as today's when its history time and the current time give the same
            // Util.getDay2 string, compared ignoring case.
            String todayDate = Util.getDay2(System.currentTimeMillis());
            for (TodayVideosItem item : todayVideos) {
                if (todayDate.equalsIgnoreCase(Util.getDay2(item.getHistoryAt()))) {
                    todays.add(item);

                    // Items of type "video_type_shorts" are counted as shorts, and every other
                    // item, including one with an empty type, counts as history. For example,
                    // three items from today, one of them shorts and one with no type, give
                    // history 2 and shorts 1.
                    if (!TextUtils.isEmpty(item.getVideoType()) && item.getVideoType().equalsIgnoreCase("video_type_shorts")) {
                        shortList.add(item);
                    } else {
                        historyList.add(item);
                    }
                }
            }




            if (todayVideosText != null)
                todayVideosText.setText(String.format(r.s(R.string.format_history), historyList.size(), shortList.size()));




        }
    }




    private void refreshAdView() {
        // Ads show only in debug mode or when the preference allows them; otherwise the method
        // returns and leaves both ad layouts untouched.
        if (!LogUtil.DEBUG_MODE && !sp.isShowHotAD())
            return;

        adInfoItems = app.getAdInfoItems();
        if (adInfoItems != null && adInfoItems.size() > 0) {
            // Walks backward so that remove(i) never shifts an item not yet checked. With three
            // items where indices 2 and 1 lack a big image, index 2 is removed, then index 1, and
            // index 0 stays.
            for (int i = adInfoItems.size() - 1; i >= 0; i--) {
                AdInfoItem item = adInfoItems.get(i);
                if (TextUtils.isEmpty(item.getBigImage())) {
                    adInfoItems.remove(i);
                }
            }

            if (adInfoItems.size() > 0) {
                // Picks any of the remaining ads with equal chance.
                int adIndex = new Random().nextInt(adInfoItems.size());
                showAdInfoItem = adInfoItems.get(adIndex);

                Random random = new Random();
                int layout = random.nextInt(100);
                // An even draw from 0 to 99 picks layout C and an odd one picks layout D, so each
                // has 50 of the 100 values. For example, 42 gives C and 17 gives D.
                boolean isC = (layout % 2 == 0);



                // Both layouts are hidden first so that, after repeated refreshes, only the layout
                // chosen this time is visible.
                fv(R.id.layout_ad_c).setVisibility(View.GONE);
                fv(R.id.layout_ad_d).setVisibility(View.GONE);
                adLayout = fv(isC ? R.id.layout_ad_c : R.id.layout_ad_d);
                adLayout.setVisibility(View.VISIBLE);
                // A tap hides the banner, records the close time in preferences, opens the
                // advertised app and then tells the host.
                adLayout.setOnClickListener(v -> {
                    adLayout.setVisibility(View.GONE);
                    sp.setBannerAdCloseAt(System.currentTimeMillis());
                    launchApp(showAdInfoItem.getPackageName());
                    if (listener != null)
                        listener.onClickedAd();
                });

                adIcon = fv(isC ? R.id.image_icon_ad_c : R.id.image_icon_ad_d);
                if (!TextUtils.isEmpty(showAdInfoItem.getIcon())) {
                    Glide.with(getActivity())
                            .load(showAdInfoItem.getIcon())
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(adIcon) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    // The icon is drawn with 5 dp rounded corners, converted to
                                    // pixels for the current screen.
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                    circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(5, getActivity()));
                                    adIcon.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                }
                adTitle = fv(isC ? R.id.text_title_ad_c : R.id.text_title_ad_d);
                // The title view shows the ad's message and the message view shows its
                // sub-message.
                adTitle.setText(showAdInfoItem.getMessage());
                adMessage = fv(isC ? R.id.text_message_ad_c : R.id.text_message_ad_d);
                adMessage.setText(showAdInfoItem.getSubMessage());

                adCloseButton = fv(isC ? R.id.button_ad_close_c : R.id.button_ad_close_d);
                // Closing records the same timestamp as a tap but opens nothing.
                adCloseButton.setOnClickListener(v -> {
                    adLayout.setVisibility(View.GONE);
                    sp.setBannerAdCloseAt(System.currentTimeMillis());
                });
            }


        }


    }


    /**
     * Returns true when the package name of any launcher activity starts with the given name.
     * Because this is a prefix match, "a.b" also matches an installed "a.b.c".
     */
    private boolean getPackageList(String packageName) {
        boolean isExist = false;

        PackageManager pkgMgr = getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = pkgMgr.queryIntentActivities(mainIntent, 0);
        try {
            for (int i = 0; i < mApps.size(); i++) {
                if (mApps.get(i).activityInfo.packageName.startsWith(packageName)) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            isExist = false;
        }
        return isExist;
    }

    private void launchApp(String packageName) {
        try {
            // An installed package is started in a new task; otherwise the store page at
            // Common.PLAYSTORE_URL plus the package name is opened.
            if (getPackageList(packageName)) {
                PackageManager manager = getActivity().getPackageManager();
                Intent intent = manager.getLaunchIntentForPackage(packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }








    /**
     * Callbacks the host installs through setListener: one after an ad tap and one for the
     * rate-app row.
     */
    public interface MainVideoFragmentListener {
        void onClickedAd();
        void onOpenRateApp();
    }




    /**
     * Tasks from the latest checkThumbnail call, kept so that the next call can cancel them.
     */
    getChannelThumbnail[] thumbnailAsyncs = null;

    private void checkThumbnail() {
        // Only tasks in the RUNNING state are cancelled. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so it does not patch the list afterward.
        if (thumbnailAsyncs != null) {
            for (getChannelThumbnail async : thumbnailAsyncs) {
                if (async.getStatus() == AsyncTask.Status.RUNNING)
                    async.cancel(true);
            }
        }




        if (list != null && list.size() > 0) {

            // channels not yet refreshed today
            ArrayList<ChannelItem> items = new ArrayList<>();
            String today = Util.getDay2(System.currentTimeMillis());
            for (ChannelItem channelItem : list) {
                // A channel is fresh when its stored published-at text contains today's
                // Util.getDay2 string; a channel with empty text is always treated as stale.
                if (TextUtils.isEmpty(channelItem.getChannelPublishedAt()) || channelItem.getChannelPublishedAt().indexOf(today) < 0) {
                    items.add(channelItem);
                }
            }


            if (items.size() > 0) {
                // The array is replaced on each call with one task per stale channel. With the
                // default execute, AsyncTask runs these tasks one after another on a shared serial
                // executor.
                thumbnailAsyncs = new getChannelThumbnail[items.size()];
                for (int i=0; i<items.size(); i++) {
                    thumbnailAsyncs[i] = new getChannelThumbnail();
                    thumbnailAsyncs[i].execute(items.get(i));
                }
            }

        }
    }



    class getChannelThumbnail extends AsyncTask<ChannelItem, Void, ChannelItem> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ChannelItem doInBackground(ChannelItem... strings) {
            // Each task handles exactly one channel, the first argument.
            ChannelItem channelItem = strings[0];
            if (channelItem == null)
                return null;


            String channelCUrl = "";
            // Type 1 builds the channel-id video URL, type 4 builds the user-name URL, and any
            // other type fetches the site's home page instead.
            if (channelItem.getChannelType() == 1) {
                channelCUrl = "https://www.youtube.com/channel/" + channelItem.getChannelCId() + "/videos?view=0&flow=list";
            } else if (channelItem.getChannelType() == 4) {
                channelCUrl = "https://www.youtube.com/user/" + channelItem.getChannelCId() + "/videos?view=0&flow=list";
            } else {
                channelCUrl = "https://www.youtube.com";
            }
            try {
                // Runs on the background thread, and any network or parsing error lands in the
                // catch below, so the task returns null.
                Document content = Jsoup.connect(channelCUrl).get();

                if (content != null) {
                    Elements elementScripts = content.select("script");

                    for (Element elementScript : elementScripts) {
                        String script = elementScript.toString();

                        // Looks for the script that assigns the page's initial data, in either of
                        // its two assignment forms.
                        if ((script.indexOf("var ytInitialData") >= 0) || (script.indexOf("window[\"ytInitialData\"]") >= 0)) {
                            String json = "";
                            if (script.indexOf("window[\"ytInitialData\"]") >= 0) {
                                // In the window form, the JSON runs from the first brace to the
                                // start of the player-response assignment; in the var form, it
                                // runs from the first brace to the end of the script text.
                                json = script.substring(script.indexOf("{"), script.indexOf("window[\"ytInitialPlayerResponse\"]"));
                            } else {
                                json = script.substring(script.indexOf("{"));
                            }

                            if (!TextUtils.isEmpty(json)) {

                                json = json.trim();
                                // Cuts at the last semicolon to drop the trailing ";" and anything
                                // after it, so "{...};</script>" becomes "{...}". Text with no
                                // semicolon makes substring throw, and the catch returns null.
                                json = json.substring(0, json.lastIndexOf(";"));




                                if (!TextUtils.isEmpty(json)) {
                                    JSONObject jsonObject = new JSONObject(json);

                                    // getJSONObject throws when header or c4TabbedHeaderRenderer
                                    // is missing, which also ends in the catch.
                                    JSONObject header = jsonObject.getJSONObject("header");
                                    JSONObject renderer = header.getJSONObject("c4TabbedHeaderRenderer");
                                    String bannerUrl = "";
                                    String avatarUrl = "";
                                    if (renderer.has("mobileBanner")) {
                                        JSONObject channelAvatar = renderer.getJSONObject("mobileBanner");
                                        JSONArray thumbnails = channelAvatar.getJSONArray("thumbnails");
                                        if (thumbnails != null && thumbnails.length() > 0) {
                                            // Takes the last entry of the thumbnails array.
                                            JSONObject thumbnail = thumbnails.getJSONObject(thumbnails.length() - 1);

                                            bannerUrl = "";
                                            if (thumbnail != null && thumbnail.has("url"))
                                                bannerUrl = thumbnail.getString("url");

                                            if (!TextUtils.isEmpty(bannerUrl) && bannerUrl.indexOf("https:") < 0)
                                                bannerUrl = "https:" + bannerUrl;
                                        }
                                    }

                                    if (renderer.has("avatar")) {
                                        JSONObject channelAvatar = renderer.getJSONObject("avatar");
                                        JSONArray thumbnails = channelAvatar.getJSONArray("thumbnails");
                                        if (thumbnails != null && thumbnails.length() > 0) {
                                            JSONObject thumbnail = thumbnails.getJSONObject(thumbnails.length() - 1);

                                            avatarUrl = "";
                                            if (thumbnail != null && thumbnail.has("url"))
                                                avatarUrl = thumbnail.getString("url");

                                            if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.indexOf("https:") < 0)
                                                avatarUrl = "https:" + avatarUrl;
                                        }
                                    }



                                    boolean isNeedUpdate = false;

                                    // Stored and fetched URLs are compared ignoring case, and an
                                    // empty stored URL always counts as a change.
                                    if (TextUtils.isEmpty(channelItem.getChannelThumbnailDUrl()) || !channelItem.getChannelThumbnailDUrl().equalsIgnoreCase(avatarUrl)) {
                                        isNeedUpdate = true;
                                        channelItem.setChannelThumbnailDUrl(avatarUrl);
                                    }

                                    if (TextUtils.isEmpty(channelItem.getChannelThumbnailHUrl()) || !channelItem.getChannelThumbnailHUrl().equalsIgnoreCase(bannerUrl)) {
                                        isNeedUpdate = true;
                                        channelItem.setChannelThumbnailHUrl(bannerUrl);
                                    }
                                    // The new timestamp is saved even when neither URL changed, so
                                    // checkThumbnail skips this channel until its day string no
                                    // longer matches.
                                    channelItem.setChannelPublishedAt(Util.getFullDateString(System.currentTimeMillis()));
                                    db.insertOrUpdateChannelItem(channelItem);

                                    // The item is returned only when a URL changed, so
                                    // onPostExecute updates the UI only in that case.
                                    if (isNeedUpdate) {
                                        return channelItem;
                                    }
                                    return null;
                                }
                            }

                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every failure path and every page without usable data ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(ChannelItem channelItem) {
            super.onPostExecute(channelItem);

            // Runs on the UI thread. It finds the row by channel id, ignoring case, because
            // setData may have rebuilt the list with new item objects since the task started. It
            // then copies both URLs into that row and redraws only that position.
            if (channelItem != null) {
                for (int i=0; i<list.size(); i++) {
                    if (list.get(i).getChannelId().equalsIgnoreCase(channelItem.getChannelId())) {
                        list.get(i).setChannelThumbnailHUrl(channelItem.getChannelThumbnailHUrl());
                        list.get(i).setChannelThumbnailDUrl(channelItem.getChannelThumbnailDUrl());
                        if (adapter != null)
                            adapter.notifyItemChanged(i);
                        // Stops at the first row whose id matches.
                        break;
                    }
                }
            }
        }
    }

}
