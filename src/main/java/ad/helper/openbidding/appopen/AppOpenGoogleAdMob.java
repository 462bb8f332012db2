/*
 * Loads and shows one Google Mobile Ads app-open ad for a BaseAppOpen, reporting each outcome back
 * through that object's package-level hooks. loadAppOpen stores the caller, its AdEntry and its
 * AdOption, sets a global request configuration, and starts an asynchronous load. The load
 * callback keeps the ad and calls loadAd, or calls loadFailed with a no-fill or fail log type.
 * Show relies on the ad stored by a successful load, and its callbacks clear the ad and the
 * showing flag before calling loadClose.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.OBHLog;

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
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;
import java.util.List;

public class AppOpenGoogleAdMob {

    /**
     * Set only by the load callback and cleared by the dismiss and show-failure callbacks, so it
     * is non-null from a successful load until that ad closes.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * The owning BaseAppOpen; every load, show and close event is routed to it.
     */
    private BaseAppOpen mAppOpen;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private ARPMEntry mLabelEntry;

    public AppOpenGoogleAdMob() {
    }

    public void loadAppOpen(BaseAppOpen appOB, AdEntry adtype, AdOption Option) {
        try {
            mAppOpen = appOB;
            adEntry = adtype;
            adOpt = Option;
            // Initialises the Mobile Ads SDK with the caller's activity before any configuration
            // or load below.
            MobileAds.initialize(mAppOpen.getCurrentActivity());

            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // The ad is stored before nSuccesCode is set and loadAd is called, so
                            // BaseAppOpen.show can route to Show and find a ready ad.
                            appOpenAd = ad;
                            OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen onAppOpenAdLoaded");
                            // BaseAppOpen.show switches on this value to choose this adapter's
                            // Show over the passback instance.
                            mAppOpen.nSuccesCode = "ce56da00-1a18-11e9-9ed2-02c31b446301";
                            mAppOpen.loadAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen onAppOpenAdFailedToLoad");
                            // code 3 means no fill
                            if (3 == loadAdError.getCode()) {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                            } else {
                                mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

                            }
                        }
                    };

            // Starts from a default configuration; each toBuilder step below rebuilds it with one
            // more setting, so the test-device and child-directed settings combine.
            RequestConfiguration configuration = new RequestConfiguration.Builder().build();

            // The test device id is applied only when non-empty, as a one-element list.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> devices = Arrays.asList(Common.getGgTestDeviceid());
                configuration = configuration.toBuilder().setTestDeviceIds(devices).build();
            }

            if (adOpt.isChildDirected()) {
                configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            // Set globally on MobileAds, so it applies to this load and to later requests in the
            // process.
            MobileAds.setRequestConfiguration(configuration);

            AdRequest request = new AdRequest.Builder().build();

            // Portrait is the default; only an orientation option of exactly 2 selects landscape.
            int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;

            if(adOpt.getOrientation() == 2) {
                orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;
            }
            // The ad unit is the entry's adcode; the result arrives later on loadCallback, not as
            // a return value.
            AppOpenAd.load(
                    mAppOpen.getCurrentActivity(),  adtype.getAdcode(), request,
                    orientation , loadCallback);
        } catch (Exception e) {
            // Any exception while setting up counts as a plain failure, so BaseAppOpen either
            // falls back to a passback code or reports onFailedAd.
            OBHLog.write("41350b05-4415-44b2-8e17-b5fe52d1bd6e", "Exception loadAppOpen : " + ((e != null) ? e.getMessage() : "unknown"));
            mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Attaches the full-screen callbacks before showing so that dismiss and failure events reach
     * BaseAppOpen, then calls showAd at once, which resets the status to idle and logs a show
     * without waiting for onAdShowedFullScreenContent.
     */
    public void Show() {
        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen Show");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen onAdDismissedFullScreenContent");
                        // Clearing the ad and the showing flag lets BaseAppOpen.show run again
                        // after the next load.
                        appOpenAd = null;
                        mAppOpen.isShowingAd = false;
                        mAppOpen.loadClose();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen onAdFailedToShowFullScreenContent");
                        // A show failure is handled like a dismissal: the listener gets onCloseAd,
                        // not a failure event.
                        appOpenAd = null;
                        mAppOpen.isShowingAd = false;
                        mAppOpen.loadClose();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        OBHLog.write("ce56da00-1a18-11e9-9ed2-02c31b446301", "AppOpen onAdShowedFullScreenContent");
                        // BaseAppOpen.show refuses to show again while this flag is true.
                        mAppOpen.isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(mAppOpen.getCurrentActivity());
        mAppOpen.showAd();
    }

}
