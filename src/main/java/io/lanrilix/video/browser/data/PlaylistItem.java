/*
 * Maps rows of the SQLite playlist table to PlaylistItem objects and back, and lets items travel
 * through Android Parcels. Static methods create the table, query it into lists, insert or update
 * by playlist id, and delete rows. Instance setters that take a Cursor fill one field from the
 * current row, and put methods copy one field into ContentValues; both return this, so the static
 * code can build or flatten an item in a single chain. The playlist id is the key used for lookup,
 * upsert, deletion and equality, while the added flag exists only in memory and in parcels.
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

import org.json.JSONObject;

/**
 *
 * It's playlist item.
 */
public class PlaylistItem extends TableObject {
    /**
     * Rebuilds items through the Parcel constructor, which reads fields in the same order that
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<PlaylistItem> CREATOR = new Parcelable.Creator<PlaylistItem>() {
        @Override
        public PlaylistItem createFromParcel(Parcel in) {
            return new PlaylistItem(in);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };

    public static final String TABLE_NAME = "playlist";

    /**
     * The database fills this autoincrement key itself, because the upsert never puts the row id
     * into its values.
     */
    public static final String ROW_ID = "_id";

    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAYLIST_TITLE = "playlist_title";
    public static final String PLAYLIST_CATEGORY = "playlist_category";
    public static final String PLAYLIST_THUMBNAIL = "playlist_thumbnail";
    public static final String PLAYLIST_VIDEO_COUNT = "playlist_video_count";
    public static final String PLAYLIST_URL = "playlist_url";
    public static final String PLAYLIST_INFO = "playlist_info";
    public static final String PLAYLIST_DESCRIPTION = "playlist_description";
    public static final String PLAYLIST_AT = "playlist_at";
    public static final String PLAYLIST_AT_CREATE = "playlist_at_create";
    public static final String PLAYLIST_AT_UPDATE = "playlist_at_update";

    public static void createTablePlaylist(SQLiteDatabase db) {
        // playlist_id is declared not null unique, so a second plain insert with the same id
        // fails; this is why insertOrUpdatePlaylistItem tries an update first. The three time
        // fields and the video count are stored as integer columns.
        String sql = "create table " + TABLE_NAME + " (" + ROW_ID + " integer primary key autoincrement, " + PLAYLIST_ID + " text not null unique, " + PLAYLIST_TITLE + " text, " + PLAYLIST_CATEGORY + " text, " + PLAYLIST_THUMBNAIL + " text, " + PLAYLIST_VIDEO_COUNT + " integer, " + PLAYLIST_URL + " text, " + PLAYLIST_INFO + " text, " + PLAYLIST_DESCRIPTION + " text, " + PLAYLIST_AT + " integer, " + PLAYLIST_AT_CREATE + " integer, " + PLAYLIST_AT_UPDATE + " integer) ";
        db.execSQL(sql);
    }

