/*
 * Retrofit declarations for two GET endpoints, search by query text and video list by channel id
 * and type, each emitting the JSON body as an Observable.
 */
package io.lanrilix.video.browser.network;

import com.google.gson.JsonObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface KTV_Interface {
    @GET("dataApi/search")
    Observable<JsonObject> GetSearchList(@Query("q") String q);

    @GET("dataApi/videos")
    Observable<JsonObject> GetVideoList(@Query("channel_id") String channel_id, @Query("channel_type") String channel_type);
}
