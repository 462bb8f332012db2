/*
 * Loads an AppLovin interstitial for a BaseInterstitial host. loadInterstitial stores the host,
 * options and ids, rejects an empty ad code, gets an SDK instance keyed by that code, applies
 * consent and age settings and starts SDK initialization. The ad is only requested in the
 * initialization callback, through appLovinAdLoad, which builds the ad dialog, attaches the four
 * listener fields and asks the ad service for the next ad for the zone. A received ad is kept in
 * currentAd and the host shows it or is told it is ready. Show renders currentAd in the dialog,
 * and hiding the ad sends loadClose to the host.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

/**
 * InterstitialApplovin
 * Interstitial adapter for AppLovin
 */
public class InterstitialApplovin {
	private BaseInterstitial mInterstitial;
	private ARPMEntry mLabelEntry;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	/**
	 * Set only after the ad code passes the empty check, and used again by appLovinAdLoad once
	 * initialization completes.
	 */
	private AppLovinSdk appLovinSdk;
	/**
	 * Created in appLovinAdLoad, so it stays null until SDK initialization finishes and a zone id
	 * is present, and until then Show does nothing.
	 */
	private AppLovinInterstitialAdDialog appLovinInterstitial;
	private String APP_ID = null;
	private String ZONE_ID = null;
	private Activity mActivity;
	/**
	 * Set by adReceived; this is the ad that Show passes to showAndRender.
	 */
	private AppLovinAd currentAd;
	private int retryAttempt;


	/**
	 * Returns an empty string after reporting TYPE_FAIL when the ad code is empty, and otherwise a
	 * fixed identifier. The identifier is returned before any ad result, which arrives later
	 * through the listeners.
	 */
	public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption option, ARPMEntry labelEntry) {
		mInterstitial = interstitial;
		adOpt = option;
		mLabelEntry = labelEntry;

		APP_ID = entry.getAdcode();
		ZONE_ID = entry.getPubid();

		mActivity = mInterstitial.getCurrentActivity();

		// An empty ad code fails at once, without the SDK being touched or any listener being
		// registered.
		if (APP_ID.equals("")) {
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "appLovinAdLoad loadFailed unUsable App id");
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			return "";
		}
		AppLovinSdkSettings settings = new AppLovinSdkSettings(mActivity.getApplicationContext());
		appLovinSdk = AppLovinSdk.getInstance(APP_ID,settings,mActivity.getApplicationContext());
		Consent mConsent = new Consent(mInterstitial.getContext());
		AppLovinPrivacySettings privacySettings = new AppLovinPrivacySettings();
		// Consent mapping: isInfoUse true with GDPR status UNUSE sets consent false; isInfoUse
		// true with any other status sets it true; isInfoUse false sets it false.
		if (mConsent.isInfoUse()) {
			if (mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
				privacySettings.setHasUserConsent(false,mActivity.getApplicationContext());
			} else {
				privacySettings.setHasUserConsent(true,mActivity.getApplicationContext());
			}
		} else {
			privacySettings.setHasUserConsent(false,mActivity.getApplicationContext());
		}
		// The age-restricted flag mirrors isChildDirected and is written explicitly in both cases.
		if (adOpt.isChildDirected()) {
			privacySettings.setIsAgeRestrictedUser(true,mActivity.getApplicationContext());
		} else {
			privacySettings.setIsAgeRestrictedUser(false,mActivity.getApplicationContext());
		}
		// Loading is deferred to this callback, so appLovinAdLoad runs only after the SDK reports
		// that it is initialized.
		appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
				LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "onsdkInitialized ");
				appLovinAdLoad();
			}
		});
		return "b45c4d16-fa13-11e9-9e1d-02c31b446301";
	}

	private void appLovinAdLoad() {
			try {
				// An empty zone id is reported as TYPE_FAIL, and so is any exception thrown while
				// the dialog is built or the ad is requested.
				if (!ZONE_ID.equals("")) {
					appLovinInterstitial = AppLovinInterstitialAd.create(appLovinSdk, mActivity);
					appLovinInterstitial.setAdLoadListener(appLovinAdLoadListener);
					appLovinInterstitial.setAdDisplayListener(appLovinAdDisplayListener);
					appLovinInterstitial.setAdClickListener(appLovinAdClickListener);
					appLovinInterstitial.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener);
					// The same load listener is set on the dialog and passed to the ad service, so
					// a result from either path reaches the handlers below.
					appLovinSdk.getAdService().loadNextAdForZoneId(ZONE_ID, appLovinAdLoadListener);

				} else {
					LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "interstitial loadFailed unUsuable Zoneid");
					mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
				}
			} catch (Exception e){
				LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "interstitial loadFailed : " + e.getMessage());
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
	}

	public AppLovinAdLoadListener appLovinAdLoadListener= new AppLovinAdLoadListener() {
		@Override
		public void failedToReceiveAd(int errorCode) {
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "onAdLoadFailed errorCode: " + errorCode);
			//No fillcode 204
			if(errorCode == 204){
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			}else {
				mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}
		@Override
		public void adReceived(AppLovinAd ad) {
			currentAd = ad;
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301","interstitial AD loaded");
			// The host gets this adapter's identifier first and is then, with isDirect, asked to
			// show at once, or otherwise told the ad is loaded.
			mInterstitial.nSuccesCode = "b45c4d16-fa13-11e9-9e1d-02c31b446301";
			if (adOpt.isDirect()) {
				mInterstitial.show();
			} else {
				mInterstitial.loadAd();
			}
		}
	};

	public AppLovinAdDisplayListener appLovinAdDisplayListener= new AppLovinAdDisplayListener() {
		/**
		 * This method is invoked when an ad is displayed.
		 */
		@Override
		public void adDisplayed(AppLovinAd ad) {
			LogUtil.write_Log("AppLovin : ", "onAdDisplayed");
		}

		/**
		 * This method is invoked when an ad dialog is being hidden.
		 */
		@Override
		public void adHidden(AppLovinAd ad) {
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "onAdHidden");
			// Hiding the ad is the only display event that reaches the host, as loadClose;
			// displaying, clicking and video playback only log.
			mInterstitial.loadClose();
		}
	};
	
	public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
		/**
		 * This method is invoked when an ad is clicked.
		 */
		@Override
		public void adClicked(AppLovinAd ad) {
			LogUtil.write_Log("AppLovin : ", "onAdClicked");
		}
	};

	public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
		/**
		 * This method is invoked right before a video ad starts playing.
		 */
		@Override
		public void videoPlaybackBegan(AppLovinAd ad) {
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "videoPlaybackBegan");
		}

		/**
		 * This method is invoked when a video ad playback has ended.
		 * @param ad - An AppLovinAd object containing information about the ad.
		 * @param percentViewed - The percentage of the video that was shown.
		 * @param wasFullyViewed - Whether the video was viewed all the way through to completion.
		 */
		@Override
		public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean wasFullyViewed) {
			LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "videoPlaybackEnded");
		}
	};

	public void Show() {
		// Both the dialog and the host's loaded state are required, and the host is loaded only
		// after adReceived. With both in place, currentAd is rendered, the host is notified and
		// the label is drawn.
		if (appLovinInterstitial != null && mInterstitial.isLoaded()) {
			appLovinInterstitial.showAndRender(currentAd);
			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "AppLovin : ");
		}
	}
}
