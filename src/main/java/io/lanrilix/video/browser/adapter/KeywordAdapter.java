/*
 * Shows saved search keywords, one per row, each with a delete button. A tap on the row and a tap
 * on the delete button are passed to the listener, with the holder's current position and item,
 * only after a bounds check; long presses are not consumed.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.data.KeywordItem;

import java.util.ArrayList;

/**
 * Search history rows: the keyword and a button that deletes it.
 */
public class KeywordAdapter extends ReAdapter<KeywordItem, KeywordAdapter.KeywordHolder> {

    public interface KeywordAdapterListener extends ReAdapter.ReOnItemClickListener<KeywordItem> {
        void onDeleteButtonClick(int position, KeywordItem item);
    }

    private ArrayList<KeywordItem> items = new ArrayList<>();
    private Context context;

    /**
     * The listener must be a KeywordAdapterListener, so the delete handler can cast it.
     */
    public KeywordAdapter(Context context, int layoutId, ArrayList<KeywordItem> items, KeywordAdapterListener listener) {
        super(layoutId, items, context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(KeywordHolder holder, int position) {
        KeywordItem item = items.get(position);
        // The keyword view has no null check, so the layout must contain text_keyword.
        holder.keyword.setText(item.getKeywordKey());
    }

    @Override
    public KeywordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final KeywordHolder holder = new KeywordHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.keyword = holder.fv(R.id.text_keyword);
        // The delete button is used without a null check, so the layout must also contain
        // button_delete.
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
                // A long press is left to the system, with no listener call.
                return false;
            }
        });

        holder.deleteButton.setOnClickListener(v -> {
            // A position of -1 or one past the end is ignored, for example after the keyword was
            // removed.
            int position = holder.getPosition();
            if (listener != null && items.size() > position && position >= 0) {
                ((KeywordAdapterListener) listener).onDeleteButtonClick(position, items.get(position));
            }
        });

        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class KeywordHolder extends ReAbstractViewHolder {
        TextView keyword;
        View deleteButton;

        public KeywordHolder(View itemView) {
            super(itemView);
        }
    }
}
