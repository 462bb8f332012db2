/*
 * Maps one row of the video_category SQLite table to an object that can also be passed between
 * Android components as a Parcelable. Static methods create the table, read rows into objects,
 * upsert by category id, rewrite only the index, and delete by category id. Data moves between
 * rows and instances through paired Cursor setters and ContentValues put methods, each returning
 * this so the calls chain. The category id column is unique and is the key every write uses. The
 * attached TodayVideosItem list has no column and lives only in memory and in the parcel.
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

/**
 * DB Table Object 용 클래스
 *
 */

public class LiveVideoCategoryItem extends TableObject {

    /**
     * These column constants are shared by table creation, queries and writes, so a column's name
     * is defined once for the schema and for every accessor.
     */
    public static final String TABLE_NAME = "video_category";
    public static final String ROW_ID = "_id";
    public static final String VIDEO_CATEGORY_INDEX = "video_category_index";
    public static final String VIDEO_CATEGORY_KIND = "video_category_kind";
    public static final String VIDEO_CATEGORY_ID = "video_category_id";
    public static final String VIDEO_CATEGORY_ETAG = "video_category_etag";
    public static final String VIDEO_CATEGORY_CHANNEL_ID = "video_category_channel_id";
    public static final String VIDEO_CATEGORY_TITLE = "video_category_title";
    public static final String VIDEO_CATEGORY_ASSIGNABLE = "video_category_assignable";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_ID = "video_category_live_video_id";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_TITLE = "video_category_live_video_title";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_DESCRIPTION = "video_category_live_video_description";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_URL_DEFAULT = "video_category_live_video_url_default";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_URL_MEDIUM = "video_category_live_video_url_medium";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_URL_HIGH = "video_category_live_video_url_high";
    public static final String VIDEO_CATEGORY_LIVE_VIDEO_THUMBNAIL = "video_category_live_video_thumbnail";


