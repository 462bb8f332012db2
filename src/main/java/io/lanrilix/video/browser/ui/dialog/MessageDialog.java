/*
 * Shows a non-cancelable dialog with an optional title, message, note, progress bar and up to two
 * buttons. Each setter stores its value in a field and applies it to the views only once they
 * exist, so setters can be chained before or after the dialog is shown; initializeViews then
 * replays every stored value onto the freshly found views. The stored values are written to the
 * saved state and read back in onCreate, so a recreated dialog shows the same content. Pressing
 * either button reports to its listener, if one is set, with the dialog's tag and then dismisses.
 */
package io.lanrilix.video.browser.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseDialogFragment;
import io.lanrilix.video.browser.common.Util;

public class MessageDialog extends BaseDialogFragment {

    public static final String TAG = "MessageDialog";
    private static final String TAG_TITLE = "title";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_POSITIVE_LABEL = "positive_label";
    private static final String TAG_NEGATIVE_LABEL = "negative_label";
    private static final String TAG_SHOW_PROGRESS = "show_progress";
    private static final String TAG_NOTI = "noti";

    // Views
    private TextView titleText;
    private TextView messageText;
    private TextView notiText;
    private ProgressBar progressBar;
    private View buttonLayout;
    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout titleLayout;

    // attributes
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private boolean showProgress;
    private String noti;

    /**
     * Builds the dialog with a title handed to createArguments; further content is set through the
     * chained setters.
     */
    public static MessageDialog newInstance(String title) {
        MessageDialog instant = new MessageDialog();
        instant.createArguments(title);
        return instant;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false, false);

        // On recreation, every field comes from the saved bundle, overriding whatever the new
        // instance held.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TAG_TITLE);
            message = savedInstanceState.getString(TAG_MESSAGE);
            positiveLabel = savedInstanceState.getString(TAG_POSITIVE_LABEL);
            negativeLabel = savedInstanceState.getString(TAG_NEGATIVE_LABEL);
            showProgress = savedInstanceState.getBoolean(TAG_SHOW_PROGRESS);
            noti = savedInstanceState.getString(TAG_NOTI);
        } else {
            // A null title becomes empty, so setTitle shows the title text but hides the whole
            // title layout.
            if (title == null) {
                title = "";
            }
        }
    }

    @Override
    public void onCreateView(@Nullable Bundle savedInstanceState) {
        titleText = fv(R.id.text_dlg_title);
        titleLayout = fv(R.id.layout_dlg_title);
        messageText = fv(R.id.text_message);
        progressBar = fv(R.id.progress);
        buttonLayout = fv(R.id.layout_button);
        positiveButton = fv(R.id.button_positive);
        negativeButton = fv(R.id.button_negative);
        notiText = fv(R.id.text_noti);

        // Runs after all views are found, since the setters it calls touch each of them.
        initializeViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On phones the dialog takes 80% of the screen width
        if (!Util.isTablet(getActivity())) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // For example, a 1080-pixel-wide display gives a width of 864 pixels; tablets keep the
            // layout's own width.
            params.width = (int) (outMetrics.widthPixels * 0.8f);
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(TAG_TITLE, title);
        outState.putString(TAG_MESSAGE, message);
        outState.putString(TAG_POSITIVE_LABEL, positiveLabel);
        outState.putString(TAG_NEGATIVE_LABEL, negativeLabel);
        outState.putBoolean(TAG_SHOW_PROGRESS, showProgress);
        outState.putString(TAG_NOTI, noti);
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        if (!isViewCreated()) {
            return this;
        }

        // A null title leaves the previous text in place but hides the view; an empty title keeps
        // titleText visible yet hides titleLayout, so only a non-empty title shows the header.
        if (title != null) {
            titleText.setText(title);
        }

        titleText.setVisibility(title != null? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        if (!isViewCreated()) {
            return this;
        }
        // Null clears the text rather than hiding the view.
        messageText.setText(message == null? "" : message);

        return this;
    }

    public MessageDialog setNoti(String noti) {
        this.noti = noti;
        if (!isViewCreated()) {
            return this;
        }

        if (noti != null) {
            notiText.setText(noti);
        }

        notiText.setVisibility(noti != null? View.VISIBLE : View.GONE);

        return this;
    }

    public MessageDialog setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;
        if (!isViewCreated()) {
            return this;
        }

        if (positiveLabel != null) {
            positiveButton.setText(positiveLabel);
        }

        // A null label hides the button; setButtonLayout then hides the whole button bar if both
        // labels are null.
        positiveButton.setVisibility(positiveLabel != null? View.VISIBLE : View.GONE);

        setButtonLayout();

        return this;
    }

    public MessageDialog setNegativeLabel(String negativeLabel) {
        this.negativeLabel = negativeLabel;
        if (!isViewCreated()) {
            return this;
        }

        if (negativeLabel != null) {
            negativeButton.setText(negativeLabel);
        }

        negativeButton.setVisibility(negativeLabel != null? View.VISIBLE : View.GONE);

        setButtonLayout();

        return this;
    }

    public MessageDialog showProgress(boolean show) {
        this.showProgress = show;
        if (!isViewCreated()) {
            return this;
        }
        progressBar.setVisibility(show? View.VISIBLE : View.GONE);

        return this;
    }

    private void initializeViews() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onDialogPositive(MessageDialog.this, tag);
                }
                // Dismisses whether or not a listener is set, after the listener has run.
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onDialogNegative(MessageDialog.this, tag);
                }
                dismiss();
            }
        });

        // Applies values set before the views existed, or restored from saved state; each setter
        // stores the same value again, so only the views change.
        setTitle(title);
        setMessage(message);
        setPositiveLabel(positiveLabel);
        setNegativeLabel(negativeLabel);
        showProgress(showProgress);
        setNoti(noti);
    }

    /**
     * The negative button stands in for all views: it is found together with the rest in
     * onCreateView, so non-null means every setter may touch its views.
     */
    private boolean isViewCreated() {
        return negativeButton != null;
    }

    private void setButtonLayout() {
        // The bar is hidden only when both labels are null; an empty label still shows its button.
        buttonLayout.setVisibility(positiveLabel == null && negativeLabel == null? View.GONE : View.VISIBLE);
    }
}
