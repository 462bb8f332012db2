/*
 * Describes one app promotion: a title, package name, icon, images and lists of message texts. An
 * item is built from a map of named values or rebuilt from a Parcel. The map constructor starts
 * Firebase Storage lookups for the icon and image, so those two fields change after the
 * constructor returns, once each lookup succeeds or fails. The message, sub-message and big-image
 * arrays back getters that return a random entry on each call, with a fallback when the array is
 * empty. Equality depends only on the package name.
 */
package io.lanrilix.video.browser.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdInfoItem extends TableObject {
    public static final Parcelable.Creator<AdInfoItem> CREATOR = new Parcelable.Creator<AdInfoItem>() {
        @Override
        public AdInfoItem createFromParcel(Parcel source) {
            return new AdInfoItem(source);
        }

        @Override
        public AdInfoItem[] newArray(int size) {
            return new AdInfoItem[size];
        }
    };

    private String title;
    private String packageName;
    private String longTitle;
    private String icon;
    private String image;
    /**
     * These arrays stay null when the map has no such key, and the random getters fall back in
     * that case.
     */
    private String[] message;
    private String[] subMessage;
    private String[] bigImage;

    public AdInfoItem() {
    }

    /**
     * The title, package and icon keys are required, because their values are dereferenced
     * directly; title_long, image, message_sub and image_big are optional.
     */
    public AdInfoItem(HashMap<String, Object> datas) {
        title = datas.get("title").toString();
        if( datas.containsKey("title_long")) {
            longTitle = datas.get("title_long").toString();
        }
        packageName = datas.get("package").toString();
        icon = datas.get("icon").toString();
        // image stays null until the download URL lookup finishes; success stores the URL text and
        // failure sets image to null.
        if (datas.containsKey("image")) {
            String downloadUrl = datas.get("image").toString();
            StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(downloadUrl);
            httpsReference.getDownloadUrl().addOnSuccessListener(uri -> {
                image = uri.toString();
            }).addOnFailureListener(exception -> {
                image = null;
            });
        }

        // icon first holds the stored value. When that value is non-empty, it is replaced by the
        // resolved download URL on success, or by null on failure. getReferenceFromUrl throws
        // IllegalArgumentException for text that is not a Storage URL.
        String downloadUrl = datas.get("icon").toString();
        if( !TextUtils.isEmpty(downloadUrl)) {
            StorageReference httpsReference = FirebaseStorage.getInstance().getReferenceFromUrl(downloadUrl);
            httpsReference.getDownloadUrl().addOnSuccessListener(uri -> {
                icon = uri.toString();
            }).addOnFailureListener(exception -> {
                icon = null;
            });
        }

        // The unchecked cast assumes a list of strings. size is reused as the write index, and it
        // is reset before each copy.
        List<String> dataList = (List<String>)datas.get("message");
        int size = 0;
        if( dataList != null ) {
            message = new String[dataList.size()];
            size = 0;
            for (String one : dataList) {
                message[size++] = one;
            }
        }

        if (datas.containsKey("message_sub")) {
            dataList = (List<String>)datas.get("message_sub");
            if (dataList != null) {
                subMessage = new String[dataList.size()];
                size = 0;
                for (String one : dataList) {
                    subMessage[size++] = one;
                }
            }
        }

        if (datas.containsKey("image_big")) {
            dataList = (List<String>)datas.get("image_big");
            if (dataList != null) {
                bigImage = new String[dataList.size()];
                size = 0;
                for (String one : dataList) {
                    bigImage[size++] = one;
                }
            }
        }
    }

    /**
     * Mirrors writeToParcel's order. An item parcelled before its lookups finish carries the icon
     * and image values it held at that moment.
     */
    public AdInfoItem(Parcel source) {
        super(source);
        title = source.readString();
        packageName = source.readString();
        longTitle = source.readString();
        icon = source.readString();
        image = source.readString();
        message = source.createStringArray();
        subMessage = source.createStringArray();
        bigImage = source.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(longTitle);
        dest.writeString(icon);
        dest.writeString(image);
        dest.writeStringArray(message);
        dest.writeStringArray(subMessage);
        dest.writeStringArray(bigImage);
    }

    /**
     * Items with the same package name count as equal even when their other fields differ; two
     * null package names are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AdInfoItem) {
            return TextUtils.equals(packageName, ((AdInfoItem)o).packageName);
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String[] getMessageList() {
        return message;
    }

    public void setMessageList(String[] message) {
        this.message = message;
    }

    /**
     * Picks a uniformly random entry on each call, so repeated calls can differ; an absent or
     * empty list gives "no Message".
     */
    public String getMessage() {
        if (message == null || message.length < 1) {
            return "no Message";
        }

        int index = new Random().nextInt(message.length);
        return message[index];
    }

    public String[] getSubMessageList() {
        return subMessage;
    }


    public void setSubMessageList(String[] subMessage) {
        this.subMessage = subMessage;
    }

    /**
     * Falls back to the title when there are no sub-messages.
     */
    public String getSubMessage() {
        if (subMessage == null || subMessage.length < 1) {
            return title;
        }

        int index = new Random().nextInt(subMessage.length);
        return subMessage[index];
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String[] getBigImageList() {
        return bigImage;
    }

    public void setBigImageList(String[] bigImage) {
        this.bigImage = bigImage;
    }

    /**
     * Gives an empty string rather than null when there are no big images.
     */
    public String getBigImage() {
        if (bigImage == null || bigImage.length < 1) {
            return "";
        }
        int index = new Random().nextInt(bigImage.length);
        return bigImage[index];
    }
}
