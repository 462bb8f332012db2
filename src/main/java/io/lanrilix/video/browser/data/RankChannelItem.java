/*
 * Holds one ranked channel entry, with every value except the row id kept as a string, and passes
 * it between components through a Parcel. No table helpers are defined, so items are filled only
 * through the chained setters or the Parcel constructor. Equality is decided by channel id alone.
 */
package io.lanrilix.video.browser.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RankChannelItem extends TableObject {

    /**
     * Set only through setRowId or the Parcel constructor, and carried along through the Parcel.
     */
    private long id;
    private String name;
    /**
     * The rank is kept as text, so comparing two ranks compares strings, where "10" sorts before
     * "9".
     */
    private String rank;
    private String title;
    private String url;
    private String channelId;
    private String uploads;
    private String subs;
    private String videoViews;
    private String thumbnailUrl;
    private String category;

    public RankChannelItem() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, after the superclass state. A
     * new field must be added at the same position in both.
     */
    public RankChannelItem(Parcel in) {
        super(in);

        id = in.readLong();
        name = in.readString();
        rank = in.readString();
        title = in.readString();
        url = in.readString();
        channelId = in.readString();
        uploads = in.readString();
        subs = in.readString();
        videoViews = in.readString();
        thumbnailUrl = in.readString();
        category = in.readString();
    }

    /**
     * Rebuilds items through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<RankChannelItem> CREATOR = new Parcelable.Creator<RankChannelItem>() {
        public RankChannelItem createFromParcel(Parcel in) {
            return new RankChannelItem(in);
        }

        @Override
        public RankChannelItem[] newArray(int size) {
            return new RankChannelItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The name comes right after the id and before the rank, matching the constructor's read
        // order.
        super.writeToParcel(out, flags);

        out.writeLong(id);
        out.writeString(name);
        out.writeString(rank);
        out.writeString(title);
        out.writeString(url);
        out.writeString(channelId);
        out.writeString(uploads);
        out.writeString(subs);
        out.writeString(videoViews);
        out.writeString(thumbnailUrl);
        out.writeString(category);
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two items that never received a
        // channel id compare equal.
        return o instanceof RankChannelItem && TextUtils.equals(channelId, ((RankChannelItem) o).channelId);
    }

    public long getRowId() {
        return id;
    }

    public RankChannelItem setRowId(long id) {
        this.id = id;
        return this;
    }

    public String getRanking() {
        return rank;
    }

    public RankChannelItem setRanking(String rank) {
        this.rank = rank;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public RankChannelItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public RankChannelItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public RankChannelItem setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getUploads() {
        return uploads;
    }

    public RankChannelItem setUploads(String uploads) {
        this.uploads = uploads;
        return this;
    }

    public String getSubs() {
        return subs;
    }

    public RankChannelItem setSubs(String subs) {
        this.subs = subs;
        return this;
    }

    public String getVideoViews() {
        return videoViews;
    }

    public RankChannelItem setVideoViews(String videoViews) {
        this.videoViews = videoViews;
        return this;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public RankChannelItem setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public String getName() {
        return name;
    }

    public RankChannelItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public RankChannelItem setCategory(String category) {
        this.category = category;
        return this;
    }
}
