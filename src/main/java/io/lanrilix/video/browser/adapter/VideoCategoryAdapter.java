/*
 * Binds a list of live video category items to recycler rows. onCreateViewHolder inflates the
 * layout passed to the constructor, looks up the row views and installs the click handlers.
 * onBindViewHolder then fills in text, a centre-cropped thumbnail and a circular logo for the item
 * at each position. Both click handlers pass the tapped position and its item to the listener
 * given to the constructor. The selected index kept here decides which row shows its play layout,
 * and setSelectedIndex and updateThumbnail only ask for rebinds rather than editing views
 * directly.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.LiveVideoCategoryItem;

import java.util.ArrayList;

public class VideoCategoryAdapter extends ReSelectableAdapter<LiveVideoCategoryItem, VideoCategoryAdapter.VideoCategoryHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so rows read
     * whatever that list holds at bind time.
     */
    private ArrayList<LiveVideoCategoryItem> items = new ArrayList<LiveVideoCategoryItem>();
    /**
     * This is the position whose play layout is visible. Bound positions start at 0, so -1 matches
     * no row until setSelectedIndex is called.
     */
    private int index = -1;

    public VideoCategoryAdapter(Context context, int layoutResourceId, ArrayList<LiveVideoCategoryItem> items, VideoCategoryAdapterListener listener) {
        super(layoutResourceId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        setSelectMode(0);
    }

    /**
     * The row views are assigned in onCreateViewHolder. Any the layout lacks stay null, which is
     * why binding null-checks several of them.
     */
    public class VideoCategoryHolder extends ReAbstractViewHolder {
        ImageView thumbnail;
        TextView category;
        TextView title;
        TextView description;
        LinearLayout rootLayout;
        LinearLayout playLayout;
        ImageView logo;
        ImageButton menu;

        public VideoCategoryHolder(View itemView) {
            super(itemView);
        }

        private ReAbstractViewHolder.OnItemViewClickListener menuButtonClickListener;

        /**
         * The listener is stored, but the button is wired only when both the listener and menu are
         * non-null, so a call made before menu is set attaches no handler. A tap reports the
         * holder's current position from getPosition(), not the position it was bound at.
         */
        public void setOnMenuButtonClickListener(ReAbstractViewHolder.OnItemViewClickListener listener) {
            menuButtonClickListener = listener;
            if (menuButtonClickListener != null && menu != null) {
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuButtonClickListener.onItemViewClick(getPosition(), VideoCategoryHolder.this);
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(VideoCategoryHolder holder, int position) {
        LiveVideoCategoryItem item = items.get(position);
        if(holder.playLayout != null) {
            // Only the row equal to index shows playLayout and every other row gets GONE, so a
            // recycled holder never keeps a stale play state.
            holder.playLayout.setVisibility(index == position ? View.VISIBLE : View.GONE);
        }
        holder.category.setText(item.getVideoCategoryTitle());

        // Title and description are written on every bind, so a recycled holder never keeps the
        // previous row's text.
        if(holder.title != null) {
            holder.title.setText(item.getVideoCategoryLiveTitle());
        }

        if(holder.description != null) {
            holder.description.setText(item.getVideoCategoryLiveDescription());
        }

        // With no high URL any pending load is cleared and the placeholder is shown instead.
        if(!TextUtils.isEmpty(item.getVideoCategoryLiveUrlHigh())) {
            Glide.with(context).load(item.getVideoCategoryLiveUrlHigh()).asBitmap().centerCrop().placeholder(R.drawable.ic_none_video_color_162).into(holder.thumbnail);
        } else {
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_none_video_color_162);
        }

        if(holder.logo != null) {
            // The medium URL goes into a custom target whose setResource wraps the bitmap in a
            // circular drawable instead of setting the raw bitmap.
            Glide.with(context).load(item.getVideoCategoryLiveUrlMedium()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.logo.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
    }

    @Override
    public VideoCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to the recycler.
        final VideoCategoryHolder holder = new VideoCategoryHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.category = holder.fv(R.id.text_title);
        holder.title = holder.fv(R.id.text_sub);
        holder.description = holder.fv(R.id.text_description);
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.rootLayout = holder.fv(R.id.layout_root);
        holder.logo = holder.fv(R.id.image_logo);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                if (listener == null) {
                    return;
                }
                // The bounds check drops positions outside the list instead of letting items.get
                // throw. For example, position 5 in a 5-item list or -1 is ignored.
                if (items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        holder.setOnMenuButtonClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                if (listener == null) {
                    return;
                }
                // The cast needs the stored listener to be a VideoCategoryAdapterListener, which
                // the constructor's parameter type ensures.
                if (items.size() > position && position >= 0) {
                    ((VideoCategoryAdapterListener)listener).onMenuButtonClicked(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                return false;
            }
        });
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id, so an id follows the slot and not the item in it.
        return position;
    }

    /**
     * Rebinding every row updates both the previously and the newly selected row's play layout.
     */
    public void setSelectedIndex(int position) {
        index = position;
        notifyDataSetChanged();
    }

    public interface VideoCategoryAdapterListener extends ReAdapter.ReOnItemClickListener<LiveVideoCategoryItem> {
        void onMenuButtonClicked(int position, LiveVideoCategoryItem item);
    }

    /**
     * Rebinds only the first row whose category id equals the given item's id, ignoring case; with
     * no match nothing is refreshed. For example, an id matching the third item gives pos 2 and
     * notifyItemChanged(2). Each list item's id must be non-null, since equalsIgnoreCase is called
     * on it.
     */
    public void updateThumbnail(LiveVideoCategoryItem item) {
        int pos = 0;
        boolean found = false;

        for (LiveVideoCategoryItem videoItem : items) {
            if ((videoItem.getVideoCategoryId()).equalsIgnoreCase(item.getVideoCategoryId())) {
                found = true;
                break;
            }
            // pos counts the items before the match, so on break it equals the match's index.
            pos++;
        }

        if (!found) {
            return;
        }

        notifyItemChanged(pos);
    }
}
