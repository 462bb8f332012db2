/*
 * Shows an ad whose adcode is a complete HTML page, rendered in a WebView inside the host
 * BaseAdView. Each loadAdview call destroys the WebView from the previous call and creates a fresh
 * one. When the adcode holds a "<!DOCTYPE html>" marker, the page is loaded with JavaScript and
 * DOM storage on; otherwise no-fill is reported. The view stays hidden until its page finishes,
 * while success and the banner label are reported as soon as it is added to the host. The method
 * returns the host view, not the WebView.
 */
package com.prilatec.adapter.fnc.adview;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

public class AdViewAdopEx {
    private BaseAdView mAdview;
    private ARPMEntry mLabelEntry;
    private WebView webView;

    private AdEntry adEntry = null;

    public View loadAdview(BaseAdView adView, AdEntry entry, ARPMEntry labelEntry) {
        mAdview = adView;
        mLabelEntry = labelEntry;
        adEntry = entry;
        try {
            if (webView != null) webView.destroy();
            webView = new WebView(mAdview.getContext());

            String html = entry.getAdcode();
            if (html != null && html.contains("<!DOCTYPE html>")) {
                // Remote debugging of WebView content is turned on only when the app itself is
                // built debuggable.
                if ((mAdview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }

                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                webView.setNetworkAvailable(true);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.loadDataWithBaseURL(null, html, "text/html;", "UTF-8", null);
                webView.bringToFront();
                // GONE keeps the half-loaded page from showing; onPageFinished below makes it
                // visible.
                webView.setVisibility(View.GONE);
                webView.setWebViewClient(new WebViewClient() {

                    // Any http or https link opens in an external viewer through ACTION_VIEW;
                    // returning true for every request keeps the WebView itself from navigating
                    // away from the ad page.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri uri = null;
                        if (Build.VERSION.SDK_INT >= 21) {
                            uri = request.getUrl();
                        }
                        if (uri.toString().contains("http://") || uri.toString().contains("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            mAdview.getCurrentActivity().startActivity(intent);
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webView.setVisibility(View.VISIBLE);
                    }
                });
                mAdview.addView(mAdview.setPlaceCenter(webView, adEntry));
                mAdview.loadSuccess(adEntry);
                mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, "2d4833cf-330b-11e8-bbc3-02c31b446301");

            } else {
                // A null adcode, or one without the doctype marker, counts as no-fill rather than
                // an error.
                FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "no ad");
                mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }

        } catch (Exception ex) {
            // Any exception while building or loading the WebView is logged and reported as a
            // plain failure, and the host view is still returned.
            FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception AdViewAdop loadAdview : " + (ex != null ? ex.getMessage() : "unknown"));
            mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
        return mAdview;
    }

}
