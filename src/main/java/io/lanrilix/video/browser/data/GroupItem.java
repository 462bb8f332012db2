/*
 * Models a channel group and stores it in the SQLite table group_item, one row per unique
 * group_id. Rows come back through getGroupItems, which builds each item by chaining the
 * Cursor-taking setters. Items are saved through insertOrUpdateGroupItem, which chains the put
 * methods into one ContentValues, updates by group_id and inserts when nothing matched. Items can
 * also be built from a map of remote fields, whose logo is later swapped for a Firebase Storage
 * download URL, and are passed around as a Parcelable whose read and write orders must match. The
 * category getters split pipe-separated lists and return a piece by position.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.storage.FirebaseStorage;

import io.lanrilix.video.browser.common.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupItem extends TableObject {

  /**
   * table info
   */
  public static final String TABLE_NAME = "group_item";

  /**
   * Defines the schema that the column constants below name. group_id is not null and unique,
   * which lets insertOrUpdateGroupItem and getGroupItem treat it as the item's key. The statement
   * has no if-not-exists clause, so running it against a database that already has the table
   * throws.
   */
  public static void createTableGroupItem(SQLiteDatabase mDb) {
    mDb.execSQL(
        "create table group_item (_id integer primary key autoincrement, "
            + "group_id text not null unique, "
            + "group_name text , "
            + "group_logo text , "
            + "group_playlist_id text , "
            + "group_channel_list text , "
            + "group_keycode text , "
            + "group_category_ko text , "
            + "group_category_en text , "
            + "group_category_ja text , "
            + "group_category_type text , "
            + "group_category_id text , "
            + "group_index integer , "
            + "group_at integer) ");
  }

  /**
   * Column names shared by the create statement, the Cursor setters and the put methods; a rename
   * has to be made in the create statement as well.
   */
  public static final String ROW_ID = "_id";
  public static final String GROUP_ID = "group_id";
  public static final String GROUP_NAME = "group_name";
  public static final String GROUP_LOGO = "group_logo";
  public static final String GROUP_PLAYLIST_ID = "group_playlist_id";
  public static final String GROUP_CHANNEL_LIST = "group_channel_list";
  public static final String GROUP_KEY = "group_keycode";
  public static final String GROUP_CATEGORY_EN = "group_category_en";
  public static final String GROUP_CATEGORY_JA = "group_category_ja";
  public static final String GROUP_CATEGORY_KO = "group_category_ko";
  public static final String GROUP_CATEGORY_TYPE = "group_category_type";
  public static final String GROUP_CATEGORY_ID = "group_category_id";
  public static final String GROUP_INDEX = "group_index";
  public static final String GROUP_ADD_AT = "group_at";

  /**
   * Runs a query with the same arguments as SQLiteDatabase.query and turns each row into a
   * GroupItem by chaining fourteen Cursor setters, one per table column. A null projection, as
   * getGroupItem passes, selects all of them. Any exception is printed and swallowed, so the
   * caller gets the items built before it, or an empty list, but never null.
   */
  public static List<GroupItem> getGroupItems(SQLiteDatabase mDb, String[] projection,
      String selection,
      String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
    List<GroupItem> items = new ArrayList<>();
    try {
      Cursor c = mDb.query(TABLE_NAME, projection, selection, selectionArgs, groupBy, having,
          sortOrder, limit);
      // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
      // never runs.
      for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
        items.add(new GroupItem().setRowId(c)
            .setGroupId(c)
            .setName(c)
            .setLogo(c)
            .setPlaylistId(c)
            .setChannelList(c)
            .setKey(c)
            .setCategoryKO(c)
            .setCategoryEN(c)
            .setCategoryJA(c)
            .setCategoryType(c)
            .setCategoryIds(c)
            .setIndex(c)
            .setAddAt(c));
      }
      c.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return items;
  }

  /**
   * Binds the id as an argument with limit 1; since group_id is unique, at most one row could
   * match anyway. Returns null when nothing matches, including when the query failed inside
   * getGroupItems.
   */
  public static GroupItem getGroupItem(SQLiteDatabase mDb, String groupId) {
    List<GroupItem> items = getGroupItems(mDb, null,
        GROUP_ID + " = ?",
        new String[]{groupId}, null, null, null, "1");
    if (items.size() <= 0) {
      return null;
    } else {
      return items.get(0);
    }
  }

  /**
   * Upsert keyed on group_id. The row id is never put, so an inserted row gets the next
   * autoincrement _id and an updated row keeps its own. For example, saving an item whose group_id
   * is already stored makes update return 1 and skips the insert, while a new group_id makes
   * update return 0 and the row is inserted.
   */
  public static boolean insertOrUpdateGroupItem(SQLiteDatabase mDb, GroupItem item) {
    try {
      ContentValues values = new ContentValues();
      item.putGroupId(values)
          .putName(values)
          .putLogo(values)
          .putPlaylistId(values)
          .putChannelList(values)
          .putKey(values)
          .putCategoryKO(values)
          .putCategoryEN(values)
          .putCategoryJA(values)
          .putCategoryType(values)
          .putCategoryIds(values)
          .putIndex(values)
          .putAddAt(values);

      int result = mDb
          .update(TABLE_NAME, values, GROUP_ID + " =? ", new String[]{item.getGroupId()});
      if (result == 0) {
        mDb.insert(TABLE_NAME, null, values);
      }
      LogUtil.log("DB Insert SUCCESS !!!! " + item.getName());
      return true;
    } catch (Exception e) {
      LogUtil.log("DB Insert Error !!!! " + item.getName());
      LogUtil.log(e.getMessage());
      return false;
    }
  }

  /**
   * The id is appended to an empty string before binding, so a null groupId binds the text "null"
   * and removes only a row whose group_id is that text. Deleting an id that is not stored still
   * returns true; false comes only from an exception.
   */
  public static boolean deleteGroupItem(SQLiteDatabase mDb, String groupId) {
    try {
      mDb.delete(TABLE_NAME, GROUP_ID + " = ?", new String[]{"" + groupId});
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * A null where clause deletes every row, but the table itself remains.
   */
  public static boolean deleteAllGroupItem(SQLiteDatabase mDb) {
    try {
      mDb.delete(TABLE_NAME, null, null);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Each of the following fields up to categoryIds has a column, a Cursor setter and a put method,
   * and is written to the parcel.
   */
  private long id;
  private String groupId;
  private String name;
  private String logo;
  private String playlistId;
  private String channelList;
  private String categoryKO;
  private String categoryEN;
  private String categoryJA;
  private String categoryType;
  private String key;
  private int index;
  private long addAt;
  private String categoryIds;
  /**
   * added and recommend live only in memory: they have no column and are not parceled, so items
   * loaded from the database or read from a parcel start with both false.
   */
  private boolean added = false;
  private boolean recommend = false;

  public GroupItem() {

  }

  /**
   * Builds an item from a map of remote fields. id, name, logo, code and channel_list must be
   * present, because toString is called on each value directly; playlist_id and recommend are
   * optional. recommend becomes true whenever the key exists, whatever its value, so a map holding
   * recommend=false still gives true.
   */
  public GroupItem(HashMap<String, Object> map) {
    this.groupId = map.get("id").toString();
    this.name = map.get("name").toString();
    this.logo = map.get("logo").toString();
    if (!TextUtils.isEmpty(logo)) {
      // Replace the storage reference with its download URL once it resolves
      FirebaseStorage.getInstance().getReferenceFromUrl(logo).getDownloadUrl()
          .addOnSuccessListener(
              uri -> {
                // Runs after the constructor has returned, so until the task completes, logo holds
                // the storage URL from the map. An item saved or parceled before then keeps that
                // URL.
                logo = uri.toString();
              }).addOnFailureListener(e -> {
        // On failure logo becomes null, so getLogo returns null instead of the unresolved
        // reference.
        logo = null;
      });
    }
    key = map.get("code").toString();
    if (map.containsKey("playlist_id")) {
      playlistId = map.get("playlist_id").toString();
    }
    channelList = map.get("channel_list").toString();
    if (map.containsKey("recommend")) {
      recommend = true;
    }
  }

  /**
   * Reads the superclass state first, then the fields in exactly the order writeToParcel writes
   * them. Changing one order without the other shifts every later field.
   */
  public GroupItem(Parcel in) {
    super(in);
    id = in.readLong();
    groupId = in.readString();
    name = in.readString();
    logo = in.readString();
    playlistId = in.readString();
    channelList = in.readString();
    key = in.readString();
    categoryKO = in.readString();
    categoryEN = in.readString();
    categoryJA = in.readString();
    index = in.readInt();
    addAt = in.readLong();
    categoryType = in.readString();
    categoryIds = in.readString();
  }

  /**
   * Writes the superclass state first, then the persisted fields in the order the Parcel
   * constructor reads them; added and recommend are left out.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeLong(id);
    dest.writeString(groupId);
    dest.writeString(name);
    dest.writeString(logo);
    dest.writeString(playlistId);
    dest.writeString(channelList);
    dest.writeString(key);
    dest.writeString(categoryKO);
    dest.writeString(categoryEN);
    dest.writeString(categoryJA);
    dest.writeInt(index);
    dest.writeLong(addAt);
    dest.writeString(categoryType);
    dest.writeString(categoryIds);
  }

  /**
   * Equality depends only on groupId, and two null ids count as equal, so contains and indexOf on
   * a list find an item by its key alone.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof GroupItem) {
      if (TextUtils.equals(groupId, ((GroupItem) o).groupId)) {
        return true;
      }
    }
    return false;
  }

  public long getId() {
    return id;
  }

  public GroupItem setId(long id) {
    this.id = id;
    return this;
  }

  /**
   * Fills id from the _id column. putRowId is not part of insertOrUpdateGroupItem's chain, so
   * saving never writes the row id.
   */
  public GroupItem setRowId(Cursor c) {
    this.id = l(c, ROW_ID);
    return this;
  }

  public GroupItem putRowId(ContentValues values) {
    values.put(ROW_ID, id);
    return this;
  }

  public String getGroupId() {
    return groupId;
  }

  public GroupItem setGroupId(String groupId) {
    this.groupId = groupId;
    return this;
  }

  public GroupItem setGroupId(Cursor c) {
    this.groupId = s(c, GROUP_ID);
    return this;
  }

  public GroupItem putGroupId(ContentValues values) {
    values.put(GROUP_ID, groupId);
    return this;
  }

  public String getName() {
    return name;
  }

  public GroupItem setName(String name) {
    this.name = name;
    return this;
  }

  public GroupItem setName(Cursor c) {
    this.name = s(c, GROUP_NAME);
    return this;
  }

  public GroupItem putName(ContentValues values) {
    values.put(GROUP_NAME, name);
    return this;
  }

  public String getLogo() {
    return logo;
  }

  public GroupItem setLogo(String logo) {
    this.logo = logo;
    return this;
  }

  public GroupItem setLogo(Cursor c) {
    this.logo = s(c, GROUP_LOGO);
    return this;
  }

  public GroupItem putLogo(ContentValues values) {
    values.put(GROUP_LOGO, logo);
    return this;
  }

  public String getPlaylistId() {
    return playlistId;
  }

  public GroupItem setPlaylistId(String playlistId) {
    this.playlistId = playlistId;
    return this;
  }

  public GroupItem setPlaylistId(Cursor c) {
    this.playlistId = s(c, GROUP_PLAYLIST_ID);
    return this;
  }

  public GroupItem putPlaylistId(ContentValues values) {
    values.put(GROUP_PLAYLIST_ID, playlistId);
    return this;
  }

  public String getChannelList() {
    return channelList;
  }

  public GroupItem setChannelList(String channelList) {
    this.channelList = channelList;
    return this;
  }

  public GroupItem setChannelList(Cursor c) {
    this.channelList = s(c, GROUP_CHANNEL_LIST);
    return this;
  }

  public GroupItem putChannelList(ContentValues values) {
    values.put(GROUP_CHANNEL_LIST, channelList);
    return this;
  }

  public String getKey() {
    return key;
  }

  public GroupItem setKey(String key) {
    this.key = key;
    return this;
  }

  public GroupItem setKey(Cursor c) {
    this.key = s(c, GROUP_KEY);
    return this;
  }

  public GroupItem putKey(ContentValues values) {
    values.put(GROUP_KEY, key);
    return this;
  }

  public String getCategoryKO() {
    return categoryKO;
  }

  public GroupItem setCategoryKO(String categoryKO) {
    this.categoryKO = categoryKO;
    return this;
  }

  public GroupItem setCategoryKO(Cursor c) {
    this.categoryKO = s(c, GROUP_CATEGORY_KO);
    return this;
  }

  public GroupItem putCategoryKO(ContentValues values) {
    values.put(GROUP_CATEGORY_KO, categoryKO);
    return this;
  }

  public String getCategoryEN() {
    return categoryEN;
  }

  public GroupItem setCategoryEN(String categoryEN) {
    this.categoryEN = categoryEN;
    return this;
  }

  public GroupItem setCategoryEN(Cursor c) {
    this.categoryEN = s(c, GROUP_CATEGORY_EN);
    return this;
  }

  public GroupItem putCategoryEN(ContentValues values) {
    values.put(GROUP_CATEGORY_EN, categoryEN);
    return this;
  }

  public String getCategoryJA() {
    return categoryJA;
  }

  public GroupItem setCategoryJA(String categoryJA) {
    this.categoryJA = categoryJA;
    return this;
  }

  public GroupItem setCategoryJA(Cursor c) {
    this.categoryJA = s(c, GROUP_CATEGORY_JA);
    return this;
  }

  public GroupItem putCategoryJA(ContentValues values) {
    values.put(GROUP_CATEGORY_JA, categoryJA);
    return this;
  }

  /**
   * Chooses the Korean list when the device language is "ko", the Japanese list for "ja" and the
   * English list for any other language, then returns its idx-th pipe-separated piece. The pattern
   * is a character class because a bare | in a regex means alternation. For example, with English
   * "Drama|News", idx 1 gives "News" and idx 2 gives "". split drops trailing empty pieces, so
   * "Drama|" has length 1.
   */
  public String getCategory(int idx) {
    String[] tmp = null;
    String lang = Locale.getDefault().getLanguage();
    if (lang.equalsIgnoreCase("ko")) {
      tmp = categoryKO == null ? null : categoryKO.split("[|]");
    } else if (lang.equalsIgnoreCase("ja")) {
      tmp = categoryJA == null ? null : categoryJA.split("[|]");
    } else {
      tmp = categoryEN == null ? null : categoryEN.split("[|]");
    }
    // tmp is null only when the chosen list is null, and gives "". A negative idx is not
    // guarded.
    if ((tmp == null) || (idx >= tmp.length)) {
      return "";
    } else {
      return tmp[idx];
    }
  }

  /**
   * Counts pieces of the English list only, whatever the device language, so it gives
   * getCategory's range only while the lists have equal piece counts. A null list gives 0, but an
   * empty string gives 1, since splitting "" yields one empty piece.
   */
  public int getCategoryLength() {
    String[] tmp = categoryEN == null ? null : categoryEN.split("[|]");
    if (tmp == null) {
      return 0;
    } else {
      return tmp.length;
    }
  }

  public String getCategoryType() {
    return categoryType;
  }

  public GroupItem setCategoryType(String categoryType) {
    this.categoryType = categoryType;
    return this;
  }

  public GroupItem setCategoryType(Cursor c) {
    this.categoryType = s(c, GROUP_CATEGORY_TYPE);
    return this;
  }

  public GroupItem putCategoryType(ContentValues values) {
    values.put(GROUP_CATEGORY_TYPE, categoryType);
    return this;
  }

  /**
   * Uses the same positional lookup as getCategory, on categoryType. Because split is called on
   * the field directly, categoryType must be set before this is called.
   */
  public String getCategoryType(int idx) {
    String[] tmp = categoryType.split("[|]");
    if ((tmp == null) || (idx >= tmp.length)) {
      return "";
    } else {
      return tmp[idx];
    }
  }

  public String getCategoryIds() {
    return categoryIds;
  }

  public GroupItem setCategoryIds(String categoryIds) {
    this.categoryIds = categoryIds;
    return this;
  }

  public GroupItem setCategoryIds(Cursor c) {
    this.categoryIds = s(c, GROUP_CATEGORY_ID);
    return this;
  }

  public GroupItem putCategoryIds(ContentValues values) {
    values.put(GROUP_CATEGORY_ID, categoryIds);
    return this;
  }

  /**
   * Uses the same positional lookup on categoryIds: for "10|20", idx 0 gives "10" and idx 5 gives
   * "". categoryIds must be set before this is called.
   */
  public String getCategoryIds(int idx) {
    String[] tmp = categoryIds.split("[|]");
    if ((tmp == null) || (idx >= tmp.length)) {
      return "";
    } else {
      return tmp[idx];
    }
  }

  public int getIndex() {
    return index;
  }

  public GroupItem setIndex(int index) {
    this.index = index;
    return this;
  }

  public GroupItem setIndex(Cursor c) {
    this.index = i(c, GROUP_INDEX);
    return this;
  }

  public GroupItem putIndex(ContentValues values) {
    values.put(GROUP_INDEX, index);
    return this;
  }

  public long getAddAt() {
    return addAt;
  }

  public GroupItem setAddAt(long addAt) {
    this.addAt = addAt;
    return this;
  }

  public GroupItem setAddAt(Cursor c) {
    this.addAt = l(c, GROUP_ADD_AT);
    return this;
  }

  public GroupItem putAddAt(ContentValues values) {
    values.put(GROUP_ADD_AT, addAt);
    return this;
  }

  public boolean isAdded() {
    return added;
  }

  public GroupItem setAdded(boolean added) {
    this.added = added;
    return this;
  }

  public boolean isRecommended() {
    return recommend;
  }

  public GroupItem setRecommended(boolean recommend) {
    this.recommend = recommend;
    return this;
  }

  /**
   * Parcelable needs this creator to rebuild items. It goes through the Parcel constructor, so
   * rebuilt items have added and recommend false.
   */
  public static final Parcelable.Creator<GroupItem> CREATOR
      = new Parcelable.Creator<GroupItem>() {
    public GroupItem createFromParcel(Parcel in) {
      return new GroupItem(in);
    }

    public GroupItem[] newArray(int size) {
      return new GroupItem[size];
    }
  };
}
