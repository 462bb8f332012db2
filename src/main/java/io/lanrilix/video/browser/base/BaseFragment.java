package io.lanrilix.video.browser.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.lanrilix.video.browser.BaseApplication;
import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.common.Util;

/**
 * Base of the app's fragments. It inflates getLayoutId() and then calls the one-argument
 * onCreateView hook, in which fv already finds views of the inflated layout.
 */
public abstract class BaseFragment extends Fragment {
    protected BaseApplication app;
    protected DBController db;
    protected SPController sp;
    protected BaseApplication.ResourceWrapper r;

    private View rootView;

    public abstract int getLayoutId();

    /**
     * Runs right after the layout is inflated, before the view is handed to the fragment manager.
     */
    public abstract void onCreateView(Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = BaseApplication.getInstance();
        db = app.getDBController();
        sp = app.getSPController();
        r = app.getResourceWrapper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return rootView;
    }

    /**
     * Returns null before onCreateView has inflated the layout.
     */
    public <T extends View> T fv(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * The activity this fragment is attached to, or null when it is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public <T extends BaseDialogFragment> T fdf(String tag) {
        return Util.fdf(getFragmentManager(), tag);
    }

    public void sdf(BaseDialogFragment dialogFragment) {
        Util.sdf(getFragmentManager(), dialogFragment);
    }

    public interface BaseFragmentCreator<T extends BaseFragment> {
        T create();

        int getFrameId();
    }
}
