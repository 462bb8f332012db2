/*
 * Bridges a Pangle rewarded video into the Google Mobile Ads mediation API. load() copies the
 * server parameters Bundle into a JSONObject, parses its "parameter" entry as a nested JSON string
 * holding AppID and PlacementID, and initializes the Pangle SDK with the app id. On init success,
 * loadPangleAd requests a rewarded video for the placement id. When the video arrives, an
 * interaction listener is attached and Show() calls onSuccess, whose returned
 * MediationRewardedAdCallback receives the forwarded Pangle events. The Google SDK later calls
 * showAd on mediationRewardedAd to play the stored video, so load() must run before any of this.
 */
package com.prilatec.adapter.fnc.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilatec.adapter.fnc.FNCLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

public class RewardCustomPangle  {

    /**
     * Both final fields come from the constructor; the configuration supplies the server
     * parameters and the load callback receives success or failure.
     */
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Null until Show() runs onSuccess; the interaction listener only fires after showAd, which
     * the Google SDK calls after that success, so events find it set.
     */
    private MediationRewardedAdCallback rewardedAdCallback;
    private TTRewardVideoAd mTTRewardVideoAd = null;
    /**
     * Set to true when Pangle reports the video finished playing.
     */
    private boolean isComplete = false;
    /**
     * Both ids start empty and are filled by load(); if parsing fails before AppID is read, APP_ID
     * stays empty and load() reports failure instead of initializing the SDK.
     */
    private String APP_ID ="";
    private String PUB_ID ="";

    /**
     * Constructor
     *
     * @param adConfiguration The ad configuration details for rendering the ad.
     * @param callback        Responsible for forwarding load events to the Google Mobile Ads SDK.
     */
    public RewardCustomPangle(MediationRewardedAdConfiguration adConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        this.mediationRewardedAdConfiguration = adConfiguration;
        this.mediationAdLoadCallback = callback;
    }


    /**
     * Kept so the SDK init and createAdNative in loadPangleAd use the context passed to load().
     */
    private Context mContext;

