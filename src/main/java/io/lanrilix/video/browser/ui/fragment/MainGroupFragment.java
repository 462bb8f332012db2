/*
 * Shows the stored groups in a two-column grid and reloads them from the database each time the
 * tab becomes visible. On such a visit, while the preference reports that seeding is needed, it
 * first writes the app's initial groups to the database and then records the seeding. Tapping a
 * group opens its detail screen with the group id, and long-press and the add button are passed to
 * the host through the listener. refreshList clears and refills the one list the adapter was built
 * with, so the adapter sees new data without being replaced.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.adapter.GroupAdapter;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.data.GroupItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.GroupDetailActivity;

import java.util.ArrayList;

public class MainGroupFragment extends BaseFragment {
    MainGroupFragmentListener listener;
    ArrayList<GroupItem> list;
    GroupAdapter adapter;
    RecyclerView lv;
    ImageButton addGroupButton;

    /**
     * Callbacks the host installs through setListener; of these, only onEditGroupButtonClicked and
     * onAddGroupButtonClicked are called from this class.
     */
    public interface MainGroupFragmentListener {
        void onEditGroupButtonClicked(GroupItem homeChannelGroupItem);
        void onAddGroupButtonClicked();
        void onStartLoading();
        void onStopLoading();
        void onPlayYoutubeVideo(ArrayList<TodayVideosItem> videoItems);
        void onPlayYoutubeLive(ArrayList<TodayVideosItem> videoItems);
        void onLiveLocationSettings();
        void onChannelLocationSettings();
    }
    LinearLayoutManager manager;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_group;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
        // A tab tapped straight from afar is shown before its view exists; that hint comes again here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lv is assigned only in initView, so a hint that arrives before the view is built is
        // dropped here, and onCreateView replays it.
        if (lv == null)
            return;


        if (isVisibleToUser) {
            // Seeds the database from app.getInitGroupItems() before the first read, then calls
            // setInitGroupData(true) so the refresh below already includes the seeded groups.
            if (sp.isNeedInitGroupData()) {
                ArrayList<GroupItem> items = app.getInitGroupItems();
                for (GroupItem item : items) {
                    db.insertOrUpdateGroupItem(item);
                }
                sp.setInitGroupData(true);
            }
            refreshList();
        }
    }


    public void setListener(MainGroupFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Public entry for the host to reload the grid, for example after it has added or edited a
     * group.
     */
    public void updateList() {
        refreshList();
    }

    private void initView() {
        addGroupButton = fv(R.id.button_add_group);
        addGroupButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddGroupButtonClicked();
            }
        });

        lv = fv(R.id.lv);

        list = new ArrayList<>();
        // Two columns; the field has the LinearLayoutManager type, which works because
        // GridLayoutManager extends it.
        manager = new GridLayoutManager(getActivity(), 2);
        lv.setLayoutManager(manager);
        adapter = new GroupAdapter(getActivity(), R.layout.item_group, list, new GroupAdapter.GroupAdapterListener() {
            @Override
            public void OnItemClick(int pos, GroupItem item) {
                if (item != null) {
                    Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                    // The extra key is a plain string, so the receiving screen must read exactly
                    // this key.
                    intent.putExtra("intent_channel_group_id", item.getGroupId());
                    startActivity(intent);
                }
            }

            @Override
            public void OnItemLongClick(int pos, GroupItem item) {
                if (item != null) {
                    if (listener != null)
                        listener.onEditGroupButtonClicked(item);
                }
            }

            // The adapter's add and delete buttons have no effect on this screen.
            @Override
            public void onAddButtonClicked(int pos, GroupItem item) {

            }

            @Override
            public void onDeleteButtonClicked(int pos, GroupItem item) {

            }
        });


        lv.setAdapter(adapter);
        refreshList();
    }


    private void refreshList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        // The same list instance is refilled because the adapter holds a reference to it;
        // assigning a new list here would leave the adapter showing the old rows.
        list.clear();
        list.addAll(db.getGroupItems());
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


}
