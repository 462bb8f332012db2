/*
 * Adapts Unity Ads interstitials to the BaseInterstitial contract. loadInterstitial stores the
 * request objects and applies consent. If the SDK is already initialized it loads at once;
 * otherwise it initializes the SDK first and loads from the completion callback. loadUnityAdsAd
 * reads the placement state and reports ready, no-fill or failure back to mInterstitial, showing
 * at once for direct options. Show pushes the user id as server metadata, starts playback and
 * reports the close on completion. Show, the listener and loadUnityAdsAd all read fields set in
 * loadInterstitial, so loadInterstitial must run first.
 */
package com.prilatec.adapter.fc.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class InterstitialUnityAds {

    private Activity mActivity;
    private BaseInterstitial mInterstitial;
    /**
     * Unity game id taken from the entry's ad code; it is used only to initialize the SDK.
     */
    private String APP_ID = null;
    /**
     * Placement id taken from the entry's pub id; its state is queried on load and it is the
     * placement shown.
     */
    private String ZONE_ID = null;

    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    private AdOption adOpt = null;

    // Set once the SDK was initialized by this adapter; an SDK error then reports a failed load
    private boolean doInit = false;

    /**
     * Returns the same fixed identifier string on every path, failure included, because the real
     * outcome reaches mInterstitial later through its callbacks.
     */
    public String loadInterstitial(BaseInterstitial mInterstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelInfo) {
        try {
            LogUtil.write_Log("", "loadInterstitial in!");
            this.mInterstitial = mInterstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelInfo = mLabelInfo;
            // The activity is captured here and reused by initialize and by Show, so Show draws in
            // the activity that was current at load time.
            mActivity = mInterstitial.getCurrentActivity();

            APP_ID = adEntry.getAdcode();
            ZONE_ID = adEntry.getPubid();

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "APP_ID : " + APP_ID);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "ZONE_ID : " + ZONE_ID);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "mActivity : " + mActivity);

            // Consent is applied before any initialize or placement query, so the SDK starts with
            // the current GDPR setting.
            ConsentUtil.setUnityAdsGdpr(mInterstitial.getContext());

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds.isInitialized() : " + UnityAds.isInitialized());

            // When the SDK is already initialized, doInit stays false and no listener is added
            // here, so SDK errors are not turned into a load failure by this adapter.
            if(UnityAds.isInitialized()) {
                loadUnityAdsAd();
            } else {
                UnityAds.initialize(mActivity.getApplicationContext(), APP_ID, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationComplete");
                        // Set before loading so that an SDK error after this initialization
                        // produces one loadFailed.
                        doInit = true;
                        loadUnityAdsAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationFailed : " + message);
                        InterstitialUnityAds.this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
                // The error listener is registered only in this branch, right after initialize is
                // requested.
                UnityAds.addListener(unityAdsListener);
            }
        } catch (Exception e) {
            // Any exception during setup, such as a null entry or activity, is reported as a plain
            // failure instead of reaching the caller.
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Exception loadinterstitial : " + (e != null ? e.getMessage() : "unknown"));
            this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "2e88609b-d916-11e9-9e1d-02c31b446301";
    }

    private IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            // The comparison with ZONE_ID is only logged; readiness is acted on in loadUnityAdsAd,
            // not here.
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsReady - " + s + "(" + ZONE_ID.equals(s) + ")");
        }

        @Override
        public void onUnityAdsStart(String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsStart :" + s);
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsFinish and Close");
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial onUnityAdsError error[" + unityAdsError + "]:" + s);
            // At most one failure is reported per initialization: the flag is cleared after the
            // first error, so later errors are only logged.
            if(doInit) {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                doInit = false;
            }
        }
    };

    /**
     * Decides the result from one placement-state read with no retry. READY succeeds, NO_FILL
     * reports no-fill, and every other state, such as one still loading right after
     * initialization, reports a general failure.
     */
    private void loadUnityAdsAd() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "loadUnityAdsAd");

        UnityAds.PlacementState placementState = UnityAds.getPlacementState(ZONE_ID);
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds PlacementState [" + placementState + "]:");
        if(UnityAds.PlacementState.READY == placementState) {
            // The success identifier is stored on the interstitial before control passes to show
            // or loadAd.
            mInterstitial.nSuccesCode = "2e88609b-d916-11e9-9e1d-02c31b446301";
            // Direct options show at once; otherwise the interstitial is told an ad is loaded and
            // Show is expected to be called later.
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        } else {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds.onUnityAdsReady Not Ready["+placementState+"]:");

            if(UnityAds.PlacementState.NO_FILL == placementState)
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            else
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * The lifecycle hooks only log and leave the SDK untouched.
     */
    public void onResume() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onResume");
    }

    public void onPause() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onPause");
    }

    public void onDestroy() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onDestroy");
    }

    /**
     * Does nothing if loadInterstitial never ran, since mInterstitial is then null; adOpt and
     * mActivity must be set by then as well.
     */
    public void Show() {
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "interstitial Show");
        if (mInterstitial != null) {
            // With an empty or null user id no server id is sent, so callbacks from the server
            // cannot be tied to a user.
            if (!TextUtils.isEmpty(adOpt.getUserId())) {
                PlayerMetaData playerMetaData = new PlayerMetaData(mActivity.getApplicationContext());
                playerMetaData.setServerId(adOpt.getUserId());
                playerMetaData.commit();
            } else {
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Set User disabled !!! ");
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback ");
            }

            // Failure, start and click are only logged; only completion reaches mInterstitial, as
            // loadClose.
            UnityAds.show(mActivity, ZONE_ID, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowFailure : " + message);
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowStart");
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowClick");
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowComplete");
                    mInterstitial.loadClose();
                }
            });

            // showAd and the label report run right after show is requested, without waiting for
            // the start callback.
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelInfo, mInterstitial, "2e88609b-d916-11e9-9e1d-02c31b446301");
        }
    }
}
