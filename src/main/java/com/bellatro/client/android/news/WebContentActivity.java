/*
 * Shows a web page or an HTML string in a WebView, with a title bar and an optional back, forward
 * and reload bar below. onCreate reads the intent extras, picks the cache mode from connectivity
 * and configures the view. It then loads the inline HTML if given, otherwise the URL, sending a
 * POST when post data is present. The nested clients keep the progress bar, title and nav icons
 * current, and send APK and non-web links outside the WebView. Pages can call back into Java
 * through a bridge object registered under a fixed name.
 */
package com.bellatro.client.android.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellatro.client.android.news.ui.LoadingHelper;
import com.bellatro.http.ResponseException;
import com.bellatro.util.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 页内容查看
 */
public class WebContentActivity extends AbstractBaseActivity {

    /**
     * JavaScript Interface Name
     */
    public static final String JS_INTERFACE_NAME = "rmt";

    /**
     * 标题Label
     */
    public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";
    /**
     * html数据
     */
    public static final String EXTRA_HTML = "extra_html";
    /**
     * url数据
     */
    public static final String EXTRA_URL = "extra_url";
    /**
     * post数据
     */
    public static final String EXTRA_STRING_POST_DATA = "extra_stringPostData";
    /**
     * 是否支持缩放
     */
    public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";
    /**
     * 是否显示左右刷新的底部导航
     */
    public static final String EXTRA_BOTTOM_VIEW_SHOW = "extra_botoom_view_show";
    /**
     * 标题是否要模拟Back事件
     */
    public static final String EXTRA_BACK_ACTION = "extar_back_action";

    /**
     * Obtained in onCreate before isNetworkConnected is first called. A call before that point
     * would use a null manager.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Set from the intent in onCreate and read through isBottomViewShown to show or hide the nav
     * bar.
     */
    private boolean bottomViewShown;
    protected boolean backAction;
    protected String url;
    protected String labelTitle;

    protected WebView webView;
    protected ProgressBar loadingBar;
    protected View bottomNav;
    protected ImageButton leftButton, rightButton, refreshButton;

    /**
     * These four values go straight to loadDataWithBaseURL when inline HTML is given. The base and
     * history URLs stay null unless they are changed before onCreate loads the HTML.
     */
    public String baseUrl = null; // 页面链接地址
    public String encoding = "utf-8"; // 页面转码方式
    public String historyUrl = null;
    public String mimeType = "text/html";  // 页面格式
    private String pendingLabel;

    /**
     * One listener is set on all three bottom nav buttons.
     */
    public final View.OnClickListener navClickListener = new WebNavClickListener(this);

