/*
 * Loads a full-screen interstitial ad from an external ad SDK for a host BaseInterstitial and
 * routes the SDK's callbacks back to that host. loadInterstitial builds a dialog for the host's
 * current activity, registers a listener and starts loading. On a successful load the host either
 * shows the ad at once or has its loadAd called, depending on the option's direct flag. Show must
 * only run after loadInterstitial, because it uses the dialog built there. Closing the ad notifies
 * the host, and an ad click closes the dialog.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.mobon.sdk.InterstitialDialog;
import com.mobon.sdk.Key;
import com.mobon.sdk.MobonSDK;
import com.mobon.sdk.callback.iMobonInterstitialAdCallback;

public class InterstitialMobon {
	private BaseInterstitial mInterstitial;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	private ARPMEntry mLabelEntry;
	
	/**
	 * Static and created once, so the first call's context and ad code are used for every later
	 * load.
	 */
	private static MobonSDK mobonSDK;
	private InterstitialDialog mInterstitialDialog;
	
	public String loadInterstitial(BaseInterstitial inters, AdEntry AdEntry, AdOption AdOpt, ARPMEntry labelEntry){
		try{
			this.mInterstitial = inters;
			this.adOpt = AdOpt;
			this.adEntry = AdEntry;
			mLabelEntry = labelEntry;
				
			if(mobonSDK == null)
				mobonSDK = new MobonSDK(mInterstitial.getContext(), adEntry.getAdcode());
			
			// A new dialog is built on every call and replaces the reference that Show and the
			// click handler use.
			mInterstitialDialog = new InterstitialDialog(mInterstitial.getCurrentActivity())
					.setType(Key.INTERSTITIAL_TYPE.FULL).setUnitId(adEntry.getPubid()).build();
			mInterstitialDialog.setAdListener(new iMobonInterstitialAdCallback() {
				
				@Override
				public void onOpened() {	
				}
				
				@Override
				public void onLoadedAdInfo(boolean checkError, String string) {
					// Despite its name, a true flag here means the ad loaded successfully.
					if(checkError) {
						LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","onLoadedAdInfo success ");
						mInterstitial.nSuccesCode = "259737b6-b23d-11e7-8214-02c31b446301";
						
						// With the direct option the ad is shown immediately; otherwise control
						// passes to the host's loadAd.
						if(adOpt.isDirect()){
							mInterstitial.show();
						}else{
							mInterstitial.loadAd();
						}
					}else {
						LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","onLoadedAdInfo fail : " + string);
						
						// Only the exact message "No fill" counts as no-fill; any other message is
						// a general failure.
						if(string.equals("No fill")) {
							mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
						} else {
							mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
						}
					}
					
				}
				
				@Override
				public void onClosed() {
					mInterstitial.loadClose();			
				}

				@Override
				public void onClickEvent(Key.INTERSTITIAL_KEYCODE keycode) {
					if (keycode == Key.INTERSTITIAL_KEYCODE.CLOSE) {
						
					} else if(keycode == Key.INTERSTITIAL_KEYCODE.ADCLICK) {
						// The null check guards the dialog reference before an ad click closes it.
						if(mInterstitialDialog != null) {
							mInterstitialDialog.close();
						}
					}
				}
			});
			
			mInterstitialDialog.loadAd();	
		}catch(Exception e){
			LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","Exception loadInterstitial : "+e.getMessage());
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
		
		// The same fixed tag is returned whether loading started or failed.
		return "259737b6-b23d-11e7-8214-02c31b446301";
	}

	/**
	 * Shows the dialog, notifies the host, and then applies the label entry stored by the last
	 * loadInterstitial call.
	 */
	public void Show(){
		mInterstitialDialog.show();
		mInterstitial.showAd();
		mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, "259737b6-b23d-11e7-8214-02c31b446301");
	}
}
