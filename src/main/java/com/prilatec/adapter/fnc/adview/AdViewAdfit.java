/*
 * Loads one Kakao AdFit banner into a host BaseAdView and relays the SDK's outcome to it.
 * loadAdview stores the host, entry and label entry in fields that the AdFit listener reads later,
 * builds the banner with the entry's adcode as client id and starts the load. The listener adds
 * the banner to the host only once it has loaded, then reports success, failure or clicks.
 * onResume, onPause and onDestroy just forward to the banner when one exists.
 */
package com.prilatec.adapter.fnc.adview;

import android.view.View;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

public class AdViewAdfit {
    private BaseAdView mAdview;
    private BannerAdView adfitAdView = null;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;

    public AdViewAdfit() {
    }

    public View loadAdview(BaseAdView adView, AdEntry entry, ARPMEntry labelEntry) {
        mAdview = adView;
        adEntry = entry;
        mLabelEntry = labelEntry;
        try {
            // If creating or configuring the banner throws, the catch reports a plain failure and
            // the method returns whatever adfitAdView held, null on a first call.
            adfitAdView = new BannerAdView(mAdview.getCurrentActivity());
            adfitAdView.setClientId(adEntry.getAdcode());
            adfitAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    FNCLog.write("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "banner AD loaded.");

                    // The banner joins the host only in this callback, so a failed load leaves
                    // nothing in the host to remove.
                    mAdview.addView(mAdview.setPlaceCenter(adfitAdView, adEntry));
                    mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, "5e0ce4ec-57ec-4dbd-9703-dc330d027c40");
                    mAdview.loadSuccess(adEntry);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    adfitAdView.destroy();
                    FNCLog.write("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "banner onAdFailed : " + getErrorMessage(errorCode));
                    // Code 302 is the SDK's no-ad case and is reported as no-fill; every other
                    // code, listed in getErrorMessage or not, counts as a failure.
                    if (errorCode == 302)
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    else
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAdClicked() {
                    FNCLog.write("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "banner AD clicked.");
                    mAdview.loadClicked(adEntry);
                }
            });
            adfitAdView.loadAd();
        } catch (Exception ex) {
            FNCLog.write("5e0ce4ec-57ec-4dbd-9703-dc330d027c40", "Exception loadAdview : " + (ex != null ? ex.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        return adfitAdView;
    }

    public void onResume() {
        if (adfitAdView != null)
            adfitAdView.resume();
    }

    public void onPause() {
        if (adfitAdView != null)
            adfitAdView.pause();
    }

    public void onDestroy() {
        if (adfitAdView != null)
            adfitAdView.destroy();
    }

    /**
     * Maps AdFit error codes to log text only; an unlisted code yields an empty string, so the log
     * line then ends right after the colon.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 202:
                return "Ad request failed";
            case 301:
                return "Invalid ad response received";
            case 302:
                return "No Ad";
            case 501:
                return "Failed to load ad";
            case 601:
                return "Error inside SDK";
        }
        return "";
    }
}
