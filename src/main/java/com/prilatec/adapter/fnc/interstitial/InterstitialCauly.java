/*
 * Requests an interstitial through the Cauly SDK and relays its outcome to the shared
 * BaseInterstitial. loadInterstitial builds the ad info from the entry's ad code, the stored
 * consent and the child-directed option, attaches the InterstitialListener field, and requests
 * against the current activity. The listener keeps only chargeable ads, stores the returned ad
 * object, and either shows at once or signals loadAd. Show displays that stored ad and reports the
 * display, and the close callback reports loadClose.
 */
package com.prilatec.adapter.fnc.interstitial;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

/**
 * 카울리 전면 광고 처리
 */
public class InterstitialCauly {
    private CaulyInterstitialAd CaulyInterstitial;

    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    public String loadInterstitial(BaseInterstitial mInterstial, AdEntry adinfo, AdOption adOption, ARPMEntry mLabelInfo) {
        this.mInterstitial = mInterstial;
        this.adOpt = adOption;
        this.adEntry = adinfo;
        this.mLabelEntry = mLabelInfo;

        try {
            CaulyAdInfoBuilder builder = null;
            // Age and gender targeting are fixed to all, so only consent and the child-directed
            // flag vary from call to call.
            builder = new CaulyAdInfoBuilder(this.adEntry.getAdcode()).age("all").gender("all");

            Consent consent = new Consent(this.mInterstitial.getContext());
            builder.gdprConsentAvailable(consent.isInfoUse());
            builder.tagForChildDirectedTreatment(this.adOpt.isChildDirected());

            CaulyAdInfo adInfobulid = builder.build();
            CaulyInterstitial = new CaulyInterstitialAd();
            CaulyInterstitial.setAdInfo(adInfobulid);
            CaulyInterstitial.setInterstialAdListener(InterstitialListener);
            CaulyInterstitial.requestInterstitialAd(mInterstitial.getCurrentActivity());
        } catch (Exception e) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "Exception loadInterstitial : " + (e != null ? e.getMessage() : "unknown"));
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
    }

    /**
     * This listener is created with the instance, so the same one serves every request and reads
     * whatever fields loadInterstitial last stored.
     */
    CaulyInterstitialAdListener InterstitialListener = new CaulyInterstitialAdListener() {

        @Override
        public void onReceiveInterstitialAd(CaulyInterstitialAd adObj, boolean isChargeableAd) {
            // A received ad that is not chargeable is treated as a failed load, so it is never
            // stored or shown.
            if (!isChargeableAd) {
                FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "free interstitial AD received.");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            } else {
                FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "normal interstitial AD received.");
                // The callback's object replaces the one created in loadInterstitial, and Show
                // displays whichever object is stored here.
                CaulyInterstitial = adObj;
                mInterstitial.nSuccesCode = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
                if (adOpt.isDirect())
                    mInterstitial.show();
                else
                    mInterstitial.loadAd();
            }
        }

        @Override
        public void onLeaveInterstitialAd(CaulyInterstitialAd adObj) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onLeaveInterstitialAd");
        }

        @Override
        public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int errorCode, String errorMsg) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onFailedToReceiveInterstitialAd");
            // Every receive failure is reported as no fill, whatever errorCode and errorMsg hold.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
        }

        @Override
        public void onClosedInterstitialAd(CaulyInterstitialAd adObj) {
            FNCLog.write("5d0d57c2-11db-4ef1-b6b7-ae0fca302a63", "onClosedInterstitialAd");
            mInterstitial.loadClose();
        }
    };

    public void Show(){
        // The null check only guards against Show being called before loadInterstitial, since the
        // object is set as soon as a request starts.
        if(CaulyInterstitial != null) {
            CaulyInterstitial.show();
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry,mInterstitial,"5d0d57c2-11db-4ef1-b6b7-ae0fca302a63");
        }
    }

}
