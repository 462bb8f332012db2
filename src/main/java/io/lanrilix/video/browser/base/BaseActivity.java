package io.lanrilix.video.browser.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.common.Util;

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
}
