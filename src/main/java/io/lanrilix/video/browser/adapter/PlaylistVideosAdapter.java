/*
 * Binds the videos of a playlist with a title, description, channel, date and thumbnail, plus a
 * more button and a drag handle. The caller marks rows with setSelectedIndex and setCheckedIndex,
 * and each call rebinds every row to update backgrounds and the selected overlay. Row taps,
 * more-button taps and drag-handle touches go to a listener, which the constructor requires to be
 * a PlaylistVideosAdapterListener. removeItem deletes a video by id and animates its removal.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistVideoItem;

import java.util.ArrayList;

public class PlaylistVideosAdapter extends ReSelectableAdapter<PlaylistVideoItem,
        PlaylistVideosAdapter.PlaylistVideosHolder> {

    public interface PlaylistVideosAdapterListener extends
            ReAdapter.ReOnItemClickListener<PlaylistVideoItem> {

        /**
         * Receives the adapter position of the row whose more button was tapped.
         */
        void onMoreButtonClick(int position);

        /**
         * Called on any touch on the row's drag handle, with the holder to be dragged.
         */
        void onStartDrag(ReAbstractViewHolder viewHolder);
    }

    private ArrayList<PlaylistVideoItem> items = new ArrayList<>();
    private Context context;
    private int index = -1;
    private int checkedIndex = -1;

    public PlaylistVideosAdapter(Context context, int layoutId,
                                 ArrayList<PlaylistVideoItem> items,
                                 PlaylistVideosAdapterListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        setSelectMode(CHOICE_SINGLE);
    }

    @Override
    public void onBindViewHolder(PlaylistVideosHolder holder, int position) {
        PlaylistVideoItem item = items.get(position);
        String title = item.getTitle();
        try {
            // If parsing fails, the raw title is kept and the error message is logged.
            title = Util.parseSpecial(title);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        holder.title.setText(title);
        holder.description.setText(item.getDescription());
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);

        if (holder.channelTitle != null) {
            holder.channelTitle.setText(item.getChannelTitle());
        }

        if (holder.date != null) {
            // The date is shown only when the playlist timestamp is positive, so zero or a
            // negative value hides it.
            holder.date.setText(Util.getFullDateString(item.getPlaylistAt()));
            holder.date.setVisibility(item.getPlaylistAt() > 0 ? View.VISIBLE : View.GONE);
        }

        // The load is skipped when the item has no high-quality thumbnail URL.
        if (!TextUtils.isEmpty(item.getThumbnailHighUrl())) {
            Glide.with(context).load(item.getThumbnailHighUrl()).centerCrop().into(holder.thumbnail);
        }

        // The default background is set first because holders are recycled and may carry a
        // highlight from another row.
        if(holder.root != null)
            holder.root.setBackgroundResource(R.color.gray7_a100);

        if(holder.root != null && index == position) {
            holder.root.setBackgroundResource(R.color.gray3_100);
        }

        // This is applied after the selected-index colour, so a row that is both selected and
        // checked shows the checked colour.
        if(holder.root != null && checkedIndex == position) {
            holder.root.setBackgroundResource(R.color.gray4_100);
        }
        if (holder.selectedLayout != null) {
            // The overlay follows only the selected index, not the checked index.
            holder.selectedLayout.setVisibility(index == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public PlaylistVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaylistVideosHolder holder = new PlaylistVideosHolder(LayoutInflater.from(context)
                .inflate(layoutId, parent, false));
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.title = holder.fv(R.id.text_title);
        holder.description = holder.fv(R.id.text_description);
        holder.channelTitle = holder.fv(R.id.text_channel_title);
        holder.root = holder.fv(R.id.layout_root);
        holder.selectedLayout = holder.fv(R.id.layout_select);
        holder.date = holder.fv(R.id.text_date);
        holder.move = holder.fv(R.id.image_move);
        holder.moreButton = holder.fv(R.id.button_more);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                return false;
            }
        });

        holder.setOnMoreButtonClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The cast holds because the constructor only accepts a
                // PlaylistVideosAdapterListener.
                if (listener != null && items.size() > position && position >= 0) {
                    ((PlaylistVideosAdapterListener) listener).onMoreButtonClick(position);
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                return false;
            }
        });

        if (holder.move != null) {
            // Any touch event on the handle, including down, starts the drag. Returning false lets
            // the event keep propagating.
            holder.move.setOnTouchListener((v, event) -> {
                if (listener != null) {
                    ((PlaylistVideosAdapterListener) listener).onStartDrag(holder);
                }
                return false;
            });
        }

        return holder;
    }

    public void setSelectedIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
        notifyDataSetChanged();
    }


    public class PlaylistVideosHolder extends ReAbstractViewHolder {
        LinearLayout root;
        LinearLayout selectedLayout;
        ImageView thumbnail, move;
        TextView title, channelTitle, date, description;
        ImageButton moreButton;
        OnItemViewClickListener moreButtonClickListener;

        public PlaylistVideosHolder(View itemView) {
            super(itemView);
        }

        /**
         * The click handler is attached only when both the listener and the more button exist. It
         * reads the holder's position at click time, so it reflects moves made after binding.
         */
        public void setOnMoreButtonClickListener(
                OnItemViewClickListener moreButtonClickListener) {
            this.moreButtonClickListener = moreButtonClickListener;
            if (moreButtonClickListener != null && moreButton != null) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlaylistVideosHolder.this.moreButtonClickListener
                                .onItemViewClick(getPosition(), PlaylistVideosHolder.this);
                    }
                });
            }
        }
    }

    /**
     * Only the first item whose id matches, ignoring case, is removed, and its removal is
     * notified. If no item matches, nothing happens.
     */
    public void removeItem(String videoId) {
        if (items != null) {
            for (int i = 0 ; i < items.size(); i ++) {
                if (items.get(i).getVideoId().equalsIgnoreCase(videoId)) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after removeItem every later row gets a new id.
        return position;
    }
}
