/*
 * Runs the app-open ad lifecycle for one activity. A load fetches the advertising id, requests an
 * ad decision from a server URL, parses the first ad in the JSON reply, and hands it to the Google
 * adapter or to a passback SDK instance. loadStatus moves from idle to loading to loaded, returns
 * to idle on show, failure or expiry, and decides whether load starts a new request. nSuccesCode
 * records which path loaded, so show can dispatch to it. Network and parsing run on RxJava's io
 * scheduler, and results are handled on the Android main thread.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseAppOpen {

    /**
     * Starts from the API key given to setAdInfo and is replaced by the entry parsed from the
     * server reply, so setAdInfo must come before setCUID and load.
     */
    protected AdEntry adinfo;
    private DeviceInfo info;
    private Activity mActivity;
    private Context mContext;
    private AppOpenTask mAppOpenTask;
    /**
     * Created only when the server picks the Google adapter; show uses it when nSuccesCode matches
     * that adapter's code.
     */
    private AppOpenGoogleAdMob AdNetworkGoogleAdMob = null;
    /**
     * Passback SDK instance built by callBidmadAd; its listener mirrors events into this object's
     * status and listener.
     */
    private com.prilatec.sdk.appopen.BaseAppOpen mBidmadAppopen;

    protected AdOption adOpt = new AdOption();

    private AppOpenListener mAppOpenListener = null;

    protected List<AdEntry> adList;
    /**
     * Reset to "-1" for each new server request and set by the Google adapter on success; any
     * other value makes show try the passback instance.
     */
    protected String nSuccesCode = "-1";

    /**
     * Epoch milliseconds of the last successful load; it stays 0 until then, so isRefreshAD is
     * true and show reports expiry before any load.
     */
    private long loadTime = 0;
    /**
     * Ads older than this many hours count as expired in show.
     */
    private int adRefreshHour = 3;

    /**
     * Idle, loading or loaded; only idle lets load start a new request.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Written by the Google adapter's full-screen callbacks.
     */
    protected boolean isShowingAd = false;

    public AppOpenListener getAppOpenListener() {
        return mAppOpenListener;
    }

    /**
     * Sets the same field as setAppOpenListener.
     */
    public void setmAppOpenListener(AppOpenListener mAppOpenListener) {
        this.mAppOpenListener = mAppOpenListener;
    }

    public void setAppOpenListener(AppOpenListener mAppOpenListener) {
        this.mAppOpenListener = mAppOpenListener;
    }

    /**
     * Stores the activity and its application context first, because init reads that context to
     * build DeviceInfo.
     */
    public BaseAppOpen(Activity activity) {
        setActivity(activity);
        init();
    }

    public void setAdInfo(String apiKey) {
        adinfo = new AdEntry(apiKey);
    }

    public void setCUID(String cuid) {
        adinfo.setCuid(cuid);
    }

    /**
     * A null activity makes getApplicationContext throw; the error is logged and mContext keeps
     * its previous value.
     */
    public void setActivity(Activity activity) {
        try {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setOrientation(int orientation) {
        this.adOpt.setOrientation(orientation);
    }

    /**
     * set ChildDirected GoogleAd
     *
     * @param isChildDirected Set true,complies with COPPA (The Children's Online Privacy Protection Act).
     */
    public void setChildDirected(boolean isChildDirected) {
        adOpt.setChildDirected(isChildDirected);
    }

    /**
     * DeviceInfo supplies the country used to build the request URL; a failure here is only
     * logged.
     */
    protected void init() {
        try {
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen initUI error : " + e.toString());

        }
    }

    /**
     * From idle it marks the status as loading and starts the ADID lookup. When an ad is already
     * loaded it only repeats loadAd, which notifies onLoadAd again without logging or resetting
     * loadTime. While a load is in progress it does nothing.
     */
    public void load() {
        try {
            adOpt.setDirect(false);

            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen load error : " + e.toString());
        }
    }

    /**
     * Checks in order: an ad already on screen, then expiry, then dispatch by nSuccesCode.
     */
    public void show() {
        if (isShowingAd) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen already AD Showing ");
            return;
        }
        else if(isRefreshAD()) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen AD Expired");
            if (isLoaded()) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
            }
            mAppOpenListener.onExpired();
            return;
        }

        switch (nSuccesCode) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;
            // Any other code goes to the passback instance, and only if it reports itself loaded;
            // otherwise show does nothing.
            default:
                if (mBidmadAppopen != null && mBidmadAppopen.isLoaded()) {
                    mBidmadAppopen.show();
                }
                break;
        }
    }

    public boolean isLoaded() {
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()) ? true : false;
    }

    /**
     * Only the first move to loaded logs a load and stamps loadTime; repeat calls just notify the
     * listener again.
     */
    protected void loadAd() {
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            loadTime = new Date().getTime();
        }

        if (mAppOpenListener != null) {
            mAppOpenListener.onLoadAd();
        }
    }

    /**
     * Called by the Google adapter right after it asks the SDK to show; returning to idle lets the
     * next load fetch a new ad.
     */
    protected void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
        if (mAppOpenListener != null) {
            mAppOpenListener.onShowAd();
        }

    }

    /**
     * Logs the given result type and then a no-show. With no passback code in adinfo it returns to
     * idle and reports onFailedAd; otherwise it hands over to the passback SDK and leaves the
     * status as loading until that SDK reports back.
     */
    protected void loadFailed(String result) {
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), result, adinfo);

        OBHLog.write("AdmobOpenBiddingHeler", "adinfo.getPassback() appopen : " + adinfo.getPassback());
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
        if (adinfo.getPassback().isEmpty()) {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            if (mAppOpenListener != null) {
                mAppOpenListener.onFailedAd();
            }
        } else {
            callBidmadAd(this, adinfo);
        }
    }

    protected void loadClose() {
        if (mAppOpenListener != null) {
            mAppOpenListener.onCloseAd();
        }
    }

    // true when more than numHours have passed since the last load
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: loaded at T and checked at T plus 4 h, the difference is 14,400,000 ms, above 3
        // × 3,600,000 = 10,800,000, so the result is true.
        long dateDifference = (new Date()).getTime() - loadTime;

        long numMilliSecondsPerHour = 3600000;
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    public boolean isRefreshAD() {
        return this.wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }

    /**
     * Loads through the passback SDK and mirrors its events into this object's status and
     * listener when one is set.
     */
    private void callBidmadAd(BaseAppOpen baseOBAppOpen, AdEntry entry) {
        // Each call replaces any earlier instance. The new one is built with the current activity
        // and given the passback code as its API key, along with the entry's CUID and the
        // child-directed flag.
        mBidmadAppopen = new com.prilatec.sdk.appopen.BaseAppOpen(getCurrentActivity());
        mBidmadAppopen.setAdInfo(entry.getPassback());
        mBidmadAppopen.setCUID(entry.getCuid());
        mBidmadAppopen.setChildDirected(adOpt.isChildDirected());

        mBidmadAppopen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                // Sets the status to loaded directly rather than through loadAd, so no load log is
                // sent from here. nSuccesCode keeps its reset value, so show dispatches to
                // mBidmadAppopen.
                loadTime = new Date().getTime();
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                if (baseOBAppOpen.getAppOpenListener() != null) {
                    baseOBAppOpen.getAppOpenListener().onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                // Back to idle after a show, matching showAd on the Google path.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBAppOpen.getAppOpenListener() != null) {
                    baseOBAppOpen.getAppOpenListener().onShowAd();
                }
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBAppOpen.getAppOpenListener() != null) {
                    baseOBAppOpen.getAppOpenListener().onFailedAd();
                }
            }

            @Override
            public void onCloseAd() {
                // Close only forwards the event; the status already returned to idle on show.
                if (baseOBAppOpen.getAppOpenListener() != null) {
                    baseOBAppOpen.getAppOpenListener().onCloseAd();
                }
            }

            @Override
            public void onExpired() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBAppOpen.getAppOpenListener() != null) {
                    baseOBAppOpen.getAppOpenListener().onExpired();
                }
            }
        });
        // The passback SDK's own load; its outcome arrives only through the listener above.
        mBidmadAppopen.load();
    }

    /**
     * Logs a request first. Only the Google code starts a network load; any other adtype,
     * including an empty one, logs a failure, returns to idle and reports onFailedAd.
     */
    private void callAdNetwork(String adtype) {
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);
        switch (adtype) {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                // A new adapter is made for each load and kept so that show can reach it.
                AdNetworkGoogleAdMob = new AppOpenGoogleAdMob();
                AdNetworkGoogleAdMob.loadAppOpen(this, adinfo, adOpt);
                break;

            default:
                ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mAppOpenListener != null) {
                    mAppOpenListener.onFailedAd();
                }
                break;
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }


    /**
     * Fetches the advertising id off the main thread, then starts the server request on the main
     * thread.
     */
    private class AdidTask {

        final Object layout;

        Disposable backgroundTask;

        public AdidTask(final Object layout) {
            this.layout = layout;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                // A failed ADID lookup is logged and yields an empty id, so the ad request still
                // goes ahead.
                String result = "";
                try {
                    result = Common.getADID(mContext);
                } catch (Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "ARPMLabel Adid Check Fail : " + ((e != null) ? e.getMessage() : "unknown"));
                }
                return result;
            }).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe((Object result) -> {
                        adinfo.setAdid((String) result);
                        nSuccesCode = "-1";
                        // The URL is built from adinfo, now carrying the ADID, and the upper-cased
                        // device country.
                        mAppOpenTask = new AppOpenTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mAppOpenTask.execute();
                        backgroundTask.dispose();
                    }, e -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask subscribe onError : " + e.toString());
                        // A stream error returns the status to idle so that a later load can
                        // retry.
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (mAppOpenListener != null) {
                            mAppOpenListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Fetches the ad-decision JSON off the main thread and turns its first ad into a new AdEntry.
     * On the main thread it routes that entry to the passback SDK or to callAdNetwork.
     */
    private class AppOpenTask {
        /**
         * Captures the outer context at the moment the task is created.
         */
        private Context _mContext = mContext;
        private String _url;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";

        /**
         * isHouseAd decides whether cancel reports a failure; isCancellde makes the callable
         * return null.
         */
        private boolean isHouseAd = false;
        private boolean isCancellde = false;
        Disposable backgroundTask;

        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PRICE = "adv_price";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String ADTYPE_2 = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String PASSBACK = "passback";
        static final String ADUNITID = "ad_unit_id";

        /**
         * The entry built from the reply has none of these values, so they are copied here and set
         * on it later.
         */
        public AppOpenTask(String url, AdEntry info) {
            _url = url;
            _zoneid = info.getZoneid();
            _adid = info.getAdid();
            _cuid = info.getCuid();
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                AdEntry entry = null;
                try {
                    JSONObject jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : " + _url);
                    // A null reply, or a command other than "ok", throws into the catch below,
                    // which marks the task cancelled so that it reports a failure.
                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("AppOpenTask jsonObj null");
                    }
                    String command = jsonObj.getString("command");
                    if (!command.equals("ok")) {
                        isHouseAd = true;
                        throw new Exception("AppOpenTask Not the ok command");
                    }

                    entry = new AdEntry("");

                    // ads is a JSON object keyed by name, not an array; a missing ads key also
                    // ends in the catch.
                    JSONObject adsArray = jsonObj.getJSONObject("ads");
                    // One random UUID tags the entry built from this reply.
                    String uuid = UUID.randomUUID().toString();
                    Iterator<?> keys = adsArray.keys();
                    JSONObject jObject;
                    // First pass: the real zone id is the areaidx of an entry whose order is 1. If
                    // several have order 1, the last one iterated wins; with none, it stays empty.
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        jObject = adsArray.getJSONObject(key);
                        if (jObject.has(AREAIDX) && jObject.has(ORDER)) {
                            if (jObject.getInt(ORDER) == 1) {
                                this._realzoneid = jObject.getString(AREAIDX);
                            }
                        }
                    }

                    // The second pass takes only the first key the iterator returns and ignores
                    // the rest; an empty ads object throws.
                    Iterator<?> iterator = adsArray.keys();
                    if (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        JSONObject adInfo = adsArray.getJSONObject(key);

                        // Every field is optional and defaults to empty, or to 0 for order; an
                        // order that is present but not numeric throws.
                        String adcode = "";
                        if (adInfo.has(ADCODE)) {
                            adcode = adInfo.getString(ADCODE);
                        }

                        String pubid = "";
                        if (adInfo.has(PUBID)) {
                            pubid = adInfo.getString(PUBID);
                        }

                        String passback = "";
                        if (adInfo.has(PASSBACK)) {
                            passback = adInfo.getString(PASSBACK);
                        }

                        String adtype = "";
                        if (adInfo.has(ADTYPE_2)) {
                            adtype = adInfo.getString(ADTYPE_2);
                        }

                        String advidx = "";
                        if (adInfo.has(ADVIDX)) {
                            advidx = adInfo.getString(ADVIDX);
                        }
                        String areaidx = "";
                        if (adInfo.has(AREAIDX)) {
                            areaidx = adInfo.getString(AREAIDX);
                        }
                        String adweight = "";
                        if (adInfo.has(ADWEIGHT)) {
                            adweight = adInfo.getString(ADWEIGHT);
                        }
                        int order = 0;
                        if (adInfo.has(ORDER)) {
                            order = adInfo.getInt(ORDER);
                        }
                        String width = "";
                        if (adInfo.has(WIDTH)) {
                            width = adInfo.getString(WIDTH);
                        }
                        String height = "";
                        if (adInfo.has(HEIGHT)) {
                            height = adInfo.getString(HEIGHT);
                        }

                        String price = "";
                        if (adInfo.has(PRICE)) {
                            price = adInfo.getString(PRICE);
                        }

                        entry.setAdid(_adid);
                        entry.setZoneid(_zoneid);
                        entry.setUuid(uuid);
                        entry.setCuid(_cuid);
                        entry.setWidth(width);
                        entry.setHeight(height);
                        entry.setAdcode(adcode);
                        entry.setPubid(pubid);
                        entry.setAdtype(adtype);
                        entry.setAdvidx(advidx);
                        entry.setAreaidx(areaidx);
                        entry.setOrder(order);
                        entry.setPrice(price);
                        entry.setRealzoneid(_realzoneid);
                        entry.setPassback(passback);
                    } else {
                        throw new Exception("AppOpenTask size 0");
                    }
                } catch (Exception e) {
                    // Any failure discards the entry and sets both flags, which makes cancel
                    // report a failure.
                    isCancellde = true;
                    isHouseAd = true;
                    entry = null;
                }
                // In RxJava 2 a null return from fromCallable is delivered as an error, so a
                // failed parse reaches the error handler below, which calls cancel.
                return (isCancellde) ? null : entry;
            }).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe((Object result) -> {
                        if (isCancellde) cancel();
                        if (result != null) {
                            try {
                                // The parsed entry replaces adinfo, so later logs, the passback
                                // lookup and the Google load all use the server's values.
                                adinfo = (AdEntry) result;
                                // An adcode containing passBidmad goes straight to the passback
                                // SDK, keyed by the reply's passback value; any other entry is
                                // routed by adtype.
                                if (adinfo.getAdcode().contains("passBidmad")) {
                                    callBidmadAd(BaseAppOpen.this, adinfo);
                                } else {
                                    String adtype = adinfo.getAdtype();
                                    callAdNetwork(adtype);
                                }
                            } catch (Exception e) {
                                OBHLog.write("AdmobOpenBiddingHeler", "AppOpenTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        backgroundTask.dispose();
                    }, e -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "AppOpenTask subscribe onError : " + e.toString());
                        isHouseAd = true;
                        isCancellde = true;
                        cancel();
                    });
        }

        /**
         * Reports only when isHouseAd is set: it logs a failure, returns to idle and calls
         * onFailedAd, which lets a later load start over.
         */
        protected void cancel() {
            try {
                if (isHouseAd) {
                    OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                    ConnectionUtil.send_Log(_mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();
                    if (mAppOpenListener != null) {
                        mAppOpenListener.onFailedAd();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
