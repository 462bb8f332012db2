/*
 * Maps rows of the main_url table, keyed by a unique integer id, to parcelable items that can also
 * be built from a JSON object with title and url fields. Static helpers create the table, read
 * cursor rows into items through chained setters, and upsert or delete by that integer id. They
 * catch failures instead of throwing them. Two getters derive display forms of the stored address
 * by plain string replacement.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainURLItem extends TableObject {

    public static final String TABLE_NAME = "main_url";
    public static final String ROW_ID = "_id";
    public static final String MAIN_URL_ID = "url_id";
    public static final String MAIN_URL_TITLE = "url_title";
    public static final String MAIN_URL_CONTENT = "url_content";

    public static final int MAIN_URL_Y = 0;
    public static final int MAIN_URL_Y_MOBILE = 1;
    public static final int MAIN_URL_S = 2;

    /**
     * SQLite row id; the upsert never writes it.
     */
    private long id;
    /**
     * The integer key matched by every lookup, upsert, delete and equals call.
     */
    private int mainId;
    private String title;
    private String content;

    public MainURLItem() {}

    /**
     * The id argument becomes the integer key, and the row id stays 0 until the item is read back
     * from the table. Values are taken from the title and url keys through Util.optString.
     */
    public MainURLItem(int id, JSONObject o) {
        this.mainId = id;
        this.title = Util.optString(o, "title");
        this.content = Util.optString(o, "url");
    }

    public MainURLItem(Parcel in) {
        super(in);

        id = in.readLong();
        mainId = in.readInt();
        title = in.readString();
        content = in.readString();
    }

    /**
     * The integer key is unique, so the upsert can match at most one row; the address column is
     * not null.
     */
    public static void createTableMainUrlItems(SQLiteDatabase db) {
        db.execSQL("create table " +
                TABLE_NAME + " (" +
                ROW_ID + " integer primary key autoincrement, " +
                MAIN_URL_ID + " integer not null unique, " +
                MAIN_URL_TITLE + " text, " +
                MAIN_URL_CONTENT + " text not null) ");
    }

    /**
     * The where argument is compared with the integer key column as a string, for example "2";
     * null is returned when no row matched.
     */
    public static MainURLItem getMainUrlItem(SQLiteDatabase db, String where) {
        List<MainURLItem> items = getMainUrlItems(db, null, MAIN_URL_ID + " = ?",
                new String[]{where}, null, null, null, "1");

        return items.size() > 0 ? items.get(0) : null;
    }


    public static List<MainURLItem> getMainUrlItems(SQLiteDatabase db, String[] colums, String selection, String[] selectionArgs
            , String groupBy, String having, String orderBy, String limit) {
        List<MainURLItem> items = new ArrayList<>();

        try {
            Cursor cursor = db.query(TABLE_NAME, colums, selection, selectionArgs
                    , groupBy, having, orderBy, limit);

            // An empty result leaves the cursor after the last row, so an empty list is returned.
            // A failing query is printed, and the rows gathered so far are still returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MainURLItem item = new MainURLItem()
                        .setRowId(cursor)
                        .setMainUrlId(cursor)
                        .setMainUrlTitle(cursor)
                        .setMainUrlContent(cursor);

                items.add(item);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;

    }

    /**
     * Worked case: mainId 1 is bound as the string "1". If a row with that key exists, update
     * returns 1 and nothing is inserted; otherwise a new row is added. True only means no
     * exception was thrown.
     */
    public static boolean insertOrUpdateMainUrlItem(SQLiteDatabase db, MainURLItem item) {
        try {
            ContentValues values = new ContentValues();
            item.putMainUrlId(values)
                    .putMainUrlTitle(values)
                    .putMainUrlContent(values);

            int result = db.update(TABLE_NAME, values, MAIN_URL_ID + " =? ",
                    new String[]{item.getMainUrlId() + ""});
            if (result == 0) {
                db.insert(TABLE_NAME, null, values);
            }

            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getMainUrlTitle());
            LogUtil.log(e.getMessage());
        }

        return false;
    }

    /**
     * True is returned even when no row carried the key.
     */
    public static boolean deleteMainUrlItem(SQLiteDatabase db, MainURLItem item) {
        try {
            db.delete(TABLE_NAME, MAIN_URL_ID + " = ? ",
                    new String[]{item.getMainUrlId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean deleteAllMainUrlItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static final Parcelable.Creator<MainURLItem> CREATOR = new Parcelable.Creator<MainURLItem>() {
        public MainURLItem createFromParcel(Parcel in) {
            return new MainURLItem(in);
        }

        @Override
        public MainURLItem[] newArray(int size) {
            return new MainURLItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeLong(id);
        out.writeInt(mainId);
        out.writeString(title);
        out.writeString(content);
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal when their integer keys match, whatever their titles or addresses, so
        // list lookups treat two items with key 2 as the same entry.
        return o instanceof MainURLItem && mainId == ((MainURLItem) o).mainId;
    }

    public long getRowId() {
        return id;
    }

    public MainURLItem setRowId(Cursor c) {
        id = l(c, ROW_ID);
        return this;
    }

    public MainURLItem setRowId(long id) {
        this.id = id;
        return this;
    }

    public MainURLItem putRowId(ContentValues values) {
        values.put(ROW_ID, id);
        return this;
    }

    public int getMainUrlId() {
        return mainId;
    }

    public MainURLItem setMainUrlId(int id) {
        mainId = id;
        return this;
    }

    public MainURLItem setMainUrlId(Cursor c) {
        mainId = i(c, MAIN_URL_ID);
        return this;
    }

    public MainURLItem putMainUrlId(ContentValues values) {
        values.put(MAIN_URL_ID, mainId);
        return this;
    }

    public String getMainUrlTitle() {
        return title;
    }

    public MainURLItem setMainUrlTitle(String title) {
        this.title = title;
        return this;
    }

    public MainURLItem setMainUrlTitle(Cursor c) {
        title = s(c, MAIN_URL_TITLE);
        return this;
    }

    public MainURLItem putMainUrlTitle(ContentValues values) {
        values.put(MAIN_URL_TITLE, title);
        return this;
    }

    public String getMainUrlContent() {
        return content.replace(".com/", ".com");
    }

    public String getMainSimpleUrlContent() {
        return content.replace("https://", "")
                .replace("www.", "")
                .replace("m.", "")
                .replace(".com/", ".com");
    }

    public MainURLItem setMainUrlContent(String content) {
        this.content = content;
        return this;
    }

    public MainURLItem setMainUrlContent(Cursor c) {
        content = s(c, MAIN_URL_CONTENT);
        return this;
    }

    public MainURLItem putMainUrlContent(ContentValues values) {
        values.put(MAIN_URL_CONTENT, content);
        return this;
    }
}
