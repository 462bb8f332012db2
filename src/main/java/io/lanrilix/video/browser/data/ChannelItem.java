/*
 * Maps rows of the SQLite "channel" table to ChannelItem objects and back, and lets those objects
 * travel in a Parcel. The static methods build and migrate the schema, run lookups by id, cid,
 * group and category, upsert, reorder and delete rows. Every read goes through getChannelItems,
 * which fills one item per row by chaining the cursor setters, and the upsert assembles its
 * ContentValues by chaining the put methods. Rows are identified by the unique channel_id text,
 * and a NULL group counts as the home group "id_group_home" in the group and category queries. The
 * read and write helpers catch exceptions and report an empty list or false, while the schema
 * methods let SQL errors reach the caller.
 */
package io.lanrilix.video.browser.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The superclass's parcel constructor and writeToParcel run before this class's own parcel fields,
 * so its data always sits at the front of the parcel.
 */
public class ChannelItem extends TableObject {

    public static final String TABLE_NAME = "channel";
    /**
     * Lookups and writes match on CHANNEL_ID rather than this key, and insertOrUpdateChannelItem
     * never writes it, so SQLite assigns it when a row is inserted.
     */
    public static final String ROW_ID = "_id"; // Long type / Primary Key / Auto
                                                   // Incresment
    public static final String CHANNEL_ID = "channel_id";
    /**
     * After updateAddColumnVer5 this holds the value channel_id had before the migration;
     * getChannelItemByCId matches it only within the home group.
     */
    public static final String CHANNEL_CID = "channel_cid";
    public static final String CHANNEL_INDEX = "channel_index";
    public static final String CHANNEL_CATEGORY_ID = "channel_category_id";
    public static final String CHANNEL_KIND = "channel_kind";
    public static final String CHANNEL_ETAG = "channel_etag";
    public static final String CHANNEL_TITLE = "channel_title";
    public static final String CHANNEL_DESCRIPTION = "channel_description";
    public static final String CHANNEL_PUBLISHED_AT = "channel_published_at";
    public static final String CHANNEL_THUMBNAIL_D_URL = "channel_thumbnail_d_url";
    public static final String CHANNEL_THUMBNAIL_M_URL = "channel_thumbnail_m_url";
    public static final String CHANNEL_THUMBNAIL_H_URL = "channel_thumbnail_h_url";
    public static final String CHANNEL_THUMBNAIL = "channel_thumbnail";
    public static final String CHANNEL_TYPE = "channel_type";
    public static final String CHANNEL_VALUE = "channel_value";
    /**
     * NULL and "id_group_home" both count as the home group in the group and category queries.
     */
    public static final String CHANNEL_GROUP = "channel_group";

    /**
     * Values stored in channel_type; a new ChannelItem starts as TYPE_CHANNEL_ID until set or
     * read.
     */
    public static final int TYPE_CHANNEL_ID = 1;
    public static final int TYPE_SEARCH_KEYWORD = 2;
    public static final int TYPE_URL = 3;
    public static final int TYPE_USER_ID = 4;
    
    /**
     * Not a table column: it is only a JSON key read by the JSON constructor, whose value lands in
     * the high thumbnail URL.
     */
    public static final String CHANNEL_BANNER = "channel_banner";

