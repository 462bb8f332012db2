/*
 * Wraps a BaseAdView built from an activity and a zone ID, passing each call straight through, so
 * callers can configure, load, pause and resume the banner and attach getView() to their layout.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.view.View;

import com.prilatec.sdk.adview.AdViewListener;

public class BidmadBannerAd {
    private BaseAdView mAdView;

    public BidmadBannerAd(Activity activity, String zoneId) {
        mAdView = new BaseAdView(activity);
        mAdView.setAdInfo(zoneId);
    }

    public void setAdViewListener(AdViewListener listener) {
        mAdView.setAdViewListener(listener);
    }

    public void load() {
        mAdView.load();
    }

    public void onceload() {
        mAdView.onceLoad();
    }

    /**
     * Takes seconds; BaseAdView clamps them to 60..120 and uses the value only when load next
     * creates its timer.
     */
    public void setInterval(int nSecond) {
        mAdView.setInterval(nSecond);
    }

    public void setChildDirected(boolean isChild) {
        mAdView.setChildDirected(isChild);
    }

    public void setCUID(String cuid) {
        mAdView.setCUID(cuid);
    }

    public void onResume() {
        mAdView.onResume();
    }

    public void onPause() {
        mAdView.onPause();
    }

    public View getView() {
        return mAdView;
    }
}
