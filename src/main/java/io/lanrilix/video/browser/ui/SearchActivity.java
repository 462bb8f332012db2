/*
 * Searches for videos by scraping the search results page, keeps a keyword history, loads further
 * pages as the user scrolls, and on a tap fetches the watch page to build a related-video list
 * that it hands to PlayerActivity. A query starts in startSearch(String), which records the
 * keyword, resets page to 1 and runs the startSearch task. That task fetches and parses the
 * results in the background and then merges them into resultList on the UI thread. searchKeyword,
 * page and isPaging are shared by the scroll listener, the method and the task, and the task
 * copies the first two when it is constructed. A tap runs PlayVideoTask, which retries through the
 * repeat counter, and up to two randomly chosen promotion banners are built from the application's
 * ad items.
 */
package io.lanrilix.video.browser.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.ChannelAdapter;
import io.lanrilix.video.browser.adapter.KeywordAdapter;
import io.lanrilix.video.browser.adapter.ReAbstractViewHolder;
import io.lanrilix.video.browser.adapter.VideoAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.ChannelItem;
import io.lanrilix.video.browser.data.KeywordItem;
import io.lanrilix.video.browser.data.TodayVideosItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * State is split between the results list and its paging fields, the keyword history list, the
 * play-retry fields and the two banner slots; every field is touched only from the UI thread, and
 * the background task bodies work on local lists only.
 */
public class SearchActivity extends BaseActivity {
    /**
     * The adapter is built around resultList, and onPostExecute changes that list in place and
     * then notifies the adapter, so new pages show up without replacing the adapter.
     */
    VideoAdapter resultAdapter;
    LinearLayoutManager resultManager;
    RecyclerView resultLv;
    ArrayList<TodayVideosItem> resultList;
    /**
     * Drives paging: once the last item is fully visible, the next page of the current keyword is
     * requested.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast succeeds because resultManager is a GridLayoutManager, which extends
            // LinearLayoutManager; this listener is attached only to resultLv, so a different
            // manager there would throw ClassCastException.
            LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
            int totalItemCount = layoutManager.getItemCount();
            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

            // With 20 items, the end is reached when lastVisible is 19, since 19 >= 19. With an
            // empty list, findLastCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION
            // (-1) and the count is 0, so -1 >= -1 also counts as the end.
            boolean endHasBeenReached = lastVisible >= totalItemCount - 1;
            if (endHasBeenReached) {
                // Before the first search searchKeyword is empty, so scrolling cannot start a
                // request. While a page is loading, isPaging blocks a second one.
                if (!TextUtils.isEmpty(searchKeyword) && !isPaging) {
                    // Only one page task runs at a time; isPaging is cleared in onPostExecute.
                    // page only goes back to 1 in startSearch(String).
                    isPaging = true;
                    // page must go up before the task is constructed, because the task copies page
                    // into taskPage in its field initializer; going from page 1, the new task asks
                    // for page 2.
                    page++;
                    new startSearch().execute(searchKeyword);
                }
            }
        }
    };
    TextView resultText;
    /**
     * The keyword of the latest search; a finished task compares its own copy against this and
     * drops its results when they differ.
     */
    String searchKeyword = "";
    /**
     * Page number sent in the request; 0 until the first search, then 1 and upward as the list is
     * scrolled.
     */
    int page = 0;
    boolean isPaging = false;
    int searchRepeat = 0;
    /**
     * Number of PlayVideoTask attempts for the current tap; reset to 0 on each tap and raised in
     * PlayVideoTask.onPostExecute, which stops retrying at 4.
     */
    int repeat = 0;
    LinearLayout loadingLayout;
    LottieAnimationView loadingLottie;
    ImageButton backButton;
    EditText searchEdit;
    ImageButton editDelButton;
    ImageButton searchButton;
    LinearLayout emptyLayout;
    LottieAnimationView emptyLottie;
    TextView emptyText;
    LinearLayout keywordLayout;
    ImageButton keywordAllDelButton;
    KeywordAdapter keywordAdapter;
    ArrayList<KeywordItem> keywordItems;
    RecyclerView keywordLv;
    LinearLayoutManager keywordManager;
    /**
     * The item last tapped; retries re-run PlayVideoTask with this field rather than with the
     * task's original parameter.
     */
    TodayVideosItem videoItem;
    ChannelAdapter adapter;
    ArrayList<ChannelItem> channelList;
    /**
     * The ad items come from the application; showAdInfoItem fills the banner built from the a/b
     * views and showAdInfoItem2 fills the one built from the c/d views.
     */
    ArrayList<AdInfoItem> adInfoItems;
    RelativeLayout adRootLayout;
    AdInfoItem showAdInfoItem;
    LinearLayout adLayout;
    ImageView adIcon;
    TextView adTitle;
    TextView adMessage;
    ImageButton adCloseButton;
    RelativeLayout adLayout2;
    AdInfoItem showAdInfoItem2;
    ImageView adIcon2;
    TextView adTitle2;
    TextView adMessage2;
    ImageButton adCloseButton2;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Locks the screen to portrait, builds the views, and only then sets up banners, because
     * initAdView hides emptyLottie, which initView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initView();

