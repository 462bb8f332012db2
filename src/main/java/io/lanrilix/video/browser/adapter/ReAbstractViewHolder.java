package io.lanrilix.video.browser.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder with a findViewById shortcut and a cell click listener that reports the
 * holder's position at click time.
 */
public abstract class ReAbstractViewHolder extends RecyclerView.ViewHolder {
    private OnItemViewClickListener cellClickListener;

    public ReAbstractViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the row layout has no view with this id.
     */
    public <T extends View> T fv(int id) {
        return itemView.findViewById(id);
    }

    /**
     * Wires both click and long click of the whole row to the listener. The position is read when
     * the click happens, so it can be -1 for a row that is being removed.
     */
    public void setOnCellClickListener(OnItemViewClickListener clickListener) {
        this.cellClickListener = clickListener;
        if (cellClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cellClickListener.onItemViewClick(getPosition(), ReAbstractViewHolder.this);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return cellClickListener.onItemViewLongClick(getPosition(), ReAbstractViewHolder.this);
                }
            });
        }
    }

    public interface OnItemViewClickListener {
        void onItemViewClick(int position, ReAbstractViewHolder holder);

        boolean onItemViewLongClick(int position, ReAbstractViewHolder holder);
    }
}
