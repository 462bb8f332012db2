/*
 * Wraps the two KTV_Interface endpoints in Observables that emit a Pair instead of an error. The
 * Boolean says whether the response held an "items" array. The Object holds that array on success
 * or a message string otherwise. Empty arguments return a false Pair holding an empty JsonObject
 * without making a request. Otherwise the request passes through RxUtils.RetryWithDelay and is
 * then mapped. Any remaining error becomes a false Pair carrying getErrorMsg's text, and the work
 * is subscribed on the io scheduler.
 */
package io.lanrilix.video.browser.network;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.lanrilix.video.browser.common.RxUtils;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.schedulers.Schedulers;

public class KTV_network {
    /**
     * Returns the HTTP error body parsed as a JSON object. Returns null for any other throwable or
     * when reading the body throws IOException; parse errors are not caught here, unlike in
     * getErrorMsg.
     */
    public static JsonObject getErrorJsonObject(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;

            try {
                String message = httpException.response().errorBody().string();
                return new GsonBuilder().setPrettyPrinting().create().fromJson(message, JsonElement.class).getAsJsonObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static String getErrorMsg(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;

            try {
                String message = httpException.response().errorBody().string();
                // Expects the error body to carry its message under "all". A missing key or a
                // non-JSON body falls back to the generic message below.
                return new GsonBuilder().setPrettyPrinting().create().fromJson(message, JsonElement.class).getAsJsonObject().get("all").getAsString();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        return "Network Error";
    }

    public static Observable<Pair<Boolean, Object>> getVideoList(String channel_id, String channel_type) throws Exception {
        // Either empty argument gives a false Pair holding an empty JsonObject, so callers must
        // check the Object's type rather than assume a String on failure.
        if (TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(channel_type))
            return Observable.just(new Pair<>(false, new JsonObject()));

        return KTV_RestfulAdapter.getInterface()
            .GetVideoList(channel_id, channel_type)
            .retryWhen(new RxUtils.RetryWithDelay(2, 1000))
            .map(response -> {
                if (response.has("items"))
                    return new Pair<Boolean, Object>(true, response.getAsJsonArray("items"));
                else
                    return new Pair<Boolean, Object>(false, response.get("all").getAsString());
            })
            .onErrorResumeNext(throwable -> {
                throwable.printStackTrace();
                Log.i("TESTTEST", throwable.toString());
                return Observable.just(new Pair<>(false, getErrorMsg(throwable)));
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Same pipeline and Pair contract as getVideoList, applied to the search endpoint.
     */
    public static Observable<Pair<Boolean, Object>> getSearchList(String q) throws Exception {
        if (TextUtils.isEmpty(q))
            return Observable.just(new Pair<>(false, new JsonObject()));

        return KTV_RestfulAdapter.getInterface()
            .GetSearchList(q)
            .retryWhen(new RxUtils.RetryWithDelay(2, 1000))
            .map(response -> {
                if (response.has("items"))
                    return new Pair<Boolean, Object>(true, response.getAsJsonArray("items"));
                else
                    return new Pair<Boolean, Object>(false, response.get("all").getAsString());
            })
            .onErrorResumeNext(throwable -> {
                throwable.printStackTrace();
                Log.i("TESTTEST", throwable.toString());
                return Observable.just(new Pair<>(false, getErrorMsg(throwable)));
            })
            .subscribeOn(Schedulers.io());
    }
}
