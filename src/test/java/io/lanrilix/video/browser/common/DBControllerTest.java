/*
 * Exercises DBController's watch-history and search-keyword tables on the controller the running
 * Robolectric application hands out. Each test writes rows through the insert-or-update calls. It
 * then checks that one row is kept per key, that reads come back newest first, and that deletes
 * touch only the matching key or type.
 */
package io.lanrilix.video.browser.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.data.KeywordItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

/** The history and keyword rules that the watch-history and search screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    /**
     * Taken from the application rather than constructed, so the tests reach the controller the
     * same way the other tests in this package do.
     */
    private final DBController db = ((BaseApplication) RuntimeEnvironment.getApplication()).getDBController();

    /**
     * The title joins id and time, so a title read back, such as "A 4", tells which insert a row
     * came from.
     */
    private static TodayVideosItem video(String id, String type, long at) {
        return new TodayVideosItem().setVideoId(id).setVideoType(type).setTitle(id + " " + at).setHistoryAt(at);
    }

    @Test
    public void historyKeepsOneRowPerVideoAndTypeNewestFirstAndDeletesByType() {
        // Video A of the normal type goes in twice, at 1 and at 4, and the upsert keeps one row
        // per id and type. Three rows remain: A normal at 4, A shorts at 3 and B at 2.
        db.insertOrUpdateTodayVideoItem(video("A", "video_type_normal", 1));
        db.insertOrUpdateTodayVideoItem(video("B", "video_type_normal", 2));
        db.insertOrUpdateTodayVideoItem(video("A", "video_type_shorts", 3));
        db.insertOrUpdateTodayVideoItem(video("A", "video_type_normal", 4)); // watched again

        List<TodayVideosItem> all = db.getTodayVideoItems();
        assertEquals(3, all.size());
        assertEquals("A 4", all.get(0).getTitle());
        assertEquals(2, db.getTodayVideoItemsByVideoType("video_type_normal").size());

        // The delete matches on id and type alone: the item carries time 0, yet it removes the row
        // stored at 4 and leaves B.
        db.deleteTodayVideoItems(video("A", "video_type_normal", 0));
        assertEquals(1, db.getTodayVideoItemsByVideoType("video_type_normal").size());
        db.deleteTodayVideoItemsByVideoType("video_type_shorts");
        assertEquals(0, db.getTodayVideoItemsByVideoType("video_type_shorts").size());
        assertEquals("B", db.getTodayVideoItems().get(0).getVideoId());
    }

    @Test
    public void keywordsAreKeptPerTypeAndDeletedPerType() {
        // music goes in as type 0 at 1 and 4, and as type 1 at 2. The two type 0 inserts merge, so
        // type 0 holds music and food, and type 1 holds music.
        db.insertOrUpdateKeywordItem(new KeywordItem().setKeywordKey("music").setKeywordCount(1).setKeywordType(0).setKeywordAt(1));
        db.insertOrUpdateKeywordItem(new KeywordItem().setKeywordKey("music").setKeywordCount(1).setKeywordType(1).setKeywordAt(2));
        db.insertOrUpdateKeywordItem(new KeywordItem().setKeywordKey("food").setKeywordCount(1).setKeywordType(0).setKeywordAt(3));
        db.insertOrUpdateKeywordItem(new KeywordItem().setKeywordKey("music").setKeywordCount(1).setKeywordType(0).setKeywordAt(4));

        List<KeywordItem> videos = db.getKeywordItemsByType(0);
        assertEquals(2, videos.size());
        assertEquals("music", videos.get(0).getKeywordKey());
        assertEquals(1, db.getKeywordItemsByType(1).size());

        // Deleting type 0's music leaves type 1's music, so a keyword row is keyed by its text and
        // its type together.
        db.deleteKeywordItem(videos.get(0));
        assertEquals(1, db.getKeywordItemsByType(0).size());
        assertEquals(1, db.getKeywordItemsByType(1).size());
        db.deleteKeywordItemsByType(0);
        assertEquals(0, db.getKeywordItemsByType(0).size());
        assertEquals(1, db.getKeywordItemsByType(1).size());
    }
}
