/*
 * Loads an AdColony banner into a BaseAdView host. loadAdView takes the app ID from the entry's
 * adcode and the zone ID from its pubid, then builds AdColonyAppOptions from the stored consent
 * state and the ad options. It then configures the SDK and requests the view. Results arrive in
 * the shared listener: a fill adds the ad centred in the host and reports success, a no-fill
 * reports NOFILL, and a click is reported. onDestroy releases the filled view.
 */
package com.prilatec.adapter.fc.adview;

import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.adapter.fc.FCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;

public class AdViewAdColony {
    private BaseAdView mAdview;
    private ARPMEntry mLabelEntry;
    private AdEntry adEntry = null;
    private String APP_ID = null;
    private String ZONE_ID = null;
    /**
     * Set only when a request fills, so onDestroy has nothing to release before that.
     */
    private AdColonyAdView mAdViewAdColony;

    public AdViewAdColony() {
    }

    /**
     * Always returns the host view itself, even when setup fails; the ad view is added to it later
     * by the listener. Any exception during setup is reported as TYPE_FAIL for the given entry.
     */
    public View loadAdView(BaseAdView mbase, AdEntry adEntry1, ARPMEntry arpmEntry) {
        LogUtil.write_Log("debug testing", "loadAdView in");

        try {
            mAdview = mbase;
            adEntry = adEntry1;
            mLabelEntry = arpmEntry;
            APP_ID = adEntry1.getAdcode();
            ZONE_ID = adEntry1.getPubid();


            AdColonyAppOptions appOptions = null;

            Consent consent = new Consent(mAdview.getContext());
            String gdprConsentString = "";
            boolean gdprRequired = true;

            // With consent info in use, the string is "1" and GDPR is marked required unless the
            // status is UNUSE. Without it, the string is "0" and GDPR stays required. For example,
            // info in use with status UNUSE gives "1" and not required.
            if (consent.isInfoUse()) {
                gdprConsentString = "1";
                if (consent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE) {
                    gdprRequired = false;
                }
            } else {
                gdprConsentString = "0";
                gdprRequired = true;
            }

            appOptions = new AdColonyAppOptions()
                    .setKeepScreenOn(true)
                    .setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, gdprRequired)
                    .setPrivacyConsentString(AdColonyAppOptions.GDPR, gdprConsentString);

            // COPPA is marked required only for child-directed requests; otherwise it is left
            // untouched.
            if (mbase.adOpt.isChildDirected()) {
                appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, true);
            }

            String id = mbase.adOpt.getUserId();
            // A user ID is passed to AdColony only when the option holds a non-empty value, and
            // the log records which case applied.
            if (!TextUtils.isEmpty(id)) {
                appOptions.setUserID(mbase.adOpt.getUserId());
                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Use Callback-To-Callback 서버");
            } else {
                LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback 서버");
            }
            // The SDK is configured with the app and zone IDs before the view request that uses
            // the zone.
            AdColony.configure(mAdview.getCurrentActivity(), appOptions, APP_ID, ZONE_ID);
            AdColonyAdSize adSize = AdColonyAdSize.BANNER;
            // Only the exact size string "300x250" selects a medium rectangle; any other value
            // keeps the standard banner size.
            if(adEntry.getbSize().equals("300x250")){
                adSize = AdColonyAdSize.MEDIUM_RECTANGLE;
            }
            AdColony.requestAdView(ZONE_ID, listener, adSize);
        } catch (Exception e) {

            FCLog.write("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Exception loadAdView : " + (e != null ? e.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry1);
        }
        return mAdview;
    }

    /**
     * Created with the object and shared by every load, so it reads whatever host and entries the
     * latest loadAdView stored.
     */
    private AdColonyAdViewListener listener = new AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "banner AD loaded");
            mAdViewAdColony = ad;
            // The ad is added to the host centred, then success is reported, then the label is
            // attached.
            mAdview.addView(mAdview.setPlaceCenter(mAdViewAdColony, adEntry));
            mAdview.loadSuccess(adEntry);
            mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, "e0d7c94e-d391-11e9-9e1d-02c31b446301");
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "banner AD onOpen");
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "banner AD onClose");
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "banner AD onLeftApplication");
        }

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "banner AD onClick");
            mAdview.loadClicked(adEntry);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestNotFilled : " + zone.getZoneID());
            // An unfilled zone is reported as NOFILL, not as a generic failure.
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        }
    };


    /**
     * Releases the AdColony view only if a request has filled.
     */
    public void onDestroy() {
        if (mAdViewAdColony != null) {
            mAdViewAdColony.destroy();
        }
    }
}
