package io.lanrilix.video.browser.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base RecyclerView adapter: keeps the row layout id, the caller's list and the item click
 * listener. Subclasses inflate layoutId in onCreateViewHolder and bind rows themselves.
 */
public abstract class ReAdapter<T, VH extends ReAbstractViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The caller's list itself, not a copy, so changes made by the caller show after a notify call.
     */
    protected List<T> items;
    protected int layoutId;
    protected ReOnItemClickListener<T> listener;

    public ReAdapter(int layoutResId, List<T> dataList, Context context) {
        this.layoutId = layoutResId;
        this.items = dataList;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ReOnItemClickListener<T> {
        void OnItemClick(int position, T item);

        void OnItemLongClick(int position, T item);
    }
}
