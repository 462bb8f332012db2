/*
 * Hosts six tabs whose fragments it builds in onCreate and wires to itself as their listener, so
 * the fragments call back here to show the loading animation, open the country sheet, start
 * playback, edit groups, toggle edit mode or ask for a rating. The country sheet is shared by the
 * trend and live tabs: openLocations records which tab asked and marks that tab's stored country,
 * and a tap on a row sends the chosen item back to that same tab. The rate-app panel and the group
 * edit sheet are opened on request and closed by their own buttons or by the back key.
 */
package io.lanrilix.video.browser;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import io.lanrilix.video.browser.adapter.LocationsAdapter;
import io.lanrilix.video.browser.adapter.ReAdapter;
import io.lanrilix.video.browser.base.BaseActivity;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.data.GroupItem;
import io.lanrilix.video.browser.data.LocationsItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.fragment.GroupEditFragment;
import io.lanrilix.video.browser.ui.fragment.MainGroupFragment;
import io.lanrilix.video.browser.ui.fragment.MainLibraryFragment;
import io.lanrilix.video.browser.ui.fragment.MainLiveFragment;
import io.lanrilix.video.browser.ui.fragment.MainMyFragment;
import io.lanrilix.video.browser.ui.fragment.MainShortsFragment;
import io.lanrilix.video.browser.ui.fragment.MainTrendFragment;
import io.lanrilix.video.browser.ui.fragment.PlaylistFragment;

/**
 * The start: one tab per main fragment, and what those fragments ask of their host through their
 * listeners (loading view, country sheet, player, group edit sheet, edit mode, rate sheet).
 */
