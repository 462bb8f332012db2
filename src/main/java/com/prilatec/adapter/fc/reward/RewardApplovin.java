package com.prilatec.adapter.fc.reward;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

/**
 * Adapter that loads and shows an AppLovin rewarded video for a BaseReward. Every outcome is
 * reported back through mReward callbacks keyed by adEntry, so loadReward must run before any
 * listener fires or Show is called.
 */
public class RewardApplovin {

    private BaseReward mReward;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry = null;

    private Activity mActivity;
    private AppLovinSdk appLovinSdk;

    private String APP_ID = null;
    private String ZONE_ID = null;

    private boolean isComplete = false;
    private AppLovinIncentivizedInterstitial applovinReward;

    /**
     * Returns the adapter's log key once loading has been started, or an empty string when the app
     * id is empty. The ad itself arrives later through appLovinAdLoadListener, not in the return
     * value.
     */
    public String loadReward(BaseReward adReward, AdEntry mAdEntry, AdOption adOption, ARPMEntry labelEntry) {

        mReward = adReward;
        adEntry = mAdEntry;
        adOpt = adOption;
        mLabelEntry = labelEntry;

        APP_ID = mAdEntry.getAdcode();
        ZONE_ID = mAdEntry.getPubid();

        mActivity = mReward.getCurrentActivity();
        // APP_ID must not be null here, because equals is called on it. An empty app id fails the
        // request at once, before the SDK is touched.
        if (APP_ID.equals("")) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "appLovin loadAdView App id none");
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);

            return "";
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings(mActivity.getApplicationContext());

        // The ad is requested only from the initialization callback, so no zone is created before
        // the SDK is ready.
        appLovinSdk = AppLovinSdk.getInstance(APP_ID, settings, mActivity.getApplicationContext());
        appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                appLovinAdLoad();
            }
        });
        Consent consentInfo = new Consent(mReward.getContext());
        AppLovinPrivacySettings consentSettings = new AppLovinPrivacySettings();
        // When consent info is not in use, consent is always reported as not given. When it is in
        // use, only the UNUSE status counts as no consent.
        if(consentInfo.isInfoUse()) {

            if (consentInfo.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                consentSettings.setHasUserConsent(false, mActivity.getApplicationContext());
            }else{
                consentSettings.setHasUserConsent(true, mActivity.getApplicationContext());
            }
        }else{
            consentSettings.setHasUserConsent(false, mActivity.getApplicationContext());
        }

        // The age restriction flag is always set, to true or false, so a value left over from an
        // earlier request on the shared settings never stays in effect.
        if (adOpt.isChildDirected()) {
            consentSettings.setIsAgeRestrictedUser(true, mActivity.getApplicationContext());
        }else {
            consentSettings.setIsAgeRestrictedUser(false, mActivity.getApplicationContext());
        }

        // A non-empty key tells the caller the request is in flight. Success or failure follows
        // asynchronously.
        return "b45c4d16-fa13-11e9-9e1d-02c31b446301";
    }

    /**
     * Runs on SDK initialization. An empty zone id, or any exception while creating or preloading,
     * is reported as a plain failure rather than no fill.
     */
    private void appLovinAdLoad() {
        try {
            if (!ZONE_ID.equals("")) {
                applovinReward = AppLovinIncentivizedInterstitial.create(ZONE_ID, appLovinSdk);
                applovinReward.preload(appLovinAdLoadListener); // support preload
            } else {
                LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "appLovinAdLoad loadFailed unUsable Zone id");
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        } catch (Exception e) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "appLovinAdLoad loadFaile error : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }


    }

    /**
     * Receiving an ad stores the success key, then either shows the ad at once for direct options
     * or hands it back to the caller to show later.
     */
    public AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {

        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "reward AD adReceived");
            // Occurs when an ad has been successfully loaded.
            mReward.nSuccesCode = "b45c4d16-fa13-11e9-9e1d-02c31b446301";

            if(adOpt.isDirect()){
                mReward.show();
            }else {
                mReward.loadAd(adEntry);
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "failedToReceiveAd errorCode: " + errorCode);

            // 204: no ad available (no fill)
            if (errorCode == 204) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "videoPlaybackBegan");
            mReward.loadOpened(adEntry);
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "videoPlaybackEnded");
            // isComplete is reset on each Show, so only a reward verified for the current
            // playback reports completion.
            if (!isComplete) {
                LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "Reward Ad Dismissed With Skipped");
                mReward.loadSkipped(adEntry);
            } else {
                LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "Reward Ad Dismissed With Completion");
                mReward.loadCompleted(adEntry);
            }
        }
    };

    public AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adDisplayed");
            // Occurs when an ad is displays full-screen.
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adHidden");
            mReward.loadClosed(adEntry);
            // called when an ad has been hidden from the screen.
        }
    };

    /**
     * ad clicked callback
     */
    public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {

        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "adClicked");
            mReward.loadClicked(adEntry);
            // This method is invoked when interstitial has been clicked.
        }
    };

    /**
     * AppLovinAdRewardListener has five states.
     * Since this is a reward ad,
     * only the userRewardVerified state marks the reward as complete.
     */
    public AppLovinAdRewardListener appLovinAdRewardListener = new AppLovinAdRewardListener() {

        /**
         * App should grant reward to user
         */
        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "userRewardVerified");
            isComplete = true;
        }

        /**
         * User has exceeded their video quota for the day, as set on the AppLovin dashboard.
         */
        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "userOverQuota");

        }

        /**
         * Your user has earned a currency reward, but it was rejected by AppLovin for fraud reasons.  No currency should be granted.
         */
        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "userRewardRejected");
        }

        /**
         * There was a problem with communicating with the AppLovin server. Please try again later. No currency should be granted.
         */
        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "validationRequestFailed");
        }

        /**
         * This method will be invoked if a user chooses not to watch a rewarded video (e.g. a user exits a video early).
         */
        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "userDeclinedToViewAd");
        }
    };

    /**
     * Show the preloaded rewarded video ad to the user.
     * The ad is loaded through appLovinAdLoad().
     */
    public void Show() {
        // Does nothing until a zone has been created by appLovinAdLoad, so calling Show too early
        // is silently ignored.
        if (applovinReward != null) {
            LogUtil.write_Log("b45c4d16-fa13-11e9-9e1d-02c31b446301", "isAdShowing Show: ");
            isComplete = false;
            // Because all four listeners are passed here, the playback, display, click and reward
            // callbacks only fire for ads shown through this method.
            applovinReward.show(mActivity.getApplicationContext(), appLovinAdRewardListener, appLovinAdVideoPlaybackListener, appLovinAdDisplayListener, appLovinAdClickListener);
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "");
        }
    }
}
