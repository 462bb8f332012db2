/*
 * Loads an AdPie banner into a host BaseAdView. loadAdview initializes the AdPie SDK with the
 * entry's adcode only when it is not yet initialized. It then sizes a new AdView to the host's
 * width, registers a listener and loads, using the entry's pubid as slot id. The listener adds the
 * ad to the host and reports success only after a load, and it also reports failures and clicks;
 * onDestroy releases the view.
 */
package com.prilatec.adapter.fnc.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.AdView;

public class AdViewAdpie {
    private AdView adView;
    private AdEntry adEntry = null;
    private Context mContext = null;
    private BaseAdView mAdview;
    private ARPMEntry mLabelEntry;
    private RelativeLayout relativeLayout = null;


    public AdViewAdpie() {
    }

    public View loadAdview(BaseAdView pams, AdEntry entry, ARPMEntry mLabelEntry) {
        try {
            this.mAdview = pams;
            this.adEntry = entry;
            this.mContext = pams.getContext();
            this.mLabelEntry = mLabelEntry;

            if (!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(this.mAdview.getContext(), adEntry.getAdcode());
            }

            this.adView = new AdView(this.mAdview.getContext());

            // params is the host's own LayoutParams object, so setting match-parent width and
            // wrap-content height here also changes the host's params before they are shared with
            // the ad view; a host with no params throws and ends in the catch.
            ViewGroup.LayoutParams params = pams.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.adView.setLayoutParams(params);

            adView.setAdListener(new AdView.AdListener() {
                @Override
                public void onAdLoaded() {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdLoaded");
                    mAdview.addView(mAdview.setPlaceCenter(adView, adEntry));
                    mAdview.loadSuccess(adEntry);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "onAdFailedToLoad : " + errorCode);
                    if (errorCode == 100)
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    else
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }

                @Override
                public void onAdClicked() {
                    mAdview.loadClicked(adEntry);
                }
            });

            // The slot id comes from pubid, while the adcode was used above only to initialize the
            // SDK.
            adView.setSlotId(adEntry.getPubid());
            adView.load();
        } catch (Exception ex) {
            FNCLog.write("c7923801-a94e-11ea-8e02-021baddf8c08", "Exception loadAdview : " + (ex != null ? ex.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        // On an exception the returned view may be null or an unloaded AdView, depending on where
        // the failure occurred.
        return adView;
    }

    public void onDestroy() {
        if (adView != null) {
            // Clearing the field makes a second onDestroy call do nothing.
            adView.destroy();
            adView = null;
        }
    }
}
