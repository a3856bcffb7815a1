/*
 * Hosts one of two web pages in a WebView, chosen by the "type" extra (1 or 2), each on plain http
 * at an address resolved by Urls.getAddress. The WebViewClient flags main-frame load errors, and
 * when a page finishes it shows either the WebView or an error panel; tapping that panel reloads
 * url. The WebChromeClient drives the progress bar and load animation, sends file-input requests
 * to a system content picker, and grants geolocation only to the opened page's own scheme and
 * authority. Pages call back through the "android" JavaScript interface, for instance to recolour
 * the status bar. On creation the permissions dispatcher asks for storage first and, once that is
 * held, for location.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gyf.immersionbar.ImmersionBar;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.AndroidBug5497Workaround;
import com.zenrira.collectinfo.common.Urls;
import com.zenrira.collectinfo.interfaces.OnCancelLongClickListener;
import com.zenrira.collectinfo.interfaces.OnWebViewInteractListener2;
import com.tgcity.utils.ToastUtils;

import permissions.dispatcher.PermissionRequest;

import timber.log.Timber;

public class LoginWebActivity extends AppCompatActivity implements OnWebViewInteractListener2
{

    /**
     * Request code that links selectPicture's picker to onActivityResult.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 1004;
    private LinearLayout llLoadErrorContainer;
    private String url;
    private WebView webView;
    /**
     * Checked for null and running before hideLoadAnim is called. That method nulls it, so the
     * animation is stopped only once.
     */
    private AnimationDrawable animationDrawable;
    private int pageType;
    private ImageView ivLoad;
    /**
     * Set by onReceivedError for main-frame failures, then read and reset by onPageFinished, so
     * one failed load shows the error panel once.
     */
    private boolean loadError;
    private ProgressBar progressBar;
    /**
     * Callback from the page's file input, held from onShowFileChooser until onActivityResult
     * answers it once and sets it back to null.
     */
    public ValueCallback<Uri[]> mCallback4Arr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);

        AndroidBug5497Workaround.assistActivity(this);

        ivLoad = findViewById(R.id.iv_load);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.pb);
        llLoadErrorContainer = findViewById(R.id.ll_load_error_container);

        webView.setOnLongClickListener(new OnCancelLongClickListener());
        // The reload uses the same url, and onPageFinished decides again whether the panel or the
        // WebView is shown.
        llLoadErrorContainer.setOnClickListener(v -> {
            webView.loadUrl(url);
        });

        // Starts the permission chain before any page loads: storage first, then location from
        // needsStoragePermission.
        LoginWebActivityPermissionsDispatcher.needsStoragePermissionWithPermissionCheck(this);

        initWebView();

        // Only types 1 and 2 set url. The geolocation check below compares requesting origins
        // against whichever address is chosen here.
        pageType = getIntent().getIntExtra("type", 0);
        if (pageType == 1) {
            url = "http://" + Urls.getAddress("203.0.113.10:8881") + "/#/pages/app/login";
        } else if (pageType == 2) {
            url = "http://" + Urls.getAddress("203.0.113.10:1888") + "/app/index.html#/";
        }
        webView.loadUrl(url);
    }

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the "android" interface registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);

        //交互接口
        webView.addJavascriptInterface(this, "android");
        // Both clients are final fields set up when the object is constructed, so they already
        // exist by the time onCreate gets here.
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes = 8 MiB cap for the application cache, kept under the app's cache
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);
    }

    private void checkPageError(String title) {
    }

    private void showErrorPage() {
        llLoadErrorContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * The progress bar is left alone here, since onProgressChanged shows and hides it during
     * loading.
     */
    private void hideErrorPage() {
        llLoadErrorContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The caller must make sure animationDrawable is not null. Nulling it makes later progress
     * events skip this method.
     */
    private void hideLoadAnim() {
        animationDrawable.stop();
        ivLoad.setVisibility(View.GONE);
        animationDrawable = null;
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any TLS certificate error cancels that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            checkPageError(url);

            // loadError can only be true if onReceivedError fired during this load. Resetting it
            // lets a later successful retry show the WebView again.
            if (loadError) {
                //显示错误页
                showErrorPage();

                //此处用标记默认值
                loadError = false;
            } else {
                //隐藏错误页
                hideErrorPage();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default answer keeps every navigation inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only main-frame failures count, so a broken subresource such as an image still
            // leaves the page shown.
            if (request.isForMainFrame()) {
                loadError = true;
            }
        }
    };

    private final WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Above 30% the load animation, if it is still running, is stopped and released. For
            // example, progress 31 hides it and 30 does not.
            if (newProgress > 30 && animationDrawable != null && animationDrawable.isRunning()) {
                hideLoadAnim();
            }

            // At 100 the bar hides. Any other value shows it with that progress, so a new load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            checkPageError(title);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true commits to answering the callback, which onActivityResult does with
            // the picked Uri or with null.
            mCallback4Arr = filePathCallback;
            selectPicture();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Only the system's own page (the scheme, host and port it was opened at) is located, and not for good.
            Uri page = Uri.parse(String.valueOf(url)), asking = Uri.parse(origin);
            callback.invoke(origin, page.getAuthority() != null && page.getAuthority().equals(asking.getAuthority())
                    && TextUtils.equals(page.getScheme(), asking.getScheme()), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };


    private void selectPicture() {
        // The picker's result comes back to onActivityResult under REQUEST_CODE_FILE_CHOOSER.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing data intent answers null; otherwise the answer is a one-element array holding
        // data.getData(), which can itself be null. Nulling the callback afterwards keeps the
        // cancel branch below from answering a second time.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && null != mCallback4Arr) {
            Uri[] result = null == data ? null : new Uri[]{data.getData()};
            mCallback4Arr.onReceiveValue(result);
            mCallback4Arr = null;
        }

        //没有选择返回取消
        if (resultCode == RESULT_CANCELED && mCallback4Arr != null) {
            // Reached only for a cancelled result with another request code while a file callback
            // is still pending.
            mCallback4Arr.onReceiveValue(null);
            mCallback4Arr = null;
        }
    }

    @Override
    public String passInfo2Webview() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the activity only when that history is
        // empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true also removes cached disk files. destroy comes last, and webView must not be
        // used after it.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();

        super.onDestroy();
    }

    @Override
    @JavascriptInterface
    public void onWebviewClicked(String multi, String callback) {

    }

    @Override
    @JavascriptInterface
    public void onStatusBarColorChanged(String color, boolean darkMode) {
        // JavaScript interface calls arrive off the UI thread, so the status bar update is posted
        // with runOnUiThread.
        Timber.d("onStatusBarColorChanged(%s, %s)", color, darkMode);

        /*
         * 状态栏颜色变化
         */

        runOnUiThread(() -> {
            if (!ImmersionBar.isSupportStatusBarDarkFont()) {
                //不支持状态栏字体深色浅色切换的情况下，统一使用浅色字体
                ImmersionBar.with(LoginWebActivity.this)
                        .fitsSystemWindows(true)
                        .statusBarColor(color)
                        .statusBarDarkFont(false)
                        .init();
            } else {
                // Where dark status-bar text is supported, the page's darkMode chooses the text
                // shade; the colour string goes to statusBarColor unchanged.
                ImmersionBar.with(LoginWebActivity.this)
                        .fitsSystemWindows(true)
                        .statusBarColor(color)
                        .statusBarDarkFont(darkMode)
                        .init();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher calls needsStoragePermission or needsLocationPermission when access is
        // granted, and the matching denial method otherwise.
        LoginWebActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void needsStoragePermission() {
        // Having storage triggers the location request, so location is only asked for after
        // storage is held.
        LoginWebActivityPermissionsDispatcher.needsLocationPermissionWithPermissionCheck(this);
    }

    /**
     * Nothing more happens once location is held. Geolocation answers for the page are given in
     * onGeolocationPermissionsShowPrompt.
     */
    void needsLocationPermission() {

    }

    /**
     * Goes straight on to the system dialog without showing any rationale of its own.
     */
    void onStorageShowRationale(PermissionRequest permissionRequest) {
        permissionRequest.proceed();
    }

    /**
     * A storage denial ends the chain, so location is not requested for this creation of the
     * activity.
     */
    void onStoragePermissionDenied() {
        //权限被拒绝
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_storage));
    }

    void onLocationShowRationale(PermissionRequest permissionRequest) {
        permissionRequest.proceed();
    }

    void onLocationPermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_location));
    }
}
