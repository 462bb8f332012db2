/*
 * Adapts a RewardedVideoAtom ad to a BaseReward. loadReward filters by device region, creates the
 * ad, attaches a RewardAtomListener and starts loading. Each listener event is logged under this
 * adapter's tag and passed with the stored entry to the matching base callback, so the base learns
 * of load, open, show, click, skip, completion and close through these calls. Show starts playback
 * and labels the reward through mArpmLabel. Show and the lifecycle methods depend on the ad object
 * built in loadReward.
 */
package com.prilatec.adapter.fnc.reward;

import android.content.Context;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.adapter.fnc.reward.adop.RewardAtomListener;
import com.prilatec.adapter.fnc.reward.adop.RewardedVideoAtom;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.DeviceInfo;

public class RewardAtom {
    private BaseReward mReward;
    private ARPMEntry mLabelEntry;

    private RewardedVideoAtom mAtomReward;

    private Context mContext;

    private AdEntry adEntry = null;
    private AdOption adOpt = null;

    public RewardAtom() { }

    /**
     * Returns this adapter's fixed tag in every case; the load result reaches the base only
     * through loadFailed or the listener.
     */
    public String loadReward(BaseReward base, AdEntry adEntry, AdOption adOpt, ARPMEntry labelEntry) {
        try{
            mLabelEntry = labelEntry;
            mReward = base;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            mContext = base.getContext();

            // The device country is upper-cased before the comparison, so with a region of "JP" a
            // device country of "jp" passes.
            String country = new DeviceInfo(mContext).getCountry().toUpperCase();

            // When no region is set, every country is allowed; a mismatch throws and ends in the
            // catch below.
            if(!adEntry.getRegion().isEmpty()){
                if(!country.equals(adEntry.getRegion())) throw new Exception("It isn't target region");
            }

            // Created only after the region check passes, with the context and the whole entry.
            mAtomReward = new RewardedVideoAtom(base.getContext(), this.adEntry);

            mAtomReward.setRewardAtomListener(new RewardAtomListener() {
                @Override
                public void onLoadAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onLoadAd");

                    //광고 로딩 성공 리턴 코드
                    mReward.nSuccesCode ="ee5efa3b-6dd9-11ec-8e02-021baddf8c08" ;

                    // The success code is set just before this choice, so the base already has it
                    // when show or loadAd runs; direct mode shows at once, and otherwise the base
                    // only receives the loaded entry.
                    if (RewardAtom.this.adOpt.isDirect()) {
                        mReward.show();
                        
                    } else {
                        mReward.loadAd(RewardAtom.this.adEntry);
                    }
                }

                @Override
                public void onFailedAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onFailedAd");
                    // An ad code of "noads" turns any load failure into no-fill; every other code
                    // reports a plain failure.
                    if("noads".equals(RewardAtom.this.adEntry.getAdcode())){
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), RewardAtom.this.adEntry);
                    } else {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardAtom.this.adEntry);
                    }
                }

                @Override
                public void onCompleteAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onCompleteAd");

                    mReward.loadCompleted(RewardAtom.this.adEntry);
                }

                @Override
                public void onOpenAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onOpenAd");

                    mReward.loadOpened(RewardAtom.this.adEntry);
                }

                @Override
                public void onCloseAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onCloseAd");
                    mReward.loadClosed(RewardAtom.this.adEntry);
                }

                @Override
                public void onClickAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onClickAd");

                    mReward.loadClicked(RewardAtom.this.adEntry);
                }

                @Override
                public void onShowAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onShowAd");

                    // Here showAd comes from the ad's own show event, not from Show.
                    mReward.showAd(RewardAtom.this.adEntry);
                }

                @Override
                public void onSkippedAd() {
                    FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "onSkippedAd");
                    mReward.loadSkipped(RewardAtom.this.adEntry);
                }
            });

            // Loading starts only after the listener is set, so the ad's events go to this
            // adapter.
            mAtomReward.loadAd();

        } catch(Exception e){
            FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08",
                    "Exception loadReward : " + (e != null ? e.getMessage() : "unknown"));
            e.printStackTrace();

            // The trace is printed first and then the base gets TYPE_FAIL, for a region mismatch
            // as well as any other error.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";
    }

    /**
     * Passes lifecycle events to the ad; valid only after loadReward has created it.
     */
    public void onResume(){
        mAtomReward.onResume();
    }

    public void onPause(){
        mAtomReward.onPause();
    }

    /**
     * Reward Show.
     */
    public void Show() {
        FNCLog.write("ee5efa3b-6dd9-11ec-8e02-021baddf8c08", "reward AD loaded.");
        // The reward label is recorded right after show() is requested, without waiting for a show
        // event.
        mAtomReward.show();

        mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "ee5efa3b-6dd9-11ec-8e02-021baddf8c08");
    }
}
