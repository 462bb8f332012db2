/*
 * Loads a Google Mobile Ads rewarded interstitial for a BaseRewardInterstitial owner and reports
 * each outcome back through that owner. loadRewardInterstitial stores the owner, entry, options
 * and label entry in fields that the asynchronous callbacks read later. It applies app-wide
 * MobileAds settings (mute, test devices, child-directed tag) and then starts the load. On success
 * the load callback either shows the ad at once or tells the owner it is ready, depending on
 * isDirect. Show presents the stored ad, and isComplete, set by the reward listener, decides
 * whether dismissal reports completed or skipped. A separate timer pair can report a failure on
 * the UI thread after ten seconds.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RewardInterstitialGoogleAdMob {
    /**
     * Owner that receives every lifecycle call; it is replaced on each load and read later by the
     * callbacks.
     */
    private BaseRewardInterstitial mRewardInterstitial;
    /**
     * Stays null until onAdLoaded stores an ad, and Show does nothing while it is null.
     */
    private RewardedInterstitialAd GoogleRewardInterstitial = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Reset to false by each Show and set true only by the reward listener, so dismissal without a
     * reward reports a skip.
     */
    private boolean isComplete = false;
    /**
     * Cleared at the start of each load, set by the timer task, and returned by stopTimer;
     * cancelling the timer does not clear it.
     */
    private boolean isFailedbyTimeout = false;

    /**
     * Always returns the same fixed identifier, even when setup fails, so the caller learns the
     * real outcome only through the owner's callbacks. An exception during setup is reported as a
     * TYPE_FAIL load failure rather than thrown.
     */
    public String loadRewardInterstitial(BaseRewardInterstitial base, AdEntry entry,
                                          AdOption adOption, ARPMEntry arpmEntry) {

        try {
            mRewardInterstitial = base;
            adOpt = adOption;
            adEntry = entry;
            mLabelEntry = arpmEntry;

            isFailedbyTimeout = false;

            MobileAds.initialize(base.getContext());

            // Muting in MobileAds is app-wide, so it also affects the app's other Google ads; this
            // branch only ever turns it on.
            if (adOpt.isMute()) {
                MobileAds.setAppMuted(true);
            }

            RequestConfiguration configuration = new RequestConfiguration.Builder().build();

            // Test device IDs are added only when the configured value is non-empty.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
                // Each adjustment goes through toBuilder, so settings made earlier, such as test
                // devices, carry into the rebuilt configuration.
                configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
            }

            if (adOpt.isChildDirected()){
                configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            // Applied globally before the request is built, so it covers this load.
            MobileAds.setRequestConfiguration(configuration);

            final Context mContext = mRewardInterstitial.getContext();
            AdRequest.Builder builder = new AdRequest.Builder();

            AdRequest adRequest = builder.build();

            final RewardedInterstitialAdLoadCallback loadCallback = new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardedInterstitialAd onAdLoaded : ");
                    // Kept so that Show can present it later.
                    GoogleRewardInterstitial = rewardedInterstitialAd;
                    GoogleRewardInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdClosed");
                            // The reward listener in Show sets isComplete, so a user who closes
                            // early gets loadSkipped; both paths end with loadClose.
                            if (isComplete) {
                                mRewardInterstitial.loadCompleted(adEntry);
                                mRewardInterstitial.loadClose();
                            } else {
                                mRewardInterstitial.loadSkipped(adEntry);
                                mRewardInterstitial.loadClose();
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdFailedToShowFullScreenContent : " + adError.getCode());
                            // A display failure is reported as a generic failure, and loadClose is
                            // not called on this path.
                            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });

                    OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "RewardedInterstitial AD loaded.");
                    // Records the fixed identifier on the owner as its success code before handing
                    // control back.
                    mRewardInterstitial.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";

                    // With isDirect the owner's show runs at once; otherwise loadAd tells the
                    // owner the ad is ready for a later show.
                    if (adOpt.isDirect()) {
                        mRewardInterstitial.show();
                    } else {
                        mRewardInterstitial.loadAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "onAdFailedToLoad : " + adError.getCode());

                    // error code 3 means no fill
                    switch (adError.getCode()) {
                        case 3:
                            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                            break;

                        // Every code other than 3 is reported as a generic failure.
                        default:
                            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                            break;
                    }
                }
            };

            // The entry's adcode is used as the ad unit ID; the call returns at once and the
            // result arrives in loadCallback.
            RewardedInterstitialAd.load(mContext, adEntry.getAdcode(), adRequest, loadCallback);

        } catch (Exception e) {
            OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "Exception loadInterstitial : " + (e != null ? e.getMessage() : "unknown"));
            mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "ce56da00-1a18-11e9-9ed2-02c31b446301";
    }

    /**
     * Does nothing if no ad has loaded. The owner's showAd is called right after the show request
     * is made, not when the ad closes.
     */
    public void Show() {
        if (GoogleRewardInterstitial != null) {
            // Cleared before each display so that a reward from an earlier showing does not count
            // for this one.
            isComplete = false;
            GoogleRewardInterstitial.show(mRewardInterstitial.getCurrentActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    isComplete = true;
                }
            });

            mRewardInterstitial.showAd();
        }
    }

    /**
     * Schedules a one-shot task 10000 ms (10 seconds) after the call, on the Timer's own thread.
     * The task then moves to the UI thread to mark the timeout and report failure.
     */
    private void startTimer() {
        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AD Load Timer Start");

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "Mopub Reward AD Load Timeout");
                // Posted through the current activity so the owner's loadFailed runs on the main
                // thread, not on the Timer thread.
                mRewardInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isFailedbyTimeout = true;

                        mRewardInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                });
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 10000);
    }

    /**
     * Cancels and drops any pending task and timer, and returns whether the timeout task had
     * already run. Each step is guarded by a null check, so it also works when no timer was
     * started.
     */
    private boolean stopTimer() {
        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "Call stopTimer");

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            // purge removes the cancelled task from the timer's queue before the reference is
            // dropped.
            mTimer.purge();
            mTimer = null;
        }

        if (isFailedbyTimeout) {
            return true;
        } else {
            return false;
        }
    }
}
