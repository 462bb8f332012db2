/*
 * Maps one row of the favorite table, keyed by a unique URL, to an object that can also travel
 * through a Parcel. Static helpers create the table and read cursor rows into items by chaining
 * the cursor-taking setters. They write items back by chaining the put methods into one
 * ContentValues. Writes are upserts on the URL: an update is tried first, and an insert happens
 * only when no row matched. Query and delete failures are caught and turned into an empty list or
 * false rather than thrown.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import io.lanrilix.video.browser.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteItem extends TableObject {

    public static final String TABLE_NAME = "favorite";
    public static final String ROW_ID = "_id";
    public static final String FAVORITE_URL = "favorite_url";
    public static final String FAVORITE_SITE = "favorite_site";
    public static final String FAVORITE_TITLE = "favorite_title";
    public static final String FAVORITE_ICON = "favorite_icon";
    public static final String FAVORITE_COUNT = "favorite_count";
    public static final String FAVORITE_AT = "favorite_at";

    /**
     * SQLite assigns this autoincrement key. The upsert never writes it, so an item built in
     * memory keeps 0 until it is read back from the table.
     */
    private long id;
    private String url;
    private String site;
    private String title;
    private long favoriteAt;

    private byte[] icon;
    /**
     * Starts at 0, so a new item still has a value for the not null count column when it is
     * written.
     */
    private int count = 0;

    public FavoriteItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the superclass state.
     * Changing one side without the other shifts every later value.
     */
    public FavoriteItem(Parcel in) {
        super(in);

        id = in.readLong();
        url = in.readString();
        site = in.readString();
        title = in.readString();

        icon = in.createByteArray();
        count = in.readInt();

        favoriteAt = in.readLong();
    }

    /**
     * The unique constraint on the URL is what the upsert and the lookups rely on to find at most
     * one row per address. Count and time are not null, and the put chain always supplies them
     * because both are primitives.
     */
    public static void createTableFavorite(SQLiteDatabase db) {
        db.execSQL("create table " +
                TABLE_NAME + " (" +
                ROW_ID + " integer primary key autoincrement, " +
                FAVORITE_URL + " text not null unique, " +
                FAVORITE_SITE + " text, " +
                FAVORITE_TITLE + " text, " +
                FAVORITE_ICON + " BLOB, " +
                FAVORITE_COUNT + " integer not null, " +
                FAVORITE_AT + " integer not null) ");
    }

    /**
     * The where argument is compared against the URL column, not used as a SQL clause. The limit
     * of 1 and the unique URL give at most one item, and null comes back when none matched or the
     * query failed.
     */
    public static FavoriteItem getFavoriteItem(SQLiteDatabase db, String where) {
        List<FavoriteItem> items = getFavoriteItems(db, null, FAVORITE_URL + " = ?",
                new String[]{where}, null, null, null, "1");

        return items.size() > 0 ? items.get(0) : null;
    }

    public static List<FavoriteItem> getFavoriteItems(SQLiteDatabase db, String[] colums, String selection, String[] selectionArgs
            , String groupBy, String having, String orderBy, String limit) {
        List<FavoriteItem> items = new ArrayList<>();

        try {
            Cursor cursor = db.query(TABLE_NAME, colums, selection, selectionArgs
                    , groupBy, having, orderBy, limit);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each setter passes the cursor and its own column name on and returns the item,
                // so one chain fills every field for the current row.
                FavoriteItem item = new FavoriteItem()
                        .setRowId(cursor)
                        .setFavoriteUrl(cursor)
                        .setFavoriteSite(cursor)
                        .setFavoriteTitle(cursor)
                        .setFavoriteIcon(cursor)
                        .setFavoriteCount(cursor)
                        .setFavoriteAt(cursor);

                items.add(item);

                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            // A failure is only printed, and the items gathered before it are still returned.
            e.printStackTrace();
        }

        return items;

    }

    /**
     * Worked case: saving an item whose URL already exists makes update return 1, so no insert
     * happens. For a new URL update returns 0 and a row is inserted. The row id is left out of the
     * values, so updates keep the stored id and inserts get a fresh one.
     */
    public static boolean insertOrUpdateFavoriteItem(SQLiteDatabase db, FavoriteItem item) {
        try {
            ContentValues values = new ContentValues();
            item.putFavoriteUrl(values)
                    .putFavoriteSite(values)
                    .putFavoriteTitle(values)
                    .putFavoriteIcon(values)
                    .putFavoriteCount(values)
                    .putFavoriteAt(values);

            int result = db.update(TABLE_NAME, values, FAVORITE_URL + " =? ",
                    new String[]{item.getFavoriteUrl()});
            if (result == 0) {
                db.insert(TABLE_NAME, null, values);
            }

            // Only the absence of an exception is reported here; the value returned by insert is
            // not examined.
            return true;
        } catch (Exception e) {
            // Failures are logged with the title and the exception message, and reported as false
            // instead of being thrown.
            LogUtil.log("DB Insert Error !!!! " + item.getFavoriteTitle());
            LogUtil.log(e.getMessage());
        }

        return false;
    }

    /**
     * Deletes by URL, so the item's row id plays no part, and true is returned even when no row
     * matched.
     */
    public static boolean deleteFavoriteItem(SQLiteDatabase db, FavoriteItem item) {
        try {
            db.delete(TABLE_NAME, FAVORITE_URL + " =? ",
                    new String[]{item.getFavoriteUrl()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * A null where clause removes every row of the table.
     */
    public static boolean deleteAllFavoriteItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
        public FavoriteItem createFromParcel(Parcel in) {
            return new FavoriteItem(in);
        }

        @Override
        public FavoriteItem[] newArray(int size) {
            return new FavoriteItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state goes first, then the fields in the order the Parcel constructor reads
        // them back; the icon goes out as a byte array.
        super.writeToParcel(out, flags);

        out.writeLong(id);
        out.writeString(url);
        out.writeString(site);
        out.writeString(title);

        out.writeByteArray(icon);
        out.writeInt(count);

        out.writeLong(favoriteAt);
    }

    public long getRowId() {
        return id;
    }

    public FavoriteItem setRowId(Cursor c) {
        id = l(c, ROW_ID);
        return this;
    }

    public FavoriteItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Not part of the upsert chain, which leaves the key to SQLite.
     */
    public FavoriteItem putRowId(ContentValues values) {
        values.put(ROW_ID, id);
        return this;
    }

    public String getFavoriteUrl() {
        return url;
    }

    public FavoriteItem setFavoriteUrl(Cursor c) {
        url = s(c, FAVORITE_URL);
        return this;
    }

    public FavoriteItem setFavoriteUrl(String url) {
        this.url = url;
        return this;
    }

    public FavoriteItem putFavoriteUrl(ContentValues values) {
        values.put(FAVORITE_URL, url);
        return this;
    }

    public String getFavoriteSite() {
        return site;
    }

    public FavoriteItem setFavoriteSite(Cursor c) {
        site = s(c, FAVORITE_SITE);
        return this;
    }

    public FavoriteItem setFavoriteSite(String site) {
        this.site = site;
        return this;
    }

    public FavoriteItem putFavoriteSite(ContentValues values) {
        values.put(FAVORITE_SITE, site);
        return this;
    }

    public String getFavoriteTitle() {
        return title;
    }

    public FavoriteItem setFavoriteTitle(Cursor c) {
        title = s(c, FAVORITE_TITLE);
        return this;
    }

    public FavoriteItem setFavoriteTitle(String title) {
        this.title = title;
        return this;
    }

    public FavoriteItem putFavoriteTitle(ContentValues values) {
        values.put(FAVORITE_TITLE, title);
        return this;
    }

    public long getFavoriteAt() {
        return favoriteAt;
    }

    public FavoriteItem setFavoriteAt(Cursor c) {
        favoriteAt = l(c, FAVORITE_AT);
        return this;
    }

    public FavoriteItem setFavoriteAt(long favoriteAt) {
        this.favoriteAt = favoriteAt;
        return this;
    }

    public FavoriteItem putFavoriteAt(ContentValues values) {
        values.put(FAVORITE_AT, favoriteAt);
        return this;
    }

    public byte[] getFavoriteIcon() {
        return icon;
    }

    public FavoriteItem setFavoriteIcon(Cursor c) {
        icon = blob(c, FAVORITE_ICON);
        return this;
    }

    public FavoriteItem setFavoriteIcon(byte[] icon) {
        this.icon = icon;
        return this;
    }

    public FavoriteItem putFavoriteIcon(ContentValues values) {
        values.put(FAVORITE_ICON, icon);
        return this;
    }

    public int getFavoriteCount() {
        return count;
    }

    public FavoriteItem setFavoriteCount(Cursor c) {
        count = i(c, FAVORITE_COUNT);
        return this;
    }

    public FavoriteItem setFavoriteCount(int count) {
        this.count = count;
        return this;
    }

    public FavoriteItem putFavoriteCount(ContentValues values) {
        values.put(FAVORITE_COUNT, count);
        return this;
    }
}
