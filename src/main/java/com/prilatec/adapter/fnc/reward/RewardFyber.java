/*
 * Loads and shows an Inneractive (Fyber) rewarded fullscreen ad for a BaseReward, reporting load,
 * show, impression, click, completion or skip, and close back to it. loadReward stores its inputs,
 * initializes the SDK again when it is uninitialized or set up with a different app id, replaces
 * any previous ad spot, and requests an ad whose result is reported to mReward. Show() is meant
 * for after a successful load: it attaches the shared events listener and a video controller, then
 * presents the ad on mReward's current activity. The rewarded listener only sets isRewarded, and
 * dismissal turns that flag into a completed or skipped report. onDestroy releases the spot.
 */
package com.prilatec.adapter.fnc.reward;

import android.content.Context;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.BaseReward;
import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;

public class RewardFyber {

    /**
     * Returned by loadReward, used as the log tag and stored in mReward.nSuccesCode on a
     * successful load.
     */
    private static final String ADS_ID = "b0745bea-6069-11eb-8e02-021baddf8c08";

    /**
     * These fields are set by loadReward and read by the asynchronous callbacks and by Show(), so
     * loadReward must run first.
     */
    private AdEntry adEntry = null;
    private BaseReward mReward;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;
    private Context mContext;
    /**
     * Set by the rewarded listener; it decides whether dismissal counts as completed or
     * skipped. It is reset at the start of each load.
     */
    private boolean isRewarded = false;

    /** 리워드 광고 객체 */
    private InneractiveAdSpot mRewardSpot;
    /**
     * True only after a successful request; Show() uses it to tell an expired ad from one that
     * never loaded.
     */
    private boolean mRewardAdLoaded = false;

