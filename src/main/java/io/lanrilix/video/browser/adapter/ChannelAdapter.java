/*
 * Binds ChannelItem rows into whichever channel layout it is given; any view the layout lacks
 * stays null and is skipped at bind time. onCreateViewHolder looks up the views and attaches
 * click, long-press, add, delete and drag-handle handlers. Each handler reads the holder's current
 * position and checks it against the list before calling the listener. Taps and long presses go to
 * any listener, while add, delete and drag go only to a ChannelAdapterListener. setDeleteMode
 * flips a flag that every bound row reads, then redraws all rows.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.ChannelItem;

import java.util.ArrayList;

/**
 * Channel rows for several layouts (item_channel, item_channel_my, item_channel_my_simple,
 * item_channel_result); every view is optional, so each layout holds only the views it shows.
 * Delete mode shows the delete buttons; a search result whose value is "channel_added" shows its
 * add button as added.
 */
public class ChannelAdapter extends ReAdapter<ChannelItem, ChannelAdapter.ChannelHolder> {

    /**
     * The extended listener for screens that support adding, deleting and reordering channels.
     */
    public interface ChannelAdapterListener extends ReAdapter.ReOnItemClickListener<ChannelItem> {
        void onStartDrag(ReAbstractViewHolder viewHolder);

        void onAddButtonClick(int position, ChannelItem item);

        void onDeleteButtonClick(int position, ChannelItem item);
    }

    /**
     * Holds the same list that is handed to the base class; rows are read from it by position.
     */
    private ArrayList<ChannelItem> items = new ArrayList<>();
    private Context context;
    /**
     * Read in onBindViewHolder for every row, so changing it calls for a full redraw, which
     * setDeleteMode does.
     */
    private boolean deleteMode = false;

    /**
     * The listener may be a plain ReOnItemClickListener; the add, delete and drag callbacks are
     * only sent to a ChannelAdapterListener.
     */
    public ChannelAdapter(Context context, int layoutId, ArrayList<ChannelItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        ChannelItem item = items.get(position);

        if (holder.title != null) {
            holder.title.setText(item.getChannelTitle());
        }

        if (holder.description != null) {
            holder.description.setText(item.getChannelDescription());
        }

        if (holder.info != null) {
            // Search results keep their "videos • subscribers" text in the etag field.
            holder.info.setText(item.getChannelEtag());
        }

        // asBitmap makes Glide deliver a Bitmap, and the overridden setResource wraps it in a
        // circular RoundedBitmapDrawable instead of setting it directly.
        if (holder.logo != null) {
            // The avatar is the default thumbnail URL, drawn as a circle.
            Glide.with(context)
                    .load(item.getChannelThumbnailDUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_empty_profile_gray_56)
                    .into(new BitmapImageViewTarget(holder.logo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.logo.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        if (holder.banner != null) {
            // The banner is the high thumbnail URL.
            Glide.with(context)
                    .load(item.getChannelThumbnailHUrl())
                    .centerCrop()
                    .placeholder(R.drawable.ic_empty_channel_gray_164_44)
                    .into(holder.banner);
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        }

        // An added channel gets the gray style, the added text, and a disabled button, so it
        // cannot be added twice from the list. Any other value, including null, shows a red,
        // enabled add button.
        if (holder.addButton != null) {
            // Same look as the add-channel button of the player's playlist panel.
            boolean added = "channel_added".equalsIgnoreCase(item.getChannelValue());
            holder.addButton.setBackgroundResource(added ? R.drawable.ripple_effect_gray_round : R.drawable.ripple_effect_red);
            holder.addButton.setText(context.getString(added ? R.string.added : R.string.add));
            holder.addButton.setEnabled(!added);
        }
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        final ChannelHolder holder = new ChannelHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.logo = holder.fv(R.id.image_channel_logo);
        holder.banner = holder.fv(R.id.image_channel_banner);
        holder.title = holder.fv(R.id.text_channel_title);
        holder.description = holder.fv(R.id.text_chanel_description);
        holder.info = holder.fv(R.id.text_info);
        holder.addButton = holder.fv(R.id.button_add);
        holder.deleteButton = holder.fv(R.id.button_delete);
        holder.move = holder.fv(R.id.image_move);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The bounds check skips a negative position or one past the end, such as a row
                // removed since it was bound.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemLongClick(position, items.get(position));
                    return true;
                }
                return false;
            }
        });

        if (holder.addButton != null) {
            holder.addButton.setOnClickListener(v -> {
                // The position is read when the tap happens, not when the holder was created,
                // because holders are reused for other rows.
                int position = holder.getPosition();
                if (listener instanceof ChannelAdapterListener && items.size() > position && position >= 0) {
                    ((ChannelAdapterListener) listener).onAddButtonClick(position, items.get(position));
                }
            });
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(v -> {
                int position = holder.getPosition();
                if (listener instanceof ChannelAdapterListener && items.size() > position && position >= 0) {
                    ((ChannelAdapterListener) listener).onDeleteButtonClick(position, items.get(position));
                }
            });
        }

        if (holder.move != null) {
            // Touching the handle starts a drag; returning false lets the touch go on.
            holder.move.setOnTouchListener((v, event) -> {
                if (listener instanceof ChannelAdapterListener) {
                    ((ChannelAdapterListener) listener).onStartDrag(holder);
                }
                return false;
            });
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever rows move.
        return position;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Fields stay null when the inflated layout has no view with the matching id.
     */
    public class ChannelHolder extends ReAbstractViewHolder {
        ImageView logo, banner, move;
        TextView title, description, info;
        TextView addButton;
        View deleteButton;

        public ChannelHolder(View itemView) {
            super(itemView);
        }
    }
}
