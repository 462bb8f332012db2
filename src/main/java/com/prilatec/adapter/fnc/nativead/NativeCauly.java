/*
 * Loads one native ad from the Cauly SDK and binds it into views supplied by the caller.
 * loadNativeAd builds the request from the ad code, the consent setting and the child-directed
 * setting. It keeps one CaulyCustomAd in a field, reuses it on later calls and adds it to the
 * BaseNativeAd. Results come back through the listener, which picks an entry from the returned
 * list, fills the title, body and images, and wires the click. The listener then reports success,
 * nofill or fail back to the BaseNativeAd, and nativeOnDestroy releases the SDK helper afterwards.
 */
package com.prilatec.adapter.fnc.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.nativead.BaseNativeAd;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyBrowserUtil;
import com.fsn.cauly.CaulyCustomAd;
import com.fsn.cauly.CaulyCustomAdListener;
import com.fsn.cauly.CaulyNativeAdHelper;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.ImageCacheManager;

import java.util.HashMap;
import java.util.List;

public class NativeCauly {

    private static final String MEDIUM_ID = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
    private ARPMEntry mLabelEntry;
    private BaseNativeAd mNativeAd;

    // Caulynative
    private CaulyCustomAd CaulyNativeAd;
    private boolean bDirect = false;
    private AdEntry adEntry = null;

    /**
     * Holds the entry chosen by the latest load callback; the click handler reads linkUrl from
     * this field when the click happens, not when the handler is created.
     */
    private NativeItem nativeItem;


    /**
     * Returns right after issuing the request, and the result reaches the BaseNativeAd later
     * through the listener. adview and adEntry must be non-null. Any exception thrown during setup
     * is caught and reported as TYPE_FAIL.
     */
    public void loadNativeAd(final BaseNativeAd adview, final AdEntry adEntry, final ViewGroup layout, final ImageView iconImage, final TextView titleText, final TextView bodyText, ImageView customView, ARPMEntry labelEntry) {
        this.mNativeAd = adview;
        this.adEntry = adEntry;
        this.mLabelEntry = labelEntry;
        try {
            Consent consent = new Consent(mNativeAd.getContext());
            CaulyAdInfoBuilder builder = new CaulyNativeAdInfoBuilder(adEntry.getAdcode()).iconImageID(-1)
                    .mainImageID(-1);

            builder.gdprConsentAvailable(consent.isInfoUse());
            builder.tagForChildDirectedTreatment(mNativeAd.adOpt.isChildDirected());

            // The SDK object is created once per NativeCauly and then reused; each call replaces
            // its ad info and its listener, so callbacks bind into the views passed by the latest
            // call.
            if(CaulyNativeAd == null)
                CaulyNativeAd = new CaulyCustomAd(adview.getContext());

            CaulyNativeAd.setAdInfo(builder.build());
            CaulyNativeAd.setCustomAdListener(new CaulyCustomAdListener() {

                @Override
                public void onFailedAd(int code, String msg) {
                    LogUtil.write_Log(MEDIUM_ID, " onFailedAd " +code+"  "+msg);

                    //code별 기획 다름.
                    if(code == 200){ //nofill
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    }else{ //fail
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }

                }

                @Override
                public void onLoadedAd(boolean isChargeableAd) {

                    // The item is created only when a qualifying entry is found, so it stays null
                    // when the list is empty or every entry is skipped.
                    nativeItem = null;
                    // Cauly 광고 데이터 리스트
                    List<HashMap<String, Object>> mAdsList = CaulyNativeAd.getAdsList();
                    if (mAdsList != null && mAdsList.size() > 0) {
                        // Every entry whose ad_charge_type is not "100" (compared ignoring case; a
                        // missing value also qualifies) writes over the same item, so the last
                        // qualifying entry wins: for entries A "100", B, C, the fields come from
                        // C.
                        for (HashMap<String, Object> map : mAdsList) {
                            if (!"100".equalsIgnoreCase((String) map.get("ad_charge_type"))) {
                                if (nativeItem == null) nativeItem = new NativeItem();
                                nativeItem.id = (String)map.get("id");
                                nativeItem.title = (String)map.get("title");
                                nativeItem.description = (String)map.get("description");
                                nativeItem.icon = (String)map.get("icon");
                                nativeItem.image = (String)map.get("image");
                                nativeItem.linkUrl = (String)map.get("linkUrl");
                            }
                        }
                    }

                    LogUtil.write_Log(MEDIUM_ID, " Data "+ (nativeItem != null ? nativeItem.title : null) + " loaded");
                    if(nativeItem != null) {
                        // The empty-string concatenation turns a null title or description into
                        // the text "null" rather than throwing.
                        titleText.setText(""+nativeItem.title);
                        bodyText.setText(""+nativeItem.description);
                        ImageCacheManager.getInstance(adview.getContext()).setImageBitmap(""+nativeItem.icon, iconImage);

                        if(customView != null) {
                            ImageCacheManager.getInstance(adview.getContext()).setImageBitmap(""+nativeItem.image, customView);
                        }


                        // On click, the handler opens the chosen entry's linkUrl in a browser
                        // first and then reports the click to the BaseNativeAd.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CaulyBrowserUtil.openBrowser(adview.getContext(), nativeItem.linkUrl);
                                mNativeAd.onClicked(MEDIUM_ID);
                            }
                        });

                        // The inner container is attached and the impression is sent with the
                        // chosen entry's id before loadSuccess is reported.
                        layout.addView(mNativeAd.getNativeAdInnerContainer());
                        CaulyNativeAd.sendImpressInform(nativeItem.id);
                        mNativeAd.loadSuccess();
                    } else {
                        // An empty or null list, or one where every entry was skipped, is reported
                        // as nofill, the same as error code 200.
                        mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    }
                }

                @Override
                public void onShowedAd() {

                }

                @Override
                public void onClikedAd() {

                }
            });
            CaulyNativeAd.requestAdData(3, 1);
            // The Cauly view is added to the BaseNativeAd right after the request is made, not
            // inside the load callback.
            mNativeAd.addView(CaulyNativeAd);

        } catch (Exception e) {
            LogUtil.write_Log(MEDIUM_ID, "Exception loadNativeAd : " + ((e != null) ? e.getMessage() : "unknown"));
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Acts only once a load has created the SDK object; it calls destroy on the
     * CaulyNativeAdHelper singleton and leaves the field set.
     */
    public void nativeOnDestroy() {
        if (CaulyNativeAd != null) {
            CaulyNativeAdHelper.getInstance().destroy();
        }
    }

    class NativeItem {
        public String id;
        public String title;
        public String subtitle;
        public String description;
        public String icon;
        public String image;
        public String linkUrl;
    }
}
