/*
 * Builds a full-size WebView set up for JavaScript, DOM storage, file access, zoom, multiple
 * windows and cookies. It keeps the most recent view in a process-wide singleton. Each initWeb
 * call creates a new view and replaces the stored reference. getWebView returns null until initWeb
 * has run.
 */
package com.syvitia.android.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebViewHelper {

    private static WebViewHelper helper;
    private WebView mWebView;

    /**
     * Created on the first call and reused afterwards.
     */
    public static WebViewHelper getInstance() {
        if (helper == null) {
            helper = new WebViewHelper();
        }
        return helper;
    }

    public WebView initWeb(Context context) {
        mWebView = getNewWebView(context);
        return mWebView;
    }

    public WebView getWebView() {
        return mWebView;
    }


    @SuppressLint("SetJavaScriptEnabled")
    private WebView getNewWebView(Context context) {
        WebView webView = new WebView(context);
        // MATCH_PARENT in both directions and TOP gravity take effect once the view is added to a
        // FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;
        webView.setLayoutParams(params);
        initWebView(webView);
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        webView.setDrawingCacheEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Network images are not fetched until a caller turns this setting off again.
        settings.setBlockNetworkImage(true);
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setSupportZoom(true); // 支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格
        webView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is built debuggable.
            boolean debuggable = (webView.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Mixed-content mode and third-party cookies need API 21, so older devices keep the
        // WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

}
