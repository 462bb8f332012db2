/*
 * Loads a MoPub banner into a host BaseAdView. If the MoPub SDK is not initialised yet, loadAdview
 * starts initialisation and also starts a one-second timer, and whichever finishes first decides
 * what happens. If initialisation finishes first, it cancels the timer and loads the ad. If the
 * timer fires first, it loads when the SDK is ready by then; otherwise it sets isFailedbyTimeout
 * and reports failure, which turns any later loadMopubAd into a no-op. loadMopubAd creates the
 * MoPubView once, sets the unit id and size from the entry, and starts the load. The banner
 * listener adds the view to the host and reports success, click, no-fill or fail.
 */
package com.prilatec.adapter.fnc.adview;

import android.view.View;
import android.view.ViewGroup;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewMopub {
    private BaseAdView mAdview;
    private ARPMEntry mLabelEntry;
    private MoPubView moPubView = null;
    private AdEntry adEntry = null;
    /**
     * Set only by the timer's failure path. Each new loadAdview call clears it again.
     */
    private boolean isFailedbyTimeout = false;

    private Timer mTimer;
    private TimerTask mTimerTask;

    //AdViewlistner
    private MoPubView.BannerAdListener AdViewListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","banner AD loaded.");
            // The banner is added to the host only once it has loaded, centred through
            // setPlaceCenter. Success is reported after that, and the label is added last.
            mAdview.addView(mAdview.setPlaceCenter(moPubView,adEntry));
            mAdview.loadSuccess(adEntry);
            mAdview.mArpmLabel.labelInBanner(mLabelEntry,mAdview,"3419a3a1-4bc1-11ea-a87c-02c31b446301");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            // NO_FILL maps to TYPE_NOFILL, and any other error code maps to TYPE_FAIL.
            if( errorCode == MoPubErrorCode.NO_FILL) {
                FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301", "onAdFailedToLoad : No Fill  ["+errorCode+"]");
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }else{
                FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301", "onAdFailedToLoad : Error ["+errorCode+"]");
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","onBannerClicked");
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","onBannerExpanded");
        }
        @Override
        public void onBannerCollapsed(MoPubView banner) {
            FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","onBannerCollapsed");
        }
    };

    public AdViewMopub() {
    }

    public View loadAdview(BaseAdView baseAdView, AdEntry entry, ARPMEntry labelEntry) {
        try {
            mAdview =baseAdView;
            adEntry = entry;
            mLabelEntry = labelEntry;
            // Cleared here so that a timeout from an earlier call does not block this load.
            isFailedbyTimeout = false;

            if(!MoPub.isSdkInitialized()) {
                FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","SDK Init Start");
                // The entry's adcode serves both as the SDK configuration id and as the ad unit id
                // in loadMopubAd.
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(entry.getAdcode()).withLogLevel(MoPubLog.LogLevel.NONE).build();

                startTimer();   // after one second, loads if the SDK is ready by then, otherwise reports a failure

                MoPub.initializeSdk(baseAdView.getContext(), sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","SDK Init Finish");
                        // The timer is stopped before loading, so a pending timeout cannot run
                        // once initialisation has finished.
                        stopTimer();
                        loadMopubAd();
                    }
            });
            }else{
                // If the SDK is already initialised, the ad loads at once and no timer is started.
                loadMopubAd();
            }

        } catch (Exception e) {
            FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","Exception loadAdview : "+(e != null ? e.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // Returns the MoPubView, which exists only once loadMopubAd has run. While initialisation
        // is still pending, this is the view kept from an earlier call, or null.
        return moPubView;
    }

    private void loadMopubAd(){
        // After a timeout has been reported, a late end of initialisation must not start a load
        // for the same request.
        if(isFailedbyTimeout){
            return;
        }
        // The GDPR consent setting is applied before every load.
        ConsentUtil.setMopubGdpr(mAdview.getContext());
        // The view is created once per adapter and reused by later loads until onDestroy clears
        // it.
        if(moPubView == null){
            moPubView = new MoPubView(mAdview.getContext());
            ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moPubView.setLayoutParams(params);
            moPubView.setBannerAdListener(AdViewListener);
        }

        // Get MoPub Key info
        moPubView.setAdUnitId(adEntry.getAdcode());

        // The size string picks the ad height. "320x100" gives HEIGHT_90, "300x250" gives
        // HEIGHT_250, and any other value, such as "320x50", gives HEIGHT_50.
        if(adEntry.getbSize().equals("320x100")){
            moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90);
        }else if(adEntry.getbSize().equals("300x250")){
            moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
        }else{
            moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        }

        moPubView.loadAd();
    }

    /**
     * Clearing the field makes the next load create a fresh view with the listener attached.
     */
    public void onDestroy() {
        if(moPubView !=null){
            moPubView.destroy();
            moPubView = null;
        }
    }

    private void startTimer() {
        FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","AD Init Timer Start");
        // The task runs on the Timer's background thread, so it posts its view work and host
        // callbacks to the current activity's UI thread.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","AD Load Timeout, Mopub Banner Refresh ");
                if(MoPub.isSdkInitialized()){
                    mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMopubAd();
                        }
                    });
                }else{
                    mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before failure is reported, so a later end of
                            // initialisation finds it set and skips the load.
                            isFailedbyTimeout =true;
                            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                        }
                    });
                }
            }
        };
        mTimer = new Timer();
        // A single run, 1000 ms after scheduling, with no repeat.
        mTimer.schedule(mTimerTask, 1000);
    }

    /**
     * Cancels and clears both the task and the timer. The null checks let it run when no timer was
     * started or when it has already been stopped.
     */
    private void stopTimer() { FNCLog.write("3419a3a1-4bc1-11ea-a87c-02c31b446301","Call stopTimer");

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }

}
