/*
 * Loads one 320x50 Unity Ads banner into a host BaseAdView and reports the outcome back to that
 * view. loadAdView stores the host view, the ad entry and the label entry in fields, registers an
 * SDK listener that only logs, initializes the SDK with the entry's ad code, then creates and
 * loads a BannerView. The banner's callbacks read those same fields: on load the banner is
 * centered into the host, success is reported and a label is drawn, while failures and clicks are
 * forwarded. onDestroy unregisters the SDK listener, and onResume and onPause only log.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.graphics.Color;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class AdViewUnityAds {
	private BaseAdView mAdView;
	private Activity mActivity;
	/**
	 * Filled from the entry's ad code and passed as the id to UnityAds.initialize.
	 */
	private String APP_ID = null;
	/**
	 * Filled from the entry's pub id and used as the placement id of the banner.
	 */
	private String ZONE_ID = null;
	/**
	 * Replaced by a new BannerView on every loadAdView call.
	 */
	private BannerView UnityAdsView = null;
	private AdEntry adEntry = null;
	private ARPMEntry mLabelInfo = null;
	private boolean doInit = false;
	private IUnityAdsListener mInitListener = null;



	/**
	 * All fields are assigned before the banner is loaded because unityAdsListener reads mAdView,
	 * adEntry and mLabelInfo when its callbacks fire. The returned identifier is fixed and says
	 * nothing about success; the result arrives later through the banner listener.
	 */
	public String loadAdView(BaseAdView adview, AdEntry entry, ARPMEntry arpmEntry) {
		mActivity = adview.getCurrentActivity();
		adEntry =entry;
		ZONE_ID = adEntry.getPubid();
		APP_ID = adEntry.getAdcode();
		mAdView = adview;
		mLabelInfo = arpmEntry;
		LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301 : ", "adEntry => " + entry.getAdcode());
			// The previously registered listener is removed before a new one is attached, so only
			// one listener that writes to the log stays registered.
			if (mInitListener != null) UnityAds.removeListener(mInitListener);
			mInitListener = new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String placement) {
				LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301 : ", "initialize listener onUnityAdsReady");
			}

			@Override
			public void onUnityAdsStart(String placement) {
				LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301 : ", "initialize listener onUnityAdsStart");
			}

			@Override
			public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
				LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301 : ", "initialize listener onUnityAdsFinish");
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
				LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301 : ", "initialize listener onUnityAdsError");
			}
		};
			UnityAds.addListener(mInitListener);

		// The SDK is initialized with the application context before the banner is created, so the
		// BannerView below is built after initialization has been requested.
		UnityAds.initialize(mActivity.getApplicationContext(), APP_ID);

		// The banner size is fixed at 320 by 50 whatever the entry holds.
		UnityAdsView = new BannerView(mActivity, ZONE_ID, new UnityBannerSize(320, 50));
        UnityAdsView.setListener(unityAdsListener);
        UnityAdsView.load();
	    return "2e88609b-d916-11e9-9e1d-02c31b446301";
	}

    /**
     * A single listener instance, created with the object, serves every banner. Because it reads
     * fields at callback time, a callback from an earlier load reports against whatever entry the
     * latest loadAdView stored.
     */
    private BannerView.IListener unityAdsListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            super.onBannerLoaded(bannerAdView);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "banner AD loaded. getWidth = "+bannerAdView.getSize());
            // setPlaceCenter positions the loaded banner according to the entry, and the result is
            // added to the host before success is reported.
            mAdView.addView(mAdView.setPlaceCenter(bannerAdView,adEntry));
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            mAdView.loadSuccess(adEntry);
			// mLabelInfo holds the label entry passed to loadAdView.
			mAdView.mArpmLabel.labelInBanner(mLabelInfo, mAdView, "2e88609b-d916-11e9-9e1d-02c31b446301");
        }
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            super.onBannerFailedToLoad(bannerAdView, errorInfo);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerFailedToLoad : "+errorInfo.errorMessage + errorInfo.errorCode);
            // Every load error is reported as the generic failure type, whatever errorCode holds.
            if(mAdView != null) mAdView.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        @Override
        public void onBannerClick(BannerView bannerAdView) {
            super.onBannerClick(bannerAdView);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerClicked.");
            // Clicks are forwarded to the host with the current entry; leaving the application
            // only logs.
            mAdView.loadClicked(adEntry);
        }
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            super.onBannerLeftApplication(bannerAdView);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onBannerLeftApplication.");
        }
    };

	public void onResume(){
		LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onResume");
	}

	public void onPause(){
		LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onPause");
	}

	public void onDestroy(){
		LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onDestroy");
		if (mInitListener != null) {
			UnityAds.removeListener(mInitListener);
			// Clearing the field keeps a later loadAdView from removing the same listener a second
			// time.
			mInitListener = null;
		}
	}
}
