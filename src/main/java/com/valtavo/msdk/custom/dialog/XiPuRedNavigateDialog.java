/*
 * Shows a full-screen, left-anchored menu dialog that pairs a list of menu entries with an
 * embedded web view. onCreate builds the views, wires the outside-tap dismiss and sizes the
 * window; initView sets up the web view before filling the list, so item clicks can load pages
 * into it. Menu entries come from ParamUtil's menu list, filtered by visibility, and each gets a
 * pair of bubble icons. Every navigation the page attempts runs through interceptUrlRule, which
 * turns custom-scheme links into SDK actions or external intents and turns certain user-center
 * paths into native dialogs. mUrl is shared as the last loaded or failed address for reloads.
 */
package com.valtavo.msdk.custom.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtano.util.common.SOCommonUtil;
import com.ixtano.util.http.SORequestParams;
import com.ixtano.util.toast.SOToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.custom.adapter.RedEnvelopeAdapter;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SystemUiUtils;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiPuRedNavigateDialog extends Dialog {

    /**
     * Parallel lists filled together by getRealBallData: index i of each list refers to the same
     * visible menu entry, so all three must stay the same length for the adapter.
     */
    private List<BallMenuModel> mBallMenuModelList = new ArrayList<>();
    private List<Drawable> mNormalDrawableList = new ArrayList<>();
    private List<Drawable> mPressDrawableList = new ArrayList<>();
    private LinearLayout mOutInside;
    private WebView mWebView;
    private AlertDialog.Builder mSSLHintBuilder;
    private AlertDialog mSSLHintDialog;
    /**
     * Last address loaded from a menu click, or reported as failing by the web view client;
     * refresh_window and empty-URL navigations reload it.
     */
    private String mUrl;
    /**
     * These sub-dialogs are created on the first matching user-center path and reused on later
     * ones after resetView.
     */
    private XiPuBindPhoneDialog mBindPhoneDialog;
    private XiPuChangePawDialog mChangePawDialog;
    private XiPuIdentityDialog mIdentityDialog;
    private ListView mListView;
    private RedEnvelopeAdapter mRedEnvelopeAdapter;
    private Context mContext;
    /**
     * Holds the callback handed over by the page's file chooser request.
     */
    private ValueCallback<Uri> mUploadFile;

    public XiPuRedNavigateDialog(@NonNull Context context) {
        // The theme is looked up by resource name at runtime rather than through generated
        // resource ids; the same applies to the layout, ids and drawables below.
        super(context, SOCommonUtil.getRes4Sty(context, "xp_NavigateDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_navigate"));
        // initView must run before initListener, because the listener is attached to mOutInside,
        // which initView looks up.
        initView();
        initListener();
        initWindows();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Pages are always fetched fresh, with scripts and DOM storage enabled.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // Keeps the stock user agent and appends a fixed marker to it.
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + "; KuaiGames-v1");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version
            // check.
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            // Both overloads delegate to interceptUrlRule; returning true stops the web view from
            // loading the URL itself, and otherwise the default handling applies.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (interceptUrlRule(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (interceptUrlRule(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Swaps in a bundled error page and remembers the failing address, so a later
                // refresh_window link retries it rather than the error page.
                view.loadUrl("file:///android_asset/xp_error.html");
                mUrl = failingUrl;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // 只有页面本身出错才换成错误页，图片、脚本等子资源出错不换
                if (request.isForMainFrame()) {
                    // Routes into the older overload so that both error callbacks share one
                    // behaviour.
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // The progress indicator is shown on each page start and cancelled in
                // onPageFinished.
                XiPuUtil.showProgress(mContext, true, 0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                XiPuUtil.cancelProgress();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load stays paused until the hint dialog calls cancel on this handler.
                showSSlErrorDialog(handler);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Keeps the callback and opens a system chooser for any openable file type,
                // started with request code 0 on the owner activity.
                XiPuRedNavigateDialog.this.mUploadFile = valueCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                XiPuRedNavigateDialog.this.getOwnerActivity().startActivityForResult(Intent.createChooser(i, "test"), 0);

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on every start: hides the status and navigation bars in immersive mode, and
        // uses stable, hide-navigation layout so content keeps its size when the bars reappear.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void initWindows() {
        // Window setup runs after setContentView, so the size, gravity and dim apply to the
        // inflated layout.
        getWindow().setWindowAnimations(SOCommonUtil.getRes4Sty(mContext, "xp_navigate_animation"));
        // The window fills the screen, and the left gravity anchors the panel's content to the
        // left edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        //设置dialog出现在屏幕方位
        getWindow().setGravity(Gravity.LEFT);
        //设置背景透明度,0为透明,1为全黑
        getWindow().setDimAmount(0f);
    }

    private void initListener() {
        // Any tap on this view closes the dialog.
        mOutInside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 创建布局
     */
    private void initView() {
        mOutInside = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_outinside"));
        mListView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_listView"));
        mWebView = findViewById(SOCommonUtil.getRes4Id(mContext, "xp_navigate_webview"));
        initWebView();

        // The lists must be filled before they are handed to the adapter below.
        getRealBallData();
        mRedEnvelopeAdapter = new RedEnvelopeAdapter(mContext);
        mRedEnvelopeAdapter.setListData(mBallMenuModelList, mNormalDrawableList, mPressDrawableList, new RedEnvelopeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BallMenuModel itemData) {
                // Items without a base URL do nothing when clicked.
                if (!TextUtils.isEmpty(itemData.getBase_url())) {
                    Log.d("XiPuSDK_TAG", "onItemClick: " + itemData.getBase_url());
                    HashMap<String, String> map = ParamUtil.getCommonParams(mContext);
                    map.put("app_id", ParamUtil.getAppID());
                    map.put("accesstoken", ParamUtil.getAccessToken());
                    mUrl = itemData.getBase_url();
                    SORequestParams requestParams = new SORequestParams(mUrl, map);
                    mUrl += mUrl.contains("?") ? "&" : "?";
                    mUrl += requestParams.getParamsStr();
                    Uri uri = Uri.parse(mUrl);

                    // Paths ending in apk are handed to the system viewer instead of the web view.
                    if (uri.getPath().endsWith("apk")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    } else {
                        mWebView.loadUrl(mUrl);
                    }
                }
            }
        });
        // The first list item starts selected.
        mRedEnvelopeAdapter.setFirstSelectPosition(0);
        mListView.setAdapter(mRedEnvelopeAdapter);
    }

    /**
     *  数据
     */
    private void getRealBallData() {
        // Walks the menu list and skips entries whose is_show isn't 1. Icon names use the source
        // index modulo 9, so entries cycle through nine bubble icons: the entry at index 10 uses
        // xp_icon_bubble_1 and xp_icon_bubble_press_1, whether or not earlier entries were
        // skipped.
        for (int i = 0; i < ParamUtil.getMenuModelList().size() ; i++) {
            BallMenuModel ballData = ParamUtil.getMenuModelList().get(i);
            if (ballData.getIs_show() != 1) {
                continue;
            }
            Drawable normalDrawable = mContext.getResources().getDrawable(SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_" + i%9));
            Drawable pressDrawable = mContext.getResources().getDrawable(SOCommonUtil.getRes4Mip(mContext, "xp_icon_bubble_press_" + i%9));
            mBallMenuModelList.add(ballData);
            mPressDrawableList.add(pressDrawable);
            mNormalDrawableList.add(normalDrawable);
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Returns true when the URL was handled here and the web view must not load it; only plain
     * http(s) pages outside the special paths return false.
     */
    private boolean interceptUrlRule(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL reloads the last known address instead.
            view.loadUrl(mUrl);
            return true;
        }

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        String host = uri.getHost();
        Log.d("XiPuSDK_TAG", "url: " + url + " ;scheme: " + scheme + ";path: " + path + ";host: " + host + ";query " + uri.getQuery());
        // Every non-http(s) scheme ends in true, so the web view never tries to load it.
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // For the kwsdk scheme the host selects the action; any other host is swallowed
            // without effect.
            if (scheme.equals("kwsdk")) {
                Log.d("XiPuSDK_TAG", "AGREEMENT_SCHEME");
                // Account switch: hides the floating menu and marquee, clears start, activation,
                // role and identity-job state in ParamUtil, then tells the game callback to change
                // account before closing.
                if (host.equals("switch_account")) {
                    XiPuSDK.getInstance().hideBallMenu();
                    XiPuSDK.getInstance().setMarqueeStatus(false);
                    ParamUtil.setIsStart(false);
                    ParamUtil.setIsActivate(false);
                    ParamUtil.setLoginRoleEntity(null);
                    ParamUtil.setIsRunIdentityJob(false);
                    XiPuSDK.getInstance().getCallback().changeAccount();
                    dismiss();
                } else if (host.equals("refresh_window")) {
                    view.loadUrl(mUrl);
                } else if (host.equals("close_window_pay_success")
                        || host.equals("close_window_pay_failed")
                        || host.equals("close_window_pay_confirm")
                        || host.equals("close_window_pay_cancel")
                        || host.equals("close_window")) {
                    // Every close variant, including each pay outcome, only closes the dialog; the
                    // host is just logged.
                    dismiss();
                    Log.d("XiPuSDK_TAG", "interceptUrlRule: " + host);
                } else if (host.equals("jump_url")) {
                    // The url query parameter opens in an external viewer; a missing or empty one
                    // does nothing.
                    String targetUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(targetUrl)) {
                        // 使用外部浏览器打开指定的url
                        Intent intent_browser = new Intent();
                        intent_browser.setAction(Intent.ACTION_VIEW);
                        intent_browser.setData(Uri.parse(targetUrl));
                        mContext.startActivity(intent_browser);
                    }
                } else if (host.equals("identity_unverified")) {
                    dismiss();
                } else if (host.equals("identity_kids")) {
                    dismiss();
                } else if (host.equals("identity_adult")) {
                    dismiss();
                }
                return true;
            } else if (url.startsWith("mqqwpa")) {
                try {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mobileqq",
                            "com.tencent.mobileqq.activity.SplashActivity");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(comp);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_qq_install"));
                }
            } else {
                try {
                    // Other schemes are parsed as intent URIs. Clearing the component and selector
                    // leaves an implicit intent limited to browsable handlers, started in a new
                    // task.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // When no app handles the link, a few known prefixes get an install hint
                    // toast; others fail without feedback.
                    if (url.startsWith("alipay")) {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_alipay_install"));
                    } else if (url.startsWith("weixin")) {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_wechat_install"));
                    } else if (url.startsWith("sinaweibo")) {
                        SOToastUtil.showShort(SOCommonUtil.S(mContext, "xp_ask_sina_install"));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            Log.d("XiPuSDK_TAG", "http");
            // http(s) links to .apk files are handed to the system viewer instead of being loaded.
            if (path.endsWith(".apk")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                return true;
            }

            // These three user-center paths close this dialog and open the matching native dialog,
            // creating it once and resetting it on later visits.
            if (path.equals("/v1/usercenter/modify_password")) {
                dismiss();
                if (mChangePawDialog == null) {
                    mChangePawDialog = new XiPuChangePawDialog(mContext);
                } else {
                    mChangePawDialog.resetView();
                }
                mChangePawDialog.show();
                return true;

            } else if (path.equals("/v1/usercenter/identity")) {
                dismiss();
                if (mIdentityDialog == null) {
                    mIdentityDialog = new XiPuIdentityDialog(mContext);
                } else {
                    mIdentityDialog.resetView();
                }
                mIdentityDialog.show();
                return true;

            } else if (path.equals("/v1/usercenter/verify_identity")) {
                dismiss();
                if (mBindPhoneDialog == null) {
                    mBindPhoneDialog = new XiPuBindPhoneDialog(mContext);
                } else {
                    mBindPhoneDialog.resetView();
                }
                mBindPhoneDialog.show();
                return true;
            }

            return false;
        }
    }

    /**
     * ssl证书错误弹框
     */
    private void showSSlErrorDialog(final SslErrorHandler handler) {
        // The builder and its message are created once; buttons and the cancel listener are
        // rebound on each call.
        if (mSSLHintBuilder == null) {
            mSSLHintBuilder = new AlertDialog.Builder(mContext);
            mSSLHintBuilder.setMessage(SOCommonUtil.getRes4Str(mContext, "xp_notification_error_ssl_cert_invalid"));
        }
        // 每次都绑定当前的handler
        DialogInterface.OnClickListener cancelLoad = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.cancel();
            }
        };
        // Both buttons and a back-press cancel the load, so every way out of the hint rejects the
        // certificate error.
        mSSLHintBuilder.setPositiveButton("是", cancelLoad);
        mSSLHintBuilder.setNegativeButton("否", cancelLoad);
        mSSLHintBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                handler.cancel();
            }
        });
        // A new alert is created from the shared builder for each SSL error.
        mSSLHintDialog = mSSLHintBuilder.create();
        if (mSSLHintDialog != null) {
            mSSLHintDialog.show();
        }
    }

    @Override
    public void show() {
        try {
            // System UI is hidden before super.show; any exception from showing is logged rather
            // than thrown to the caller.
            SystemUiUtils.getInstance().hideSystemUi(this);
            super.show();
        } catch (Exception e) {
            Log.d("XiPuSDK_TAG", "show XiPuRedNavigateDialog" + e.getMessage());
        }
    }
}
