package io.lanrilix.video.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import io.lanrilix.video.browser.ui.GroupDetailActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class GroupsShotScratch {
    static void shot(Activity a, String f) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        TestSupport.startStandIns();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        tabs.getTabAt(2).select(); TestSupport.settle(); Thread.sleep(1000); TestSupport.settle();
        shot(main, "/tmp/groups/live.png");
        tabs.getTabAt(4).select(); TestSupport.settle(); Thread.sleep(1000); TestSupport.settle();
        shot(main, "/tmp/groups/group.png");
        main.groupFragment.getView().findViewById(R.id.button_add_group).performClick(); TestSupport.settle(); Thread.sleep(500); TestSupport.settle();
        shot(main, "/tmp/groups/add.png");
        Intent i = new Intent(main, GroupDetailActivity.class).putExtra("intent_channel_group_id", "group_kpop");
        GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, i).setup().get();
        TestSupport.settle(); Thread.sleep(1000); TestSupport.settle();
        shot(d, "/tmp/groups/detail.png");
    }
}
