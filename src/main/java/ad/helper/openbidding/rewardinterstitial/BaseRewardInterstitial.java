/*
 * Loads and shows one reward interstitial ad. It first asks a server for a list of ad entries,
 * then either loads through RewardInterstitialGoogleAdMob or hands off to the SDK's own reward
 * interstitial held in mBidmadRewardInterstitial. load() moves loadStatus from IDLE to LOADING and
 * starts AdidTask, which reads the advertising ID off the main thread and then runs
 * RewardInterstitialTask. That task parses the JSON "ads" object on an io thread and, back on the
 * main thread, chooses callOBHAd or the JSON overload of callBidmadAd. The protected hooks loadAd,
 * showAd, loadFailed, loadClose, loadCompleted and loadSkipped record each outcome through
 * ConnectionUtil.send_Log, update loadStatus and forward it to the RewardInterstitialListener.
 */
package ad.helper.openbidding.rewardinterstitial;

import ad.helper.openbidding.OBHLog;

import android.app.Activity;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.rewardinterstitial.RewardInterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class BaseRewardInterstitial extends BaseAdLayout {
    /**
     * Kept separately because the superclass only gets the application context; getCurrentActivity
     * hands this Activity to the SDK fallback constructors.
     */
    private Activity mActivity;

    /**
     * Replaced with a new task each time AdidTask succeeds; only the latest request is referenced.
     */
    private RewardInterstitialTask mRewardInterstitialTask;

    /**
     * Null until one of the callBidmadAd overloads runs; show() and sendCallResult both go through
     * it.
     */
    private com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial mBidmadRewardInterstitial;

    /**
     * First set by setAdInfo, then replaced by callOBHAd with the entry parsed from the server
     * response.
     */
    protected AdEntry adinfo;

    /**
     * Created by callAdNetwork; show() uses it only when nSuccesCode matches its case.
     */
    private RewardInterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
    private DeviceInfo info;
    protected AdOption adOpt = new AdOption();

    private RewardInterstitialListener rewardInterstitialListener = null;

    /**
     * Selects the branch in show(); in this class it is reset to "-1" before each request and
     * after every show.
     */
    protected String nSuccesCode = "-1";

    /**
     * Holds the name string of an ADS.LOADSTATUS value and is compared by name, cycling IDLE to
     * LOADING to LOADED and back to IDLE after a show or failure.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    /**
     * Parsed from the server response in RewardInterstitialTask; labelInfo is passed on to
     * RewardInterstitialGoogleAdMob.
     */
    protected ARPMLabel mArpmLabel;
    protected ARPMEntry labelInfo;

    /**
     * The Activity is stored before initUI runs, so getCurrentActivity is usable from the start.
     */
    public BaseRewardInterstitial(Activity context){
        super(context.getApplicationContext());
        mActivity = context;
        initUI();
    }

    /**
     * Must run before setCUID and load(), since both use adinfo and AdidTask writes the
     * advertising ID into it.
     */
    public void setAdInfo(String adTag) {
            adinfo = new AdEntry(adTag);
    }
    public void setCUID(String cuid){
        adinfo.setCuid(cuid);
    }

    public void setChildDirected(boolean tfa) { adOpt.setChildDirected(tfa); }
    public void setMute(boolean mute) { adOpt.setMute(mute);}

    /**
     * Reads device info once; the country from it later goes into the request URL. Exceptions are
     * only logged, not rethrown.
     */
    protected void initUI(){
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            OBHLog.write("AdmobOpenBiddingHeler", "OBH RewardInterstitial InitUI");
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad BaseRewardInterstitial initUI error : "+e.toString());
        }
    }

    /**
     * A call while IDLE starts a fresh request, and a call while LOADING does nothing. A call
     * while LOADED re-runs loadAd, which fires onLoadAd again without a new network request.
     */
    public void load() {
        try{
            // Reset on every load, whether or not a request is started.
            adOpt.setDirect(false);

            if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                AdidTask adidTask = new AdidTask(this);
                adidTask.execute();
            }else if (isLoaded()) {
                loadAd();
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad BaseRewardInterstitial load error : "+e.toString());
        }
    }

    /**
     * Dispatches on nSuccesCode. The default branch shows the fallback ad only if one was created
     * and reports loaded; otherwise the call does nothing.
     */
    public void show() {
        switch (nSuccesCode)
        {
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob.Show();
                break;
            default:
                if (mBidmadRewardInterstitial != null && mBidmadRewardInterstitial.isLoaded()) {
                    mBidmadRewardInterstitial.show();
                }
                break;
        }
    }

    public boolean isLoaded(){
        return loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    public void setRewardInterstitialListener(RewardInterstitialListener rewardInterstitialListener) {
        this.rewardInterstitialListener = rewardInterstitialListener;
    }

    public RewardInterstitialListener getRewardInterstitialListener() {
        return rewardInterstitialListener;
    }

    /**
     * For a cross-call entry with this adtype, the result goes to the fallback through
     * sendCallResult and the listener is not told here. Otherwise the isLoaded guard means a
     * repeat call from load() does not send a second load log, but onLoadAd still fires each time.
     */
    protected void loadAd(){
        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(ADS.LOGTYPE.TYPE_LOAD.getName(),adinfo);
        }else {
            if(!isLoaded()) {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
            }

            if(rewardInterstitialListener!=null){
                rewardInterstitialListener.onLoadAd();
            }
        }
    }

    /**
     * Resetting to IDLE lets the next load() start a new request instead of replaying the cached
     * result.
     */
    protected void showAd(){
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);

        if(rewardInterstitialListener!=null){
            rewardInterstitialListener.onShowAd();
        }
    }

    /**
     * Removes any child views first. Outside the cross-call case, it logs the failure code and a
     * no-show. An empty passback ends the attempt with IDLE and onFailedAd. A non-empty passback
     * starts the SDK fallback, and loadStatus stays as it is until the fallback's own listener
     * changes it.
     */
    protected void loadFailed(String code){
        removeAllViews();

        if (adinfo.isCrossCall() && "e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(adinfo.getAdtype())) {
            sendCallResult(code,adinfo);
        }else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), code, adinfo);
            OBHLog.write("AdmobOpenBiddingHeler", "adinfo.getPassback() RewardInterstitial : " + adinfo.getPassback());
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);

            if (adinfo.getPassback().isEmpty()) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (rewardInterstitialListener != null) {
                    rewardInterstitialListener.onFailedAd();
                }
            } else {
                callBidmadAd(this, adinfo);
            }
        }
    }

    /**
     * Only forwards the close event; loadStatus is not touched, because showAd has already reset
     * it.
     */
    protected void loadClose(){
        if(rewardInterstitialListener!=null){
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad RewardInterstitialListener : close");
            rewardInterstitialListener.onCloseAd();
        }
    }

    /**
     * Uses the AdEntry passed in for the log rather than the adinfo field.
     */
    protected void loadCompleted(AdEntry adinfo){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adinfo);

        if(rewardInterstitialListener!=null){
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad RewardInterstitialListener : complete");
            rewardInterstitialListener.onCompleteAd();
        }
    }

    /**
     * Like loadCompleted, but it logs a skip and calls onSkipAd.
     */
    protected void loadSkipped(AdEntry adinfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adinfo);

        if(rewardInterstitialListener!=null){
            OBHLog.write("AdmobOpenBiddingHeler", "Bidmad RewardInterstitialListener : skip");
            rewardInterstitialListener.onSkipAd();
        }
    }


    /**
     * Fallback that loads a Bidmad reward interstitial by its passback code, carrying over the
     * CUID and the child-directed and mute options. Its callbacks keep loadStatus in step and pass
     * every event to this layout's listener when one is set.
     */
    private void callBidmadAd(BaseRewardInterstitial baseOBRewardInterstitial, AdEntry adinfo) {
        mBidmadRewardInterstitial = new com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial(getCurrentActivity());
        mBidmadRewardInterstitial.setAdInfo(adinfo.getPassback());
        mBidmadRewardInterstitial.setCUID(adinfo.getCuid());
        OBHLog.write("AdmobOpenBiddingHeler", "adinfo.getPassback() RewardInterstitial : " + adinfo.getPassback());

        mBidmadRewardInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadRewardInterstitial.setMute(adOpt.isMute());

        mBidmadRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {
            @Override
            public void onLoadAd() {
                // The fallback writes the outer loadStatus, so isLoaded() and load() on this
                // layout reflect the fallback ad's state.
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onLoadAd();
            }

            @Override
            public void onShowAd() {
                // A show or failure of the fallback returns this layout to IDLE, so a later load()
                // issues a new request.
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onShowAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onFailedAd();
            }

            // Complete, close and skip only forward the event and leave loadStatus unchanged.
            @Override
            public void onCompleteAd() {
                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onCompleteAd();
            }

            @Override
            public void onCloseAd() {
                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onCloseAd();
            }

            @Override
            public void onSkipAd() {
                if (baseOBRewardInterstitial.getRewardInterstitialListener() != null)
                    baseOBRewardInterstitial.getRewardInterstitialListener().onSkipAd();
            }
        });

        // Starts the fallback's own load with the passback code set above.
        mBidmadRewardInterstitial.load();
    }

    /**
     * Overload used when the server returned several entries, or one entry without a matching
     * adtype. The forwards below call the outer listener without a null check, so
     * setRewardInterstitialListener must already have been called when this path runs.
     */
    private void callBidmadAd(BaseRewardInterstitial baseOBRewardInterstitial, JSONObject data) {
        mBidmadRewardInterstitial = new com.prilatec.sdk.rewardinterstitial.BaseRewardInterstitial(getCurrentActivity());

        mBidmadRewardInterstitial.setChildDirected(adOpt.isChildDirected());
        mBidmadRewardInterstitial.setMute(adOpt.isMute());

        mBidmadRewardInterstitial.setRewardInterstitialListener(new RewardInterstitialListener() {
            @Override
            public void onLoadAd() {
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                baseOBRewardInterstitial.getRewardInterstitialListener().onLoadAd();
            }

            @Override
            public void onShowAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                baseOBRewardInterstitial.getRewardInterstitialListener().onShowAd();
            }

            @Override
            public void onFailedAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                baseOBRewardInterstitial.getRewardInterstitialListener().onFailedAd();
            }

            @Override
            public void onCompleteAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onCompleteAd();
            }

            @Override
            public void onCloseAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onCloseAd();
            }

            @Override
            public void onSkipAd() {
                baseOBRewardInterstitial.getRewardInterstitialListener().onSkipAd();
            }
        });

        // Passes the whole server response to the fallback. adinfo here is the field from
        // setAdInfo with the advertising ID added, because callOBHAd has not replaced it on this
        // path.
        mBidmadRewardInterstitial.executeDataTask(this, adinfo, data);
    }

    /**
     * Logs the request first. Both listed adtype values go to RewardInterstitialGoogleAdMob; any
     * other value logs a failure, returns to IDLE and reports onFailedAd.
     */
    private void callAdNetwork(String sCode){
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

        switch (sCode)
        {
            case "e2678be7-2fbf-11ec-8e02-021baddf8c08":
            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                AdNetworkGoogleAdMob = new RewardInterstitialGoogleAdMob();
                // labelInfo comes from the response parsed just before this call, so it belongs to
                // the same request.
                AdNetworkGoogleAdMob.loadRewardInterstitial(this, adinfo, adOpt, labelInfo);
                break;

            default:
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                if(rewardInterstitialListener!=null){
                    rewardInterstitialListener.onFailedAd();
                }
                break;
        }
    }

    /**
     * Takes over the given entry as this layout's adinfo. An adcode containing "passBidmad" sends
     * it to the SDK fallback, which uses its passback; other entries are routed by adtype.
     */
    public void callOBHAd(AdEntry adinfo){
        this.adinfo = adinfo;

        OBHLog.write("AdmobOpenBiddingHeler", "callOBHAd : "+ this.adinfo.toString());

        if (this.adinfo.getAdcode().contains("passBidmad")) {
            callBidmadAd(this, this.adinfo);
        } else {
            callAdNetwork(this.adinfo.getAdtype());
        }
    }

    /**
     * Fetches the ad list for one request and turns it into an AdEntry, keeping the raw JSON, the
     * entry count and the adtype flag for the dispatch decision.
     */
    private class RewardInterstitialTask {

        Disposable backgroundTask;
        private JSONObject jsonObj;

        /**
         * Keys read from each entry inside the response's "ads" object.
         */
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE_2 = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";
        static final String ADWEIGHT = "adweight";
        static final String ADUNITID = "ad_unit_id";

        /**
         * isHouseAd makes cancel() report the failure; isCancelled marks that the background parse
         * failed.
         */
        private boolean isHouseAd = false;

        private boolean isCancelled = false;
        private boolean isIncludedAdmob = false;

        private String _url;
        /**
         * Counts every entry in "ads"; together with isIncludedAdmob it decides the dispatch path
         * after parsing.
         */
        private int dataSize = 0;
        private String _zoneid = "";
        /**
         * Taken from the entry whose order is 1 and copied into the built AdEntry.
         */
        private String _realzoneid = "";
        private String _adid = "";
        private String _cuid = "";

        /**
         * Copies the zone, ad ID and CUID at construction, so later changes to the outer adinfo do
         * not affect this request.
         */
        public RewardInterstitialTask(String url, AdEntry adinfo) {
            this._url = url;
            this._zoneid = adinfo.getZoneid();
            this._adid = adinfo.getAdid();
            this._cuid = adinfo.getCuid();
        }

        protected void execute() {
            // Runs the fetch and parse on Schedulers.io() and delivers the result on the Android
            // main thread.
            backgroundTask = Observable.fromCallable(() -> {
                AdEntry adinfo = null;
                try {
                    jsonObj = ConnectionUtil.getJSONFromUrl(_url);
                    OBHLog.write("AdmobOpenBiddingHeler", "AD_URL : " + _url);

                    if (jsonObj == null) {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask jsonObj null");
                    }

                    // Any command other than "ok" is treated as a failed request.
                    if (jsonObj.getString("command").equals("ok")) {
                        mArpmLabel = new ARPMLabel();
                        labelInfo = mArpmLabel.labelInfoParsing(jsonObj);

                        JSONObject ads = jsonObj.getJSONObject("ads");

                        // One UUID is generated per response and shared by every entry built from
                        // it.
                        String uuid = UUID.randomUUID().toString();
                        Iterator<String> iterator = ads.keys();

                        // First pass over the entries. For example, with three entries where one
                        // has order 1 and areaidx "7", _realzoneid becomes "7" and dataSize
                        // becomes 3.
                        while (iterator.hasNext()) {
                            JSONObject ad = ads.getJSONObject(iterator.next());

                            if (ad.has(AREAIDX) && ad.has(ORDER) && ad.getInt(ORDER) == 1) {
                                _realzoneid = ad.getString(AREAIDX);
                            }
                            if (ad.getString(ADTYPE_2).equals("ce56da00-1a18-11e9-9ed2-02c31b446301") ||
                                    ad.getString(ADTYPE_2).equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                                isIncludedAdmob = true;
                            }


                            dataSize++;
                        }

                        // Second pass. Each entry overwrites adinfo, so only the one the iterator
                        // yields last is returned.
                        iterator = ads.keys();
                        while (iterator.hasNext()) {
                            JSONObject ad = ads.getJSONObject(iterator.next());

                            // Absent fields stay as "" and order stays 0, so a sparse entry still
                            // produces an AdEntry.
                            String adcode = "", pubid = "", passback = "", adtype = "", advidx = "", areaidx = "", adweight = ""
                                    ,width = "", height ="", adv_price = "";
                            int order = 0;

                            if (ad.has(ADCODE)) {
                                adcode = ad.getString(ADCODE);
                            }

                            if (ad.has(PUBID)) {
                                pubid = ad.getString(PUBID);
                            }

                            if (ad.has(PASSBACK)) {
                                passback = ad.getString(PASSBACK);
                            }

                            if (ad.has(ADTYPE_2)) {
                                adtype = ad.getString(ADTYPE_2);
                            }

                            if (ad.has(ADVIDX)) {
                                advidx = ad.getString(ADVIDX);
                            }

                            if (ad.has(AREAIDX)) {
                                areaidx = ad.getString(AREAIDX);
                            }

                            if (ad.has(ADWEIGHT)) {
                                adweight = ad.getString(ADWEIGHT);
                            }

                            if (ad.has(ORDER)) {
                                order = ad.getInt(ORDER);
                            }

                            if (ad.has(WIDTH)) {
                                width = ad.getString(WIDTH);
                            }

                            if (ad.has(HEIGHT)) {
                                height = ad.getString(HEIGHT);
                            }

                            if (ad.has(PRICE)) {
                                adv_price = ad.getString(PRICE);
                            }

                            // Starts from an empty tag and copies in both the request values and
                            // the parsed fields.
                            adinfo = new AdEntry("");
                            adinfo.setAdid(_adid);
                            adinfo.setZoneid(_zoneid);
                            adinfo.setUuid(uuid);
                            adinfo.setCuid(_cuid);
                            adinfo.setWidth(width);
                            adinfo.setHeight(height);
                            adinfo.setAdcode(adcode);
                            adinfo.setPubid(pubid);
                            adinfo.setAdtype(adtype);
                            adinfo.setAdvidx(advidx);
                            adinfo.setAreaidx(areaidx);
                            adinfo.setOrder(order);
                            adinfo.setPrice(adv_price);
                            adinfo.setRealzoneid(_realzoneid);
                            adinfo.setPassback(passback);
                        }
                    } else {
                        isHouseAd = true;
                        throw new Exception("RewardInterstitialTask Not the ok command");
                    }
                } catch (Exception e) {
                    isCancelled = true;
                    isHouseAd = true;
                }

                OBHLog.write("AdmobOpenBiddingHeler", "BaseRewardInterstitial log : " + adinfo.toString());

                return isCancelled ? null : adinfo;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((AdEntry adinfo) -> {
                        // cancel() sends the fail log, resets loadStatus and fires onFailedAd when
                        // isHouseAd is set.
                        if (isCancelled) {
                            cancel();
                        }

                        // An entry with an empty zone id is not dispatched to either path.
                        if (!adinfo.getZoneid().isEmpty()) {
                            try {
                                // A lone AdMob entry (or none) is loaded directly; otherwise the Bidmad data task handles it
                                if ((dataSize > 1) || (dataSize == 1 && !isIncludedAdmob)) {
                                    callBidmadAd(BaseRewardInterstitial.this, jsonObj);
                                } else {
                                    callOBHAd(adinfo);
                                }
                            } catch (Exception e) {
                                OBHLog.write("AdmobOpenBiddingHeler", "RewardInterstitialTask onPostExecute Error");
                                e.printStackTrace();
                            }
                        }
                        // Disposes the subscription once the result has been handled.
                        backgroundTask.dispose();
                    }, (Throwable e) -> {
                        OBHLog.write("AdmobOpenBiddingHeler", "RewardInterstitialTask subscribe onError : " + e.toString());
                        isCancelled = true;
                        isHouseAd = true;
                        cancel();
                    });
        }

        /**
         * Does nothing unless isHouseAd was set. It logs against the outer adinfo field, not the
         * parsed entry.
         */
        protected void cancel() {
            if (isHouseAd) {
                try {
                    OBHLog.write("AdmobOpenBiddingHeler", "Fail Load AD");
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARDINTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
                    loadStatus = ADS.LOADSTATUS.IDLE.getName();

                    if(rewardInterstitialListener != null) {
                        rewardInterstitialListener.onFailedAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the advertising ID off the main thread, then starts RewardInterstitialTask with it.
     */
    private class AdidTask {

        Disposable backgroundTask;
        final Object layout;

        public AdidTask(Object obj) {
            layout = obj;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(() -> {
                String result = "";
                try {
                    // A failure here is logged and yields "", so the request still goes ahead with
                    // an empty ID.
                    result = Common.getADID(getContext());
                } catch(Exception e) {
                    OBHLog.write("AdmobOpenBiddingHeler", "ARPMLabel Adid Check Fail : " + (e !=null? e.getMessage() :"unknown"));
                }
                return result;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Writes into the adinfo set by setAdInfo before the URL is built from it.
                        adinfo.setAdid(result);

                        nSuccesCode = "-1";

                        // The URL is built from adinfo and the device country in upper case. For
                        // example, a country of "kr" is sent as "KR".
                        mRewardInterstitialTask = new RewardInterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
                        mRewardInterstitialTask.execute();

                        backgroundTask.dispose();
                    }, throwable -> {
                        // If this fails, no request is made; the status goes back to IDLE so a
                        // later load() starts again.
                        OBHLog.write("AdmobOpenBiddingHeler", "AdidLogApiTask onError : " + throwable.toString());
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (rewardInterstitialListener != null) {
                            rewardInterstitialListener.onFailedAd();
                        }
                    });
        }
    }

    /**
     * Hands a cross-call result to the fallback created by callBidmadAd; it needs
     * mBidmadRewardInterstitial to have been created first.
     */
    public void sendCallResult(String result, AdEntry adInfo) {
        mBidmadRewardInterstitial.processCallResult(result,adInfo);
    }

    /**
     * Returns the Activity given to the constructor, not the application context held by the
     * superclass.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
