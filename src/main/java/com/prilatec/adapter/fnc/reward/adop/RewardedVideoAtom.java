/*
 * Loads and shows a reward ad whose description arrives as JSON in the entry's adcode. The
 * constructor parses it with Gson into a RewardAtomEntry. loadAd downloads the image on an IO
 * thread and prepares a MediaPlayer for the video, registering each result in RewardMediaMap under
 * a random UUID. show starts RewardAtomActivity with the entry and those two ids, and
 * AtomRewardTask sends tracking hits as query URLs. A static entry shared by all instances decides
 * which ad requestAtomVideoLog reports.
 */
package com.prilatec.adapter.fnc.reward.adop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class RewardedVideoAtom {

    /**
     * Tag for every log line written by this class and its nested tasks.
     */
    private static final String FNC_UUID = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";

    private Context mContext;
    private RewardAtomListener mRewardAtomListener = null;
    /**
     * Static; holds the entry of the most recently parsed or shown ad, used by
     * requestAtomVideoLog.
     */
    private static RewardAtomEntry rewardAtomEntry;
    /**
     * Per-instance entry read by loadAd and show; the static field beside it can be replaced by
     * another instance.
     */
    private RewardAtomEntry mRewardAtomEntry;

    /**
     * Throws if the adcode cannot be parsed, and also when adEntry is null, because the getAdcode
     * call sits inside the try.
     */
    public RewardedVideoAtom(Context context, final AdEntry adEntry) throws Exception {

        mContext = context;

        try {
            rewardAtomEntry = mRewardAtomEntry = atomRewardInfoJonToObject(adEntry.getAdcode());
        }catch (Exception e){
            e.printStackTrace();
            if(adEntry != null) FNCLog.write(FNC_UUID, adEntry.toString());
            // A parse error is always rethrown.
            if(rewardAtomEntry != null) {
                FNCLog.write(FNC_UUID, rewardAtomEntry.toString());
            }
            // Only the message survives the rethrow; the original exception type and cause are not
            // attached.
            throw new Exception(e.getMessage());
        }

    }

    /**
     * imageUuid and mediaUuid are keys into RewardMediaMap set by the load callbacks. show passes
     * whatever they hold at that moment, so calling it before loading finishes passes their
     * initial values.
     */
    private String imageUuid = "";
    private boolean isLocalImage = false;
    private MediaPlayer mediaPlayer = null;
    private String mediaUuid = "";

    public void loadAd(){

        // The image download and the media preparation run independently; the ad is reported as
        // loaded from the player's prepared callback, not from the download.
        DownloadImageTask task = new DownloadImageTask(mRewardAtomEntry.getAic());
        task.setDownloadListener(new DownloadListener() {
            @Override
            public void onComplete(String uuid) {
                isLocalImage = true;
                imageUuid = uuid;
            }

            @Override
            public void onFailed() {
                isLocalImage = false;
            }
        });
        task.execute();

        if(mediaPlayer == null) mediaPlayer = new MediaPlayer();
        try {
            // prepare() blocks the calling thread until the source is ready. A failure in setting
            // the source or preparing is caught and only logged, and no failure callback reaches
            // the listener.
            mediaPlayer.setDataSource(mRewardAtomEntry.getAit());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The player is registered under a fresh id that show later hands to
                    // RewardAtomActivity. The listener is then told the ad loaded, and the
                    // impression hit is sent at load time.
                    mediaUuid = UUID.randomUUID().toString();
                    RewardMediaMap.getInstance(mediaUuid, mediaPlayer);
                    mRewardAtomListener.onLoadAd();
                    //ADOP Atom Reward Impression Log
                    new AtomRewardTask(mRewardAtomEntry, "imp").execute();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FNCLog.write(RewardedVideoAtom.FNC_UUID,"mediaPlayer Data load fail : " + e.getMessage());
        }
    }

    /**
     * Must be called before loadAd and show, which call the stored listener without a null check;
     * RewardAtomActivity is given the same listener through its static setter.
     */
    public void setRewardAtomListener(RewardAtomListener mRewardAtomListener) {
        this.mRewardAtomListener = mRewardAtomListener;
        RewardAtomActivity.setRewardAtomListener(mRewardAtomListener);
    }

    public void show(){
        // Points the shared static entry back at this ad, so that requestAtomVideoLog calls made
        // while it is shown report against it.
        rewardAtomEntry = mRewardAtomEntry;
        Intent intent = new Intent(mContext, RewardAtomActivity.class);
        intent.putExtra("adcode", mRewardAtomEntry);
        intent.putExtra("image", imageUuid);
        intent.putExtra("player", mediaUuid);
        mContext.startActivity(intent);
        mRewardAtomListener.onShowAd();
    }

    /**
     * Malformed JSON makes Gson throw, and the exception propagates; the constructor catches it
     * and rethrows it as its own.
     */
    public static RewardAtomEntry atomRewardInfoJonToObject(String atomRewardInfoJsonObject) throws Exception {
        Gson gson = new Gson();
        RewardAtomEntry rewardAtomEntry = (RewardAtomEntry) gson.fromJson(atomRewardInfoJsonObject, RewardAtomEntry.class);
        return rewardAtomEntry;
    }

    //ADOP Atom Reward Video Impression, Video Complete Log
    public static void requestAtomVideoLog(String type){
        // Uses the static entry, so the log reflects the most recently parsed or shown ad.
        new AtomRewardTask(rewardAtomEntry, type).execute();
    }

    /**
     * Fetches the image on an IO thread, decodes it to a Bitmap, stores it in RewardMediaMap, and
     * delivers the generated id on the main thread.
     */
    private class DownloadImageTask{
        Disposable backgroundTask;

        String imageUrl;

        DownloadListener listener;

        public DownloadImageTask(String imageUrl){
            this.imageUrl = imageUrl;
        }

        public void setDownloadListener(DownloadListener listener){
            this.listener = listener;
        }

        protected void execute() {
            backgroundTask = Observable
                    .fromCallable(() -> {
                        // Errors inside the fetch are caught and logged here, so the callable
                        // still returns a fresh id mapped to whatever was decoded, possibly null.
                        // The subscriber's error path only sees failures outside this block.
                        Bitmap bitmap = null;
                        try {
                            URL url = new URL(imageUrl);
                            URLConnection conn = url.openConnection();
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FNCLog.write(FNC_UUID, "bitmap download error: "+e.getMessage());
                        }
                        String uuid = UUID.randomUUID().toString();
                        RewardMediaMap.getInstance(uuid, bitmap);
                        return uuid;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (String id) -> {
                                if(id != null) {
                                    FNCLog.write(FNC_UUID, "img download result ok!");
                                    listener.onComplete(id);
                                }
                            },
                            (Throwable e) -> {
                                FNCLog.write(FNC_UUID, "img download error!");
                                listener.onFailed();
                            });
        }
    }

    /**
     * Sends one tracking hit for an entry and a type on an IO thread, then logs the response on
     * the main thread. Being static, it can be created by requestAtomVideoLog without an instance.
     */
    public static class AtomRewardTask{
        private String type;
        Disposable backgroundTask;
        private RewardAtomEntry entry;

        public AtomRewardTask(RewardAtomEntry data, String type) {
            this.entry = data;
            this.type = type;
        }

        protected void execute() {
            backgroundTask = Observable
                    .fromCallable(() -> {
                        String url = "";
                        try {
                            // Both branches fill the same query with the entry's fields, and ty
                            // carries the type in each; the imp branch writes it as a literal.
                            switch (type){
                                case "imp":
                                    url = String.format("https://atomvideolog.adop.cc/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                            entry.getUi(),
                                            entry.getGi(),
                                            entry.getCi(),
                                            entry.getCmi(),
                                            entry.getTi(),
                                            entry.getIi(),
                                            entry.getIgi(),
                                            entry.getArea_idx(),
                                            entry.getTp(),
                                            entry.getTar_price_agency(),
                                            entry.getTar_price_fee(),
                                            entry.getTar_price_adop(),
                                            entry.getTr(),
                                            "imp");
                                    break;
                                default:
                                    url = String.format("https://atomvideolog.adop.cc/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s",
                                            entry.getUi(),
                                            entry.getGi(),
                                            entry.getCi(),
                                            entry.getCmi(),
                                            entry.getTi(),
                                            entry.getIi(),
                                            entry.getIgi(),
                                            entry.getArea_idx(),
                                            entry.getTp(),
                                            entry.getTar_price_agency(),
                                            entry.getTar_price_fee(),
                                            entry.getTar_price_adop(),
                                            entry.getTr(),
                                            type);
                                    break;
                            }
                            // The response string from ConnectionUtil.callApi becomes the result
                            // the subscriber logs.
                            return ConnectionUtil.callApi(url);

                        } catch (Exception e) {
                            FNCLog.write(FNC_UUID, "ADOP Atom Reward Tracking url encode error : " + e.toString());
                            // Any exception while formatting or calling, such as a null entry, is
                            // logged and turned into the result 400, which then goes through the
                            // success path, not the error path.
                            return "400";
                        }})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (String result) -> {
                                FNCLog.write(FNC_UUID, "ADOP Atom Reward Tracking result : "+ type + " : " + result);
                                // The subscription is disposed once its single result has been
                                // logged.
                                backgroundTask.dispose();
                            },
                            (Throwable e) -> {
                                FNCLog.write(FNC_UUID, "ADOP Atom Reward subscribe onError : "+e.toString());
                            });
        }
    }

    /**
     * 라이프 사이클 제어
     * */

    public void onPause() {
        ((RewardAtomActivity)RewardAtomActivity.mContext).onPause();
    }

    /**
     * Like onPause, this forwards to the activity held in RewardAtomActivity.mContext, and the
     * cast throws if that field holds any other kind of Context.
     */
    public void onResume() {
        ((RewardAtomActivity)RewardAtomActivity.mContext).onResume();
    }
}
