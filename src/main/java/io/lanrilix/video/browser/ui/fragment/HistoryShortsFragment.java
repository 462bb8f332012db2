/*
 * Shows the shorts the user watched today in a three-column grid, read from the local history
 * store and filtered by date. refreshList refills the same ArrayList that the adapter was built
 * with, so changing its contents and calling notifyDataSetChanged updates the grid. It runs at
 * startup, whenever the fragment's visibility hint changes and after "delete all". Tapping a tile
 * opens ShortsPlayerActivity with the whole list and the tapped position.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.ShortsPlayerActivity;

import java.util.ArrayList;

public class HistoryShortsFragment extends BaseFragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_shorts;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    TextView countText;
    ImageButton deleteAllButton;
    LinearLayout emptyLayout;
    LottieAnimationView emptyLottie;
    RecyclerView lv;
    ArrayList<TodayVideosItem> list;
    LinearLayoutManager manager;
    VideoAdapter adapter;

    /**
     * Refreshes on every visibility change, whether shown or hidden. It returns early before
     * initView has created the list view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (null == lv) return;

        refreshList();

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rebuilds the list in place from the database. The count text, the empty guide and the
     * delete-all button are all derived from the filtered size.
     */
    public void refreshList() {
        if( getActivity() == null )
            return;

        if( lv != null ) {
            // The list is cleared and refilled rather than replaced, because the adapter holds
            // this same instance.
            if (list == null) {
                list = new ArrayList<>();
            }

            list.clear();
            ArrayList<TodayVideosItem> itemList = new ArrayList<>();
            itemList.addAll(db.getTodayVideoItemsByVideoType("video_type_shorts"));

            // Only items watched today are listed
            String currDay = Util.getDay2(System.currentTimeMillis());
            for (TodayVideosItem item : itemList) {
                String day = Util.getDay2(item.getHistoryAt());
                // Both timestamps go through Util.getDay2, so an item counts as "today" only when
                // the two day strings match, compared without regard to case.
                if (currDay.equalsIgnoreCase(day)) {
                    list.add(item);
                }
            }

            // With no items, the grid is hidden and the empty guide shown. The adapter is not
            // notified in that case, since its view is not visible.
            boolean isEmpty = list.size() <= 0;

            lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            countText.setText(String.format(r.s(R.string.format_shorts), list.size()));
            deleteAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

            if (!isEmpty) {
                // Jumps back to the first tile so that a refilled list starts from the top.
                lv.scrollToPosition(0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    HistoryShortsFragmentListener listener;

    public void setListener(HistoryShortsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Callback set by the host through setListener.
     */
    public interface HistoryShortsFragmentListener {
        public void onStartLoading();

        public void onStopLoading();

        public void onPlayYoutubeVideo(ArrayList<TodayVideosItem> list );
    }

    /**
     * Looks up the views, starts the looping empty-state animation, and binds the grid to the
     * shared list before the first refresh.
     */
    private void initView() {
        countText = fv(R.id.text_shorts_count);
        deleteAllButton = fv(R.id.button_delete_all);
        deleteAllButton.setOnClickListener((v) -> {
            if( fdf(MessageDialog.TAG) == null ) {
                MessageDialog f = MessageDialog.newInstance(MessageDialog.TAG);
                f.setMessage( r.s(R.string.message_delete_all_history_shorts) );
                f.setNegativeLabel(r.s(R.string.cancel));
                f.setPositiveLabel(r.s(R.string.delete));
                // After confirmation, every shorts entry of this history type is removed from the
                // database, not only today's, and the grid is rebuilt.
                f.setPositiveListener( (ff, text) -> {
                    db.deleteTodayVideoItemsByVideoType("video_type_shorts");
                    refreshList();
                } );
                sdf(f);
            }
        });

        emptyLayout = fv(R.id.layout_empty_guide);
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        // A very high repeat count keeps the empty-state animation running for as long as the
        // guide is shown.
        emptyLottie.setRepeatCount(10000);

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // Three columns of shorts tiles; the field is typed as LinearLayoutManager, which
        // GridLayoutManager extends.
        manager = new GridLayoutManager(getActivity(), 3);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_channel_shorts, list, adapterListener);
        lv.setAdapter(adapter);

        refreshList();
    }

    VideoAdapter.SearchResultAdapterListener adapterListener = new VideoAdapter.SearchResultAdapterListener() {
        @Override
        public void onAdCloseButtonClick(int position) {
        }

        // Sends the whole filtered list together with the tapped item's id and index, so the
        // player can start at that item and move through the rest.
        @Override
        public void OnItemClick(int index, TodayVideosItem item) {
            if (null == item) return;

            currIndex = index;
            Intent intent = new Intent(getActivity(), ShortsPlayerActivity.class);
            intent.putParcelableArrayListExtra("intent_shorts_list", list);
            intent.putExtra("intent_shorts_id", item.getVideoId() );
            intent.putExtra("intent_shorts_index", index );
            startActivityForResult(intent, Common.REQUESTCODE_SHORTS);

        }

        @Override
        public void OnItemLongClick(int index, TodayVideosItem item) {
        }

        @Override
        public void onStartDrag(ReAbstractViewHolder viewHolder) {
        }
    };

    /**
     * Index of the last tapped tile, set before the player activity starts.
     */
    int currIndex = 0;

}
