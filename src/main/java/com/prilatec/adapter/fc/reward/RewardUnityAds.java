/*
 * Loads and shows a Unity Ads rewarded placement for a BaseReward host and reports each outcome
 * back through the host's callbacks. loadReward stores the host, entry, options and label, then
 * pushes consent to Unity Ads. If the SDK is already initialized, it checks the placement at once;
 * otherwise it initializes the SDK first and checks on completion. loadUnityAdsAd turns the
 * placement state into success (direct show or loadAd), no-fill or failure. Show relies on the
 * fields set by loadReward and maps the show callbacks to opened, completed, skipped and closed.
 */
package com.prilatec.adapter.fc.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.PlayerMetaData;

public class RewardUnityAds {

    private BaseReward mReward;
    private Activity mActivity;
    /**
     * APP_ID (from getAdcode) is the id passed to UnityAds.initialize; ZONE_ID (from getPubid) is
     * the placement whose state is checked and which Show displays.
     */
    private String APP_ID = null;
    private String ZONE_ID = null;

    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;

    private AdOption adOpt = null;

    /**
     * Set to true only when this object's own initialization completes, and cleared by
     * onUnityAdsError, so at most one failure is reported per initialization; it stays false when
     * the SDK was already initialized.
     */
    private boolean doInit = false;

    public String loadReward(BaseReward adReward, AdEntry oAdEntry, AdOption oAdOpt, ARPMEntry labelEntry) {

        // Any exception thrown during setup is logged and reported to the host as TYPE_FAIL
        // instead of propagating.
        try {

            mReward = adReward;
            adOpt = oAdOpt;
            adEntry = oAdEntry;
            mLabelInfo = labelEntry;

            mActivity = mReward.getCurrentActivity();
            APP_ID = oAdEntry.getAdcode();
            ZONE_ID = oAdEntry.getPubid();

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "APP_ID : " + APP_ID);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "ZONE_ID : " + ZONE_ID);
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "mActivity : " + mActivity);

            // Consent is applied before any initialize or placement check in this method.
            ConsentUtil.setUnityAdsGdpr(mReward.getContext());

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301","UnityAds.isInitialized() : "+UnityAds.isInitialized());
            // When the SDK is already initialized, no initialization listener or legacy listener
            // is added here and doInit is left unchanged.
            if(UnityAds.isInitialized()){
                loadUnityAdsAd();
            }else{
                UnityAds.initialize(mActivity.getApplicationContext(), APP_ID, new IUnityAdsInitializationListener() {

                    @Override
                    public void onInitializationComplete() {

                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationComplete");
                        doInit = true;

                        loadUnityAdsAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onInitializationFailed : " + message);
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                });

                // The legacy listener is registered only on the path that requests initialization,
                // right after the request.
                UnityAds.addListener(unityAdsListener);
            }
        } catch (Exception e) {

            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Exception loadReward : " + (e != null ? e.getMessage() : "unknown"));
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // Returned even after a failure has been reported, so this value does not signal load
        // success.
        return "2e88609b-d916-11e9-9e1d-02c31b446301";
    }
    private void loadUnityAdsAd() {

        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "loadUnityAdsAd");

        // The state is read once, synchronously, with no wait for onUnityAdsReady. NO_FILL maps to
        // TYPE_NOFILL, and every other non-READY state maps to TYPE_FAIL.
        UnityAds.PlacementState placementState = UnityAds.getPlacementState(ZONE_ID);
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds PlacementState ["+placementState+"]:");

        if(UnityAds.PlacementState.READY == placementState){
            // The success code is stored on the host before the host is told the ad is ready.
            mReward.nSuccesCode = "2e88609b-d916-11e9-9e1d-02c31b446301";

            // With the direct option the host's show starts at once instead of the host being told
            // the ad has loaded.
            if (adOpt.isDirect()) {
                mReward.show();
            } else {
                mReward.loadAd(adEntry);
            }
        }else{
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "UnityAds.onUnityAdsReady Not Ready["+placementState+"]:");
            if(UnityAds.PlacementState.NO_FILL == placementState){
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    }

    private IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            // Only logs whether the ready placement is this adapter's ZONE_ID; readiness is
            // decided in loadUnityAdsAd, not here.
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Reward onUnityAdsReady - "+s+"("+ZONE_ID.equals(s)+")");
        }

        @Override
        public void onUnityAdsStart(String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Reward onUnityAdsStart :"+s);
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Reward onUnityAdsFinish and Close");

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Reward onUnityAdsError error["+unityAdsError+"]:"+s);

            // Example: initialization completes (doInit true), then an error arrives and produces
            // one loadFailed and clears the flag, so a second error only logs.
            if (doInit) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                doInit = false;
            }
        }
    };

    /**
     * The lifecycle hooks only log and keep no state.
     */
    public void onResume(){

        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onResume");

    }
    public void onPause(){

        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onPause");
    }
    public void onDestroy(){

        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onDestroy");
    }

    public void Show(){
        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Reward Show");
        if (mReward != null) {
            // With an empty user id no server id is set. Otherwise the id is committed as player
            // metadata before UnityAds.show, so it is in place when this show starts.
            if (TextUtils.isEmpty(adOpt.getUserId())) {
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Set User disabled !!! " );
                LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback " );
            }else{
                PlayerMetaData playerMetaData = new PlayerMetaData(mActivity.getApplicationContext());
                playerMetaData.setServerId(adOpt.getUserId());
                playerMetaData.commit();
            }
            UnityAds.show(mActivity, ZONE_ID, new IUnityAdsShowListener() {

                @Override
                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String message) {

                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowFailure : "+message);
                    // A show failure is reported to the host as a close, not as a load failure.
                    mReward.loadClosed(adEntry);
                }

                @Override
                public void onUnityAdsShowStart(String s) {

                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowStart");

                    mReward.loadOpened(adEntry);
                }

                @Override
                public void onUnityAdsShowClick(String s) {

                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowClick");
                }

                @Override
                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState showCompletionState) {

                    LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowComplete");

                    // Completion states other than COMPLETED and SKIPPED report neither, but
                    // loadClosed still follows for every state.
                    if (UnityAds.UnityAdsShowCompletionState.COMPLETED == showCompletionState) {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowComplete COMPLETED ");
                        mReward.loadCompleted(adEntry);
                    } else if (UnityAds.UnityAdsShowCompletionState.SKIPPED == showCompletionState) {
                        LogUtil.write_Log("2e88609b-d916-11e9-9e1d-02c31b446301", "onUnityAdsShowComplete SKIPPED ");
                        mReward.loadSkipped(adEntry);
                    }
                    mReward.loadClosed(adEntry);
                }
            });
            // showAd is reported right after the show request, before any show callback arrives.
            mReward.showAd(adEntry);
            // The label is sent as soon as show has been requested, without waiting for the show
            // to succeed. A show failure logs and reports close.
            mReward.mArpmLabel.labelInReward(mLabelInfo, mReward, "2e88609b-d916-11e9-9e1d-02c31b446301");
        }
    }
}
