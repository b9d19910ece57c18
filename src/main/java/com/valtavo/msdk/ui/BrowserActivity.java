/*
 * Loads the URL from the intent extras into a smtt WebView with JavaScript and DOM storage
 * enabled, and lets pages drive the SDK through interceptUrl. Links with the kwsdk scheme act as
 * commands, and three user-center paths close the page and open a native dialog in its place. A
 * main-frame load error swaps in a bundled error page. The is_close_view extra governs both the
 * close button and the back key, and a new intent reloads only when its URL differs from the
 * current one.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixtano.util.common.SOCommonUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.dialog.XiPuBindPhoneDialog;
import com.valtavo.msdk.custom.dialog.XiPuChangePawDialog;
import com.valtavo.msdk.custom.dialog.XiPuIdentityDialog;
import com.valtavo.msdk.util.XiPuUtil;

/**
 * SDK内置浏览器：支付页、用户中心、协议等
 * extra url 打开的地址；is_close_view 用户能否关闭页面
 */
public class BrowserActivity extends Activity {

    /**
     * Local asset page loaded when a page fails.
     */
    private static final String ERROR_PAGE = "file:///android_asset/xp_error.html";
    private WebView mWebView;
    private String mUrl;
    private boolean isCloseView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_browser"));
        mWebView = findViewById(SOCommonUtil.getRes4Id(this, "xp_browser_webview"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads route through interceptUrl, and returning true keeps the WebView
                // from loading that URL.
                return interceptUrl(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return interceptUrl(request.getUrl().toString()) || super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback has no frame information, so any error here replaces the
                // page.
                view.loadUrl(ERROR_PAGE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored so one broken asset does
                // not replace the whole page.
                if (request.isForMainFrame()) {
                    view.loadUrl(ERROR_PAGE);
                }
            }
        });
        findViewById(SOCommonUtil.getRes4Id(this, "xp_ib_browser_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadIntent(getIntent());
    }

    /**
     * 页面已打开时（singleTop）再次打开同一地址不重复加载
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // TextUtils.equals treats two nulls as equal, so an intent without a url does nothing when
        // the current page also has none.
        if (!TextUtils.equals(mUrl, intent.getStringExtra("url"))) {
            loadIntent(intent);
        }
    }

    private void loadIntent(Intent intent) {
        mUrl = intent.getStringExtra("url");
        // Defaults to closable when the extra is missing.
        isCloseView = intent.getBooleanExtra("is_close_view", true);
        findViewById(SOCommonUtil.getRes4Id(this, "xp_ib_browser_close")).setVisibility(isCloseView ? View.VISIBLE : View.GONE);
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // A page that cannot be closed ignores back entirely, including in-page history.
        if (!isCloseView) {
            return;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 处理 kwsdk:// 指令和用户中心的页面，与导航弹框相同
     */
    private boolean interceptUrl(String url) {
        Uri uri = Uri.parse(url);
        // A null host becomes an empty string so the equals checks below cannot throw.
        String host = uri.getHost() == null ? "" : uri.getHost();
        // Every kwsdk link is consumed, even with an unknown host, so none of them is loaded as a
        // page.
        if ("kwsdk".equals(uri.getScheme())) {
            if (host.equals("switch_account")) {
                XiPuSDK.getInstance().logout();
                finish();
            } else if (host.equals("refresh_window")) {
                mWebView.loadUrl(mUrl);
            } else if (host.startsWith("close_window") || host.startsWith("identity_")) {
                finish();
            } else if (host.equals("jump_url")) {
                // Passes the whole kwsdk URL to XiPuUtil.openUrl with the current closable flag.
                XiPuUtil.openUrl(this, url, isCloseView);
            }
            return true;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        Dialog dialog;
        // Paths are compared exactly, so a trailing slash or a different prefix falls through to
        // normal loading.
        if (path.equals("/v1/usercenter/modify_password")) {
            // The dialogs are built on XiPuUtil.mActivity rather than on this activity, which
            // finishes just before show.
            dialog = new XiPuChangePawDialog(XiPuUtil.mActivity);
        } else if (path.equals("/v1/usercenter/identity")) {
            dialog = new XiPuIdentityDialog(XiPuUtil.mActivity);
        } else if (path.equals("/v1/usercenter/verify_identity")) {
            dialog = new XiPuBindPhoneDialog(XiPuUtil.mActivity);
        } else {
            return false;
        }
        finish();
        dialog.show();
        return true;
    }
}
