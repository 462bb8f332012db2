/*
 * Shows a refreshing banner ad. A timer, or a single call, fetches the advertising ID, requests
 * the zone's ad configuration, and then either passes the chosen entry to AdViewGoogleAdMob or
 * hands the response to a fallback view of the underlying SDK. AdidTask and AdViewTask each do
 * their network work on an io thread and continue on the main thread; AdidTask starts AdViewTask,
 * which ends in callOBHAd or callBidmadAd. mAdinfo is shared state: setAdInfo must run before
 * setCUID, load or onceLoad, and callOBHAd later replaces it with the entry being shown.
 * loadSuccess, loadClicked and loadFailed log each outcome and forward it to the registered
 * AdViewListener. onPause stops the timer and any request in flight, and onResume restarts loading
 * only after a pause.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.google.android.gms.ads.MobileAds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Extends BaseAdLayout, so this view is itself the container that fallback views are added to with
 * addView.
 */
public class BaseAdView extends BaseAdLayout {
    private final String TAG_OBH = "AdmobOpenBiddingHeler";

    //네트워크 장애 조치
    private com.prilatec.sdk.adview.BaseAdView bidmadAdView;

    /**
     * Holds the request for the current cycle; onPause disposes its subscription and clears it.
     */
    AdViewTask mAdViewTask;
    /**
     * mTimer and mTimerTask are created together by load and torn down together by onPause; while
     * they are non-null, another load call schedules nothing new.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    /**
     * Created lazily by callAdNetwork and reused on every refresh; onPause pauses and destroys it
     * but keeps the reference.
     */
    private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;

    /**
     * Its child-directed flag is copied into every fallback view built by callBidmadAd.
     */
    protected AdOption adOpt = new AdOption();

    private AdViewListener AdViewListener = null;
    /**
     * Entry for the current zone. setAdInfo creates it, AdidTask fills in the advertising ID, and
     * callOBHAd replaces it with the entry being shown.
     */
    protected AdEntry mAdinfo;
    /**
     * Refresh period in milliseconds, kept between 60000 and 120000 by setInterval.
     */
    private long nIntervalTime = 60 * 1000;         //갱신 시간(ms)
    /**
     * Set by onPause, so onResume only restarts loading after the view has been paused at least
     * once.
     */
    private boolean isFirst = false;

    private boolean isPosBanner=false;

    private DeviceInfo info;
    private Activity mActivity;
    /**
     * mLoadView and mLoadLayout keep the last ad view and its centering wrapper from
     * setPlaceCenter, so that removeAdView can detach both.
     */
    private View mLoadView;
    private RelativeLayout mLoadLayout;
    
    /**
     * The superclass gets the application context, while the activity itself is kept so
     * callBidmadAd can build fallback views.
     */
    public BaseAdView(Activity activity) {
        super(activity.getApplicationContext());
        this.mActivity = activity ;
        initUI();
    }
    
    /**
     * 광고 설정을 위한 정보 설정 함수
     * @param val     어드민 광고정보
     */
    public void setAdInfo(String val){
        mAdinfo=new AdEntry(val);
    }

    /**
     * CUID 파라미터에 별도의 값을 적용하고자 할 경우 사용
     */    
    public void setCUID(String cuid){
        // Needs setAdInfo to have run first, since it writes into mAdinfo.
        mAdinfo.setCuid(cuid);
    }
    
    /**
     * COPPA 규정 준수 여부 설정을 위한 함수
     * @param val     isChildDirected
     */
    public void setChildDirected(boolean val){
    	adOpt.setChildDirected(val);
    }

    protected void setPosBanner(boolean isPosBanner) {
        this.isPosBanner=isPosBanner;
    }

    protected void initUI() {
        try {
            // Device info supplies the country code that AdidTask puts into the request URL; any
            // failure here, including AdMob initialization, is only logged.
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            MobileAds.initialize(getContext());
        } catch (Exception e) {
            OBHLog.write(TAG_OBH, "OBH BaseAdView initUI error : " + e.toString());
        }
    }
    
