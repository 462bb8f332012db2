/*
 * Shows one channel's page: the header is filled from the channel item in the intent, two tabs are
 * set up whose fragments report back through this activity, and then the channel page is read in
 * the background. The background task pulls the ytInitialData JSON out of the page's script tags
 * and writes the banner and avatar URLs back into that same channel item. It returns the
 * subscriber text, after which the main thread reloads the thumbnails from the item and shows the
 * count. A tapped video is moved to the front of its list before the list goes to the player.
 */
package io.lanrilix.video.browser.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.ChannelShortsFragment;
import io.lanrilix.video.browser.ui.fragment.ChannelVideosFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * One channel's page: a header (banner, avatar, title, subscribers, description) over two tabs,
 * the channel's videos and its Shorts. The channel comes in "CHANNEL_ITEM"; the banner, avatar and
 * subscriber count are read from the channel page, since items from the player or a group carry
 * only the channel id and title.
 */
public class ChannelDetailActivity extends BaseActivity implements ChannelVideosFragment.ChannelVideosFragmentListener,
        ChannelShortsFragment.ChannelShortsFragmentListener {

    /**
     * One object is shared by the header, both fragments and the header task; the task writes new
     * thumbnail URLs into it, which is why setThumbnails can simply be called again afterwards.
     */
    ChannelItem channelItem;

    ImageView bannerImage;
    ImageView logoImage;
    TextView titleText;
    TextView subText;
    TextView descriptionText;

    ViewPager viewPager;
    ChannelVideosFragment videosFragment;
    ChannelShortsFragment shortsFragment;

    View loadingLayout;
    LottieAnimationView loadingLottie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_detail);

        channelItem = getIntent().getParcelableExtra("CHANNEL_ITEM");

        fv(R.id.button_back).setOnClickListener(v -> finish());
        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        bannerImage = fv(R.id.image_channel_banner);
        logoImage = fv(R.id.image_channel_logo);
        titleText = fv(R.id.text_channel_title);
        subText = fv(R.id.text_channel_sub);
        descriptionText = fv(R.id.text_chanel_description);
        ((TextView) fv(R.id.text_title)).setText(channelItem.getChannelTitle());
        titleText.setText(channelItem.getChannelTitle());
        // With no description the text view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(channelItem.getChannelDescription())) {
            descriptionText.setText(channelItem.getChannelDescription());
            descriptionText.setVisibility(View.VISIBLE);
        }
        // This first load uses whatever URLs the intent carried; either one may be empty until the
        // header task fills it.
        setThumbnails();

        // Both fragments get the same channel item and report taps and loading back to this
        // activity.
        videosFragment = new ChannelVideosFragment();
        videosFragment.setListener(this);
        videosFragment.setChannelData(channelItem);
        shortsFragment = new ChannelShortsFragment();
        shortsFragment.setListener(this);
        shortsFragment.setChannelData(channelItem);

        // The fragments and titles are paired by index, so tab 0 is videos and tab 1 is Shorts.
        final BaseFragment[] fragments = {videosFragment, shortsFragment};
        final int[] titles = {R.string.channel_tab_videos, R.string.channel_tab_shorts};

        viewPager = fv(R.id.viewPager);
        setTabs(fv(R.id.tabs_main), viewPager, fragments, titles);

        // Started after the tabs are set up; the tabs load on their own, independently of this
        // task.
        new getChannelHeader().execute(channelItem);
    }

    /**
     * Each image loads only when its URL is non-empty, so an empty string from lastUrl leaves that
     * view as it is.
     */
    private void setThumbnails() {
        if (!TextUtils.isEmpty(channelItem.getChannelThumbnailHUrl())) {
            Glide.with(this)
                    .load(channelItem.getChannelThumbnailHUrl())
                    .centerCrop()
                    .into(bannerImage);
        }

        if (!TextUtils.isEmpty(channelItem.getChannelThumbnailDUrl())) {
            Glide.with(this)
                    .load(channelItem.getChannelThumbnailDUrl())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(logoImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overriding setResource replaces the target's plain bitmap setting
                            // with a circular crop of the avatar.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            logoImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    /**
     * The player starts with the first item, so the tapped video is moved to the front and the
     * others follow in the channel's order.
     */
    @Override
    public void onPlayChannelVideo(ArrayList<TodayVideosItem> list, String videoId) {
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        for (TodayVideosItem item : list) {
            // Trace with [A, B, C] and B tapped: A gives [A], B is inserted at 0 giving [B, A],
            // and C gives [B, A, C]. If no id matches, the order is unchanged.
            if (item.getVideoId().equals(videoId)) items.add(0, item);
            else items.add(item);
        }
        playVideos(items, PlaylistFragment.TYPE_VIDEO);
    }

    @Override
    public void onPlayYoutubeVideo(ArrayList<TodayVideosItem> list) {
        playVideos(list, PlaylistFragment.TYPE_VIDEO);
    }

    @Override
    public void onStartLoading() {
        // The overlay is shown or hidden only when a fragment calls these two methods.
        showLoading(loadingLayout, loadingLottie, true);
    }

    @Override
    public void onStopLoading() {
        showLoading(loadingLayout, loadingLottie, false);
    }

    /**
     * Reads the channel page's header: banner, avatar and subscriber count. The page address is
     * built as in the channel fragments. Returns the subscriber count, or null when the page has
     * no header.
     */
    class getChannelHeader extends AsyncTask<ChannelItem, Void, String> {

        @Override
        protected String doInBackground(ChannelItem... items) {
            ChannelItem item = items[0];
            String url = "https://www.youtube.com";
            // Type 1 uses /channel/ and type 4 uses /user/ with the same id; any other type leaves
            // the bare site address.
            if (item.getChannelType() == 1) {
                url = "https://www.youtube.com/channel/" + item.getChannelCId();
            } else if (item.getChannelType() == 4) {
                url = "https://www.youtube.com/user/" + item.getChannelCId();
            }

            try {
                // Runs on the task's background thread, and a network failure lands in the catch
                // below and returns null.
                Document doc = Jsoup.connect(url).get();
                for (Element scriptElem : doc.select("script")) {
                    String content = scriptElem.toString();
                    // Only a script that sets ytInitialData in one of its two forms is parsed;
                    // every other script is skipped.
                    if (content.indexOf("var ytInitialData") < 0 && content.indexOf("window[\"ytInitialData\"]") < 0) continue;
                    if (content.indexOf("window[\"ytInitialData\"]") >= 0) {
                        // In the window form the player response follows in the same script, so
                        // the text is cut just before it.
                        content = content.substring(content.indexOf("{"), content.indexOf("window[\"ytInitialPlayerResponse\"]"));
                    } else {
                        content = content.substring(content.indexOf("{"));
                    }
                    content = content.trim();
                    // For example, "{...};</script>" becomes "{...}", because the text comes from
                    // the element's HTML and ends with the closing tag.
                    content = content.substring(0, content.lastIndexOf(";"));

                    // A missing header or renderer throws, is caught below and gives null, so the
                    // screen is left as it is.
                    JSONObject header = new JSONObject(content).getJSONObject("header").getJSONObject("c4TabbedHeaderRenderer");
                    if (header.has("mobileBanner")) {
                        // These setters write into the activity's channel item, which
                        // onPostExecute then reads through setThumbnails.
                        item.setChannelThumbnailHUrl(lastUrl(header.getJSONObject("mobileBanner").getJSONArray("thumbnails")));
                    }
                    if (header.has("avatar")) {
                        item.setChannelThumbnailDUrl(lastUrl(header.getJSONObject("avatar").getJSONArray("thumbnails")));
                    }

                    String subscribers = "";
                    if (header.has("subscriberCountText")) {
                        JSONObject subscriberCountText = header.getJSONObject("subscriberCountText");
                        if (subscriberCountText.has("simpleText")) {
                            subscribers = subscriberCountText.getString("simpleText");
                        } else if (subscriberCountText.has("runs")) {
                            // Only the first run's text is used.
                            subscribers = subscriberCountText.getJSONArray("runs").getJSONObject(0).getString("text");
                        }
                    }
                    // The first matching script decides the result: an empty string means the page
                    // was read but had no count, while null means it was not read.
                    return subscribers;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** The last thumbnail is the largest; a URL without a scheme gets "https:". */
        private String lastUrl(JSONArray thumbnails) throws Exception {
            // An empty array gives "", which setThumbnails treats as no image.
            if (thumbnails.length() <= 0) return "";
            String url = thumbnails.getJSONObject(thumbnails.length() - 1).getString("url");
            if (!TextUtils.isEmpty(url) && url.indexOf("https:") < 0) url = "https:" + url;
            return url;
        }

        @Override
        protected void onPostExecute(String subscribers) {
            // On null nothing changes, and nothing is loaded into a screen that is already
            // closing.
            if (subscribers == null || isFinishing()) return;
            setThumbnails();
            // The page's text reads like "5.2M subscribers"; only its number goes into the format.
            if (!TextUtils.isEmpty(subscribers)) {
                // Text that has no space is used whole.
                subText.setText(String.format(r.s(R.string.format_subscribers), subscribers.split(" ")[0]));
                subText.setVisibility(View.VISIBLE);
            }
        }
    }
}
