/*
 * Adapts AdColony rewarded ads to the BaseReward contract. loadReward configures AdColony with
 * GDPR, COPPA and user id options for the entry's app and zone, sets a reward listener, and
 * requests an ad whose callbacks drive the load, open, click and close reports. The filled ad is
 * kept in adColonyReward, which Show, onResume and onDestroy use. A static isAdShowing flag shared
 * by all instances blocks new loads while any instance's ad is open, and close or expiry clears
 * it.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;

public class RewardAdColony {

    private Activity mActivity;

    private String APP_ID = null;
    private String ZONE_ID = null;

    private BaseReward mReward;
    private AdColonyAdOptions adOptions;

    private AdColonyInterstitial adColonyReward;

    /**
     * Static, so it spans every instance: Show sets it and onClosed and onExpiring clear it.
     */
    private static boolean isAdShowing = false;

    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry = null;
    private AdOption adOpt = null;

    /**
     * Always returns the fixed identifier string; results arrive later through mReward. A load
     * while an ad is showing ends in loadFailed with TYPE_FAIL.
     */
    public String loadReward(BaseReward mReward, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {

        // Assigned before the try block so the catch block can report the failure on this mReward
        // with this entry.
        mActivity = mReward.getCurrentActivity();
        this.mReward = mReward;
        this.adOpt = adOpt;

        this.adEntry = adEntry;
        this.mLabelEntry = mLabelEntry;

        try {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "isAdShowing : " + isAdShowing);
            if (isAdShowing) {
                throw new Exception("AdColony Ads Showing");
            }

            APP_ID = adEntry.getAdcode();
            ZONE_ID = adEntry.getPubid();

            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "APP_ID : " + APP_ID);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "ZONE_ID : " + ZONE_ID);

            // If info use is on, the consent value is "1" and the framework stays required unless
            // the GDPR consent is UNUSE. If info use is off, the value is "0" with the framework
            // still required.
            Consent consent = new Consent(mReward.getContext());
            boolean gdprFrameWork = true;
            String gdprDataValue = "1";
            if (consent.isInfoUse()) {
                gdprDataValue = "1";
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    gdprFrameWork = false;
                }
            } else {
                gdprDataValue = "0";
            }

            AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    .setKeepScreenOn(true)
                    .setPrivacyFrameworkRequired("GDPR", gdprFrameWork)
                    .setPrivacyConsentString("GDPR", gdprDataValue);

            if (adOpt.isChildDirected()) {
                // COPPA is only ever turned on here and is never set to false.
                appOptions.setPrivacyFrameworkRequired("COPPA", true);
            }

            if (!TextUtils.isEmpty(adOpt.getUserId())) {
                appOptions.setUserID(adOpt.getUserId());
                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Use Callback-To-Callback 서버");
            } else {
                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback 서버");
            }

            // configure runs on every load with the app and zone taken from this entry.
            AdColony.configure(mActivity, appOptions, APP_ID, ZONE_ID);
            AdColony.setRewardListener(new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward reward) {
                    LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "AdColony onReward 리워드 ");
                    // A successful reward maps to completed and any other result to skipped, both
                    // against this instance's current entry.
                    if (reward.success()) {
                        LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnCompleted");
                        RewardAdColony.this.mReward.loadCompleted(RewardAdColony.this.adEntry);
                    } else {
                        LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnSkipped");
                        RewardAdColony.this.mReward.loadSkipped(RewardAdColony.this.adEntry);
                    }
                }
            });

            AdColony.requestInterstitial(ZONE_ID, listener, adOptions);

        } catch (Exception e) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Exception loadReward : " + (e != null ? e.getMessage() : "unknown"));
            this.mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return "e0d7c94e-d391-11e9-9e1d-02c31b446301";
    }

    private AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        @Override
        public void onClicked(AdColonyInterstitial ad) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Kept for Show, onResume and onDestroy; direct options show at once, otherwise the
            // caller calls Show later.
            adColonyReward = ad;
            mReward.nSuccesCode = "e0d7c94e-d391-11e9-9e1d-02c31b446301";

            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(adEntry);
            }
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestFilled");
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestNotFilled : " + zone.getZoneID());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRewardedVideoAdOpened");
            mReward.loadOpened(adEntry);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            // On expiry, a new request goes out for the same zone and the ad is still reported as
            // closed, clearing the showing flag so the next load is not blocked.
            if (ZONE_ID != null) AdColony.requestInterstitial(ZONE_ID, this, adOptions);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onExpiring");
            isAdShowing = false;
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnClosed");
            isAdShowing = false;
            mReward.loadClosed(adEntry);
        }
    };

    public void onResume() {
        // Requests a fresh ad only when none is held or the held one has expired; otherwise the
        // cached ad is kept.
        if (adColonyReward == null || adColonyReward.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener, adOptions);
        }
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (adColonyReward != null) {
            adColonyReward.destroy();
        }
    }

    public void Show() {
        // Does nothing until onRequestFilled has stored an ad. The flag is set before show, so any
        // load during the ad fails.
        if (adColonyReward != null) {
            isAdShowing = true;
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "isAdShowing Show: " + isAdShowing);
            adColonyReward.show();
            // showAd and the label report follow the show call directly rather than waiting for
            // onOpened.
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "e0d7c94e-d391-11e9-9e1d-02c31b446301");
        }
    }
}
