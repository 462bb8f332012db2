/*
 * Binds a shared list of TodayVideosItem entries to list rows, drawing each as a video entry or,
 * when its video id marks an ad, as an ad panel with a thumbnail fetched from Firebase Storage.
 * Row views are found once in onCreateViewHolder, where clicks, ad-close clicks and drag-handle
 * touches are routed to a SearchResultAdapterListener; onBindViewHolder then rewrites the row from
 * its item on every bind. Selection and check state are stored as positions and changed through
 * setters that rebind all rows. Items leave the list either by video id through removeItem or when
 * an ad's close button is pressed.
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
import com.google.firebase.storage.FirebaseStorage;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.VideoImageView;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;

public class VideoAdapter extends ReSelectableAdapter<TodayVideosItem, VideoAdapter.VideoHolder> {
    private Context context;
    /**
     * Replaced in the constructor by the caller's list; the caller and the base class hold the
     * same list, so edits made anywhere show up in every holder.
     */
    private ArrayList<TodayVideosItem> items = new ArrayList<>();
    /**
     * Selected position; starts at -1, which equals no row.
     */
    private int index = -1;
    /**
     * Checked position, coloured separately from the selection; -1 means none.
     */
    private int checkedIndex = -1;

    public VideoAdapter(Context context, int resource, ArrayList<TodayVideosItem> items, SearchResultAdapterListener listener) {
        super(resource, items, context);

        this.context = context;
        this.items = items;
        this.listener = listener;
        setSelectMode(0);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        TodayVideosItem item = items.get(position);
        String title = item.getTitle();
        // If parseSpecial throws, the raw title is still shown and only the message is logged.
        try {
            title = Util.parseSpecial(title);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        holder.title.setText(title);
        holder.description.setText(item.getDescription());
        // An empty description is hidden and replaced by the channel title when one exists.
        // Example: description "" with channel "Music" shows "Music"; both empty keeps the view
        // GONE.
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        if (holder.description.getVisibility() == View.GONE) {
            if (!TextUtils.isEmpty(item.getChannelTitle())) {
                holder.description.setText(item.getChannelTitle());
                holder.description.setVisibility(View.VISIBLE);
            }
        }
        if (holder.live != null) {
            // Matches "LIVE" ignoring case and puts the kind string in the description, overriding
            // what was set above. Example: kind "Live" shows "Live" and the badge; any other kind
            // hides the badge.
            if (!TextUtils.isEmpty(item.getKind()) && item.getKind().equalsIgnoreCase("LIVE")) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(item.getKind());
                holder.live.setVisibility(View.VISIBLE);
            } else {
                holder.live.setVisibility(View.GONE);
            }
        }
        if (holder.channelTitle != null) {
            holder.channelTitle.setText(item.getChannelTitle());
        }

        if (holder.date != null) {
            // The text is set for any timestamp, but historyAt of 0 or below hides the date view.
            holder.date.setText(Util.getFullDateString(item.getHistoryAt()));
            holder.date.setVisibility(item.getHistoryAt() > 0 ? View.VISIBLE : View.GONE);
        }

        if (holder.thumbnail != null) {
            // One high-resolution URL loads into both image views, cropped for thumbnail and
            // fitted for videoThumbnail; an empty URL leaves both untouched.
            if (!TextUtils.isEmpty(item.getThumbnailHighUrl())) {
                Glide.with(context)
                        .load(item.getThumbnailHighUrl())
                        .centerCrop()
                        .into(holder.thumbnail);
            }
        }

        if (holder.videoThumbnail != null) {
            if (!TextUtils.isEmpty(item.getThumbnailHighUrl())) {
                Glide.with(context)
                        .load(item.getThumbnailHighUrl())
                        .fitCenter()
                        .into(holder.videoThumbnail);
            }
        }

        // Three background passes where the later one wins: gray6 by default, gray7 for the
        // selected position, gray4 for the checked one. Example: index 4 and checkedIndex 4 give
        // row 4 gray4_100.
        if (holder.root != null) {
            holder.root.setBackgroundResource(R.color.gray6_a100);
        }

        if (holder.root != null && index == position) {
            holder.root.setBackgroundResource(R.color.gray7_a100);
        }

        if (holder.root != null && checkedIndex == position) {
            holder.root.setBackgroundResource(R.color.gray4_100);
        }

        // Only the selected index controls this panel; the checked index does not.
        if (holder.selectedLayout != null) {
            holder.selectedLayout.setVisibility(index == position ? View.VISIBLE : View.GONE);
        }

        if (holder.time != null) {
            holder.time.setText(item.getEtag()); // empty when there is none, also on a reused row
        }
        // An item whose video id equals "id_playlist_ads" ignoring case is drawn as an ad: root
        // hidden, ad panel shown. root has no null check of its own here, so layouts with
        // layout_root_ad need layout_root too.
        if (holder.adRoot != null && item.getVideoId() != null) {
            boolean ad = item.getVideoId().equalsIgnoreCase("id_playlist_ads");
            holder.root.setVisibility(ad ? View.GONE : View.VISIBLE);
            holder.adRoot.setVisibility(ad ? View.VISIBLE : View.GONE);

            if (ad) {
                holder.adTitle.setText(item.getTitle());
                holder.adMessage.setText(item.getDescription());
                // The URL is resolved through Firebase Storage to a download URL asynchronously,
                // and Glide loads the result once it arrives; on failure the ad thumbnail gets a
                // placeholder background.
                String url = item.getThumbnailDefaultUrl();
                if (!TextUtils.isEmpty(url)) {
                    FirebaseStorage.getInstance()
                            .getReferenceFromUrl(url)
                            .getDownloadUrl()
                            .addOnSuccessListener(uri -> Glide.with(context)
                                    .load(uri.toString())
                                    .centerCrop()
                                    .into(holder.adThumbnail))
                            .addOnFailureListener(exception ->
                                    holder.adThumbnail.setBackgroundResource(R.drawable.ic_empty_video_gray_164_94)
                            );
                }
            }
        }

        // isAdded picks the filled checkbox icon, otherwise the outline icon.
        if (holder.selImage != null) {
            holder.selImage.setImageResource(
                    item.isAdded() ?
                            R.drawable.ic_check_box_white_24 : R.drawable.ic_check_box_outline_white_24
            );
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // Inflated with the parent for layout params, but not attached; the list attaches it.
        View v = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        final VideoHolder holder = new VideoHolder(v);

        // Each lookup runs once per holder; binding checks most of these fields for null before
        // use.
        holder.move = holder.fv(R.id.image_move);
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.videoThumbnail = holder.fv(R.id.image_video_thumbnail);
        holder.title = holder.fv(R.id.text_title);
        holder.description = holder.fv(R.id.text_description);
        holder.channelTitle = holder.fv(R.id.text_channel_title);
        holder.root = holder.fv(R.id.layout_root);
        holder.selectedLayout = holder.fv(R.id.layout_select);
        holder.date = holder.fv(R.id.text_date);
        holder.live = holder.fv(R.id.text_live);
        holder.time = holder.fv(R.id.text_time);
        holder.adRoot = holder.fv(R.id.layout_root_ad);
        holder.adThumbnail = holder.fv(R.id.image_thumbnail_ad);
        holder.adTitle = holder.fv(R.id.text_title_ad);
        holder.adMessage = holder.fv(R.id.text_message_ad);
        // Set before setOnAdCloseButtonClickListener below, which wires the button only when this
        // field is non-null.
        holder.adCloseButton = holder.fv(R.id.button_close_ad);
        holder.selImage = holder.fv(R.id.image_sel);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int cellIndex, ReAbstractViewHolder viewHolder) {
                // Indexes below 0 or past the end are ignored before the item is read and passed
                // to OnItemClick.
                if (listener != null && cellIndex >= 0 && items.size() > cellIndex) {
                    listener.OnItemClick(cellIndex, items.get(cellIndex));
                }
            }

            @Override
            public boolean onItemViewLongClick(int cellIndex, ReAbstractViewHolder viewHolder) {
                return false;
            }
        });

        holder.setOnAdCloseButtonClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int cellIndex, ReAbstractViewHolder viewHolder) {
                // Removes from the shared list, then tells the listener the removed index; no
                // notify method is called here. The cast relies on the listener stored in the
                // constructor.
                if (listener != null && cellIndex >= 0 && items.size() > cellIndex) {
                    items.remove(cellIndex);
                    ((SearchResultAdapterListener) listener).onAdCloseButtonClick(cellIndex);
                }
            }

            @Override
            public boolean onItemViewLongClick(int cellIndex, ReAbstractViewHolder viewHolder) {
                return false;
            }
        });

        if (holder.move != null) {
            // A touch on the move handle asks the listener to begin dragging this holder;
            // returning false does not consume the touch.
            holder.move.setOnTouchListener((view, motionEvent) -> {
                if (listener != null) {
                    ((SearchResultAdapterListener) listener).onStartDrag(holder);
                }

                return false;
            });
        }

        return holder;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts when earlier rows are removed.
        return position;
    }

    public class VideoHolder extends ReAbstractViewHolder {
        ImageView move;
        ImageView thumbnail;
        TextView title;
        TextView description;
        TextView channelTitle;
        TextView date;
        LinearLayout root;
        LinearLayout selectedLayout;
        TextView live;
        VideoImageView videoThumbnail;
        TextView time;
        LinearLayout adRoot;
        ImageView adThumbnail;
        ImageButton adCloseButton;
        /**
         * Read inside onClick at click time, so setting a new listener replaces the old one.
         */
        OnItemViewClickListener adCloseButtonClickListener;
        TextView adTitle;
        TextView adMessage;
        ImageView selImage;

        public VideoHolder(View itemView) {
            super(itemView);
        }

        /**
         * Attaches a click handler only when both the listener and the button exist; the reported
         * position comes from getPosition() when the click happens.
         */
        public void setOnAdCloseButtonClickListener(OnItemViewClickListener clickListener) {
            this.adCloseButtonClickListener = clickListener;
            if (this.adCloseButtonClickListener != null && this.adCloseButton != null) {
                this.adCloseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        adCloseButtonClickListener.onItemViewClick(getPosition(), VideoHolder.this);
                    }
                });
            }
        }
    }

    /**
     * Extends the inherited item click with a drag-start callback and an ad-close callback that
     * receives the removed index.
     */
    public interface SearchResultAdapterListener extends ReAdapter.ReOnItemClickListener<TodayVideosItem> {
        void onStartDrag(ReAbstractViewHolder vh);

        void onAdCloseButtonClick(int position);
    }

    /**
     * Stores the position and rebinds every row; any value no row has, such as -1, clears the
     * highlight.
     */
    public void setSelectedIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    /**
     * Same as setSelectedIndex, for the checked colour.
     */
    public void setCheckedIndex(int index) {
        this.checkedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Finds the first item whose video id matches ignoring case, removes it and notifies only that
     * position; later duplicates stay. Nothing happens for a null list.
     */
    public void removeItem(String videoId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getVideoId().equalsIgnoreCase(videoId)) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }
}
