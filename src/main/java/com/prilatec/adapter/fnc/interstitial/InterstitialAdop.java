/*
 * Serves an interstitial whose ad code is itself an HTML page. loadInterstitial stores the
 * caller's interstitial, entry, option and label, and accepts the code only if it contains an HTML
 * doctype marker. It then either shows at once or reports readiness through loadAd, as
 * adOpt.isDirect() decides. Show later passes the stored HTML to InterstitialAdopActivity in an
 * intent extra and publishes the interstitial through that activity's static field, so the
 * activity can report its close. loadInterstitial must run before Show, since Show reads the
 * fields it fills.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.content.Context;
import android.content.Intent;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;

public class InterstitialAdop {
    private Context mContext;
    private AdEntry mAdinfo;
    private BaseInterstitial mInterstitial;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    public String loadInterstitial(BaseInterstitial mInterstial, AdEntry mAdinfo, AdOption adOption, ARPMEntry mLabelInfo) {
        mLabelEntry = mLabelInfo;
        this.adOpt = adOption;

        this.mAdinfo = mAdinfo;
        try {
            this.mInterstitial = mInterstial;
            mContext = mInterstial.getContext();
            // No request is made here. The ad is usable only when the code holds a full HTML
            // document, and a null code or any other code is reported as no fill.
            if (mAdinfo.getAdcode() != null && mAdinfo.getAdcode().contains("<!DOCTYPE html>")) {
                mInterstial.nSuccesCode = "2d4833cf-330b-11e8-bbc3-02c31b446301";
                if(adOpt.isDirect())
                    mInterstitial.show();
                else
                    mInterstitial.loadAd();
            } else {
                FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "no ad");
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            }
        } catch (Exception e) {
            FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception Adop loadInterstitial : " + (e != null ? e.getMessage() : "unknown"));
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return "2d4833cf-330b-11e8-bbc3-02c31b446301";
    }

    public void Show() {
        Intent mIntent = new Intent(mContext, InterstitialAdopActivity.class);
        mIntent.putExtra("adopAdCode", mAdinfo.getAdcode());
        InterstitialAdopActivity.mInterstitial = mInterstitial;
        mInterstitial.getCurrentActivity().startActivity(mIntent);
        FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "interstitial AD loaded.");
        mInterstitial.showAd();
        mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry,mInterstitial,"2d4833cf-330b-11e8-bbc3-02c31b446301");
    }


}
