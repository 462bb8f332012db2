/*
 * Shows GroupItem tiles with a logo loaded by Glide and a name, in whatever layout it is given.
 * onCreateViewHolder wires taps and long presses to the listener, plus the add and delete buttons
 * when the layout has them. Each handler checks the holder's current position against the list
 * before making a call.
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
import io.lanrilix.video.browser.data.GroupItem;

import java.util.ArrayList;

/**
 * Channel group tiles with the group's logo and name. Add and delete buttons are optional views;
 * when the layout has them their taps go to the listener.
 */
public class GroupAdapter extends ReAdapter<GroupItem, GroupAdapter.GroupHolder> {

    public interface GroupAdapterListener extends ReAdapter.ReOnItemClickListener<GroupItem> {
        void onAddButtonClicked(int position, GroupItem item);

        void onDeleteButtonClicked(int position, GroupItem item);
    }

    private ArrayList<GroupItem> items = new ArrayList<>();
    private Context context;

    /**
     * The listener must be a GroupAdapterListener, which is what lets the button handlers cast it
     * without a type check.
     */
    public GroupAdapter(Context context, int layoutId, ArrayList<GroupItem> items, GroupAdapterListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        GroupItem item = items.get(position);

        if (holder.name != null) {
            holder.name.setText(item.getName());
        }

        if (holder.logo != null) {
            // No placeholder is set, so the logo view is empty until the image loads.
            Glide.with(context)
                    .load(item.getLogo())
                    .centerCrop()
                    .into(holder.logo);
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final GroupHolder holder = new GroupHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.logo = holder.fv(R.id.image_logo);
        holder.name = holder.fv(R.id.text_name);
        holder.addButton = holder.fv(R.id.button_add);
        holder.deleteButton = holder.fv(R.id.button_delete);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
                }
            }

            @Override
            public boolean onItemViewLongClick(int position, ReAbstractViewHolder holder) {
                // A long press opens the group editor in MainGroupFragment.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemLongClick(position, items.get(position));
                    return true;
                }
                return false;
            }
        });

        if (holder.addButton != null) {
            holder.addButton.setOnClickListener(v -> {
                // The position is read when the tap happens, because the holder may have been
                // reused for another row.
                int position = holder.getPosition();
                if (listener != null && items.size() > position && position >= 0) {
                    ((GroupAdapterListener) listener).onAddButtonClicked(position, items.get(position));
                }
            });
        }

        if (holder.deleteButton != null) {
            holder.deleteButton.setOnClickListener(v -> {
                int position = holder.getPosition();
                // The same guard as the add button: a null listener, or a position that is
                // negative or past the end, ignores the tap.
                if (listener != null && items.size() > position && position >= 0) {
                    ((GroupAdapterListener) listener).onDeleteButtonClicked(position, items.get(position));
                }
            });
        }

        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when groups are added or removed.
        return position;
    }

    public class GroupHolder extends ReAbstractViewHolder {
        ImageView logo;
        TextView name;
        View addButton, deleteButton;

        public GroupHolder(View itemView) {
            super(itemView);
        }
    }
}
