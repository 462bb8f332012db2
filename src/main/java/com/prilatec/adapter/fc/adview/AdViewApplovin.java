/*
 * Loads an AppLovin banner into a BaseAdView host. loadAdView takes the SDK key from the entry's
 * adcode and the zone from its pubid, gets the SDK instance for that key and starts
 * initialization. When initialization finishes, appLovinAdLoad applies consent and age settings,
 * builds a view sized from the entry and starts loading it. The four listener fields report
 * success, no-fill, failure and clicks back to the host; display and view events are only logged.
 * onDestroy releases the view.
 */
package com.prilatec.adapter.fc.adview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

public class AdViewApplovin {
    private BaseAdView mAdview;
    private ARPMEntry mLabelEntry;
    private AdEntry adEntry = null;
    private Activity mActivity;
    private String APP_ID = null;
    private String ZONE_ID = null;
    /**
     * Created only inside appLovinAdLoad, after SDK initialization has completed.
     */
    private AppLovinAdView appLovinAdView;
    private AppLovinSdk appLovinSdk;

    public AdViewApplovin() {
    }

    /**
     * Returns whatever appLovinAdView holds when the initialization call returns, because the view
     * is built only in the initialization callback. The banner itself is added to the host by the
     * load listener.
     */
    public View loadAdView(BaseAdView mbase, AdEntry adEntry, ARPMEntry arpmEntry) {
        mAdview = mbase;
        this.adEntry = adEntry;
        mLabelEntry = arpmEntry;
        mActivity = mAdview.getCurrentActivity();
        APP_ID = adEntry.getAdcode();
        ZONE_ID = adEntry.getPubid();

        // An empty app ID is reported as a failure, and the SDK is not touched.
        if (APP_ID.equals("")) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "appLovin loadAdView unUsable App id");
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        } else {
                AppLovinSdkSettings applovinSdkSetting = new AppLovinSdkSettings(mActivity.getApplicationContext());
                // The SDK instance is obtained for this app ID and built with the application
                // context, not the activity.
                appLovinSdk = AppLovinSdk.getInstance(APP_ID, applovinSdkSetting, mActivity.getApplicationContext());
                // Loading waits for the initialization callback, because appLovinAdLoad needs the
                // initialized SDK instance.
                appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301","loadAdView onSdkInitialized");
                            appLovinAdLoad();
                        }
                    }
                );
        }

        return appLovinAdView;
    }

    /**
     * Any exception here, including a non-numeric width or height, is caught and reported as
     * TYPE_FAIL.
     */
    private void appLovinAdLoad(){
        try{
            // An empty zone ID is reported as a failure, and no view is created.
            if (!ZONE_ID.equals("")) {
                Consent c = new Consent(mAdview.getContext());
                AppLovinPrivacySettings appLovinPrivacySettings = new AppLovinPrivacySettings();

                // User consent is true only when consent info is in use and the status is not
                // UNUSE; every other case sets it to false.
                if (c.isInfoUse()) {
                    if (c.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                        appLovinPrivacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
                    } else {
                        appLovinPrivacySettings.setHasUserConsent(true, mActivity.getApplicationContext());
                    }
                } else {
                    appLovinPrivacySettings.setHasUserConsent(false, mActivity.getApplicationContext());
                }
                // The age-restricted flag follows the child-directed option both ways, so a value
                // set by an earlier load is overwritten each time.
                if (mAdview.adOpt.isChildDirected()) {
                    appLovinPrivacySettings.setIsAgeRestrictedUser(true, mActivity.getApplicationContext());
                }else{
                    appLovinPrivacySettings.setIsAgeRestrictedUser(false, mActivity.getApplicationContext());
                }
                AppLovinAdSize adSize = AppLovinAdSize.BANNER;
                appLovinAdView = new AppLovinAdView(appLovinSdk, adSize, ZONE_ID, mActivity.getApplicationContext());
                appLovinAdView.setAdLoadListener(appLovinAdLoadListener);
                appLovinAdView.setAdDisplayListener(appLovinAdDisplayListener);
                appLovinAdView.setAdViewEventListener(appLovinAdViewEventListener);
                appLovinAdView.setAdClickListener(appLovinAdClickListener);
                // Gives the view a generated ID, unique among IDs generated the same way.
                appLovinAdView.setId(ViewCompat.generateViewId());
                // The entry's width and height are taken as dp and scaled to pixels; for example,
                // 320 by 50 at density 2.0 gives 640 by 100, and the int cast drops any fraction.
                int w = (int) (Integer.parseInt(adEntry.getWidth()) * mAdview.getContext().getResources().getDisplayMetrics().density);
                int h = (int) (Integer.parseInt(adEntry.getHeight()) * mAdview.getContext().getResources().getDisplayMetrics().density);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
                appLovinAdView.setLayoutParams(params);
                // Returns at once; the result arrives in appLovinAdLoadListener.
                appLovinAdView.loadNextAd();
            }else{
                LogUtil.write_Log("", "appLovinAdLoad loadFailed unUsuable Zone id ");
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }catch (Exception e){
            LogUtil.write_Log("", "appLovinAdLoad loadFailed error : "+e.getMessage());
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    private AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "banner AD loaded adReceived");
            // The view is added to the host centred, then success is reported, then the label is
            // attached.
            mAdview.addView(mAdview.setPlaceCenter(appLovinAdView, adEntry));
            mAdview.loadSuccess(adEntry);
            mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, "b45c4d16-fa13-11e9-9e1d-02c31b446301");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "failedToReceiveAd errorCode : " + errorCode);
            // 204 means no fill
            if (errorCode == 204) {
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                // Every error code other than 204 is reported as a generic failure.
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * Display events are only logged and not passed to the host.
     */
    private AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adHidden");
        }
    };
    /**
     * View events, including display failures, are only logged, so the host is not notified of
     * them.
     */
    private AppLovinAdViewEventListener appLovinAdViewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adOpenedFullscreen");
        }

        @Override
        public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adClosedFullscreen");
        }

        @Override
        public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adLeftApplication");
        }

        @Override
        public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode errorCode) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adFailedToDisplay");
        }
    };
    /**
     * Clicks are the only user interaction passed on to the host.
     */
    private AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adClicked");
            mAdview.loadClicked(adEntry);
        }
    };

    /**
     * Releases the AppLovin view only if appLovinAdLoad created one.
     */
    public void onDestroy() {
        if (appLovinAdView != null) {
            appLovinAdView.destroy();
        }
    }
}
