/*
 * Maps one row of the category table to a Parcel-able object, with static methods to create and
 * migrate the table and to read, upsert and clear it. Rows are keyed by the unique category_id
 * text; the _id is filled on read but never written. Reads chain the Cursor setters and writes
 * chain the put methods, each returning this. Parcel reading and writing must keep the same field
 * order, after the superclass part.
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

public class CategoryItem extends TableObject {
  public static final String TABLE_NAME = "category";
  public static final String ROW_ID = "_id";
  public static final String CATEGORY_ID = "category_id"; // text NOT NULL UNIQUE,
  public static final String CATEGORY_POSITION = "category_position"; // integer,
  public static final String CATEGORY_NAME = "category_name"; // text,
  public static final String CATEGORY_THUMBNAIL_URL = "category_thumbnail_url"; // text,
  public static final String CATEGORY_THUMBNAIL = "category_thumbnail"; // BLOB;
  public static final String CATEGORY_TYPE = "category_type"; // integer;

  /**
   * Values of the type field; getLiveCategoryItem looks for TYPE_LIVE.
   */
  public static final int TYPE_NORMAL = 0;
  public static final int TYPE_LIVE = 1;

  private long id;
  private String categoryId;
  private int position;
  private String name;
  private String thumbnailUrl;
  private byte[] thumbnail;
  /**
   * The type column is nullable, and rows that existed before updateAddColumnVer3 ran hold NULL in
   * it, as SQLite fills a newly added column that way.
   */
  private int type;



  /**
   * Rebuilds items via the Parcel constructor, so it depends on that field order.
   */
  public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
    @Override
    public CategoryItem createFromParcel(final Parcel source) {
      return new CategoryItem(source);
    }

    @Override
    public CategoryItem[] newArray(final int size) {
      return new CategoryItem[size];
    }
  };

  public CategoryItem() {
  }

  /**
   * Reads id, categoryId, position, name, thumbnailUrl, thumbnail, type in the order writeToParcel
   * writes them; changing one side shifts every later field.
   */
  public CategoryItem(final Parcel in) {
    super(in);
    id = in.readLong();
    categoryId = in.readString();
    position = in.readInt();
    name = in.readString();
    thumbnailUrl = in.readString();
    thumbnail = in.createByteArray();
    type = in.readInt();
  }



  /**
   * Already includes category_type, so a table made here must not also go through
   * updateAddColumnVer3.
   */
  public static void createTableCategory(final SQLiteDatabase db) {
    db.execSQL("create table " + TABLE_NAME + " ("
        + ROW_ID + " integer primary key autoincrement, "
        + CATEGORY_ID + " text not null unique, "
        + CATEGORY_POSITION + " integer, "
        + CATEGORY_NAME + " text, "
        + CATEGORY_THUMBNAIL_URL + " text, "
        + CATEGORY_TYPE + " integer, "
        + CATEGORY_THUMBNAIL + " BLOB) ");
  }

  /**
   * Adds category_type to a table created without it; SQLite rejects adding a column that already
   * exists, so this must run once and only on such a table.
   */
  public static void updateAddColumnVer3(final SQLiteDatabase db) {
    db.execSQL("ALTER TABLE " + CategoryItem.TABLE_NAME + " ADD " + CategoryItem.CATEGORY_TYPE + " integer");
  }

  /**
   * Returns the single row with this category_id, or null when none is found or the query failed.
   */
  public static CategoryItem getCategoryItem(final SQLiteDatabase db, final String categoryId) {
    final List<CategoryItem> items = getCategoryItems(db, null, CATEGORY_ID + " = ?",
        new String[]{categoryId}, null, null, null, "1");
    if (items.size() <= 0) {
      return null;
    }
    return items.get(0);
  }

  /**
   * Returns the first row whose type is TYPE_LIVE (1), or null. No order is given, so if several
   * rows have that type, which one comes back is up to SQLite.
   */
  public static CategoryItem getLiveCategoryItem(final SQLiteDatabase db) {
    final List<CategoryItem> items = getCategoryItems(db, null, CATEGORY_TYPE + " = ?",
        new String[]{String.valueOf(TYPE_LIVE)}, null, null, null, "1");
    if (items.size() <= 0) {
      return null;
    }
    return items.get(0);
  }

  /**
   * Passes the arguments straight to SQLiteDatabase.query and turns each row into a CategoryItem;
   * an exception is printed and the items read so far are returned.
   */
  public static List<CategoryItem> getCategoryItems(final SQLiteDatabase db, final String[] columns,
                                                    final String selection, final String[] selectionArgs, final String groupBy,
                                                    final String having, final String orderBy, final String limit) {
    final List<CategoryItem> items = new ArrayList<>();
    CategoryItem item;
    try {
      final Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
      // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
      // skipped.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        item = new CategoryItem();
        item.setRowId(cursor)
            .setCategoryId(cursor)
            .setCategoryPosition(cursor)
            .setCategoryType(cursor)
            .setCategoryName(cursor)
            .setCategoryThumbnailUrl(cursor)
            .setCategoryThumbnail(cursor);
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
   * Upsert by category_id: update first, insert only when no row changed. _id is left out, so the
   * database assigns it on insert. Returns false only if an exception is thrown.
   */
  public static boolean insertOrUpdateCategoryItem(final SQLiteDatabase db, final CategoryItem item) {
    try {
      final ContentValues values = new ContentValues();
      item.putCategoryId(values)
          .putCategoryPosition(values)
          .putCategoryName(values)
          .putCategoryType(values)
          .putCategoryThumbnailUrl(values)
          .putCategoryThumbnail(values);

      // Zero changed rows means this category_id is not yet stored.
      if (db.update(TABLE_NAME, values, CATEGORY_ID + " =? ", new String[]{item.getCategoryId()}) == 0) {
        db.insert(TABLE_NAME, null, values);
      }
      return true;
    } catch (final Exception e) {
      LogUtil.log("DB Insert Error !!!! " + item.getCategoryName());
      LogUtil.log(e.getMessage());
      return false;
    }
  }

  /**
   * A null where clause deletes every category row.
   */
  public static boolean deleteAppCategoryItems(final SQLiteDatabase db) {
    try {
      db.delete(TABLE_NAME, null, null);
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Writes the superclass part first, then the fields in the Parcel constructor's order.
   */
  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    super.writeToParcel(out, flags);
    out.writeLong(id);
    out.writeString(categoryId);
    out.writeInt(position);
    out.writeString(name);
    out.writeString(thumbnailUrl);
    out.writeByteArray(thumbnail);
    out.writeInt(type);
  }

  /**
   * Equality follows categoryId alone, two nulls counting as equal; other fields are ignored.
   */
  @Override
  public boolean equals(final Object obj) {
    return (obj instanceof CategoryItem)
        && TextUtils.equals(categoryId, ((CategoryItem) obj).categoryId);
  }

  public long getRowId() {
    return id;
  }

  public CategoryItem setRowId(final Cursor c) {
    id = l(c, ROW_ID);
    return this;
  }

  public CategoryItem setRowId(final long id) {
    this.id = id;
    return this;
  }

  public CategoryItem putRowId(final ContentValues v) {
    v.put(ROW_ID, id);
    return this;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public CategoryItem setCategoryId(final Cursor c) {
    categoryId = s(c, CATEGORY_ID);
    return this;
  }

  public CategoryItem setCategoryId(final String id) {
    categoryId = id;
    return this;
  }

  public CategoryItem putCategoryId(final ContentValues v) {
    v.put(CATEGORY_ID, categoryId);
    return this;
  }

  public int getCategoryPosition() {
    return position;
  }

  public CategoryItem setCategoryPosition(final Cursor c) {
    position = i(c, CATEGORY_POSITION);
    return this;
  }

  public CategoryItem setCategoryPosition(final int position) {
    this.position = position;
    return this;
  }

  public CategoryItem putCategoryPosition(final ContentValues v) {
    v.put(CATEGORY_POSITION, position);
    return this;
  }

  public String getCategoryName() {
    return name;
  }

  public CategoryItem setCategoryName(final Cursor c) {
    name = s(c, CATEGORY_NAME);
    return this;
  }

  public CategoryItem setCategoryName(final String name) {
    this.name = name;
    return this;
  }

  public CategoryItem putCategoryName(final ContentValues v) {
    v.put(CATEGORY_NAME, name);
    return this;
  }

  public String getCategoryThumbnailUrl() {
    return thumbnailUrl;
  }

  public CategoryItem setCategoryThumbnailUrl(final Cursor c) {
    thumbnailUrl = s(c, CATEGORY_THUMBNAIL_URL);
    return this;
  }

  public CategoryItem setCategoryThumbnailUrl(final String url) {
    thumbnailUrl = url;
    return this;
  }

  public CategoryItem putCategoryThumbnailUrl(final ContentValues v) {
    v.put(CATEGORY_THUMBNAIL_URL, thumbnailUrl);
    return this;
  }

  public byte[] getCategoryThumbnail() {
    return thumbnail;
  }

  public CategoryItem setCategoryThumbnail(final Cursor c) {
    thumbnail = blob(c, CATEGORY_THUMBNAIL);
    return this;
  }

  public CategoryItem setCategoryThumbnail(final byte[] thumbnail) {
    this.thumbnail = thumbnail;
    return this;
  }

  public CategoryItem putCategoryThumbnail(final ContentValues v) {
    v.put(CATEGORY_THUMBNAIL, thumbnail);
    return this;
  }

  public int getCategoryType() {
    return type;
  }

  /**
   * Like the other fields, type has a raw-value setter and a Cursor setter; no check keeps it to
   * TYPE_NORMAL or TYPE_LIVE.
   */
  public CategoryItem setCategoryType(final int type) {
    this.type = type;
    return this;
  }

  public CategoryItem setCategoryType(final Cursor c) {
    type = i(c, CATEGORY_TYPE);
    return this;
  }

  public CategoryItem putCategoryType(final ContentValues v) {
    v.put(CATEGORY_TYPE, type);
    return this;
  }
}
