/*
 * Stores and reads search-history keywords in one SQLite table through static helpers, and carries
 * one row as a Parcelable object. Queries go through getKeywordItems, which turns each cursor row
 * into an item by chaining the Cursor setters. Writes build ContentValues by chaining the put
 * methods. Key and type pick the row in the upsert, in deleteKeywordItem and in equals, and
 * insertOrUpdateKeywordItem relies on that pair to find the row whose count it adds to. Parcel
 * fields follow the selected flag written by TableObject, in a fixed order that both parcel
 * methods share.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.lanrilix.video.browser.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One search-history keyword of the keyword table. The type tells the searches apart: 0 for
 * video search (SearchActivity), 1 for channel search (SearchChannelActivity). There is one row
 * per key and type.
 */
public class KeywordItem extends TableObject {

    public static final String TABLE_NAME = "keyword";

    public static final String ROW_ID = "_id";
    public static final String KEYWORD_KEY = "keyword_key";
    public static final String KEYWORD_COUNT = "keyword_count";
    public static final String KEYWORD_TYPE = "keyword_type";
    public static final String KEYWORD_AT = "keyword_at";

    /**
     * Run once to create the table. The _id column is filled by SQLite and read back through
     * setRowId. The unique pair constraint makes SQLite reject a second row with the same key and
     * type, which is why insertOrUpdateKeywordItem looks the row up before choosing between update
     * and insert.
     */
    public static void createTableKeyword(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(TABLE_NAME).append(" (");
        sb.append(ROW_ID).append(" integer primary key autoincrement, ");
        sb.append(KEYWORD_KEY).append(" text not null, ");
        sb.append(KEYWORD_COUNT).append(" integer, ");
        sb.append(KEYWORD_TYPE).append(" integer not null, ");
        sb.append(KEYWORD_AT).append(" integer, ");
        sb.append("unique (").append(KEYWORD_KEY).append(", ").append(KEYWORD_TYPE).append(")");
        sb.append(") ");
        db.execSQL(sb.toString());
    }