public class MainActivity extends BaseActivity implements MainTrendFragment.MainHotFragmentListener,
        MainShortsFragment.MainShortsFragmentListener, MainLiveFragment.MainLiveFragmentListener,
        MainMyFragment.MainMyFragmentListener, MainGroupFragment.MainGroupFragmentListener,
        MainLibraryFragment.MainVideoFragmentListener, GroupEditFragment.GroupEditFragmentListener {

    ViewPager viewPager;

    MainTrendFragment trendFragment;
    MainShortsFragment shortsFragment;
    MainLiveFragment liveFragment;
    MainMyFragment myFragment;
    MainGroupFragment groupFragment;
    MainLibraryFragment libraryFragment;
    GroupEditFragment groupEditFragment;

    View loadingLayout;
    LottieAnimationView loadingLottie;

    View locationListLayout;
    View locationListDim;
    RecyclerView locationLv;
    LocationsAdapter locationAdapter;
    ArrayList<LocationsItem> locationsItems;
    /**
     * Created in initLocations, which onCreate calls last, so onBackPressed and openLocations
     * depend on onCreate having finished.
     */
    BottomSheetBehavior bottomSheetBehavior;
    // Which tab asked for the sheet: the hot (trend) location or the live location.
    boolean isLiveLocation;

    ExpandLayout rateAppLayout;
    View rateAppDim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        trendFragment = new MainTrendFragment();
        trendFragment.setListener(this);
        shortsFragment = new MainShortsFragment();
        shortsFragment.setListener(this);
        liveFragment = new MainLiveFragment();
        liveFragment.setListener(this);
        myFragment = new MainMyFragment();
        myFragment.setListener(this);
        groupFragment = new MainGroupFragment();
        groupFragment.setListener(this);
        libraryFragment = new MainLibraryFragment();
        libraryFragment.setListener(this);

        // Fragments and titles are paired by index, and that index is the pager position: 0 trend,
        // 1 shorts, 2 live, 3 my, 4 group, 5 library, which onResume relies on.
        final BaseFragment[] fragments = {trendFragment, shortsFragment, liveFragment, myFragment, groupFragment, libraryFragment};
        final int[] titles = {R.string.main_tab_Trend, R.string.main_tab_shorts, R.string.main_tab_live, R.string.main_tab_my, R.string.main_tab_group, R.string.main_tab_list};

        viewPager = fv(R.id.viewpager);
        setTabs(fv(R.id.tabs_main), viewPager, fragments, titles);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving the My tab ends its edit mode.
                if (myFragment.isEditMode()) myFragment.clearEditMode();
            }
        });

        loadingLayout = fv(R.id.layout_loading);
        loadingLottie = fv(R.id.lottie_loading);

        rateAppLayout = fv(R.id.expand_rate_app);
        // The panel starts collapsed; onOpenRateApp expands it and closeRateApp collapses it
        // again.
        rateAppLayout.collapse(false);
        rateAppDim = fv(R.id.button_dim_rate_app);
        rateAppDim.setOnClickListener(view -> closeRateApp());
        fv(R.id.button_rate_negative).setOnClickListener(view -> closeRateApp());
        fv(R.id.button_rate_positive).setOnClickListener(view -> {
            closeRateApp();
            // The review page address is Common.URL_REVIEW followed by this app's package name,
            // opened with ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Common.URL_REVIEW + getPackageName())));
        });

        initLocations();
    }

    @Override
    protected void onResume() {
        // Positions 3 and 5 follow the fragments array in onCreate, so reordering that array means
        // changing these numbers too.
        super.onResume();
        // Other screens may have stored channels or history meanwhile: the My or Library tab on
        // show reads them again. The web lists of the other tabs are not fetched again.
        if (viewPager.getCurrentItem() == 3) myFragment.refreshList();
        else if (viewPager.getCurrentItem() == 5) libraryFragment.setUserVisibleHint(true);
    }

    @Override
    public void onBackPressed() {
        // Open sheets close first, then edit mode ends, and only then the app leaves.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (rateAppLayout.isExpanded()) {
            closeRateApp();
        } else if (myFragment.isEditMode()) {
            myFragment.clearEditMode();
        } else {
            super.onBackPressed();
        }
    }

    private void initLocations() {
        locationListLayout = fv(R.id.bottom_sheet);
        locationListDim = fv(R.id.dim_location_setting);
        // Tapping the dim area outside the sheet closes the sheet.
        locationListDim.setOnClickListener(view -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        bottomSheetBehavior = BottomSheetBehavior.from(locationListLayout);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The dim is hidden only once the sheet is fully collapsed; every other state,
                // including dragging and settling, keeps it visible.
                locationListDim.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Any slide shows the dim at once, so it appears as soon as the sheet starts
                // moving.
                locationListDim.setVisibility(View.VISIBLE);
            }
        });
        // The sheet starts closed; it is opened only through openLocations.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        locationLv = fv(R.id.lv_location);
        locationLv.setLayoutManager(new LinearLayoutManager(this));

        // locations_str, locations and locations_icon are read by the same index.
        String[] countryStrs = r.sa(R.array.locations_str);
        String[] countries = r.sa(R.array.locations);
        TypedArray countryIcons = getResources().obtainTypedArray(R.array.locations_icon);
        locationsItems = new ArrayList<>();
        for (int idx = 0; idx < countryStrs.length; idx++) {
            LocationsItem item = new LocationsItem();
            // The index is 1-based for display, so the first country shows as 1.
            item.setIndex(idx + 1);
            item.setName(countryStrs[idx]);
            item.setCode(countries[idx]);
            // An entry that is not a resource yields -1.
            item.setIconId(countryIcons.getResourceId(idx, -1));
            locationsItems.add(item);
        }
        // The TypedArray is released once every icon id has been read, so it must not be used
        // after this line.
        countryIcons.recycle();

        locationAdapter = new LocationsAdapter(this, R.layout.item_location, locationsItems, new ReAdapter.ReOnItemClickListener() {
            @Override
            public void OnItemClick(int position, Object data) {
                // The check mark moves to the tapped row before the sheet closes.
                locationAdapter.setSelectedIndex(position);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // isLiveLocation was set by the openLocations call that opened this sheet, so the
                // item goes back to the tab that asked.
                if (isLiveLocation) {
                    liveFragment.setChangeLiveLocation(locationsItems.get(position));
                } else {
                    trendFragment.setChangeHotLocation(locationsItems.get(position));
                }
            }

            @Override
            public void OnItemLongClick(int position, Object data) {

            }
        });
        locationLv.setAdapter(locationAdapter);
    }

    private void openLocations(boolean live) {
        isLiveLocation = live;
        // The live tab and the trend tab each keep their own stored country code.
        String code = live ? sp.getSettingLiveLocations() : sp.getSettingLocations();
        int selectedIdx = -1;
        // The loop does not stop at a match, so with duplicate codes the last matching row is
        // marked. An empty or missing code leaves selectedIdx at -1 and no row is marked. A stored
        // code of "us" matches a row whose code is "US", since case is ignored.
        for (int i = 0; i < locationsItems.size(); i++) {
            if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase(locationsItems.get(i).getCode())) {
                selectedIdx = i;
            }
        }
        locationAdapter.setSelectedIndex(selectedIdx);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void closeRateApp() {
        // Hides the dim first, then collapses the panel; onOpenRateApp does the reverse.
        rateAppDim.setVisibility(View.GONE);
        rateAppLayout.collapse(true);
    }

    @Override
    public void onHotLocationSettings() {
        openLocations(false);
    }

    @Override
    public void onLiveLocationSettings() {
        openLocations(true);
    }

    @Override
    public void onChannelLocationSettings() {
        // The channel request uses the same selection as the live tab, so a choice made here goes
        // to the live fragment.
        openLocations(true);
    }

    @Override
    public void onStartLoading() {
        showLoading(loadingLayout, loadingLottie, true);
    }

    @Override
    public void onStopLoading() {
        showLoading(loadingLayout, loadingLottie, false);
    }

    @Override
    public void onClickedAd() {
        // The tabs open the promoted app or its store page themselves; nothing plays here to pause.
    }

    @Override
    public void onPlayYoutubeVideo(ArrayList<TodayVideosItem> videoList) {
        // The tabs hand their play lists on without a stop call of their own.
        onStopLoading();
        playVideos(videoList, PlaylistFragment.TYPE_VIDEO);
    }

    @Override
    public void onPlayYoutubeLive(ArrayList<TodayVideosItem> videoList) {
        // Same as onPlayYoutubeVideo, but passes the live play type.
        onStopLoading();
        playVideos(videoList, PlaylistFragment.TYPE_LIVE);
    }

    @Override
    public void onShowShortsPlayer(ArrayList<TodayVideosItem> list, int nIndex) {
    }

    @Override
    public void setEditMode(boolean active) {
        // Only entering edit mode shows the hint; leaving it does nothing here.
        if (active) {
            Toast.makeText(this, r.s(R.string.guide_edit_mode), Toast.LENGTH_SHORT).show();
        }
    }

    /** The group edit sheet is added when the Group tab first asks for it. */
    private GroupEditFragment getGroupEditFragment() {
        // Created on the first request and reused afterwards. commitNow runs the transaction
        // before returning, so the fragment is already attached when openEditGroup or openAddGroup
        // is called right after.
        if (groupEditFragment == null) {
            groupEditFragment = new GroupEditFragment();
            groupEditFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_edit_group, groupEditFragment).commitNow();
        }
        return groupEditFragment;
    }

    @Override
    public void onEditGroupButtonClicked(GroupItem homeChannelGroupItem) {
        getGroupEditFragment().openEditGroup(homeChannelGroupItem);
    }

    @Override
    public void onAddGroupButtonClicked() {
        getGroupEditFragment().openAddGroup();
    }

    @Override
    public void closeGroupEdit() {
        // Reloads the group tab so groups added or changed in the sheet appear there.
        groupFragment.updateList();
    }

    @Override
    public void onOpenRateApp() {
        rateAppDim.setVisibility(View.VISIBLE);
        // The dim is shown before the panel expands; a tap on the dim or on either rate button
        // closes it again.
        rateAppLayout.expand(true);
    }
}