    /**
     * Parses the Pangle app id and placement id from the server parameters,
     * initializes the Pangle SDK and then loads the rewarded video.
     */
    public void load(final Context context) {
        this.mContext = context;

        String adUnitId="";

        Bundle mBundle = mediationRewardedAdConfiguration.getServerParameters();

        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle server response adUnitId : "+ mBundle );

        if (mBundle != null) {
            try {
                JSONObject params = new JSONObject();
                // Every Bundle entry is wrapped into params, but only the "parameter" key is read
                // afterwards; a missing key makes getString throw and lands in the catch below.
                for(String key : mBundle.keySet()) {
                    mBundle.get(key);
                    params.put(key, JSONObject.wrap(mBundle.get(key)));
                }

                adUnitId = params.getString("parameter");
                // The "parameter" value is itself JSON, e.g. {"AppID":"a1","PlacementID":"p1"}
                // gives APP_ID "a1" and PUB_ID "p1".
                JSONObject adUnitIdObject = new JSONObject(adUnitId);

                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle load() adUnitId :" + adUnitId );

                APP_ID = adUnitIdObject.getString("AppID");
                // If AppID parses but PlacementID is absent, the throw here leaves APP_ID set and
                // PUB_ID empty, so loading still proceeds.
                PUB_ID = adUnitIdObject.getString("PlacementID");

                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle server response APP_ID : "+APP_ID+" / PUB_ID : "+PUB_ID);
            } catch (Exception e) {
                // Parse errors are logged and swallowed; the APP_ID emptiness check below decides
                // whether to continue.
                e.printStackTrace();
                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle adUnitId parsing error : "+ e.getMessage());
            }
        }

        // Covers a null Bundle, a missing or malformed "parameter" and an empty AppID, all of
        // which leave APP_ID empty.
        if (TextUtils.isEmpty(APP_ID)) {
            mediationAdLoadCallback.onFailure("Ad Unit ID is empty.");
            return;
        }


        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(APP_ID)
                .supportMultiProcess(false);
        // Init is asynchronous; the ad request is made only from the success callback, so PUB_ID
        // and mContext must already be set here.
        TTAdSdk.init(mContext,builder.build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle init success");
                loadPangleAd();
            }

            @Override
            public void fail(int i, String s) {
                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle init fail");
            }
        });

    }

    /**
     * Builds a TTAdNative from the stored context and requests a rewarded video for the placement
     * id held in PUB_ID.
     */
    private void loadPangleAd(){
        TTAdManager mTTAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = mTTAdManager.createAdNative(mContext);


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PUB_ID) //广告位id
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle loadRewardVideoAd onError code: "+i +"/ " +s);

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle loadRewardVideoAd onRewardVideoAdLoad");

                // The ad is stored before Show() is called, because Show() reports success only
                // when this field is non-null.
                mTTRewardVideoAd = ttRewardVideoAd;
                mTTRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdShow");

                        // A single Pangle show event is mapped to three Google callbacks in this
                        // order: opened, video started, impression.
                        rewardedAdCallback.onAdOpened();
                        rewardedAdCallback.onVideoStart();
                        rewardedAdCallback.reportAdImpression();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdVideoBarClick");

                        rewardedAdCallback.reportAdClicked();
                    }

                    @Override
                    public void onAdClose() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onAdClose");

                        rewardedAdCallback.onAdClosed();

                    }

                    @Override
                    public void onVideoComplete() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onVideoComplete");

                        rewardedAdCallback.onVideoComplete();
                        isComplete = true;
                    }

                    @Override
                    public void onVideoError() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onVideoError");

                        // A playback error is reported as a failure to show.
                        rewardedAdCallback.onAdFailedToShow("pangle onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, final int rewardAmount, final String rewardName) {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onRewardVerify");

                        // Pangle's reward name and amount are wrapped in an anonymous RewardItem
                        // so the Google callback can report them.
                        RewardItem rewardItem = new RewardItem() {
                            @Override
                            public String getType() {
                                return rewardName;
                            }

                            @Override
                            public int getAmount() {
                                return rewardAmount;
                            }
                        };
                        rewardedAdCallback.onUserEarnedReward(rewardItem);
                    }

                    @Override
                    public void onSkippedVideo() {
                        FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle setRewardAdInteractionListener onSkippedVideo");

                    }
                });

                // Called only after the interaction listener is attached, so no Pangle event can
                // arrive before forwarding is set up.
                Show();

            }

            @Override
            public void onRewardVideoCached() {
                FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle loadRewardVideoAd onRewardVideoCached");

            }
        });
    }



    /**
     * Despite its name this does not display anything: it tells the load callback the ad is ready
     * and keeps the callback it returns; display happens in showAd.
     */
    public void Show(){
        if( mTTRewardVideoAd != null){
            rewardedAdCallback = mediationAdLoadCallback.onSuccess(mediationRewardedAd);
        }
    }


    /**
     * Created with the instance and passed to onSuccess; the Google SDK calls its showAd when the
     * app wants to present the ad.
     */
    private MediationRewardedAd mediationRewardedAd = new MediationRewardedAd() {

        /**
         * Shows the loaded Pangle rewarded video.
         * @param context Reception context param, must be an Activity
         */
        @Override
        public void showAd(Context context) {

            FNCLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301","RewardAdmobCustomAdapter Pangle showAd()");


            // showRewardVideoAd needs an Activity, so any other context is reported as a show
            // failure.
            if (!(context instanceof Activity)) {
                rewardedAdCallback.onAdFailedToShow("An activity context is required to show Sample rewarded ad.");
                return;
            }

            Activity activity = (Activity) context;
            // Guards against showAd being called when no video was stored by onRewardVideoAdLoad.
            if (mTTRewardVideoAd == null) {
                rewardedAdCallback.onAdFailedToShow("No ads to show.");
                return;
            }

            mTTRewardVideoAd.showRewardVideoAd(activity);

        }
        };
    }
