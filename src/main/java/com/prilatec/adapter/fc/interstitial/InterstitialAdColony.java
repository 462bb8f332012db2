/*
 * Requests an AdColony interstitial for a BaseInterstitial host and configures the SDK's GDPR and
 * COPPA options from stored consent and the ad options before each request. loadInterstitial
 * copies the host, options and ids into fields, configures AdColony and requests an ad with the
 * shared listener, and any exception becomes a load failure. When the request fills, the ad is
 * kept in mInterstitialAdColony and the host is either asked to show it at once or told it is
 * ready, depending on isDirect. Show then plays the stored ad and draws the label, and onResume
 * requests a new ad when none is held or it has expired.
 */
package com.prilatec.adapter.fc.interstitial;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.userinfo.consent.Consent;

public class InterstitialAdColony {
	private BaseInterstitial mInterstitial;
	private AdColonyInterstitial mInterstitialAdColony;
	private ARPMEntry mLabelEntry;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	/**
	 * Filled from the entry's ad code and passed to AdColony.configure as the app id.
	 */
	private String APP_ID = null;
	/**
	 * Filled from the entry's pub id; it is the only zone passed to configure and the zone used by
	 * every request.
	 */
	private String ZONE_ID = null;

	/**
	 * Exceptions raised anywhere in setup, including from a null entry or option, are caught and
	 * reported to the host as TYPE_FAIL. The fixed identifier is returned in both cases, and the
	 * ad result arrives later through listener.
	 */
	public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption option, ARPMEntry labelEntry) {
		try{
		    mInterstitial = interstitial;
		    adOpt = option;
		    mLabelEntry = labelEntry;
		    APP_ID = entry.getAdcode();
		    ZONE_ID = entry.getPubid();
				
			    Consent mConsent = new Consent(mInterstitial.getContext());
			    AdColonyAppOptions appOptions = null;
			    String strGdprConsent = "";
			    // Consent mapping: isInfoUse true with GDPR status UNUSE gives string "1" and
			    // required false; isInfoUse true with any other status gives "1" and true;
			    // isInfoUse false gives "0" and true.
			    boolean gdprConsentRequired = true;
	
			    if(mConsent.isInfoUse()) {
			    	strGdprConsent = "1";
			    	if(mConsent.getGdprConsent() == Consent.GDPRConsentStatus.UNUSE)
			    		gdprConsentRequired = false;
			    	else
			    		gdprConsentRequired = true;

			    } else {
			        strGdprConsent = "0";
			        gdprConsentRequired = true;
			    }
			    appOptions =  new AdColonyAppOptions().setKeepScreenOn(true)
                      .setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, gdprConsentRequired)
                      .setPrivacyConsentString(AdColonyAppOptions.GDPR, strGdprConsent);

                // COPPA is marked as required only for child-directed requests; otherwise the
                // option is left unset.
                if(adOpt.isChildDirected()) {
                	appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, true);
                }
			    // A user id is attached only when it is non-empty, and the log records which case
			    // applied.
			    if(!TextUtils.isEmpty(adOpt.getUserId())) {
			    	appOptions.setUserID(adOpt.getUserId());
					LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Use Callback-To-Callback 서버");
				} else {
					LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Don't Use Callback-To-Callback 서버");
				}
				// configure has to run before requestInterstitial so that the request is made
				// against the app id and zone registered here.
				AdColony.configure(mInterstitial.getCurrentActivity(), appOptions, APP_ID, ZONE_ID);
				AdColony.requestInterstitial(ZONE_ID, listener);
			    
		    }catch(Exception e){
		    	LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "Exception loadInterstitial : " + (e!= null?e.getMessage():"unkonwn"));
		    	mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		    }
        return "e0d7c94e-d391-11e9-9e1d-02c31b446301";
	}
	
	
    private AdColonyInterstitialListener
    listener = new AdColonyInterstitialListener() {

    	// 준비가 되었을 때
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            mInterstitialAdColony = ad;
            // The host receives this adapter's identifier before it is asked to show the ad or
            // told the ad is loaded.
            mInterstitial.nSuccesCode = "e0d7c94e-d391-11e9-9e1d-02c31b446301"; 
            if(adOpt.isDirect())
            	mInterstitial.show();
            else
            	mInterstitial.loadAd(); 
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestFilled");
        }

        // 준비가 되지 않았을 때 
        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRequestNotFilled : " + zone.getZoneID());
            // An unfilled zone is reported as TYPE_NOFILL, kept apart from the TYPE_FAIL used for
            // exceptions.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName()); 
        }

        // 광고가 떳을 때 
        @Override
        public void onOpened(AdColonyInterstitial ad) {
        	LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onRewardedVideoAdOpend");
        }

        // 광고의 유효기간이 만료되었을 때
		@Override
		public void onExpiring(AdColonyInterstitial ad) {
			// Ad expired prior to being shown. Request a new Ad
			if(ZONE_ID != null)
			AdColony.requestInterstitial(ZONE_ID, this);
			LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "onExpiring");	
			// After a replacement ad is requested, the host is also sent loadClose, the same
			// signal it receives when an ad is closed.
			mInterstitial.loadClose();
		}

		@Override
		public void onClosed(AdColonyInterstitial ad) {
			// When a video is closed
			LogUtil.write_Log("e0d7c94e-d391-11e9-9e1d-02c31b446301", "OnClosed");
			mInterstitial.loadClose();
		}
    };
    
    /**
     * A request is made when no ad has been filled yet or the held ad has expired. If
     * loadInterstitial has never run, ZONE_ID is still null at this point.
     */
    public void onResume(){
    	if (mInterstitialAdColony == null  || mInterstitialAdColony.isExpired())
    	    AdColony.requestInterstitial(ZONE_ID, listener);
    }
 
    /**
     * Only an ad that onRequestFilled has stored can be destroyed; before a fill this does
     * nothing.
     */
    public void onDestroy(){
    	if (mInterstitialAdColony != null)
    		mInterstitialAdColony.destroy();
    }

    /**
     * Show does nothing until onRequestFilled has stored an ad. The ad is shown first, then the
     * host is notified and the label is drawn over the interstitial.
     */
    public void Show(){
		if(mInterstitialAdColony != null) {
		    mInterstitialAdColony.show();
			mInterstitial.showAd();
			mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "e0d7c94e-d391-11e9-9e1d-02c31b446301");
	    }
    }

}
