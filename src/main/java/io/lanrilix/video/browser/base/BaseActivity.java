package io.lanrilix.video.browser.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.PlayerActivity;

/**
 * Base of the app's activities: gives subclasses the application's controllers and resource
 * wrapper, a findViewById shortcut and dialog helpers on the support fragment manager.
 */
public class BaseActivity extends FragmentActivity {
    protected BaseApplication app;
    protected DBController db;
    protected SPController sp;
    protected BaseApplication.ResourceWrapper r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass's onCreate body runs, since subclasses call super first.
        app = BaseApplication.getInstance();
        db = app.getDBController();
        sp = app.getSPController();
        r = app.getResourceWrapper();
    }

    public <T extends View> T fv(int id) {
        return findViewById(id);
    }

    /**
     * Finds a dialog shown under this tag, or null when there is none.
     */
    public <T extends BaseDialogFragment> T fdf(String tag) {
        return Util.fdf(getSupportFragmentManager(), tag);
    }

    /**
     * Shows the dialog under its own dialog tag, replacing one already shown under that tag.
     */
    public void sdf(BaseDialogFragment dialogFragment) {
        Util.sdf(getSupportFragmentManager(), dialogFragment);
    }

    /**
     * Puts the fragments into the pager, one tab each, titled with the string resources. The
     * fragments hear of their visibility through setUserVisibleHint, where they load lazily.
     */
    protected void setTabs(TabLayout tabs, ViewPager pager, final BaseFragment[] fragments, final int[] titles) {
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return r.s(titles[position]);
            }
        });
        tabs.setupWithViewPager(pager);
    }

    /**
     * Shows the loading layout with its animation looping, or stops the animation and hides it.
     */
    protected void showLoading(View layout, LottieAnimationView lottie, boolean show) {
        if (show) {
            lottie.setRepeatCount(10000);
            lottie.playAnimation();
            layout.setVisibility(View.VISIBLE);
        } else {
            if (lottie.isAnimating()) {
                lottie.cancelAnimation();
            }
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the player on the list, its first item first.
     */
    protected void playVideos(ArrayList<TodayVideosItem> list, int videoType) {
        if (list == null || list.isEmpty()) return;
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("VIDEO_ITEMS", list);
        intent.putExtra("VIDEO_TYPE", videoType);
        startActivity(intent);
    }
}
