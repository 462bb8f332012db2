package io.lanrilix.video.browser.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;


import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.HistoryShortsFragment;
import io.lanrilix.video.browser.ui.fragment.HistoryVideosFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

import java.util.ArrayList;

/**
 * Today's watch history in two tabs, videos and Shorts. Each tab reads the history itself; a
 * tapped video plays here in PlayerActivity, while the Shorts tab opens ShortsPlayerActivity on
 * its own.
 */
public class HistoryVideosActivity extends BaseActivity implements HistoryVideosFragment.HistoryVideosFragmentListener,
        HistoryShortsFragment.HistoryShortsFragmentListener {

    ViewPager viewPager;
    HistoryVideosFragment videosFragment;
    HistoryShortsFragment shortsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed; only PlayerActivity turns to landscape, for its full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_videos_today);

        fv(R.id.button_back).setOnClickListener(v -> finish());

        videosFragment = new HistoryVideosFragment();
        videosFragment.setListener(this);
        shortsFragment = new HistoryShortsFragment();
        shortsFragment.setListener(this);

        // The fragments and the titles go by index: videos first, Shorts second.
        final BaseFragment[] fragments = {videosFragment, shortsFragment};
        final int[] titles = {R.string.channel_tab_videos, R.string.channel_tab_shorts};

        viewPager = fv(R.id.viewpager);
        setTabs(fv(R.id.tabs_main), viewPager, fragments, titles);
    }

    /**
     * The player starts with the first item, so the tapped video goes first and the rest of
     * today's videos follow in the list's order. The tab's own list is left as it is.
     */
    @Override
    public void onPlayHistoryVideos(ArrayList<TodayVideosItem> list, TodayVideosItem item) {
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        // The tapped item goes first whether or not it is in the list.
        items.add(item);
        for (TodayVideosItem video : list) {
            // Entries equal to the tapped one by TodayVideosItem.equals are left out, so it is not
            // queued twice.
            if (!video.equals(item)) items.add(video);
        }
        playVideos(items, PlaylistFragment.TYPE_VIDEO);
    }

    @Override
    public void onPlayYoutubeVideo(ArrayList<TodayVideosItem> list) {
        // Plays the list in the order it is given.
        playVideos(list, PlaylistFragment.TYPE_VIDEO);
    }

    // Both tabs read only the local history, so there is no loading to show.
    @Override
    public void onStartLoading() {
    }

    @Override
    public void onStopLoading() {
    }
}
