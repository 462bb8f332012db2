package scratchplaylists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.TestSupport;
import io.lanrilix.video.browser.data.*;
import io.lanrilix.video.browser.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PlaylistsShotScratch {
    void shot(Activity a, String name) throws Exception {
        TestSupport.settle(); Thread.sleep(1500); TestSupport.settle();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream s = new FileOutputStream("/tmp/shot_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, s); }
    }
    @Test
    public void shots() throws Exception {
        TestSupport.startStandIns();
        io.lanrilix.video.browser.common.DBController db = BaseApplication.getInstance().getDBController();
        PlaylistItem p = new PlaylistItem().setPlaylistId("P1").setTitle("Road trip");
        db.insertOrUpdatePlaylistItem(p);
        String[] ids = {"SeoulBeat01", "HanCook0001"};
        for (String id : ids) {
            TodayVideosItem t = new TodayVideosItem().setVideoId(id).setTitle("Video " + id).setVideoType("video_type_normal").setHistoryAt(System.currentTimeMillis());
            t.setThumbnailHighUrl("https://i.ytimg.com/vi/" + id + "/hqdefault.jpg"); t.setDescription("1,234 views");
            db.insertOrUpdateTodayVideoItem(t);
            PlaylistVideoItem v = new PlaylistVideoItem(t); v.setVideoId("X" + id); v.setPId("P1");
            db.insertOrUpdatePlaylistVideoItem(v);
        }
        db.insertOrUpdateTodayVideoItem(new TodayVideosItem().setVideoId("SeoulShrt01").setTitle("Short").setVideoType("video_type_shorts").setHistoryAt(System.currentTimeMillis()));
        shot(Robolectric.buildActivity(PlaylistActivity.class).setup().get(), "list");
        PlaylistVideosActivity v = Robolectric.buildActivity(PlaylistVideosActivity.class, new Intent().putExtra("PLAYLIST_ITEM", p)).setup().get();
        shot(v, "videos");
        ((androidx.recyclerview.widget.RecyclerView) v.findViewById(io.lanrilix.video.browser.R.id.lv)).getChildAt(0).findViewById(io.lanrilix.video.browser.R.id.button_more).performClick();
        shot(v, "more");
        shot(Robolectric.buildActivity(PlaylistAddVideoActivity.class, new Intent().putExtra("PLAYLIST_ITEM", p)).setup().get(), "add");
        shot(Robolectric.buildActivity(HistoryVideosActivity.class).setup().get(), "history");
    }
}
