/*
 * Adds item selection to the base adapter. It keeps a list of selected items alongside each item's
 * own selected flag and applies one of three choice modes. select toggles or replaces entries
 * depending on the mode, clearSelection and setAllSelection reset everything, and
 * updateSelectedItems rebuilds the list from the items' flags. Most operations on the selected
 * list lock on the list itself.
 */
package io.lanrilix.video.browser.adapter;

import android.content.Context;

import io.lanrilix.video.browser.data.Selectable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ReSelectableAdapter<T extends Selectable, VH extends ReAbstractViewHolder> extends ReAdapter<T, VH> {
    /**
     * Single choice mode. Tapping a selected item leaves it selected.
     */
    public static final int CHOICE_SINGLE = 0x0;
    /**
     * Single choice mode. Tapping a selected item deselects it
     */
    public static final int CHOICE_SINGLE_ENABLE_OFF = 0x1;
    /**
     * Multiple choice mode. A new selection is added without clearing others, and tapping a
     * selected item deselects it.
     */
    public static final int CHOICE_MULTIPLE = 0x2;

    /**
     * Subclasses can read this flag while binding; setCheckMode rebinds every row.
     */
    protected boolean checkMode = false;

    private int selectMode;
    private List<T> selectedList = new ArrayList<>();

    public ReSelectableAdapter(int layoutResId, List<T> dataList, Context context) {
        super(layoutResId, dataList, context);
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public List<T> getSelectedList() {
        return selectedList;
    }

    /**
     * Returns the most recently added selection, not the earliest, or null when nothing is
     * selected.
     */
    public T getFirstSelectedItem() {
        synchronized (selectedList) {
            if (selectedList.size() > 0) {
                return selectedList.get(selectedList.size() - 1);
            } else {
                return null;
            }
        }
    }

    public void clearSelection() {
        synchronized (selectedList) {
            Iterator<T> iterator = selectedList.iterator();
            T selectable;
            while(iterator.hasNext()){
                selectable = iterator.next();
                selectable.setSelected(false);
                // Each cleared item's row is rebound at its current index in items.
                notifyItemChanged(items.indexOf(selectable));
            }
            selectedList.clear();
        }
    }

    public void setAllSelection() {
        // This rebuilds the list from items and does not lock the selected list.
        selectedList.clear();
        for (Selectable item : items) {
            item.setSelected(true);
            selectedList.add((T) item);
        }
        notifyDataSetChanged();
    }

    public void select(int position) {
        T selectable;
        try {
            // An out-of-range position makes the call return without any change.
            selectable = items.get(position);
        } catch (Exception ex) {
            return;
        }

        synchronized (selectedList) {
            if (selectedList.contains(selectable)) {
                // Already selected
                if (selectMode != CHOICE_SINGLE) {
                    selectable.setSelected(false);
                    selectedList.remove(selectable);
                } else {
                    return;
                }
            } else {
                // Select new item
                if (selectMode != CHOICE_MULTIPLE) {
                    // Both single modes drop the previous selection first. The lock is reentrant,
                    // so this nested call is allowed.
                    clearSelection();
                }
                selectable.setSelected(true);
                selectedList.add(selectable);
            }
        }

        // Rows whose item is not enabled are not redrawn here, even though their selection
        // changed.
        if (selectable != null && selectable.isEnabled()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Adds items flagged selected but missing from the list and removes unflagged ones from it,
     * then rebinds every row.
     */
    public void updateSelectedItems() {
        for (T item : items) {
            updateSelectedItem(item);
        }
        notifyDataSetChanged();
    }

    private void updateSelectedItem(T item) {
        synchronized (selectedList) {
            boolean contains = selectedList.contains(item);
            if (item.isSelected() && !contains) {
                selectedList.add(item);
            } else if (!item.isSelected() && contains) {
                selectedList.remove(item);
            }
        }
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean check) {
        this.checkMode = check;
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty item list, because no item fails the check.
     */
    public boolean isSelectedAll() {
        for (T item : items) {
            if (item.isSelected() == false) {
                return false;
            }
        }
        return true;
    }
}
