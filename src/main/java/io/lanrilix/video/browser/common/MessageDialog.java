/*
 * Shows a message dialog with a title, message, notice text, progress bar and two buttons, all
 * driven by fields in this class. Each setter stores its value and returns this for chaining. When
 * the views are not bound yet it stops there, and initializeViews later replays every stored value
 * once onCreateView has looked the views up. The six values are written to the saved state bundle
 * and read back in onCreate, so a recreated dialog shows the same content. A button tap notifies
 * its listener, if one is set, and then dismisses the dialog.
 */
package io.lanrilix.video.browser.common;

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

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseDialogFragment;

public class MessageDialog extends BaseDialogFragment {
	
	public static final String TAG = "MessageDialog";
	
	/**
	 * Bundle keys for the six content fields; onSaveInstanceState and onCreate must use the same
	 * key for each field.
	 */
	private static final String TAG_TITLE = "title";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_POSITIVE_LABEL = "positive_label";
	private static final String TAG_NEGATIVE_LABEL = "negative_label";
	private static final String TAG_SHOW_PROGRESS = "show_progress";
	private static final String TAG_NOTI = "noti";
	
	private String title;
	private String message;
	private String positiveLabel;
	private String negativeLabel;
	private boolean showProgress;
	private String noti;
	
	/* UI */
	private TextView titleText;
	private LinearLayout titleLayout;
	private TextView messageText;
	private ProgressBar progressBar;
	private View buttonLayout;
	private Button positiveButton;
	private Button negativeButton;
	
	private TextView notiText;
	
	public static MessageDialog newInstance(String title) {
		MessageDialog dlg = new MessageDialog();
		dlg.createArguments(title);
		return dlg;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance takes its content from the bundle, while a new one keeps whatever
		// the setters stored before this point.
		if(savedInstanceState != null) {
			title = savedInstanceState.getString(TAG_TITLE);
			message = savedInstanceState.getString(TAG_MESSAGE);
			positiveLabel = savedInstanceState.getString(TAG_POSITIVE_LABEL);
			negativeLabel = savedInstanceState.getString(TAG_NEGATIVE_LABEL);
			showProgress = savedInstanceState.getBoolean(TAG_SHOW_PROGRESS);
			noti = savedInstanceState.getString(TAG_NOTI);
		} else {
			
			// An empty title, unlike null, keeps titleText visible but hides titleLayout in
			// setTitle.
			if (title == null) {
				title = "";
			}
			
		}

	}
	
	@Override
	public int getLayoutId() {
		return R.layout.dialog_message;
	}

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		titleText = fv(R.id.text_dlg_title);
		titleLayout = fv(R.id.layout_dlg_title);
		messageText = fv(R.id.text_message);
		progressBar = fv(R.id.progress);
		buttonLayout = fv(R.id.layout_button);
		positiveButton = fv(R.id.button_positive);
		negativeButton = fv(R.id.button_negative);
		
		notiText = fv(R.id.text_noti);
		
		initializeViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// On phones the dialog is widened to 80 percent of the display width, for example 1080
		// pixels gives 864; tablets skip this step.
		if(false == Util.isTablet(getActivity())) {
			WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			int window_width = metrics.widthPixels;
			int dialog_width = (int) (window_width * 0.8f);
			
			WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
			lp.width = dialog_width;
			getDialog().getWindow().setAttributes(lp);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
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
		// Before onCreateView the views are null, so only the field is set and initializeViews
		// applies it later.
		if(!isViewCreated()) {
			return this;
		}
		if(title != null) {
			titleText.setText(title);
		}
		
		// A null title hides the text view, while an empty one leaves it visible but hides the
		// whole title layout through TextUtils.isEmpty.
		titleText.setVisibility(title != null ? View.VISIBLE : View.GONE);
		titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		
		return this;
	}
	
	public MessageDialog setMessage(String message) {
		this.message = message;
		if(!isViewCreated()) {
			return this;
		}
		
		// Null is shown as empty text rather than hiding the message view.
		messageText.setText(message == null ? "" : message);
		return this;
	}
	
	public MessageDialog setNoti(String noti) {
		this.noti = noti;
		if(!isViewCreated()) {
			return this;
		}
		if(noti != null) {
			notiText.setText(noti);
		}	
		notiText.setVisibility(noti != null ? View.VISIBLE : View.GONE);
		
		return this;
	}
	
	public MessageDialog setPositiveLabel(String label) {
		positiveLabel = label;
		if(!isViewCreated()) {
			return this;
		}
		if(label != null) {
			positiveButton.setText(label);
		}
		
		// A null label hides this button, and setButtonLayout then hides the whole row if the
		// other label is null too.
		positiveButton.setVisibility(label != null ? View.VISIBLE : View.GONE);
		setButtonLayout();
		return this;
	}
	
	public MessageDialog setNegativeLabel(String label) {
		negativeLabel = label;
		if(!isViewCreated()) {
			return this;
		}
		if(label != null) {
			negativeButton.setText(label);
		}
		negativeButton.setVisibility(label != null ? View.VISIBLE : View.GONE);
		setButtonLayout();
		return this;
	}
	
	public MessageDialog showProgress(boolean showProgress) {
		this.showProgress = showProgress;
		if(!isViewCreated()) {
			return this;
		}
		progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		return this;
	}
	
	/**
	 * Must run after every view is looked up, since the setters it calls use the views without
	 * null checks once isViewCreated is true.
	 */
	private void initializeViews() {
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(positiveListener != null) {
					positiveListener.onDialogPositive(MessageDialog.this, tag);
				}
				// Dismisses after the listener returns, whether or not a listener is set.
				MessageDialog.this.dismiss();
				
			}
		});
		
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(negativeListener != null) {
					negativeListener.onDialogNegative(MessageDialog.this, tag);
				}
				MessageDialog.this.dismiss();
			}
		});
		
		setTitle(title);
		setMessage(message);
		setPositiveLabel(positiveLabel);
		setNegativeLabel(negativeLabel);
		showProgress(showProgress);
		setNoti(noti);
	}
	
	/**
	 * negativeButton stays null until onCreateView assigns it, so it marks whether the views are
	 * bound.
	 */
	private boolean isViewCreated() {
		return negativeButton != null;
	}
	
	private void setButtonLayout() {
		// The row stays visible while at least one label is non-null.
		boolean bVisible = !(positiveLabel == null && negativeLabel == null);
		buttonLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
	}
}
