/*
 * Home-screen fragment that shows how many videos were watched today and how many are in the
 * playlist, and routes taps to the today, favorites and rate-app actions. The counts come from the
 * inherited db and are refreshed on creation and whenever the fragment becomes visible. A separate
 * ad-banner path fills one of two layouts with an entry drawn at random from adInfoItems. Tapping
 * a banner opens the advertised package if its launcher is installed, or else a store link.
 * initAdView must run before refreshAdView, which uses the ad views without null checks.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.common.Common;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.PlaylistItem;
import io.lanrilix.video.browser.data.TodayVideosItem;
import io.lanrilix.video.browser.ui.FavoriteVideosActivity;
import io.lanrilix.video.browser.ui.TodayVideosActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainVideoFragment extends BaseFragment {

    LinearLayout todayVideosLayout;
    TextView todayVideosText;

    LinearLayout likedVideosLayout;
    TextView likedVideosText;

    LinearLayout rateAppLayout;

    RelativeLayout aAdLayout;
    RelativeLayout bAdLayout;
    ImageView aAdIcon;
    ImageView bAdIcon;
    TextView aAdTitle;
    TextView aAdMessage;
    TextView bAdTitle;
    TextView bAdMessage;
    ImageButton aAdCloseButton;
    ImageButton bAdCloseButton;

    /**
     * Set by the host through setListener; may be null, so the rate-app tap checks it and does
     * nothing when it is unset.
     */
    MainVideoFragmentListener listener;

    /**
     * Must hold at least one entry before refreshAdView runs. showAdInfoItem is the entry it last
     * picked, and both banner click handlers read its package name.
     */
    ArrayList<AdInfoItem> adInfoItems;
    AdInfoItem showAdInfoItem;

    public void setListener(MainVideoFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_video;
    }

    @Override
    public void onCreateView(Bundle savInstanceState) {
        // initView runs first so the count text views exist when setData writes to them.
        initView();
        setData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads the counts each time the fragment is shown again, so changes made while it was
        // hidden appear.
        if (isVisibleToUser) {
            setData();
        }
    }

    private void initView() {
        todayVideosLayout = fv(R.id.button_today_videos);
        todayVideosLayout.setOnClickListener(v -> {
            startActivity(new Intent(getLifecycleActivity(), TodayVideosActivity.class));
        });
        todayVideosText = fv(R.id.text_today_videos);

        likedVideosLayout = fv(R.id.button_liked_videos);
        likedVideosLayout.setOnClickListener(v -> {
            startActivity(new Intent(getLifecycleActivity(), FavoriteVideosActivity.class));
        });
        likedVideosText = fv(R.id.text_liked_videos);

        rateAppLayout = fv(R.id.button_rate_app);
        rateAppLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOpenRateApp();
            }
        });
    }

    private void setData() {
        // Without a database the method returns early, and both count labels keep whatever text
        // they already had.
        if (db == null) {
            return;
        }

        ArrayList<TodayVideosItem> todayVideosItems = new ArrayList<>();
        ArrayList<TodayVideosItem> items = new ArrayList<>();
        if (db != null) {
            List<TodayVideosItem> _items = db.getTodayVideoItems();
            if (_items != null && _items.size() > 0) {
                items.addAll(_items);
            }
        }

        // A history item counts as today's when its day string from Util.getDay2 equals today's,
        // ignoring case. With three items of which two fall on today, the label shows
        // format_videos filled with 2.
        String today = Util.getDay2(System.currentTimeMillis());

        for(TodayVideosItem item : items) {
            String thisDay = Util.getDay2(item.getHistoryAt());
            if (today.equalsIgnoreCase(thisDay)) {
                todayVideosItems.add(item);
            }
        }

        if (todayVideosText != null) {
            todayVideosText.setText(String.format(r.s(R.string.format_videos), todayVideosItems.size()));
        }

        ArrayList<PlaylistItem> likeVideosItems = new ArrayList<>();
        // The liked count is simply the number of playlist items, with no date filter.
        likeVideosItems.addAll(db.getPlaylistItems());

        if (likedVideosText != null) {
            likedVideosText.setText(String.format(r.s(R.string.format_videos), likeVideosItems.size()));
        }
    }

    private void initAdView() {
        aAdLayout = fv(R.id.layout_ad_c);
        // Tapping the banner body hides it and stores the close time in sp before launching the
        // advertised app. The close buttons below do the same but launch nothing.
        aAdLayout.setOnClickListener(v -> {
            aAdLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());

            launchApp(showAdInfoItem.getPackageName());
        });

        bAdLayout = fv(R.id.layout_ad_d);
        bAdLayout.setOnClickListener(v -> {
            bAdLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());

            launchApp(showAdInfoItem.getPackageName());
        });

        aAdIcon = fv(R.id.image_icon_ad_c);
        bAdIcon = fv(R.id.image_icon_ad_d);

        aAdTitle = fv(R.id.text_title_ad_c);
        aAdMessage = fv(R.id.text_message_ad_c);

        bAdTitle = fv(R.id.text_title_ad_d);
        bAdMessage = fv(R.id.text_message_ad_d);

        aAdCloseButton = fv(R.id.button_ad_close_c);
        aAdCloseButton.setOnClickListener(v -> {
            aAdLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
        });

        bAdCloseButton = fv(R.id.button_ad_close_d);
        bAdCloseButton.setOnClickListener(v -> {
            bAdLayout.setVisibility(View.GONE);
            sp.setBannerAdCloseAt(System.currentTimeMillis());
        });
    }

    // Picks a random ad and shows it in one of the two ad layouts
    private void refreshAdView() {
        Random rand = new Random();

        // Random.nextInt throws IllegalArgumentException when its bound is 0, so an empty
        // adInfoItems fails here.
        int pos = rand.nextInt(adInfoItems.size());
        showAdInfoItem = adInfoItems.get(pos);

        // nextInt(100) gives 0 to 99, which holds 50 even and 50 odd values. Each layout therefore
        // has an equal chance, and a result of 0 selects layout A.
        int aorb = rand.nextInt(100) % 2;
        boolean showA = aorb == 0;
        aAdLayout.setVisibility(showA ? View.VISIBLE : View.GONE);
        bAdLayout.setVisibility(showA ? View.GONE : View.VISIBLE);

        // When the icon URL is empty, no load is started and the selected icon view keeps its
        // previous image.
        if (!TextUtils.isEmpty(showAdInfoItem.getIcon())) {
            Glide.with(getLifecycleActivity()).load(showAdInfoItem.getIcon()).asBitmap().centerCrop()
                    .into(new BitmapImageViewTarget(showA ? aAdIcon : bAdIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getLifecycleActivity().getResources(), resource);

                            // The icon corners are rounded with a 5 dp radius, converted to pixels
                            // for the current display.
                            float pixels = Util.convertDpToPixel(5, getLifecycleActivity());
                            circularBitmapDrawable.setCornerRadius(pixels);

                            if (showA) {
                                aAdIcon.setImageDrawable(circularBitmapDrawable);
                            } else {
                                bAdIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });
        }

        // Both layouts get the same title and message, so the text matches whichever layout is
        // visible.
        aAdTitle.setText(showAdInfoItem.getTitle());
        aAdMessage.setText(showAdInfoItem.getMessage());

        bAdTitle.setText(showAdInfoItem.getTitle());
        bAdMessage.setText(showAdInfoItem.getMessage());
    }

    private void clearAdView() {
        // Null checks let this run even before initAdView has assigned the layouts.
        if (aAdLayout != null) {
            aAdLayout.setVisibility(View.GONE);
        }

        if (bAdLayout != null) {
            bAdLayout.setVisibility(View.GONE);
        }
    }

    // Checks whether a launcher activity of the given package is installed
    private boolean getPackageList(String packageName) {
        PackageManager manager = getLifecycleActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);

        boolean isInstalled = false;

        try {
            // This is a prefix match, so a launcher activity from package a.b.c counts as
            // installed when a.b is passed in. Any exception in the loop is swallowed and leaves
            // the result false.
            for (int i2 = 0; i2 < availableActivities.size(); i2++) {
                String name = availableActivities.get(i2).activityInfo.packageName;
                if (name.startsWith(packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        }catch (Exception e){}
        return isInstalled;
    }

    private void launchApp(String app_s) {
        try {
            if (getPackageList(app_s)) {
                // getLaunchIntentForPackage returns null when the package has no launch intent.
                // addFlags would then throw, and the catch below opens the store page instead.
                Intent dialerIntent = getLifecycleActivity().getPackageManager().getLaunchIntentForPackage(app_s);
                dialerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialerIntent);
            }
            else {
                // Call playstore
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + app_s);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        }
        catch (Exception e)
        {
            // Any failure in the installed-app path ends here. If no activity can handle this view
            // intent either, startActivity throws and the exception is not caught.
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + app_s);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }

    /**
     * Implemented by the host so the rate-app tap can be handled outside this fragment.
     */
    public interface MainVideoFragmentListener {
        public void onOpenRateApp();
    }
}
