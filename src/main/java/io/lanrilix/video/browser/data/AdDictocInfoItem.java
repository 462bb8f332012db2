/*
 * Holds one timed entry for a video: the video id, three lyric strings, and a start offset and
 * duration as longs that default to 0. An item is built from a map of named values or rebuilt from
 * a Parcel. The parcel constructor reads, after TableObject's own part, the same fields in the
 * same order that writeToParcel writes them. Two items are equal when their video ids match.
 */
package io.lanrilix.video.browser.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class AdDictocInfoItem extends TableObject {
    /**
     * Parcelable requires this static CREATOR; it rebuilds items through the parcel constructor.
     */
    public static final Parcelable.Creator<AdDictocInfoItem> CREATOR = new Parcelable.Creator<AdDictocInfoItem>() {
        @Override
        public AdDictocInfoItem createFromParcel(Parcel source) {
            return new AdDictocInfoItem(source);
        }

        @Override
        public AdDictocInfoItem[] newArray(int size) {
            return new AdDictocInfoItem[size];
        }
    };

    private String videoId;
    private String enLyric;
    private String krLyric;
    private String rmLyric;
    private long startAt = 0;
    private long duration = 0;

    public AdDictocInfoItem() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, or fields receive each other's values.
     */
    public AdDictocInfoItem(Parcel source) {
        super(source);
        videoId = source.readString();
        enLyric = source.readString();
        krLyric = source.readString();
        rmLyric = source.readString();
        startAt = source.readLong();
        duration = source.readLong();
    }

    /**
     * Every key read here must be present with a non-null value, or toString throws
     * NullPointerException.
     */
    public AdDictocInfoItem(HashMap<String, Object> datas) {
        videoId = datas.get("ad_video_id").toString();
        enLyric = datas.get("ad_lyric_en").toString();
        krLyric = datas.get("ad_lyric_kr").toString();
        rmLyric = datas.get("ad_lyric_kr").toString();

        // Both numbers arrive as text. An empty string leaves the default 0; text that does not
        // parse, such as "1.5", prints a stack trace and also leaves 0.
        String sStartAt = datas.get("ad_start_at").toString();
        String sDuration  = datas.get("ad_duration").toString();

        try {
            if( !TextUtils.isEmpty(sStartAt)){
                startAt = Long.parseLong(sStartAt);
            }
        }
        catch (Exception  e){
            e.printStackTrace();
        }

        try {
            if( !TextUtils.isEmpty(sDuration)){
                duration = Long.parseLong(sDuration);
            }
        }
        catch (Exception  e){
            e.printStackTrace();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoId);
        dest.writeString(enLyric);
        dest.writeString(krLyric);
        dest.writeString(rmLyric);
        dest.writeLong(startAt);
        dest.writeLong(duration);
    }

    /**
     * Compares only video ids; TextUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AdDictocInfoItem) {
            return TextUtils.equals(videoId, ((AdDictocInfoItem)o).videoId);
        }
        return false;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }





    public String getEnLyric() {
        return enLyric;
    }

    public void setEnLyric(String enLyric) {
        this.enLyric = enLyric;
    }

    public String getKrLyric() {
        return krLyric;
    }

    public void setKrLyric(String krLyric) {
        this.krLyric = krLyric;
    }

    public String getRmLyric() {
        return rmLyric;
    }

    public void setRmLyric(String rmLyric) {
        this.rmLyric = rmLyric;
    }


    public long getStartAt(){
        return  startAt;
    }

    public void setStartAt(long startAt){
        this.startAt = startAt;
    }

    public long getDuration(){
        return  duration;
    }

    public void setDuration(long duration){
        this.duration = duration;
    }


}
