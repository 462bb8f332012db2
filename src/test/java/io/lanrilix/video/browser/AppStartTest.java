/*
 * Checks that the launcher intent opens MainActivity, that the activity reaches RESUMED with six
 * tabs in a fixed order, and that BaseApplication has loaded ad info and init groups.
 */
package io.lanrilix.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void standIns() {
        TestSupport.startStandIns();
    }

    @Test
    public void launcherStartsMainActivityWithItsTabsAndTheApplicationReadsTheDatabase() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent comes from the package manager, so this also checks which activity the
        // manifest marks as the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestSupport.settle();

        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        // Titles are compared in order, so both the count and each tab's position are checked.
        String[] titles = {"Trend", "Shorts", "Live", "My", "Group", "Library"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // BaseApplication's reads of the Firebase stand-in have arrived.
        assertFalse(app.getAdInfoItems().isEmpty());
        assertFalse(app.getInitGroupItems().isEmpty());
    }
}
