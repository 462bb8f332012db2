/*
 * Maps playlist entries to rows of a SQLite table and back, and lets them be written to and read
 * from a Parcel. Static methods create and migrate the table, query it, upsert rows and delete
 * them. Each query row becomes an object by chaining the Cursor overloads of the setters, and
 * writes gather fields into ContentValues by chaining the put methods. The playlist video id
 * column is the per-row unique key used for lookups, updates and single deletes; vid holds a video
 * id that may repeat across rows, and pid groups rows into playlists.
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
import java.util.UUID;

public class PlaylistVideoItem extends TableObject {
    /**
     * All column name constants below belong to this table; the static query, write and delete
     * methods address only this table.
     */
    public static final String TABLE_NAME = "playlist_youtube_video";

    public static final String ROW_ID = "_id";
    public static final String
            PLAYLIST_INDEX = "playlist_index",
            PLAYLIST_KIND = "playlist_kind",
            PLAYLIST_ETAG = "playlist_etag",
            PLAYLIST_VID = "playlist_vid",
            PLAYLIST_VIDEO_ID = "playlist_video_id",
            PLAYLIST_CHANNEL_ID = "playlist_channel_id",
            PLAYLIST_TITLE = "playlist_title",
            PLAYLIST_DESCRIPTION = "playlist_description",
            PLAYLIST_PUBLISHED_AT = "playlist_published_at",
            PLAYLIST_THUMBNAIL_DEFAULT = "playlist_thumbnail_default",
            PLAYLIST_THUMBNAIL_MEDIUM = "playlist_thumbnail_medium",
            PLAYLIST_THUMBNAIL_HIGH = "playlist_thumbnail_high",
            PLAYLIST_CHANNEL_TITLE = "playlist_channel_title",
            PLAYLIST_PID = "playlist_pid",
            PLAYLIST_AT = "playlist_at";

    public static void createTablePlaylistVideoItems(SQLiteDatabase database) {
        // Builds the full current schema, including the vid and pid columns that
        // updateAddColumnVer4 adds to older tables. The video id column is not null and unique, so
        // every row needs its own video id; vid has no constraint, so one video can sit in several
        // rows, for example in different playlists. The playlist time column is not null, but
        // putPlaylistAt always supplies a long, with 0 when it was never set.
        StringBuilder sql = new StringBuilder("create table ")
                .append(TABLE_NAME)
                .append(" (")
                .append(ROW_ID + " integer primary key autoincrement, ")
                .append(PLAYLIST_VIDEO_ID + " text not null unique, ")
                .append(PLAYLIST_VID + " text, ")
                .append(PLAYLIST_INDEX + " integer, ")
                .append(PLAYLIST_KIND + " text, ")
                .append(PLAYLIST_ETAG + " text, ")
                .append(PLAYLIST_CHANNEL_ID + " text, ")
                .append(PLAYLIST_TITLE + " text, ")
                .append(PLAYLIST_DESCRIPTION + " text, ")
                .append(PLAYLIST_PUBLISHED_AT + " text, ")
                .append(PLAYLIST_THUMBNAIL_DEFAULT + " text, ")
                .append(PLAYLIST_THUMBNAIL_MEDIUM + " text, ")
                .append(PLAYLIST_THUMBNAIL_HIGH + " text, ")
                .append(PLAYLIST_CHANNEL_TITLE + " text, ")
                .append(PLAYLIST_PID + " text, ")
                .append(PLAYLIST_AT + " integer not null) ");
        database.execSQL(sql.toString());
    }

    /* Rows without a pid keep their old video id as vid, get a new random video id
     * and are assigned to the liked videos playlist */
    public static void updateAddColumnVer4(SQLiteDatabase database) {
        StringBuilder sql = new StringBuilder();
        // The two ALTER statements must run before the rows are loaded below, so the loaded rows
        // include the new columns. SQLite fills an added column with null for every existing row.
        sql.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ").append(PLAYLIST_VID).append(" text");
        database.execSQL(sql.toString());

        sql = new StringBuilder();
        sql.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ").append(PLAYLIST_PID).append(" text");
        database.execSQL(sql.toString());

        // No selection, so every row in the table is loaded.
        ArrayList<PlaylistVideoItem> items = new ArrayList<>();
        items.addAll(getPlaylistVideoItems(database, null, null, null, null, null, null, null));
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Just after the ALTER statements pid is null for every existing row, so each one
                // is migrated. The empty check also catches rows that already hold an empty pid.
                if (items.get(i).getPId() == null || items.get(i).getPId().isEmpty()) {
                    items.get(i).setVId(items.get(i).getVideoId());
                    // A random UUID without its four hyphens leaves 32 hex characters,
                    // upper-cased, so each migrated row gets a fresh unique video id. For example,
                    // a row with video id abc ends up with vid abc and a new 32-character video
                    // id.
                    items.get(i).setVideoId(UUID.randomUUID().toString().replace("-","").toUpperCase());
                    // Every migrated row goes into one fixed playlist id.
                    items.get(i).setPId("id_playlist_liked_video");
                    // The row is matched by its row id, so the existing row is rewritten in place.
                    ContentValues values = new ContentValues();
                    // Only the three changed columns are written; the other columns of the row
                    // keep their values.
                    items.get(i).putVideoId(values).putVId(values).putPId(values);
                    database.update(TABLE_NAME, values, ROW_ID + " = ? ",
                            new String[]{String.valueOf(items.get(i).getRowId())});
                }
            }
        }
    }

    public static PlaylistVideoItem getPlaylistVideoItem(SQLiteDatabase database, String videoId) {
        // The limit of one matches the unique constraint on the video id column: at most one row
        // can match. Returns null when no row matches.
        List<PlaylistVideoItem> items = getPlaylistVideoItems(database, null, PLAYLIST_VIDEO_ID + " = ? ", new
                String[]{videoId}, null, null, null, "1");

        if (items.size() > 0) {
            return items.get(0);
        } else {
            return null;
        }
    }

    /**
     * Can return several rows, because vid is not unique; one per playlist entry that refers to
     * the same video.
     */
    public static List<PlaylistVideoItem> getPlaylistVideoItemsByVID(SQLiteDatabase database, String vid) {
        List<PlaylistVideoItem> items = getPlaylistVideoItems(database, null, PLAYLIST_VID + " = ? ", new
                String[]{"" + vid}, null, null, null, null);
        return items;
    }

    /**
     * Returns every entry of one playlist. The list is empty when the playlist has none.
     */
    public static List<PlaylistVideoItem> getPlaylistVideoItemsByPID(SQLiteDatabase database, String pid) {
        List<PlaylistVideoItem> items = getPlaylistVideoItems(database, null, PLAYLIST_PID + " = ? ", new
                String[]{"" + pid}, null, null, null, null);
        return items;
    }

    public static List<PlaylistVideoItem> getPlaylistVideoItems(SQLiteDatabase database, String[] columns, String
            selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Any exception is caught below, so the caller gets the rows collected so far, or an empty
        // list, and never an exception.
        List<PlaylistVideoItem> items = new ArrayList<PlaylistVideoItem>();
        try {
            // The parameters go straight to SQLiteDatabase.query; a null columns array selects
            // every column. Each setter in the chain below takes its own column from the cursor,
            // so a narrower columns array must still include all of them.
            Cursor cursor = database.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A new object is filled for each row. The chain covers the row id and all fifteen
                // other columns.
                PlaylistVideoItem item = new PlaylistVideoItem()
                        .setRowId(cursor)
                        .setVideoId(cursor)
                        .setVId(cursor)
                        .setIndex(cursor)
                        .setKind(cursor)
                        .setEtag(cursor)
                        .setChannelId(cursor)
                        .setTitle(cursor)
                        .setDescription(cursor)
                        .setPublishedAt(cursor)
                        .setThumbnailDefaultUrl(cursor)
                        .setThumbnailMediumUrl(cursor)
                        .setThumbnailHighUrl(cursor)
                        .setChannelTitle(cursor)
                        .setPId(cursor)
                        .setPlaylistAt(cursor);
                items.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            // The exception is only printed; the method still returns the list as built so far.
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The row id is not put here, so an update keeps the row's existing id and an insert lets the
     * autoincrement column pick a new one. Returns false only when an exception is thrown.
     */
    public static boolean insertOrUpdatePlaylistVideoItem(SQLiteDatabase database, PlaylistVideoItem item) {
        try {
            ContentValues values = new ContentValues();
            item.putVideoId(values)
                    .putVId(values)
                    .putIndex(values)
                    .putKind(values)
                    .putEtag(values)
                    .putChannelId(values)
                    .putTitle(values)
                    .putDescription(values)
                    .putPublishedAt(values)
                    .putThumbnailDefaultUrl(values)
                    .putThumbnailMediumUrl(values)
                    .putThumbnailHighUrl(values)
                    .putChannelTitle(values)
                    .putPId(values)
                    .putPlaylistAt(values);
            // Upsert keyed on the video id. update returns the number of rows it changed; because
            // the video id is unique, that is 0 or 1. With 0 the row does not exist yet and is
            // inserted with the same values.
            if (database.update(TABLE_NAME, values, PLAYLIST_VIDEO_ID + " =? ",
                    new String[]{item.getVideoId()}) == 0) {
                // Insert runs only when update changed no row.
                database.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            // Errors are logged with the item's title to tell which entry failed.
            LogUtil.log("DB Insert Error !!!! " + item.getTitle());
            LogUtil.log(e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Removes every row of one playlist in a single statement. Returns false only if an exception
     * is thrown; deleting zero rows still returns true.
     */
    public static boolean deletePlaylistItemByPID(SQLiteDatabase database, String pid) {
        try {
            database.delete(TABLE_NAME, PLAYLIST_PID + " =? ", new String[]{pid});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes by the unique video id, so it removes at most the one row for this entry, even when
     * other rows share the same vid.
     */
    public static boolean deletePlaylistItem(SQLiteDatabase database, PlaylistVideoItem item) {
        try {
            database.delete(TABLE_NAME, PLAYLIST_VIDEO_ID + " =? ", new String[]{item.getVideoId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null where clause deletes every row, while the table itself is kept.
     */
    public static boolean deleteAllPlaylistVideoItems(SQLiteDatabase database) {
        try {
            database.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Database row id, set from the cursor on reads; it is the key the ver4 migration updates by.
     */
    private long id;
    /**
     * Stored in its own integer column. It is the only field that equals compares.
     */
    private int index;
    private String kind;
    private String etag;
    /**
     * Per-row unique key: the table's not-null unique column and the key for lookup, upsert and
     * single delete.
     */
    private String videoId;
    /**
     * Video id that can repeat across rows; the migration moved each old video id into this field.
     */
    private String vid;
    private String channelId;
    private String title;
    private String description;
    private String publishedAt;
    private String channelTitle;
    private String thumbnailDefaultUrl;
    private String thumbnailMediumUrl;
    private String thumbnailHighUrl;
    /**
     * Stored in an integer column that is declared not null; it is 0 unless set.
     */
    private long playlistAt;
    /**
     * Playlist id shared by all entries of one playlist; the delete-by-pid and query-by-pid
     * methods filter on it.
     */
    private String pid;

    /**
     * Rebuilds instances through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<PlaylistVideoItem> CREATOR = new Parcelable.Creator<PlaylistVideoItem>() {
        @Override
        public PlaylistVideoItem createFromParcel(Parcel parcel) {
            return new PlaylistVideoItem(parcel);
        }

        @Override
        public PlaylistVideoItem[] newArray(int i) {
            return new PlaylistVideoItem[i];
        }
    };

    public PlaylistVideoItem() {}

    /**
     * Copies only the video metadata: the source's video id becomes vid. Row id, video id, index,
     * pid and playlist time stay at null or 0, so a video id has to be set before
     * insertOrUpdatePlaylistVideoItem because that column is not null and unique.
     */
    public PlaylistVideoItem(TodayVideosItem todayVideosItem) {
        vid = todayVideosItem.getVideoId();
        kind = todayVideosItem.getKind();
        etag = todayVideosItem.getEtag();
        channelId = todayVideosItem.getChannelId();
        title = todayVideosItem.getTitle();
        description = todayVideosItem.getDescription();
        publishedAt = todayVideosItem.getPublishedAt();
        thumbnailDefaultUrl = todayVideosItem.getThumbnailDefaultUrl();
        thumbnailMediumUrl = todayVideosItem.getThumbnailMediumUrl();
        thumbnailHighUrl = todayVideosItem.getThumbnailHighUrl();
        channelTitle = todayVideosItem.getChannelTitle();
    }

    /**
     * Copies the same metadata fields as the constructor above, vid included, but not the source's
     * video id, row id, index, pid or playlist time. A copy therefore gets its own video id before
     * it is stored, instead of replacing the source row through the upsert.
     */
    public PlaylistVideoItem(PlaylistVideoItem item) {
        vid = item.getVId();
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

    public PlaylistVideoItem(Parcel parcel) {
        // The superclass reads its part first, since writeToParcel writes it first; the fields
        // below then follow, in exactly the order they were written.
        super(parcel);
        id = parcel.readLong();
        index = parcel.readInt();
        kind = parcel.readString();
        etag = parcel.readString();
        videoId = parcel.readString();
        vid = parcel.readString();
        channelId = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        publishedAt = parcel.readString();
        channelTitle = parcel.readString();
        thumbnailDefaultUrl = parcel.readString();
        thumbnailMediumUrl = parcel.readString();
        thumbnailHighUrl = parcel.readString();
        playlistAt = parcel.readLong();
        pid = parcel.readString();
    }

    /**
     * Any change to this order, or any added field, must be made the same way in the Parcel
     * constructor, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeLong(id);
        parcel.writeInt(index);
        parcel.writeString(kind);
        parcel.writeString(etag);
        parcel.writeString(videoId);
        parcel.writeString(vid);
        parcel.writeString(channelId);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(publishedAt);
        parcel.writeString(channelTitle);
        parcel.writeString(thumbnailDefaultUrl);
        parcel.writeString(thumbnailMediumUrl);
        parcel.writeString(thumbnailHighUrl);
        parcel.writeLong(playlistAt);
        parcel.writeString(pid);
    }

    /**
     * Equality depends only on index. Two items with index 3 are equal even if they hold different
     * videos, and two entries of the same video with indexes 1 and 2 are not.
     */
    @Override
    public boolean equals(Object o) {
        // Anything that is not a PlaylistVideoItem, including null, is never equal.
        if (!(o instanceof PlaylistVideoItem)) return false;
        return index == ((PlaylistVideoItem)o).index;
    }

    public long getRowId() {
        return id;
    }

    public PlaylistVideoItem setRowId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Used in the chain in getPlaylistVideoItems; the row id is only ever read from the database,
     * since the write chain does not include putRowId.
     */
    public PlaylistVideoItem setRowId(Cursor cursor) {
        id = l(cursor, ROW_ID);
        return this;
    }

    public PlaylistVideoItem putRowId(ContentValues values) {
        values.put(ROW_ID, id);
        return this;
    }

    public int getIndex() {
        return index;
    }

    public PlaylistVideoItem setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * The Cursor overloads of the setters return this so getPlaylistVideoItems can fill one object
     * per row in a single chain.
     */
    public PlaylistVideoItem setIndex(Cursor cursor) {
        index = i(cursor, PLAYLIST_INDEX);
        return this;
    }

    public PlaylistVideoItem putIndex(ContentValues values) {
        values.put(PLAYLIST_INDEX, index);
        return this;
    }

    public String getKind() {
        return kind;
    }

    public PlaylistVideoItem setKind(String kind) {
        this.kind = kind;
        return this;
    }

    public PlaylistVideoItem setKind(Cursor cursor) {
        kind = s(cursor, PLAYLIST_KIND);
        return this;
    }

    public PlaylistVideoItem putKind(ContentValues values) {
        values.put(PLAYLIST_KIND, kind);
        return this;
    }

    public String getEtag() {
        return etag;
    }

    public PlaylistVideoItem setEtag(String etag) {
        this.etag = etag;
        return this;
    }

    public PlaylistVideoItem setEtag(Cursor cursor) {
        etag = s(cursor, PLAYLIST_ETAG);
        return this;
    }

    public PlaylistVideoItem putEtag(ContentValues values) {
        values.put(PLAYLIST_ETAG, etag);
        return this;
    }

    public String getVId() {
        return vid;
    }

    public PlaylistVideoItem setVId(String vid) {
        this.vid = vid;
        return this;
    }

    public PlaylistVideoItem setVId(Cursor cursor) {
        vid = s(cursor, PLAYLIST_VID);
        return this;
    }

    public PlaylistVideoItem putVId(ContentValues values) {
        values.put(PLAYLIST_VID, vid);
        return this;
    }
    public String getVideoId() {
        return videoId;
    }

    public PlaylistVideoItem setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    /**
     * Reads the unique key for the row, which insertOrUpdate and deletePlaylistItem later use to
     * match that same row.
     */
    public PlaylistVideoItem setVideoId(Cursor cursor) {
        videoId = s(cursor, PLAYLIST_VIDEO_ID);
        return this;
    }

    /**
     * The put methods return this so a write can chain them over one ContentValues; the ver4
     * migration chains only three of them to rewrite just those columns.
     */
    public PlaylistVideoItem putVideoId(ContentValues values) {
        values.put(PLAYLIST_VIDEO_ID, videoId);
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public PlaylistVideoItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public PlaylistVideoItem setChannelId(Cursor cursor) {
        channelId = s(cursor, PLAYLIST_CHANNEL_ID);
        return this;
    }

    public PlaylistVideoItem putChannelId(ContentValues values) {
        values.put(PLAYLIST_CHANNEL_ID, channelId);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PlaylistVideoItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistVideoItem setTitle(Cursor cursor) {
        title = s(cursor, PLAYLIST_TITLE);
        return this;
    }

    public PlaylistVideoItem putTitle(ContentValues values) {
        values.put(PLAYLIST_TITLE, title);
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PlaylistVideoItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistVideoItem setDescription(Cursor cursor) {
        description = s(cursor, PLAYLIST_DESCRIPTION);
        return this;
    }

    public PlaylistVideoItem putDescription(ContentValues values) {
        values.put(PLAYLIST_DESCRIPTION, description);
        return this;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public PlaylistVideoItem setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
        return this;
    }

    public PlaylistVideoItem setPublishedAt(Cursor cursor) {
        publishedAt = s(cursor, PLAYLIST_PUBLISHED_AT);
        return this;
    }

    public PlaylistVideoItem putPublishedAt(ContentValues values) {
        values.put(PLAYLIST_PUBLISHED_AT, publishedAt);
        return this;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public PlaylistVideoItem setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
        return this;
    }

    public PlaylistVideoItem setChannelTitle(Cursor cursor) {
        channelTitle = s(cursor, PLAYLIST_CHANNEL_TITLE);
        return this;
    }

    public PlaylistVideoItem putChannelTitle(ContentValues values) {
        values.put(PLAYLIST_CHANNEL_TITLE, channelTitle);
        return this;
    }

    public String getThumbnailDefaultUrl() {
        return thumbnailDefaultUrl;
    }

    public PlaylistVideoItem setThumbnailDefaultUrl(String thumbnailDefaultUrl) {
        this.thumbnailDefaultUrl = thumbnailDefaultUrl;
        return this;
    }

    public PlaylistVideoItem setThumbnailDefaultUrl(Cursor cursor) {
        thumbnailDefaultUrl = s(cursor, PLAYLIST_THUMBNAIL_DEFAULT);
        return this;
    }

    public PlaylistVideoItem putThumbnailDefaultUrl(ContentValues values) {
        values.put(PLAYLIST_THUMBNAIL_DEFAULT, thumbnailDefaultUrl);
        return this;
    }

    public String getThumbnailMediumUrl() {
        return thumbnailMediumUrl;
    }

    public PlaylistVideoItem setThumbnailMediumUrl(String thumbnailMediumUrl) {
        this.thumbnailMediumUrl = thumbnailMediumUrl;
        return this;
    }

    public PlaylistVideoItem setThumbnailMediumUrl(Cursor cursor) {
        thumbnailMediumUrl = s(cursor, PLAYLIST_THUMBNAIL_MEDIUM);
        return this;
    }

    public PlaylistVideoItem putThumbnailMediumUrl(ContentValues values) {
        values.put(PLAYLIST_THUMBNAIL_MEDIUM, thumbnailMediumUrl);
        return this;
    }

    public String getThumbnailHighUrl() {
        return thumbnailHighUrl;
    }

    public PlaylistVideoItem setThumbnailHighUrl(String thumbnailHighUrl) {
        this.thumbnailHighUrl = thumbnailHighUrl;
        return this;
    }

    public PlaylistVideoItem setThumbnailHighUrl(Cursor cursor) {
        thumbnailHighUrl = s(cursor, PLAYLIST_THUMBNAIL_HIGH);
        return this;
    }

    public PlaylistVideoItem putThumbnailHighUrl(ContentValues values) {
        values.put(PLAYLIST_THUMBNAIL_HIGH, thumbnailHighUrl);
        return this;
    }

    public long getPlaylistAt() {
        return playlistAt;
    }
    public PlaylistVideoItem setPlaylistAt(long playlistAt) {
        this.playlistAt = playlistAt;
        return this;
    }

    public PlaylistVideoItem setPlaylistAt(Cursor cursor) {
        playlistAt = l(cursor, PLAYLIST_AT);
        return this;
    }

    /**
     * Always puts a long, so the not-null playlist time column receives 0 when no time was set.
     */
    public PlaylistVideoItem putPlaylistAt(ContentValues values) {
        values.put(PLAYLIST_AT, playlistAt);
        return this;
    }

    public String getPId() {
        return pid;
    }

    public PlaylistVideoItem setPId(String pid) {
        this.pid = pid;
        return this;
    }

    /**
     * After the ver4 migration, rows that had no pid hold the fixed liked-videos playlist id here.
     */
    public PlaylistVideoItem setPId(Cursor cursor) {
        pid = s(cursor,PLAYLIST_PID);
        return this;
    }

    public PlaylistVideoItem putPId(ContentValues values) {
        values.put(PLAYLIST_PID, pid);
        return this;
    }
}