    /**
     * Set on the title bar's left button in onCreate.
     */
    private final View.OnClickListener backClickListener = new WebBackClickListener(this);

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }

    /**
     * True only when there is an active network that reports itself connected. With no active
     * network the info is null and the result is false.
     */
    public final boolean isNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        super.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        // Read early, so the field is set before the layout is applied and the base onCreate runs.
        url = getIntent().getStringExtra(EXTRA_URL);
        super.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);

        // 读取上下页数据
        {
            Intent intent = getIntent();
            bottomViewShown = intent.getBooleanExtra(EXTRA_BOTTOM_VIEW_SHOW, false);
            backAction = getIntent().getBooleanExtra(EXTRA_BACK_ACTION, false);
        }

        this.connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        loadingBar = this.findViewById(R.id.loading_bar);
        webView = this.findViewById(R.id.webView);
        bottomNav = findViewById(R.id.bottom_nav);
        // The nav bar is optional in the layout. When present, its three buttons are used without
        // null checks, and the bar stays hidden unless the intent asked for it.
        if (bottomNav != null) {
            leftButton = bottomNav.findViewById(R.id.left);
            rightButton = bottomNav.findViewById(R.id.right);
            refreshButton = bottomNav.findViewById(R.id.refresh);
            bottomNav.setVisibility(isBottomViewShown() ? View.VISIBLE : View.GONE);
            leftButton.setOnClickListener(navClickListener);
            rightButton.setOnClickListener(navClickListener);
            refreshButton.setOnClickListener(navClickListener);
        }

        // WEB设置
        {
            WebSettings settings = webView.getSettings();

            // 设置支持运行JavaScript脚本
            settings.setJavaScriptEnabled(true);

            // 设置自动加载图片
            settings.setLoadsImagesAutomatically(true);

            // 设置缓存模式
            if (isNetworkConnected()) {
                // Online, pages use normal HTTP caching. Offline, cached copies are used even when
                // expired, with the network only as a fallback.
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // 不允许页面读取本地文件
            settings.setAllowFileAccess(false);

            // 设置UseWideViewport
            settings.setUseWideViewPort(true);

            // 设置记录表单输入
            settings.setSavePassword(false);
            settings.setSaveFormData(false);

            // Zoom is off by default. Overview mode, together with the wide viewport, fits a wide
            // page to the screen width.
            settings.setSupportZoom(false);
            settings.setLoadWithOverviewMode(true);

            // 有需要时，支持缩放
            if (getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM, false)) {
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
            }

            // Both clients are inner classes, so they update this activity's title bar, progress
            // bar and nav buttons directly.
            webView.setWebViewClient(new PageWebViewClient());
            webView.setWebChromeClient(new PageChromeClient());
            webView.setBackgroundResource(R.color.app_bgcolor);
            // The bridge serves the page this screen was opened with; before Android 4.2 any page
            // could reach Java through it by reflection, so it is added only from 4.2 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(new JavaScriptInterface(), JS_INTERFACE_NAME);
            }
        }

        // A non-blank label sets the title now. Page titles received later replace it.
        labelTitle = getIntent().getStringExtra(EXTRA_LABEL_TITLE);
        if (StringUtils.isNotBlank(labelTitle)) {
            getTitleBar().titleLabel.setText(labelTitle);
        }

        {
            // The title bar shows only a white back button on the left. The right side is hidden
            // but keeps its space.
            getTitleBar().navRightLayout.setVisibility(View.INVISIBLE);
            getTitleBar().navLeftLayout.setVisibility(View.VISIBLE);
            getTitleBar().navLeftButton.setVisibility(View.VISIBLE);
            getTitleBar().navLeftButton.setImageResource(R.drawable.icon_back_white);
            getTitleBar().navLeftButton.setOnClickListener(backClickListener);
        }

        String stringPostData = getIntent().getStringExtra(EXTRA_STRING_POST_DATA);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        // Inline HTML takes priority over the URL. Post data matters only for a URL load, where it
        // is sent as the POST body in the platform default charset. With neither HTML nor a URL,
        // nothing is loaded.
        if (html != null && html.length() > 0) {
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
        } else if (url != null) {
            if (StringUtils.isBlank(stringPostData)) {
                webView.loadUrl(url);

            } else {
                webView.postUrl(url, stringPostData.getBytes());

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean isBottomViewShown() {
        return bottomViewShown;
    }

    /**
     * 网页的布局ID
     */
    public int getLayoutId() {
        // Subclasses may return another layout. It must contain the web view, which onCreate uses
        // without a null check, and may contain the loading bar and bottom nav.
        return R.layout.web_content;
    }

    /**
     * Keeps the screen in step with page loads and decides where clicked links go.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides progress and takes the title from the page. The arrow icons then switch by
            // whether the history allows going back or forward.
            hideProgress();
            super.onPageFinished(view, url);
            String pageTitle = view.getTitle();
            if (pageTitle != null) {
                getTitleBar().titleLabel.setText(pageTitle);
            }

            if (webView != null && bottomNav != null) {
                leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk : R.drawable.ic_jt_left);
                rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk : R.drawable.ic_jt_right);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        private void showProgress() {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        private void hideProgress() {
            if (loadingBar != null && loadingBar.isShown()) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            // Any load error is reported through the shared loading helper as a generic response
            // exception. The error code and description are not passed on.
            getLoadingHelper().handleError(new ResponseException());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links open externally when they contain .apk in any case, for example a path
            // ending in App.APK, and otherwise load here. Every other scheme, such as mailto: or
            // tel:, goes to the system. Returning true means the WebView never navigates on its
            // own.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.toLowerCase(Locale.ENGLISH).contains(".apk")) {
                    try {
                        // If no app can handle the link, the failure is ignored and nothing
                        // happens.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } catch (ActivityNotFoundException e) {
                        // Do nothing
                    }

                } else {
                    // A followed link is an outside page: it loads without the bridge.
                    view.removeJavascriptInterface(JS_INTERFACE_NAME);
                    // Loaded by hand, because returning true stops the WebView's own navigation.
                    view.loadUrl(url);
                }

            } else {
                try {
                    // 直接传给系统处理
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                } catch (ActivityNotFoundException e) {
                    // Do nothing
                }
            }

            return true;
        }
    }

    /**
     * Exposed to page script under JS_INTERFACE_NAME. Script can reach only methods marked with
     * the JavascriptInterface annotation, and these run off the UI thread.
     */
    public final class JavaScriptInterface {

        AlertDialog mDialog;

        JavaScriptInterface() {
        }

        /**
         * 复制
         */
        @JavascriptInterface
        public boolean copyText(String text) {
            // 获取剪贴板管理器
            boolean result = false;
            // Uses the older text-only clipboard API. Returns true with a success toast, or false
            // when the service is unavailable.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                // 将文本放到系统剪贴板里。
                cm.setText(text);

                Toast.makeText(WebContentActivity.this, R.string.text_tips_system_copy_successfully, Toast.LENGTH_SHORT).show();

                result = true;

            } else {
                Toast.makeText(WebContentActivity.this, R.string.text_tips_system_copy_failure, Toast.LENGTH_SHORT).show();
            }

            return result;
        }

        @JavascriptInterface
        public void refresh() {
            // Called on the bridge thread; the web view is touched only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }

        /**
         * JavaScript查看富媒体图片
         *
         * @param imageUrl     当前图片URL
         * @param imageUrlList 相册url列表
         */
        @JavascriptInterface
        public void requestViewRMTImages(String imageUrl, String[] imageUrlList) {
            // A null array and blank entries are dropped, so the viewer gets only non-blank URLs.
            // The current imageUrl is passed unchanged and is not checked against the list.
            ArrayList<String> imageUrlArray = new ArrayList<String>();
            // 将数组插入数组集合
            if (imageUrlList != null) {
                for (String url : imageUrlList) {
                    if (StringUtils.isNotBlank(url)) {
                        imageUrlArray.add(url);
                    }
                }
            }

            // The extra keys are plain strings here, and the viewer must read them under the same
            // names.
            Intent intent = new Intent(WebContentActivity.this, LookImageActivity.class);
            intent.putExtra("extra_imageUrlArray", imageUrlArray);
            intent.putExtra("extra_imageUrl", imageUrl);

            startActivity(intent);
        }
    }

    /**
     * Mirrors page titles into the title bar and shows page alerts as native dialogs.
     */
    class PageChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (StringUtils.isNotBlank(title)) {
                // Blank titles are ignored, so the existing label stays.
                getTitleBar().titleLabel.setText(title);
            }

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The dialog is shown and the alert confirmed right away, so the script continues
            // without waiting for the user to press OK.
            new AlertDialog.Builder(WebContentActivity.this).setMessage(message).setPositiveButton(R.string.text_ok, LoadingHelper.dismissListener)
                    .show();

            result.confirm();

            // Returning true tells the WebView the alert was handled, so it does not show its own
            // dialog.
            return true;
        }
    }
}
