/*
 * Keeps process-wide SDK settings in static fields: a debug flag, a test device ID, an AppLovin
 * key and a Y/N flag that getADID updates. getADID returns the advertising ID when it is available
 * and consent allows it. Otherwise it returns a random UUID that getUUID creates once and persists
 * through SPUtil. getAdapterVersion reads version strings from up to three adapter Constant
 * classes. initializeSdk starts the Mobile Ads SDK and, once that completes, loads a rewarded ad
 * whose result is only logged.
 */
package com.prilatec.sdk;

import android.app.Activity;
import android.content.Context;

import com.prilatec.adapter.fnc.Constant;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Bidmad SDK Class<br>
 * Bidmad SDK Version Constant, Applovin SDK Key, Debug 등을 담당한다.
 */
@SuppressWarnings("unused")
public class Common {
    /** LOG TAG */
    public static final String LOG_NAME = "Bidmad";
    /** Bidmad SDK Version */
    private static final String API_VERSION = "2.1.0.0-androidx";
    /** 앱로빈 sdk key */
    private static String APPLOVIN_SDK_KEY = "";
    /** 구글 테스트 디바이스 ID */
    private static String GG_TEST_DEVICEID ="";
    /**
     * Starts as Y; getADID sets it to N on every path that returns the stored UUID instead of the
     * advertising ID.
     */
    private static String isGetAdid = "Y";
    /** Bidmad DEBUG Mode */
    private static boolean DEBUG = false;

    public static void setDebugging(boolean flag) {
        DEBUG = flag;
    }

    public static boolean isDEBUG() { return DEBUG; }

    public static String getGgTestDeviceid() {
        return GG_TEST_DEVICEID;
    }

    public static void setGgTestDeviceid(String ggTestDeviceid) {
        GG_TEST_DEVICEID = ggTestDeviceid;
    }

    public static String isGetAdid() {
        return isGetAdid;
    }

    public static String getADID(Context context) {
        String androidUID = null;
        try {
            // The stored UUID is fetched first so that every failure below falls back to it; if
            // getUUID itself throws, androidUID stays null and the method returns null.
            androidUID = getUUID(context);

            // getAdvertisingIdInfo blocks on Google Play services, so this method belongs off the
            // main thread; calling it there throws, and the last catch turns that into the UUID
            // fallback.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String adid = adInfo.getId();

            Consent consent = new Consent(context);
            Consent.GDPRConsentStatus consentStatus = consent.getGdprConsent();

            // GDPR 미동의 또는 빈 광고 ID면 저장된 UUID를 그대로 사용한다.
            if(Consent.GDPRConsentStatus.NO == consentStatus){
                ADS.ADIDSTATUS.GDPR.getName();
                isGetAdid = "N";
            } else if("00000000-0000-0000-0000-000000000000".equals(adid)) {
                isGetAdid = "N";
            } else {
                androidUID = adid;
            }
        } catch (IOException e) {
            ADS.ADIDSTATUS.IO.getName();
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            ADS.ADIDSTATUS.NOTAVAILABLE.getName();
            isGetAdid = "N";
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            ADS.ADIDSTATUS.REPAIRABLE.getName();
            isGetAdid = "N";
            e.printStackTrace();
        } catch (Exception e) {
            ADS.ADIDSTATUS.EXCEPTION.getName();
            isGetAdid = "N";
            e.printStackTrace();
        }
        return androidUID;
    }

    /**
     * applovin sdk key 등록
     * @param key sdk key
     */
    public static void setApplovinSDKKey(String key) {
        APPLOVIN_SDK_KEY = key;
    }

    public static String getApplovinSDKKey() {
        return APPLOVIN_SDK_KEY;
    }

    private static String getUUID(Context _context) {
        //UUID 를 shared preference 에 저장해서 재사용한다.
        SPUtil spUtil = new SPUtil(_context);

        // "None" is the sentinel for a missing key, so the first call on a device generates and
        // saves a UUID and later calls return the same one.
        String sData = spUtil.getData("BidmadUUID", "None");

        if("None".equals(sData)) {
            UUID uniqueKey = UUID.randomUUID();
            sData = uniqueKey.toString();

            spUtil.setData("BidmadUUID", sData);
        }

        return sData;
    }

    public static String getSDKVersion() {
        return API_VERSION;
    }

    // 어댑터 버전 get 함수
    public static String getAdapterVersion(int type) {

        String version = "";

        // Types 0, 1 and 2 each select one adapter's Constant class; any other type returns an
        // empty string.
        switch (type){
            case 0:
                // NoClassDefFoundError is caught because the adapter class may be absent from the
                // app's classpath at runtime; the version then stays empty instead of crashing.
                try {
                    version = ad.helper.openbidding.Constant.getSDKVersion();
                } catch (Exception e){
                    e.getMessage();
                } catch (NoClassDefFoundError e){
                    e.getMessage();
                }
                break;
            case 1:
                try {
                    version = com.prilatec.adapter.fc.Constant.getSDKVersion();
                } catch (Exception e){
                    e.getMessage();
                } catch (NoClassDefFoundError e){
                    e.getMessage();
                }
                break;
            case 2:
                try {
                    version = Constant.getSDKVersion();
                } catch (Exception e){
                    e.getMessage();
                } catch (NoClassDefFoundError e){
                    e.getMessage();
                }
                break;
        }

        return version;
    }

    public static void initializeSdk(Activity activity) {
        LogUtil.write_Log("", "Common initializeSdk");

        // The application context is passed on so that initialization and the ad load don't hold
        // the activity's context, though the callback still captures activity for runOnUiThread.
        Context mContext = activity.getApplicationContext();
        // initialize runs asynchronously; the listener fires once it completes, and only then is
        // the rewarded ad requested.
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtil.write_Log("","Common onInitializationComplete");

                String adUnitId = "ca-app-pub-3940256099942544/5224354917";
                AdRequest adRequest = new AdRequest.Builder().build();

                // runOnUiThread runs the load immediately if already on the UI thread and queues
                // it otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both callbacks only log; the loaded RewardedAd is not kept, so nothing
                        // here can show it.
                        RewardedAd.load(mContext, adUnitId, adRequest, new RewardedAdLoadCallback(){
                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                LogUtil.write_Log("","Common TEST AD onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                LogUtil.write_Log("","Common TEST AD onAdFailedToLoad : " + adError.toString());

                            }
                        });
                    }
                });
            }
        });
    }
}
