/*
 * Keeps a watch history of videos in one SQLite table through static helpers, and carries one
 * video as an object that can travel in a Parcel or through Java serialization. Reads go through
 * the general getTodayVideoItems, which builds each item by chaining the Cursor setters. Writes
 * build ContentValues by chaining the put methods and try an update before an insert. Video id and
 * video type pick the row in the upsert and in deleteTodayVideoItem, while equals compares the
 * video id alone. The parcel order is fixed: TableObject's selected flag, then the fields in
 * declared order, then added; both parcel methods must keep it.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.lanrilix.video.browser.common.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One YouTube video: a search result, a trending or channel video, a Short or a history entry.
 * Stored as watch history in the today_video table, one row per video id and video type;
 * watching the same video again updates that row's history time.
 *
 * It is Parcelable (shorts lists go through putParcelableArrayListExtra) and also Serializable,
 * because lists of it are put with putExtra(String, Serializable) under "VIDEO_ITEMS".
 */
public class TodayVideosItem extends TableObject implements Serializable {
    /**
     * Java serialization writes the fields declared here, added included, but not TableObject's
     * selected flag, because TableObject is not Serializable. On reading, TableObject's public
     * no-arg constructor runs, so selected always comes back false. The static CREATOR and column
     * names are not part of the stream.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "today_video";

    public static final String ROW_ID = "_id";
    /**
     * Each column maps to one field through its Cursor setter and put method. Only added has no
     * column.
     */
    public static final String
            TODAY_VIDEO_ID = "today_video_id",
            TODAY_VIDEO_TYPE = "today_video_type",
            TODAY_VIDEO_KIND = "today_video_kind",
            TODAY_VIDEO_ETAG = "today_video_etag",
            TODAY_VIDEO_CHANNEL_ID = "today_video_channel_id",
            TODAY_VIDEO_CHANNEL_TITLE = "today_video_channel_title",
            TODAY_VIDEO_TITLE = "today_video_title",
            TODAY_VIDEO_DESCRIPTION = "today_video_description",
            TODAY_VIDEO_PUBLISHED_AT = "today_video_published_at",
            TODAY_VIDEO_THUMBNAIL_DEFAULT = "today_video_thumbnail_default",
            TODAY_VIDEO_THUMBNAIL_MEDIUM = "today_video_thumbnail_medium",
            TODAY_VIDEO_THUMBNAIL_HIGH = "today_video_thumbnail_high",
            TODAY_VIDEO_HISTORY_AT = "today_video_history_at";

    /**
     * The pair of video id and video type is unique: the same video is kept once as a normal
     * video and once as a Short at most.
     */
    public static void createTableTodayVideo(SQLiteDatabase db) {
        // Apart from the video id, the history time is the only column that rejects NULL. Since
        // historyAt is a primitive long it always has a value, 0 if never set. SQLite treats NULLs
        // as distinct in a unique constraint, so the pair only blocks duplicates when the type is
        // set.
        StringBuilder sql = new StringBuilder("create table ")
                .append(TABLE_NAME)
                .append(" (")
                .append(ROW_ID + " integer primary key autoincrement, ")
                .append(TODAY_VIDEO_ID + " text not null, ")
                .append(TODAY_VIDEO_TYPE + " text, ")
                .append(TODAY_VIDEO_KIND + " text, ")
                .append(TODAY_VIDEO_ETAG + " text, ")
                .append(TODAY_VIDEO_CHANNEL_ID + " text, ")
                .append(TODAY_VIDEO_CHANNEL_TITLE + " text, ")
                .append(TODAY_VIDEO_TITLE + " text, ")
                .append(TODAY_VIDEO_DESCRIPTION + " text, ")
                .append(TODAY_VIDEO_PUBLISHED_AT + " text, ")
                .append(TODAY_VIDEO_THUMBNAIL_DEFAULT + " text, ")
                .append(TODAY_VIDEO_THUMBNAIL_MEDIUM + " text, ")
                .append(TODAY_VIDEO_THUMBNAIL_HIGH + " text, ")
                .append(TODAY_VIDEO_HISTORY_AT + " integer not null, ")
                .append("unique (" + TODAY_VIDEO_ID + ", " + TODAY_VIDEO_TYPE + ")) ");
        db.execSQL(sql.toString());
    }

    /**
     * Every row, most recently watched first.
     */
    public static List<TodayVideosItem> getTodayVideoItems(SQLiteDatabase db) {
        // With no selection, every video type comes back in one list.
        return getTodayVideoItems(db, null, null, null, null, null, TODAY_VIDEO_HISTORY_AT + " desc", null);
    }

