package io.lanrilix.video.browser.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's dialogs. The dialog tag is kept in the arguments, so it survives
 * recreation; it is also the tag the dialog is shown and found under (Util.sdf, Util.fdf).
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private static final String ARG_TAG = "dialog_tag";

    protected String tag;
    protected DialogPositiveListener positiveListener;
    protected DialogNegativeListener negativeListener;

    /**
     * Null until setCancelable(boolean, boolean) is called; the dialog's own default applies then.
     */
    private Boolean canceledOnTouchOutside;
    private View rootView;

    public abstract int getLayoutId();

    /**
     * Runs right after the layout is inflated; fv finds views of that layout here.
     */
    public abstract void onCreateView(Bundle savedInstanceState);

    /**
     * Stores the tag in the arguments and sets it at once, because Util.sdf reads getDialogTag()
     * before the dialog is shown.
     */
    public void createArguments(String tag) {
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        setArguments(args);
        this.tag = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tag = getArguments().getString(ARG_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The layouts draw their own title.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (canceledOnTouchOutside != null) {
                getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return rootView;
    }

    public <T extends View> T fv(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    public String getDialogTag() {
        return tag;
    }

    /**
     * Called from onCreate, before the dialog exists, so the outside-touch flag is kept and applied
     * when the view is created.
     */
    public void setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void setPositiveListener(DialogPositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public interface DialogPositiveListener {
        void onDialogPositive(BaseDialogFragment f, String tag);
    }

    public interface DialogNegativeListener {
        void onDialogNegative(BaseDialogFragment f, String tag);
    }
}
