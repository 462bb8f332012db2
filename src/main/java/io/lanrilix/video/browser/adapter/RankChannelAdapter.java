/*
 * Holds the caller's list and click listener and builds one holder per row, looking up every
 * optional view once and wiring the row click. Binding then fills only the views that the inflated
 * layout actually has. The thumbnail loads through Glide and is shown as a circle. Item ids are
 * the row positions.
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
import io.lanrilix.video.browser.data.RankChannelItem;

import java.util.ArrayList;

/**
 * Ranked channel rows (item_channel_ranking) and top-channel tiles (item_channel_top); every view
 * except the title is optional. Rank and counts are shown as the strings scraped from the ranking
 * page.
 */
public class RankChannelAdapter extends ReAdapter<RankChannelItem, RankChannelAdapter.RankChannelHolder> {
    /**
     * Shadows the base class's items field. The constructor points both at the same caller list,
     * so the base getItemCount and the binding here read one list.
     */
    private ArrayList<RankChannelItem> items = new ArrayList<>();
    private Context context;

    public RankChannelAdapter(Context context, int layoutId, ArrayList<RankChannelItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        // Sets the base class's listener field, since the base constructor does not take it.
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RankChannelHolder holder, int position) {
        RankChannelItem item = items.get(position);

        holder.title.setText(item.getTitle());

        if (holder.ranking != null) {
            holder.ranking.setText(item.getRanking());
        }
        if (holder.subs != null) {
            // The raw subscriber string is inserted into the format_subscribers resource.
            holder.subs.setText(String.format(context.getString(R.string.format_subscribers), item.getSubs()));
        }
        if (holder.uploads != null) {
            holder.uploads.setText(item.getUploads());
        }
        if (holder.views != null) {
            holder.views.setText(item.getVideoViews());
        }
        if (holder.category != null) {
            holder.category.setText(item.getCategory());
        }

        if (holder.thumbnail != null) {
            // asBitmap makes Glide hand setResource a Bitmap, which is needed to build the rounded
            // drawable; the placeholder shows until the load finishes.
            Glide.with(context)
                    .load(item.getThumbnailUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.ic_empty_profile_gray_56)
                    .into(new BitmapImageViewTarget(holder.thumbnail) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // setCircular clips the bitmap to a circle whose radius is half its
                            // smaller side.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.thumbnail.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
    }

    @Override
    public RankChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RankChannelHolder holder = new RankChannelHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.title = holder.fv(R.id.text_title);
        // These ids are shared with the other row layouts: text_count carries the rank, text_info
        // the views and text_description the category. fv returns null for ids a layout lacks,
        // which the null checks in binding rely on.
        holder.ranking = holder.fv(R.id.text_count);
        holder.subs = holder.fv(R.id.text_sub);
        holder.uploads = holder.fv(R.id.text_video_count);
        holder.views = holder.fv(R.id.text_info);
        holder.category = holder.fv(R.id.text_description);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The position is read at click time, so it can be -1 for a row being removed or
                // past the end of a list that has since shrunk; both are ignored.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                // Long clicks are not consumed, so the listener's OnItemLongClick is never called
                // from here.
                return false;
            }
        });

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // An item's id changes whenever items are inserted or removed before it.
        return position;
    }

    /**
     * The view fields are filled by onCreateViewHolder, not by this constructor.
     */
    public class RankChannelHolder extends ReAbstractViewHolder {
        ImageView thumbnail;
        TextView title, ranking, subs, uploads, views, category;

        public RankChannelHolder(View itemView) {
            super(itemView);
        }
    }
}
