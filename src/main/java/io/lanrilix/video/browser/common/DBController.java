package io.lanrilix.video.browser.common;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.lanrilix.video.browser.data.CategoryItem;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.GroupItem;
import io.lanrilix.video.browser.data.KeywordItem;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.PlaylistVideoItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.List;

/**
 * The app's SQLite store. Each table is defined by its data class, whose static helpers do the
 * queries; this class owns the database and passes it to them.
 *
 * getPlaylistItems() returns the stored playlists. Older screens (FavoriteVideosActivity,
 * MainVideoFragment) use the same call as their "liked videos" list. The built-in "Liked videos"
 * playlist (id "id_playlist_liked_video") is not a row of the playlist table: screens add it to
 * the list themselves, and its videos are the playlist_youtube_video rows with that pid.
 */
public class DBController {

    private static final String DB_NAME = "video_browser.db";
    /**
     * Version 3 added category_type, version 4 the vid and pid columns of playlist videos,
     * version 5 the channel cid and group columns.
     */
    private static final int DB_VERSION = 5;

    private final DBHelper helper;

    public DBController(Context context) {
        helper = new DBHelper(context);
    }

    private SQLiteDatabase getDb() {
        return helper.getWritableDatabase();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ChannelItem.createTableChannel(db);
            CategoryItem.createTableCategory(db);
            GroupItem.createTableGroupItem(db);
            PlaylistItem.createTablePlaylist(db);
            PlaylistVideoItem.createTablePlaylistVideoItems(db);
            TodayVideosItem.createTableTodayVideo(db);
            KeywordItem.createTableKeyword(db);
        }

        /**
         * Runs each step the old version lacks, then creates whichever of the tables used here
         * the old database did not have yet.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 3) {
                CategoryItem.updateAddColumnVer3(db);
            }
            if (oldVersion < 4) {
                PlaylistVideoItem.updateAddColumnVer4(db);
            }
            if (oldVersion < 5) {
                ChannelItem.updateAddColumnVer5(db);
            }
            if (!existsTable(db, GroupItem.TABLE_NAME)) {
                GroupItem.createTableGroupItem(db);
            }
            if (!existsTable(db, PlaylistItem.TABLE_NAME)) {
                PlaylistItem.createTablePlaylist(db);
            }
            if (!existsTable(db, TodayVideosItem.TABLE_NAME)) {
                TodayVideosItem.createTableTodayVideo(db);
            }
            if (!existsTable(db, KeywordItem.TABLE_NAME)) {
                KeywordItem.createTableKeyword(db);
            }
        }

        private static boolean existsTable(SQLiteDatabase db, String tableName) {
            return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = ? and name = ?",
                    new String[]{"table", tableName}) > 0;
        }
    }

    /***********************************
     * Channel
     ***********************************/
    public ChannelItem getChannelItem(String id) {
        return ChannelItem.getChannelItem(getDb(), id);
    }

    public ChannelItem getChannelItemByCId(String cid) {
        return ChannelItem.getChannelItemByCId(getDb(), cid);
    }

    public List<ChannelItem> getChannelItems() {
        return ChannelItem.getChannelItems(getDb(), null, null, null, null, null, null, null);
    }

    public List<ChannelItem> getChannelItemsByGroup(String group) {
        return ChannelItem.getChannelItemsByGroup(getDb(), group);
    }

    public boolean insertOrUpdateChannelItem(ChannelItem item) {
        return ChannelItem.insertOrUpdateChannelItem(getDb(), item);
    }

    public boolean deleteChannelItem(ChannelItem item) {
        return ChannelItem.deleteChannelItem(getDb(), item);
    }

    /***********************************
     * Group
     ***********************************/
    public GroupItem getGroupItem(String groupId) {
        return GroupItem.getGroupItem(getDb(), groupId);
    }

    public List<GroupItem> getGroupItems() {
        return GroupItem.getGroupItems(getDb(), null, null, null, null, null, null, null);
    }

    public boolean insertOrUpdateGroupItem(GroupItem item) {
        return GroupItem.insertOrUpdateGroupItem(getDb(), item);
    }