    public void load () {
        try {
            // Each object is created only when missing, so repeated load calls keep a single
            // schedule; onPause nulls both so the next load starts afresh.
            if(mTimerTask==null)
            {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        new AdidTask().execute();
                    }    
                };
            }
            
            if(mTimer==null) {
                mTimer = new Timer();
                // The first run is immediate (delay 0), and later runs repeat every nIntervalTime
                // ms on the timer's own thread. The interval is read only here, so setInterval
                // affects only a timer created after it.
                mTimer.scheduleAtFixedRate(mTimerTask, 0, nIntervalTime);
            }
        } catch (Exception e) {
            OBHLog.write(TAG_OBH, "BaseAdView load error : " + e.toString());
        }
    }

    //background task
    private class AdidTask {

        Disposable backgroundTask;

        /**
         * Looks up the advertising ID on an io thread, then on the main thread stores it in
         * mAdinfo and starts an AdViewTask for the resulting URL.
         */
        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String adid = "";
                try
                {
                    // If the lookup fails, the ID stays empty and the request still goes ahead.
                    adid = Common.getADID(getContext());
                }
                catch (Exception e)
                {
                    OBHLog.write(TAG_OBH, "Adid Check Fail : " + (e != null ? e.getMessage():"unknown"));
                }
                return adid;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())  // background Thread 작업 할당, 콜백 리턴값 Main Thread
            .subscribe(
                value -> {
                    mAdinfo.setAdid(value);
                    // The URL is built from mAdinfo, which now carries the ID, and the upper-cased
                    // device country; AdViewTask copies zone, ID and CUID when it is constructed.
                    mAdViewTask = new AdViewTask(
                        ConnectionUtil.makeUrl(
                                mAdinfo,
                                info.getCountry().toUpperCase()),
                                getContext(),
                                mAdinfo
                    );

                    mAdViewTask.execute();
                    // Releases the subscription once its single value has been handled.
                    backgroundTask.dispose();
                },
                 error -> {
                    //error 발생 시 (onError 발생 시)
                    OBHLog.write(TAG_OBH, "AdidLogApiTask subscribe onError : " + error.toString());
                }
            );
        }
    }

    /**
     * Runs one fetch cycle without creating the timer, so nothing refreshes afterwards.
     */
    public void onceLoad (){
        try {
            //한번 호출.
            new AdidTask().execute();
        } catch (Exception e) {
            OBHLog.write(TAG_OBH, "BaseAdView onceLoad error : " + e.toString());
        }
    }
    
    /**
     * Takes seconds and clamps them to 60..120, for example 30 gives 60000 ms, 90 gives 90000 ms
     * and 200 gives 120000 ms.
     */
    public void setInterval(int interval) {
        if(interval > 120){
			nIntervalTime = 120 * 1000;
		} else if(interval < 60){
			nIntervalTime = 60 * 1000;
		} else {
			nIntervalTime = interval * 1000;
		}
    }

    protected void loadClose(){
    }
    
    /**
     * Clears the ad on show. It pauses and removes the fallback child of this layout, then
     * detaches the last ad view and its wrapper from their parents; each new placement calls it
     * first, so a new ad does not sit beside the old one.
     */
    private void removeAdView() {
        if (bidmadAdView != null) {
            bidmadAdView.onPause();

            // BidmadAdview 제거
            removeView(bidmadAdView);
        }

        if (mLoadView != null) {
            ViewGroup adParent = (ViewGroup) mLoadView.getParent();
            if (adParent != null) {
                OBHLog.write(TAG_OBH, "banner AD removeView.");
                adParent.removeView(mLoadView);
            }
        }

        if (mLoadLayout != null) {
            ViewGroup adParent = (ViewGroup) mLoadLayout.getParent();
            if (adParent != null) {
                OBHLog.write(TAG_OBH, "banner AD remove Layout.");
                adParent.removeView(mLoadLayout);
            }
        }
    }

    /**
     * Removes the previous ad, wraps adview in a full-width, content-high RelativeLayout that
     * centers it, records both views for the next removeAdView, and returns the wrapper for the
     * caller to attach.
     */
    protected View setPlaceCenter(View adview, AdEntry mAdinfo) {
        removeAdView();

        RelativeLayout rsParent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rsParentParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        rsParent.setLayoutParams(rsParentParam);
        rsParent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        rsParent.addView(adview);

        this.mLoadView = adview;
        this.mLoadLayout = rsParent;

        return rsParent;
    }

    /**
     * 광고 리스너
     * 광고 액션들이 발생 했을 경우 사용자에게 전달합니다.
     * @param val     AdViewListener
     */
    public void setAdViewListener(AdViewListener val){
    	// The listener is read at event time, also by the relaying listeners in callBidmadAd, so
    	// replacing it later redirects all further events.
    	AdViewListener =val;
    }
    
    public AdViewListener getAdViewListener(){
    	return AdViewListener;
    }
    
   /**
    * A cross-call entry with the first ad type that callAdNetwork sends to AdViewGoogleAdMob
    * reports only through sendCallResult, which needs bidmadAdView to exist, with no load log and
    * no listener call. Any other entry logs a load event, and the listener gets onLoadAd with a
    * fixed network label.
    */
   protected void loadSuccess(AdEntry adinfo){
	    //네트워크 장애조치
	    if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
	        sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);

	        return;
	    }
	    
       ConnectionUtil.send_Log(getContext(),ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
       if ( AdViewListener !=null ){
      	 AdViewListener.onLoadAd("Google AdMob");
       }
   }

    /**
     * Logs a click for the banner and then tells the listener, if one is set.
     */
    protected void loadClicked(AdEntry adinfo){
        ConnectionUtil.send_Log(getContext(),ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
        if ( AdViewListener !=null ){
            AdViewListener.onClickAd();
        }
    }

    /**
     * Handles a failed load. Cross-call entries report to the fallback view and stop there.
     * Otherwise it logs the failure type and a no-show, then either switches to the passback or
     * removes the ad and reports onFailedAd.
     */
    protected void loadFailed(String loadTy, AdEntry adinfo){
        OBHLog.write(TAG_OBH, "loadFailed : " + adinfo.toString());

        if(adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(loadTy, adinfo);

            return;
        }

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), loadTy, adinfo);
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

        // The passback comes from mAdinfo, which callOBHAd has set to the current entry; a
        // non-empty value gives the slot to a fallback view instead of reporting failure.
        if (!mAdinfo.getPassback().isEmpty()) {
            callBidmadAd(this, mAdinfo);
        } else {
            removeAdView();

            if ( AdViewListener !=null ){
                OBHLog.write(TAG_OBH, "AdViewListener.onFailedAd : " );
                AdViewListener.onFailedAd();
            }
        }
    }

    /**
     * Builds a fallback view that uses the passback string as its ad info and copies the CUID and
     * the child-directed flag into it.
     */
    private void callBidmadAd(BaseAdView baseOBAdView, AdEntry adinfo){
    	removeAdView();

        bidmadAdView = new com.prilatec.sdk.adview.BaseAdView(getCurrentActivity());
        bidmadAdView.setAdInfo(adinfo.getPassback());
        bidmadAdView.setCUID(adinfo.getCuid());
        bidmadAdView.setChildDirected(adOpt.isChildDirected());

        // The fallback loads once, with no timer, and becomes a child of this layout.
        bidmadAdView.onceLoad();
        addView(bidmadAdView);

        // BidmadView 리스너
        bidmadAdView.setAdViewListener(new AdViewListener() {
            // Each callback is relayed to whatever listener baseOBAdView holds at that moment, and
            // is dropped if none is set.
            @Override
            public void onLoadAd(String s) {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onLoadAd(s);
                }
            }

            @Override
            public void onFailedAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onFailedAd();
                }
            }

            @Override
            public void onClickAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onClickAd();
                }
            }
        });
    }

    /**
     * Used for multi-entry or non-AdMob responses: instead of a passback and its own load, the
     * fallback view receives this view, mAdinfo and the whole response JSON through
     * executeDataTask.
     */
    private void callBidmadAd(BaseAdView baseOBAdView, JSONObject ads) {
        removeAdView();

        bidmadAdView = new com.prilatec.sdk.adview.BaseAdView(getCurrentActivity());
        bidmadAdView.setChildDirected(adOpt.isChildDirected());

        bidmadAdView.executeDataTask(this, mAdinfo, ads);
        addView(bidmadAdView);

        bidmadAdView.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd(String s) {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onLoadAd(s);
                }
            }

            @Override
            public void onFailedAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onFailedAd();
                }
            }

            @Override
            public void onClickAd() {
                if (baseOBAdView.getAdViewListener() != null) {
                    baseOBAdView.getAdViewListener().onClickAd();
                }
            }
        });
    }

    /**
     * Stops all activity: the AdMob adapter, the pending request, the fallback view and the
     * refresh timer. It returns early when there is no context.
     */
    public void onPause(){
    	OBHLog.write(TAG_OBH, "onPause : " + (getContext()!=null));
        if (getContext() == null) {
            return;
        }

        isFirst = true;
        // The adapter is paused and then destroyed, but the field keeps its reference, so
        // callAdNetwork reuses the same instance later.
        AdViewGoogleAdMob adViewGoogleAdMob = AdNetworkGoogleAdMob;
        if (adViewGoogleAdMob != null) {
            adViewGoogleAdMob.onPause();
        }

        if (adViewGoogleAdMob != null) {
            adViewGoogleAdMob.onDestroy();
        }

        // Disposing the request in flight keeps its main-thread callback from placing an ad while
        // the view is paused.
        if (mAdViewTask != null) {
            if (!mAdViewTask.backgroundTask.isDisposed()){
                mAdViewTask.backgroundTask.dispose();
            }
            mAdViewTask = null;
        }

        if (bidmadAdView !=null) {
           bidmadAdView.onPause();
        }

        // Cancelling and nulling both timer objects lets the next load create and schedule a fresh
        // pair.
        if(mTimerTask!=null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        
       if(mTimer!=null)
       {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
       }
    }

    /**
     * Does nothing until onPause has run once. It then calls onPause to stop any work, which also
     * clears mAdViewTask, so the null branch runs and load restarts the timer with an immediate
     * fetch.
     */
    public void onResume(){
        if (getContext() == null) {
            return;
        }

        if (isFirst) {
            onPause();

            if (mAdViewTask != null) {
                if (mAdViewTask.isCancelled) {
                    load();
                }
            } else {
                load();
            }
        }
    }

    /**
     * Logs a request event, then dispatches the entry by its ad type.
     */
    private void callAdNetwork(String networkCode, AdEntry adinfo){
    	ConnectionUtil.send_Log(getContext(),ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
    	
        switch (networkCode) {
        
        	// Both ad type strings go to one AdViewGoogleAdMob instance, which is created on first
        	// use. Any other type is logged as a failure through loadFailed, which may still
        	// switch to a passback.
        	case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301": {
        		if(AdNetworkGoogleAdMob==null){
        			AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
        		}
        		
        		AdNetworkGoogleAdMob.loadAdview(this, adinfo);
        		break;
        	}
            default:
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                break;
        }
    }
    

    // OBH 처리
    public void callOBHAd(AdEntry adinfo) {
        // The entry being shown becomes mAdinfo, so loadFailed later reads its passback.
        mAdinfo = adinfo;

        OBHLog.write(TAG_OBH, "callOBHAd : " + adinfo.toString());
        // An adcode containing passBidmad skips network dispatch and goes straight to the passback
        // fallback view.
        if (adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this, adinfo);
            return;
        } else {
            String str_nNetworkCode = adinfo.getAdtype();
            callAdNetwork(str_nNetworkCode, adinfo);
        }

    }

    /**
     * Requires bidmadAdView to be non-null; loadSuccess and loadFailed call this for cross-call
     * entries.
     */
    public void sendCallResult(String code, AdEntry adInfo) {
        bidmadAdView.processCallResult(code, adInfo);
    }

    public Activity getCurrentActivity(){
        return mActivity ;
    }

    /**
     * Fetches the zone's ad configuration, scans every entry, builds an AdEntry from the first
     * one, and routes the response to callOBHAd or callBidmadAd.
     */
    private class AdViewTask  {
        private JSONObject jsonObj;

        Disposable backgroundTask;

        private String _url;
        private Context mContext;
        private String _zoneid ="";
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";

        /**
         * Set when fetching or parsing fails, or when the subscription reports an error; onResume
         * reads it.
         */
        private boolean isCancelled = false;

        /**
         * isIncludedAdmob and dataSize are filled while every entry is scanned, and together they
         * decide the routing in the success handler.
         */
        private boolean isIncludedAdmob = false;
        private int dataSize = 0;

        /**
         * Snapshots the zone, advertising ID and CUID, so later changes to the entry do not affect
         * this request.
         */
        public AdViewTask(String url, Context context, AdEntry mAdinfo) {
            _url = url;
            mContext = context;
            _zoneid = mAdinfo.getZoneid();
            _adid = mAdinfo.getAdid();
            _cuid = mAdinfo.getCuid();
        }

        protected void execute() {

            backgroundTask = Observable.fromCallable(() -> {
                AdEntry adEntry = new AdEntry("");
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write(TAG_OBH, "AD_URL : " + _url);

                    if (jsonObj == null) {
                        throw new Exception("AdViewTask jsonObj null");
                    }

                    // A missing ads object, or any command other than ok, also throws and ends in
                    // the catch below.
                    if(!jsonObj.getString("command").equals("ok")) {
                        throw new Exception("AdViewTask Not the ok comman");
                    }

                    JSONObject ads = jsonObj.getJSONObject("ads");

                    // 고유한 uuid 생성
                    String uuid = UUID.randomUUID().toString();

                    // First pass over every entry. The areaidx of an entry whose order is 1
                    // becomes the real zone ID, and the last such entry wins. Either of the two ad
                    // types that callAdNetwork sends to AdViewGoogleAdMob sets isIncludedAdmob,
                    // and each entry adds one to dataSize. Every entry needs an adtype, or
                    // getString throws.
                    Iterator<String> keys = ads.keys();
                    while( keys.hasNext() ){
                        String key = keys.next();
                        JSONObject adData = ads.getJSONObject(key);

                        if (adData.has(AREAIDX) && adData.has(ORDER)) {
                            if (adData.getInt(ORDER) == 1)
                            _realzoneid = adData.getString(AREAIDX);
                        }

                        if (adData.getString(ADTYPE).equals("ce56da00-1a18-11e9-9ed2-02c31b446301")
                                || adData.getString(ADTYPE).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                            isIncludedAdmob = true;
                        }

                        dataSize++;
                    }

                    // A fresh iterator starts again at the first key; an empty ads object fails
                    // here.
                    keys = ads.keys();
                    if (!keys.hasNext()) {
                        throw new Exception("AdViewTask size 0");
                    }

                    // Only this first entry, in the JSON object's key order, becomes the AdEntry;
                    // a missing field becomes an empty string, or 0 for order.
                    String key = keys.next();
                    JSONObject adData = ads.getJSONObject(key);

                    String adcode = adData.has(ADCODE) ? adData.getString(ADCODE) : "";
                    String pubid = adData.has(PUBID) ? adData.getString(PUBID) : "";
                    String passback = adData.has(PASSBACK) ? adData.getString(PASSBACK) : "";
                    String nNetworkCode = adData.has(ADTYPE) ? adData.getString(ADTYPE) : "";
                    String advidx = adData.has(ADVIDX) ? adData.getString(ADVIDX) : "";
                    String areaidx = adData.has(AREAIDX) ? adData.getString(AREAIDX) : "";
                    String adweight = adData.has(ADWEIGHT) ? adData.getString(ADWEIGHT) : "";
                    int order = adData.has(ORDER) ? adData.getInt(ORDER) : 0;
                    String width = adData.has(WIDTH) ? adData.getString(WIDTH) : "";
                    String height = adData.has(HEIGHT) ? adData.getString(HEIGHT) : "";
                    String adv_price = adData.has(PRICE) ? adData.getString(PRICE) : "";
                    String publisher_code = adData.has(PUBLISHERCODE) ? adData.getString(PUBLISHERCODE) : "";
                    String media_code = adData.has(MEDIACODE) ? adData.getString(MEDIACODE) : "";
                    String section_code = adData.has(SECTIONCODE) ? adData.getString(SECTIONCODE) : "";
                    
                    adEntry = new AdEntry("");
                    adEntry.setAdid(_adid);
                    adEntry.setZoneid(_zoneid);  
                    adEntry.setUuid(uuid);
                    adEntry.setCuid(_cuid);
                    adEntry.setWidth(width);
                    adEntry.setHeight(height);
                    adEntry.setAdcode(adcode);
                    adEntry.setPubid(pubid);
                    adEntry.setAdtype(nNetworkCode);
                    adEntry.setAdvidx(advidx);
                    adEntry.setAreaidx(areaidx);
                    adEntry.setOrder(order);
                    // Size label built from the raw strings, for example width 320 and height 50
                    // give 320x50, and missing fields give just x.
                    adEntry.setbSize(width + "x" + height);
                    adEntry.setPrice(adv_price);
                    adEntry.setPublishercode(publisher_code);
                    adEntry.setMediacode(media_code);
                    adEntry.setSectioncode(section_code);
                    // The real zone ID comes from the scan above, so it may belong to a different
                    // entry than this one.
                    adEntry.setRealzoneid(_realzoneid);
                    adEntry.setPassback(passback);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    isCancelled = true;
                }

                OBHLog.write(TAG_OBH, "BaseAdView log : " + adEntry.toString());

                // A null return makes RxJava's fromCallable signal an error, so a failed fetch
                // reaches the error handler, which calls cancel, and not the value handler.
                return isCancelled ? null : adEntry;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())  // background Thread 작업 할당, 콜백 리턴값 Main Thread
            .subscribe(
                value -> {
                    if (isCancelled) {
                        cancel();
                    }

                    // An entry with an empty zone ID places nothing. Two or more ads, or a single
                    // ad not of the two routed types, send the whole JSON to callBidmadAd; only a
                    // single ad of those types goes through callOBHAd with the parsed entry.
                    if (!value.getZoneid().isEmpty()) {
                        try {
                            // 여러 광고이거나 애드몹이 아닌 단일 광고는 Bidmad 뷰로 처리
                            if (dataSize > 1 || (dataSize == 1 && !isIncludedAdmob)) {
                                callBidmadAd(BaseAdView.this, jsonObj);
                            } else {
                                callOBHAd(value);
                            }
                        } catch (Exception e) {
                            OBHLog.write(TAG_OBH, "AdViewTask onPostExecute Error : " + e.toString());
                            e.printStackTrace();
                        }
                    }
                    backgroundTask.dispose();
                },
                error -> {
                    //error 발생 시 (onError 발생 시)
                    LogUtil.write_Log("", "AdViewTask subscribe onError : " + error.toString());

                    // Marks the task cancelled, so that onResume may reload, and reports the
                    // failure.
                    isCancelled = true;
                    cancel();
                }
            );
        }

        /**
         * Logs the failure and tells the outer view's listener onFailedAd; any exception from the
         * listener is caught and printed.
         */
        protected void cancel() {
            try {
                OBHLog.write(TAG_OBH, "Fail Load AD");

                if (AdViewListener !=null){
                    AdViewListener.onFailedAd();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Keys read from each entry of the response's ads object.
         */
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String PUBLISHERCODE = "publisher_code";
        static final String MEDIACODE = "media_code";
        static final String SECTIONCODE = "section_code";
    }

}
