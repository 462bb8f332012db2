/*
 * Holds app-wide constants: package names, result codes, parameter, intent and argument keys,
 * URLs, data field names, tab indices and HTTP header names. A key string here must match on both
 * the writing and the reading side, so changing one value changes it for every user of the
 * constant.
 */
package io.lanrilix.video.browser.common;

public class Common {
    public static final String PACKAGE_DICTOC_KPOP = "io.tm.k.dictation";
    public static final String PACKAGE_KPOP_STREAM = "io.tm.kpop.stream";

    /**
     * 0 means success and each failure kind is negative, so code < 0 separates errors from
     * success.
     */
    public static final int RESULT_CODE_ERROR_OK = 0;
    public static final int RESULT_CODE_ERROR_UNKNOWN = -2;
    public static final int RESULT_CODE_ERROR_NO_RESPONSE = -1;
    public static final int RESULT_CODE_ERROR_CANCELED = -3;

    /**
     * Parameter key names; the key strings themselves are what get matched.
     */
    public static final String PARAM_PROGRESS_MESSAGE = "progressMessage";
    public static final String PARAM_SHOW_ERROR_MESSAGE = "showErrorMessage";

    /**
     * The URL ends with id=, so a package name is appended to form a store page address, for
     * example PLAYSTORE_URL + PACKAGE_KPOP_STREAM.
     */
    public static String PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=";

    public static final String ID_GROUP_HOME = "id_group_home";
    public static final String ID_PLAYLIST_LIKED_VIDEO = "id_playlist_liked_video";
    public static final String ID_PLAYLIST_ADS = "id_playlist_ads";

    public static final String VIDEO_TYPE_SHORTS = "video_type_shorts";
    public static final String VIDEO_TYPE_NORMAL = "video_type_normal";

    public static final String URL_Y = "https://www.youtube.com";
    public static final String URL_Y_M = "https://m.youtube.com";
    public static final String URL_S_SHORT = "socialblade.com";
    /**
     * Built from URL_S_SHORT, so the bare host and the https URL stay in step if the host changes.
     */
    public static final String URL_S = "https://" + URL_S_SHORT;

    /**
     * These are intent extra names. REQUESTCODE_SHORTS only has to differ from the other request
     * codes used by the same activity.
     */
    public static final String INTENT_CHANNEL_GROUP_ID = "intent_channel_group_id";
    public static final String INTENT_SHORTS_ID = "intent_shorts_id";
    public static final String INTENT_SHORTS_INDEX = "intent_shorts_index";
    public static final String INTENT_SHORTS_LIST = "intent_shorts_list";
    public static final String INTENT_DIRECTION_PREV = "intent_direction_prev";
    public static final String INTENT_DIRECTION_NEXT = "intent_direction_next";
    public static final int REQUESTCODE_SHORTS = 11111;

    /**
     * Written as 20 * 1000, which is 20000, so the factor of 1000 stays visible.
     */
    public static final int TIMEOUT = 20 * 1000;

    /**
     * These field names are case-sensitive lookup keys, so channelTitle, publishedAt, channelId
     * and videoId must keep their exact camel case.
     */
    public static final String TAG_DEFAULT = "default";
    public static final String TAG_MEDIUM = "medium";
    public static final String TAG_HIGH = "high";
    public static final String TAG_SNIPPET = "snippet";
    public static final String TAG_ETAG = "etag";
    public static final String TAG_CHANNEL_TITLE = "channelTitle";
    public static final String TAG_ID = "id";
    public static final String TAG_TITLE = "title";
    public static final String TAG_DESCRIPTION = "description";
    public static final String TAG_PUBLISHED_AT = "publishedAt";
    public static final String TAG_THUMBNAILS = "thumbnails";
    public static final String TAG_CHANNEL_ID = "channelId";
    public static final String TAG_KIND = "kind";
    public static final String TAG_URL = "url";
    public static final String TAG_VIDEO_ID = "videoId";

    public static final int API_CODE_MAIN_URL_LIST = 2000;
    public static final String ARG_MAIN_URL_LIST = "main_url_list";

    public static final String URL_REVIEW = "https://play.google.com/store/apps/details?id=";
    /**
     * The tab indices run 0 to 3 without gaps, so they can serve directly as positions in a
     * four-entry tab list.
     */
    public static final int MAIN_TAB_HOT = 0;
    public static final int MAIN_TAB_LIVE = 1;
    public static final int MAIN_TAB_MY = 2;
    public static final int MAIN_TAB_PLAYLIST = 3;

    /**
     * HEADER_NO_CACHE is a value meant for the Cache-Control header; the other three are header
     * names only.
     */
    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_NO_CACHE = "no-cache";
    public static final String HEADER_APPLICATION_VERSION = "APPLICATION_VERSION";
    public static final String HEADER_OS = "OS";

    public static final String STR_ADDED = "channel_added";
}
