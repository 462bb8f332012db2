/*
 * Loads one MoPub native ad into a CustomNativeAdLayout and first initializes the MoPub SDK when
 * needed. loadNativeAd resets the per-request flags, then either requests at once or starts SDK
 * initialization along with a one-second timer. Whichever of the init callback and the timer acts
 * first decides the outcome. The isAdRequested and isFailedbyTimeout flags stop the other one from
 * making a second request or a second report. loadMopubAd builds the renderer from the caller's
 * view IDs and reports success, nofill or failure to the BaseNativeAd, and nativeOnDestroy
 * releases the request object.
 */
package com.prilatec.adapter.fnc.nativead;

import android.content.Context;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.nativead.CustomNativeAdLayout;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.Preconditions;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.Timer;
import java.util.TimerTask;

public class NativeMoPub {

    private Context mContext;
    private BaseNativeAd mNativeAd;
    private CustomNativeAdLayout mNativeAdContainer;
    private CustomNativeAdLayout CNlayout;
    /**
     * Created anew by each loadMopubAd call and released by nativeOnDestroy.
     */
    private MoPubNative mMoPubNative;
    private AdEntry adEntry;
    private ARPMEntry mLabelEntry;
    private static final String MEDIUM_ID = "3419a3a1-4bc1-11ea-a87c-02c31b446301";

    //SDK Timer
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set only by the timer when the SDK is still not initialized after its delay; once set, it
     * blocks any later load for this request.
     */
    private boolean isFailedbyTimeout = false;
    /**
     * Set when loadMopubAd makes a request, so the timer and the init callback can never both
     * request.
     */
    private boolean isAdRequested = false;