    public boolean deleteGroupItem(String groupId) {
        return GroupItem.deleteGroupItem(getDb(), groupId);
    }

    /***********************************
     * Playlist
     ***********************************/
    /**
     * All stored playlists in the order they were added. The built-in liked-videos playlist is
     * not among them.
     */
    public List<PlaylistItem> getPlaylistItems() {
        return PlaylistItem.getPlaylistItems(getDb(), null, null, null, null, null, PlaylistItem.ROW_ID + " asc", null);
    }

    public boolean checkDuplicateTitle(String title) {
        return PlaylistItem.checkDuplicateTitle(getDb(), title);
    }

    public boolean insertOrUpdatePlaylistItem(PlaylistItem item) {
        return PlaylistItem.insertOrUpdatePlaylistItem(getDb(), item);
    }

    /**
     * Deletes the playlist row only; its videos are deleted by deletePlaylistItemByPID.
     */
    public boolean deletePlaylistItem(PlaylistItem item) {
        return PlaylistItem.deletePlaylistItem(getDb(), item);
    }

    public boolean deleteAllPlaylistItem() {
        return PlaylistItem.deleteAllPlaylistItems(getDb());
    }

    /***********************************
     * Playlist video
     ***********************************/
    public List<PlaylistVideoItem> getPlaylistVideoItemsByPID(String pid) {
        return PlaylistVideoItem.getPlaylistVideoItemsByPID(getDb(), pid);
    }

    public List<PlaylistVideoItem> getPlaylistVideoItemsByVID(String vid) {
        return PlaylistVideoItem.getPlaylistVideoItemsByVID(getDb(), vid);
    }

    public boolean insertOrUpdatePlaylistVideoItem(PlaylistVideoItem item) {
        return PlaylistVideoItem.insertOrUpdatePlaylistVideoItem(getDb(), item);
    }

    public boolean deletePlaylistVideoItem(PlaylistVideoItem item) {
        return PlaylistVideoItem.deletePlaylistItem(getDb(), item);
    }

    /**
     * Deletes every video of the playlist with this id.
     */
    public boolean deletePlaylistItemByPID(String pid) {
        return PlaylistVideoItem.deletePlaylistItemByPID(getDb(), pid);
    }

    /***********************************
     * Watch history
     ***********************************/
    /**
     * All history, most recently watched first. Callers keep only today's entries themselves.
     */
    public List<TodayVideosItem> getTodayVideoItems() {
        return TodayVideosItem.getTodayVideoItems(getDb());
    }

    public List<TodayVideosItem> getTodayVideoItemsByVideoType(String videoType) {
        return TodayVideosItem.getTodayVideoItemsByVideoType(getDb(), videoType);
    }

    public boolean insertOrUpdateTodayVideoItem(TodayVideosItem item) {
        return TodayVideosItem.insertOrUpdateTodayVideoItem(getDb(), item);
    }

    /**
     * Deletes the history row of this item (its video id and video type).
     */
    public boolean deleteTodayVideoItems(TodayVideosItem item) {
        return TodayVideosItem.deleteTodayVideoItem(getDb(), item);
    }

    public boolean deleteTodayVideoItemsByVideoType(String videoType) {
        return TodayVideosItem.deleteTodayVideoItemsByVideoType(getDb(), videoType);
    }

    public boolean deleteAllTodayVideoItems() {
        return TodayVideosItem.deleteAllTodayVideoItems(getDb());
    }

    /***********************************
     * Search keywords
     ***********************************/
    public List<KeywordItem> getKeywordItemsByType(int type) {
        return KeywordItem.getKeywordItemsByType(getDb(), type);
    }

    public boolean insertOrUpdateKeywordItem(KeywordItem item) {
        return KeywordItem.insertOrUpdateKeywordItem(getDb(), item);
    }

    public boolean deleteKeywordItem(KeywordItem item) {
        return KeywordItem.deleteKeywordItem(getDb(), item);
    }

    public boolean deleteKeywordItemsByType(int type) {
        return KeywordItem.deleteKeywordItemsByType(getDb(), type);
    }
}
