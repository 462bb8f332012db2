/*
 * Plays a rewarded video ad full screen, using a media player and a bitmap looked up by keys
 * passed in the launching intent, and reports its lifecycle through a static listener that must be
 * set with setRewardAtomListener before the activity starts. onCreate picks a landscape or
 * portrait layout, rewires its constraints and installs listeners, but playback and the two
 * countdown timers only start once the texture surface becomes available. The remaining-time
 * label, the delayed close button and the mute state are driven by those timers and the ringer
 * mode. videoPause and videoRestart pause and resume them together from onPause, onResume and the
 * back dialog. Closing goes through onBackPressed, which either asks to skip or reports
 * completion, and onDestroy releases the player and drops both cached entries.
 */
package com.prilatec.adapter.fnc.reward.adop;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.adapter.fnc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RewardAtomActivity extends Activity {

	/**
	 * Static so the caller can register it before launch; every callback in this class
	 * dereferences it without a null check, so it must be set first.
	 */
	private static RewardAtomListener mRewardAtomListener;
	/**
	 * isMute mirrors the sound button icon and the player volume; the sound button sets it, and so
	 * does audioStatus, which runs again on every restart and replaces the user's choice.
	 */
	boolean isMute = false, start = true;
	private RewardAtomEntry rewardAtomEntry;
	private AudioManager audioManager;
	private String mediaUuid;
	private FrameLayout adopIcon;

	private ConstraintLayout mainArea;
	private ConstraintLayout bottomArea;
	private ConstraintLayout closeArea;

	private TextView appNameView, contentView,remeinTimeTxt;

	private ImageView appIconImgView;
	private ImageButton closeBtn;
	private ImageButton soundBtn;
	private Button linkBtn;
	private CountDownTimer mCountDownTimerForDuration;
	private CountDownTimer mCountDownTimerForExitBtn;
	private boolean isAnimationRunning = false;

	private CustomTextureView textureView;
	private MediaPlayer mediaPlayer;
	private RewardMediaMap rewardMediaMap;
	/**
	 * Remaining playback time in ms, recomputed on each tick of the duration timer and used as the
	 * length of the new timer when playback restarts.
	 */
	private long saveTimerForDuration =0;
	/**
	 * Remaining ms of the close-button delay, taken from the latest tick so a restart continues
	 * the countdown instead of starting over.
	 */
	private long saveTimerForExitBtn =0;
	/**
	 * Suffix appended to the remaining seconds, read once from the label's layout text before any
	 * tick overwrites it.
	 */
	private String byLanguageStr;
	/**
	 * Set by completion or by a playback error; it decides whether back or close asks to skip or
	 * reports completion, and it stops onResume from restarting playback.
	 */
	private boolean isVideoComplete = false;
	/**
	 * Becomes true on the first onPause, so the first onResume after onCreate does not restart;
	 * the initial start comes from the surface callback instead.
	 */
	private boolean restartStanBy = false;
	public static Context mContext;
	private String imageName ="";
	@Override
	public void onBackPressed() {
		// Before completion, back opens a non-cancelable confirm dialog and pauses video and
		// timers while it is shown.
		if (!isVideoComplete){
			final Dialog dialog = new Dialog(RewardAtomActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.atom_dialog_close);
			Button dialogNegativeBtn = (Button) dialog.findViewById(R.id.dialogNegativeBtn);
			Button dialogPositiveBtn = (Button) dialog.findViewById(R.id.dialogPositiveBtn);
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			videoPause();
			dialogNegativeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Skip path: reports skip and then close, logs "sk" and finishes.
					mRewardAtomListener.onSkippedAd();
					mRewardAtomListener.onCloseAd();
					RewardedVideoAtom.requestAtomVideoLog("sk");
					RewardAtomActivity.this.finish();
					dialog.dismiss();
				}
			});
			dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Continue path resumes playback and rebuilds both timers from the saved
					// remaining times.
					videoRestart();
					dialog.dismiss();
				}
			});
		}
		// A separate check rather than else; the first branch does not change isVideoComplete, so
		// only one branch runs per call. Completion is reported before close.
		if(isVideoComplete){
			mRewardAtomListener.onCompleteAd();
			RewardedVideoAtom.requestAtomVideoLog("cp");
			mRewardAtomListener.onCloseAd();
			RewardAtomActivity.this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			Intent intent = getIntent();
			// The intent carries the serialized entry under "adcode" and the keys of the cached
			// image and player under "image" and "player"; a missing entry throws on getAdr, and
			// the catch below finishes the activity.
			rewardAtomEntry = (RewardAtomEntry) intent.getSerializableExtra("adcode");
			imageName = intent.getStringExtra("image");
			mediaUuid = intent.getStringExtra("player");
			mediaPlayer = rewardMediaMap.getInstance(mediaUuid,mediaPlayer);
			mContext = this;

			// "L" selects the landscape layout with sensor landscape; any other value, including
			// empty, falls back to portrait.
			if (rewardAtomEntry.getAdr().equals("L")) {
				setContentView(R.layout.atom_reward_landscape);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setContentView(R.layout.atom_reward_portrait);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}


			mainArea = (ConstraintLayout) findViewById(R.id.mainArea);
			bottomArea = (ConstraintLayout) findViewById(R.id.bottomArea);
			closeArea = (ConstraintLayout) findViewById(R.id.closeArea);
			textureView = (CustomTextureView) findViewById(R.id.adMedia);

			appIconImgView = (ImageView) findViewById(R.id.appIconImg);
			appNameView = (TextView) findViewById(R.id.appNameTxt);
			contentView = (TextView) findViewById(R.id.contentTxt);
			soundBtn = (ImageButton) findViewById(R.id.soundBtn);
			remeinTimeTxt = (TextView) findViewById(R.id.remeinTimeTxt);
			// Captured before the duration timer starts, since each tick replaces this text.
			byLanguageStr = (String) remeinTimeTxt.getText();

			linkBtn = (Button) findViewById(R.id.linkBtn);
			closeBtn = (ImageButton) findViewById(R.id.closeBtn);
			adopIcon = (FrameLayout) findViewById(R.id.iv_adop_icon);

			linkBtn.setText(rewardAtomEntry.getAbt());
			appNameView.setText(rewardAtomEntry.getAnm());

			// In landscape the info bar overlays the video and is slid away, so tapping the video
			// brings it back through moveDownAnimation; portrait keeps the bar below the video and
			// also fills the description text.
			if (rewardAtomEntry.getAdr().equals("L")) {
				initLandscapeLayout();
				textureView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moveDownAnimation(bottomArea);
					}
				});
			} else {
				initPortraitLayout();
				contentView.setText(rewardAtomEntry.getAdc());
			}
			setAdImage(imageName, appIconImgView);
			RewardedVideoAtom.requestAtomVideoLog("st");
			// Everything that needs the surface runs here: sizing, wiring the surface into the
			// player, starting both timers, the open callback and playback.
			textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					textureView.setAspectRatio(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
					Surface s = new Surface(surface);
					mediaPlayer.setSurface(s);
					CountDownTimnerForDuration(mediaPlayer.getDuration());
					// The close delay comes from getAsk in seconds, e.g. "5" gives 5000 ms; a
					// non-numeric value makes parseInt throw inside this callback.
					CountDownTimerForExitBtn(Integer.parseInt(rewardAtomEntry.getAsk()) * 1000);
					if (rewardAtomEntry.getAdr().equals("L")){
						// Shows the landscape info bar briefly when playback begins.
						moveDownAnimation(bottomArea);
					}

					mRewardAtomListener.onOpenAd();
					mediaPlayer.start();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// The focus request uses AudioFocusRequest, which exists only from Android
						// O.
						audioFocusON();
					}
					// Ringer-based mute is applied after start so the icon and volume match the
					// device state.
					audioStatus(RewardAtomActivity.this, mediaPlayer, soundBtn);
					start = false;
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {

				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {

					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnPreparedListener");
				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Completion marks the ad done before showing the ending card, so the card's
					// close button takes the completion branch of onBackPressed.
					isVideoComplete = true;
					endingCardPop(appIconImgView);
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnCompletionListener");
				}
			});


			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "RewardAtomAcivity mediaPlayer setOnErrorListener");
					// On a playback error the close button unlocks at once and the ad counts as
					// completed; returning true marks the error handled, so the completion
					// listener and ending card do not follow.
					closeBtn.setEnabled(true);
					closeBtn.setImageResource(R.drawable.ic_close);
					isVideoComplete = true;
					return true;
				}
			});

			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "Close Button Event");
					// Close shares the back logic, so what it does depends on isVideoComplete.
					onBackPressed();
				}
			});

			linkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "link Button Event");
					// Opens the URL from parseClickUrl in an external viewer, then reports the
					// click; this activity stays underneath, and onPause pauses playback
					// meanwhile.
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(parseClickUrl(rewardAtomEntry)));
					startActivity(browser);
					mRewardAtomListener.onClickAd();
				}
			});

			soundBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles between zero and full volume on both channels, keeping the icon and
					// isMute in step.
					if (!isMute) {
						FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "sound Button click off");
						//muteIn
						soundBtn.setImageResource(R.drawable.ic_sound_off);
						mediaPlayer.setVolume(0f, 0f);
						isMute = true;
					} else { //muteOut
						FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "sound Button click on");
						soundBtn.setImageResource(R.drawable.ic_sound_on);
						mediaPlayer.setVolume(1f, 1f);
						isMute = false;
					}
				}
			});

			adopIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Opens a fixed web page; playback state is not touched here, only by the
					// resulting onPause.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bidmad.net/privacy_policy.html"));
					startActivity(intent);

				}
			});
		} catch (Exception e) {
			// Any failure during setup ends the activity without calling the listener.
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Looks up the cached bitmap by the image key; if the lookup throws, the error is logged and
	 * the view is left unchanged.
	 */
	private void setAdImage(String imagePath,ImageView view) {
		try {
			Bitmap b = rewardMediaMap.getInstance(imagePath,(Bitmap) null);
			view.setImageBitmap(b);
		}catch (Exception e){
			e.getStackTrace();
			FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "setAdImage error : " +e.getMessage());
		}

	}

	/**
	 * Portrait: the main area stacks the video above the info area, pins the close area top-right,
	 * the sound button top-left and the icon bottom-right. Inside the info area the icon, name and
	 * description stack downward with the link button at the bottom. Each set is cloned from the
	 * inflated layout, so only these connections change.
	 */
	private void initPortraitLayout() {
		int videoViewId = textureView.getId();
		int bottomAreaId = bottomArea.getId();
		int appIconImgViewId = appIconImgView.getId();
		int appNameViewId = appNameView.getId();
		int contentViewId = contentView.getId();
		int linkBtnId = linkBtn.getId();
		int closeAreaId = closeArea.getId();
		int remeinTimeTxtId = remeinTimeTxt.getId();
		int closeBtnId = closeBtn.getId();
		int soundBtnId = soundBtn.getId();
		int adopIconId = adopIcon.getId();
		ConstraintSet mainAreaSet = new ConstraintSet();
		ConstraintSet bottomAreaSet = new ConstraintSet();
		ConstraintSet closeAreaSet = new ConstraintSet();


		mainAreaSet.clone(mainArea);
		mainAreaSet.connect(videoViewId, ConstraintSet.BOTTOM, bottomAreaId, ConstraintSet.TOP);
		mainAreaSet.connect(videoViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(videoViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		mainAreaSet.connect(videoViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
		// The weight takes effect because the video and bottom area are chained top to bottom,
		// letting the video take the height the info area leaves.
		mainAreaSet.setVerticalWeight(videoViewId, 1);

		mainAreaSet.connect(bottomAreaId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		mainAreaSet.connect(bottomAreaId, ConstraintSet.TOP, videoViewId, ConstraintSet.BOTTOM);
		mainAreaSet.connect(bottomAreaId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		mainAreaSet.connect(bottomAreaId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		mainAreaSet.connect(closeAreaId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(closeAreaId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		mainAreaSet.connect(soundBtnId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(soundBtnId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		mainAreaSet.connect(adopIconId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		mainAreaSet.connect(adopIconId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

		bottomAreaSet.clone(bottomArea);
		// The icon is anchored above the link button, while the name and description hang below
		// the icon.
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.BOTTOM, linkBtnId, ConstraintSet.TOP);
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		bottomAreaSet.connect(appNameViewId, ConstraintSet.TOP, appIconImgViewId, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(appNameViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		bottomAreaSet.connect(appNameViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		bottomAreaSet.connect(contentViewId, ConstraintSet.TOP, appNameViewId, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(contentViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		bottomAreaSet.connect(contentViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		bottomAreaSet.connect(linkBtnId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(linkBtnId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		bottomAreaSet.connect(linkBtnId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		closeAreaSet.clone(closeArea);
		// The timer text and close button are chained horizontally, so the text sits left of the
		// button, the same as in landscape.
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.RIGHT, closeBtnId, ConstraintSet.LEFT);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		closeAreaSet.connect(closeBtnId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		closeAreaSet.connect(closeBtnId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		closeAreaSet.connect(closeBtnId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		closeAreaSet.connect(closeBtnId, ConstraintSet.LEFT, remeinTimeTxtId, ConstraintSet.RIGHT);
		mainAreaSet.applyTo(mainArea);

		bottomAreaSet.applyTo(bottomArea);

		closeAreaSet.applyTo(closeArea);
	}

	/**
	 * Landscape: the video fills the main area and the info bar is pinned to the bottom across the
	 * video's width, overlapping it. The icon and name sit on the left and the link button on the
	 * right of one row. This layout has no description row, so contentView is left unconstrained
	 * here.
	 */
	private void initLandscapeLayout() {
		int videoViewId = textureView.getId();
		int bottomAreaId = bottomArea.getId();
		int appIconImgViewId = appIconImgView.getId();
		int appNameViewId = appNameView.getId();
		int linkBtnId = linkBtn.getId();
		int closeAreaId = closeArea.getId();
		int remeinTimeTxtId = remeinTimeTxt.getId();
		int closeBtnId = closeBtn.getId();
		int soundBtnId = soundBtn.getId();
		int adopIconId = adopIcon.getId();
		ConstraintSet mainAreaSet = new ConstraintSet();
		ConstraintSet bottomAreaSet = new ConstraintSet();
		ConstraintSet closeAreaSet = new ConstraintSet();


		mainAreaSet.clone(mainArea);
		mainAreaSet.connect(videoViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		mainAreaSet.connect(videoViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(videoViewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		mainAreaSet.connect(videoViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		mainAreaSet.connect(bottomAreaId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		mainAreaSet.connect(bottomAreaId, ConstraintSet.RIGHT, videoViewId, ConstraintSet.RIGHT);
		mainAreaSet.connect(bottomAreaId, ConstraintSet.LEFT, videoViewId, ConstraintSet.LEFT);

		mainAreaSet.connect(closeAreaId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(closeAreaId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		mainAreaSet.connect(soundBtnId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		mainAreaSet.connect(soundBtnId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		mainAreaSet.connect(adopIconId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		mainAreaSet.connect(adopIconId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

		bottomAreaSet.clone(bottomArea);
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		bottomAreaSet.connect(appIconImgViewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		bottomAreaSet.connect(appNameViewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(appNameViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		bottomAreaSet.connect(appNameViewId, ConstraintSet.LEFT, appIconImgViewId, ConstraintSet.RIGHT);

		bottomAreaSet.connect(linkBtnId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		bottomAreaSet.connect(linkBtnId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		bottomAreaSet.connect(linkBtnId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);

		closeAreaSet.clone(closeArea);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.RIGHT, closeBtnId, ConstraintSet.LEFT);
		closeAreaSet.connect(remeinTimeTxtId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);

		closeAreaSet.connect(closeBtnId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
		closeAreaSet.connect(closeBtnId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
		closeAreaSet.connect(closeBtnId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
		closeAreaSet.connect(closeBtnId, ConstraintSet.LEFT, remeinTimeTxtId, ConstraintSet.RIGHT);

		mainAreaSet.applyTo(mainArea);
		bottomAreaSet.applyTo(bottomArea);
		closeAreaSet.applyTo(closeArea);
	}



	/**
	 * Called from the completion listener: hides the timer area and sound button, then opens a
	 * full-screen, non-cancelable card with the same icon, name and button text.
	 */
	public void endingCardPop(ImageView aI) {

		closeArea.setVisibility(View.GONE);

		soundBtn.setVisibility(View.INVISIBLE);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.atom_dialog_endingcard);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView iconImageView = (ImageView) dialog.findViewById(R.id.iv_icon);
		TextView appNameView = (TextView) dialog.findViewById(R.id.tv_appname);
		Button clickBtn = (Button) dialog.findViewById(R.id.btn_click);
		ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);


		if (aI != null) {
			// Copies the bitmap already shown in the icon view, which setAdImage set earlier.
			iconImageView.setImageBitmap(((BitmapDrawable) aI.getDrawable()).getBitmap());
		}

		if (rewardAtomEntry != null) {
			clickBtn.setText(rewardAtomEntry.getAbt());
			appNameView.setText(rewardAtomEntry.getAnm());
		}

		dialog.setCancelable(false);
		dialog.show();

		clickBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Delegates to the link button so URL opening and the onClickAd callback stay in
				// one place.
				linkBtn.callOnClick();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isVideoComplete is already true here, so this reports completion and finishes.
				onBackPressed();
			}
		});
	}

	public static void setRewardAtomListener(RewardAtomListener listener) {
		mRewardAtomListener = listener;
	}

	// Slides the view in, then hides it again after a short delay
	private void moveDownAnimation(View view) {
		// The flag blocks overlapping runs; it clears only when the hide animation ends, so taps
		// during the 1 s slide-in, 2 s hold and 1 s slide-out, about 4 s in all, are ignored.
		if (!isAnimationRunning) {
			isAnimationRunning = true;

			// Clearing the listener keeps the previous run's end listener from firing on this
			// slide-in; translationY 0 is the view's laid-out position.
			view.animate().translationY(0).setDuration(1000).setStartDelay(0).setListener(null).withEndAction(new Runnable() {

				@Override
				public void run() {
					// Slides down by the view's own height, which moves it past the bottom edge it
					// is pinned to.
					view.animate().translationY(view.getHeight()).setDuration(1000).setStartDelay(2000).setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							isAnimationRunning = false;

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
				}
			});
		}
	}

	/**
	 * Shows the remaining-time label and ticks every second for the given length. The label comes
	 * from the player position rather than the timer's own remaining value, so it stays in step
	 * with the video after pauses.
	 */
	private void CountDownTimnerForDuration(long time) {
		remeinTimeTxt.setVisibility(View.VISIBLE);
		mCountDownTimerForDuration = new CountDownTimer(time,1000){

			@Override
			public void onTick(long l) {
				// E.g. duration 30000 and position 12500 give 17500, shown as "17" plus the suffix
				// and saved for restarts.
				saveTimerForDuration = mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition();
				if (saveTimerForDuration >= 0) {
					remeinTimeTxt.setText(saveTimerForDuration / 1000 + byLanguageStr);

					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "video restart saveTimerForDuration : " + mediaPlayer.getCurrentPosition());
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "video restart getDuration : " + mediaPlayer.getDuration());
					// In the last second the label is hidden and the close area background
					// cleared, just before the ending card appears.
					if (saveTimerForDuration < 1000) {
						remeinTimeTxt.setVisibility(View.GONE);
						closeArea.setBackground(new ColorDrawable(Color.TRANSPARENT));
					}
				}
			}

			@Override
			public void onFinish() {
			}
		}.start();

	}

	/**
	 * Disables close for the given time and re-enables it with the close icon when the timer
	 * finishes; every call, including those from restarts, disables it again first.
	 */
	private void CountDownTimerForExitBtn(long time) {
		closeBtn.setEnabled(false);
		mCountDownTimerForExitBtn = new CountDownTimer(time,1000){

			@Override
			public void onTick(long l) {
				// Keeps the latest remaining ms so videoRestart can resume the countdown.
				saveTimerForExitBtn = l;
			}

			@Override
			public void onFinish() {
				closeBtn.setImageResource(R.drawable.ic_close);
				closeBtn.setEnabled(true);
			}
		}.start();

	}

	private void timerPause(){
		// Timers only exist once the video surface has become available
		if (mCountDownTimerForDuration != null) {
			mCountDownTimerForDuration.cancel();
		}
		if (mCountDownTimerForExitBtn != null) {
			mCountDownTimerForExitBtn.cancel();
		}
	}

	/**
	 * Pauses the player only if it is playing, but always cancels the timers, so the saved
	 * remaining times freeze at their last tick.
	 */
	private void videoPause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			timerPause();
			}
	}

	/**
	 * Restarts the player and builds new timers from the saved times, e.g. 17500 ms of video and
	 * 2000 ms of close delay left; audio focus and ringer-based mute are applied again.
	 */
	private void videoRestart() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			CountDownTimnerForDuration(saveTimerForDuration);
			CountDownTimerForExitBtn(saveTimerForExitBtn);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				audioFocusON();
			}
			audioStatus(this, mediaPlayer, soundBtn);
		}
	}

	/**
	 * Sets mute from the device state. A silent or vibrate ringer, or a music stream volume of 0,
	 * mutes the player and shows the off icon. A normal ringer with volume 1 or more plays at full
	 * volume.
	 */
	public void audioStatus(Context context, MediaPlayer vv, ImageView mV) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_VIBRATE:
			case AudioManager.RINGER_MODE_SILENT:
				FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus VIBRATE or SILENT");
				isMute = true;
				mV.setImageResource(R.drawable.ic_sound_off);
				vv.setVolume(0f, 0f);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				int mediavolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "media volume : " + mediavolume);
				if (mediavolume < 1) {
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus RINGER_MODE_NORMAL < 1");
					isMute = true;
					mV.setImageResource(R.drawable.ic_sound_off);
					vv.setVolume(0f, 0f);
				} else {
					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "audioStatus RINGER_MODE_NORMAL >= 1");
					isMute = false;
					mV.setImageResource(R.drawable.ic_sound_on);
					vv.setVolume(1f, 1f);
				}
				break;
		}
	}

	/**
	 * Fills the format string's fifteen placeholders in order from the entry's fields, with a
	 * fixed "video" as the type. The last parameter is the URL-encoded value of getAck, so
	 * reserved characters in it cannot split the query; the other fields are inserted as they are.
	 */
	private static String parseClickUrl(RewardAtomEntry rewardAtomEntry) {
		String eencod = null;
		try {
			eencod = URLEncoder.encode(rewardAtomEntry.getAck(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "ADOP Atom Reward parseClickUrl : " + e.toString());
		}
		String rtMacro = String.format("https://dsp.adop.cc/serving/c?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&adt=%s&rg=%s&r=%s", rewardAtomEntry.getUi() // user id
						, rewardAtomEntry.getGi() // group id
						, rewardAtomEntry.getCi() // campaign id
						, rewardAtomEntry.getCmi()
						, rewardAtomEntry.getTi()
						, rewardAtomEntry.getIi()
						, rewardAtomEntry.getIgi()
						, rewardAtomEntry.getArea_idx() // area idx
						, rewardAtomEntry.getTp()
						, rewardAtomEntry.getTar_price_agency()
						, rewardAtomEntry.getTar_price_fee()
						, rewardAtomEntry.getTar_price_adop()
						, "video" // type value(gif, image, video)
						, rewardAtomEntry.getTr()
						, eencod
		);

		return rtMacro;

	}
	/**
	 * Focus changes are only logged; losing focus neither pauses playback nor lowers the volume.
	 */
	AudioManager.OnAudioFocusChangeListener listeneraudio =
			new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

					FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "focusChange = " + focusChange);
					switch (focusChange) {
						case AudioManager.AUDIOFOCUS_LOSS:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
						case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
							FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "abandonAudioFocus = ");
							break;
						case AudioManager.AUDIOFOCUS_GAIN:
						case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
						case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
							FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08","AUDIOFOCUS_GAIN = ");
							break;
					}
				}
			};
	/**
	 * Requests transient focus for media playback and accepts a delayed grant. The result code is
	 * logged but not checked, so playback continues either way. The manager is kept in the field
	 * so onDestroy can abandon focus.
	 */
	public void audioFocusON(){
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.build();
		AudioFocusRequest focusRequest =
				new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
						.setAudioAttributes(audioAttributes)
						.setAcceptsDelayedFocusGain(true)
						.setOnAudioFocusChangeListener(listeneraudio)
						.build();
		int res = audioManager.requestAudioFocus(focusRequest);
		FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08","focusReqest = " + res);
	}
	@Override
	protected void onDestroy() {
		// Abandons the focus registered with listeneraudio, releases the player and removes the
		// player and image entries from the shared map by the keys from the intent.
		super.onDestroy();
		if(audioManager!=null) {
			audioManager.abandonAudioFocus(listeneraudio);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			rewardMediaMap.mediaRemove(mediaUuid);
		}
		// imageName starts as "" but takes the intent value, which is null when the extra is
		// absent.
		if(imageName!=null){

			rewardMediaMap.imageRemove(imageName);
		}
	}

	@Override
	protected void onPause() {
		// Pausing the activity, for example by opening the link, pauses the video and timers and
		// arms the restart.
		super.onPause();
		videoPause();
		restartStanBy = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only after a pause and only while the ad is unfinished, so neither the ending
		// card nor an error state restarts playback.
		if (restartStanBy&&!isVideoComplete) {
			videoRestart();
		}
	}
}
