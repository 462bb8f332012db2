/*
 * Adapts a RewardedVideoAdop ad to a BaseReward. loadReward checks the device region, builds the
 * ad with a listener and starts loading, and the listener logs each event and forwards it with the
 * stored entry to the matching base callback. Show plays the ad and then labels the reward through
 * the base's mArpmLabel. onResume, onPause and Show all use the ad object that loadReward creates,
 * so they must come after it.
 */
package com.prilatec.adapter.fnc.reward;

import android.content.Context;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.adapter.fnc.reward.atom.RewardAdopListener;
import com.prilatec.adapter.fnc.reward.atom.RewardedVideoAdop;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.userinfo.DeviceInfo;

public class RewardAdop {
	private BaseReward mReward;
	private ARPMEntry mLabelEntry;

	private RewardedVideoAdop mAdopReward;

	private Context mContext;

	private AdEntry adEntry = null;
	private AdOption adOpt = null;

	public RewardAdop() { }

	/**
	 * The inputs are stored before any check so that the listener and the catch block can use
	 * them.
	 */
	public String loadReward(BaseReward base, AdEntry adEntry, AdOption adOpt, ARPMEntry labelEntry) {
		try{
            mLabelEntry = labelEntry;
			mReward = base;
			this.adOpt = adOpt;
			this.adEntry = adEntry;
			mContext = base.getContext();
			
			// The country is upper-cased, so a device country of "kr" becomes "KR" and matches a
			// region of "KR".
			String country = new DeviceInfo(mContext).getCountry().toUpperCase();

			// An empty region means no restriction; otherwise a mismatch throws, no ad is created,
			// and the catch reports TYPE_FAIL.
			if(!adEntry.getRegion().isEmpty()){
				if(!country.equals(adEntry.getRegion())) throw new Exception("It isn't a target region");
			}

			mAdopReward = new RewardedVideoAdop(base.getContext(), this.adEntry);

			mAdopReward.setRewardAdopListener(new RewardAdopListener() {
				@Override
				public void onLoadAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onLoadAd");

					//광고 로딩 성공 리턴 코드
					mReward.nSuccesCode ="143e7311-4538-11e9-9e1d-02c31b446301" ;

					// With the direct option the base shows the ad as soon as it loads; otherwise
					// the base is only given the loaded entry.
					if (RewardAdop.this.adOpt.isDirect()) {
						mReward.show();
					} else {
						mReward.loadAd(RewardAdop.this.adEntry);
					}
				}

				@Override
				public void onFailedAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onFailedAd");
					// With an ad code of "noads", any failure counts as no-fill instead of fail.
					if("noads".equals(RewardAdop.this.adEntry.getAdcode())){
						mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), RewardAdop.this.adEntry);
					} else {
						mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardAdop.this.adEntry);
					}
				}

				@Override
				public void onCompleteAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onCompleteAd");

					mReward.loadCompleted(RewardAdop.this.adEntry);
				}

				@Override
				public void onOpenAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onOpenAd");

					mReward.loadOpened(RewardAdop.this.adEntry);
				}

				@Override
				public void onCloseAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onCloseAd");
					mReward.loadClosed(RewardAdop.this.adEntry);
				}

				@Override
				public void onClickAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onClickAd");

					mReward.loadClicked(RewardAdop.this.adEntry);
				}

				@Override
				public void onShowAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onShowAd");

					mReward.showAd(RewardAdop.this.adEntry);
				}

				@Override
				public void onSkippedAd() {
					FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "onSkippedAd");
					mReward.loadSkipped(RewardAdop.this.adEntry);
				}
			});

			mAdopReward.loadAd();

		} catch(Exception e){
			FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301",
					"Exception loadReward : " + (e != null ? e.getMessage() : "unknown"));

			// Every exception ends as a TYPE_FAIL failure, including a region mismatch.
			mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
			e.printStackTrace();
		}
        
		return "143e7311-4538-11e9-9e1d-02c31b446301";
	}

	public void onResume(){
		mAdopReward.onResume();
	}

	public void onPause(){
		mAdopReward.onPause();
	}

	/**
	 * Reward Show.
	 */
	public void Show() {
		// The reward is labelled right after show() is requested, without waiting for onShowAd.
		FNCLog.write("143e7311-4538-11e9-9e1d-02c31b446301", "reward AD loaded.");
		mAdopReward.show();

		mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, "143e7311-4538-11e9-9e1d-02c31b446301");
	}
}