    /***********************************
     * Table define
     ***********************************/
    public static void createTableChannel(SQLiteDatabase db) {
        // Builds the create statement for a fresh database; channel_id is declared not null and
        // unique, which lets insertOrUpdateChannelItem treat it as the row's identity. The
        // statement begins "create table channel (_id integer primary key autoincrement, ...". No
        // exception is caught here.
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(TABLE_NAME).append(" (");
        sb.append(ROW_ID).append(" integer").append(" primary key autoincrement, ");
        sb.append(CHANNEL_ID).append(" text").append(" not null").append(" unique, ");
        sb.append(CHANNEL_CID).append(" text").append(", ");
        sb.append(CHANNEL_INDEX).append(" integer").append(", ");
        sb.append(CHANNEL_CATEGORY_ID).append(" text").append(", ");
        sb.append(CHANNEL_TYPE).append(" integer").append(", ");
        sb.append(CHANNEL_VALUE).append(" text").append(", ");
        sb.append(CHANNEL_KIND).append(" text").append(", ");
        sb.append(CHANNEL_ETAG).append(" text").append(", ");
        sb.append(CHANNEL_TITLE).append(" text").append(", ");
        sb.append(CHANNEL_DESCRIPTION).append(" text").append(", ");
        sb.append(CHANNEL_PUBLISHED_AT).append(" text").append(", ");
        sb.append(CHANNEL_THUMBNAIL_D_URL).append(" text").append(", ");
        sb.append(CHANNEL_THUMBNAIL_M_URL).append(" text").append(", ");
        sb.append(CHANNEL_THUMBNAIL_H_URL).append(" text").append(", ");
        sb.append(CHANNEL_THUMBNAIL).append(" BLOB").append(", ");
        sb.append(CHANNEL_GROUP).append(" text");
        sb.append(") ");
        db.execSQL(sb.toString());
    }

    /**
     * Migration to schema version 5: adds channel_cid and channel_group, then rewrites every
     * existing row. SQL errors are not caught, so a failed ALTER stops the migration and reaches
     * the caller.
     */
    public static void updateAddColumnVer5(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
        sb.append(CHANNEL_CID).append(" text");
        db.execSQL(sb.toString());
        
        sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_NAME).append(" ADD ");
        sb.append(CHANNEL_GROUP).append(" text");
        db.execSQL(sb.toString());

