/*
 * Binds a list of video entries to rows showing title, description, thumbnails, date, time text
 * and highlight state, and turns one special entry into a promotional row whose image is resolved
 * through Firebase Storage. onCreateViewHolder looks up each optional view once and wires row
 * clicks, close-button clicks and drag-handle touches back to the listener. onBindViewHolder fills
 * a view only when the inflated layout has it, so one adapter serves several layouts. The selected
 * and checked positions are shared state whose setters rebind every row.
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

public class SearchResultAdapter extends ReSelectableAdapter<TodayVideosItem, SearchResultAdapter.SearchResultHolder> {
    /**
     * Used both to inflate rows and as the Glide context for image loads.
     */
    private Context context;
    /**
     * Holds the very list given to the constructor, so removals here also change the caller's
     * list.
     */
    private ArrayList<TodayVideosItem> items = new ArrayList<>();

    /**
     * Selected row position, or -1 for none; it drives the highlighted background and the
     * visibility of selectedLayout.
     */
    private int index = -1;
    /**
     * Checked row position, or -1 for none; its background is applied last, so it wins over the
     * selected one.
     */
    private int checkedIndex = -1;

    public SearchResultAdapter(Context context, int layout_id, ArrayList<TodayVideosItem> entries, SearchResultAdapterListener listener) {
        super(layout_id, entries, context);
        this.context = context;
        this.items = entries;
        this.listener = listener;
        setSelectMode(0);
    }

    @Override
    public void onBindViewHolder(SearchResultHolder holder, int position) {
        TodayVideosItem item = items.get(position);

        String title = item.getTitle();

        // If parseSpecial throws, the raw title is kept and only the message is logged.
        try {
            title = Util.parseSpecial(title);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }

        holder.title.setText(title);
        holder.description.setText(item.getDescription());
        // The description row falls back to the channel title: an empty description with channel
        // "News" shows "News"; with both empty it stays hidden.
        holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);

        if (holder.description.getVisibility() == View.GONE && !TextUtils.isEmpty(item.getChannelTitle())) {
            holder.description.setText(item.getChannelTitle());
            holder.description.setVisibility(View.VISIBLE);
        }

        if (holder.live != null) {
            // A kind of "LIVE" in any case forces the description to show the kind text, replacing
            // the description or channel fallback set above.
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
            // The text is always set, but it is hidden when historyAt is zero or negative.
            holder.date.setText(Util.getFullDateString(item.getHistoryAt()));
            holder.date.setVisibility(item.getHistoryAt() > 0 ? View.VISIBLE : View.GONE);
        }

        if (holder.thumbnail != null && !TextUtils.isEmpty(item.getThumbnailHighUrl())) {
            Glide.with(context).load(item.getThumbnailHighUrl()).centerCrop().into(holder.thumbnail);
        }

        if (holder.videoThumbnail != null && !TextUtils.isEmpty(item.getThumbnailHighUrl())) {
            Glide.with(context).load(item.getThumbnailHighUrl()).fitCenter().into(holder.videoThumbnail);
        }

        // The default is set first because rows are reused; selected, then checked, override it in
        // turn. With index 3 and checkedIndex 3, row 3 ends up gray4.
        if (holder.root != null) {
            holder.root.setBackgroundResource(R.color.gray6_a100);
        }

        if (holder.root != null && index == position) {
            holder.root.setBackgroundResource(R.color.gray7_a100);
        }

        if (holder.root != null && checkedIndex == position) {
            holder.root.setBackgroundResource(R.color.gray4_100);
        }

        if (holder.selectedLayout != null) {
            holder.selectedLayout.setVisibility(index == position ? View.VISIBLE : View.GONE);
        }

        // The time view is left untouched when the etag is empty.
        if (holder.time != null && !TextUtils.isEmpty(item.getEtag())) {
            holder.time.setText(item.getEtag());
        }

        if (holder.adRoot != null) {
            // Only layouts with an ad container check this; the entry whose video id equals
            // "id_playlist_ads" swaps the normal row for the promotional one.
            boolean isAd = item.getVideoId().equalsIgnoreCase("id_playlist_ads");

            holder.root.setVisibility(isAd ? View.GONE : View.VISIBLE);
            holder.adRoot.setVisibility(isAd ? View.VISIBLE : View.GONE);

            if (isAd) {
                holder.adTitle.setText(item.getTitle());
                holder.adMessage.setText(item.getDescription());

                // The default thumbnail URL is treated as a Firebase Storage reference, resolved
                // asynchronously to a download URL; on failure a placeholder background is shown
                // instead.
                String imageUrl = item.getThumbnailDefaultUrl();

                if (!TextUtils.isEmpty(imageUrl)) {
                    FirebaseStorage
                        .getInstance()
                        .getReferenceFromUrl(imageUrl)
                        .getDownloadUrl()
                        .addOnSuccessListener(uri -> Glide.with(context).load(uri.toString()).centerCrop().into(holder.adThumbnail))
                        .addOnFailureListener(e -> holder.adThumbnail.setBackgroundResource(R.drawable.ic_empty_video_gray_164_94));
                }
            }
        }
    }

    @Override
    public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        SearchResultHolder holder = new SearchResultHolder(
            LayoutInflater.from(context).inflate(layoutId, parent, false)
        );

        // Views missing from the given layout stay null, which is why binding checks each one.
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
        holder.adCloseButton = holder.fv(R.id.button_close_ad);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The bounds check drops clicks whose position is stale or -1, such as on a row
                // already being removed.
                if (listener != null && items.size() > position && position >= 0) {
                    ((SearchResultAdapterListener) listener).OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder viewHolder) {
                return false;
            }
        });

        holder.setOnAdCloseButtonClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The entry is removed before the listener runs, so inside onAdCloseButtonClick
                // the position already refers to the following entry; this method sends no change
                // notification itself.
                if (listener != null && items.size() > position && position >= 0) {
                    items.remove(position);
                    ((SearchResultAdapterListener) listener).onAdCloseButtonClick(position);
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder viewHolder) {
                return false;
            }
        });

        if (holder.move != null) {
            // Any touch on the handle starts a drag; returning false leaves the event unconsumed.
            holder.move.setOnTouchListener((view, event) -> {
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
        // Ids equal positions, so an item's id changes whenever earlier items are removed.
        return position;
    }

    /**
     * Rebinds every row so the old and new selection both repaint; pass -1 to clear.
     */
    public void setSelectedIndex(int i) {
        this.index = i;
        notifyDataSetChanged();
    };

    /**
     * Same as setSelectedIndex, but for the checked background.
     */
    public void setCheckedIndex(int i) {
        this.checkedIndex = i;
        notifyDataSetChanged();
    };

    /**
     * Removes only the first entry whose video id matches case-insensitively; an unknown id
     * changes nothing.
     */
    public void removeItem(String videoId) {
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size() ; i++) {
            if (items.get(i).getVideoId().equalsIgnoreCase(videoId)) {
                items.remove(i);
                // Notifies with the index the item had before removal, so the row animates out in
                // place.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Fields are filled by onCreateViewHolder; any of them may be null when the layout lacks that
     * view.
     */
    public class SearchResultHolder extends ReAbstractViewHolder {
        ImageView move;
        ImageView thumbnail;
        VideoImageView videoThumbnail;

        TextView title;
        TextView description;
        TextView channelTitle;
        TextView date;
        TextView live;
        TextView time;

        LinearLayout root;
        LinearLayout selectedLayout;

        LinearLayout adRoot;
        ImageView adThumbnail;
        TextView adTitle;
        TextView adMessage;
        ImageButton adCloseButton;

        public SearchResultHolder(View itemView) {
            super(itemView);
        }

        /**
         * Kept in a field so the click handler calls whatever listener was last set.
         */
        OnItemViewClickListener adCloseButtonClickListener;

        /**
         * Only wires the button if adCloseButton was already looked up, so it must be called after
         * the view fields are assigned.
         */
        public void setOnAdCloseButtonClickListener(OnItemViewClickListener listener) {
            adCloseButtonClickListener = listener;
            if (listener != null && adCloseButton != null) {
                adCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, so it follows moves
                        // and removals.
                        adCloseButtonClickListener.onItemViewClick(getPosition(), SearchResultHolder.this);
                    }
                });
            }
        }
    }

    /**
     * Adds drag start and ad close callbacks to the item click callback; the adapter casts its
     * listener to this type.
     */
    public interface SearchResultAdapterListener extends ReAdapter.ReOnItemClickListener<TodayVideosItem> {

        void onStartDrag(ReAbstractViewHolder holder);

        void onAdCloseButtonClick(int position);
    }
}
