/*
 * Builds the full-screen view for the HTML interstitial. The window is made title-less,
 * full-screen and portrait before super.onCreate. A black RelativeLayout holding one centred
 * WebView is then filled from the intent extra and set as the content. The only link back to the
 * ad flow is the static interstitial set by the launcher, and onDestroy notifies it however the
 * activity ends.
 */
package com.prilatec.adapter.fnc.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prilatec.adapter.fnc.FNCLog;
import com.prilatec.sdk.CustomWebView;
import com.prilatec.sdk.interstitial.BaseInterstitial;

import java.nio.charset.Charset;

/**
 * Full-screen portrait activity that renders the HTML passed in the "adopAdCode" extra and closes
 * when the page calls adop.closeBtnClick(); closing is reported to the interstitial through
 * loadClose.
 */
public class InterstitialAdopActivity extends Activity {
    private WebView webView;
    /** Set by InterstitialAdop.Show before launch. */
    static BaseInterstitial mInterstitial;

    @Override
    protected void onCreate(final Bundle param) {

        // Window features must be requested before any content is set, so these calls run ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(param);

        try {
            String adCode = getIntent().getStringExtra("adopAdCode");

            RelativeLayout mLayout = new RelativeLayout(this);
            mLayout.setBackgroundColor(Color.BLACK);

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView = new CustomWebView(this);
            // An initial scale of 1, together with overview mode and a wide viewport, lets the
            // page zoom out to fit the screen width instead of rendering at its own width.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);

            if (Build.VERSION.SDK_INT >= 19) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } else  {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }

            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // The HTML is Base64-encoded from its UTF-8 bytes and loaded with the base64 encoding
            // flag. This keeps characters such as '#' or '%' in the markup from being read as URL
            // syntax by loadData.
            adCode = Base64.encodeToString(adCode.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
            webView.loadData(adCode, "text/html; charset=utf-8", "base64");

            int width = metrics.widthPixels;
            RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These rules centre the full-width, content-height WebView both ways inside the black
            // layout, leaving black bands above and below a short page.
            adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            adViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            adViewLayoutParams.setMargins(0,0,0,0);
            webView.setLayoutParams(adViewLayoutParams);

            mLayout.addView(webView);

            // The page's close button calls window.adop.closeBtnClick(); onDestroy then reports
            // the close, as it does for the back key.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void closeBtnClick() {
                    finish();
                }
            }, "adop");
            setContentView(mLayout, containerParams);
        } catch (Exception e) {
            // Any failure while building the view is only logged. The activity stays open without
            // its content, and onDestroy still reports the close when it ends.
            FNCLog.write("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception Adop Interstitial onCreate : " + (e != null ? e.getMessage() : "unknown"));
        }
    }

    @Override
    protected void onDestroy() {
        // Closing by finish() from the page, by the back key or by the system all passes through
        // here, so loadClose is reported once for each destruction of the activity.
        super.onDestroy();
        if (mInterstitial != null) mInterstitial.loadClose();
    }
}
