/*
 * Shows the playing video's title, channel card, playback controls and a drag-and-swipe playlist,
 * and reports user actions to a host through PlaylistFragmentListener. The host pushes state in
 * with refreshList, loaded or loadFailed, setVideoTime, setVideoControl and setType. Two lists are
 * kept: list holds the rows the adapter shows, with ad rows mixed in, and videoIds holds the play
 * order that next, prev and getNextVideoId walk from the playing id. When a loaded row has no
 * channel thumbnail, GetChannelData fetches the video's watch page in the background and fills in
 * the channel card. initView must run before the other public methods, because most of them touch
 * views without a null check.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ChannelDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PlaylistFragment extends BaseFragment
{
    /**
     * Chosen from an item's kind: "LIVE" maps to TYPE_LIVE, anything else to TYPE_VIDEO. setType
     * then shows or hides the matching controls.
     */
    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_LIVE = 1;

    /**
     * Stored in modeRepeat. The repeat button steps NONE to LOOP to ONCE and back to NONE, so the
     * order on screen is not the numeric order.
     */
    public final static int REPEAT_NONE = 0;
    public final static int REPEAT_ONCE = 1;
    public final static int REPEAT_LOOP = 2;

    /**
     * Stored in modeShuffle. setShuffleMode reads it to pick between list order and a shuffled
     * videoIds.
     */
    public final static int SHUFFLE_OFF = 0;
    public final static int SHUFFLE_ON = 1;

    /**
     * Callbacks to the host. The ids passed to onPrevButtonClicked and onNextButtonClicked are
     * already resolved from videoIds, so the host only has to play them and then call loaded.
     */
    public interface PlaylistFragmentListener
    {
        void onChangedVideo(String id);
        void onPlayButtonClicked();
        void onPrevButtonClicked(String id);
        void onNextButtonClicked(String id);
        void onSeekMoved(int val);
        void onMiniButtonClick();
        void onFullScreenButtonClicked();
        void onAddedFavoriteVideo();
        void onAddedChannel();
        void onChangedPlaylist(ArrayList<String> vids);
        void onClickedAd();
        void onAddPlaylistButtonClicked(PlaylistVideoItem item);

        boolean isPlaying();
    }

    TextView mainText;
    TextView subText;
    TextView liveText;
    ImageView subscriptionsImage;
    ImageButton miniButton;
    ImageButton repeatButton;
    ImageButton shuffleButton;
    ImageButton playlistAddButton;
    LinearLayout channelLayout;
    LinearLayout channelDetailButton;
    ImageView channelImage;
    TextView channelText;
    TextView channelSubText;
    Button channelAddButton;

    SeekBar timeSeekbar;
    TextView currentText;
    TextView durationText;
    ImageButton fullscreenButton;

    ImageButton prevButton;
    ImageButton nextButton;
    ImageButton playButton;

    /**
     * Play order. With shuffle off it holds the ids of list in row order, ad ids included. With
     * shuffle on it holds the same ids in random order, so an index here is not a row index.
     */
    ArrayList<String> videoIds;
    /**
     * The same object is handed to VideoAdapter in initView, so refreshList clears and refills it
     * instead of replacing it, and the adapter keeps seeing the current rows.
     */
    ArrayList<TodayVideosItem> list;
    RecyclerView lv;
    VideoAdapter adapter;
    int selectedIndex;
    LinearLayoutManager manager;
    ItemTouchHelper helper;

    /**
     * Both modes are overwritten in initView with the values read from sp.
     */
    int modeRepeat = REPEAT_NONE;
    int modeShuffle = SHUFFLE_OFF;

    /**
     * Id of the playing video, or "" when none. loaded and loadFailed set it, and deletePlayNext
     * clears it before deleting.
     */
    String curVideoId = "";
    /**
     * Fallback used by curTrack when curVideoId is not in videoIds. Clicks, loaded and loadFailed
     * store a row index here, while moveItem and deleteItem store the playing id's index in
     * videoIds.
     */
    int curIndex = 0;
    int curType = TYPE_VIDEO;
    /**
     * Row last visited by loaded or loadFailed. The add-to-playlist and add-channel buttons act on
     * it.
     */
    TodayVideosItem currentItem;
    /**
     * Channel shown in the card. It is either the stored ChannelItem found for the video's channel
     * id or a new unsaved one built from the row, and the detail button opens it.
     */
    ChannelItem currChannelItem;
    /**
     * showAdInfoItem is the ad chosen for the last ad slot filled by refreshList. adInfoItems
     * holds the ads returned by app.getAdInfoItems() after those without a big image are removed.
     */
    AdInfoItem showAdInfoItem;
    ArrayList<AdInfoItem> adInfoItems;

    PlaylistFragmentListener listener;
    LinearLayout rootLayout;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_playlist;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState)
    {
        // Every view field is assigned inside initView.
        initView();
    }

    /**
     * Wires the views and their handlers. The order matters in places: the adapter's drag callback
     * uses helper, which is assigned right after the adapter and before any drag can start, and
     * each button is found before its mode is read so that its icon can be set.
     */
    private void initView()
    {
        rootLayout = fv(R.id.layout_playlist_root);

        lv = fv(R.id.lv);

        list = new ArrayList<>();
        // A GridLayoutManager with one span lays out as a single column. It is kept in a
        // LinearLayoutManager field, which is its superclass.
        manager = new GridLayoutManager(getActivity(), 1);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_channel_play_list, list, new VideoAdapter.SearchResultAdapterListener()
        {
            @Override
            public void OnItemClick(int index, TodayVideosItem item)
            {
                if (item != null)
                {
                    // Ad rows carry "id_playlist_ads" as their video id and the advertised package
                    // name in etag, both set in refreshList. The click removes the row from list
                    // only, so its id stays in videoIds until that list is rebuilt.
                    if(item.getVideoId().equalsIgnoreCase("id_playlist_ads"))
                    {
                        list.remove(index);
                        adapter.notifyItemRemoved(index);
                        launchApp(item.getEtag());
                        if(listener != null)
                            listener.onClickedAd();
                    }
                    else
                    {
                        // Stores the row index. The host is expected to play the id and report
                        // back through loaded.
                        curIndex = index;
                        if(listener != null)
                            listener.onChangedVideo(item.getVideoId());
                    }
                }
            }

            @Override
            public void OnItemLongClick(int index, TodayVideosItem item)
            {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder holder)
            {
                // Dragging starts only from this adapter call, because isLongPressDragEnabled
                // returns false in the touch callback.
                helper.startDrag(holder);
            }

            @Override
            public void onAdCloseButtonClick(int index) {
                // Only notifies the RecyclerView of the removal; list and videoIds are not changed
                // here.
                adapter.notifyItemRemoved(index);
            }
        });
        lv.setAdapter(adapter);

        helper = new ItemTouchHelper(createHelperCallback());
        helper.attachToRecyclerView(lv);

        mainText = fv(R.id.text_main);
        subText = fv(R.id.text_sub);
        liveText = fv(R.id.text_live);
        subscriptionsImage = fv(R.id.image_subscriptions);
        miniButton = fv(R.id.button_mini);
        miniButton.setOnClickListener(v ->
        {
            if(listener != null)
                listener.onMiniButtonClick();
        });

        repeatButton = fv(R.id.button_loop);
        repeatButton.setOnClickListener(v ->
        {
            // Cycles NONE to LOOP, LOOP to ONCE, and ONCE to NONE. Any other value leaves the mode
            // as it is.
            switch (modeRepeat)
            {
                case REPEAT_NONE:
                    modeRepeat = REPEAT_LOOP;
                    break;

                case REPEAT_ONCE:
                    modeRepeat = REPEAT_NONE;
                    break;

                case REPEAT_LOOP:
                    modeRepeat = REPEAT_ONCE;
                    break;
            }
            // The new mode is passed to sp and read back from sp in initView, so a recreated
            // fragment starts in the last chosen mode.
            sp.setPlayerRepeatMode(modeRepeat);
            setRepeatMode();
        });

        // setRepeatMode needs repeatButton, which was assigned just above.
        modeRepeat = sp.getPlayerRepeatMode();
        setRepeatMode();

        shuffleButton = fv(R.id.button_shuffle);
        shuffleButton.setOnClickListener(v ->
        {
           // Flips between the two shuffle values. setShuffleMode then either reshuffles videoIds
           // or rebuilds it in row order.
           modeShuffle = (modeShuffle == SHUFFLE_OFF)?SHUFFLE_ON:SHUFFLE_OFF;
           sp.setPlayerShuffleMode(modeShuffle);
           setShuffleMode();
        });
        // setShuffleMode is not called here because it uses videoIds, which stays null until
        // refreshList builds it and sets the shuffle icon.
        modeShuffle = sp.getPlayerShuffleMode();

        playlistAddButton = fv(R.id.button_add_playlist);
        playlistAddButton.setOnClickListener(v->
        {
            if(listener != null)
            {
                if (listener != null)
                    listener.onPlayButtonClicked();
                // Wraps the last matched row for the host's add-to-playlist flow.
                PlaylistVideoItem item = new PlaylistVideoItem(currentItem);
                listener.onAddPlaylistButtonClicked(item);
            }
        });

        channelLayout = fv(R.id.layout_channel);
        channelDetailButton = fv(R.id.button_channel_detail);
        // Opens ChannelDetailActivity with currChannelItem under the "CHANNEL_ITEM" extra, then
        // asks the host to minimise the player. The item may be an unsaved one built in loaded or
        // onPostExecute.
        channelDetailButton.setOnClickListener(v->{
            if(currChannelItem != null) {
                Intent intent = new Intent(getActivity(), ChannelDetailActivity.class);
                intent.putExtra("CHANNEL_ITEM", currChannelItem);
                startActivity(intent);
                if (listener != null) {
                    listener.onMiniButtonClick();
                }
            }
        });
        channelImage = fv(R.id.image_channel_thumbnail);
        channelText = fv(R.id.text_channel_title);
        channelSubText = fv(R.id.text_channel_sub);
        channelSubText.setVisibility(View.GONE);
        channelAddButton = fv(R.id.button_add_channel);
        channelAddButton.setOnClickListener(v->{
            // Adds the channel only when db has no entry for the row's raw channel id. Three id
            // forms are handled: "/user/foo" gives type 4 and CId "foo", "/channel/UCx" gives type
            // 1 and CId "UCx", and a bare id such as the browseId from GetChannelData gives type 1
            // with the id kept as it is.
            if(currentItem != null)
            {
                ChannelItem item = db.getChannelItemByCId(currentItem.getChannelId());
                if (item == null)
                {
                    ChannelItem channelItem = new ChannelItem();
                    String channelId = currentItem.getChannelId();
                    if (channelId.indexOf("/user/") >= 0)
                    {
                        channelItem.setChannelType(4).setChannelId(channelId.replace("/user/", ""));
                        channelItem.setChannelCId(channelId.replace("/user/", ""));
                    }
                    else if (channelId.indexOf("/channel/") >= 0)
                    {
                        channelItem.setChannelType(1).setChannelId(channelId.replace("/channel/", ""));
                        channelItem.setChannelCId(channelId.replace("/channel/", ""));
                    }
                    else
                    {
                        channelItem.setChannelType(1);
                        channelItem.setChannelCId(channelId);
                    }
                    channelItem.setChannelGroup("id_group_home");
                    // Replaces any id set above with a random UUID, dashes removed and
                    // upper-cased, which gives a 32-character hex string.
                    channelItem.setChannelId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    channelItem
                            .setChannelTitle(currentItem.getChannelTitle())
                            .setChannelThumbnailDUrl(currentItem.getThumbnailMediumUrl());
                    if(db.insertOrUpdateChannelItem(channelItem)) {
                        Util.showToast(getActivity(), r.s(R.string.message_completed_add_channel), false);
                    }

                    // Looks the channel up again by its stripped id, so the button reflects what
                    // db now holds: gray, "added" and disabled when found, otherwise red, "add"
                    // and enabled.
                    channelId = channelItem.getChannelCId().replace("/user/", "").replace("/channel/", "");
                    item = db.getChannelItemByCId(channelId);
                    boolean checked = item != null;
                    channelAddButton.setBackgroundResource(checked?R.drawable.ripple_effect_gray_round:R.drawable.ripple_effect_red);
                    channelAddButton.setText(r.s(checked? R.string.added: R.string.add));
                    channelAddButton.setEnabled(!checked);
                    if(listener != null)
                        listener.onAddedChannel();
                } else {
                    Util.showToast(getActivity(), r.s(R.string.message_exist_channel), false);
                }
            }
        });

        currentText = fv(R.id.text_time_current);
        durationText = fv(R.id.text_time_duration);
        fullscreenButton = fv(R.id.button_fullscreen);
        fullscreenButton.setOnClickListener(v ->
        {
            if(listener != null)
                listener.onFullScreenButtonClicked();
        });

        prevButton = fv(R.id.button_prev);
        prevButton.setOnClickListener(v ->
        {
            // prev returns the sentinel "first" when no earlier non-ad id exists. The host is not
            // called in that case.
            String id = prev();
            if(id.equalsIgnoreCase("first"))
            {
                Util.showToast(getActivity(), r.s(R.string.message_first_video), false);
                return;
            }
            if(listener != null)
                listener.onPrevButtonClicked(id);
        });

        nextButton = fv(R.id.button_next);
        nextButton.setOnClickListener(v ->
        {
            // next returns the sentinel "last" when no later non-ad id exists. Only a toast is
            // shown in that case.
            String id = next();
            if(id.equalsIgnoreCase("last"))
            {
                Util.showToast(getActivity(), r.s(R.string.message_last_video), false);
                return;
            }
            if(listener != null)
                listener.onNextButtonClicked(id);
        });

        playButton = fv(R.id.button_play);
        playButton.setOnClickListener(v ->
        {
            if(listener != null)
                listener.onPlayButtonClicked();
        });

        timeSeekbar = fv(R.id.seekbar_time);
        timeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser filters out the programmatic setProgress in setVideoTime, so position
                // updates from the host are not echoed back as seeks.
                if( listener != null && fromUser)
                {
                    listener.onSeekMoved(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    /**
     * Returns without storing the type when called before initView. The visibility changes are
     * posted to repeatButton, so they run on that view's UI thread even if setType is called from
     * elsewhere.
     */
    public void setType(int type)
    {
        if(repeatButton == null)
            return;
        curType = type;
        final boolean isVideo = (type == TYPE_VIDEO);

        repeatButton.post(() ->
        {
            // Only Video type
            repeatButton.setVisibility(isVideo?View.VISIBLE:View.INVISIBLE);
            // Repeat and shuffle become INVISIBLE rather than GONE for live videos, so the control
            // row keeps its layout, while the time labels collapse fully.
            shuffleButton.setVisibility(isVideo?View.VISIBLE:View.INVISIBLE);
            timeSeekbar.setEnabled(isVideo);
            currentText.setVisibility(isVideo?View.VISIBLE:View.GONE);
            durationText.setVisibility(isVideo?View.VISIBLE:View.GONE);
            // Live type
            liveText.setVisibility(isVideo?View.GONE:View.VISIBLE);
        });
    }

    /**
     * user is true while the host is handling a user seek. In that case only the labels change, so
     * the bar is not pulled away from the user's finger. Both values are cast to int for the
     * SeekBar.
     */
    public void setVideoTime(long current, long duration, boolean user)
    {
        currentText.setText(Util.getTimeString(current));
        durationText.setText(Util.getTimeString(duration));
        if(!user)
        {
            timeSeekbar.setMax((int) (duration));
            timeSeekbar.setProgress((int) current);
        }
    }

    public void setVideoControl(boolean isPlaying)
    {
        // Shows the pause icon while playing and the play icon otherwise.
        playButton.setImageResource(isPlaying? R.drawable.ic_pause_white_36:R.drawable.ic_play_arrow_white_36);
    }

    /**
     * Rebuilds the rows from arrayList, inserts ads, scrolls to the top and rebuilds videoIds.
     * arrayList's ids go into videoIds, with ads excluded, before setShuffleMode applies the
     * current shuffle mode.
     */
    public void refreshList(ArrayList<TodayVideosItem> arrayList)
    {
        if(list == null)
            list = new ArrayList<>();
        else
            list.clear();

        list.addAll(arrayList);

        adInfoItems = app.getAdInfoItems();
        if(adInfoItems != null && adInfoItems.size() > 0)
        {
            // Walks backwards so that removing an entry does not shift the entries still to be
            // checked.
            for(int i = adInfoItems.size()-1; i >= 0; i--)
            {
                if(TextUtils.isEmpty(adInfoItems.get(i).getBigImage()))
                    adInfoItems.remove(i);
            }
        }

        if(adInfoItems != null && adInfoItems.size() > 0)
        {
            // An ad goes in wherever i % 10 == 1, and the size is re-read on each pass as ads are
            // added. With 25 videos, ads land at rows 1, 11 and 21 and the list grows to 28, so
            // nine videos sit between ads and row 0 is never an ad. A single video gets no ad.
            int tg = 1;
            for (int i = 0; i < list.size(); i++)
            {
                if(i % 10 == tg)
                {
                    // Picks a random ad for each slot independently, so one ad can appear in
                    // several slots.
                    int index = new Random().nextInt(adInfoItems.size());
                    showAdInfoItem = adInfoItems.get(index);

                    TodayVideosItem ti = new TodayVideosItem();
                    ti.setVideoId("id_playlist_ads");
                    ti.setTitle(showAdInfoItem.getSubMessage());
                    ti.setThumbnailDefaultUrl(showAdInfoItem.getImage());
                    ti.setDescription(showAdInfoItem.getMessage());
                    // etag carries the package name that the click handler passes to launchApp.
                    ti.setEtag(showAdInfoItem.getPackageName());

                    list.add(i, ti);
                }
            }
        }

        adapter.notifyDataSetChanged();
        if(lv != null)
            lv.scrollToPosition(0);

        // Video id
        if(videoIds == null)
            videoIds = new ArrayList<>();
        else
            videoIds.clear();

        for(TodayVideosItem item: arrayList)
            videoIds.add(item.getVideoId());

        // With shuffle off, this replaces videoIds with ids from list, ad rows included. With
        // shuffle on, the arrayList ids are shuffled; next and prev find the playing id in them.
        setShuffleMode();
    }

    public String getCurVideoId()
    {
        return curVideoId;
    }
    /**
     * Returns the seek bar's position in the units last passed to setVideoTime, or 0 before the
     * view exists.
     */
    public int getCurSeek()
    {
        if(timeSeekbar != null)
            return timeSeekbar.getProgress();
        return 0;
    }

    /**
     * Finds the row whose id equals vid, then fills the title, description and channel card,
     * selects and scrolls to the row, and saves it through db. An empty vid clears only
     * currentItem. With no match, currentItem is left as the last row, and curVideoId is set only
     * when list has rows.
     */
    public void loaded(String vid)
    {
        if(TextUtils.isEmpty(vid))
        {
            currentItem = null;
            return;
        }

        for (int i = 0; i < list.size(); i++)
        {
            curVideoId = vid;
            TodayVideosItem item = list.get(i);
            currentItem = item;
            if (vid.equals(item.getVideoId()))
            {
                curIndex = i;
                if(!TextUtils.isEmpty(item.getTitle()))
                    mainText.setText(Util.parseSpecial(item.getTitle()));

                if(!TextUtils.isEmpty(item.getDescription()))
                    subText.setText(Util.parseSpecial(item.getDescription()));

                channelLayout.setVisibility(TextUtils.isEmpty(item.getChannelId())?View.GONE:View.VISIBLE);
                // An empty thumbnail means channel data was never fetched. GetChannelData then
                // scrapes it and fills the card later. It receives this same row object, so its
                // changes land on the row.
                if(TextUtils.isEmpty(item.getThumbnailMediumUrl()))
                {
                    new GetChannelData().execute(item);
                }
                else
                {
                    if(!TextUtils.isEmpty(item.getChannelTitle()))
                        channelText.setText(item.getChannelTitle());
                    if(!TextUtils.isEmpty(item.getThumbnailMediumUrl())) {
                        // Loads the channel thumbnail as a center-cropped bitmap and wraps it in a
                        // RoundedBitmapDrawable set to circular, so the avatar is drawn as a
                        // circle.
                        Glide.with(getActivity())
                                .load(item.getThumbnailMediumUrl())
                                .asBitmap()
                                .centerCrop()
                                .into(new BitmapImageViewTarget(channelImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        channelImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                    // Strips the prefixes before the lookup, so "/channel/UCx" and "UCx" both look
                    // up "UCx".
                    String channelId = item.getChannelId().replace("/user/", "").replace("/channel/", "");
                    ChannelItem channelItem = db.getChannelItemByCId(channelId);
                    boolean checked = channelItem != null;
                    currChannelItem = checked ? channelItem : new ChannelItem();
                    // When the channel is not stored, a new unsaved item is built from the row so
                    // that the detail screen still has a CId, title, thumbnail and subscriber
                    // text.
                    if(!checked) {
                        currChannelItem.setChannelCId(channelId);
                        currChannelItem.setChannelTitle(item.getChannelTitle());
                        currChannelItem.setChannelThumbnailDUrl(item.getThumbnailMediumUrl());
                        if(!TextUtils.isEmpty(item.getEtag()))
                            currChannelItem.setChannelEtag(item.getEtag());
                    }
                    channelAddButton.setBackgroundResource(checked?R.drawable.ripple_effect_gray_round:R.drawable.ripple_effect_red);
                    channelAddButton.setText(r.s(checked? R.string.added: R.string.add));
                    channelAddButton.setEnabled(!checked);

                    // etag holds the subscriber text that GetChannelData stores, shown here
                    // together with its icon.
                    if(!TextUtils.isEmpty(item.getEtag()))
                    {
                        channelSubText.setVisibility(View.VISIBLE);
                        channelSubText.setText(item.getEtag());

                        subscriptionsImage.setVisibility(View.VISIBLE);
                    }
                    else
                    {                        channelSubText.setVisibility(View.GONE);
                        subscriptionsImage.setVisibility(View.GONE);
                    }

                    if(!TextUtils.isEmpty(item.getKind()) && item.getKind().equalsIgnoreCase("LIVE")) {
                        setType(TYPE_LIVE);
                    } else {
                        setType(TYPE_VIDEO);
                    }
                }

                adapter.setSelectedIndex(i);
                if(lv != null)
                    lv.scrollToPosition(i);
                // Save to Today Video
                item.setHistoryAt(System.currentTimeMillis());
                item.setVideoType("video_type_normal");
                db.insertOrUpdateTodayVideoItem(item);
                break;
            }
        }
    }

    /**
     * Same search as loaded, but it hides the channel card and does not save anything. It returns
     * true when list has more than one row, ad rows included, so the host can move on. An empty
     * vid returns false.
     */
    public boolean loadFailed(String vid)
    {
        channelLayout.setVisibility(View.GONE);
        if(TextUtils.isEmpty(vid))
        {
            currentItem = null;
            return false;
        }

        for (int i = 0; i < list.size(); i++)
        {
            curVideoId = vid;
            TodayVideosItem item = list.get(i);
            currentItem = item;
            if (vid.equals(item.getVideoId()))
            {
                curIndex = i;
                if(!TextUtils.isEmpty(item.getTitle()))
                    mainText.setText(Util.parseSpecial(item.getTitle()));

                if(!TextUtils.isEmpty(item.getDescription()))
                    subText.setText(Util.parseSpecial(item.getDescription()));

                adapter.setSelectedIndex(i);
                if(lv != null)
                    lv.scrollToPosition(i);
                break;
            }
        }

        if(list != null && list.size() > 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Tells the host to play the next id, or row 0's id when at the end, and then deletes the
     * current row. next must run before curVideoId is cleared, because curTrack uses it. Clearing
     * it stops deleteItem from treating the row as playing, which would otherwise only restore the
     * row.
     */
    public void deletePlayNext()
    {
        if(list == null || list.size() <= 1)
            return;

        String vid = next();
        if(vid.equalsIgnoreCase("last")) {
            vid = list.get(0).getVideoId();
        }

        if(listener != null)
            listener.onNextButtonClicked(vid);

        curVideoId = "";

        // curIndex holds the row index set by loaded or a click, which deleteItem uses as a row in
        // list.
        int delIndex = curIndex;
        deleteItem(delIndex);
    }

    /**
     * Picks the auto-advance id. NONE returns "" (stop), ONCE replays the playing id, and LOOP
     * takes the next id, wrapping to 0 and skipping ad ids. The ONCE checks inside the loop can
     * never be reached, since ONCE returns early. If videoIds held only ad ids, the loop would
     * never end.
     */
    public String getNextVideoId()
    {
        if(modeRepeat == REPEAT_NONE)
            return "";

        else if(modeRepeat == REPEAT_ONCE)
        {
            return videoIds.get(curTrack());
        }

        // REPEAT_LOOP
        int track = curTrack()+1;
        if (track >= videoIds.size())
        {
            if(modeRepeat == REPEAT_ONCE)
                return "";
            else
                track = 0;
        }

        while (videoIds.get(track).equalsIgnoreCase("id_playlist_ads"))
        {
            track++;
            if (track >= videoIds.size())
            {
                if(modeRepeat == REPEAT_ONCE)
                    return "";
                else
                    track = 0;
            }
        }

        return videoIds.get(track);
    }
    /**
     * Moves forward past ad ids from the playing position. For videoIds [a, ad, b], playing a
     * skips index 1 and returns "b", and playing b reaches index 3 and returns "last".
     */
    public String next()
    {
        int track = curTrack() + 1;
        while (track < videoIds.size() && videoIds.get(track).equalsIgnoreCase("id_playlist_ads"))
            track++;
        if (track >= videoIds.size())
        {
            return "last";
        }
        return videoIds.get(track);
    }

    /**
     * Mirror of next. For [a, ad, b], playing b skips the ad at 1 and returns "a", and playing a
     * returns "first".
     */
    public String prev()
    {
        int track = curTrack() - 1;
        while (track >= 0 && videoIds.get(track).equalsIgnoreCase("id_playlist_ads"))
            track--;
        if (track < 0)
            return "first";
        return videoIds.get(track);
    }

    // The playing video's place in videoIds, which is not its row once videoIds is shuffled.
    private int curTrack()
    {
        int track = videoIds.indexOf(curVideoId);
        return track < 0 ? curIndex : track;
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setListener(PlaylistFragmentListener l)
    {
        listener = l;
    }

    private void setRepeatMode()
    {
        // Starts from the off icon so that an unknown mode value still shows a valid icon.
        int res = R.drawable.ic_repeat_off_gray_36;
        switch(modeRepeat)
        {
            case REPEAT_NONE:
                res = R.drawable.ic_repeat_off_gray_36;
                break;

            case REPEAT_ONCE:
                res = R.drawable.ic_repeat_one_on_gray_36;
                break;

            case REPEAT_LOOP:
                res = R.drawable.ic_repeat_on_gray_36;
                break;
        }
        repeatButton.setImageResource(res);
    }

    /**
     * The variable named shuffle is true when shuffle is OFF. Turning it off restores list order,
     * while turning it on shuffles the current videoIds in place.
     */
    private void setShuffleMode()
    {
        boolean shuffle = modeShuffle == SHUFFLE_OFF;
        shuffleButton.setImageResource(shuffle?R.drawable.ic_shuffle_off_gray_36:R.drawable.ic_shuffle_on_gray_36);
        if(shuffle)
        {
            videoIds.clear();
            for(TodayVideosItem item: list)
                videoIds.add(item.getVideoId());
        }
        else
            Collections.shuffle(videoIds);
    }

    /**
     * Runs for each step of a drag with adjacent positions. videoIds is rebuilt from the new row
     * order, ad ids included, and with shuffle on it is shuffled again on every step. curIndex is
     * then set to the playing id's index in videoIds, if that id is there.
     */
    private void moveItem(int oldPos, int newPos)
    {
        TodayVideosItem item = list.get(oldPos);
        list.remove(oldPos);
        list.add(newPos, item);
        adapter.notifyItemMoved(oldPos, newPos);

        videoIds.clear();
        for(TodayVideosItem t: list)
            videoIds.add(t.getVideoId());

        if(modeShuffle == SHUFFLE_ON)
            Collections.shuffle(videoIds);

        for(int i = 0; i < videoIds.size(); i++)
        {
            if(videoIds.get(i).equalsIgnoreCase(curVideoId)) {
                curIndex = i;
                break;
            }
        }
    }

    /**
     * Swiping the playing row removes nothing: notifyDataSetChanged redraws the swiped-away view
     * in place and a toast explains why. Other rows are removed through the adapter by id, and
     * from videoIds with remove(Object), which drops only the first matching string.
     */
    private void deleteItem(int delIndex)
    {
        TodayVideosItem item = list.get(delIndex);
        String itemId = item.getVideoId();
        if(itemId.equalsIgnoreCase(curVideoId))
        {
            adapter.notifyDataSetChanged();

            Toast.makeText(getActivity(), r.s(R.string.message_playing), Toast.LENGTH_SHORT).show();
        }
        else
        {
            adapter.removeItem(itemId);
            videoIds.remove(itemId);
        }

        // Finds the playing id again, because earlier entries may have shifted.
        for(int i = 0; i < videoIds.size(); i++)
        {
            if(videoIds.get(i).equalsIgnoreCase(curVideoId)) {
                curIndex = i;
                break;
            }
        }
    }

    private ItemTouchHelper.Callback createHelperCallback()
    {
        // Drag is allowed in all four directions, and a swipe to either side deletes through
        // onSwiped.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP|ItemTouchHelper.DOWN|ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT,
                ItemTouchHelper.START|ItemTouchHelper.END)
        {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
            {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                moveItem(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                int position = viewHolder.getAdapterPosition();
                deleteItem(position);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
            {
                // Paints a delete hint behind the sliding row. For a 90px row, margin is 30, so on
                // a right swipe a 30x30 icon sits from left+30 to left+60 and the label is
                // centered at left+90, 6dp below the icon's middle. A left swipe mirrors this from
                // the right edge.
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    View itemView = viewHolder.itemView;
                    float height = itemView.getBottom() - itemView.getTop();
                    float margin = height/3;
                    if(dX > 0)
                    {
                        p.setColor(ContextCompat.getColor(getActivity(), R.color.black_a100));
                        RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                        canvas.drawRect(background, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        RectF icon_dest = new RectF(itemView.getLeft()+margin,
                                itemView.getTop()+margin,
                                itemView.getLeft()+(2*margin),
                                itemView.getBottom()-margin);
                        canvas.drawBitmap(icon, null, icon_dest, p);
                        // Text
                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        p.setTextSize(Util.convertDpToPixel(10, getActivity()));
                        canvas.drawText(r.s( R.string.delete),
                                icon_dest.right+margin,
                                icon_dest.centerY() + Util.convertDpToPixel(6, getActivity()), p);
                    }
                    else
                    {
                        p.setColor(ContextCompat.getColor(getActivity(), R.color.black_a100));
                        RectF background = new RectF(itemView.getRight()+dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                        canvas.drawRect(background, p);

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24);
                        RectF icon_dest = new RectF(itemView.getRight()-(margin*2),
                                itemView.getTop()+margin,
                                itemView.getRight()-margin,
                                itemView.getBottom()-margin);
                        canvas.drawBitmap(icon, null, icon_dest, p);
                        // Text
                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        p.setTextSize(Util.convertDpToPixel(10, getActivity()));
                        canvas.drawText(r.s(R.string.delete),
                                icon_dest.left-margin,
                                icon_dest.centerY()+Util.convertDpToPixel(6, getActivity()), p);
                    }
                }
                // The superclass call translates the row by dX after the background is drawn.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public boolean isItemViewSwipeEnabled()
            {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled()
            {
                // Prevents long-press drags, so only the adapter's onStartDrag can begin one.
                return false;
            }
        };
        return callback;
    }
    /**
     * One Paint shared by every swipe frame. Its color, alignment and text size are set again
     * before each use.
     */
    private Paint p = new Paint();

    /**
     * Scrapes channel details for one row off the UI thread and shows them on completion. It
     * returns the row it was given, changed or not, unless that row was null.
     */
    private class GetChannelData extends AsyncTask<TodayVideosItem, Void, TodayVideosItem>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected TodayVideosItem doInBackground(TodayVideosItem... items)
        {
            TodayVideosItem item = items[0];
            if(item == null) return null;
            try
            {
                // Fetches the video's watch page with Jsoup, using the row's video id.
                Document document = Jsoup.connect("https://www.youtube.com/watch?v=" + item.getVideoId()).get();
                if (document == null)
                    return null;

                Elements scripts = document.select("script");
                for(Element el: scripts)
                {
                    String elStr = el.toString();
                    // Handles two script shapes. In the window[...] form, the JSON runs from the
                    // first "{" up to the ytInitialPlayerResponse assignment. In the var form, it
                    // runs from the first "{" to the end of the element.
                    if(elStr.indexOf("var ytInitialData") >= 0 || elStr.indexOf("window[\"ytInitialData\"]") >= 0)
                    {
                        String ytInitialData = "";
                        if(elStr.indexOf("window[\"ytInitialData\"]") >= 0) {
                            ytInitialData = elStr.substring(elStr.indexOf("{"), elStr.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            ytInitialData = elStr.substring(elStr.indexOf("{"));
                        }
                        if(!TextUtils.isEmpty(ytInitialData))
                        {
                            ytInitialData = ytInitialData.trim();
                            // el.toString() includes the script tags, so cutting at the last ";"
                            // drops the statement end. For example, "var ytInitialData =
                            // {...};</script>" becomes "{...}".
                            ytInitialData = ytInitialData.substring(0, ytInitialData.lastIndexOf(";"));
                            JSONObject json = new JSONObject(ytInitialData);
                            String kind = "VIDEO";
                            try {
                                // Reads isLive from the first contents entry. A missing key is
                                // caught here, so kind stays "VIDEO".
                                JSONObject viewCount = json.getJSONObject("contents").getJSONObject("twoColumnWatchNextResults").getJSONObject("results").getJSONObject("results").getJSONArray("contents").getJSONObject(0).getJSONObject("videoPrimaryInfoRenderer").getJSONObject("viewCount").getJSONObject("videoViewCountRenderer");
                                if(viewCount.has("isLive")  && viewCount.getBoolean("isLive"))
                                    kind = "LIVE";
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                            item.setKind(kind);

                            // The owner block comes from the second contents entry. A failure here
                            // or below outside the inner try jumps to the outer catch, and the row
                            // keeps whatever fields were already set.
                            JSONObject videoOwnerRenderer = json.getJSONObject("contents").getJSONObject("twoColumnWatchNextResults").getJSONObject("results").getJSONObject("results").getJSONArray("contents").getJSONObject(1).getJSONObject("videoSecondaryInfoRenderer").getJSONObject("owner").getJSONObject("videoOwnerRenderer");
                            // browseId is a bare channel id, so the add-channel button files it
                            // under the bare-id branch.
                            String channelId = videoOwnerRenderer.getJSONObject("navigationEndpoint").getJSONObject("browseEndpoint").getString("browseId");
                            String channelTitle = videoOwnerRenderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");

                            JSONArray thumbnails = videoOwnerRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                            String channelThumbnailUrl = "";
                            if(thumbnails != null && thumbnails.length() > 0) {
                                // Takes the last entry of the owner thumbnail list.
                                channelThumbnailUrl = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
                            }

                            if(!TextUtils.isEmpty(channelId))
                                item.setChannelId(channelId);
                            if(!TextUtils.isEmpty(channelTitle))
                                item.setChannelTitle(channelTitle);
                            if(!TextUtils.isEmpty(channelThumbnailUrl))
                                item.setThumbnailMediumUrl(channelThumbnailUrl);

                            try
                            {
                                String subscriber = "";
                                if(videoOwnerRenderer.has("subscriberCountText"))
                                {
                                    JSONObject subscriberCountText = videoOwnerRenderer.getJSONObject("subscriberCountText");
                                    if(subscriberCountText.has("runs")) {
                                        // Subscriber text comes from runs[0] or simpleText and is
                                        // stored in etag, which the card shows as its subtitle.
                                        subscriber = subscriberCountText.getJSONArray("runs").getJSONObject(0).getString("text");
                                    } else if(subscriberCountText.has("simpleText")) {
                                        subscriber = subscriberCountText.getString("simpleText");
                                    }
                                }
                                if(!TextUtils.isEmpty(subscriber))
                                    item.setEtag(subscriber);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            if(item != null)
                                return item;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.log(e.getMessage());
            }

            return item;
        }

        @Override
        protected void onPostExecute(TodayVideosItem item)
        {
            // Runs on the UI thread. Only a null row is skipped; a row whose scrape failed is
            // still shown and saved.
            if (item == null)
                return;

            // Rebuilds currChannelItem from the scraped row. It is the stored channel when db has
            // the stripped id, otherwise a new unsaved item with that CId.
            currChannelItem = null;
            channelLayout.setVisibility(TextUtils.isEmpty(item.getChannelId())?View.GONE:View.VISIBLE);
            if(!TextUtils.isEmpty(item.getChannelId()))
            {
                String channelId = item.getChannelId().replace("/user/", "").replace("/channel/", "");
                currChannelItem = db.getChannelItemByCId(channelId);
                boolean checked = currChannelItem != null;
                channelAddButton.setBackgroundResource(checked?R.drawable.ripple_effect_gray_round:R.drawable.ripple_effect_red);
                channelAddButton.setText(r.s(checked? R.string.added: R.string.add));
                channelAddButton.setEnabled(!checked);
                if(!checked) {
                    currChannelItem = new ChannelItem();
                    currChannelItem.setChannelCId(channelId);
                }
            }
            if(!TextUtils.isEmpty(item.getChannelTitle())) {
                channelText.setText(item.getChannelTitle());
                // Fills the title, thumbnail and subscriber text on currChannelItem only where
                // they are still empty, so the stored channel's own values win.
                if(currChannelItem != null && TextUtils.isEmpty(currChannelItem.getChannelTitle())) {
                    currChannelItem.setChannelTitle(item.getChannelTitle());
                }
            }
            if(!TextUtils.isEmpty(item.getThumbnailMediumUrl())) {
                Glide.with(getActivity())
                        .load(item.getThumbnailMediumUrl())
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(channelImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                channelImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                
                if(currChannelItem != null && TextUtils.isEmpty(currChannelItem.getChannelThumbnailDUrl())) {
                    currChannelItem.setChannelThumbnailDUrl(item.getThumbnailMediumUrl());
                }
            }
            if(!TextUtils.isEmpty(item.getEtag()))
            {
                channelSubText.setVisibility(View.VISIBLE);
                channelSubText.setText(item.getEtag());
                subscriptionsImage.setVisibility(View.VISIBLE);
                if(currChannelItem != null && TextUtils.isEmpty(currChannelItem.getChannelEtag())) {
                    currChannelItem.setChannelEtag(item.getEtag());
                }
            }
            else
            {                channelSubText.setVisibility(View.GONE);
                subscriptionsImage.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(item.getKind()) && item.getKind().equalsIgnoreCase("LIVE")) {
                setType(TYPE_LIVE);
            } else {
                setType(TYPE_VIDEO);
            }

            // Save to today video item
            item.setVideoType("video_type_normal");
            // Saves the row with its scraped channel fields.
            db.insertOrUpdateTodayVideoItem(item);
        }
    }

    /**
     * Returns true when any launcher activity's package name starts with search, which is a prefix
     * match: "com.a" also matches "com.ab". Any exception gives false.
     */
    private boolean getPackageList(String search) {
        boolean isInstalled = false;
        PackageManager pm = getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        try {
            int size = pkgAppsList.size();

            for (int i = 0; i < size; i++) {
                ResolveInfo res = pkgAppsList.get(i);
                if (res.activityInfo.packageName.startsWith(search)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }
    /**
     * Opens the installed app, or the store page built from Common.PLAYSTORE_URL and the package
     * name. getLaunchIntentForPackage returns null when no launcher entry exists for that exact
     * name, and the resulting exception sends control to the store fallback.
     */
    private void launchApp(String packageName) {
        try {
            if(getPackageList(packageName)) {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }
}