    /**
     * Always returns ADS_ID, including after an exception; load outcomes reach mReward through
     * callbacks or the catch block instead.
     */
    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption options, ARPMEntry labelEntry) {
        try {
            this.mReward = reward;
            this.adOpt = options;
            this.adEntry = adEntry;
            this.mLabelEntry = labelEntry;
            this.mContext = reward.getContext();
            this.isRewarded = false;

            // The right side is only evaluated when initialized, so getAppId is not called before
            // init; e.g. initialized with code "A" while adEntry has "B" destroys and
            // reinitializes with "B".
            if (!InneractiveAdManager.wasInitialized() || !InneractiveAdManager.getAppId().equals(adEntry.getAdcode())) {
                if (InneractiveAdManager.wasInitialized()) {
                    InneractiveAdManager.destroy();
                }
                // The init listener only logs, and the ad request below is issued without waiting
                // for it.
                InneractiveAdManager.initialize(mReward.getContext(), adEntry.getAdcode(), new OnFyberMarketplaceInitializedListener() {
                    @Override
                    public void onFyberMarketplaceInitialized(FyberInitStatus fyberInitStatus) {
                        //This callback reports the initialization status
                        FNCLog.write(ADS_ID, "Initialise status: "+fyberInitStatus.toString());
                    }
                });
            }

            // Only one spot is held at a time, so the previous one is destroyed before a new one
            // is created.
            if (mRewardSpot != null) {
                mRewardSpot.destroy();
                mRewardSpot = null;
            }

            //Create a new Inneractive Ad Spot object
            mRewardSpot = InneractiveAdSpotManager.get().createSpot();
            //Create rewarded video Ad Type(fullscreen ad)
            InneractiveFullscreenUnitController mRewardedUnitController = new InneractiveFullscreenUnitController();
            // Being rewarded is only recorded here; mReward hears about it when the ad is
            // dismissed.
            mRewardedUnitController.setRewardedListener(new InneractiveFullScreenAdRewardedListener() {
                @Override
                public void onAdRewarded(InneractiveAdSpot inneractiveAdSpot) {
                    //Fired when the user watches the video until the end and is awarded with the rewarded reward
                    FNCLog.write(ADS_ID, "onAdRewarded!");
                    isRewarded = true;
                }
            });

            InneractiveAdRequest mRewardRequest = new InneractiveAdRequest(adEntry.getPubid());

            mRewardSpot.addUnitController(mRewardedUnitController);
            // Reset before the request so a spot from an earlier load does not count as loaded.
            mRewardAdLoaded = false;
            mRewardSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                    FNCLog.write(ADS_ID, "Reward loaded successfully!");
                    mRewardAdLoaded = true;
                    // nSuccesCode is set before loadAd so mReward can see which adapter succeeded.
                    mReward.nSuccesCode = ADS_ID;
                    mReward.loadAd(RewardFyber.this.adEntry);
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                    FNCLog.write(ADS_ID, "Failed loading Reward with error: " + errorCode);
                    // A no-fill is reported under the NO_FILL log type, every other error code
                    // under FAIL.
                    if (errorCode == InneractiveErrorCode.NO_FILL) {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), RewardFyber.this.adEntry);
                    } else {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), RewardFyber.this.adEntry);
                    }
                }
            });
            mRewardSpot.requestAd(mRewardRequest);

        } catch (Exception ex) {
            FNCLog.write(ADS_ID, "Exception loadReward : " +((ex != null) ? ex.getMessage() : "unknown"));
            // Any exception thrown while setting up the request is reported as a plain failure for
            // the given entry.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return ADS_ID;
    }

    /**
     * Three outcomes: ready shows the ad, loaded but not ready logs expiry, and anything else logs
     * that no ad is ready.
     */
    public void Show() {
        FNCLog.write(ADS_ID, "Reward isReady : " + (mRewardSpot != null && mRewardSpot.isReady()));
        if (mRewardSpot != null && mRewardSpot.isReady()) {
            // The selected controller is the fullscreen unit controller added in loadReward, which
            // is what makes this cast hold.
            InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController)mRewardSpot.getSelectedUnitController();
            fullscreenUnitController.setEventsListener(listener);

            InneractiveFullscreenVideoContentController videoController = new InneractiveFullscreenVideoContentController();
            videoController.setEventsListener(new VideoContentListener() {
                @Override
                public void onProgress(int totalDuration, int currentPosition) {
                    FNCLog.write(ADS_ID, "videoContentController: Got video content progress: total time = " + totalDuration + " position = " + currentPosition);
                }

                @Override
                public void onCompleted() {
                    FNCLog.write(ADS_ID, "videoContentController: Got video content completed event");
                }

                @Override
                public void onPlayerError() {
                    FNCLog.write(ADS_ID, "videoContentController: Got video content player error event");
                }
            });
            videoController.setOverlayOutside(false);

            fullscreenUnitController.addContentController(videoController);

            // mReward is told about the show and the label is applied right after the show call,
            // not when the impression arrives.
            fullscreenUnitController.show(mReward.getCurrentActivity());
            mReward.showAd(adEntry);
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, ADS_ID);
        } else if (mRewardSpot != null && mRewardAdLoaded) {
            // Reached only when the spot loaded earlier but isReady is now false.
            if (!mRewardSpot.isReady()) {
                FNCLog.write(ADS_ID, "The Reward ad has expired.");
            }
        } else {
            //If this code is reached, it means that you have tried showing an ad without waiting to receive a successful ad request first.
            FNCLog.write(ADS_ID, "The Reward ad is not ready.");
        }
    }

    // Event Listener Start
    InneractiveFullscreenAdEventsListenerWithImpressionData listener = new InneractiveFullscreenAdEventsListenerWithImpressionData() {
        // Only the overload carrying impression data reports the ad as opened; the plain overload
        // below just logs.
        @Override
        public void onAdImpression(InneractiveAdSpot adSpot, ImpressionData impressionData) {
            FNCLog.write(ADS_ID, "onAdImpressionWithImpressionData - " + impressionData);
            mReward.loadOpened(adEntry);
        }

        @Override
        public void onAdImpression(InneractiveAdSpot adSpot) {
            FNCLog.write(ADS_ID, "onAdImpression");
        }

        @Override
        public void onAdDismissed(InneractiveAdSpot adSpot) {
            FNCLog.write(ADS_ID, "onAdDismissed");
            // The flag set by onAdRewarded picks completed or skipped; it was reset to false in
            // loadReward, so a dismissal without a reward counts as skipped.
            if( isRewarded == true ) {
                mReward.loadCompleted(adEntry);
            } else {
                mReward.loadSkipped(adEntry);
            }
            // Closed is reported after the completed or skipped call on every dismissal.
            mReward.loadClosed(adEntry);
        }

        @Override
        public void onAdClicked(InneractiveAdSpot adSpot) {
            FNCLog.write(ADS_ID, "onAdClicked");
            mReward.loadClicked(adEntry);
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
            FNCLog.write(ADS_ID, "onAdWillOpenExternalApp");
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
            FNCLog.write(ADS_ID, "onAdEnteredErrorState");
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
            FNCLog.write(ADS_ID, "onAdWillCloseInternalBrowser");
        }
    };
    // Event Listener End

    public void onDestroy(){
        // Destroys and clears the spot so a later Show() finds none and only logs that the ad is
        // not ready.
        if (mRewardSpot != null) {
            mRewardSpot.destroy();
            mRewardSpot = null;
        }
    }


}
