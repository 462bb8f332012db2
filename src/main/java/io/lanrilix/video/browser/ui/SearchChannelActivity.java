/*
 * Lets the user search for channels by keyword, keeps a history of past keywords, and saves a
 * chosen result as a stored channel. A search from the keyboard's search action, the search button
 * or a history row goes through startSearch. That method records the keyword, reloads the history
 * and runs the startSearch AsyncTask. The task fetches the YouTube results page off the main
 * thread, pulls channel entries out of its embedded JSON, then fills the shared list field on the
 * main thread and refreshes the two-column grid. The empty view, history layout, results grid and
 * loading overlay share the screen, and each step switches their visibility.
 */
package io.lanrilix.video.browser.ui;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.KeywordAdapter;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.KeywordItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Screen state lives in fields shared by the UI callbacks and both AsyncTask inner classes; the
 * tasks' onPostExecute methods write list, adapter and the layouts on the main thread.
 */
public class SearchChannelActivity extends BaseActivity {
    ImageButton backButton;
    EditText searchEdit;
    ImageButton editDelButton;
    ImageButton searchButton;
    LinearLayout emptyLayout;
    LottieAnimationView emptyLottie;
    LinearLayout keywordLayout;
    ImageButton keywordAllDelButton;
    LinearLayout loadingLayout;
    LottieAnimationView loadingLottie;

