/*
 * Takes a search keyword, fetches a results page for it in a background task, pulls shorts out of
 * the JSON in one of the page's script tags, and shows them three to a row. The activity's list
 * field is shared by the adapter and the task: a new search empties it, onPostExecute adds the
 * parsed items and shuffles them, and the adapter is told to redraw after each change. Tapping a
 * cell writes that item to the database as a watched short, then opens ShortsPlayerActivity with
 * the whole list, the item's id and its index.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.ShortsVideoAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Searches shorts by keyword and lists them in a grid. A tapped short is recorded in the history
 * and played in ShortsPlayerActivity with the whole result list, as the Shorts tab does.
 */
public class SearchShortsActivity extends BaseActivity {
    ImageButton backButton;
    EditText searchEdit;
    ImageButton searchButton;
    LinearLayout loadingLayout;
    LottieAnimationView loadingLottie;
    RecyclerView lv;
    ShortsVideoAdapter adapter;
    /**
     * The list given to the adapter; after every change to it the code calls notifyDataSetChanged.
     * The click handler sends this same list, with the tapped index, to the player.
     */
    ArrayList<TodayVideosItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shrots);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initView();
    }

    /**
     * Finds the views, wires the back, search and item-tap handlers, and attaches a three-column
     * grid whose adapter reads the list field. The loading overlay starts hidden and is shown only
     * while a search task runs.
     */
    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(v -> {
            Util.hideKeyBoard(searchEdit);
            finish();
        });

        loadingLayout = fv(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingLottie = fv(R.id.lottie_loading);

        searchEdit = fv(R.id.edit_search);
        // Only the IME search action starts a search, but the listener returns true for every
        // action, so all editor actions are consumed here.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked();
            }
            return true;
        });

        searchButton = fv(R.id.button_search);
        searchButton.setOnClickListener(v -> onSearchClicked());

        lv = fv(R.id.lv);
        lv.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList<>();
        adapter = new ShortsVideoAdapter(this, R.layout.item_channel_shorts, list, new ShortsVideoAdapter.SearchResultAdapterListener() {
            @Override
            public void OnItemClick(int nIndex, TodayVideosItem item) {
                // A null item is ignored, so nothing is stored or opened.
                if (item != null) {
                    // Recorded in history as shorts before the player opens, as in the Shorts tab.
                    item.setHistoryAt(System.currentTimeMillis());
                    item.setVideoType("video_type_shorts");
                    db.insertOrUpdateTodayVideoItem(item);

                    Intent intent = new Intent(SearchShortsActivity.this, ShortsPlayerActivity.class);
                    // The player gets the full current list plus the id and index of the tapped
                    // item; because the list is shuffled after loading, the index is the item's
                    // position in the shuffled list.
                    intent.putParcelableArrayListExtra("intent_shorts_list", list);
                    intent.putExtra("intent_shorts_id", item.getVideoId());
                    intent.putExtra("intent_shorts_index", nIndex);
                    startActivity(intent);
                }
            }

            // Long press, drag and ad-close callbacks do nothing on this screen.
            @Override
            public void OnItemLongClick(int nIndex, TodayVideosItem item) {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder reAbstractViewHolder) {

            }

            @Override
            public void onAdCloseButtonClick(int nIndex) {

            }
        });
        lv.setAdapter(adapter);
    }

    /**
     * The text is trimmed first, so input of only spaces counts as empty and shows a toast instead
     * of searching; for example ' cats ' searches for 'cats'.
     */
    private void onSearchClicked() {
        String keyword = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Util.showToast(this, r.s(R.string.search_shorts_empty_main), false);
        } else {
            Util.hideKeyBoard(searchEdit);
            // A new keyword replaces the previous results; the task adds to the list.
            list.clear();
            adapter.notifyDataSetChanged();
            // Each click starts a new task, whose results are added to whatever the list holds
            // when it finishes.
            new startSearch().execute(keyword);
        }
    }

    private void startLoading() {
        showLoading(loadingLayout, loadingLottie, true);
    }

    private void endLoading() {
        showLoading(loadingLayout, loadingLottie, false);
    }

    /**
     * 검색 AsyncTask (moved here from MainShortsFragment, where nothing called it)
     */
    class startSearch extends AsyncTask<String, Void, ArrayList<TodayVideosItem>> {
        /**
         * Runs on the main thread before doInBackground, so the loading overlay is up while the
         * page is fetched.
         */
        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(String... strings) {
            // Only the first argument is used; an empty keyword returns null, which onPostExecute
            // treats like no results.
            String strKeyword = strings[0];
            if (TextUtils.isEmpty(strKeyword)) {
                return null;
            }

            ArrayList<TodayVideosItem> newList = new ArrayList<>();
            newList.clear();

            try {
                // The query is built from the keyword, a fixed filter parameter and the stored
                // location setting from sp.getSettingLocations().
                Document doc = Jsoup.connect("https://www.youtube.com/results?search_query="
                        + strKeyword
                        + "&sp=EgIQAQ%253D%253D&gl=" + sp.getSettingLocations()).get();
                if (doc == null) {
                    return null;
                }

                // Script tags are checked in order, and only one whose text holds 'var
                // ytInitialData' is parsed.
                Elements scriptElements = doc.select("script");
                for (int i = 0; i < scriptElements.size(); i ++) {
                    String strInit = scriptElements.get(i).toString();

                    if (strInit.indexOf("var ytInitialData") >= 0) {
                        // toString includes the script tags themselves, so the JSON is cut from
                        // the first '{' to the last ';': for '<script>var ytInitialData =
                        // {"a":1};</script>' this keeps '{"a":1}'. If there is no ';', substring
                        // throws and the outer catch ends parsing.
                        String strContent = strInit.substring(strInit.indexOf("{"));
                        if (TextUtils.isEmpty(strContent)) {
                            continue;
                        }

                        strContent = strContent.trim();
                        String strJson = strContent.substring(0, strContent.lastIndexOf(";"));
                        if (TextUtils.isEmpty(strJson)) {
                            continue;
                        }
                        JSONObject parentObject = new JSONObject(strJson);
                        // Results are read from the first section's item list only; a missing key
                        // throws a JSONException, which the outer catch handles, returning the
                        // items gathered so far.
                        JSONArray contentsArray = parentObject.getJSONObject("contents")
                                .getJSONObject("twoColumnSearchResultsRenderer")
                                .getJSONObject("primaryContents")
                                .getJSONObject("sectionListRenderer")
                                .getJSONArray("contents")
                                .getJSONObject(0)
                                .getJSONObject("itemSectionRenderer")
                                .getJSONArray("contents");

                        for (int j = 0; j < contentsArray.length(); j ++) {
                            // Errors are caught per entry, so a bad entry stops only the rest of
                            // that entry; items it already added stay in newList and the loop goes
                            // on to the next entry.
                            try {
                                // Only entries holding a reelShelfRenderer are used; other result
                                // types are skipped.
                                if (contentsArray.getJSONObject(j).has("reelShelfRenderer")) {
                                    JSONArray videosArray = contentsArray.getJSONObject(j)
                                            .getJSONObject("reelShelfRenderer")
                                            .getJSONArray("items");
                                    if (videosArray != null && videosArray.length() > 0) {
                                        for (int k = 0; k < videosArray.length(); k ++) {
                                            JSONObject reelVideoObject = videosArray.getJSONObject(k)
                                                    .getJSONObject("reelItemRenderer");
                                            // videoId is required, since getString throws when it
                                            // is missing and ends this entry; title, thumbnail and
                                            // view count are optional and stay empty strings when
                                            // absent.
                                            String strVideoId = reelVideoObject.getString("videoId");
                                            String strTitle = "", strThumbnail = "";
                                            String strDescription = "";
                                            if (reelVideoObject.has("headline")
                                                && reelVideoObject.getJSONObject("headline").has("simpleText")) {
                                                strTitle = reelVideoObject.getJSONObject("headline").getString("simpleText");
                                            }

                                            if (reelVideoObject.has("thumbnail")
                                                    && reelVideoObject.getJSONObject("thumbnail").has("thumbnails")) {
                                                JSONArray thumbnailArr = reelVideoObject.getJSONObject("thumbnail")
                                                        .getJSONArray("thumbnails");
                                                if (thumbnailArr != null && thumbnailArr.length() > 0) {
                                                    // The last thumbnail in the array is taken: with
                                                    // four entries this is index 3.
                                                    strThumbnail = thumbnailArr.getJSONObject(thumbnailArr.length() - 1).getString("url");
                                                }
                                            }

                                            if (reelVideoObject.has("viewCountText")
                                                && reelVideoObject.getJSONObject("viewCountText").has("simpleText")) {
                                                // The view-count text is stored as the item's
                                                // description.
                                                strDescription = reelVideoObject.getJSONObject("viewCountText").getString("simpleText");
                                            }

                                            TodayVideosItem item = new TodayVideosItem();
                                            item.setVideoId(strVideoId);
                                            item.setThumbnailHighUrl(strThumbnail);
                                            item.setTitle(strTitle);
                                            // Each parsed item gets the current time and the
                                            // shorts video type; the click handler sets the time
                                            // again when the item is tapped.
                                            item.setHistoryAt(System.currentTimeMillis());
                                            item.setDescription(strDescription);
                                            item.setVideoType("video_type_shorts");
                                            newList.add(item);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The first matching script that yields any item ends the search; if it
                        // yields none, later scripts are tried and add to the same newList.
                        if (newList.size() > 0) {
                            return newList;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when no script yielded items or an exception ended parsing, so the result
            // here may be empty or partial but is not null.
            return newList;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> todayVideosItems) {
            // Null results (empty keyword or no document) and empty results leave the list
            // unchanged, but the toast and endLoading below still run.
            if (todayVideosItems != null && todayVideosItems.size() > 0) {
                if (list == null) {
                    return;
                }
                
                // 검색 결과를 기존 홈 동영상 리스트에 추가
                list.addAll(todayVideosItems);
                // The shuffle covers the whole list, not only the items just added.
                Collections.shuffle(list);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            
            Toast.makeText(SearchShortsActivity.this,
                "list size = " + list.size(),
                Toast.LENGTH_SHORT).show();
            
            // The overlay is hidden last, after the grid has been refreshed.
            endLoading();
        }
    }
}
