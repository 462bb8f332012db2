/*
 * Binds playlist rows with a title, a video count, an added checkbox and a thumbnail, using
 * single-choice selection from the base adapter. One playlist, identified by a fixed id string, is
 * treated as the liked-videos list and shows a liked icon instead of a thumbnail. Every holder
 * view is checked for null before use, and taps are forwarded to the listener.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.PlaylistItem;

import java.util.ArrayList;

public class PlaylistAdapter extends ReSelectableAdapter<PlaylistItem, PlaylistAdapter.PlaylistHolder> {
    private ArrayList<PlaylistItem> items = new ArrayList<>();
    private Context context;
    private int index = -1;
    private int checkedIndex = -1;

    public PlaylistAdapter(Context context, int layoutId, ArrayList<PlaylistItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        // In single mode, tapping an already selected row keeps it selected.
        setSelectMode(CHOICE_SINGLE);
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        boolean likedPlaylist = false;
        PlaylistItem item = items.get(position);

        // The match ignores case, and this playlist swaps the thumbnail for the liked icon below.
        if (item.getPlaylistId().equalsIgnoreCase("id_playlist_liked_video")) {
            likedPlaylist = true;
        }

        holder.title.setText(item.getTitle());

        if (holder.selImage != null) {
            // The checkbox reflects the item's added flag, not the adapter's selection state.
            holder.selImage.setImageResource(item.isAdded() ? R.drawable.ic_check_box_white_24 : R.drawable.ic_check_box_outline_white_24);
        }

        if (holder.likedImage != null) {
            holder.likedImage.setVisibility(likedPlaylist ? View.VISIBLE : View.GONE);
        }

        if (holder.thumbnail != null) {
            holder.thumbnail.setVisibility(likedPlaylist ? View.GONE : View.VISIBLE);
            // The placeholder icon shows while the thumbnail loads or when the item has no
            // thumbnail.
            Glide.with(context)
                    .load(item.getThumbnail())
                    .centerCrop()
                    .placeholder(R.drawable.ic_empty_playlist_gray_32)
                    .into(holder.thumbnail);
        }
        if (holder.count != null) {
            // The video count is inserted into the format_videos string resource.
            holder.count.setText(String.format(context.getString(R.string.format_videos), item.getVideoCount()));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaylistHolder holder = new PlaylistHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.selImage = holder.fv(R.id.image_playlist_sel);
        holder.title = holder.fv(R.id.text_playlist_name);
        holder.count = holder.fv(R.id.text_count);
        holder.likedImage = holder.fv(R.id.image_liked_video);
        holder.thumbnail = holder.fv(R.id.image_thumbnail);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // Bounds check skips clicks whose position no longer maps to an item.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                // Long clicks are not consumed, so they fall through to any other handler.
                return false;
            }
        });

            return holder;
        }

        public class PlaylistHolder extends ReAbstractViewHolder {
        TextView title, count;
        ImageView selImage, likedImage, thumbnail;

        public PlaylistHolder(View itemView) {
            super(itemView);
        }
    }

}