    /**
     * Rows of one video type, most recently watched first.
     */
    public static List<TodayVideosItem> getTodayVideoItemsByVideoType(SQLiteDatabase db, String videoType) {
        // A null videoType cannot be bound as a query argument. Android's binding throws, the
        // catch in getTodayVideoItems runs, and the list comes back empty.
        return getTodayVideoItems(db, null, TODAY_VIDEO_TYPE + " = ?", new String[]{videoType}, null, null,
                TODAY_VIDEO_HISTORY_AT + " desc", null);
    }

    /**
     * The arguments go straight to SQLiteDatabase.query. Errors are printed and the rows read so
     * far are returned, so the result is never null.
     */
    public static List<TodayVideosItem> getTodayVideoItems(SQLiteDatabase db, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<TodayVideosItem> items = new ArrayList<>();
        try {
            Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            // An empty result leaves isAfterLast true after the failed moveToFirst, so nothing is
            // added.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Fields are read by column name, so the order of this chain is free. A columns
                // array passed in must still list all fourteen columns.
                TodayVideosItem item = new TodayVideosItem()
                        .setRowId(c)
                        .setVideoId(c)
                        .setVideoType(c)
                        .setKind(c)
                        .setEtag(c)
                        .setChannelId(c)
                        .setChannelTitle(c)
                        .setTitle(c)
                        .setDescription(c)
                        .setPublishedAt(c)
                        .setThumbnailDefaultUrl(c)
                        .setThumbnailMediumUrl(c)
                        .setThumbnailHighUrl(c)
                        .setHistoryAt(c);
                // added has no column, so every item read here has it false.
                items.add(item);
                c.moveToNext();
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Upsert keyed on video id and video type: the row is updated first, and inserted only when no
     * row matched. Only an exception returns false.
     */
    public static boolean insertOrUpdateTodayVideoItem(SQLiteDatabase db, TodayVideosItem item) {
        try {
            // Every column but _id is written, so an update replaces all stored fields with this
            // item's values, nulls included. For example, an item with no channel title clears the
            // stored one.
            ContentValues values = new ContentValues();
            item.putVideoId(values)
                    .putVideoType(values)
                    .putKind(values)
                    .putEtag(values)
                    .putChannelId(values)
                    .putChannelTitle(values)
                    .putTitle(values)
                    .putDescription(values)
                    .putPublishedAt(values)
                    .putThumbnailDefaultUrl(values)
                    .putThumbnailMediumUrl(values)
                    .putThumbnailHighUrl(values)
                    .putHistoryAt(values);
            // update returns how many rows matched. On the first watch it matches 0 rows and the
            // insert below runs. On a later watch of the same id and type it matches 1 row, which
            // takes the new history time and field values.
            if (db.update(TABLE_NAME, values, TODAY_VIDEO_ID + " = ? AND " + TODAY_VIDEO_TYPE + " = ?",
                    new String[]{item.getVideoId(), item.getVideoType()}) == 0) {
                // Runs only when no row matched. The _id column is left out, so SQLite assigns it,
                // and the item's own id stays as it was.
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            LogUtil.log("DB Insert Error !!!! " + item.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Deletes the row with this item's video id and video type.
     */
    public static boolean deleteTodayVideoItem(SQLiteDatabase db, TodayVideosItem item) {
        try {
            // Both key columns must match, so removing one type's entry leaves any row of the same
            // video under another type.
            db.delete(TABLE_NAME, TODAY_VIDEO_ID + " = ? AND " + TODAY_VIDEO_TYPE + " = ?",
                    new String[]{item.getVideoId(), item.getVideoType()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteTodayVideoItemsByVideoType(SQLiteDatabase db, String videoType) {
        try {
            // Returns true even when no row had this type.
            db.delete(TABLE_NAME, TODAY_VIDEO_TYPE + " = ?", new String[]{videoType});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deleteAllTodayVideoItems(SQLiteDatabase db) {
        try {
            // A null where clause deletes every row of the table.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private long id;
    /**
     * The YouTube video id, and one half of the row key.
     */
    private String videoId;
    /**
     * The other half of the row key, and the value getTodayVideoItemsByVideoType filters on.
     */
    private String videoType;
    private String kind;
    /**
     * Holds the duration text of a video, or a subscriber count for some rows.
     */
    private String etag;
    private String channelId;
    private String channelTitle;
    private String title;
    private String description;
    private String publishedAt;
    private String thumbnailDefaultUrl;
    private String thumbnailMediumUrl;
    private String thumbnailHighUrl;
    /**
     * The history lists sort on this value in descending order, so a larger value comes first.
     */
    private long historyAt;
    /**
     * Check state in the "add videos to playlist" list; not stored in the table.
     */
    private boolean added = false;

    /**
     * Rebuilds items passed through a Parcel by calling the Parcel constructor.
     */
    public static final Parcelable.Creator<TodayVideosItem> CREATOR = new Parcelable.Creator<TodayVideosItem>() {
        @Override
        public TodayVideosItem createFromParcel(Parcel in) {
            return new TodayVideosItem(in);
        }

        @Override
        public TodayVideosItem[] newArray(int size) {
            return new TodayVideosItem[size];
        }
    };

    public TodayVideosItem() {
    }

    /**
     * The reverse of PlaylistVideoItem(TodayVideosItem): the playlist entry's vid is the YouTube
     * video id, while its own video id is only the row key.
     */
    public TodayVideosItem(PlaylistVideoItem item) {
        // Only the content fields are copied. Row id, video type and history time keep their
        // defaults (0, null and 0), and selected and added stay false.
        videoId = item.getVId();
        kind = item.getKind();
        etag = item.getEtag();
        channelId = item.getChannelId();
        title = item.getTitle();
        description = item.getDescription();
        publishedAt = item.getPublishedAt();
        thumbnailDefaultUrl = item.getThumbnailDefaultUrl();
        thumbnailMediumUrl = item.getThumbnailMediumUrl();
        thumbnailHighUrl = item.getThumbnailHighUrl();
        channelTitle = item.getChannelTitle();
    }

    /**
     * A liked video kept as a PlaylistItem: its video id, title, description and thumbnail.
     */
    public TodayVideosItem(PlaylistItem item) {
        // The single thumbnail goes into the high-resolution slot. The default and medium URLs,
        // the channel fields and the type stay null.
        videoId = item.getVideoId();
        title = item.getTitle();
        description = item.getDescription();
        thumbnailHighUrl = item.getThumbnail();
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the superclass part.
     */
    public TodayVideosItem(Parcel in) {
        super(in);
        id = in.readLong();
        videoId = in.readString();
        videoType = in.readString();
        kind = in.readString();
        etag = in.readString();
        channelId = in.readString();
        channelTitle = in.readString();
        title = in.readString();
        description = in.readString();
        publishedAt = in.readString();
        thumbnailDefaultUrl = in.readString();
        thumbnailMediumUrl = in.readString();
        thumbnailHighUrl = in.readString();
        historyAt = in.readLong();
        // added is read last because writeToParcel writes it after historyAt.
        added = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel data carries no field names, so any field written here must be read at the same
        // point in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeLong(id);
        out.writeString(videoId);
        out.writeString(videoType);
        out.writeString(kind);
        out.writeString(etag);
        out.writeString(channelId);
        out.writeString(channelTitle);
        out.writeString(title);
        out.writeString(description);
        out.writeString(publishedAt);
        out.writeString(thumbnailDefaultUrl);
        out.writeString(thumbnailMediumUrl);
        out.writeString(thumbnailHighUrl);
        out.writeLong(historyAt);
        out.writeInt(added ? 1 : 0);
    }

    /**
     * Two items are equal when their video ids are equal; all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TodayVideosItem)) {
            return false;
        }
        // Video type is ignored, so lookups through equals, such as contains or indexOf, treat two
        // entries with the same video id but different types as one. Two items with null video ids
        // are equal.
        return TextUtils.equals(videoId, ((TodayVideosItem) o).videoId);
    }

    public long getRowId() {
        return id;
    }

    public TodayVideosItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * The Cursor overloads each fill one field from the current row, and the put methods copy that
     * field into ContentValues. All of them return this so reads and writes can be chained.
     */
    public TodayVideosItem setRowId(Cursor c) {
        id = l(c, ROW_ID);
        return this;
    }

    public String getVideoId() {
        return videoId;
    }

    public TodayVideosItem setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public TodayVideosItem setVideoId(Cursor c) {
        videoId = s(c, TODAY_VIDEO_ID);
        return this;
    }

    public TodayVideosItem putVideoId(ContentValues values) {
        values.put(TODAY_VIDEO_ID, videoId);
        return this;
    }

    public String getVideoType() {
        return videoType;
    }

    public TodayVideosItem setVideoType(String videoType) {
        this.videoType = videoType;
        return this;
    }

    public TodayVideosItem setVideoType(Cursor c) {
        videoType = s(c, TODAY_VIDEO_TYPE);
        return this;
    }

    public TodayVideosItem putVideoType(ContentValues values) {
        values.put(TODAY_VIDEO_TYPE, videoType);
        return this;
    }

    public String getKind() {
        return kind;
    }

    public TodayVideosItem setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public TodayVideosItem setKind(Cursor c) {
        kind = s(c, TODAY_VIDEO_KIND);
        return this;
    }

    public TodayVideosItem putKind(ContentValues values) {
        values.put(TODAY_VIDEO_KIND, kind);
        return this;
    }

    public String getEtag() {
        return etag;
    }

    public TodayVideosItem setEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public TodayVideosItem setEtag(Cursor c) {
        etag = s(c, TODAY_VIDEO_ETAG);
        return this;
    }

    public TodayVideosItem putEtag(ContentValues values) {
        values.put(TODAY_VIDEO_ETAG, etag);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public TodayVideosItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public TodayVideosItem setChannelId(Cursor c) {
        channelId = s(c, TODAY_VIDEO_CHANNEL_ID);
        return this;
    }

    public TodayVideosItem putChannelId(ContentValues values) {
        values.put(TODAY_VIDEO_CHANNEL_ID, channelId);
        return this;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public TodayVideosItem setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    public TodayVideosItem setChannelTitle(Cursor c) {
        channelTitle = s(c, TODAY_VIDEO_CHANNEL_TITLE);
        return this;
    }

    public TodayVideosItem putChannelTitle(ContentValues values) {
        values.put(TODAY_VIDEO_CHANNEL_TITLE, channelTitle);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TodayVideosItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public TodayVideosItem setTitle(Cursor c) {
        title = s(c, TODAY_VIDEO_TITLE);
        return this;
    }

    public TodayVideosItem putTitle(ContentValues values) {
        values.put(TODAY_VIDEO_TITLE, title);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public TodayVideosItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public TodayVideosItem setDescription(Cursor c) {
        description = s(c, TODAY_VIDEO_DESCRIPTION);
        return this;
    }

    public TodayVideosItem putDescription(ContentValues values) {
        values.put(TODAY_VIDEO_DESCRIPTION, description);
        return this;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public TodayVideosItem setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
        return this;
    }

    public TodayVideosItem setPublishedAt(Cursor c) {
        publishedAt = s(c, TODAY_VIDEO_PUBLISHED_AT);
        return this;
    }

    public TodayVideosItem putPublishedAt(ContentValues values) {
        values.put(TODAY_VIDEO_PUBLISHED_AT, publishedAt);
        return this;
    }

    public String getThumbnailDefaultUrl() {
        return thumbnailDefaultUrl;
    }

    public TodayVideosItem setThumbnailDefaultUrl(String thumbnailDefaultUrl) {
        this.thumbnailDefaultUrl = thumbnailDefaultUrl;
        return this;
    }

    public TodayVideosItem setThumbnailDefaultUrl(Cursor c) {
        thumbnailDefaultUrl = s(c, TODAY_VIDEO_THUMBNAIL_DEFAULT);
        return this;
    }

    public TodayVideosItem putThumbnailDefaultUrl(ContentValues values) {
        values.put(TODAY_VIDEO_THUMBNAIL_DEFAULT, thumbnailDefaultUrl);
        return this;
    }

    public String getThumbnailMediumUrl() {
        return thumbnailMediumUrl;
    }

    public TodayVideosItem setThumbnailMediumUrl(String thumbnailMediumUrl) {
        this.thumbnailMediumUrl = thumbnailMediumUrl;
        return this;
    }

    public TodayVideosItem setThumbnailMediumUrl(Cursor c) {
        thumbnailMediumUrl = s(c, TODAY_VIDEO_THUMBNAIL_MEDIUM);
        return this;
    }

    public TodayVideosItem putThumbnailMediumUrl(ContentValues values) {
        values.put(TODAY_VIDEO_THUMBNAIL_MEDIUM, thumbnailMediumUrl);
        return this;
    }

    public String getThumbnailHighUrl() {
        return thumbnailHighUrl;
    }

    public TodayVideosItem setThumbnailHighUrl(String thumbnailHighUrl) {
        this.thumbnailHighUrl = thumbnailHighUrl;
        return this;
    }

    public TodayVideosItem setThumbnailHighUrl(Cursor c) {
        thumbnailHighUrl = s(c, TODAY_VIDEO_THUMBNAIL_HIGH);
        return this;
    }

    public TodayVideosItem putThumbnailHighUrl(ContentValues values) {
        values.put(TODAY_VIDEO_THUMBNAIL_HIGH, thumbnailHighUrl);
        return this;
    }

    public long getHistoryAt() {
        return historyAt;
    }

    public TodayVideosItem setHistoryAt(long historyAt) {
        this.historyAt = historyAt;
        return this;
    }

    public TodayVideosItem setHistoryAt(Cursor c) {
        historyAt = l(c, TODAY_VIDEO_HISTORY_AT);
        return this;
    }

    /**
     * Written on every upsert, so watching a video again replaces the stored time with this value.
     */
    public TodayVideosItem putHistoryAt(ContentValues values) {
        values.put(TODAY_VIDEO_HISTORY_AT, historyAt);
        return this;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Kept only in memory, in the parcel and in the serialized form, never in ContentValues or the
     * table.
     */
    public TodayVideosItem setAdded(boolean added) {
        this.added = added;
        return this;
    }
}
