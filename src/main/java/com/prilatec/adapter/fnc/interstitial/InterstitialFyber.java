/*
 * Loads and shows an interstitial through the Inneractive SDK for the shared BaseInterstitial.
 * loadInterstitial initializes or reinitializes the manager when needed, replaces any earlier ad
 * spot with a new one carrying a fullscreen unit controller, and requests an ad for the entry's
 * pubid. The request listener records success in mInterstitialAdLoaded and reports loadAd, or maps
 * the error to no fill or failure. Show displays the spot if it is still ready, and the shared
 * events listener turns dismissal into loadClose. onDestroy releases the current spot, and a later
 * loadInterstitial makes a new one.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.content.Context;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;

/**
 * 파이버 전면 광고 처리
 */
public class InterstitialFyber {
    private InneractiveAdSpot mInterstitialSpot;

    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private Context mContext;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    /**
     * This is set true only by a successful request and reset before each new one, which lets Show
     * tell an expired ad from one that never loaded.
     */
    private boolean mInterstitialAdLoaded = false;

    public String loadInterstitial(BaseInterstitial mInterstial, AdEntry adinfo, AdOption adOption, ARPMEntry mLabelInfo) {
        try {
            this.mInterstitial = mInterstial;
            this.adOpt = adOption;
            this.adEntry = adinfo;
            this.mLabelEntry = mLabelInfo;
            this.mContext = mInterstial.getContext();

            // The manager is set up again when it was never initialized or was initialized with a
            // different app id. wasInitialized is checked first, so getAppId is only compared
            // after initialization. For example, a manager started with code A and an entry with
            // code B leads to destroy, then initialize with B.
            if (!InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals(this.adEntry.getAdcode())) {
                if(InneractiveAdManager.wasInitialized()) {
                    InneractiveAdManager.destroy();
                }

                // The initialization status is only logged, and the ad request below does not wait
                // for this callback.
                InneractiveAdManager.initialize(mInterstitial.getContext(), this.adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                        FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Initialise status: " + status.toString());
                    }
                });
            }

            // Any spot from an earlier load is destroyed before a new one is created, so one
            // instance holds at most one spot.
            if (mInterstitialSpot != null) {
                mInterstitialSpot.destroy();
                mInterstitialSpot = null;
            }

            mInterstitialSpot = InneractiveAdSpotManager.get().createSpot();

            InneractiveFullscreenUnitController mInterstitialController = new InneractiveFullscreenUnitController();
            InneractiveAdRequest request = new InneractiveAdRequest(this.adEntry.getPubid());

            mInterstitialSpot.addUnitController(mInterstitialController);

            // The flag is cleared before the listener is attached, so only a result from this
            // request can set it.
            mInterstitialAdLoaded = false;
            mInterstitialSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {

                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Interstitial loaded successfully!");
                    mInterstitialAdLoaded = true;
                    mInterstitial.nSuccesCode = "b0745bea-6069-11eb-8e02-021baddf8c08";
                    // Success always goes through loadAd, whatever adOpt.isDirect() says, so
                    // display waits for a Show call.
                    mInterstitial.loadAd();
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot arg0, InneractiveErrorCode errorCode) {
                    FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Failed loading interstitial! with error: " + errorCode);
                    // Only NO_FILL counts as no fill, and every other error code is a general
                    // failure.
                    if(errorCode == InneractiveErrorCode.NO_FILL)
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    else
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            });

            mInterstitialSpot.requestAd(request);
        } catch (Exception e) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "Exception loadInterstitial : " + (e != null ? e.getMessage() : "unknown"));
            // A failure anywhere in setup, including initialization, is reported as a general
            // failure.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "b0745bea-6069-11eb-8e02-021baddf8c08";
    }

    /**
     * Only a ready spot is displayed and reported through showAd, and the events listener is
     * attached just before show so that dismissal reaches loadClose.
     */
    public void Show(){
        if (mInterstitialSpot != null && mInterstitialSpot.isReady()) {
            // The spot's selected controller is the fullscreen controller added in
            // loadInterstitial, which is why this cast holds.
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) mInterstitialSpot.getSelectedUnitController();
            controller.setEventsListener(listener);
            controller.show(mInterstitial.getCurrentActivity());
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "ADS.AD_FYBER");
        } else if (mInterstitialSpot != null && mInterstitialAdLoaded) {
            if (!mInterstitialSpot.isReady()) {
                FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "The Interstitial ad has expired.");
                // The ad has expired
            }
        } else {
            // This branch is reached when no spot exists or no ad has loaded for it.
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "The Interstitial ad is not ready.");
        }
    }

    /**
     * One listener instance serves every shown spot. Only onAdDismissed reports back, and the
     * other callbacks just log.
     */
    InneractiveFullscreenAdEventsListenerWithImpressionData listener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        /**
         * Called when an ad impression occurs, with its impression data.
         */
        @Override
        public void onAdImpression(InneractiveAdSpot InneractiveAdSpot, ImpressionData impressionData) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpressionWithImpressionData - " + impressionData);
        }

        /**
         * Called when an ad impression occurs.
         */
        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdImpression");
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdDismissed");
            mInterstitial.loadClose();
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdClicked");
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdEnteredErrorState");
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            FNCLog.write("b0745bea-6069-11eb-8e02-021baddf8c08", "onAdWillCloseInternalBrowser");
        }
    };

    /**
     * Destroys and drops the current spot. After this, Show only logs that the ad is not ready
     * until loadInterstitial runs again.
     */
    public void onDestroy(){
        if (mInterstitialSpot  != null) {
            mInterstitialSpot.destroy();
            mInterstitialSpot = null;
        }
    }

}
