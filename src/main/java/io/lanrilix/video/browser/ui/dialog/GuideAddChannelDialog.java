/*
 * A dialog fragment that shows the dialog_guide_add_channel layout and cannot be cancelled. Its
 * single positive button only dismisses it. On non-tablet devices, each resume widens the window
 * to 85% of the screen width.
 */
package io.lanrilix.video.browser.ui.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseDialogFragment;
import io.lanrilix.video.browser.common.Util;

public class GuideAddChannelDialog extends BaseDialogFragment {
    public static final String TAG = GuideAddChannelDialog.class.getSimpleName();

    /**
     * Use this factory rather than the constructor, so that the fragment tag is passed to
     * createArguments before the fragment is shown.
     */
    public static GuideAddChannelDialog newInstance(String fragmentTag) {
        GuideAddChannelDialog fragment = new GuideAddChannelDialog();
        fragment.createArguments(fragmentTag);
        return fragment;
    }

    Button positiveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are false, so the user can only close the dialog with the positive button.
        setCancelable(false, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_guide_add_channel;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window is resized here because getDialog().getWindow() must already exist. Tablets
        // keep the width the layout gives them.
        if (!Util.isTablet(getLifecycleActivity())) {

            // Phones: make the dialog 85% of the screen width
            WindowManager wm = (WindowManager) getLifecycleActivity().getSystemService(getLifecycleActivity().WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // For example, a 1080-pixel-wide screen gives (int)(1080 × 0.85) = 918 pixels.
            params.width = (int)(outMetrics.widthPixels * 0.85f);
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView () {
        positiveButton = fv(R.id.button_positive);
        // The listener only closes the dialog and passes no result back.
        positiveButton.setOnClickListener(v -> {
            dismiss();
        });
    }
}
