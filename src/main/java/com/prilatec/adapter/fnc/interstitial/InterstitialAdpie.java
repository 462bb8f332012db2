/*
 * Loads and shows an interstitial through AdPieSDK. loadInterstitial stores its arguments,
 * initializes the SDK singleton if it is not yet initialized, creates an InterstitialAd for the
 * entry's pubid and starts loading. The listener turns SDK callbacks into calls on the shared
 * BaseInterstitial. A loaded ad either shows at once or reports loadAd for a later Show, per
 * adOpt.isDirect(), and dismissal reports loadClose. Show needs a prior loadInterstitial, because
 * it uses the InterstitialAd created there.
 */
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.InterstitialAd;

/**
 * 애드파이 전면 광고
 */
public class InterstitialAdpie {
    private InterstitialAd interstitialAd;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    private BaseInterstitial mInterstitial;
    private AdOption adOpt = null;

    public String loadInterstitial(BaseInterstitial mInterstial, AdEntry adinfo, AdOption adOption, ARPMEntry mLabelInfo) {
        try {
            this.adOpt = adOption;
            this.mInterstitial = mInterstial;
            this.adEntry = adinfo;
            this.mLabelInfo = mLabelInfo;
            // Initialization is skipped once the singleton reports itself initialized, so a later
            // entry with a different ad code keeps the first one.
            if (!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(mInterstial.getContext(), this.adEntry.getAdcode());
            }
            interstitialAd = new InterstitialAd(this.mInterstitial.getContext(), this.adEntry.getPubid());
            interstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdLoaded");
                    mInterstitial.nSuccesCode = "c7923801-a94e-11ea-8e02-021baddf8c08";
                    if(adOpt.isDirect())
                        mInterstitial.show();
                    else
                        mInterstitial.loadAd();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdFailedToLoad : " + i);
                    // Error code 100 is mapped to no fill. Every other code, e.g. 200, is reported
                    // as a general failure.
                    if(i == 100)
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    else
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }

                @Override
                public void onAdShown() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdShown");
                }

                @Override
                public void onAdClicked() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdClicked");
                }

                @Override
                public void onAdDismissed() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdDismissed");
                    mInterstitial.loadClose();
                }

            });
            interstitialAd.load();
        } catch (Exception e) {
            FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "Exception load interstitial : " + (e != null ? e.getMessage() : "unknown"));
            // Exceptions thrown while setting up or starting the request are reported as a general
            // failure, and the string is still returned afterwards.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "c7923801-a94e-11ea-8e02-021baddf8c08";
    }

    public void Show() {
        // The SDK's show comes first, and then showAd and the label call report the display to the
        // base interstitial.
        interstitialAd.show();
        mInterstitial.showAd();
        mInterstitial.mArpmLabel.labelInInterstitial(mLabelInfo,mInterstitial,"c7923801-a94e-11ea-8e02-021baddf8c08");
    }


}
