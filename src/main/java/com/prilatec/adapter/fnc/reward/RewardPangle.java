/*
 * Adapts a reward-video request to the TTAdSdk library and passes its events on to a BaseReward.
 * loadReward stores the request objects, then initializes the SDK with an app id from the entry's
 * adcode and a GDPR flag derived from stored consent. A successful init calls loadPangleAd, which
 * requests a video for the zone id taken from the entry's pubid. The loaded ad is kept in a field,
 * with a listener that maps show, click, close, reward and skip events onto BaseReward callbacks,
 * and Show does nothing until that field is set.
 */
package com.prilatec.adapter.fnc.reward;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardPangle{

    /**
     * Returned by loadReward, written into the reward's success code, passed to the label call,
     * and used as the tag of every log line in this class.
     */
    private static final String FNC_UUID = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";

    private BaseReward mReward;
    /**
     * Null until onRewardVideoAdLoad stores the loaded ad; Show checks it to decide whether there
     * is anything to display.
     */
    private TTRewardVideoAd mTTRewardVideoAd = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    /**
     * APP_ID and ZONE_ID are copied from the entry in loadReward, and loadPangleAd later reads
     * ZONE_ID, so loadReward must run first.
     */
    private String APP_ID = null;
    private String ZONE_ID = null;
    private ARPMEntry mLabelEntry;
    /**
     * Returns FNC_UUID at once; the actual outcome reaches the caller later through BaseReward
     * callbacks. An exception while building the config or starting init is reported right away
     * through loadFailed on the calling thread.
     */
    public String loadReward(BaseReward reward, final AdEntry adinfo, AdOption adOption,
                             final ARPMEntry labelEntry) {
        try {
            mReward = reward;
            adOpt = adOption;
            adEntry = adinfo;
            mLabelEntry = labelEntry;
            APP_ID = adinfo.getAdcode();
            ZONE_ID = adinfo.getPubid();
            final TTAdConfig.Builder builder = new TTAdConfig.Builder().appId(APP_ID)
                    .supportMultiProcess(false);
            Consent consent = new Consent(mReward.getContext());
            // The GDPR flag is 0 only when consent info is in use and its status is UNUSE; any
            // other status, and consent info not in use, give 1.
            if (consent.isInfoUse()){
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE){
                    builder.setGDPR(0);
                } else {
                    builder.setGDPR(1);
                }
            } else {
                // Not Yet : Default
                builder.setGDPR(1);
            }
            // The init callback picks the path: success requests the ad, and failure reports
            // TYPE_FAIL on the current activity's UI thread.
            TTAdSdk.init(mReward.getContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    FNCLog.write(FNC_UUID,"init Success : " + "");
                    loadPangleAd();
                }

                @Override
                public void fail(int i, String s) {
                    FNCLog.write(FNC_UUID,"init Fail : " + "["+i+"]["+s+"]");
                    mReward.getCurrentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                        }
                    });
                }
            });
        } catch (Exception e) {
            FNCLog.write(FNC_UUID, "Exception loadAdview : "+ (e != null ? e.getMessage() : "unknown"));
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
        }
        return FNC_UUID;
    }

    private void loadPangleAd(){
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mReward.getContext());
        mTTAdNative.loadRewardVideoAd(new AdSlot.Builder()
                .setCodeId(ZONE_ID)
                .build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(final int errorCode, String errorMsg) {

                FNCLog.write(FNC_UUID, "onError : " + ZONE_ID);
                FNCLog.write(FNC_UUID, "errorMsg : " + errorMsg);
                // Error code 20001 is reported with the no-fill log type, and every other code
                // with the plain failure type.
                if (errorCode == 20001) {
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                } else {
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }

            @Override
            public void onRewardVideoCached() {
                FNCLog.write(FNC_UUID, "onRewardVideoCached.");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                FNCLog.write(FNC_UUID, "onRewardVideoAdLoad.");
                // The ad is kept for Show, and its interaction listener is attached before the
                // reward is told that the load succeeded.
                mTTRewardVideoAd = ad;
                mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        FNCLog.write(FNC_UUID, "onAdShow.");
                        mReward.loadOpened(adEntry);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        FNCLog.write(FNC_UUID, "onAdVideoBarClick.");
                        mReward.loadClicked(adEntry);
                    }

                    @Override
                    public void onAdClose() {
                        FNCLog.write(FNC_UUID, "onAdClose.");
                        mReward.loadClosed(adEntry);
                    }

                    // Video completion and video errors are only logged; reward completion is
                    // signalled from onRewardVerify instead.
                    @Override
                    public void onVideoComplete() {
                        FNCLog.write(FNC_UUID, "onVideoComplete.");
                    }

                    @Override
                    public void onVideoError() {
                        FNCLog.write(FNC_UUID, "onVideoError.");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {
                        FNCLog.write(FNC_UUID, "onRewardVerify.");
                        // Completion is reported only when the verify flag is true; the amount is
                        // not checked.
                        if (b) {
                            mReward.loadCompleted(adEntry);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        FNCLog.write(FNC_UUID, "onSkippedVideo.");
                        mReward.loadSkipped(adEntry);
                    }
                });
                // Records this adapter's id as the succeeding one before reporting the load.
                mReward.nSuccesCode = FNC_UUID;
                mReward.loadAd(adEntry);
            }
        });
    }

    /**
     * Calling this before an ad has loaded does nothing. Otherwise it shows the ad over the
     * reward's current activity, reports the show, and applies the label entry kept from
     * loadReward.
     */
    public void Show(){
        if(mTTRewardVideoAd != null){
            mTTRewardVideoAd.showRewardVideoAd(mReward.getCurrentActivity());
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry,mReward,FNC_UUID);
        }
    }
}
