/*
 * Shows the country list of the location sheet, with a flag, an optional 1-based number, the name
 * and a check mark on the selected row. Only one row can be marked at a time; setSelectedIndex
 * sets it and redraws every row. A tap is passed to the listener with its position and item; long
 * presses are not consumed.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.LocationsItem;

import java.util.ArrayList;

/**
 * Country rows of the location sheet: flag, name and a check mark on the selected row.
 */
public class LocationsAdapter extends ReAdapter<LocationsItem, LocationsAdapter.LocationsHolder> {
    private ArrayList<LocationsItem> items = new ArrayList<>();
    private Context context;
    /**
     * Row shown as selected; -1 means none.
     */
    private int index = -1;

    /**
     * The list is the one built by the host, so positions here match the host's index into the
     * same list.
     */
    public LocationsAdapter(Context context, int layoutId, ArrayList<LocationsItem> items, ReOnItemClickListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LocationsHolder holder, int position) {
        LocationsItem item = items.get(position);

        if (holder.flag != null) {
            // The icon id comes from the item as the host stored it.
            holder.flag.setImageResource(item.getIconId());
        }
        if (holder.number != null) {
            // getIndex is already 1-based.
            holder.number.setText(String.valueOf(item.getIndex()));
        }
        // The name view has no null check, so the layout must contain text_name.
        holder.name.setText(item.getName());

        if (holder.check != null) {
            // The mark is compared by position, so a selection of -1, or one past the end, marks
            // no row.
            holder.check.setVisibility(index == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public LocationsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocationsHolder holder = new LocationsHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.flag = holder.fv(R.id.image_thumbnail);
        holder.number = holder.fv(R.id.text_count);
        holder.name = holder.fv(R.id.text_name);
        holder.check = holder.fv(R.id.image_check);

        holder.setOnCellClickListener(new ReAbstractViewHolder.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, ReAbstractViewHolder holder) {
                // The listener receives the tapped position; the check mark only moves if the
                // listener calls setSelectedIndex.
                if (listener != null && items.size() > position && position >= 0) {
                    listener.OnItemClick(position, items.get(position));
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
        // Ids are positions.
        return position;
    }

    /**
     * Redraws every row, because both the old and the new selected row change.
     */
    public void setSelectedIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    public class LocationsHolder extends ReAbstractViewHolder {
        ImageView flag, check;
        TextView number, name;

        public LocationsHolder(View itemView) {
            super(itemView);
        }
    }
}
