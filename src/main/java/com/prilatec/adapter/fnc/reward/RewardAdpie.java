/*
 * Loads and shows an AdPie rewarded video for a BaseReward. The AdPie SDK is initialized on first
 * use with the entry's ad code, and the video ad is created with its publisher id. The listener
 * forwards load, click, start and finish events to the base, turns the finish state into skipped
 * or completed, and always follows it with a close. Show depends on the video ad that loadReward
 * creates; it reports showAd itself and then labels the reward.
 */
package com.prilatec.adapter.fnc.reward;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;

public class RewardAdpie {
    private BaseReward mReward;
    private RewardedVideoAd rewardedVideoAd;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    private AdOption adOpt = null;

    public String loadReward(BaseReward base, AdEntry adEntry, AdOption adOpt, ARPMEntry labelEntry){
        try {
        	this.adOpt = adOpt;
            this.mReward = base;
            this.adEntry = adEntry;
            this.mLabelInfo = labelEntry;

            // Once the SDK reports that it is initialized, later loads skip this step, so a
            // different ad code on a later entry is not applied.
            if(!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(base.getContext(), this.adEntry.getAdcode());
            }

            // A new ad object is built on every load and replaces the one that Show uses.
            rewardedVideoAd = new RewardedVideoAd(base.getContext(), this.adEntry.getPubid());

            rewardedVideoAd.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoLoaded() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoLoaded");

                    //광고 로딩 성공 리턴 코드
                    mReward.nSuccesCode ="c7923801-a94e-11ea-8e02-021baddf8c08" ;

                	// The success code is already set, so the base has it whether it shows the ad
                	// directly or only receives the loaded entry.
                	if (RewardAdpie.this.adOpt.isDirect()) {
						mReward.show();
					} else {
						mReward.loadAd(RewardAdpie.this.adEntry);
					}
                }

                @Override
                public void onRewardedVideoFailedToLoad(int i) {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFailedToLoad : " + i);

                    // Error code 100 is reported as no-fill, and every other code as a plain
                    // failure.
                    if(i == 100) mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), RewardAdpie.this.adEntry);
                    else mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardAdpie.this.adEntry);
                }

                @Override
                public void onRewardedVideoClicked() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoClicked");

                    mReward.loadClicked(RewardAdpie.this.adEntry);
                }

                @Override
                public void onRewardedVideoStarted() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoStarted");

                    mReward.loadOpened(RewardAdpie.this.adEntry);
                }

                @Override
                public void onRewardedVideoFinished(FinishState finishState) {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onRewardedVideoFinished");
                    // ERROR falls through to the SKIPPED branch, so a failed playback is reported
                    // as skipped, never as completed.
                    switch (finishState) {
                        case ERROR:
                        case SKIPPED:
                            mReward.loadSkipped(RewardAdpie.this.adEntry);
                            break;
                        case COMPLETED:
                            mReward.loadCompleted(RewardAdpie.this.adEntry);
                            break;
                    }
                    // Close is sent after the switch for every finish state, including any the
                    // switch does not name.
                    mReward.loadClosed(RewardAdpie.this.adEntry);
                }
            });
            rewardedVideoAd.load();
        } catch (Exception e){
            FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08",
                    "Exception loadReward : " + (e != null ? e.getMessage() : "unknown"));

            // Any exception during SDK setup or the start of loading is reported as TYPE_FAIL.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return "c7923801-a94e-11ea-8e02-021baddf8c08";
    }

    /**
     * Reward Show.
     */
    public void Show() {
        // Unlike the listener-driven events, showAd is reported here right after show() is called
        // rather than from an SDK callback.
        rewardedVideoAd.show();
        mReward.showAd(adEntry);

        // The reward label is recorded with the stored label entry and this adapter's tag.
        mReward.mArpmLabel.labelInReward(mLabelInfo, mReward, "c7923801-a94e-11ea-8e02-021baddf8c08");
    }
}