    /**
     * The int parameters are view IDs from the caller's layout and are passed unchanged to the
     * ViewBinder. nativeAd and adEntry must be non-null.
     */
    public void loadNativeAd(final BaseNativeAd nativeAd, final CustomNativeAdLayout layout, final AdEntry adEntry,
                             final int layoutView, final int mainImageView, final int iconImageView, final int title, final int text, final int actionID,
                             ARPMEntry labelEntry) {
        this.adEntry = adEntry;
        this.CNlayout = layout;
        this.mNativeAd = nativeAd;
        this.mLabelEntry = labelEntry;
        this.mContext = nativeAd.getContext();
        // Both flags are reset on each call so that a previous request's timeout or request does
        // not block this one.
        this.isFailedbyTimeout = false;
        this.isAdRequested = false;
        try {
            LogUtil.write_Log(MEDIUM_ID, "MoPub.isSdkInitialized : " + MoPub.isSdkInitialized());
            if(!MoPub.isSdkInitialized()) {
                LogUtil.write_Log(MEDIUM_ID, "SDK Init Start");
                final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adEntry.getAdcode());
                configBuilder.withLogLevel(MoPubLog.LogLevel.NONE);
                // The timer starts before initializeSdk, so its one-second deadline covers the
                // whole initialization.
                startTimer(layoutView, mainImageView, iconImageView, title, text, actionID);
                MoPub.initializeSdk(mNativeAd.getContext(), configBuilder.build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        LogUtil.write_Log(MEDIUM_ID, "SDK Init Finish");
                        // Cancelling here keeps the timeout task from running after a successful
                        // init; if it already ran, the flags turn the following load into a no-op.
                        stopTimer();
                        loadMopubAd(layoutView, mainImageView, iconImageView, title, text, actionID);
                    }
                });
            }else {
                loadMopubAd(layoutView, mainImageView, iconImageView, title, text, actionID);
            }
        } catch (Exception e) {
            LogUtil.write_Log(MEDIUM_ID, "Exception loadNativeAd : " + ((e != null) ? e.getMessage() : "unknown"));
            // Setup exceptions are reported here as nofill, not as a general failure.
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
        }
    }

    /**
     * Only checks that the given builder is not null.
     */
    static void addDefaultNetworkConfiguration(final SdkConfiguration.Builder configBuilder) {
        Preconditions.checkNotNull(configBuilder);
    }

    /**
     * Setting the field to null after destroy turns a second call into a no-op.
     */
    public void nativeOnDestroy() {
        if (mMoPubNative != null) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }
    }

    private void loadMopubAd(final int layoutView, final int mainImageView, final int iconImageView, final int title, final int text, final int actionID) {
        // Once the timeout has reported failure, a late initialization callback must not start a
        // second load or report again.
        // Only one request is made per loadNativeAd, whether started by the timer or the callback.
        if(isFailedbyTimeout || isAdRequested) {
            return;
        }
        isAdRequested = true;
        // GDPR consent is applied to MoPub before the request object is built.
        ConsentUtil.setMopubGdpr(mContext);
        mMoPubNative = new MoPubNative(mNativeAd.getContext(), adEntry.getAdcode(),
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(final NativeAd nativeAd) {
                        final NativeAd.MoPubNativeEventListener nativeEventListener =
                                new NativeAd.MoPubNativeEventListener() {
                                    @Override
                                    public void onImpression(View view) {
                                        LogUtil.write_Log(MEDIUM_ID, "impressed ");
                                    }

                                    @Override
                                    public void onClick(View view) {
                                        LogUtil.write_Log(MEDIUM_ID, "clicked ");
                                        mNativeAd.onClicked(MEDIUM_ID+"");
                                    }
                                };

                        AdapterHelper adapterHelper = new AdapterHelper(mNativeAd.getContext(), 0, 2);
                        View nativeView = adapterHelper.getAdView(null, null, nativeAd,
                                new ViewBinder.Builder(0).build());

                        // Impressions are only logged, while clicks are also forwarded to the
                        // BaseNativeAd with MEDIUM_ID.
                        nativeAd.setMoPubNativeEventListener(nativeEventListener);

                        // With no container the ad is only logged, and neither loadSuccess nor
                        // loadFailed is called, so the BaseNativeAd gets no result for this
                        // request.
                        if (CNlayout != null) {
                            CNlayout.addView(nativeView);
                            mNativeAd.loadSuccess();
                        } else {
                            LogUtil.write_Log(MEDIUM_ID, "failed to show. Ad container is null. ");
                        }
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        LogUtil.write_Log(MEDIUM_ID, " failed to load: " + errorCode.toString());
                        // Only NETWORK_NO_FILL maps to nofill, and every other error code is
                        // reported as a general failure.
                        if(errorCode == NativeErrorCode.NETWORK_NO_FILL){
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                        }else{
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    }
                });

        final ViewBinder.Builder viewBinder = new ViewBinder.Builder(layoutView)
                .titleId(title)
                .textId(text)
                .iconImageId(iconImageView)
                .callToActionId(actionID);

        // The main image view ID is bound only when the BaseNativeAd returns a main image;
        // otherwise the renderer gets no main image ID.
        if (mNativeAd.getMainImage() != null) {
            viewBinder.mainImageId(mainImageView);
        }
        final MoPubStaticNativeAdRenderer nativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder.build());
        // The renderer is registered before makeRequest, since onNativeLoad renders the loaded ad
        // through it with these view IDs.
        mMoPubNative.registerAdRenderer(nativeAdRenderer);
        mMoPubNative.makeRequest();
    }

    // Mopub SDK Init Timer
    private void startTimer(final int layoutView, final int mainImageView, final int iconImageView, final int title, final int text, final int actionID) {
        LogUtil.write_Log(MEDIUM_ID, "AD Init Timer Start");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.write_Log(MEDIUM_ID, "AD Load Timeout, Mopub Native Refresh ");
                if(MoPub.isSdkInitialized()) {
                    mNativeAd.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMopubAd(layoutView, mainImageView, iconImageView, title, text, actionID);
                        }
                    });
                }else {
                    mNativeAd.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFailedbyTimeout = true;
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000);
    }

    /**
     * Cancels both the task and the timer, and purge drops cancelled tasks from the queue.
     * Clearing the references makes repeat calls harmless.
     */
    private void stopTimer() {
        LogUtil.write_Log(MEDIUM_ID, "Call stopTimer");
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if(mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
