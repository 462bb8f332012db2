package io.lanrilix.video.browser.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class of the *Item data classes. It holds the selected flag used by ReSelectableAdapter,
 * writes that flag first in every parcel, and gives subclasses helpers that read one column of
 * the cursor's current row by name.
 */
public abstract class TableObject implements Parcelable, Selectable {

    /**
     * The flag travels in the parcel, so an item passed through an Intent keeps its selected
     * state.
     */
    private boolean selected = false;

    public TableObject() {
    }

    /**
     * Reads what writeToParcel writes. Subclasses call super(in) before reading their own fields.
     */
    public TableObject(Parcel in) {
        // Only 1 reads as selected; writeToParcel writes just 1 or 0.
        selected = in.readInt() == 1;
    }

    /**
     * Subclasses call super.writeToParcel first and then write their own fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors. TableObject and the item classes
        // here write only ints, longs and strings.
        return 0;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * No item is ever disabled.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The helpers throw when the cursor has no column of that name, so a query whose projection
     * leaves a column out ends in the caller's catch block. A NULL column reads as null for s and
     * blob, and as 0 for i and l.
     */
    protected String s(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected int i(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    protected long l(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected byte[] blob(Cursor c, String column) {
        return c.getBlob(c.getColumnIndexOrThrow(column));
    }
}
