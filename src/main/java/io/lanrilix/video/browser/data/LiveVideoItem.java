/*
 * Models one live-video record that is stored as a row in a SQLite table and can also be passed
 * between Android components as a Parcelable. Static methods create the table, query rows into
 * objects, upsert by video id and clear the table. They use paired per-field methods: the Cursor
 * setters copy a column into a field, and the put methods copy a field into ContentValues. The
 * parcel constructor and writeToParcel move every field, plus two extra fields that have no table
 * column, and both must use the same order.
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

public class LiveVideoItem extends TableObject {

  /**
   * Column names shared by the schema, the queries and every Cursor and ContentValues helper
   * below, so renaming one changes all of them together.
   */
  public static final String TABLE_NAME = "live_video";
  public static final String ROW_ID = "_id";
  public static final String LIVE_INDEX = "live_index";
  public static final String LIVE_KIND = "live_kind";
  public static final String LIVE_ETAG = "live_etag";
  public static final String LIVE_VIDEO_ID = "live_video_id";
  public static final String LIVE_CHANNEL_ID = "live_channel_id";
  public static final String LIVE_TITLE = "live_title";
  public static final String LIVE_DESCRIPTION = "live_description";
  public static final String LIVE_PUBLISHED_AT = "live_published_at";
  public static final String LIVE_THUMBNAIL_URL = "live_thumbnail_url";
  public static final String LIVE_THUMBNAIL = "live_thumbnail";
  public static final String LIVE_CHANNEL_TITLE = "live_channel_title";
  public static final String LIVE_TYPE = "live_type";

  //Define a create table string containing the SQL commands
  public static void createTableLiveVideoItems(SQLiteDatabase db) {
    // LIVE_VIDEO_ID is declared unique, so two rows can never share a video id; this is why
    // insertOrUpdateLiveVideoItem tries an update before it inserts. LIVE_TYPE is not null, so any
    // insert must carry a type value.
    db.execSQL("create table " + TABLE_NAME + " (" +
        ROW_ID + " integer primary key autoincrement, " +
        LIVE_VIDEO_ID + " text not null unique, " +
        LIVE_INDEX + " integer, " +
        LIVE_KIND + " text, " +
        LIVE_ETAG + " text, " +
        LIVE_CHANNEL_ID + " text, " +
        LIVE_TITLE + " text, " +
        LIVE_DESCRIPTION + " text, " +
        LIVE_PUBLISHED_AT + " text, " +
        LIVE_THUMBNAIL_URL + " text, " +
        LIVE_THUMBNAIL + " BLOB, " +
        LIVE_CHANNEL_TITLE + " text, " +
        LIVE_TYPE + " integer not null" + ") ");
  }

  /**
   * Holds the autoincrement ROW_ID. The upsert path never writes it back to the table, so SQLite
   * assigns it on insert.
   */
  private long id;
  private int index;
  private String kind;
  private String etag;
  private String videoId;
  private String channelId;
  private String title;
  private String description;
  private String publishedAt;
  private String channelTitle;
  private String thumbnailUrl;
  private byte[] thumbnail;
  private int type;
  /**
   * This field and subscribers have no column, so they survive a parcel round trip but are lost on
   * a database round trip.
   */
  private String channelThumbnailUrl;
  private String subscribers;

  public LiveVideoItem() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, after the superclass state;
   * adding or reordering a field on only one side shifts every later value.
   */
  public LiveVideoItem(Parcel in) {
    super(in);

    id = in.readLong();
    index = in.readInt();
    kind = in.readString();
    etag = in.readString();
    videoId = in.readString();
    channelId = in.readString();
    title = in.readString();
    description = in.readString();
    publishedAt = in.readString();
    channelTitle = in.readString();
    thumbnailUrl = in.readString();
    thumbnail = in.createByteArray();
    type = in.readInt();
    channelThumbnailUrl = in.readString();
    subscribers = in.readString();
  }

  /**
   * Asks for at most one row. It returns null when none match, for example when videoId is not in
   * the table or the query threw and left the list empty.
   */
  public static LiveVideoItem getLiveVideoItem(SQLiteDatabase db, String videoId) {
    List<LiveVideoItem> items = getLiveVideoItems(db, null, LIVE_VIDEO_ID + " = ? ", new String[]{videoId}, null, null, null, "1");
    if (items.size() > 0)
      return items.get(0);
    else
      return null;
  }

  /**
   * Returns an empty list, never null, when the channel has no rows.
   */
  public static List<LiveVideoItem> getLiveVideoItemsByChannel(SQLiteDatabase db, String channelId) {
    return getLiveVideoItems(db, null, LIVE_CHANNEL_ID + " = ? ", new String[]{channelId}, null, null, null, null);
  }

  /**
   * Arguments pass straight to SQLiteDatabase.query. Every row is mapped through all thirteen
   * Cursor setters, so the projection in columns should include each table column. Any exception
   * is printed and the rows collected before it are still returned.
   */
  public static List<LiveVideoItem> getLiveVideoItems(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
    List<LiveVideoItem> list = new ArrayList<>();
    try {
      Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
      // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
      // never runs and an empty list comes back.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        LiveVideoItem item = new LiveVideoItem()
            .setRowId(cursor)
            .setVideoId(cursor)
            .setIndex(cursor)
            .setKind(cursor)
            .setEtag(cursor)
            .setChannelId(cursor)
            .setTitle(cursor)
            .setDescription(cursor)
            .setPublishedAt(cursor)
            .setThumbnailUrl(cursor)
            .setThumbnail(cursor)
            .setChannelTitle(cursor)
            .setType(cursor);
        list.add(item);

        cursor.moveToNext();
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    }


    return list;
  }

  /**
   * Upserts keyed on the video id. An update runs first, and only when it touches zero rows is an
   * insert attempted. A true result means no exception was thrown. A false result means an
   * exception was caught and logged with the item's title.
   */
  public static boolean insertOrUpdateLiveVideoItem(SQLiteDatabase db, LiveVideoItem item) {
    boolean status = false;
    ContentValues values;
    try {
      values = new ContentValues();

      // Every column except ROW_ID is filled, so an update leaves the existing row id in place and
      // an insert lets autoincrement choose it.
      item.putVideoId(values)
          .putIndex(values)
          .putKind(values)
          .putEtag(values)
          .putChannelId(values)
          .putTitle(values)
          .putDescription(values)
          .putPublishedAt(values)
          .putThumbnailUrl(values)
          .putThumbnail(values)
          .putChannelTitle(values)
          .putType(values);


      // Matching on the unique video id means at most one row changes. For example, a returnCode
      // of 1 means the row existed and was overwritten.
      int returnCode = db.update(TABLE_NAME, values, LIVE_VIDEO_ID + " =? ",
          new String[]{item.getVideoId()});

      // Zero means no row has this video id yet, so inserting now cannot collide with the unique
      // constraint.
      if (returnCode == 0) {
        db.insert(TABLE_NAME, null, values);
      }

      status = true;

    } catch (Exception e) {
      LogUtil.log("DB Insert Error !!!! " + item.getTitle());
      LogUtil.log(e.getMessage());
      status = false;
    }

    return status;
  }

  /**
   * Removes every row with a null where clause. It returns false only when the delete throws.
   */
  public static boolean deleteAllLiveVideoItems(SQLiteDatabase db) {
    boolean status;

    try {
      db.delete(TABLE_NAME, null, null);
      status = true;
    } catch (Exception e) {
      e.printStackTrace();
      status = false;
    }

    return status;
  }

  /**
   * Required by Parcelable so that Parcel readers can rebuild instances through the Parcel
   * constructor.
   */
  public static final Parcelable.Creator<LiveVideoItem> CREATOR = new Parcelable.Creator<LiveVideoItem>() {
    @Override
    public LiveVideoItem createFromParcel(Parcel source) {
      return new LiveVideoItem(source);
    }

    @Override
    public LiveVideoItem[] newArray(int size) {
      return new LiveVideoItem[size];
    }
  };

  /**
   * Flatten this object in to a Parcel.
   *
   * @param dest  The Parcel in which the object should be written.
   * @param flags Additional flags about how the object should be written.
   *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The superclass state goes first, so the Parcel constructor must call super(in) before
    // reading these fields.
    super.writeToParcel(dest, flags);

    dest.writeLong(id);
    dest.writeInt(index);
    dest.writeString(kind);
    dest.writeString(etag);
    dest.writeString(videoId);
    dest.writeString(channelId);
    dest.writeString(title);
    dest.writeString(description);
    dest.writeString(publishedAt);
    dest.writeString(channelTitle);
    dest.writeString(thumbnailUrl);
    dest.writeByteArray(thumbnail);
    dest.writeInt(type);
    dest.writeString(channelThumbnailUrl);
    dest.writeString(subscribers);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality depends only on index. Two items with different video ids but the same index
    // compare equal, and an item whose index is unset (0) equals any other item with index 0.
    if (obj instanceof LiveVideoItem) {
      LiveVideoItem m = (LiveVideoItem) obj;
      if (getIndex() == m.getIndex()) {
        return true;
      }
    }

    return false;
  }


  public long getRowId() {
    return id;
  }

  public LiveVideoItem setRowId(long id) {
    this.id = id;
    return this;
  }

  /**
   * The one-letter helpers used by these Cursor setters come from TableObject; each setter reads
   * its own named column.
   */
  public LiveVideoItem setRowId(Cursor cursor) {
    this.id = l(cursor, ROW_ID);
    return this;
  }

  /**
   * Not called by insertOrUpdateLiveVideoItem, which leaves ROW_ID to SQLite.
   */
  public LiveVideoItem putRowId(ContentValues values) {
    values.put(ROW_ID, id);
    return this;
  }

  public int getIndex() {
    return index;
  }

  public LiveVideoItem setIndex(int index) {
    this.index = index;
    return this;
  }

  public LiveVideoItem setIndex(Cursor cursor) {
    this.index = i(cursor, LIVE_INDEX);
    return this;
  }

  public LiveVideoItem putIndex(ContentValues values) {
    values.put(LIVE_INDEX, index);
    return this;
  }

  public String getKind() {
    return kind;
  }

  public LiveVideoItem setKind(String kind) {
    this.kind = kind;
    return this;
  }

  public LiveVideoItem setKind(Cursor cursor) {
    this.kind = s(cursor, LIVE_KIND);
    return this;
  }

  public LiveVideoItem putKind(ContentValues values) {
    values.put(LIVE_KIND, kind);
    return this;
  }

  public String getEtag() {
    return etag;
  }

  public LiveVideoItem setEtag(String etag) {
    this.etag = etag;
    return this;
  }

  public LiveVideoItem setEtag(Cursor cursor) {
    this.etag = s(cursor, LIVE_ETAG);
    return this;
  }

  public LiveVideoItem putEtag(ContentValues values) {
    values.put(LIVE_ETAG, etag);
    return this;
  }

  public String getVideoId() {
    return videoId;
  }

  public LiveVideoItem setVideoId(String videoId) {
    this.videoId = videoId;
    return this;
  }

  public LiveVideoItem setVideoId(Cursor cursor) {
    this.videoId = s(cursor, LIVE_VIDEO_ID);
    return this;
  }

  public LiveVideoItem putVideoId(ContentValues values) {
    values.put(LIVE_VIDEO_ID, videoId);
    return this;
  }

  public String getChannelId() {
    return channelId;
  }

  public LiveVideoItem setChannelId(String channelId) {
    this.channelId = channelId;
    return this;
  }

  public LiveVideoItem setChannelId(Cursor cursor) {
    this.channelId = s(cursor, LIVE_CHANNEL_ID);
    return this;
  }

  public LiveVideoItem putChannelId(ContentValues values) {
    values.put(LIVE_CHANNEL_ID, channelId);
    return this;
  }

  public String getTitle() {
    return title;
  }

  public LiveVideoItem setTitle(String title) {
    this.title = title;
    return this;
  }

  public LiveVideoItem setTitle(Cursor cursor) {
    this.title = s(cursor, LIVE_TITLE);
    return this;
  }

  public LiveVideoItem putTitle(ContentValues values) {
    values.put(LIVE_TITLE, title);
    return this;
  }

  public String getDescription() {
    return description;
  }

  public LiveVideoItem setDescription(String description) {
    this.description = description;
    return this;
  }

  public LiveVideoItem setDescription(Cursor cursor) {
    this.description = s(cursor, LIVE_DESCRIPTION);
    return this;
  }

  public LiveVideoItem putDescription(ContentValues values) {
    values.put(LIVE_DESCRIPTION, description);
    return this;
  }

  public String getPublishedAt() {
    return publishedAt;
  }

  public LiveVideoItem setPublishedAt(String publishedAt) {
    this.publishedAt = publishedAt;
    return this;
  }

  public LiveVideoItem setPublishedAt(Cursor cursor) {
    this.publishedAt = s(cursor, LIVE_PUBLISHED_AT);
    return this;
  }

  public LiveVideoItem putPublishedAt(ContentValues values) {
    values.put(LIVE_PUBLISHED_AT, publishedAt);
    return this;
  }

  public String getChannelTitle() {
    return channelTitle;
  }

  public LiveVideoItem setChannelTitle(String channelTitle) {
    this.channelTitle = channelTitle;
    return this;
  }

  public LiveVideoItem setChannelTitle(Cursor cursor) {
    this.channelTitle = s(cursor, LIVE_CHANNEL_TITLE);
    return this;
  }

  public LiveVideoItem putChannelTitle(ContentValues values) {
    values.put(LIVE_CHANNEL_TITLE, channelTitle);
    return this;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public LiveVideoItem setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
    return this;
  }

  public LiveVideoItem setThumbnailUrl(Cursor cursor) {
    this.thumbnailUrl = s(cursor, LIVE_THUMBNAIL_URL);
    return this;
  }

  public LiveVideoItem putThumbnailUrl(ContentValues values) {
    values.put(LIVE_THUMBNAIL_URL, thumbnailUrl);
    return this;
  }

  public byte[] getThumbnail() {
    return thumbnail;
  }

  public LiveVideoItem setThumbnail(byte[] thumbnail) {
    this.thumbnail = thumbnail;
    return this;
  }

  /**
   * The thumbnail bytes live in the BLOB column, alongside LIVE_THUMBNAIL_URL, which is stored
   * separately as text.
   */
  public LiveVideoItem setThumbnail(Cursor cursor) {
    this.thumbnail = blob(cursor, LIVE_THUMBNAIL);
    return this;
  }

  public LiveVideoItem putThumbnail(ContentValues values) {
    values.put(LIVE_THUMBNAIL, thumbnail);
    return this;
  }

  public int getType() {
    return type;
  }

  public LiveVideoItem setType(int type) {
    this.type = type;
    return this;
  }

  public LiveVideoItem setType(Cursor cursor) {
    this.type = i(cursor, LIVE_TYPE);
    return this;
  }

  public LiveVideoItem putType(ContentValues values) {
    values.put(LIVE_TYPE, type);
    return this;
  }

  /**
   * This getter, its setter and the subscriber pair have no Cursor or ContentValues counterpart,
   * so they are set only in memory or through a parcel.
   */
  public String getChannelThumbnailUrl() {
    return channelThumbnailUrl;
  }

  public LiveVideoItem setChannelThumbnailUrl(String channelThumbnailUrl) {
    this.channelThumbnailUrl = channelThumbnailUrl;
    return this;
  }

  public String getChannelSubscribers() {
    return subscribers;
  }

  public LiveVideoItem setChannelSubscribers(String subscribers) {
    this.subscribers = subscribers;
    return this;
  }
}
