/*
 * Shows PlaylistItem rows with a title, an optional description, a date and a thumbnail in
 * whatever layout it is given. Only a tap is passed to the listener; long presses are not
 * consumed. removeItem takes a row out of the shared list and animates its removal.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.PlaylistItem;

import java.util.ArrayList;

/**
 * Liked-video rows, drawn in the same item_videos layout as the history list (a subset of the
 * views VideoAdapter and SearchResultAdapter look up there).
 */
public class FavoriteVideosAdapter extends ReAdapter<PlaylistItem, FavoriteVideosAdapter.FavoriteVideosHolder> {
    private ArrayList<PlaylistItem> items = new ArrayList<>();
    private Context context;

    public FavoriteVideosAdapter(Context context, int layoutId, ArrayList<PlaylistItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FavoriteVideosHolder holder, int position) {
        PlaylistItem item = items.get(position);
        String title = item.getTitle();
        // If parseSpecial throws, the raw title is shown and the message is logged.
        try {
            title = Util.parseSpecial(title);
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
        }
        // The title view has no null check, so the layout must contain text_title.
        holder.title.setText(title);

        if (holder.description != null) {
            holder.description.setText(item.getDescription());
            // An empty or null description hides the view, so a row without one has no blank line.
            holder.description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
        }

        if (holder.date != null) {
            holder.date.setText(Util.getFullDateString(item.getAt()));
            // A time of zero or less hides the date.
            holder.date.setVisibility(item.getAt() > 0 ? View.VISIBLE : View.GONE);
        }

        // Without a thumbnail URL no load is started.
        if (holder.thumbnail != null && !TextUtils.isEmpty(item.getThumbnail())) {
            Glide.with(context)
                    .load(item.getThumbnail())
                    .centerCrop()
                    .into(holder.thumbnail);
        }
    }

    @Override
    public FavoriteVideosHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FavoriteVideosHolder holder = new FavoriteVideosHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.thumbnail = holder.fv(R.id.image_thumbnail);
        holder.title = holder.fv(R.id.text_title);
        holder.description = holder.fv(R.id.text_description);
        holder.date = holder.fv(R.id.text_date);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first row with this video id (ignoring case) with one removal notify; an unknown
     * id changes nothing.
     */
    public void removeItem(String videoId) {
        // The id is compared ignoring case; only the first match is removed, followed by one
        // notifyItemRemoved for that position. If the list has no match, nothing changes.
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

    public class FavoriteVideosHolder extends ReAbstractViewHolder {
        ImageView thumbnail;
        TextView title, description, date;

        public FavoriteVideosHolder(View itemView) {
            super(itemView);
        }
    }
}
