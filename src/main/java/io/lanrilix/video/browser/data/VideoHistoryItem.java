/*
 * Maps one row of the video_history SQLite table to an object and back, and lets the object pass
 * between Android components as a Parcelable. Static methods create the table, query rows into a
 * list, save an item, and delete rows. Saving first tries to update the row that has the item's
 * history id and inserts a new row only if none matched. Reading fills the fields through a chain
 * of Cursor setters, and writing collects them through a matching chain of put methods into
 * ContentValues. Each setter and put returns the item, so a whole chain runs as one expression.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order.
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

public class VideoHistoryItem extends TableObject {

    public static final String TABLE_NAME = "video_history";
    public static final String ROW_ID = "_id";
    public static final String VIDEO_HISTORY_ID = "video_history_id";
    public static final String VIDEO_HISTORY_URL = "video_history_url";
    public static final String VIDEO_HISTORY_SITE = "video_history_site";
    public static final String VIDEO_HISTORY_TITLE = "video_history_title";
    public static final String VIDEO_HISTORY_FILE_PATH = "video_history_file_path";
    public static final String VIDEO_HISTORY_FILE_TIME ="video_history_file_time";
    public static final String VIDEO_HISTORY_FILE_SIZE = "video_history_file_size";
    public static final String VIDEO_HISTORY_THUMBNAIL_PATH = "video_history_thumbnail_path";
    public static final String VIDEO_HISTORY_THUMBNAIL = "video_history_thumbnail";
    public static final String VIDEO_HISTORY_AT = "video_history_at";

    /**
     * Autoincremented row id. It is read back from the cursor but never put into the values that
     * insertOrUpdateVideoHistoryItem writes, so the database assigns it.
     */
    private long id;
    /**
     * Key for every lookup, update and delete in this class; the table makes this column unique
     * and not null.
     */
    private String historyId;
    private String url;
    private String site;
    private String title;
    private String filePath;
    private long fileSize;
    private long fileTime;
    private String thumbnailPath;
    private byte[] thumbnail;
    private long historyAt;

    /**
     * Selection flag held only in memory. It is neither a column nor written to the Parcel, so
     * items loaded from the database or rebuilt from a Parcel start unchecked.
     */
    private boolean isChecked = false;


    /**
     * The unique constraint on the history id is what lets insertOrUpdateVideoHistoryItem treat
     * that id as the key. Not null applies to the id, url and time columns.
     */
    public static void createTableVideoHistory(SQLiteDatabase p_db) {
        p_db.execSQL("create table "+TABLE_NAME + " (" +
                ROW_ID+" integer primary key autoincrement, "+
                VIDEO_HISTORY_ID+" text not null unique, "+
                VIDEO_HISTORY_URL+" text not null, "+
                VIDEO_HISTORY_SITE+" text, "+
                VIDEO_HISTORY_TITLE+" text, "+
                VIDEO_HISTORY_FILE_PATH+" text, "+
                VIDEO_HISTORY_FILE_TIME+" integer, "+
                VIDEO_HISTORY_FILE_SIZE+" integer, "+
                VIDEO_HISTORY_THUMBNAIL_PATH+" text, "+
                VIDEO_HISTORY_THUMBNAIL+" BLOB, " +
                VIDEO_HISTORY_AT+" integer not null) ");
    }

    public static VideoHistoryItem getVideoHistoryItem(SQLiteDatabase p_db, String p_videoHistoryId) {
        // Returns null both when no row matches and when the query fails, because
        // getVideoHistoryItems returns an empty list on error.
        List<VideoHistoryItem> l_list = getVideoHistoryItems(p_db, null, "video_history_id = ?", new String[]{p_videoHistoryId}, null, null, null, "1");
        return (l_list.size() > 0) ? l_list.get(0) : null;
    }

    /**
     * The parameters pass straight to SQLiteDatabase.query. Null columns selects every column,
     * which is what the setter chain reads. Each cursor row becomes a new item.
     */
    public static List<VideoHistoryItem> getVideoHistoryItems(SQLiteDatabase p_db, String[] p_columns,
                                 String p_selection, String[] p_selectionArgs, String p_groupBy,
                                 String p_having, String p_orderBy, String p_limit) {

        List<VideoHistoryItem> l_list = new ArrayList<>();

        try {
            Cursor l_cursor = p_db.query(TABLE_NAME, p_columns, p_selection, p_selectionArgs, p_groupBy, p_having, p_orderBy, p_limit);

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            for ( l_cursor.moveToFirst(); !l_cursor.isAfterLast(); l_cursor.moveToNext() ) {
                VideoHistoryItem l_object = new VideoHistoryItem()
                    .setRowId(l_cursor)
                    .setVideoHistoryId(l_cursor)
                    .setVideoHistoryUrl(l_cursor)
                    .setVideoHistorySite(l_cursor)
                    .setVideoHistoryTitle(l_cursor)
                    .setVideoHistoryFilePath(l_cursor)
                    .setVideoHistoryFileSize(l_cursor)
                    .setVideoHistoryFileTime(l_cursor)
                    .setVideoHistoryThumbnailPath(l_cursor)
                    .setVideoHistoryThumbnail(l_cursor)
                    .setVideoHistoryAt(l_cursor);
                l_list.add(l_object);
            }

            l_cursor.close();
        } catch (Exception e) {
            // The error is printed and swallowed; rows added before the failure stay in the
            // returned list.
            e.printStackTrace();
        }

        return l_list;
    }

    public static boolean insertOrUpdateVideoHistoryItem(SQLiteDatabase p_db, VideoHistoryItem p_object) {
        try {
            ContentValues l_values = new ContentValues();

            // The column values are built from this object's fields. A null historyId or url, or a
            // zero historyAt, is stored as given; a null in a not-null column makes the write
            // fail, which is reported as false.
            p_object.putVideoHistoryId(l_values)
                    .putVideoHistoryUrl(l_values)
                    .putVideoHistorySite(l_values)
                    .putVideoHistoryTitle(l_values)
                    .putVideoHistoryFilePath(l_values)
                    .putVideoHistoryFileSize(l_values)
                    .putVideoHistoryFileTime(l_values)
                    .putVideoHistoryThumbnailPath(l_values)
                    .putVideoHistoryThumbnail(l_values)
                    .putVideoHistoryAt(l_values);

            // The update runs first, matched by history id, and because && short-circuits the
            // insert runs only when the update changed zero rows. For example, an id already
            // stored updates 1 row and skips the insert. A new id updates 0 rows, then insert
            // returns the new row id rather than -1, so true is returned. An update keeps the
            // existing row id, since the values carry none.
            if (p_db.update(TABLE_NAME, l_values, VIDEO_HISTORY_ID + " =? ", new String[]{p_object.getVideoHistoryId()}) == 0
                    && p_db.insert(TABLE_NAME, null, l_values) == -1)
                return false;

        } catch (Exception ex) {
            LogUtil.log("DB Insert Error !!!! " + p_object.getVideoHistoryTitle());
            LogUtil.log(ex.getMessage());
            return false;
        }

        return true;
    }

    public static boolean deleteVideoHistoryItem(SQLiteDatabase p_db, VideoHistoryItem p_object) {
        try {
            // The count of deleted rows is ignored, so true is returned even when no row had this
            // history id.
            p_db.delete(TABLE_NAME, VIDEO_HISTORY_ID + " =? ", new String[]{p_object.getVideoHistoryId()});
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean deleteAllVideoHistoryItems(SQLiteDatabase p_db) {
        try {
            // A null where clause deletes every row of the table.
            p_db.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public VideoHistoryItem() {
    }

    public VideoHistoryItem(Parcel in) {
        // The parent's fields are read first, as writeToParcel writes them first through super.
        super(in);

        // These reads must keep exactly the order of writeToParcel's writes, or every later field
        // is read from the wrong position.
        this.id = in.readLong();
        this.historyId = in.readString();
        this.url = in.readString();
        this.site = in.readString();
        this.title = in.readString();
        this.filePath = in.readString();
        this.fileSize = in.readLong();
        this.fileTime = in.readLong();
        this.thumbnailPath = in.readString();
        this.thumbnail = in.createByteArray();
        this.historyAt = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(this.id);
        dest.writeString(this.historyId);
        dest.writeString(this.url);
        dest.writeString(this.site);
        dest.writeString(this.title);
        dest.writeString(this.filePath);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.fileTime);
        dest.writeString(this.thumbnailPath);
        dest.writeByteArray(this.thumbnail);
        dest.writeLong(this.historyAt);
    }

    /**
     * Parcelable needs this to rebuild items and arrays; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoHistoryItem> CREATOR = new Parcelable.Creator<VideoHistoryItem>() {
        @Override
        public VideoHistoryItem createFromParcel(Parcel source) {
            return new VideoHistoryItem(source);
        }

        @Override
        public VideoHistoryItem[] newArray(int size) {
            return new VideoHistoryItem[size];
        }
    };

    public long getRowId() {
        return this.id;
    }

    /**
     * Like every Cursor overload here, this reads the cursor's current row, so it is meant to be
     * called inside the row loop of getVideoHistoryItems.
     */
    public VideoHistoryItem setRowId(Cursor p_cursor) {
        this.id = l(p_cursor, ROW_ID);
        return this;
    }

    public VideoHistoryItem setRowId(long p_id) {
        this.id = p_id;
        return this;
    }

    /**
     * Not used by insertOrUpdateVideoHistoryItem, which leaves the row id to the database.
     */
    public VideoHistoryItem putRowId(ContentValues p_values) {
        p_values.put(ROW_ID, id);
        return this;
    }

    public String getVideoHistoryId() {
        return this.historyId;
    }

    public VideoHistoryItem setVideoHistoryId(String p_id) {
        this.historyId = p_id;
        return this;
    }

    public VideoHistoryItem setVideoHistoryId(Cursor p_cursor) {
        this.historyId = s(p_cursor, VIDEO_HISTORY_ID);
        return this;
    }

    public VideoHistoryItem putVideoHistoryId(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_ID, historyId);
        return this;
    }

    public String getVideoHistoryUrl() {
        return this.url;
    }

    public VideoHistoryItem setVideoHistoryUrl(String p_url) {
        this.url = p_url;
        return this;
    }

    public VideoHistoryItem setVideoHistoryUrl(Cursor p_cursor) {
        this.url = s(p_cursor, VIDEO_HISTORY_URL);
        return this;
    }

    public VideoHistoryItem putVideoHistoryUrl(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_URL, url);
        return this;
    }

    public String getVideoHistorySite() {
        return this.site;
    }

    public VideoHistoryItem setVideoHistorySite(String p_site) {
        this.site = p_site;
        return this;
    }

    public VideoHistoryItem setVideoHistorySite(Cursor p_cursor) {
        this.site = s(p_cursor, VIDEO_HISTORY_SITE);
        return this;
    }

    public VideoHistoryItem putVideoHistorySite(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_SITE, site);
        return this;
    }

    public String getVideoHistoryTitle() {
        return this.title;
    }

    public VideoHistoryItem setVideoHistoryTitle(String p_title) {
        this.title = p_title;
        return this;
    }

    public VideoHistoryItem setVideoHistoryTitle(Cursor p_cursor) {
        this.title = s(p_cursor, VIDEO_HISTORY_TITLE);
        return this;
    }

    public VideoHistoryItem putVideoHistoryTitle(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_TITLE, title);
        return this;
    }

    public String getVideoHistoryFilePath() {
        return this.filePath;
    }

    public VideoHistoryItem setVideoHistoryFilePath(String p_path) {
        this.filePath = p_path;
        return this;
    }

    public VideoHistoryItem setVideoHistoryFilePath(Cursor p_cursor) {
        this.filePath = s(p_cursor, VIDEO_HISTORY_FILE_PATH);
        return this;
    }

    public VideoHistoryItem putVideoHistoryFilePath(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_FILE_PATH, filePath);
        return this;
    }

    public long getVideoHistoryFileSize() {
        return this.fileSize;
    }

    public VideoHistoryItem setVideoHistoryFileSize(long p_size) {
        this.fileSize = p_size;
        return this;
    }

    public VideoHistoryItem setVideoHistoryFileSize(Cursor p_cursor) {
        this.fileSize = l(p_cursor, VIDEO_HISTORY_FILE_SIZE);
        return this;
    }

    public VideoHistoryItem putVideoHistoryFileSize(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_FILE_SIZE, fileSize);
        return this;
    }

    public long getVideoHistoryFileTime() {
        return this.fileTime;
    }

    public VideoHistoryItem setVideoHistoryFileTime(long p_time) {
        this.fileTime = p_time;
        return this;
    }

    public VideoHistoryItem setVideoHistoryFileTime(Cursor p_cursor) {
        this.fileTime = l(p_cursor, VIDEO_HISTORY_FILE_TIME);
        return this;
    }

    public VideoHistoryItem putVideoHistoryFileTime(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_FILE_TIME, fileTime);
        return this;
    }

    public String getVideoHistoryThumbnailPath() {
        return this.thumbnailPath;
    }

    public VideoHistoryItem setVideoHistoryThumbnailPath(String p_path) {
        this.thumbnailPath = p_path;
        return this;
    }

    public VideoHistoryItem setVideoHistoryThumbnailPath(Cursor p_cursor) {
        this.thumbnailPath = s(p_cursor, VIDEO_HISTORY_THUMBNAIL_PATH);
        return this;
    }

    public VideoHistoryItem putVideoHistoryThumbnailPath(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_THUMBNAIL_PATH, thumbnailPath);
        return this;
    }

    public byte[] getVideoHistoryThumnail() {
        return this.thumbnail;
    }

    public VideoHistoryItem setVideoHistoryThumbnail(byte[] p_thumb) {
        this.thumbnail = p_thumb;
        return this;
    }

    public VideoHistoryItem setVideoHistoryThumbnail(Cursor p_cursor) {
        this.thumbnail = blob(p_cursor, VIDEO_HISTORY_THUMBNAIL);
        return this;
    }

    public VideoHistoryItem putVideoHistoryThumbnail(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_THUMBNAIL, thumbnail);
        return this;
    }

    public long getVideoHistoryAt() {
        return this.historyAt;
    }

    public VideoHistoryItem setVideoHistoryAt(long p_at) {
        this.historyAt = p_at;
        return this;
    }

    public VideoHistoryItem setVideoHistoryAt(Cursor p_cursor) {
        this.historyAt = l(p_cursor, VIDEO_HISTORY_AT);
        return this;
    }

    public VideoHistoryItem putVideoHistoryAt(ContentValues p_values) {
        p_values.put(VIDEO_HISTORY_AT, historyAt);
        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public VideoHistoryItem setChecked(boolean p_checked) {
        this.isChecked = p_checked;
        return this;
    }

    /**
     * Flips the flag rather than setting it, and unlike setChecked(boolean) it returns nothing, so
     * it can't be chained.
     */
    public void setChecked() {
        isChecked = !isChecked;
    }
}