        // The read comes after both ALTERs because getChannelItems fills cid and group from the
        // cursor for every row.
        List<ChannelItem> result = getChannelItems(db, null, null, null, null, null, null, null);
        for (ChannelItem item : result) {
            // The old row is deleted by its old channel_id before the id is replaced; after the
            // swap this delete would no longer find it, and the reinsert would leave the old row
            // in place beside the new one.
            deleteChannelItem(db, item);
            item.setChannelCId(item.getChannelId());
            // A 36-character UUID string loses its four hyphens and is uppercased, giving 32
            // uppercase hex characters as the new unique channel_id.
            String newId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            item.setChannelId(newId);
            item.setChannelGroup("id_group_home");
            // With the new id the update matches no row, so this falls through to an insert and
            // the row gets a new _id.
            insertOrUpdateChannelItem(db, item);
        }
    }

    /****************************
     * DataBase
     ****************************/
    public static ChannelItem getChannelItem(SQLiteDatabase db, String id) {
        // Exact match on the unique channel_id with limit "1"; returns null when no row matches or
        // when the query failed, since getChannelItems returns an empty list in both cases.
        String where = CHANNEL_ID + " = ?";
        String[] selectionArgs = {
                id
        };
        List<ChannelItem> result = getChannelItems(db, null, where, selectionArgs, null, null, null, "1");
        return result.size() > 0 ? result.get(0) : null;
    }
    
    public static ChannelItem getChannelItemByCId(SQLiteDatabase db, String cid) {
        // Only rows whose group is exactly "id_group_home" are searched; unlike the group queries
        // below, rows with a NULL group are not matched here.
        String where = CHANNEL_CID + " = ? And " + CHANNEL_GROUP + " = ? ";
        String[] selectionArgs = {
                cid,
                "id_group_home"
        };
        List<ChannelItem> result = getChannelItems(db, null, where, selectionArgs, null, null, null, "1");
        return result.size() > 0 ? result.get(0) : null;
    }
    
    public static List<ChannelItem> getChannelItemsByGroup(SQLiteDatabase db, String group) {
        String where;
        String[] selectionArgs;
        // A group other than null, empty or "id_group_home" (ignoring case) is matched exactly;
        // otherwise the home branch also takes rows with a NULL group.
        if (!TextUtils.isEmpty(group) && !group.equalsIgnoreCase("id_group_home")) {
            where = CHANNEL_GROUP + " = ?";
            selectionArgs = new String[] {
                    "" + group
            };
        } else {
            where = CHANNEL_GROUP + " is NULL" + " OR " + CHANNEL_GROUP + " = ?";
            // The argument is built by string concatenation, so a null group binds as the text
            // "null" and an empty group as "". Example: group "id_group_home" returns rows whose
            // group is NULL or exactly "id_group_home".
            selectionArgs = new String[] {
                    "" + group
            };
        }
        return getChannelItems(db, null, where, selectionArgs, null, null, null, null);
    }

    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, String cateId, String group) {
        String where;
        String[] selectionArgs;
        // This is the same split as getChannelItemsByGroup: the home branch matches rows whose
        // group is NULL or the given group.
        if (!TextUtils.isEmpty(group) && !group.equalsIgnoreCase("id_group_home")) {
            where = CHANNEL_CATEGORY_ID + " = ? AND " + CHANNEL_GROUP + " = ?";
            selectionArgs = new String[] {
                    "" + cateId, group
            };
        } else {
            where = CHANNEL_CATEGORY_ID + " = ? AND (" + CHANNEL_GROUP + " is NULL OR " + CHANNEL_GROUP + " = ?)";
            selectionArgs = new String[] {
                    "" + cateId, "" + group
            };
        }

        return getChannelItems(db, null, where, selectionArgs, null, null, null, null);
    }

    /**
     * No group filter, so rows of the category come from every group.
     */
    public static List<ChannelItem> getChannelItemsByCategory(SQLiteDatabase db, String cateId) {
        String where = CHANNEL_CATEGORY_ID + " = ?";
        String[] selectionArgs = {
                cateId
        };

        return getChannelItems(db, null, where, selectionArgs, null, null, null, null);
    }

    /**
     * Arguments pass straight to SQLiteDatabase.query. Any exception is printed and the rows
     * collected so far are returned, so callers cannot tell an error from no match.
     */
    public static List<ChannelItem> getChannelItems(SQLiteDatabase db, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        List<ChannelItem> result = new ArrayList<ChannelItem>();
        try {
            Cursor c = db.query(TABLE_NAME, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                // Each cursor setter reads its column from the current row and returns this, so
                // the chain builds one item per row.
                ChannelItem el = new ChannelItem()
                        .setRowId(c)
                        .setChannelId(c)
                        .setChannelCId(c)
                        .setChannelIndex(c)
                        .setChannelCategoryId(c)
                        .setChannelEtag(c)
                        .setChannelKind(c)
                        .setChannelTitle(c)
                        .setChannelType(c)
                        .setChannelValue(c)
                        .setChannelDescription(c)
                        .setChannelPublishedAt(c)
                        .setChannelThumbnailDUrl(c)
                        .setChannelThumbnailMUrl(c)
                        .setChannelThumbnailHUrl(c)
                        .setChannelThumbnail(c)
                        .setChannelGroup(c);

                result.add(el);
                c.moveToNext();
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upsert keyed by channel_id: update first, insert when no row changed. _id is not put, so an
     * update keeps it and an insert gets a new one. channel_id must be set before calling, as that
     * column is not null and unique. Returns false on an exception, after logging the title and
     * message.
     */
    public static boolean insertOrUpdateChannelItem(SQLiteDatabase db, ChannelItem el) {
        try {
            ContentValues cValues = new ContentValues();
            el.putChannelId(cValues)
                    .putChannelCId(cValues)
                    .putChannelIndex(cValues)
                    .putChannelCategoryId(cValues)
                    .putChannelKind(cValues)
                    .putChannelEtag(cValues)
                    .putChannelTitle(cValues)
                    .putChannelType(cValues)
                    .putChannelValue(cValues)
                    .putChannelDescription(cValues)
                    .putChannelThumbnailDUrl(cValues)
                    .putChannelThumbnailMUrl(cValues)
                    .putChannelThumbnailHUrl(cValues)
                    .putChannelPublishedAt(cValues)
                    .putChannelThumbnail(cValues)
                    .putChannelGroup(cValues);

            // Update
            String where2 = CHANNEL_ID + " =? ";
            String[] whereArgs2 = new String[] {
                    el.getChannelId()
            };
            // r counts the rows changed; channel_id is unique, so it is 0 or 1.
            int r = db.update(TABLE_NAME, cValues, where2, whereArgs2);

            // Insert
            if (r == 0) {
                // A failed insert returns -1 without throwing, which is reported as false.
                return db.insert(TABLE_NAME, null, cValues) != -1;
            }
            // Reached only when the update changed a row.
            return true;
        } catch (Exception ex) {
            LogUtil.log("DB Insert Error !!!! " + el.getChannelTitle());
            LogUtil.log(ex.getMessage());
            return false;
        }
    }

    /**
     * Writes only channel_index for the row with this channel_id and leaves other columns alone.
     * Returns true even if no row matched, because the update count is ignored; false only on an
     * exception.
     */
    public static boolean updateChannelIndex(SQLiteDatabase db, ChannelItem el) {
        try {
            ContentValues cValues = new ContentValues();
            el.putChannelIndex(cValues);

            String selection = CHANNEL_ID + " = ?";
            String[] selectionArgs = {
                    el.getChannelId()
            };
            db.update(TABLE_NAME, cValues, selection, selectionArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true even when no row had this channel_id; false only on an exception.
     */
    public static boolean deleteChannelItem(SQLiteDatabase db, ChannelItem el) {
        try {
            // Define 'where' part of query.
            String selection = CHANNEL_ID + " = ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {
                    el.getChannelId()
            };
            // Delete
            db.delete(TABLE_NAME, selection, selectionArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every row but keeps the table itself; true unless an exception is thrown.
     */
    public static boolean deleteAllChannelItems(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /***********************************
     * Parcelable
     ***********************************/
    public static final Parcelable.Creator<ChannelItem> CREATOR = new Parcelable.Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass data comes first, then the fields in a fixed order. The Parcel constructor
        // must read them back in exactly this order and with the same types, or every later value
        // is shifted. The thumbnail byte array is not written, so a copy rebuilt from a parcel has
        // a null thumbnail.
        super.writeToParcel(out, flags);
        out.writeLong(this.id);
        out.writeString(this.cId);
        out.writeInt(this.index);
        out.writeString(this.categoryId);
        out.writeString(this.kind);
        out.writeString(this.channelId);
        out.writeString(this.etag);
        out.writeString(this.title);
        out.writeString(this.description);
        out.writeString(this.publishedAt);
        out.writeString(this.thumbnailUrlDefault);
        out.writeString(this.thumbnailUrlMedium);
        out.writeString(this.thumbnailUrlHigh);
        out.writeInt(this.type);
        out.writeString(this.value);
        out.writeString(this.group);
    }

    public ChannelItem(Parcel in) {
        // Reads mirror writeToParcel one for one; a new field must be added to both at the same
        // position.
        super(in);
        this.id = in.readLong();
        this.cId = in.readString();
        this.index = in.readInt();
        this.categoryId = in.readString();
        this.kind = in.readString();
        this.channelId = in.readString();
        this.etag = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.publishedAt = in.readString();
        this.thumbnailUrlDefault = in.readString();
        this.thumbnailUrlMedium = in.readString();
        this.thumbnailUrlHigh = in.readString();
        this.type = in.readInt();
        this.value = in.readString();
        this.group = in.readString();
    }

    /***********************************
     * Constructor
     ***********************************/
    private long id;
    private String cId;
    /**
     * 0 until set or read; updateChannelIndex stores just this value.
     */
    private int index;
    private String categoryId;
    private String kind;
    private String channelId;
    private String etag;
    private String title;
    private String description;
    private String publishedAt;
    private String thumbnailUrlDefault;
    private String thumbnailUrlMedium;
    private String thumbnailUrlHigh;
    private byte[] thumbnail;
    private int type = TYPE_CHANNEL_ID;
    private String value;
    private String group;

    /**
     * Empty item for the cursor setters in getChannelItems and for callers that fill it with the
     * chained value setters.
     */
    public ChannelItem() {
    }

    /**
     * The value under JSON key "channel_id" goes to cId, not channelId, so channelId stays null.
     * The thumbnail key fills the default thumbnail URL, the banner key the high one, and the
     * category comes from key "channel_category". All other fields keep their defaults.
     */
    public ChannelItem(JSONObject jsObj) {
        this.cId = Util.optString(jsObj, CHANNEL_ID);
        this.title = Util.optString(jsObj, CHANNEL_TITLE);
        this.description = Util.optString(jsObj, CHANNEL_DESCRIPTION);
        this.thumbnailUrlDefault = Util.optString(jsObj, CHANNEL_THUMBNAIL);
        this.thumbnailUrlHigh = Util.optString(jsObj, CHANNEL_BANNER);
        this.categoryId = Util.optString(jsObj, "channel_category");
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality uses channelId alone, compared with TextUtils.equals, which treats two nulls as
        // equal, so two items built from JSON compare equal. A null or non-ChannelItem argument
        // gives false.
        if (!(o instanceof ChannelItem)) {
            return false;
        }
        ChannelItem obj = (ChannelItem) o;
        return TextUtils.equals(this.channelId, obj.channelId);
    }

    /**
     * ROW_ID @ * : Long
     **/
    public long getRowId() {
        return this.id;
    }

    /**
     * Each field has the same set of accessors: cursor setters read one column of the current row
     * for getChannelItems, value setters serve callers, and put methods add the field to
     * ContentValues for the writes. All setters return this for chaining.
     */
    public ChannelItem setRowId(Cursor c) {
        this.id = l(c, ROW_ID);
        return this;
    }

    public ChannelItem setRowId(long value) {
        this.id = value;
        return this;
    }

    /**
     * Not called by insertOrUpdateChannelItem, which leaves _id to SQLite.
     */
    public ChannelItem putRowId(ContentValues cValues) {
        cValues.put(ROW_ID, this.id);
        return this;
    }

    /**
     * CHANNEL_ID : String
     **/
    public String getChannelId() {
        return this.channelId;
    }

    public ChannelItem setChannelId(Cursor c) {
        this.channelId = s(c, CHANNEL_ID);
        return this;
    }

    /**
     * Changing the id changes which row insertOrUpdateChannelItem, updateChannelIndex and
     * deleteChannelItem target, since they all match on channel_id.
     */
    public ChannelItem setChannelId(String value) {
        this.channelId = value;
        return this;
    }

    public ChannelItem putChannelId(ContentValues cValues) {
        cValues.put(CHANNEL_ID, this.channelId);
        return this;
    }

    /**
     * CHANNEL_CID @ * : String.
     **/
    public String getChannelCId() {
        return this.cId;
    }

    public ChannelItem setChannelCId(Cursor c) {
        this.cId = s(c, CHANNEL_CID);
        return this;
    }

    /**
     * updateAddColumnVer5 sets this from the old channel_id.
     */
    public ChannelItem setChannelCId(String value) {
        this.cId = value;
        return this;
    }

    public ChannelItem putChannelCId(ContentValues cValues) {
        cValues.put(CHANNEL_CID, this.cId);
        return this;
    }

    /**
     * CHANNEL_INDEX @ * : Integer.
     **/
    public int getChannelIndex() {
        return this.index;
    }

    public ChannelItem setChannelIndex(Cursor c) {
        this.index = i(c, CHANNEL_INDEX);
        return this;
    }

    public ChannelItem setChannelIndex(int value) {
        this.index = value;
        return this;
    }

    /**
     * Also the only value updateChannelIndex writes.
     */
    public ChannelItem putChannelIndex(ContentValues cValues) {
        cValues.put(CHANNEL_INDEX, this.index);
        return this;
    }

    /**
     * CHANNEL_CATEGORY_ID @ * : String.
     **/
    public String getChannelCategoryId() {
        return this.categoryId;
    }

    public ChannelItem setChannelCategoryId(Cursor c) {
        this.categoryId = s(c, CHANNEL_CATEGORY_ID);
        return this;
    }

    public ChannelItem setChannelCategoryId(String value) {
        this.categoryId = value;
        return this;
    }

    public ChannelItem putChannelCategoryId(ContentValues cValues) {
        cValues.put(CHANNEL_CATEGORY_ID, this.categoryId);
        return this;
    }

    /**
     * CHANNEL_KIND : String
     **/
    public String getCahnnelKind() {
        return this.kind;
    }

    public ChannelItem setChannelKind(String value) {
        this.kind = value;
        return this;
    }

    public ChannelItem setChannelKind(Cursor c) {
        this.kind = s(c, CHANNEL_KIND);
        return this;
    }

    public ChannelItem putChannelKind(ContentValues cValues) {
        cValues.put(CHANNEL_KIND, this.kind);
        return this;
    }

    /**
     * CHANNEL_ETAG : String
     **/
    public String getChannelEtag() {
        return this.etag;
    }

    public ChannelItem setChannelEtag(Cursor c) {
        this.etag = s(c, CHANNEL_ETAG);
        return this;
    }

    public ChannelItem setChannelEtag(String value) {
        this.etag = value;
        return this;
    }

    public ChannelItem putChannelEtag(ContentValues cValues) {
        cValues.put(CHANNEL_ETAG, this.etag);
        return this;
    }

    /**
     * CHANNEL_TITLE : String
     **/
    public String getChannelTitle() {
        return this.title;
    }

    public ChannelItem setChannelTitle(Cursor c) {
        this.title = s(c, CHANNEL_TITLE);
        return this;
    }

    public ChannelItem setChannelTitle(String value) {
        this.title = value;
        return this;
    }

    public ChannelItem putChannelTitle(ContentValues cValues) {
        cValues.put(CHANNEL_TITLE, this.title);
        return this;
    }

    /**
     * CHANNEL_DESCRIPTION : String
     **/
    public String getChannelDescription() {
        return this.description;
    }

    public ChannelItem setChannelDescription(Cursor c) {
        this.description = s(c, CHANNEL_DESCRIPTION);
        return this;
    }

    public ChannelItem setChannelDescription(String value) {
        this.description = value;
        return this;
    }

    public ChannelItem putChannelDescription(ContentValues cValues) {
        cValues.put(CHANNEL_DESCRIPTION, this.description);
        return this;
    }

    /**
     * CHANNEL_PUBLISHED_AT : String
     **/
    public String getChannelPublishedAt() {
        return this.publishedAt;
    }

    public ChannelItem setChannelPublishedAt(Cursor c) {
        this.publishedAt = s(c, CHANNEL_PUBLISHED_AT);
        return this;
    }

    public ChannelItem setChannelPublishedAt(String value) {
        this.publishedAt = value;
        return this;
    }

    public ChannelItem putChannelPublishedAt(ContentValues cValues) {
        cValues.put(CHANNEL_PUBLISHED_AT, this.publishedAt);
        return this;
    }

    /**
     * CHANNEL_THUMBNAIL_D_URL : String
     **/
    public String getChannelThumbnailDUrl() {
        return this.thumbnailUrlDefault;
    }

    public ChannelItem setChannelThumbnailDUrl(Cursor c) {
        this.thumbnailUrlDefault = s(c, CHANNEL_THUMBNAIL_D_URL);
        return this;
    }

    public ChannelItem setChannelThumbnailDUrl(String value) {
        this.thumbnailUrlDefault = value;
        return this;
    }

    public ChannelItem putChannelThumbnailDUrl(ContentValues cValues) {
        cValues.put(CHANNEL_THUMBNAIL_D_URL, this.thumbnailUrlDefault);
        return this;
    }

    /**
     * CHANNEL_THUMBNAIL_M_URL : String
     **/
    public String getChannelThumbnailMUrl() {
        return this.thumbnailUrlMedium;
    }

    public ChannelItem setChannelThumbnailMUrl(Cursor c) {
        this.thumbnailUrlMedium = s(c, CHANNEL_THUMBNAIL_M_URL);
        return this;
    }

    public ChannelItem setChannelThumbnailMUrl(String value) {
        this.thumbnailUrlMedium = value;
        return this;
    }

    public ChannelItem putChannelThumbnailMUrl(ContentValues cValues) {
        cValues.put(CHANNEL_THUMBNAIL_M_URL, this.thumbnailUrlMedium);
        return this;
    }

    /**
     * CHANNEL_THUMBNAIL_H_URL : String
     **/
    public String getChannelThumbnailHUrl() {
        return this.thumbnailUrlHigh;
    }

    public ChannelItem setChannelThumbnailHUrl(Cursor c) {
        this.thumbnailUrlHigh = s(c, CHANNEL_THUMBNAIL_H_URL);
        return this;
    }

    public ChannelItem setChannelThumbnailHUrl(String value) {
        this.thumbnailUrlHigh = value;
        return this;
    }

    public ChannelItem putChannelThumbnailHUrl(ContentValues cValues) {
        cValues.put(CHANNEL_THUMBNAIL_H_URL, this.thumbnailUrlHigh);
        return this;
    }

    /**
     * CHANNEL_THUMBNAIL : byte[]
     **/
    public byte[] getChannelTHumbnail() {
        return this.thumbnail;
    }

    /**
     * The array is stored by reference; putChannelThumbnail writes it to the BLOB column, while
     * writeToParcel leaves it out.
     */
    public ChannelItem setChannelThumbnail(byte[] value) {
        this.thumbnail = value;
        return this;
    }

    public ChannelItem setChannelThumbnail(Cursor c) {
        this.thumbnail = blob(c, CHANNEL_THUMBNAIL);
        return this;
    }

    public ChannelItem putChannelThumbnail(ContentValues cValues) {
        cValues.put(CHANNEL_THUMBNAIL, this.thumbnail);
        return this;
    }

    /**
     * CHANNEL_TYPE : int, one of the TYPE_* constants
     **/
    public int getChannelType() {
        return this.type;
    }

    public ChannelItem setChannelType(Cursor c) {
        this.type = i(c, CHANNEL_TYPE);
        return this;
    }
    
    public ChannelItem setChannelType(int value) {
        this.type = value;
        return this;
    }

    /**
     * Written as a plain integer; values outside the TYPE_* constants are stored as given.
     */
    public ChannelItem putChannelType(ContentValues cValues) {
        cValues.put(CHANNEL_TYPE, this.type);
        return this;
    }

    /**
     * CHANNEL_VALUE : String
     **/
    public String getChannelValue() {
        return this.value;
    }

    public ChannelItem setChannelValue(Cursor c) {
        this.value = s(c, CHANNEL_VALUE);
        return this;
    }

    public ChannelItem setChannelValue(String value) {
        this.value = value;
        return this;
    }

    public ChannelItem putChannelValue(ContentValues cValues) {
        cValues.put(CHANNEL_VALUE, this.value);
        return this;
    }

    /**
     * CHANNEL_GROUP : String
     **/
    public String getChannelGroup() {
        return this.group;
    }

    /**
     * updateAddColumnVer5 sets this to "id_group_home" for every migrated row; null is also
     * treated as home by the group and category queries.
     */
    public ChannelItem setChannelGroup(String value) {
        this.group = value;
        return this;
    }

    public ChannelItem setChannelGroup(Cursor c) {
        this.group = s(c, CHANNEL_GROUP);
        return this;
    }

    public ChannelItem putChannelGroup(ContentValues cValues) {
        cValues.put(CHANNEL_GROUP, this.group);
        return this;
    }

}
