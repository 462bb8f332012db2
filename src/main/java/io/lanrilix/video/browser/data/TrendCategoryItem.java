/*
 * Turns one JSON entry into a trend category shortcut with a type, thumbnail, title and link, and
 * carries it through a Parcel. The JSON constructor picks the type from the thumbnail address. It
 * leaves the type at CATEGORY_NONE when the thumbnail matches no category or the link is empty, so
 * callers can filter on the type. Items compare equal by type alone.
 */
package io.lanrilix.video.browser.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class TrendCategoryItem extends TableObject {

    public static final int CATEGORY_MUSIC = 0;
    public static final int CATEGORY_GAME = 1;
    public static final int CATEGORY_MOVIE = 2;
    public static final int CATEGORY_NEWS = 3;
    public static final int CATEGORY_NONE = -1;


    /**
     * Starts as CATEGORY_NONE, the value kept for entries that match no category or have an empty
     * link.
     */
    private int type = CATEGORY_NONE;

    private String thumbnail;
    private String title;
    private String link;

    public TrendCategoryItem() {
    }

    public TrendCategoryItem(Parcel in) {
        super(in);
        type = in.readInt();
        thumbnail = in.readString();
        title = in.readString();
        link = in.readString();
    }

    public TrendCategoryItem(JSONObject ob) {
        try {
            thumbnail = ob.getJSONObject("thumbnail").getJSONArray("thumbnails")
                    .getJSONObject(0).getString("url");

            if (TextUtils.isEmpty(thumbnail)) { return; }

            // The category is recognised from the thumbnail file name
            if (thumbnail.indexOf("music_") > 0) {
                // The index must be greater than 0, so a match at the very start of the address
                // does not count. Music is tested first, so an address containing both music_ and
                // gaming_ becomes CATEGORY_MUSIC.
                type = CATEGORY_MUSIC;
            } else if (thumbnail.indexOf("gaming_") > 0) {
                type = CATEGORY_GAME;
            } else if (thumbnail.indexOf("news_") > 0) {
                type = CATEGORY_NEWS;
            } else if (thumbnail.indexOf("movies_") > 0) {
                type = CATEGORY_MOVIE;
            } else {
                // Unrecognised thumbnails keep CATEGORY_NONE and leave title and link null.
                return;
            }


            // From here on a missing key throws and is caught below, leaving the type already
            // chosen but the title or link null.
            title = ob.getJSONObject("accessibility").getJSONObject("accessibilityData").getString("label");
            link = ob.getJSONObject("navigationEndpoint").getJSONObject("commandMetadata")
                    .getJSONObject("webCommandMetadata").getString("url");

            if (!TextUtils.isEmpty(link)) {
                if (link.indexOf("https://") < 0) {
                    link = "https://www.youtube.com" + link;
                }
            } else {
                // An empty link makes the entry unusable even though its category was recognised.
                type = CATEGORY_NONE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<TrendCategoryItem> CREATOR = new Parcelable.Creator<TrendCategoryItem>() {
        public TrendCategoryItem createFromParcel(Parcel in) {
            return new TrendCategoryItem(in);
        }

        @Override
        public TrendCategoryItem[] newArray(int size) {
            return new TrendCategoryItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(type);
        out.writeString(thumbnail);
        out.writeString(title);
        out.writeString(link);
    }

    @Override
    public boolean equals(Object o) {
        // Only the type is compared, so two entries of the same category are equal whatever their
        // links.
        return o instanceof TrendCategoryItem && type == ((TrendCategoryItem) o).type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
