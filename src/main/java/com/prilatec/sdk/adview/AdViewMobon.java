/*
 * Loads one banner ad from an external ad SDK into a host BaseAdView and reports the outcome back
 * to that host. loadAdview creates a process-wide SDK object on first use, replaces any banner
 * left from an earlier call, picks a banner format from the entry's size string, and starts an
 * asynchronous load. The listener adds the centered banner to the host on success, or destroys it
 * and reports no-fill or failure. The returned view may still be loading, and onDestroy releases
 * the current banner.
 */
package com.prilatec.sdk.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.mobon.sdk.MobonSDK;
import com.mobon.sdk.RectBannerView;
import com.mobon.sdk.callback.iMobonBannerCallback;

public class AdViewMobon{
	private BaseAdView mAdview;
	private AdEntry adEntry = null;
	private Context mContext = null;
	private ARPMEntry mLabelEntry;
	
	/**
	 * Static, so it is built once with the first entry's ad code and then reused by every instance
	 * and every later entry.
	 */
	private static MobonSDK mobonSDK;
	private RectBannerView rv = null;

	public View loadAdview(BaseAdView dfpView, AdEntry AdEntry, ARPMEntry labelEntry) {
		try{
			this.mAdview = dfpView;
			this.adEntry = AdEntry;
			mContext = dfpView.getContext();
			mLabelEntry = labelEntry;
			
			if(mobonSDK == null)
				mobonSDK = new MobonSDK(mContext, adEntry.getAdcode());
			
			
			// Destroying the previous banner first keeps at most one live banner per instance
			// across repeated calls.
			if(rv != null){
				rv.destroyAd();
				rv = null;
			}
			
			// Only "320x100" and "300x250" are matched exactly; any other size string, such as
			// "728x90", falls back to the 320x50 format.
			if(adEntry.getbSize().equals("320x100")) {
				rv = new RectBannerView(mContext, "BANNER_320x100").setBannerUnitId(this.adEntry.getPubid());
			}else if(adEntry.getbSize().equals("300x250")) {
				rv = new RectBannerView(mContext, "BANNER_300x250").setBannerUnitId(this.adEntry.getPubid());
			}else {
				rv = new RectBannerView(mContext, "BANNER_320x50").setBannerUnitId(this.adEntry.getPubid());
			}
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rv.setLayoutParams(params); 

			rv.setAdListener(new iMobonBannerCallback() {

				@Override
				public void onLoadedAdInfo(boolean check,String string) {
					// A true flag means an ad was received; only then is the banner attached to
					// the host and success reported.
					if(check) {
						LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","loadAdview");
						
						mAdview.addView(mAdview.setPlaceCenter(rv,adEntry));
						mAdview.loadSuccess(adEntry);
					} else {
						LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","loadAdview error : " + string);
						
						rv.destroyAd();
						rv = null;
						
						// Only the exact message "No fill" is reported as no-fill; every other
						// error text counts as a general failure.
						if(string.equals("No fill")) {
							mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(),adEntry);
						} else {
							mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
						}
							
					}					
					
				}

				@Override
				public void onAdClicked() {
					LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","onAdClicked");
					mAdview.loadClicked(adEntry);
				}
			});
			rv.loadAd();			
		}catch(Exception e){
			// Setup errors are reported as failures, and the method still returns whatever rv
			// holds at that point.
			LogUtil.write_Log("259737b6-b23d-11e7-8214-02c31b446301","Exception loadAdview : "+e.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(),adEntry);
		}
		
		return rv;
	}
	
	public void onDestroy(){
		if(rv != null)
			rv.destroyAd();
	}

	

}