    /**
     * Builds and runs the CREATE TABLE statement. _id autoincrements, video_category_id is
     * required and unique, index and assignable are required integers, the thumbnail is a BLOB and
     * every other column is nullable text. The statement has no "if not exists", so execSQL fails
     * if the table is already there; callers must run it only when the table is absent.
     */
    public static void createTableBrowserItems(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(TABLE_NAME).append(" (")
                .append(ROW_ID).append(" integer primary key autoincrement, ")
                .append(VIDEO_CATEGORY_ID).append(" text not null unique, ")
                .append(VIDEO_CATEGORY_KIND).append(" text, ")
                .append(VIDEO_CATEGORY_ETAG).append(" text, ")
                .append(VIDEO_CATEGORY_CHANNEL_ID).append(" text, ")
                .append(VIDEO_CATEGORY_INDEX).append(" integer not null, ")
                .append(VIDEO_CATEGORY_TITLE).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_ID).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_TITLE).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_DESCRIPTION).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_URL_DEFAULT).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_URL_MEDIUM).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_URL_HIGH).append(" text, ")
                .append(VIDEO_CATEGORY_LIVE_VIDEO_THUMBNAIL).append(" BLOB, ")
                .append(VIDEO_CATEGORY_ASSIGNABLE).append(" integer not null")
                .append(") ");
        // Nothing is caught here, so an SQL error reaches the caller.
        db.execSQL(sb.toString());
    }

    /**
     * Looks up one category by id with limit "1"; because the id column is unique, at most one row
     * can match anyway. It returns null when no row matches, and also when the query failed,
     * because getVideoCategoryItems swallows exceptions and returns an empty list.
     */
    public static LiveVideoCategoryItem getVideoCategoryItem(SQLiteDatabase db, String videoCategoryId) {
        String where = VIDEO_CATEGORY_ID + " = ? ";
        String[] whereArgs = new String[] { videoCategoryId };
        List<LiveVideoCategoryItem> l = getVideoCategoryItems(db, null, where, whereArgs, null, null, null, "1");
        return l.size() > 0 ? l.get(0) : null;
    }

    /**
     * Takes the same arguments in the same order as SQLiteDatabase.query, and nulls pass straight
     * through (null columns means all columns, null clauses are left out). Each row becomes a new
     * item filled by the Cursor setters. On any exception the stack trace is printed and whatever
     * was collected so far is returned, so a failure partway through gives a partial list rather
     * than an error.
     */
    public static List<LiveVideoCategoryItem> getVideoCategoryItems(SQLiteDatabase db,
                                                                    String[] colum,
                                                                    String where,
                                                                    String[] whereArgs,
                                                                    String groupBy,
                                                                    String having,
                                                                    String orderBy,
                                                                    String limit) {
        List<LiveVideoCategoryItem> items = new ArrayList<>();
        try {
            Cursor cursor = db.query(TABLE_NAME, colum, where, whereArgs, groupBy, having, orderBy, limit);
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
            // runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LiveVideoCategoryItem bi = new LiveVideoCategoryItem();
                // Each setter fills one field from the current row and returns the same item, so
                // the order of the chain does not change the result. The row id is read here even
                // though the write methods never store it.
                bi.setRowId(cursor)
                        .setVideoCategoryId(cursor)
                        .setVideoCategoryIndex(cursor)
                        .setVideoCategoryKind(cursor)
                        .setVideoCategoryEtag(cursor)
                        .setVideoCategoryChannelId(cursor)
                        .setVideoCategoryTitle(cursor)
                        .setVideoCategoryAssignable(cursor)
                        .setVideoCategoryLiveVideoId(cursor)
                        .setVideoCategoryLiveTitle(cursor)
                        .setVideoCategoryLiveDescription(cursor)
                        .setVideoCategoryLiveUrlDefault(cursor)
                        .setVideoCategoryLiveUrlMedium(cursor)
                        .setVideoCategoryLiveUrlHigh(cursor)
                        .setVideoCategoryLiveThumbnail(cursor);
                items.add(bi);
                // Advancing is what eventually makes isAfterLast true; without it the loop would
                // never leave the first row.
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Upsert keyed on the category id: it first updates every column except _id in rows with the
     * same id, and inserts only when no row changed. Example: saving id "10" when a row with "10"
     * exists updates 1 row and skips the insert; with no such row update returns 0 and a new row
     * gets a fresh _id. A null id makes binding the where argument throw, which is caught and
     * returned as false. true means only that no exception was thrown.
     */
    public static boolean insertOrUpdateBrowserItem(SQLiteDatabase db, LiveVideoCategoryItem item) {
        try {
            ContentValues cv = new ContentValues();
            item.putVideoCategoryId(cv)
                    .putVideoCategoryIndex(cv)
                    .putVideoCategoryKind(cv)
                    .putVideoCategoryEtag(cv)
                    .putVideoCategoryChannelId(cv)
                    .putVideoCategoryTitle(cv)
                    .putVideoCategoryAssignable(cv)
                    .putVideoCategoryLiveVideoId(cv)
                    .putVideoCategoryLiveTitle(cv)
                    .putVideoCategoryLiveDescription(cv)
                    .putVideoCategoryLiveUrlDefault(cv)
                    .putVideoCategoryLiveUrlMedium(cv)
                    .putVideoCategoryLiveUrlHigh(cv)
                    .putVideoCategoryLiveThumbnail(cv);

            // The id column is both the match key here and one of the values written, so an update
            // never changes which row the item maps to.
            String where = VIDEO_CATEGORY_ID + " =? ";
            String[] whereArgs = new String[] { item.getVideoCategoryId() };
            // update returns the number of rows it changed, which decides whether an insert is
            // needed.
            int rows = db.update(TABLE_NAME, cv, where, whereArgs);
            if (rows == 0) {
                db.insert(TABLE_NAME, null, cv);
            }
            return true;
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getVideoCategoryTitle());
            LogUtil.log(e.getMessage());

            return false;
        }
    }

    /**
     * Writes only the index column of the row with this item's id; every other stored column keeps
     * its value. If no row has that id nothing changes and true is still returned, because the
     * count from update is not checked.
     */
    public static boolean updateVideoCategoryOrder(SQLiteDatabase db, LiveVideoCategoryItem item) {
        try {
            ContentValues cv = new ContentValues();
            item.putVideoCategoryIndex(cv);

            String where = VIDEO_CATEGORY_ID + " = ?";
            String[] whereArgs = new String[] { item.getVideoCategoryId() };
            db.update(TABLE_NAME, cv, where, whereArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Only the item's id is read; since the column is unique, at most one row is removed. true is
     * returned whenever no exception occurs, including when no row matched.
     */
    public static boolean deleteVideoCategoryItem(SQLiteDatabase db, LiveVideoCategoryItem item) {
        try {
            String where = VIDEO_CATEGORY_ID + " = ? ";
            String[] whereArgs = new String[] { item.getVideoCategoryId() };
            db.delete(TABLE_NAME, where, whereArgs);
            return true;
        } catch (Exception e) {
            LogUtil.log(e.getMessage());
            return false;
        }
    }


    /**
     * Mirrors _id. Queries fill it and putRowId can write it, but the static write methods never
     * include it, so the database assigns it on insert and update leaves it alone.
     */
    private long rowId;
    private int index;
    private String kind;
    private String id;
    private String etag;
    private String channelId;
    private String title;
    /**
     * Stored as integer 1 or 0 both in the table and in the parcel.
     */
    private boolean assignable;


    private String liveVideoId;
    private String liveTItle;
    private String liveDescription;
    private String liveUrlDefault;
    private String liveUrlMedium;
    private String liveUrlHigh;
    private byte[] thumbnail;
    /**
     * Has no table column, so items built by queries keep it null until
     * setVideoCategoryLiveVideoList is called; it survives only through parceling.
     */
    private ArrayList<TodayVideosItem> list;


    /**
     * Used by the query loop; fields start at 0, false and null until the setters run.
     */
    public LiveVideoCategoryItem() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, including thumbnail right after
     * liveVideoId. Changing the order in one method without the other makes every later field be
     * read from the wrong bytes.
     */
    public LiveVideoCategoryItem(Parcel in) {
        // The parent's fields are written first in writeToParcel, so they must be read first here.
        super(in);
        this.rowId = in.readLong();
        this.index = in.readInt();
        this.kind = in.readString();
        this.id = in.readString();
        this.etag = in.readString();
        this.channelId = in.readString();
        this.title = in.readString();
        // Only 1 decodes as true, matching the 1 or 0 that writeToParcel writes.
        this.assignable = in.readInt() == 1;
        this.liveVideoId = in.readString();
        // A null array written by writeByteArray comes back as null, so an item without a
        // thumbnail keeps null after the round trip.
        this.thumbnail = in.createByteArray();
        this.liveTItle = in.readString();
        this.liveDescription = in.readString();
        this.liveUrlDefault = in.readString();
        this.liveUrlMedium = in.readString();
        this.liveUrlHigh = in.readString();
        // The list element class loader is passed so the list elements can be unparcelled.
        this.list = in.readArrayList(TodayVideosItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before this class's fields, to match the constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.rowId);
        dest.writeInt(this.index);
        dest.writeString(this.kind);
        dest.writeString(this.id);
        dest.writeString(this.etag);
        dest.writeString(this.channelId);
        dest.writeString(this.title);
        dest.writeInt(this.assignable ? 1 : 0);
        dest.writeString(this.liveVideoId);
        dest.writeByteArray(this.thumbnail);
        dest.writeString(this.liveTItle);
        dest.writeString(this.liveDescription);
        dest.writeString(this.liveUrlDefault);
        dest.writeString(this.liveUrlMedium);
        dest.writeString(this.liveUrlHigh);
        // A null list is written as null and read back as null by readArrayList in the
        // constructor.
        dest.writeList(this.list);
    }

    /**
     * The Parcelable framework uses this to rebuild items and arrays; single items go through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LiveVideoCategoryItem> CREATOR = new Parcelable.Creator<LiveVideoCategoryItem>() {
        @Override
        public LiveVideoCategoryItem createFromParcel(Parcel source) {
            return new LiveVideoCategoryItem(source);
        }

        @Override
        public LiveVideoCategoryItem[] newArray(int size) {
            return new LiveVideoCategoryItem[size];
        }
    };

    /**
     * Two items are equal exactly when their index values match, whatever their ids or other
     * fields. Example: two different categories that both have index 3 compare equal, while one
     * category whose index went from 3 to 4 no longer equals its earlier copy. List methods such
     * as contains, indexOf and remove follow this rule.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof LiveVideoCategoryItem) {
            LiveVideoCategoryItem item = (LiveVideoCategoryItem) obj;
            return this.index == item.index;
        }

        return false;
    }

    public long getRowId() {
        return rowId;
    }

    /**
     * Like every Cursor setter here, it reads the current row, so the cursor must already be
     * positioned on a row.
     */
    public LiveVideoCategoryItem setRowId(Cursor cursor) {
        this.rowId = l(cursor, ROW_ID);
        return this;
    }

    public LiveVideoCategoryItem setRowId(long rowId) {
        this.rowId = rowId;
        return this;
    }

    public LiveVideoCategoryItem putRowId(ContentValues cv) {
        cv.put(ROW_ID, rowId);
        return this;
    }

    public int getVideoCategoryIndex() {
        return index;
    }

    public LiveVideoCategoryItem setVideoCategoryIndex(Cursor cursor) {
        this.index = i(cursor, VIDEO_CATEGORY_INDEX);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * index is a primitive, so the not-null index column always gets a value, 0 if it was never
     * set.
     */
    public LiveVideoCategoryItem putVideoCategoryIndex(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_INDEX, index);
        return this;
    }

    public String getVideoCategoryKind() {
        return kind;
    }

    public LiveVideoCategoryItem setVideoCategoryKind(Cursor cursor) {
        this.kind = s(cursor, VIDEO_CATEGORY_KIND);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryKind(String kind) {
        this.kind = kind;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryKind(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_KIND, kind);
        return this;
    }

    public String getVideoCategoryId() {
        return id;
    }

    public LiveVideoCategoryItem setVideoCategoryId(Cursor cursor) {
        this.id = s(cursor, VIDEO_CATEGORY_ID);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryId(String id) {
        this.id = id;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryId(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_ID, id);
        return this;
    }

    public String getVideoCategoryEtag() {
        return etag;
    }

    public LiveVideoCategoryItem setVideoCategoryEtag(Cursor cursor) {
        this.etag = s(cursor, VIDEO_CATEGORY_ETAG);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryEtag(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_ETAG, etag);
        return this;
    }

    public String getVideoCategoryChannelId() {
        return channelId;
    }

    public LiveVideoCategoryItem setVideoCategoryChannelId(Cursor cursor) {
        this.channelId = s(cursor, VIDEO_CATEGORY_CHANNEL_ID);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryChannelId(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_CHANNEL_ID, channelId);
        return this;
    }

    public String getVideoCategoryTitle() {
        return title;
    }

    public LiveVideoCategoryItem setVideoCategoryTitle(Cursor cursor) {
        this.title = s(cursor, VIDEO_CATEGORY_TITLE);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryTitle(String title) {
        this.title = title;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryTitle(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_TITLE, title);
        return this;
    }

    public boolean isVideoCategoryAssignable() {
        return assignable;
    }

    public LiveVideoCategoryItem setVideoCategoryAssignable(Cursor cursor) {
        // Any stored value other than 1 reads as false.
        this.assignable = i(cursor, VIDEO_CATEGORY_ASSIGNABLE) == 1;
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryAssignable(boolean assignable) {
        this.assignable = assignable;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryAssignable(ContentValues cv) {
        // The boolean becomes 1 or 0 to fit the integer not-null column.
        cv.put(VIDEO_CATEGORY_ASSIGNABLE, assignable ? 1 : 0);
        return this;
    }

    public String getVideoCategoryLiveVideoId() {
        return liveVideoId;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveVideoId(Cursor cursor) {
        this.liveVideoId = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_ID);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveVideoId(String liveVideoId) {
        this.liveVideoId = liveVideoId;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveVideoId(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_ID, liveVideoId);
        return this;
    }

    /**
     * Returns the field itself, so changes to the returned array change this item.
     */
    public byte[] getVideoCategoryLiveThumbnail() {
        return thumbnail;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveThumbnail(Cursor cursor) {
        // Reads the BLOB column, the only non-text, non-integer column in the table.
        this.thumbnail = blob(cursor, VIDEO_CATEGORY_LIVE_VIDEO_THUMBNAIL);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveThumbnail(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_THUMBNAIL, thumbnail);
        return this;
    }


    public String getVideoCategoryLiveTitle() {
        return liveTItle;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveTitle(Cursor cursor) {
        this.liveTItle = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_TITLE);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveTitle(String liveTItle) {
        this.liveTItle = liveTItle;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveTitle(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_TITLE, liveTItle);
        return this;
    }

    public String getVideoCategoryLiveDescription() {
        return liveDescription;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveDescription(Cursor cursor) {
        this.liveDescription = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_DESCRIPTION);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveDescription(String liveDescription) {
        this.liveDescription = liveDescription;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveDescription(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_DESCRIPTION, liveDescription);
        return this;
    }

    public String getVideoCategoryLiveUrlDefault() {
        return liveUrlDefault;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveUrlDefault(Cursor cursor) {
        this.liveUrlDefault = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_URL_DEFAULT);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveUrlDefault(String liveUrlDefault) {
        this.liveUrlDefault = liveUrlDefault;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveUrlDefault(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_URL_DEFAULT, liveUrlDefault);
        return this;
    }

    public String getVideoCategoryLiveUrlMedium() {
        return liveUrlMedium;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveUrlMedium(Cursor cursor) {
        this.liveUrlMedium = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_URL_MEDIUM);
        return this;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveUrlMedium(String liveUrlMedium) {
        this.liveUrlMedium = liveUrlMedium;
        return this;
    }

    public LiveVideoCategoryItem putVideoCategoryLiveUrlMedium(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_URL_MEDIUM, liveUrlMedium);
        return this;
    }

    public String getVideoCategoryLiveUrlHigh() {
        return liveUrlHigh;
    }

    public LiveVideoCategoryItem setVideoCategoryLiveUrlHigh(Cursor cursor) {
        this.liveUrlHigh = s(cursor, VIDEO_CATEGORY_LIVE_VIDEO_URL_HIGH);
        return this;
    }
    public LiveVideoCategoryItem setVideoCategoryLiveUrlHigh(String liveUrlHigh) {
        this.liveUrlHigh = liveUrlHigh;
        return this;
    }
    public LiveVideoCategoryItem putVideoCategoryLiveUrlHigh(ContentValues cv) {
        cv.put(VIDEO_CATEGORY_LIVE_VIDEO_URL_HIGH, liveUrlHigh);
        return this;
    }

    /**
     * Copies the given elements into a new list, so later changes to the caller's list do not
     * reach this item. A null argument makes addAll throw NullPointerException.
     */
    public LiveVideoCategoryItem setVideoCategoryLiveVideoList(ArrayList<TodayVideosItem> list) {
        this.list = new ArrayList<>();
        this.list.addAll(list);

        return this;
    }

    /**
     * Returns the field itself rather than a copy; it stays null until set here or restored from a
     * parcel.
     */
    public ArrayList<TodayVideosItem> getVideoCategoryLiveVideoList() {
        return list;
    }
}