    /**
     * Returns the single row for key and type, or null when none matches or the query fails, since
     * getKeywordItems then gives an empty list. The limit is passed as the text "1" because query
     * takes it as a string; the unique pair allows at most one row anyway.
     */
    public static KeywordItem getKeywordItem(SQLiteDatabase db, String key, int type) {
        List<KeywordItem> result = getKeywordItems(db, null, KEYWORD_KEY + " = ? AND " + KEYWORD_TYPE + " = ?",
                new String[]{key, String.valueOf(type)}, null, null, null, "1");
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Keywords of one type, the most recently searched first.
     */
    public static List<KeywordItem> getKeywordItemsByType(SQLiteDatabase db, int type) {
        // The type is bound as text, for example 1 becomes "1". SQLite applies the integer
        // column's affinity to the bound value, so it still matches rows stored with type 1.
        return getKeywordItems(db, null, KEYWORD_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null,
                KEYWORD_AT + " desc", null);
    }

    /**
     * The arguments go straight to SQLiteDatabase.query. Errors are printed and the rows read so
     * far are returned, so the result is never null.
     */
    public static List<KeywordItem> getKeywordItems(SQLiteDatabase db, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<KeywordItem> result = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Each setter reads its column by name from the current row, so the order of this
                // chain does not matter. A non-null columns array must still include all five
                // columns.
                KeywordItem item = new KeywordItem()
                        .setRowId(c)
                        .setKeywordKey(c)
                        .setKeywordCount(c)
                        .setKeywordType(c)
                        .setKeywordAt(c);
                result.add(item);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upsert keyed on key and type. A keyword searched again keeps its row: its count grows by the
     * given count and its time is replaced. Only an exception returns false.
     */
    public static boolean insertOrUpdateKeywordItem(SQLiteDatabase db, KeywordItem item) {
        try {
            // A failed lookup comes back as null here, which sends the item down the insert
            // branch.
            KeywordItem old = getKeywordItem(db, item.getKeywordKey(), item.getKeywordType());
            ContentValues values = new ContentValues();
            // The count is left out of this chain because its value depends on the branch taken
            // below.
            item.putKeywordKey(values)
                    .putKeywordType(values)
                    .putKeywordAt(values);
            if (old != null) {
                // For example, a stored count of 3 and an item count of 1 store 4. The item object
                // itself keeps 1.
                values.put(KEYWORD_COUNT, old.getKeywordCount() + item.getKeywordCount());
                db.update(TABLE_NAME, values, KEYWORD_KEY + " = ? AND " + KEYWORD_TYPE + " = ?",
                        new String[]{item.getKeywordKey(), String.valueOf(item.getKeywordType())});
            } else {
                // A new row takes the item's count unchanged, so it stores 0 if the caller never
                // set a count.
                item.putKeywordCount(values);
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getKeywordKey());
            LogUtil.log(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Deletes the row with this item's key and type.
     */
    public static boolean deleteKeywordItem(SQLiteDatabase db, KeywordItem item) {
        try {
            // Only the item's key and type are used, so an item holding just those two fields is
            // enough. No matching row still returns true.
            db.delete(TABLE_NAME, KEYWORD_KEY + " = ? AND " + KEYWORD_TYPE + " = ?",
                    new String[]{item.getKeywordKey(), String.valueOf(item.getKeywordType())});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteKeywordItemsByType(SQLiteDatabase db, int type) {
        try {
            // Clears the whole history of one search type, and returns true even when no row had
            // that type.
            db.delete(TABLE_NAME, KEYWORD_TYPE + " = ?", new String[]{String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * These fields mirror the five columns. id is the _id assigned by SQLite and stays 0 on items
     * not read from the table, because insert does not copy it back.
     */
    private long id;
    private String key;
    private int count;
    private int type;
    private long at;

    /**
     * Rebuilds items passed through a Parcel by calling the Parcel constructor.
     */
    public static final Parcelable.Creator<KeywordItem> CREATOR = new Parcelable.Creator<KeywordItem>() {
        @Override
        public KeywordItem createFromParcel(Parcel in) {
            return new KeywordItem(in);
        }

        @Override
        public KeywordItem[] newArray(int size) {
            return new KeywordItem[size];
        }
    };

    public KeywordItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the superclass part.
     */
    public KeywordItem(Parcel in) {
        super(in);
        id = in.readLong();
        key = in.readString();
        count = in.readInt();
        type = in.readInt();
        at = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(id);
        out.writeString(key);
        out.writeInt(count);
        out.writeInt(type);
        out.writeLong(at);
    }

    /**
     * Two items are equal when both key and type are equal.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null. Count, time and row id are ignored, so a stored
        // row and a fresh item for the same search compare equal.
        if (!(o instanceof KeywordItem)) {
            return false;
        }
        KeywordItem obj = (KeywordItem) o;
        return TextUtils.equals(key, obj.key) && type == obj.type;
    }

    public long getRowId() {
        return id;
    }

    public KeywordItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * The Cursor overloads each fill one field from the current row, and the put methods copy that
     * field into ContentValues under its column name. All of them return this so reads and writes
     * can be chained.
     */
    public KeywordItem setRowId(Cursor c) {
        id = l(c, ROW_ID);
        return this;
    }

    public String getKeywordKey() {
        return key;
    }

    public KeywordItem setKeywordKey(String key) {
        this.key = key;
        return this;
    }

    public KeywordItem setKeywordKey(Cursor c) {
        key = s(c, KEYWORD_KEY);
        return this;
    }

    public KeywordItem putKeywordKey(ContentValues values) {
        values.put(KEYWORD_KEY, key);
        return this;
    }

    public int getKeywordCount() {
        return count;
    }

    public KeywordItem setKeywordCount(int count) {
        this.count = count;
        return this;
    }

    public KeywordItem setKeywordCount(Cursor c) {
        count = i(c, KEYWORD_COUNT);
        return this;
    }

    public KeywordItem putKeywordCount(ContentValues values) {
        values.put(KEYWORD_COUNT, count);
        return this;
    }

    public int getKeywordType() {
        return type;
    }

    public KeywordItem setKeywordType(int type) {
        this.type = type;
        return this;
    }

    public KeywordItem setKeywordType(Cursor c) {
        type = i(c, KEYWORD_TYPE);
        return this;
    }

    public KeywordItem putKeywordType(ContentValues values) {
        values.put(KEYWORD_TYPE, type);
        return this;
    }

    public long getKeywordAt() {
        return at;
    }

    public KeywordItem setKeywordAt(long at) {
        this.at = at;
        return this;
    }

    public KeywordItem setKeywordAt(Cursor c) {
        at = l(c, KEYWORD_AT);
        return this;
    }

    public KeywordItem putKeywordAt(ContentValues values) {
        values.put(KEYWORD_AT, at);
        return this;
    }
}