    RecyclerView lv, keywordLv;
    LinearLayoutManager manager, keywordManager;
    /**
     * Backing list of the results grid; the adapter is built on this same instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<ChannelItem> list;
    ArrayList<KeywordItem> keywordItems;
    ChannelAdapter adapter;
    KeywordAdapter keywordAdapter;
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Page of the current search; startSearch sets it to 1, and a result for page 1 replaces the
     * list instead of appending to it.
     */
    int page = 0;
    /**
     * Last keyword passed to startSearch, kept after the local keyword is gone.
     */
    String keyword = "";
    /**
     * Reset to 0 by startSearch and incremented once each time a startSearch task finishes, so it
     * counts finished tasks since the last search began.
     */
    int repeat = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_channel);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or dragged bottom sheet, if one is set, and stops
        // there, so one press undoes one layer.
        if ( bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }

        // When results are showing, Back hides them and shows the empty view instead of closing
        // the screen; a further press then reaches the default handling.
        if ( lv != null && lv.getVisibility() == View.VISIBLE ) {
            lv.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the history on every resume. This also sets the empty and history layouts, which
        // is safe because onCreate has already run initView and assigned them.
        refreshKeywordItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks up every view, wires its listeners and attaches both adapters; the other methods
     * assume it has run, since several of them use the views without null checks.
     */
    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(v -> {
            finish();
        });

        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        // A repeat count of 10000 keeps the idle animation cycling for as long as the screen is
        // likely to stay open.
        emptyLottie.setRepeatCount(10000);

        loadingLayout = fv(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingLottie = fv(R.id.lottie_loading);

        searchEdit = fv(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the clear button only while the box holds text, for example "a" shows it and
            // "" hides it.
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                boolean hasText = TextUtils.isEmpty(temp) ? false : true;
                editDelButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
            }
        });
        // Returns true for every action, so the listener takes all editor actions and only the
        // search action starts anything.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if( actionId == EditorInfo.IME_ACTION_SEARCH ) {
                String keyword = searchEdit.getText().toString().trim();
                // A keyword of only spaces trims to "" and gets the empty-keyword toast instead of
                // a search.
                if( TextUtils.isEmpty( keyword ) ) {
                    Util.showToast( this,
                            r.s(R.string.search_channel_empty_main),
                            false );
                }
                else {
                    Util.hideKeyBoard( searchEdit );
                    startSearch( keyword );
                }
            }
            return true;
        });
        // Posted so the keyboard is requested after the edit box is attached and laid out; asking
        // during onCreate may not open it.
        searchEdit.post(() -> Util.showKeyBoard( searchEdit ) );

        editDelButton = fv(R.id.button_edit_del);
        // Clearing the text fires afterTextChanged, which hides this button again.
        editDelButton.setOnClickListener(v -> searchEdit.setText(""));

        searchButton = fv(R.id.button_search);
        // Same check and steps as the keyboard's search action, so both entry points behave alike.
        searchButton.setOnClickListener(v -> {
            String keyword = searchEdit.getText().toString().trim();
            if( TextUtils.isEmpty( keyword ) ) {
                Util.showToast( this,
                        r.s(R.string.search_channel_empty_main),
                        false );
            }
            else {
                Util.hideKeyBoard( searchEdit );
                startSearch( keyword );
            }
        });

        emptyLayout = fv(R.id.layout_empty);

        keywordLayout = fv(R.id.layout_search_history);
        keywordAllDelButton = fv(R.id.button_delete_all);
        // Asks for confirmation first; only the positive button passes type 1 to
        // db.deleteKeywordItemsByType and then reloads the list, which shows the empty view once
        // nothing is left.
        keywordAllDelButton.setOnClickListener(v -> {
            MessageDialog msgDialog = MessageDialog.newInstance(MessageDialog.TAG);
            msgDialog.setMessage( r.s( R.string.message_search_history_remove ) );
            msgDialog.setPositiveListener((dialogFragment, which) -> {
                db.deleteKeywordItemsByType(1);
                refreshKeywordItems();
            });
            msgDialog.setPositiveLabel( r.s( R.string.delete ) );
            msgDialog.setNegativeLabel( r.s( R.string.cancel ) );
            sdf(msgDialog);
        });

        keywordLv = fv(R.id.lv_search_history);
        keywordItems = new ArrayList<>();
        // A grid with a span of 1 lays the history out as a single column.
        keywordManager = new GridLayoutManager( this, 1 );
        keywordLv.setLayoutManager( keywordManager );
        keywordAdapter = new KeywordAdapter( this, R.layout.item_search_keyword, keywordItems, new KeywordAdapter.KeywordAdapterListener() {
            @Override
            public void OnItemClick(int position, KeywordItem data) {
                String keyword = data.getKeywordKey();
                if( !TextUtils.isEmpty( keyword ) ) {
                    Util.hideKeyBoard( searchEdit );
                    startSearch( keyword );
                }
            }

            @Override
            public void OnItemLongClick(int position, KeywordItem data) {

            }

            @Override
            public void onDeleteButtonClick(int position, KeywordItem data) {
                // Deletes just this row and reloads the whole list from db rather than removing
                // one adapter position.
                db.deleteKeywordItem(data);
                refreshKeywordItems();
            }
        } );
        keywordLv.setAdapter( keywordAdapter );

        lv = fv(R.id.lv);
        list = new ArrayList<>();
        // Search results are shown two per row.
        manager = new GridLayoutManager( this, 2 );
        lv.setLayoutManager( manager );
        adapter = new ChannelAdapter( this, R.layout.item_channel_result, list, new ChannelAdapter.ChannelAdapterListener() {
            @Override
            public void onStartDrag(ReAbstractViewHolder holder) {

            }

            @Override
            public void onDeleteButtonClick(int position, ChannelItem data) {

            }

            @Override
            public void onAddButtonClick(int position, ChannelItem data) {
                // A null item is ignored; otherwise the channel is stored and its row is marked as
                // added.
                if( data != null ) {
                    addChannel( position, data );
                }
            }

            @Override
            public void OnItemClick(int position, ChannelItem data) {

            }

            @Override
            public void OnItemLongClick(int position, ChannelItem data) {

            }
        } );
        lv.setAdapter( adapter );
    }

    /**
     * Returns early if called before initView assigns the views. It restarts the animation and
     * then shows the overlay above the current content.
     */
    private void startLoading() {
        if( loadingLayout == null ) {
            return;
        }
        loadingLottie.playAnimation();
        loadingLottie.setRepeatCount( 10000 );
        loadingLayout.setVisibility( View.VISIBLE );
    }

    /**
     * Cancels the animation only while it runs and hides the overlay only while it is visible, so
     * calling this twice or without a prior startLoading does nothing.
     */
    private void endLoading() {
        if( loadingLayout == null ) {
            return;
        }
        if( loadingLottie.isAnimating() ) {
            loadingLottie.cancelAnimation();
        }

        if( loadingLayout.getVisibility() == View.VISIBLE ) {
            loadingLayout.setVisibility( View.GONE );
        }
    }

    /**
     * Each search is recorded with count 1, type 1 and the current time before the network call.
     * That way the history updates even if the fetch later fails.
     */
    private void startSearch(String keyword) {
        KeywordItem keywordItem = new KeywordItem()
                .setKeywordKey( keyword )
                .setKeywordCount( 1 )
                .setKeywordType( 1 )
                .setKeywordAt( System.currentTimeMillis() );

        db.insertOrUpdateKeywordItem( keywordItem );
        refreshKeywordItems();

        // Resets the paging state so the task's result replaces the old list; repeat starts over
        // from 0.
        page = 1;
        this.keyword = keyword;
        repeat = 0;
        // Here `new startSearch()` names the inner AsyncTask class, not this method; execute runs
        // its doInBackground on a background thread.
        new startSearch().execute( keyword );
    }

    /**
     * Keeps the same keywordItems instance that the adapter holds, clearing and refilling it from
     * db with type 1 so notifyDataSetChanged sees the new rows.
     */
    private void refreshKeywordItems() {
        if( keywordItems == null ) {
            keywordItems = new ArrayList<>();
        }
        keywordItems.clear();
        keywordItems.addAll( db.getKeywordItemsByType( 1 ) );

        if( keywordAdapter != null ) {
            keywordAdapter.notifyDataSetChanged();
        }

        // With history present the history layout replaces the empty view; with none the empty
        // view returns. For example, deleting the last row flips both.
        boolean bEmpty = keywordItems.size() > 0 ? false : true;
        emptyLayout.setVisibility( bEmpty ? View.VISIBLE : View.GONE );
        keywordLayout.setVisibility( bEmpty ? View.GONE : View.VISIBLE );
    }

    private void addChannel(int position, ChannelItem data) {
        // Gives the stored channel a new random id: the UUID's 36 characters lose their 4 hyphens
        // and are upper-cased, leaving 32 characters.
        data.setChannelId( UUID.randomUUID().toString().replace("-", "").toUpperCase() );
        data.setChannelGroup( "id_group_home" );
        db.insertOrUpdateChannelItem(data);
        // Marks the row with the same "channel_added" value the search tasks set for channels
        // found in db, so the adapter can show it as already added; only that one position is
        // redrawn.
        list.get(position).setChannelValue( "channel_added" );
        if( adapter != null ) {
            adapter.notifyItemChanged( position );
        }
        Util.showToast( this, r.s( R.string.message_channel_add_complete ), false );
    }

    /**
     * Turns a JSON array string, passed as the first execute argument, into channel items; each
     * object is built with the ChannelItem(JSONObject) constructor.
     */
    class getSearchList extends AsyncTask<String, Void, ArrayList<ChannelItem>> {

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... strings) {
            String searchResult = strings[0];
            // A null argument and any parse error both give null, which onPostExecute treats as no
            // results.
            if( searchResult == null ) {
                return null;
            }

            ArrayList<ChannelItem> itemList = new ArrayList<>();
            try {
                JSONArray array = new JSONArray( searchResult );

                for( int i=0;i< array.length();i++ ) {
                    JSONObject data = array.getJSONObject(i);
                    if( data != null ) {
                        ChannelItem item = new ChannelItem(data);

                        // Looks up each parsed item in db by its channel id so the row starts
                        // marked as added when a match exists.
                        ChannelItem findItem = db.getChannelItem( item.getChannelCId() );
                        item.setChannelValue( findItem != null ? "channel_added" : "" );

                        itemList.add( item );
                    }
                }
            }
            catch (Exception e ){
                e.printStackTrace();
                return null;
            }

            return itemList;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> channelItems) {
            super.onPostExecute(channelItems);

            // Unlike the startSearch task, an empty or failed result here only hides the loading
            // overlay and leaves the current list and views as they were.
            if( channelItems == null || channelItems.size() <= 0 ) {
                endLoading();
                return;
            }

            if( list == null ) {
                list = new ArrayList<>();
            }
            // Page 1 replaces earlier results; any other page appends, so the list grows across
            // pages.
            if( page == 1 ) {
                list.clear();
            }

            list.addAll( channelItems );

            if( adapter != null ) {
                adapter.notifyDataSetChanged();
            }

            boolean listEmpty = list == null || list.size() <= 0;
            lv.setVisibility( listEmpty ? View.GONE : View.VISIBLE );
            emptyLayout.setVisibility( listEmpty ? View.VISIBLE : View.GONE );

            endLoading();
        }
    }

    /**
     * Fetches and parses one results page for the keyword given to execute. Its onPreExecute and
     * onPostExecute run on the main thread, and doInBackground runs on a worker.
     */
    class startSearch extends AsyncTask<String,Void,ArrayList<ChannelItem>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch; the keyboard is hidden again in case this
            // task is started without the caller doing it.
            Util.hideKeyBoard( searchEdit );
            startLoading();
        }

        @Override
        protected ArrayList<ChannelItem> doInBackground(String... strings) {
            String keyword = strings[0];
            // Only an empty keyword yields null; every other path returns a list, which may be
            // empty.
            if( TextUtils.isEmpty( keyword ) ) {
                return null;
            }

            ArrayList<ChannelItem> data = new ArrayList<>();
            ArrayList<ChannelItem> list = new ArrayList<>();
            list.clear();

            try
            {
                // The keyword is URL-encoded as UTF-8, so "a b" becomes "a+b", and a fixed extra
                // query parameter is appended unchanged.
                String query = "https://www.youtube.com/results?search_query=" + URLEncoder.encode(keyword, "UTF-8") + "&sp=EgIQAg%253D%253D";
                // Blocking network fetch, so it must stay in doInBackground; a connection or HTTP
                // error jumps to the outer catch.
                Document doc = Jsoup.connect(query).get();

                if( doc == null ) {
                    return null;
                }

                // Channel results are embedded as JSON in the "var ytInitialData" script
                Elements elements = doc.select("script");
                for( Element element : elements ) {
                    // toString gives the whole script element, tags included, so the JSON has to
                    // be cut out of it.
                    String str = element.toString();

                    if (str.indexOf("var ytInitialData") >= 0) {
                        // Takes everything from the first "{". For "<script>var ytInitialData =
                        // {...};</script>" this leaves "{...};</script>", and trimming at the last
                        // ";" below leaves "{...}".
                        String extracted = str.substring(str.indexOf("{"));
                        if (!TextUtils.isEmpty(extracted)) {
                            String strTmp = extracted.trim();
                            // If the text has no ";", lastIndexOf returns -1 and substring throws;
                            // the outer catch then returns what has been collected so far.
                            strTmp = strTmp.substring(0, strTmp.lastIndexOf(";"));
                            if (!TextUtils.isEmpty(strTmp)) {
                                JSONObject data2 = new JSONObject(strTmp);

                                // A missing key anywhere on this path throws JSONException, which
                                // ends the whole parse in the outer catch.
                                JSONArray items = data2.getJSONObject("contents")
                                        .getJSONObject("twoColumnSearchResultsRenderer")
                                        .getJSONObject("primaryContents")
                                        .getJSONObject("sectionListRenderer")
                                        .getJSONArray("contents");

                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    // Sections without itemSectionRenderer are skipped; only their
                                    // contents arrays are scanned for channels.
                                    if (item.has("itemSectionRenderer")) {
                                        JSONArray rendererItems = item.getJSONObject("itemSectionRenderer")
                                                .getJSONArray("contents");
                                        for (int j = 0; j < rendererItems.length(); j++) {
                                            // Each entry has its own try, so entries that are not
                                            // channelRenderer objects or lack channelId or
                                            // thumbnail throw here. They are skipped without
                                            // stopping the loop.
                                            try {
                                                JSONObject renderer = rendererItems.getJSONObject(j)
                                                        .getJSONObject("channelRenderer");

                                                String channelId = renderer.getString("channelId");
                                                String channelTitle = "";
                                                if (renderer.has("title")) {
                                                    // Titles come either as simpleText or as runs; for
                                                    // runs only the first run's text is used, and the
                                                    // title stays "" if neither is present.
                                                    if (renderer.getJSONObject("title").has("simpleText")) {
                                                        channelTitle = renderer.getJSONObject("title").getString("simpleText");
                                                    } else if (renderer.getJSONObject("title").has("runs")) {
                                                        channelTitle = renderer.getJSONObject("title")
                                                                .getJSONArray("runs")
                                                                .getJSONObject(0)
                                                                .getString("text");
                                                    }
                                                }

                                                String channelThumbnail = "";
                                                JSONArray thumbnails = renderer.getJSONObject("thumbnail")
                                                        .getJSONArray("thumbnails");
                                                if (thumbnails != null && thumbnails.length() > 0) {
                                                    // Uses the last thumbnail in the array. A value
                                                    // starting with "//" gets "https:" prepended, while
                                                    // one that already contains "https:" is kept as is.
                                                    channelThumbnail = thumbnails.getJSONObject( thumbnails.length() - 1 ).getString("url");
                                                    if( !TextUtils.isEmpty( channelThumbnail ) ) {
                                                        if( channelThumbnail.indexOf( "https:" ) < 0 ) {
                                                            channelThumbnail = "https:" + channelThumbnail;
                                                        }
                                                    }
                                                }

                                                String description = "";
                                                if (renderer.has("descriptionSnippet")) {
                                                    if (renderer.getJSONObject("descriptionSnippet").has("simpleText")) {
                                                        description = renderer.getJSONObject("descriptionSnippet").getString("simpleText");
                                                    } else if (renderer.getJSONObject("descriptionSnippet").has("runs")) {
                                                        JSONArray descriptionRuns = renderer.getJSONObject("descriptionSnippet")
                                                                .getJSONArray("runs");
                                                        description = "";
                                                        // Joins every run's text in order; for example, runs
                                                        // "Cooking", " and ", "travel" give "Cooking and
                                                        // travel".
                                                        for (int k = 0; k < descriptionRuns.length(); k++) {
                                                            description += descriptionRuns.getJSONObject(k)
                                                                    .getString("text");
                                                        }
                                                    }
                                                }

                                                String videoCount = "";
                                                if (renderer.has("videoCountText")) {
                                                    if (renderer.getJSONObject("videoCountText").has("simpleText")) {
                                                        videoCount = renderer.getJSONObject("videoCountText").getString("simpleText");
                                                    } else if (renderer.getJSONObject("videoCountText").has("runs")) {
                                                        JSONArray videoCountRuns = renderer.getJSONObject("videoCountText")
                                                                .getJSONArray("runs");
                                                        videoCount = "";
                                                        for (int k = 0; k < videoCountRuns.length(); k++) {
                                                            videoCount += videoCountRuns.getJSONObject(k)
                                                                    .getString("text");
                                                        }
                                                    }
                                                }

                                                String videoSubscribe = "";
                                                if (renderer.has("subscriberCountText")) {
                                                    if (renderer.getJSONObject("subscriberCountText").has("simpleText")) {
                                                        videoSubscribe = renderer.getJSONObject("subscriberCountText").getString("simpleText");
                                                    } else if (renderer.getJSONObject("subscriberCountText").has("runs")) {
                                                        JSONArray videoCountRuns = renderer.getJSONObject("subscriberCountText")
                                                                .getJSONArray("runs");
                                                        videoSubscribe = "";
                                                        for (int k = 0; k < videoCountRuns.length(); k++) {
                                                            videoSubscribe += videoCountRuns.getJSONObject(k)
                                                                    .getString("text");
                                                        }
                                                    }
                                                }

                                                // Joins the video count and subscriber text with a
                                                // bullet, for example "12 videos" and "3K
                                                // subscribers" give "12 videos • 3K subscribers".
                                                // With no video count, only the subscriber text is
                                                // kept, and with neither the result is "".
                                                if( TextUtils.isEmpty( videoCount ) ) {
                                                    videoCount = "";
                                                }
                                                if( !TextUtils.isEmpty( videoSubscribe ) ) {
                                                    if( !TextUtils.isEmpty( videoCount ) ) {
                                                        videoCount += " \u2022 ";
                                                    }
                                                    videoCount += videoSubscribe;
                                                }

                                                ChannelItem snippet = new ChannelItem();
                                                snippet.setChannelCId(channelId);
                                                snippet.setChannelType(1);
                                                snippet.setChannelTitle(channelTitle);
                                                snippet.setChannelThumbnailDUrl(channelThumbnail);
                                                snippet.setChannelDescription(description);
                                                // The joined count text goes into the etag field of
                                                // the item.
                                                snippet.setChannelEtag(videoCount);

                                                // Marks a result as already added when db holds a
                                                // channel with this channel id, so the add button
                                                // can reflect it.
                                                ChannelItem findItem = db.getChannelItemByCId( channelId );
                                                snippet.setChannelValue( findItem != null ? "channel_added" : "" );

                                                list.add( snippet );
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // Returns as soon as one script yields channels; otherwise
                                // scanning moves on to later scripts, still adding to the same
                                // list.
                                if (list.size() > 0) {
                                    return list;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e ) {
                // Any failure outside the per-entry try returns the entries gathered before it, so
                // a partial page can still be shown.
                e.printStackTrace();
                return list;
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ChannelItem> list) {
            // Counted before the empty check, so failed and empty searches are included too.
            ++repeat;

            // With no results for a new search, the previous list is cleared and the empty view shown.
            if( list == null || list.size() <= 0 ) {
                if( page == 1 && SearchChannelActivity.this.list != null ) {
                    SearchChannelActivity.this.list.clear();
                    if( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                    lv.setVisibility( View.GONE );
                    emptyLayout.setVisibility( View.VISIBLE );
                }
                endLoading();
                return;
            }

            // Outer list is reached through SearchChannelActivity.this because the parameter named
            // list hides the field.
            if( SearchChannelActivity.this.list == null ) {
                SearchChannelActivity.this.list = new ArrayList<>();
            }
            // Page 1 replaces the previous search's results in the adapter's list; other pages
            // append to it.
            if( page == 1 ) {
                SearchChannelActivity.this.list.clear();
            }

            SearchChannelActivity.this.list.addAll( list );

            if( adapter != null ) {
                adapter.notifyDataSetChanged();
            }

            // Shows the grid and hides the empty view when the merged list has items, and the
            // reverse when it does not. The overlay is then hidden on both paths.
            boolean listEmpty = SearchChannelActivity.this.list == null || SearchChannelActivity.this.list.size() <= 0;
            lv.setVisibility( listEmpty ? View.GONE : View.VISIBLE );
            emptyLayout.setVisibility( listEmpty ? View.VISIBLE : View.GONE );

            endLoading();
        }
    }
}