        adInfoItems = app.getAdInfoItems();
        // At least one ad item is required, since initAdView calls Random.nextInt(size), which
        // throws IllegalArgumentException for a size of 0.
        if (adInfoItems != null && adInfoItems.size() > 0) {
            if (sp.isShowBannerAd()) {
                initAdView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The first back press only hides a visible results list and brings back the history or empty
     * view underneath; resultList and searchKeyword are kept. The next press finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (resultLv != null) {
            if (resultLv.getVisibility() == View.VISIBLE) {
                resultLv.setVisibility(View.GONE);
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded from storage each time the screen comes back, so emptyLayout's
        // visibility is current before the delayed check below reads it.
        refreshKeywordItems();
        // After 80 ms the keyboard is shown only when emptyLayout is visible, which
        // refreshKeywordItems sets when there is no saved history; otherwise it is hidden so the
        // history list stays in view.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                    Util.showKeyBoard(searchEdit);
                } else {
                    Util.hideKeyBoard(searchEdit);
                }
            }
        }, 80);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finds and wires every view; must run before refreshKeywordItems, startLoading or the tasks
     * touch these fields.
     */
    private void initView() {
        backButton = fv(R.id.button_back);
        backButton.setOnClickListener(v -> {
            if (searchEdit != null) {
                Util.hideKeyBoard(searchEdit);
            }
            finish();
        });

        loadingLayout = fv(R.id.layout_loading);
        loadingLayout.setVisibility(View.GONE);
        loadingLottie = fv(R.id.lottie_loading);

        searchEdit = fv(R.id.edit_search);
        // The watcher refers to editDelButton, which is assigned further down; that works because
        // afterTextChanged only fires on later edits, after initView has finished.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String searchText = editable.toString();
                boolean isEmpty = TextUtils.isEmpty(searchText);
                editDelButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }
        });
        // Returning true for every action id means the editor consumes all IME actions, not only
        // IME_ACTION_SEARCH.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimming makes a query of only spaces count as empty, so it shows the toast
                // instead of starting a search.
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Util.showToast(this, r.s(R.string.search_empty_main), false);
                } else {
                    Util.hideKeyBoard(searchEdit);
                    startSearch(keyword);
                }
            }
            return true;
        });

        editDelButton = fv(R.id.button_edit_del);
        editDelButton.setOnClickListener(v -> searchEdit.setText(""));

        searchButton = fv(R.id.button_search);
        // Same validation and search start as the keyboard search action, so both entry points
        // behave alike.
        searchButton.setOnClickListener(v -> {
            String keyword = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                Util.showToast(this, r.s(R.string.search_empty_main), false);
            } else {
                Util.hideKeyBoard(searchEdit);
                startSearch(keyword);
            }
        });

        emptyLayout = fv(R.id.layout_empty);
        emptyLottie = fv(R.id.lottie_empty);
        emptyLottie.playAnimation();
        // A repeat count of 10000 keeps the empty-state animation looping for as long as the
        // screen stays open.
        emptyLottie.setRepeatCount(10000);
        emptyText = fv(R.id.text_message_empty);

        resultText = fv(R.id.text_message_result);

        keywordLayout = fv(R.id.layout_search_history);
        keywordAllDelButton = fv(R.id.button_delete_all);
        // Asks for confirmation first; on confirm, every keyword of type 0, the only type this
        // screen writes or reads, is deleted and the refresh switches the screen to the empty
        // layout.
        keywordAllDelButton.setOnClickListener(v -> {
            MessageDialog removeItemDialog = MessageDialog.newInstance(MessageDialog.TAG);
            removeItemDialog.setMessage(r.s(R.string.message_search_history_remove));
            removeItemDialog.setPositiveListener((fragment, value) -> {
                db.deleteKeywordItemsByType(0);
                refreshKeywordItems();
            });
            removeItemDialog.setPositiveLabel(r.s(R.string.delete));
            removeItemDialog.setNegativeLabel(r.s(R.string.cancel));
            sdf(removeItemDialog);
        });
        keywordLv = fv(R.id.lv_search_history);
        keywordItems = new ArrayList<>();
        // A one-span GridLayoutManager lays items out as a single vertical column.
        keywordManager = new GridLayoutManager(this, 1);
        keywordLv.setLayoutManager(keywordManager);
        keywordAdapter = new KeywordAdapter(this, R.layout.item_search_keyword, keywordItems, new KeywordAdapter.KeywordAdapterListener() {
            @Override
            public void OnItemClick(int index, KeywordItem item) {
                String keyword = item.getKeywordKey();
                if (!TextUtils.isEmpty(keyword)) {
                    Util.hideKeyBoard(searchEdit);
                    startSearch(keyword);
                }
            }

            @Override
            public void OnItemLongClick(int index, KeywordItem item) {}

            // Deleting one entry reloads the whole list from storage rather than removing the row
            // locally, so the empty or history view is re-chosen when the last entry goes.
            @Override
            public void onDeleteButtonClick(int index, KeywordItem item) {
                db.deleteKeywordItem(item);
                refreshKeywordItems();
            }
        });
        keywordLv.setAdapter(keywordAdapter);

        resultLv = fv(R.id.lv);
        resultList = new ArrayList<>();
        // resultManager is a GridLayoutManager, a LinearLayoutManager subclass, which the cast in
        // onScrolled depends on.
        resultManager = new GridLayoutManager(this, 1);
        resultLv.setLayoutManager(resultManager);
        resultAdapter = new VideoAdapter(this, R.layout.item_videos_search_result, resultList, new VideoAdapter.SearchResultAdapterListener() {
            @Override
            public void OnItemClick(int index, TodayVideosItem item) {
                if (item != null) {
                    videoItem = item;
                    repeat = 0;
                    new PlayVideoTask().execute(item);
                }
            }

            @Override
            public void OnItemLongClick(int index, TodayVideosItem item) {

            }

            @Override
            public void onStartDrag(ReAbstractViewHolder viewHolder) {

            }

            @Override
            public void onAdCloseButtonClick(int index) {

            }
        });
        resultLv.setAdapter(resultAdapter);
        // Only the results list pages on scroll; the history list has no listener.
        resultLv.addOnScrollListener(onScrollListener);
    }

    /**
     * Returns true when any launcher activity's package name starts with the given text, so this
     * is a prefix match: a query of a.b also matches a.bc. Any exception while scanning leaves the
     * answer found so far.
     */
    private boolean getPackageList(String packageName) {
        boolean isExist = false;
        PackageManager pkgMgr = getPackageManager();
        List< ResolveInfo > mApps;
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = pkgMgr.queryIntentActivities(mIntent, 0);

        try {
            for (int i = 0; i < mApps.size(); i++) {
                if (mApps.get(i).activityInfo.packageName.startsWith(packageName)) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception ignored) {}
        return isExist;
    }

    /**
     * Opens the package's launch intent when getPackageList finds it, otherwise the store page
     * built from Common.PLAYSTORE_URL plus the package name. If getLaunchIntentForPackage returns
     * null, as it can after a prefix-only match, addFlags throws and the catch opens the store
     * page instead.
     */
    private void launchApp(String packageName) {
        if (searchEdit != null) {
            Util.hideKeyBoard(searchEdit);
        }
        try {
            if (getPackageList(packageName)) {
                Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch(Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Fills both banners from adInfoItems. Both picks are independent and with replacement, so
     * with a single ad item both banners show index 0. The empty-state animation is hidden while
     * banners are up, and every click or close path below restores it, hides both banners and
     * stores the close time.
     */
    private void initAdView() {
        emptyLottie.setVisibility(View.GONE);
        int random = new Random().nextInt(adInfoItems.size());
        showAdInfoItem = adInfoItems.get(random);
        int random2 = new Random().nextInt(adInfoItems.size());
        showAdInfoItem2 = adInfoItems.get(random2);

        // Randomly pick one of two banner layouts
        int abResult = new Random().nextInt(100) % 2;
        boolean isAD = abResult == 0;
        adRootLayout = fv(isAD ? R.id.layout_root_ad_a : R.id.layout_root_ad_b);
        adRootLayout.setVisibility(View.VISIBLE);
        adLayout = fv(isAD ? R.id.layout_ad_a : R.id.layout_ad_b);
        // A tap on the first banner logs an analytics event tagged with this screen, closes both
        // banners like the close buttons do, and then opens or installs the advertised package.
        adLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SEARCH_ACTIVITY");
            mFirebaseAnalytics.logEvent("ad_impression", bundle);
            emptyLottie.setVisibility(View.VISIBLE);
            adRootLayout.setVisibility(View.GONE);
            adLayout2.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
            launchApp(showAdInfoItem.getPackageName());
        });
        adIcon = fv(isAD ? R.id.image_icon_ad_a : R.id.image_icon_ad_b);
        if (!TextUtils.isEmpty(showAdInfoItem.getIcon())) {
            // The icon loads as a center-cropped bitmap; setResource is overridden so the bitmap
            // is shown as a drawable with 5 dp rounded corners instead of the plain bitmap.
            Glide.with(this).load(showAdInfoItem.getIcon()).asBitmap().centerCrop().into(new BitmapImageViewTarget(adIcon) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(5, SearchActivity.this));
                    adIcon.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        adTitle = fv(isAD ? R.id.text_title_ad_a : R.id.text_title_ad_b);
        adTitle.setText(showAdInfoItem.getMessage());
        adMessage = fv(isAD ? R.id.text_message_ad_a : R.id.text_message_ad_b);
        adMessage.setText(showAdInfoItem.getSubMessage());
        adCloseButton = fv(isAD ? R.id.button_ad_close_a : R.id.button_ad_close_b);
        // Closing hides both banners together, not only this one, and stores the current time as
        // the close time.
        adCloseButton.setOnClickListener(v -> {
            emptyLottie.setVisibility(View.VISIBLE);
            adRootLayout.setVisibility(View.GONE);
            adLayout2.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
        });

        // The second banner chooses between the c and d views with its own even/odd draw,
        // independent of the first.
        int abResult2 = new Random().nextInt(100) % 2;
        boolean isAD2 = abResult2 == 0;
        adLayout2 = fv(isAD2 ? R.id.layout_ad_c : R.id.layout_ad_d);
        adLayout2.setVisibility(View.VISIBLE);
        // Same close-and-launch behaviour as the first banner, using the second ad item's package,
        // with the analytics event logged after the launch call rather than before.
        adLayout2.setOnClickListener(v -> {
            emptyLottie.setVisibility(View.VISIBLE);
            adRootLayout.setVisibility(View.GONE);
            adLayout2.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
            launchApp(showAdInfoItem2.getPackageName());

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SEARCH_ACTIVITY");
            mFirebaseAnalytics.logEvent("ad_impression", bundle);
        });
        adIcon2 = fv(isAD2 ? R.id.image_icon_ad_c : R.id.image_icon_ad_d);
        if (!TextUtils.isEmpty(showAdInfoItem2.getIcon())) {
            Glide.with(this).load(showAdInfoItem2.getIcon()).asBitmap().centerCrop().into(new BitmapImageViewTarget(adIcon2) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(Util.convertDpToPixel(5, SearchActivity.this));
                    adIcon2.setImageDrawable(circularBitmapDrawable);
                }
            });
        }
        adTitle2 = fv(isAD2 ? R.id.text_title_ad_c : R.id.text_title_ad_d);
        adTitle2.setText(showAdInfoItem2.getMessage());
        adMessage2 = fv(isAD2 ? R.id.text_message_ad_c : R.id.text_message_ad_d);
        adMessage2.setText(showAdInfoItem2.getSubMessage());
        adCloseButton2 = fv(isAD2 ? R.id.button_ad_close_c : R.id.button_ad_close_d);
        adCloseButton2.setOnClickListener(v -> {
            emptyLottie.setVisibility(View.VISIBLE);
            adRootLayout.setVisibility(View.GONE);
            adLayout2.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
        });
    }

    /**
     * Fetches one page of search results. Its fields copy searchKeyword and page at construction
     * on the UI thread, so the request and the result check use the values current when the page
     * was asked for, even if the user searches again meanwhile.
     */
    class startSearch extends AsyncTask< String, Void, ArrayList< TodayVideosItem > > {
        final String taskKeyword = searchKeyword;
        final int taskPage = page;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the keyboard is closed and the loading
            // overlay shown for both first pages and later pages.
            Util.hideKeyBoard(searchEdit);
            startLoading();
        }

        @Override
        protected ArrayList< TodayVideosItem > doInBackground(String... params) {
            // params[0] is the keyword passed to execute; an empty keyword gives null, which
            // onPostExecute treats like an empty result.
            String keyword = params[0];
            if (TextUtils.isEmpty(keyword)) {
                return null;
            }
            ArrayList<TodayVideosItem> resultList = new ArrayList<>();
            resultList.clear();

            try {
                // The keyword is URL-encoded as UTF-8, gl comes from the location setting, and
                // page is the copied taskPage. Jsoup's get() blocks on the network, which is why
                // this runs in doInBackground.
                Document doc = Jsoup.connect("https://www.youtube.com/results?search_query=" + URLEncoder.encode(keyword, "UTF-8") + "&sp=EgIQAQ%253D%253D&gl=" + sp.getSettingLocations() + "&page=" + taskPage).get();
                if (doc == null) {
                    return null;
                }

                doc.body();
                Elements listElement = doc.select("script");
                // The search results are embedded as the ytInitialData JSON in a script tag
                for (Element e: listElement) {
                    String htmlContent = e.toString();
                    // Only the script that assigns ytInitialData is parsed; other scripts are
                    // passed over.
                    if (htmlContent.indexOf("var ytInitialData") >= 0) {
                        // e.toString() returns the whole script element, tags included. For text
                        // like <script>var ytInitialData = {...};</script>, cutting at the first {
                        // leaves {...};</script>.
                        htmlContent = htmlContent.substring(htmlContent.indexOf("{"));
                        if (!TextUtils.isEmpty(htmlContent)) {
                            htmlContent = htmlContent.trim();
                            // Cutting at the last semicolon removes ;</script>, leaving {...}. If
                            // no semicolon is left, lastIndexOf returns -1 and substring throws,
                            // which the outer catch absorbs.
                            htmlContent = htmlContent.substring(0, htmlContent.lastIndexOf(";"));
                            if (!TextUtils.isEmpty(htmlContent)) {
                                JSONObject jsonObj = new JSONObject(htmlContent);

                                // Walks contents, twoColumnSearchResultsRenderer, primaryContents,
                                // sectionListRenderer and contents; any missing key throws a
                                // JSONException, the outer catch takes it, and the method returns
                                // the list built so far.
                                JSONObject contentObj = jsonObj.getJSONObject("contents");
                                JSONObject tscrObj = contentObj.getJSONObject("twoColumnSearchResultsRenderer");
                                JSONObject prObj = tscrObj.getJSONObject("primaryContents");
                                JSONObject slrObj = prObj.getJSONObject("sectionListRenderer");
                                JSONArray contentArray = slrObj.getJSONArray("contents");
                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject obj = contentArray.getJSONObject(i);
                                    // Only sections with itemSectionRenderer contribute; other
                                    // entries in the section list are skipped.
                                    if (obj.has("itemSectionRenderer")) {
                                        JSONObject cont = obj.getJSONObject("itemSectionRenderer");
                                        JSONArray itemArray = cont.getJSONArray("contents");
                                        // Each item has its own try, so one malformed item is
                                        // skipped without losing the rest of the section.
                                        for (int ii = 0; ii < itemArray.length(); ii++) {
                                            try {
                                                String videoId = "";
                                                String title = "";
                                                String thumbnailUrl = "";
                                                String description = "";
                                                String channelId = "";
                                                String channelTitle = "";
                                                // Entries without videoRenderer are skipped.
                                                if (itemArray.getJSONObject(ii).has("videoRenderer")) {
                                                    JSONObject renderer = itemArray.getJSONObject(ii).getJSONObject("videoRenderer");
                                                    // videoId and the title runs are required: if either
                                                    // is missing, the exception reaches the catch around
                                                    // this item and no item is added.
                                                    videoId = renderer.getString("videoId");
                                                    JSONArray titleAreay = renderer.getJSONObject("title").getJSONArray("runs");
                                                    try {
                                                        // Only the first run of the title is kept, so a
                                                        // title split into several runs keeps just its first
                                                        // piece.
                                                        title = titleAreay.getJSONObject(0).getString("text");
                                                        JSONObject thumbnail = renderer.getJSONObject("thumbnail");
                                                        JSONArray thumbnailArray = thumbnail.getJSONArray("thumbnails");

                                                        if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                                            // The last thumbnail entry is used; with three
                                                            // entries that is index 2. An empty array leaves the
                                                            // URL as an empty string.
                                                            thumbnailUrl = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                                        }

                                                        // View count and publish time are optional: if
                                                        // either is missing, the description stays an empty
                                                        // string and the item is still added.
                                                        try {
                                                            String viewCount = renderer.getJSONObject("viewCountText").getString("simpleText");
                                                            String viewAt = renderer.getJSONObject("publishedTimeText").getString("simpleText");
                                                            // Joins the two texts with a bullet, giving the form
                                                            // "views text • published text".
                                                            description = viewCount + " \u2022 " + viewAt;
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }

                                                        // Channel title and id come from the first byline
                                                        // run; if that path is incomplete, both may stay
                                                        // empty or only the title may be set, since the
                                                        // title is read first.
                                                        if (renderer.has("shortBylineText")) {
                                                            try {
                                                                channelTitle = renderer.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getString("text");
                                                                channelId = renderer.getJSONObject("shortBylineText").getJSONArray("runs").getJSONObject(0).getJSONObject("navigationEndpoint").getJSONObject("browseEndpoint").getString("browseId");
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }

                                                        TodayVideosItem videosItem = new TodayVideosItem();
                                                        videosItem.setVideoId(videoId);
                                                        videosItem.setThumbnailHighUrl(thumbnailUrl);
                                                        videosItem.setTitle(title);
                                                        // Stamps each item with the parse time.
                                                        videosItem.setHistoryAt(System.currentTimeMillis());
                                                        videosItem.setDescription(description);
                                                        videosItem.setChannelId(channelId);
                                                        videosItem.setChannelTitle(channelTitle);
                                                        resultList.add(videosItem);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }

                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // Returns as soon as one ytInitialData script yields items; a
                                // script that yields none lets the scan continue with later
                                // scripts.
                                if (resultList.size() > 0) {
                                    return resultList;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when nothing was found or parsing failed, so the result is then an empty
            // list rather than null.
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList< TodayVideosItem > result) {
            // isPaging is cleared before the keyword check, so a result for an outdated keyword
            // still lets scrolling request pages for the current one.
            isPaging = false;
            // Results from a task started for an earlier keyword are dropped, and the loading
            // overlay is left to the task of the current keyword, which ends it when it finishes.
            if (!TextUtils.equals(taskKeyword, searchKeyword)) {
                return;
            }
            searchRepeat++;
            if (result != null && result.size() > 0) {
                if (resultList == null) {
                    resultList = new ArrayList<>();
                }
                // Page 1 replaces the list and later pages append: a first page of 20 items
                // followed by a page 2 of 20 leaves 40 items.
                if (taskPage == 1) {
                    resultList.clear();
                }
                resultList.addAll(result);
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }

                resultLv.setVisibility(View.VISIBLE);
                endLoading();
            } else {
                // An empty or failed page hides the list only when nothing is already shown, so a
                // failed later page keeps earlier results. page stays increased, so the next
                // scroll asks for the page after it.
                if (resultList == null || resultList.size() <= 0) {
                    resultLv.setVisibility(View.GONE);
                }
                endLoading();
            }
        }
    }

    /**
     * Saves the keyword to history with type 0, count 1 and the current time, then refreshes the
     * history list before searching.
     */
    private void startSearch(String keyword) {
        KeywordItem keywordItem = new KeywordItem();
        keywordItem.setKeywordKey(keyword);
        keywordItem.setKeywordCount(1);
        keywordItem.setKeywordType(0);
        keywordItem.setKeywordAt(System.currentTimeMillis());
        db.insertOrUpdateKeywordItem(keywordItem);
        refreshKeywordItems();

        // page and searchKeyword must be set before the task is constructed, because its field
        // initializers copy them; this is also what makes onPostExecute take taskPage == 1 as a
        // fresh search and clear the old results.
        page = 1;
        searchKeyword = keyword;
        searchRepeat = 0;
        new startSearch().execute(keyword);
    }

    /**
     * Reloads the type-0 keywords in place, because keywordAdapter holds this list. No history
     * shows the empty layout; otherwise the history layout is shown. emptyLayout must already be
     * found by initView.
     */
    private void refreshKeywordItems() {
        if (keywordItems == null) {
            keywordItems = new ArrayList<>();
        }
        keywordItems.clear();
        keywordItems.addAll(db.getKeywordItemsByType(0));
        if (keywordAdapter != null) {
            keywordAdapter.notifyDataSetChanged();
        }
        boolean isHide = keywordItems.size() <= 0;
        emptyLayout.setVisibility(isHide ? View.VISIBLE : View.GONE);
        keywordLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    private void refreshList() {
        if (channelList == null) {
            channelList = new ArrayList<>();
        }
        channelList.clear();
        channelList.addAll(db.getChannelItems());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until initView has found the loading layout; a repeat count of 10000 keeps the
     * animation looping until endLoading cancels it.
     */
    private void startLoading() {
        if (loadingLayout == null) {
            return;
        }
        loadingLottie.playAnimation();
        loadingLottie.setRepeatCount(10000);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call more than once: it cancels the animation only while it runs and hides the
     * layout only while it is visible.
     */
    private void endLoading() {
        if (loadingLayout != null) {
            if (loadingLottie.isAnimating()) {
                loadingLottie.cancelAnimation();
            }
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the watch page of a tapped video to collect related videos, puts the tapped item first
     * and opens PlayerActivity; onPostExecute re-runs the task while nothing was found.
     */
    private class PlayVideoTask extends AsyncTask<TodayVideosItem, Void, ArrayList<TodayVideosItem>> {
        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected ArrayList<TodayVideosItem> doInBackground(TodayVideosItem... params) {
            // A null item gives null, which onPostExecute treats as a final failure with no retry.
            TodayVideosItem videosItem = params[0];
            if (videosItem == null) {
                return null;
            }
            ArrayList<TodayVideosItem> resultList = new ArrayList<>();
            resultList.clear();

            try {
                Document doc = Jsoup.connect("https://www.youtube.com/watch?v=" + videosItem.getVideoId()).get();
                if (doc == null) {
                    return null;
                }

                Elements listElement = doc.select("script");
                // Related videos come from the ytInitialData JSON of the watch page
                for (Element e: listElement) {
                    String htmlContent = e.toString();
                    // Two page layouts are accepted: a var ytInitialData assignment and a
                    // window["ytInitialData"] assignment.
                    if (htmlContent.indexOf("var ytInitialData") >= 0 || htmlContent.indexOf("window[\"ytInitialData\"]") >= 0) {
                        if (htmlContent.indexOf("window[\"ytInitialData\"]") >= 0) {
                            // In the window form, the text is cut from the first { up to the
                            // player-response marker. For window["ytInitialData"] = {...};
                            // window["ytInitialPlayerResponse"], this leaves {...}; plus
                            // whitespace, which the trim and the last-semicolon cut below reduce
                            // to {...}. A missing marker makes indexOf return -1 and substring
                            // throw.
                            htmlContent = htmlContent.substring(htmlContent.indexOf("{"), htmlContent.indexOf("window[\"ytInitialPlayerResponse\"]"));
                        } else {
                            htmlContent = htmlContent.substring(htmlContent.indexOf("{"));
                        }
                        if (!TextUtils.isEmpty(htmlContent)) {
                            htmlContent = htmlContent.trim();
                            htmlContent = htmlContent.substring(0, htmlContent.lastIndexOf(";"));
                            try {
                                JSONObject jsonObj = new JSONObject(htmlContent);

                                // Walks contents, twoColumnWatchNextResults, secondaryResults
                                // twice and then results; a missing key is caught by the catch
                                // around this parse, and scanning moves on to the next script.
                                JSONObject contentObj = jsonObj.getJSONObject("contents");
                                JSONObject tscrObj = contentObj.getJSONObject("twoColumnWatchNextResults");
                                JSONObject prObj = tscrObj.getJSONObject("secondaryResults");
                                JSONObject slrObj = prObj.getJSONObject("secondaryResults");
                                JSONArray contentArray = slrObj.getJSONArray("results");
                                for (int i = 0; i < contentArray.length(); i++) {
                                    try {
                                        // Each result is tried first as videoPrimaryInfoRenderer
                                        // and then as compactVideoRenderer, each in its own try,
                                        // so an entry adds an item for each form it fully matches
                                        // and is skipped when it matches neither.
                                        JSONObject renderer = contentArray.getJSONObject(i).getJSONObject("videoPrimaryInfoRenderer");

                                        String videoId = renderer.getString("videoId");
                                        String title = "";
                                        // A plain simpleText title is preferred; otherwise the
                                        // first run is used, and with neither the title stays an
                                        // empty string.
                                        if (renderer.getJSONObject("title").has("simpleText")) {
                                            title = renderer.getJSONObject("title").getString("simpleText");
                                        } else if (renderer.getJSONObject("title").has("runs")) {
                                            JSONArray titleArray = renderer.getJSONObject("title").getJSONArray("runs");
                                            title = titleArray.getJSONObject(0).getString("text");
                                        }

                                        // Unlike the search parser, view count and publish time
                                        // are required here: if either is missing, the exception
                                        // skips the whole entry.
                                        String description = renderer.getJSONObject("viewCountText").getString("simpleText") + " \u2022 " + renderer.getJSONObject("publishedTimeText").getString("simpleText");
                                        JSONArray thumbnailArray = renderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String thumbnailUrl = "";

                                        if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                            thumbnailUrl = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                        }

                                        TodayVideosItem tmpVideoItem = new TodayVideosItem();
                                        tmpVideoItem.setVideoId(videoId);
                                        tmpVideoItem.setThumbnailHighUrl(thumbnailUrl);
                                        tmpVideoItem.setTitle(title);
                                        tmpVideoItem.setDescription(description);
                                        tmpVideoItem.setHistoryAt(System.currentTimeMillis());

                                        resultList.add(tmpVideoItem);
                                    } catch (Exception ignored) {}

                                    try {
                                        // Same fields as the block above, read from
                                        // compactVideoRenderer.
                                        JSONObject renderer = contentArray.getJSONObject(i).getJSONObject("compactVideoRenderer");
                                        String videoId = renderer.getString("videoId");
                                        String title = "";

                                        if (renderer.getJSONObject("title").has("simpleText")) {
                                            title = renderer.getJSONObject("title").getString("simpleText");
                                        } else if (renderer.getJSONObject("title").has("runs")) {
                                            title = renderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text");
                                        }

                                        String description = renderer.getJSONObject("viewCountText").getString("simpleText") + " \u2022 " + renderer.getJSONObject("publishedTimeText").getString("simpleText");
                                        JSONArray thumbnailArray = renderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                                        String thumbnailUrl = "";

                                        if (thumbnailArray != null && thumbnailArray.length() > 0) {
                                            thumbnailUrl = thumbnailArray.getJSONObject(thumbnailArray.length() - 1).getString("url");
                                        }

                                        TodayVideosItem tmpVideoItem = new TodayVideosItem();
                                        tmpVideoItem.setVideoId(videoId);
                                        tmpVideoItem.setThumbnailHighUrl(thumbnailUrl);
                                        tmpVideoItem.setTitle(title);
                                        tmpVideoItem.setDescription(description);
                                        tmpVideoItem.setHistoryAt(System.currentTimeMillis());

                                        resultList.add(tmpVideoItem);
                                    } catch (Exception ignored) {}
                                }

                                // The tapped item is put in front only when at least one related
                                // video was found, so a successful result holds the tapped video
                                // plus n related ones, n of at least 1.
                                if (resultList.size() > 0) {
                                    resultList.add(0, videosItem);
                                    return resultList;
                                }
                            } catch (Exception ignored) {}

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With nothing parsed this is an empty list, which onPostExecute counts as a failed
            // attempt.
            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<TodayVideosItem> result) {
            // repeat counts finished attempts for this tap. A null result stops at once. An empty
            // result retries until the fourth attempt: attempts 1 to 3 start a new task, and at
            // attempt 4 repeat is 4, so loading ends with no player.
            repeat++;
            if (result == null || (repeat >= 4 && result.size() <= 0)) {
                endLoading();
                return;
            }
            // Retry a few times while no related videos were found
            if (result.size() <= 1 && repeat < 4) {
                new PlayVideoTask().execute(videoItem);
                return;
            }
            // Reached only once repeat is at least 4: a result of size 1 still opens the player,
            // and any other size of 1 or less ends loading.
            if (result.size() <= 1) {
                if (repeat >= 4 && result.size() > 0) {

                } else {
                    endLoading();
                    return;
                }
            }
            if (result != null) {
                // The list goes through the Serializable overload of putExtra, with the tapped
                // video at index 0; VIDEO_TYPE is 0 for this screen's launches.
                Intent intent = new Intent(SearchActivity.this, PlayerActivity.class);
                intent.putExtra("VIDEO_ITEMS", result);
                intent.putExtra("VIDEO_TYPE", 0);
                startActivity(intent);
            }
            endLoading();
        }
    }

    private void pauseVideo() {
    }

    private void playVideo() {
    }
}
