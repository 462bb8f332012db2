/*
 * Maps one row of the browser table to an object that can also travel in a Parcel. Static methods
 * create the table and read, upsert, patch and delete rows, keyed by the unique browser_id text
 * rather than the autoincrement _id. Reads build each object by chaining the Cursor setters, and
 * writes fill ContentValues by chaining the put methods, each of which returns this. The Parcel
 * constructor and writeToParcel must keep the same field order, both after the superclass part.
 * Database failures are caught and turned into a false result or an empty list.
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

public class BrowserItem extends TableObject {
  public static final String TABLE_NAME = "browser";
  public static final String ROW_ID = "_id";
  public static final String BROWSER_ID = "browser_id"; // text NOT NULL UNIQUE,
  public static final String BROWSER_TITLE = "browser_title"; // text,
  public static final String BROWSER_PRIVACY = "browser_privacy"; // integer NOT NULL,
  public static final String BROWSER_ICON = "browser_icon"; // BLOB,
  public static final String BROWSER_THUMBNAIL = "browser_thumbnail"; // BLOB,
  public static final String BROWSER_URL = "browser_url"; // text,
  public static final String BROWSER_HISTORY = "browser_history"; // BLOB,
  public static final String BROWSER_ORDER = "browser_order"; // integer NOT NULL,
  public static final String BROWSER_AT = "browser_at"; // integer NOT NULL


  /**
   * Autoincrement _id, filled from a Cursor but never put by insertOrUpdateBrowserItem, so the
   * database picks it on insert.
   */
  private long id;
  private String browserId;
  private String title;
  /**
   * Stored as integer 1 or 0; when read back, any value other than 1 becomes false.
   */
  private boolean privacy;
  private byte[] icon;
  private byte[] thumbnail;
  private String url;
  private byte[] history;
  /**
   * Written on its own by updateBrowserOrder or with the rest of the row by updateBrowser; the
   * column is not null.
   */
  private long order;
  private long browserAt;



  /**
   * Rebuilds items through the Parcel constructor, so it depends on the field order there.
   */
  public static final Parcelable.Creator<BrowserItem> CREATOR = new Parcelable.Creator<BrowserItem>() {
    @Override
    public BrowserItem createFromParcel(final Parcel source) {
      return new BrowserItem(source);
    }

    @Override
    public BrowserItem[] newArray(final int size) {
      return new BrowserItem[size];
    }
  };

  public BrowserItem() {

  }

  /**
   * Reads fields in the exact order writeToParcel writes them: id, browserId, title, url, icon,
   * thumbnail, privacy, history, order, browserAt. Reordering either side shifts every later
   * value; for example, swapping title and url here would put the URL into title.
   */
  public BrowserItem(final Parcel in) {
    super(in);
    id = in.readLong();
    browserId = in.readString();
    title = in.readString();
    url = in.readString();
    icon = in.createByteArray();
    thumbnail = in.createByteArray();
    // privacy was written as an int, 1 for true and 0 for false.
    privacy = in.readInt() == 1;
    history = in.createByteArray();
    order = in.readLong();
    browserAt = in.readLong();
  }


  /**
   * browser_id is unique, so it serves as the lookup key for every update and delete below.
   */
  public static void createTableBrowserItems(final SQLiteDatabase db) {
    db.execSQL("create table " + TABLE_NAME + " ("
        + ROW_ID + " integer primary key autoincrement, "
        + BROWSER_ID + " text not null unique, "
        + BROWSER_TITLE + " text, "
        + BROWSER_PRIVACY + " integer not null, "
        + BROWSER_ICON + " BLOB, "
        + BROWSER_THUMBNAIL + " BLOB, "
        + BROWSER_URL + " text, "
        + BROWSER_HISTORY + " BLOB, "
        + BROWSER_ORDER + " integer not null, "
        + BROWSER_AT + " integer not null) ");
  }

  /**
   * Asks for at most one row with a matching browser_id and returns null when nothing comes back,
   * which also happens when the query failed, since getBrowserItems then returns an empty list.
   */
  public static BrowserItem getBrowserItem(final SQLiteDatabase db, final String browserId) {
    final List<BrowserItem> items = getBrowserItems(db, null, BROWSER_ID + " = ?",
        new String[]{browserId}, null, null, null, "1");
    if (items.size() <= 0) {
      return null;
    }
    return items.get(0);
  }

  /**
   * Arguments pass unchanged to SQLiteDatabase.query and each result row becomes one BrowserItem.
   * Any exception is printed and the items read so far are returned, so callers cannot tell an
   * error from an empty result.
   */
  public static List<BrowserItem> getBrowserItems(final SQLiteDatabase db, final String[] columns,
                                                  final String selection, final String[] selectionArgs, final String groupBy,
                                                  final String having, final String orderBy, final String limit) {
    final List<BrowserItem> items = new ArrayList<>();
    BrowserItem item;
    try {
      final Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
      // moveToFirst on an empty cursor leaves it after the last row, so the loop body never runs
      // and an empty list comes back.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        item = new BrowserItem();
        // Every column is read from each row, whatever the columns argument asked for.
        item.setRowId(cursor)
            .setBrowserId(cursor)
            .setBrowserTitle(cursor)
            .setBrowserPrivacy(cursor)
            .setBrowserIcon(cursor)
            .setBrowserThumbnail(cursor)
            .setBrowserUrl(cursor)
            .setBrowserHistory(cursor)
            .setBrowserOrder(cursor)
            .setBrowserAt(cursor);
        items.add(item);
        cursor.moveToNext();
      }
      cursor.close();
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return items;
  }

  /**
   * Upsert by browser_id: tries an update first and inserts only if no row matched. The _id is not
   * among the values, so an existing row keeps its id and a new one gets the next autoincrement
   * value. Returns false only when an exception is thrown.
   */
  public static boolean insertOrUpdateBrowserItem(final SQLiteDatabase db, final BrowserItem item) {
    try {
      final ContentValues values = new ContentValues();
      item.putBrowserId(values)
          .putBrowserTitle(values)
          .putBrowserPrivacy(values)
          .putBrowserIcon(values)
          .putBrowserThumbnail(values)
          .putBrowserUrl(values)
          .putBrowserHistory(values)
          .putBrowserOrder(values)
          .putBrowserAt(values);

      // update returns the number of rows changed; zero means no row has this browser_id yet.
      if (db.update(TABLE_NAME, values, BROWSER_ID + " =? ", new String[]{item.getBrowserId()}) == 0) {
        db.insert(TABLE_NAME, null, values);
      }
      return true;
    } catch (final Exception e) {
      LogUtil.log("DB Insert Error !!!! " + item.getBrowserTitle());
      LogUtil.log(e.getMessage());
      return false;
    }
  }

  /**
   * Writes only the order column of the row with this browserId; returns true even when no row
   * matches, as the changed-row count is ignored.
   */
  public static boolean updateBrowserOrder(final SQLiteDatabase db, final BrowserItem browserItem) {
    try{
      final ContentValues values = new ContentValues();
      browserItem.putBrowserOrder(values);
      db.update(TABLE_NAME, values, BrowserItem.BROWSER_ID + " = ?",
          new String[]{browserItem.getBrowserId()});
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Same pattern as updateBrowserOrder, touching only the privacy column, stored as 1 or 0.
   */
  public static boolean updateBrowserPrivacy(final SQLiteDatabase db, final BrowserItem browserItem) {
    try{
      final ContentValues values = new ContentValues();
      browserItem.putBrowserPrivacy(values);
      db.update(TABLE_NAME, values, BrowserItem.BROWSER_ID + " = ?",
          new String[]{browserItem.getBrowserId()});
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Rewrites every stored column except browser_id and privacy for an existing row; unlike
   * insertOrUpdateBrowserItem it never inserts, so an unknown browserId changes nothing and still
   * returns true.
   */
  public static boolean updateBrowser(final SQLiteDatabase db, final BrowserItem browserItem) {
    try {
      final ContentValues values = new ContentValues();
      browserItem.putBrowserTitle(values);
      browserItem.putBrowserUrl(values);
      browserItem.putBrowserIcon(values);
      browserItem.putBrowserThumbnail(values);
      browserItem.putBrowserAt(values);
      browserItem.putBrowserHistory(values);
      browserItem.putBrowserOrder(values);

      db.update(TABLE_NAME, values, BROWSER_ID + " = ?",
          new String[]{browserItem.getBrowserId()});
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }


  /**
   * Removes the row matching the item's browserId; no other field of the item is used.
   */
  public static boolean deleteBrowserItem(final SQLiteDatabase db, final BrowserItem item) {
    try {
      db.delete(TABLE_NAME, BROWSER_ID + " = ? ", new String[]{item.getBrowserId()});
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * A null where clause makes delete remove every row of the table.
   */
  public static boolean deleteAllBrowserItems(final SQLiteDatabase db) {
    try {
      db.delete(TABLE_NAME, null, null);
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Writes the superclass part first, then the fields in the order the Parcel constructor reads
   * them; privacy goes as an int.
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(id);
    out.writeString(browserId);
    out.writeString(title);
    out.writeString(url);
    out.writeByteArray(icon);
    out.writeByteArray(thumbnail);
    out.writeInt(privacy ? 1 : 0);
    out.writeByteArray(history);
    out.writeLong(order);
    out.writeLong(browserAt);
  }

  /**
   * Two items are equal when their browserId strings match, both null counting as a match; other
   * fields are ignored.
   */
  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof BrowserItem)
        && TextUtils.equals(browserId, ((BrowserItem) obj).browserId);
  }

  public long getRowId() {
    return id;
  }

  /**
   * Each Cursor setter looks its column up by name and returns this, so calls chain as in
   * getBrowserItems.
   */
  public BrowserItem setRowId(final Cursor c) {
    id = l(c, ROW_ID);
    return this;
  }

  public BrowserItem setRowId(final long id) {
    this.id = id;
    return this;
  }

  public BrowserItem putRowId(final ContentValues v) {
    v.put(ROW_ID, id);
    return this;
  }

  public String getBrowserId() {
    return browserId;
  }

  public BrowserItem setBrowserId(final Cursor c) {
    browserId = s(c, BROWSER_ID);
    return this;
  }

  public BrowserItem setBrowserId(final String id) {
    browserId = id;
    return this;
  }

  /**
   * Each put method adds one column to the given ContentValues and returns this for chaining.
   */
  public BrowserItem putBrowserId(final ContentValues v) {
    v.put(BROWSER_ID, browserId);
    return this;
  }

  public String getBrowserUrl() {
    return url;
  }

  public BrowserItem setBrowserUrl(final Cursor c) {
    url = s(c, BROWSER_URL);
    return this;
  }

  public BrowserItem setBrowserUrl(final String url) {
    this.url = url;
    return this;
  }

  public BrowserItem putBrowserUrl(final ContentValues v) {
    v.put(BROWSER_URL, url);
    return this;
  }

  public String getBrowserTitle() {
    return title;
  }

  public BrowserItem setBrowserTitle(final Cursor c) {
    title = s(c, BROWSER_TITLE);
    return this;
  }

  public BrowserItem setBrowserTitle(final String title) {
    this.title = title;
    return this;
  }

  public BrowserItem putBrowserTitle(final ContentValues v) {
    v.put(BROWSER_TITLE, title);
    return this;
  }

  public byte[] getBrowserIcon() {
    return icon;
  }

  public BrowserItem setBrowserIcon(final Cursor c) {
    icon = blob(c, BROWSER_ICON);
    return this;
  }

  public BrowserItem setBrowserIcon(final byte[] icon) {
    this.icon = icon;
    return this;
  }

  public BrowserItem putBrowserIcon(final ContentValues v) {
    v.put(BROWSER_ICON, icon);
    return this;
  }

  public byte[] getBrowserThumbnail() {
    return thumbnail;
  }

  public BrowserItem setBrowserThumbnail(final Cursor c) {
    thumbnail = blob(c, BROWSER_THUMBNAIL);
    return this;
  }

  public BrowserItem setBrowserThumbnail(final byte[] thumbnail) {
    this.thumbnail = thumbnail;
    return this;
  }

  public BrowserItem putBrowserThumbnail(final ContentValues v) {
    v.put(BROWSER_THUMBNAIL, thumbnail);
    return this;
  }

  public boolean isBrowserPrivacy() {
    return privacy;
  }

  /**
   * Only a stored 1 gives true; 0 or any other number gives false.
   */
  public BrowserItem setBrowserPrivacy(final Cursor c) {
    privacy = i(c, BROWSER_PRIVACY) == 1;
    return this;
  }

  public BrowserItem setBrowserPrivacy(final boolean privacy) {
    this.privacy = privacy;
    return this;
  }

  public BrowserItem putBrowserPrivacy(final ContentValues v) {
    v.put(BROWSER_PRIVACY, privacy ? 1 : 0);
    return this;
  }

  public byte[] getBrowserHistory() {
    return history;
  }

  public BrowserItem setBrowserHistory(final Cursor c) {
    history = blob(c, BROWSER_HISTORY);
    return this;
  }

  public BrowserItem setBrowserHistory(final byte[] history) {
    this.history = history;
    return this;
  }

  public BrowserItem putBrowserHistory(final ContentValues v) {
    v.put(BROWSER_HISTORY, history);
    return this;
  }

  public long getBrowserOrder() {
    return order;
  }

  public BrowserItem setBrowserOrder(final Cursor c) {
    order = l(c, BROWSER_ORDER);
    return this;
  }

  public BrowserItem setBrowserOrder(final long order) {
    this.order = order;
    return this;
  }

  public BrowserItem putBrowserOrder(final ContentValues v) {
    v.put(BROWSER_ORDER, order);
    return this;
  }

  public long getBrowserAt() {
    return browserAt;
  }

  public BrowserItem setBrowserAt(final Cursor c) {
    browserAt = l(c, BROWSER_AT);
    return this;
  }

  public BrowserItem setBrowserAt(final long browserAt) {
    this.browserAt = browserAt;
    return this;
  }

  public BrowserItem putBrowserAt(final ContentValues v) {
    v.put(BROWSER_AT, browserAt);
    return this;
  }
}