    public static PlaylistItem getPlaylistItem(SQLiteDatabase db, String playlistId) {
        // The limit of "1" caps the query at one row, so the method returns that row or null when
        // no playlist has this id.
        List<PlaylistItem> result = getPlaylistItems(db, null, PLAYLIST_ID + " = ?", new String[] {playlistId}, null, null, null, "1");
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    public static boolean checkDuplicateTitle(SQLiteDatabase db, String title) {
        // Matches titles with SQL equality, so the result is true as soon as one stored title is
        // exactly equal to the argument.
        List<PlaylistItem> result = getPlaylistItems(db, null, PLAYLIST_TITLE + " = ?", new String[] {"" + title}, null, null, null, null);
        return result != null && result.size() > 0;
    }

    public static List<PlaylistItem> getPlaylistItemsByCategory(SQLiteDatabase db, String category) {
        return getPlaylistItems(db, null, PLAYLIST_CATEGORY + " = ?", new String[] { "" + category }, null, null, null, null);
    }

    /**
     * Thin wrapper over SQLiteDatabase.query with the same parameters. Any exception is printed
     * and swallowed, so callers always get a list and never null. If the query itself throws, that
     * list is empty; if a later step throws, it holds the rows read so far.
     */
    public static List<PlaylistItem> getPlaylistItems(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<PlaylistItem> list = new ArrayList<>();
        try {
            Cursor c = db.query(
                    TABLE_NAME,
                    columns,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    orderBy,
                    limit);

            // An empty cursor reports isAfterLast as true after moveToFirst, so a query with no
            // matches skips the loop and returns an empty list.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The chain reads every column of the table. The callers in this file pass null
                // for columns, which selects all of them.
                PlaylistItem one = new PlaylistItem()
                        .setRowId(c)
                        .setPlaylistId(c)
                        .setTitle(c)
                        .setCategory(c)
                        .setThumbnail(c)
                        .setVideoCount(c)
                        .setUrl(c)
                        .setInfo(c)
                        .setDescription(c)
                        .setAt(c)
                        .setCreateAt(c)
                        .setUpdateAt(c);
                list.add(one);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean insertOrUpdatePlaylistItem(SQLiteDatabase db, PlaylistItem one) {
        try {
            ContentValues values = new ContentValues();
            // The row id is left out of the chain, so an update never rewrites _id and an insert
            // lets SQLite assign the next one.
            one.putPlaylistId(values)
                    .putTitle(values)
                    .putCategory(values)
                    .putThumbnail(values)
                    .putVideoCount(values)
                    .putUrl(values)
                    .putInfo(values)
                    .putDescription(values)
                    .putAt(values)
                    .putCreateAt(values)
                    .putUpdateAt(values);
            // update returns the number of rows changed. For example, a new id "abc" changes 0
            // rows and falls through to insert, while an existing id changes 1 row and skips the
            // insert. The return value of insert is not checked, so the method returns false only
            // when an exception is thrown.
            if (db.update(TABLE_NAME, values, PLAYLIST_ID + " =? ", new String[]{one.getPlaylistId()}) == 0) {
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + one.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Deletes by the item's playlist id. The count from delete is ignored, so the result is true
     * even when no row matched, and false only on an exception.
     */
    public static boolean deletePlaylistItem(SQLiteDatabase db, PlaylistItem one) {
        try {
            db.delete(TABLE_NAME, PLAYLIST_ID + " = ?", new String[]{one.getPlaylistId()});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the item overload, but takes the id directly.
     */
    public static boolean deletePlaylistItem(SQLiteDatabase db, String playlistId) {
        try {
            db.delete(TABLE_NAME, PLAYLIST_ID + " = ?", new String[]{playlistId});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteAllPlaylistItems(SQLiteDatabase db) {
        try {
            // A null where clause removes every row but keeps the table.
            db.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the _id row key read from the cursor. It is carried through parcels but is not written
     * back by the upsert.
     */
    private long id;
    private String playlistId;
    private String title;
    private String category;
    private String thumbnail;
    private int videoCount;
    private String url;
    private String info;
    private String description;
    private long at;
    private long createAt;
    private long updateAt;
    /**
     * Not a table column. It is never loaded from or saved to the database, only set by callers
     * and carried through parcels.
     */
    private boolean added;

    public PlaylistItem() {
        super();
        added = false;
    }

    public PlaylistItem(JSONObject json) {
        super();
        added = false;
    }

    /**
     * Fields must be read after the superclass state and in exactly the order writeToParcel writes
     * them. Any change to one side has to be mirrored on the other, or every later field will be
     * misread.
     */
    public PlaylistItem(Parcel in) {
        super(in);

        added = false;

        id = in.readLong();
        playlistId = in.readString();
        title = in.readString();
        category = in.readString();
        thumbnail = in.readString();
        videoCount = in.readInt();
        url = in.readString();
        info = in.readString();
        description = in.readString();
        at = in.readLong();
        createAt = in.readLong();
        updateAt = in.readLong();
        // The boolean travels as an int, where 1 means true and any other value means false.
        added = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes its state first, matching super(in) in the Parcel constructor.
        super.writeToParcel(out, flags);

        out.writeLong(id);
        out.writeString(playlistId);
        out.writeString(title);
        out.writeString(category);
        out.writeString(thumbnail);
        out.writeInt(videoCount);
        out.writeString(url);
        out.writeString(info);
        out.writeString(description);
        out.writeLong(at);
        out.writeLong(createAt);
        out.writeLong(updateAt);
        out.writeInt(added ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PlaylistItem) {
            // Two items are equal when their playlist ids match, whatever the other fields hold.
            // TextUtils.equals treats two null ids as equal.
            return TextUtils.equals(playlistId, ((PlaylistItem)obj).playlistId);
        }
        return false;
    }

    public long getRowId() {
        return id;
    }

    /**
     * Reads the _id column from the cursor's current row, which must already be positioned on a
     * valid row.
     */
    public PlaylistItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    public PlaylistItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * The static upsert does not call this method, so it is available only to callers that build
     * their own ContentValues.
     */
    public PlaylistItem putRowId(ContentValues values) {
        values.put(ROW_ID, id);
        return this;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    /**
     * The older liked-videos screens keep each liked video as a row keyed by its video id.
     */
    public String getVideoId() {
        return playlistId;
    }

    public PlaylistItem setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
        return this;
    }

    /**
     * Loads the unique key column from the current row. Together with putPlaylistId, it is the
     * value every lookup and delete matches on.
     */
    public PlaylistItem setPlaylistId(Cursor c) {
        this.playlistId = s(c, PLAYLIST_ID);
        return this;
    }

    public PlaylistItem putPlaylistId(ContentValues values) {
        values.put(PLAYLIST_ID, playlistId);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PlaylistItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistItem setTitle(Cursor c) {
        this.title = s(c, PLAYLIST_TITLE);
        return this;
    }

    public PlaylistItem putTitle(ContentValues values) {
        values.put(PLAYLIST_TITLE, title);
        return this;
    }

    public String getCategory() {
        return category;
    }

    public PlaylistItem setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistItem setCategory(Cursor c) {
        this.category = s(c, PLAYLIST_CATEGORY);
        return this;
    }

    public PlaylistItem putCategory(ContentValues values) {
        values.put(PLAYLIST_CATEGORY, category);
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public PlaylistItem setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public PlaylistItem setThumbnail(Cursor c) {
        this.thumbnail = s(c, PLAYLIST_THUMBNAIL);
        return this;
    }

    public PlaylistItem putThumbnail(ContentValues values) {
        values.put(PLAYLIST_THUMBNAIL, thumbnail);
        return this;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public PlaylistItem setVideoCount(int videoCount) {
        this.videoCount = videoCount;
        return this;
    }

    /**
     * Reads the integer video count column of the current row into the field.
     */
    public PlaylistItem setVideoCount(Cursor c) {
        this.videoCount = i(c, PLAYLIST_VIDEO_COUNT);
        return this;
    }

    public PlaylistItem putVideoCount(ContentValues values) {
        values.put(PLAYLIST_VIDEO_COUNT, videoCount);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public PlaylistItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public PlaylistItem setUrl(Cursor c) {
        this.url = s(c, PLAYLIST_URL);
        return this;
    }

    public PlaylistItem putUrl(ContentValues values) {
        values.put(PLAYLIST_URL, url);
        return this;
    }

    public String getInfo() {
        return info;
    }

    public PlaylistItem setInfo(String info) {
        this.info = info;
        return this;
    }

    public PlaylistItem setInfo(Cursor c) {
        this.info = s(c, PLAYLIST_INFO);
        return this;
    }

    public PlaylistItem putInfo(ContentValues values) {
        values.put(PLAYLIST_INFO, info);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PlaylistItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistItem setDescription(Cursor c) {
        this.description = s(c, PLAYLIST_DESCRIPTION);
        return this;
    }

    public PlaylistItem putDescription(ContentValues values) {
        values.put(PLAYLIST_DESCRIPTION, description);
        return this;
    }

    /**
     * Stored alongside the create and update times as an integer column. The code gives it no
     * meaning of its own beyond that.
     */
    public long getAt() {
        return at;
    }

    public PlaylistItem setAt(long at) {
        this.at = at;
        return this;
    }

    public PlaylistItem setAt(Cursor c) {
        this.at = l(c, PLAYLIST_AT);
        return this;
    }

    public PlaylistItem putAt(ContentValues values) {
        values.put(PLAYLIST_AT, at);
        return this;
    }

    public long getCreateAt() {
        return createAt;
    }

    public PlaylistItem setCreateAt(long createAt) {
        this.createAt = createAt;
        return this;
    }

    /**
     * Reads the playlist_at_create column of the current row into the field.
     */
    public PlaylistItem setCreateAt(Cursor c) {
        this.createAt = l(c, PLAYLIST_AT_CREATE);
        return this;
    }

    public PlaylistItem putCreateAt(ContentValues values) {
        values.put(PLAYLIST_AT_CREATE, createAt);
        return this;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public PlaylistItem setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
        return this;
    }

    /**
     * Reads the playlist_at_update column. The upsert writes whatever value is held here and never
     * stamps the time itself.
     */
    public PlaylistItem setUpdateAt(Cursor c) {
        this.updateAt = l(c, PLAYLIST_AT_UPDATE);
        return this;
    }

    public PlaylistItem putUpdateAt(ContentValues values) {
        values.put(PLAYLIST_AT_UPDATE, updateAt);
        return this;
    }

    /**
     * Changes only the in-memory flag. Persisting the item afterwards does not store it.
     */
    public PlaylistItem setAdded(boolean added) {
        this.added = added;
        return this;
    }

    public boolean isAdded() {
        return added;
    }
}
