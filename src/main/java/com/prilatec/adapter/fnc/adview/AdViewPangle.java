/*
 * Loads a Pangle express banner into a host BaseAdView. Each loadAdview call takes the app id from
 * the entry's adcode and the slot id from its pubid. It builds an SDK configuration with a GDPR
 * flag taken from the stored consent, and initialises the SDK. When initialisation succeeds,
 * loadPangleAd requests a banner sized from the entry's width and height, keeps the first ad
 * returned and renders it. The ad view is added to the host only when rendering succeeds. Any
 * failure along the way is reported to the host as no-fill or fail. The last ad is kept so that
 * onDestroy can release it.
 */
package com.prilatec.adapter.fnc.adview;

import android.graphics.Color;
import android.view.View;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class AdViewPangle {
    private BaseAdView mAdview;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;

    /**
     * The first ad from the most recent load, kept so that onDestroy can destroy it.
     */
    private TTNativeExpressAd mAdViewPangle;
    private String APP_ID = null;
    private String ZONE_ID = null;


    public AdViewPangle() {
    }

    public View loadAdview(BaseAdView baseAdView, AdEntry adinfo, ARPMEntry labelEntry) {

        try {
            mAdview = baseAdView;
            adEntry = adinfo;
            mLabelEntry = labelEntry;
            // APP_ID is used to initialise the SDK, and ZONE_ID becomes the code id of the ad
            // slot.
            APP_ID = adinfo.getAdcode();
            ZONE_ID = adinfo.getPubid();

            TTAdConfig.Builder builder = new TTAdConfig.Builder().appId(APP_ID).supportMultiProcess(false); // single-process mode

            Consent consent = new Consent(mAdview.getContext());
            // setGDPR(0) is used only when info use is enabled and the consent status is UNUSE.
            // Every other case, including info use being disabled, uses setGDPR(1).
            if(consent.isInfoUse()){
                if(consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE){
                    builder.setGDPR(0);
                }else{
                    builder.setGDPR(1);
                }
            }else{
                builder.setGDPR(1);
            }
            // Initialisation runs on every loadAdview call, not only the first one. Only the
            // success callback goes on to load an ad.
            TTAdSdk.init(baseAdView.getContext(), builder.build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","init Success : ");
                    loadPangleAd();
                }

                @Override
                public void fail(int code, String msg) {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","init Fail : ["+code+"]["+msg+"]");
                    // Init failure is reported to the host on the activity's UI thread.
                    mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                        }
                    });
                }
            });

        } catch (Exception e) {
            // An exception thrown while building the configuration or starting initialisation is
            // reported as TYPE_FAIL, and the host view is still returned.
            FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","Exception loadAdview : "+(e != null ? e.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
        }
        // Returns the host view itself. The rendered ad view is added to it later, in
        // onRenderSuccess.
        return mAdview;
    }

    private void loadPangleAd(){
        // A new TTAdNative is created for each load, using the host view's context.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mAdview.getContext());
        // The width and height strings are parsed as floats. For example, width "320" and height
        // "50" request an express view of 320 by 50.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ZONE_ID)
                .setExpressViewAcceptedSize(Float.parseFloat(adEntry.getWidth()),Float.parseFloat(adEntry.getHeight())) // Expected ad size
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //ad request fail
            @Override
            public void onError(int code, String message) {
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onError : "+ZONE_ID);
                FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","errorMsg : "+message);

                // Error code 20001 is reported as TYPE_NOFILL, and any other code as TYPE_FAIL.
                if(code == 20001){
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                }else{
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }
            //ad request success
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is treated as a failed load, not as no-fill.
                if (ads == null || ads.size() == 0) {
                    FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onNativeExpressAdLoad Null or size 0 : "+ZONE_ID);
                    mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    return;
                }
                // Only the first ad is used, and any further ads in the list are ignored.
                mAdViewPangle = ads.get(0);
                // The interaction listener is attached before render() is called, so the render
                // result reaches it.
                mAdViewPangle.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onAdClicked.");
                        mAdview.loadClicked(adEntry);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onAdShow.");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onRenderFail.");
                        // A render failure is reported as TYPE_FAIL, and the ad view is never
                        // added to the host.
                        mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        FNCLog.write("640ab9f2-d8b8-11eb-8e02-021baddf8c08","onRenderSuccess.");
                        // Success is reported only once rendering is done, not when the load
                        // returns, so a render failure (which is reported as a failure) never
                        // reports a load.
                        mAdview.setBackgroundColor(Color.WHITE);
                        // The rendered view is centred in the host through setPlaceCenter. Success
                        // and the label follow it.
                        mAdview.addView(mAdview.setPlaceCenter(view, adEntry));
                        mAdview.loadSuccess(adEntry);
                        mAdview.mArpmLabel.labelInBanner(mLabelEntry,mAdview,"640ab9f2-d8b8-11eb-8e02-021baddf8c08");
                    }
                });

                // Rendering is what produces onRenderSuccess or onRenderFail, so the outcome of
                // the load is reported from those callbacks.
                mAdViewPangle.render();
            }
        });
    }

    /**
     * Destroys the last loaded ad, if there is one. The host view is left as it is.
     */
    public void onDestroy(){
        if(mAdViewPangle != null){
            mAdViewPangle.destroy();
        }
    }
}
