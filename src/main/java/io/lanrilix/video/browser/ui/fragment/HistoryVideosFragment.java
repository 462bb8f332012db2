/*
 * Lists the regular videos watched today in a single-column list backed by the local history
 * store, with "delete all" and swipe-to-delete. refreshList rebuilds the list that the adapter
 * shares, keeping only items whose history day matches today's. An ItemTouchHelper paints a delete
 * strip behind a row while it is swiped and removes the row through deleteItem once the swipe
 * completes. Tapping a row hands the list and the tapped item to the host listener.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;

public class HistoryVideosFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history_videos;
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
     * Swipe handler attached to the list in initView.
     */
    ItemTouchHelper helper;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Refreshes on every change of the visibility hint, and does nothing until initView has set
     * lv.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (null == lv) return;

        refreshList();

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears and refills the list in place, because the adapter was built on this same instance,
     * then updates the count, the empty guide and the delete-all button.
     */
    public void refreshList() {
        if( getActivity() == null )
            return;

        if( lv != null ) {
            if (list == null) {
                list = new ArrayList<>();
            }

            list.clear();
            ArrayList<TodayVideosItem> itemList = new ArrayList<>();
            itemList.addAll(db.getTodayVideoItemsByVideoType("video_type_normal"));

            // Only items watched today are listed
            String currDay = Util.getDay2(System.currentTimeMillis());
            for (TodayVideosItem item : itemList) {
                String day = Util.getDay2(item.getHistoryAt());
                // An item stays only when Util.getDay2 gives the same day string for its history
                // time as for the current time.
                if (currDay.equalsIgnoreCase(day)) {
                    list.add(item);
                }
            }

            // When the list is empty, the list view is hidden, so no adapter notification is made.
            boolean isEmpty = list.size() <= 0;

            lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            countText.setText(String.format(r.s(R.string.format_videos), list.size()));
            deleteAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

            if (!isEmpty) {
                lv.scrollToPosition(0);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    HistoryVideosFragmentListener listener;

    public void setListener(HistoryVideosFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Host callback; onPlayHistoryVideos receives the full filtered list and the tapped item.
     */
    public interface HistoryVideosFragmentListener {
        public void onStartLoading();

        public void onStopLoading();

        public void onPlayHistoryVideos(ArrayList<TodayVideosItem> list, TodayVideosItem item );
    }

    private void initView() {
        countText = fv(R.id.text_video_count);
        deleteAllButton = fv(R.id.button_delete_all);
        deleteAllButton.setOnClickListener((v) -> {
            if( fdf(MessageDialog.TAG) == null ) {
                MessageDialog f = MessageDialog.newInstance(MessageDialog.TAG);
                f.setMessage( r.s(R.string.message_delete_all_history_videos) );
                f.setNegativeLabel(r.s(R.string.cancel));
                f.setPositiveLabel(r.s(R.string.delete));
                // Deletes every normal-type history entry in the database, not only today's, and
                // then rebuilds the list.
                f.setPositiveListener( (ff, text) -> {
                    db.deleteTodayVideoItemsByVideoType("video_type_normal");
                    refreshList();
                } );
                sdf(f);
            }
        });

        emptyLayout = fv(R.id.layout_empty_guide);
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        emptyLottie.setRepeatCount(10000);

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // A grid with one column, so each row takes the full width.
        manager = new GridLayoutManager(getActivity(), 1);
        lv.setLayoutManager(manager);
        adapter = new VideoAdapter(getActivity(), R.layout.item_videos_search_result, list, adapterListener);
        lv.setAdapter(adapter);
        // Attaches the swipe handling defined by createHelperCallback.
        helper = new ItemTouchHelper(createHelperCallback());
        helper.attachToRecyclerView(lv);


        refreshList();
    }

    VideoAdapter.SearchResultAdapterListener adapterListener = new VideoAdapter.SearchResultAdapterListener() {
        @Override
        public void onAdCloseButtonClick(int position) {
        }

        @Override
        public void OnItemClick(int index, TodayVideosItem item) {
            // Taps are ignored until a listener is set.
            if( item != null && listener != null ) {
                listener.onPlayHistoryVideos(list, item);
            }
        }

        @Override
        public void OnItemLongClick(int index, TodayVideosItem item) {
        }

        @Override
        public void onStartDrag(ReAbstractViewHolder viewHolder) {
        }
    };

    // Swiping an item sideways deletes it from the history
    private ItemTouchHelper.Callback createHelperCallback() {
        // Drag directions are declared, but drag never happens, because long-press drag is
        // disabled and onMove returns false. Only start and end swipes have an effect.
        return new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.START | ItemTouchHelper.END) {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The adapter position is read at swipe time, and deleteItem uses it to index into
                // list.
                int position = viewHolder.getAdapterPosition();
                deleteItem(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                Bitmap icon;
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon is a square one third of the row height, inset by the same amount;
                    // for a 300 px row, width is 100, so the icon spans 100 px to 200 px from the
                    // edge and from the top.
                    float width = height / 3;

                    // A positive dX means a swipe toward the right: the strip runs from the row's
                    // left edge to dX, and the label is centred one icon width to the right of the
                    // icon.
                    if (dX > 0) {
                        p.setColor(ContextCompat.getColor(getActivity(), R.color.black_a100));
                        RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24 );
                        RectF icon_dest = new RectF((float) itemView.getLeft() + width, (float) itemView.getTop() + width, (float) itemView.getLeft() + 2 * width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        p.setTextSize(Util.convertDpToPixel(14, getActivity()));
                        c.drawText(r.s(R.string.delete), icon_dest.right + width, icon_dest.centerY() + Util.convertDpToPixel(6, getActivity()), p);
                    } else {
                        p.setColor(ContextCompat.getColor(getActivity(), R.color.black_a100));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white_24 );
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon, null, icon_dest, p);
                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        p.setTextSize(Util.convertDpToPixel(14, getActivity()));
                        c.drawText(r.s(R.string.delete), icon_dest.left - width, icon_dest.centerY() + Util.convertDpToPixel(6, getActivity()), p);
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
    }

    /**
     * Removes one row: it reads the video id before the database delete, so the adapter can drop
     * the row by id, and then recomputes the same view state as refreshList.
     */
    private void deleteItem( int index ) {
        String itemId = list.get(index).getVideoId();
        db.deleteTodayVideoItems(list.get(index));
        adapter.removeItem(itemId);
        boolean isEmpty = list.size() <= 0;
        lv.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        countText.setText(String.format(r.s(R.string.format_videos), list.size()));
        deleteAllButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Single Paint reused for every swipe frame. Its colour, alignment and text size are set again
     * on each draw before use.
     */
    private Paint p = new Paint();
}
