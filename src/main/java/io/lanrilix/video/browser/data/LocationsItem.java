package io.lanrilix.video.browser.data;

/**
 * One country in the location picker, built from the locations_str, locations and locations_icon
 * arrays.
 */
public class LocationsItem {
    /**
     * 1-based position in the list.
     */
    private int index;
    private String name;
    /**
     * Country code, for example "kr", stored in the location settings.
     */
    private String code;
    /**
     * Drawable id of the flag icon.
     */
    private int iconId;

    /**
     * A new item has a null name and code and index 0, which is outside the 1-based range until
     * setIndex is called.
     */
    public LocationsItem() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
