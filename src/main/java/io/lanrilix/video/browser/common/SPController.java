/*
 * Wraps the default SharedPreferences to keep settings, counters and timestamps that decide what
 * the UI and ads show. Each setting is a key constant and a default constant with a getter and
 * setter pair. Getters return the default when the key is absent, and every write goes through a
 * put overload that commits at once. Several checks combine a stored value with the current clock
 * or a counter. isShowAdmobBanner also writes while it reads, so calling it changes later results.
 * clearSP drops every key, so all getters fall back to their defaults.
 */
package io.lanrilix.video.browser.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/**
 * Reads and writes app settings in the default SharedPreferences
 */
public class SPController {

	/**
	 * Protected so subclasses can read their own keys and write them through the put overloads.
	 */
	protected SharedPreferences sp;

	public SPController(Context context) {
		// Every instance built from the same context reads the same default preferences file, so a
		// value written through one instance is seen by the others.
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static final String INIT_GROUP_DATA = "init_data_group";
	private static final boolean DEFAULT_INIT_GROUP_DATA = false;
	public boolean isNeedInitGroupData() {
		// The stored flag records that init has been done. It is false until set, so this returns
		// true on a fresh install or after clearSP, and false once setInitGroupData(true) has run.
		return !sp.getBoolean(INIT_GROUP_DATA, DEFAULT_INIT_GROUP_DATA);
	}
	public void setInitGroupData(boolean isInit){
		put(INIT_GROUP_DATA, isInit);
	}

	private static final String LIVE_SELECTED_INDEX = "live_selected_index";
	private static final int DEFAULT_LIVE_SELECTED_INDEX = 0;
	public int getLiveSelectedIndex() {
		return sp.getInt(LIVE_SELECTED_INDEX, DEFAULT_LIVE_SELECTED_INDEX);
	}
	public void setLiveSelectedIndex(int index) {
		put(LIVE_SELECTED_INDEX, index);
	}

	private static final String BROWSER_URL = "browser_url";
	private static final String DEFAULT_BROWSER_URL = "";
	public String getBrowserUrl() { return sp.getString(BROWSER_URL, DEFAULT_BROWSER_URL); }
	public void setBrowserUrl(String url) {
		put(BROWSER_URL, url);
	}

	private static final String SET_SEARCH_ENGINE = "set_search_engine";
	private static final int DEFAULT_SEARCH_ENGINE = 0;
	public int getSearchEngine() {
		return sp.getInt(SET_SEARCH_ENGINE, DEFAULT_SEARCH_ENGINE);
	}
	public void setSearchEngine(int searchEngine) {
		put(SET_SEARCH_ENGINE, searchEngine);
	}

	private static final String CURRENT_BROWSER_INDEX = "current_browser_index";
	/**
	 * Defaults to -1 when nothing was stored, a value that no zero-based index can take.
	 */
	private static final int DEFAULT_CURRENT_BROWSER_INDEX = -1;
	public int getCurrentBrowserIndex() {
		return sp.getInt(CURRENT_BROWSER_INDEX, DEFAULT_CURRENT_BROWSER_INDEX);
	}
	public void setCurrentBrowserIndex(int index) {
		put(CURRENT_BROWSER_INDEX, index);
	}

	private static final String BROWSER_TAB_COUNT = "browser_tab_count";
	private static final int DEFAULT_BROWSER_TAB_COUNT = 1;
	public int getBrowserTabCount() {
		return sp.getInt(BROWSER_TAB_COUNT, DEFAULT_BROWSER_TAB_COUNT);
	}
	public void setBrowserTabCount(int count) {
		put(BROWSER_TAB_COUNT, count);
	}

	private static final String SETTING_TIMER_HOUR = "setting_timer_hour";
	/**
	 * -1 for both hour and minute is the not-set state, and setSettingTimerRelease writes it back.
	 */
	private static final int DEFAULT_SETTING_TIMER_HOUR = -1;
	public int getSettingTimerHour() {
		return sp.getInt(SETTING_TIMER_HOUR, DEFAULT_SETTING_TIMER_HOUR);
	}
	public void setSettingTimerHour(int hour) {
		put(SETTING_TIMER_HOUR, hour);
	}

	private static final String SETTING_TIMER_MINUTE = "setting_timer_minute";
	private static final int DEFAULT_SETTING_TIMER_MINUTE = -1;
	public int getSettingTimerMinute() {
		return sp.getInt(SETTING_TIMER_MINUTE, DEFAULT_SETTING_TIMER_MINUTE);
	}
	public void setSettingTimerMinute(int minute) {
		put(SETTING_TIMER_MINUTE, minute);
	}

	/**
	 * Writes hour and minute in two separate commits, so the pair is not updated in one step.
	 */
	public void setSettingTimerRelease() {
		setSettingTimerHour(DEFAULT_SETTING_TIMER_HOUR);
		setSettingTimerMinute(DEFAULT_SETTING_TIMER_MINUTE);
	}


	private static final String PLAYER_SHUFFLE_MODE = "player_shuffle_mode";
	private static final int DEFAULT_PLAYER_SHUFFLE_MODE = 0;
	public int getPlayerShuffleMode() {
		return sp.getInt(PLAYER_SHUFFLE_MODE, DEFAULT_PLAYER_SHUFFLE_MODE);
	}
	public void setPlayerShuffleMode(int mode) {
		put(PLAYER_SHUFFLE_MODE, mode);
	}

	private static final String PLAYER_REPEAT_MODE = "player_repeat_mode";
	private static final int DEFAULT_PLAYER_REPEAT_MODE = 0;
	public int getPlayerRepeatMode() {
		return sp.getInt(PLAYER_REPEAT_MODE, DEFAULT_PLAYER_REPEAT_MODE);
	}
	public void setPlayerRepeatMode(int mode) {
		put(PLAYER_REPEAT_MODE, mode);
	}

	private static final String FIRST_START = "first_start";
	private static final boolean DEFAULT_FIRST_START = true;
	public boolean isFirstStart() { return sp.getBoolean(FIRST_START, DEFAULT_FIRST_START); }
	public void setFirstStart(boolean isFirstStart) {
		put(FIRST_START, isFirstStart);
	}

	private static final String CHECK_CATEGORY_UPDATE_VERSION = "check_category_update_version";
	/**
	 * Stored and returned as a string, with the text -1 as the default.
	 */
	private static final String DEFAULT_CHECK_CATEGORY_UPDATE_VERSION = "-1";
	public String getCheckCategoryUpdateVersion() { return sp.getString(CHECK_CATEGORY_UPDATE_VERSION, DEFAULT_CHECK_CATEGORY_UPDATE_VERSION); }
	public void setCheckCategoryUpdateVersion(String version) {
		put(CHECK_CATEGORY_UPDATE_VERSION, version);
	}

	private static final String SETTING_LOCATIONS = "setting_locations";
	private static final String DEFAULT_SETTING_LOCATIONS = "kr";
	public String getSettingLocations() { return sp.getString(SETTING_LOCATIONS, DEFAULT_SETTING_LOCATIONS); }
	public void setSettingLocations(String locations) {
		put(SETTING_LOCATIONS, locations);
	}

	private static final String SETTING_LIVE_LOCATION = "setting_live_locations";
	private static final String DEFAULT_SETTING_LIVE_LOCATIONS = "kr";
	public String getSettingLiveLocations() { return sp.getString(SETTING_LIVE_LOCATION, DEFAULT_SETTING_LIVE_LOCATIONS); }
	public void setSettingLiveLocations(String locations) {
		put(SETTING_LIVE_LOCATION, locations);
	}

	private static final String SHOW_REVIEW_NOTI = "show_review_noti";
	private static final boolean DEFAULT_SHOW_REVIEW_NOTI = true;
	public boolean getShowReviewNoti() { return sp.getBoolean(SHOW_REVIEW_NOTI, DEFAULT_SHOW_REVIEW_NOTI); }
	public void setShowReviewNoti(boolean showReviewNoti) {
		put(SHOW_REVIEW_NOTI, showReviewNoti);
	}

	private static final String REVIEW_NOTI_OPEN_COUNT = "review_noti_open_count";
	private static final int DEFAULT_REVIEW_NOTI_OPEN_COUNT = 0;
	public int getReviewNotiOpenCount() { return sp.getInt(REVIEW_NOTI_OPEN_COUNT, DEFAULT_REVIEW_NOTI_OPEN_COUNT); }
	public void setReviewNotiOpenCount(int reviewNotiOpenCount) {
		put(REVIEW_NOTI_OPEN_COUNT, reviewNotiOpenCount);
	}

	private static final int REVIEW_NOTI_OPEN_COUNT_LIMIT = 5;
	/**
	 * Differs from getShowReviewNoti: it needs the flag still true and at least 5 counted opens.
	 * For example, starting from 0, five addReviewNotiOpenCount calls give 5 and this turns true;
	 * resetReviewNotiOpenCount or setShowReviewNoti(false) turns it off again.
	 */
	public boolean isShowReviewNoti() {
		return getShowReviewNoti() && getReviewNotiOpenCount() >= REVIEW_NOTI_OPEN_COUNT_LIMIT;
	}
	public void resetReviewNotiOpenCount() {
		put(REVIEW_NOTI_OPEN_COUNT, DEFAULT_REVIEW_NOTI_OPEN_COUNT);
	}
	public void addReviewNotiOpenCount() {
		// Reads, increments and commits, so each call raises the stored count by one.
		int reviewNotiOpenCount = getReviewNotiOpenCount();
		reviewNotiOpenCount++;
		put(REVIEW_NOTI_OPEN_COUNT, reviewNotiOpenCount);
	}

	/**
	 * -1 means the banner has never been closed.
	 */
	private static final long DEFAULT_CLOSE_BANNER_AD_AT = -1;
	private static final String CLOSE_BANNER_AD_AT = "close_banner_ad_at";
	public void setBannerAdCloseAt(long closeAdAt) {	put(CLOSE_BANNER_AD_AT, closeAdAt); }
	public long getBannerAdCloseAt() { return sp.getLong(CLOSE_BANNER_AD_AT, DEFAULT_CLOSE_BANNER_AD_AT); }

	private static final String ADMOB_BANNER_SHOW_COUNT = "admob_banner_show_count";
	private static final int DEFAULT_ADMOB_BANNER_SHOW_COUNT = 0;
	private static final int RESET_ADMOB_BANNER_COUNT = 3;
	public void addAdmobBannerShowCount() {
		int admobBannerShowCount = getAdmobBannerShowCount();
		put(ADMOB_BANNER_SHOW_COUNT, ++admobBannerShowCount);
	}
	public int getAdmobBannerShowCount() { return sp.getInt(ADMOB_BANNER_SHOW_COUNT, DEFAULT_ADMOB_BANNER_SHOW_COUNT);	}
	/**
	 * Not a pure query. Counts 0, 1 and 2 give true; at 3 or more it resets the count to 0 and
	 * gives false. The next call then gives true again until addAdmobBannerShowCount raises the
	 * count back to 3.
	 */
	public boolean isShowAdmobBanner() {
		boolean needToReset = getAdmobBannerShowCount() >= RESET_ADMOB_BANNER_COUNT;
		if(needToReset) {
			put(ADMOB_BANNER_SHOW_COUNT, DEFAULT_ADMOB_BANNER_SHOW_COUNT);
		}
		return !needToReset;
	}

	/**
	 * True when no close time is stored, or when more time has passed since it than the window:
	 * 60,000 ms in debug mode, 86,400,000 ms otherwise. Math.abs makes a clock set earlier than
	 * the stored time count as elapsed too. For example, closed at 09:00 gives false at 08:00 the
	 * next day and true after 09:00.
	 */
	public boolean isShowBannerAd() {
		long closeAdAt = getBannerAdCloseAt();
		long now = System.currentTimeMillis();


		if(LogUtil.DEBUG_MODE) {
			return closeAdAt == DEFAULT_CLOSE_BANNER_AD_AT || (Math.abs(now - closeAdAt) > 1000 * 60);
		} else {
			// 1000 * 60 * 60 * 24 is 86,400,000, which still fits in an int before it is widened
			// for the long comparison.
			return closeAdAt == DEFAULT_CLOSE_BANNER_AD_AT || (Math.abs(now - closeAdAt) > 1000 * 60 * 60 * 24);
		}
	}

	private static final long DEFAULT_SHOW_DICTOC_AD_TIME = -1;
	private static final String SHOW_DICTOC_AD_TIME = "show_dictoc_ad_time";
	public boolean isShowDictocAD() {
		long showDictocAdTime = sp.getLong(SHOW_DICTOC_AD_TIME, DEFAULT_SHOW_DICTOC_AD_TIME);
		long now = System.currentTimeMillis();
		// setShowDictocAD stores the time the wait starts from. This returns true if nothing is
		// stored, or if more than 21,600,000 ms (6 hours) have passed; a time stored at noon turns
		// it true just after 18:00.
		return showDictocAdTime == DEFAULT_SHOW_DICTOC_AD_TIME || (Math.abs(now - showDictocAdTime) > (1000 * 60 * 60 * 6));
	}

	public void setShowDictocAD(long showDictocAdTime) { put(SHOW_DICTOC_AD_TIME, showDictocAdTime); }


	private static final String HOT_CATEGORY_MUSIC = "hot_category_music";
	private static final boolean DEFAULT_HOT_CATEGORY_MUSIC = false;
	public boolean isHotCategoryMusic() { return sp.getBoolean(HOT_CATEGORY_MUSIC, DEFAULT_HOT_CATEGORY_MUSIC); }
	public void setHotCategoryMusic(boolean hotCategoryMusic) {
		put(HOT_CATEGORY_MUSIC, hotCategoryMusic);
	}
	/**
	 * Reads and then writes the flag, so from the default false one call stores true; the other
	 * toggles work the same way.
	 */
	public void toggleHotCategoryMusic() { setHotCategoryMusic(!isHotCategoryMusic()); }

	private static final String HOT_CATEGORY_GAME = "hot_category_game";
	private static final boolean DEFAULT_HOT_CATEGORY_GAME = false;
	public boolean isHotCategoryGame() { return sp.getBoolean(HOT_CATEGORY_GAME, DEFAULT_HOT_CATEGORY_GAME); }
	public void setHotCategoryGame(boolean hotCategoryGame) {
		put(HOT_CATEGORY_GAME, hotCategoryGame);
	}
	public void toggleHotCategoryGame() { setHotCategoryGame(!isHotCategoryGame()); }

	private static final String HOT_CATEGORY_MOVIE = "hot_category_movie";
	private static final boolean DEFAULT_HOT_CATEGORY_MOVIE = false;
	public boolean isHotCategoryMovie() { return sp.getBoolean(HOT_CATEGORY_MOVIE, DEFAULT_HOT_CATEGORY_MOVIE); }
	public void setHotCategoryMovie(boolean hotCategoryMovie) { put(HOT_CATEGORY_MOVIE, hotCategoryMovie); }
	public void toggleHotCategoryMovie() { setHotCategoryMovie(!isHotCategoryMovie()); }

	private static final String HOT_CATEGORY_NEWS = "hot_category_news";
	private static final boolean DEFAULT_HOT_CATEGORY_NEWS = false;
	public boolean isHotCategoryNews() { return sp.getBoolean(HOT_CATEGORY_NEWS, DEFAULT_HOT_CATEGORY_NEWS); }
	public void setHotCategoryNews(boolean hotCategoryNews) { put(HOT_CATEGORY_NEWS, hotCategoryNews); }
	public void toggleHotCategoryNews() { setHotCategoryNews(!isHotCategoryNews()); }


	private static final String CLOSE_HOT_AD_AT = "close_hot_ad_at";
	private static final long DEFAULT_CLOSE_HOT_AD_AT = -1;
	public void setCloseHotAdAt(long closeAdAt) { put(CLOSE_HOT_AD_AT, closeAdAt); }
	public long getCloseHotAdAt() { return sp.getLong(CLOSE_HOT_AD_AT, DEFAULT_CLOSE_HOT_AD_AT); }

	/**
	 * Same rule as isShowBannerAd but with its own key. The debug window is 30,000 ms, while
	 * release still waits 24 hours.
	 */
	public boolean isShowHotAD() {
		long closeAdAt = getCloseHotAdAt();
		long now = System.currentTimeMillis();

		if(LogUtil.DEBUG_MODE) {
			return closeAdAt == DEFAULT_CLOSE_HOT_AD_AT || (Math.abs(now - closeAdAt) > 1000 * 30);
		} else {
			return closeAdAt == DEFAULT_CLOSE_HOT_AD_AT || (Math.abs(now - closeAdAt) > 1000 * 60 * 60 * 24);
		}
	}



	/**
	 * Utility Methods
	 */
	public void clearSP() {
		// Removes every key, including ones written by subclasses, so isFirstStart and
		// isNeedInitGroupData both return true again.
		sp.edit().clear().commit();
	}

	/**
	 * Each put opens a fresh editor and uses commit, which writes to disk synchronously on the
	 * calling thread.
	 */
	protected void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	protected void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	protected void put(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	protected void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	/**
	 * Passing null removes the key, as SharedPreferences.Editor defines, so the getter then
	 * returns its default.
	 */
	protected void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	protected void put(String key, Set<String> value) {
		sp.edit().putStringSet(key, value).commit();
	}

}
