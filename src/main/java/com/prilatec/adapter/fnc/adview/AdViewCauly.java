/*
 * Shows a Cauly banner in a host BaseAdView and guards the load with a three-second timeout.
 * loadAdview builds the ad info from the entry's adcode, banner size, consent and child-directed
 * flag, adds the CaulyAdView to the host at once and calls startTimer. Each load gets a random
 * UUID that prefixes three keys kept in the SPUtil store "adopCaulyAD": the host's parent view id,
 * whether a callback answered, and whether the timeout fired. The callbacks read these keys to
 * decide whether to report, and both stopTimer and timeout reset them afterwards. onPause and
 * onResume suspend and restart the timer together with the Cauly view.
 */
package com.prilatec.adapter.fnc.adview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AdViewCauly {
    private BaseAdView mAdview;
    private AdEntry adEntry = null;
    private CaulyAdView CaulyAdView;
    private ARPMEntry mLabelEntry;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ViewParent mViewParent;
    private String caulyLoadUuid;
    private String viewParentVarName;
    private String callbackResponseVarName;
    private String timeoutVarName;
    private SPUtil spu;
    private boolean mTimerPaused;

    public AdViewCauly() {
    }

    public View loadAdview(BaseAdView pams, AdEntry entry, ARPMEntry labelEntry) {
        this.mAdview = pams;
        this.adEntry = entry;
        this.mLabelEntry = labelEntry;
        try {
            spu = new SPUtil(mAdview.getContext(), "adopCaulyAD");

            CaulyAdInfoBuilder builder = new CaulyAdInfoBuilder(entry.getAdcode())
                    .effect("None")
                    .banner_interval(false);
            // Only "320x100" and "300x250" get their own size; any other value, such as "728x90",
            // falls back to 320x50, and a null size throws into the catch.
            if (entry.getbSize().equals("320x100")) {
                builder.setBannerSize(320, 100);
            } else if (entry.getbSize().equals("300x250")) {
                builder.setBannerSize(300, 250);
            } else {
                builder.setBannerSize(320, 50);
            }

            builder.gdprConsentAvailable(new Consent(mAdview.getContext()).isInfoUse());
            builder.tagForChildDirectedTreatment(mAdview.adOpt.isChildDirected());

            CaulyAdView = new CaulyAdView(pams.getContext());
            CaulyAdView.setAdInfo(builder.build());
            CaulyAdView.setAdViewListener(AdViewListener);

            // The view is added before any result arrives, so the host holds it even if the load
            // later fails or times out.
            mAdview.addView(mAdview.setPlaceCenter(CaulyAdView, adEntry));

            startTimer();

        } catch (Exception ex) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadAdview : " + (ex != null ? ex.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        return CaulyAdView;
    }

    /**
     * Pausing cancels a running timer and remembers that it was running; the per-load keys are
     * left as they are, so callbacks after resume still pass the checks.
     */
    public void onPause() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
            mTimerPaused = true;
        }
        if (CaulyAdView != null)
            CaulyAdView.pause();
    }

    public void onResume() {
        if (CaulyAdView != null)
            CaulyAdView.resume();
        // The restarted timer runs a full three seconds again, not the time left before the pause,
        // and it is created only if a timer was running at pause.
        if (mTimerPaused) {
            mTimerPaused = false;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    timeout();
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 1000 * 3);
        }
    }

    public void onDestroy() {
        if (mTimer != null)
            stopTimer();
        if (CaulyAdView != null)
            CaulyAdView.destroy();
    }

    // Callbacks are only honoured while the parent id matches this load's id and the load has not timed out.
    CaulyAdViewListener AdViewListener = new CaulyAdViewListener() {
        // b is true for a chargeable ad; a free ad is cleared from the view and reported as
        // failure. Whether or not the callback passed the checks, the timer stops and the label is
        // placed.
        @Override
        public void onReceiveAd(CaulyAdView caulyAdView, boolean b) {
            // After a timeout, resetCallbackControlVar stores 0 as the parent id, so a late
            // callback from a parent with id 1234 compares 1234 with 0 and reports nothing.
            int stackViewId = spu.getData(viewParentVarName, 0);
            if (((ViewGroup) mViewParent).getId() == stackViewId) {
                if (!spu.getData(timeoutVarName, false)) {
                    FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "vaild onReceiveAd callback.");

                    if (!b) {
                        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "free banner AD received.");
                        caulyAdView.removeAllViews();
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    } else {
                        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onReceiveAd isChargeableAd : " + b);
                        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "normal banner AD received.");
                        mAdview.loadSuccess(adEntry);
                    }
                }
            }
            stopTimer();
            mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }

        @Override
        public void onFailedToReceiveAd(CaulyAdView caulyAdView, int i, String s) {

            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onFailedToReceiveAd " + i);

            int stackViewId = spu.getData(viewParentVarName, 0);
            if (((ViewGroup) mViewParent).getId() == stackViewId) {
                if (!spu.getData(timeoutVarName, false)) {
                    FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "vaild onFailedToReceiveAd callback.");
                    // Cauly error 200 is reported as no-fill, any other code as failure.
                    if (i == 200) {
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }
            }
            stopTimer();
        }

        @Override
        public void onShowLandingScreen(CaulyAdView caulyAdView) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onShowLandingScreen");
            mAdview.loadClicked(adEntry);
        }


        @Override
        public void onCloseLandingScreen(CaulyAdView caulyAdView) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onCloseLandingScreen");
        }
    };


    private void startTimer() {
        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "AD Load Timer Start");
        caulyLoadUuid = UUID.randomUUID().toString();
        viewParentVarName = caulyLoadUuid + "viewParent";
        callbackResponseVarName = caulyLoadUuid + "isCallbackResponse";
        timeoutVarName = caulyLoadUuid + "isTimeout";

        mViewParent = this.mAdview.getParent();

        // The host must already have a parent, since its id is stored; a host without one throws
        // here and loadAdview reports failure.
        spu.setData(viewParentVarName, ((ViewGroup) mViewParent).getId());
        spu.setData(callbackResponseVarName, false);
        spu.setData(timeoutVarName, false);

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "AD Load Timer run : " + spu.getData(callbackResponseVarName, false));
                timeout();
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000 * 3);
    }

    /**
     * Marks the callback as answered and cancels the timer so a pending timeout does not run, then
     * resetCallbackControlVar clears all three keys again.
     */
    private void stopTimer() {
        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Call stopTimer");
        mTimerPaused = false;
        spu.setData(callbackResponseVarName, true);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        resetCallbackControlVar();
    }

    /**
     * Runs on the Timer's own thread; failure is reported only when no callback has answered, and
     * is posted to the activity's UI thread.
     */
    private void timeout() {
        FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "AD Load Timeout : ");
        spu.setData(timeoutVarName, true);

        if (!spu.getData(callbackResponseVarName, false)) {
            mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            });
        }

        resetCallbackControlVar();
    }

    /**
     * The keys are set back to their start values under the current load's UUID rather than
     * removed.
     */
    private void resetCallbackControlVar() {
        spu.setData(viewParentVarName, 0);
        spu.setData(callbackResponseVarName, false);
        spu.setData(timeoutVarName, false);
    }
}
