/*
 * Hosts a WebView that shows either a remote page or an inline HTML fragment passed in the
 * launching bundle, and links that page to native screens. Page JavaScript calls onWebviewClicked
 * and passInfo2Webview through this activity, which is registered under the name "android". Those
 * calls open the signature screen, the image picker, or a preview of the penalty-letter image.
 * Results come back through onActivityResult. It hands picked files to the page's pending
 * file-chooser callback and uploads the first image, or the signature file, through apiService.
 * Links outside baseUrl open in a new instance of this activity. Load errors flagged by the two
 * clients swap the WebView for a retry panel.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.interfaces.OnCancelLongClickListener;
import com.zenrira.collectinfo.interfaces.OnWebViewInteractListener;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.util.FileUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfTitleBar;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class RemoteWebPageActivity extends BaseInputMethodActivity implements OnWebViewInteractListener {

    /**
     * Request code for SignActivity; onActivityResult needs both this code and RESULT_OK before it
     * uploads the file at path.
     */
    private static final int REQUEST_SIGN = 110;
    /**
     * Fixed file on external storage that uploadSign reads after the signature screen returns; the
     * path is built once, when the class loads.
     */
    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "testSign.jpg";
    private String url;
    private String title;
    /**
     * Page address without its query string: navigations whose part before '?' equals it stay in
     * this WebView, and all others open a new activity.
     */
    private String baseUrl;
    private WebView webView;
    /**
     * Pending single-file chooser callback from the legacy openFileChooser overloads; it is set to
     * null once answered with a picked Uri or with null.
     */
    private ValueCallback<Uri> mCallback4One;
    /**
     * Pending multi-file chooser callback from onShowFileChooser; onActivityResult answers it and
     * then nulls it, so it is answered only once.
     */
    public ValueCallback<Uri[]> mCallback4Arr;

    /**
     * Images picked while the current page is shown; cleared on each page start and filled in
     * onActivityResult.
     */
    private ArrayList<ImageItem> selectPictures;
    private ProgressBar progressBar;
    private ImageView ivLoad;
    private AnimationDrawable animationDrawable;
    private LinearLayout llLoadErrorContainer;
    /**
     * Set by onReceivedError for the main frame or by checkPageError; read and reset in
     * onPageFinished.
     */
    private boolean loadError;
    private SelfTitleBar titleBar;
    private boolean isShowShare;
    private String sharePic;
    private String shareTittle;
    private String shareDes;
    private String shareUrl;
    /**
     * Form answer id sent with every signature upload, penalty-letter upload and penalty-letter
     * lookup; when present it also turns the right button into a details link.
     */
    private String formAnsId;
    private boolean isHideBtns;

    /**
     * Address of the penalty-letter image, filled by loadPunishment and shown by previewPic.
     */
    private String punishmentUrl;
    private static final int REQUEST_PREVIEW = 1003;

    @Override
    protected void initView() {
        ivLoad = findView(R.id.iv_load);
        webView = findView(R.id.webview);
        progressBar = findView(R.id.pb);
        llLoadErrorContainer = findView(R.id.ll_load_error_container);
        titleBar = findView(R.id.titlebar);
    }

    @Override
    protected void initEvent() {
        webView.setOnLongClickListener(new OnCancelLongClickListener());
        llLoadErrorContainer.setOnClickListener(this);
    }

    @Override
    public void clickRight() {
        // With no form answer id a tap on the right button does nothing here.
        if (!TextUtils.isEmpty(formAnsId)) {
            Bundle bundle = new Bundle();
            bundle.putString("formAnswerId", formAnsId);
            gotoActivity(this, QuestionListActivity.class, bundle);
        }
    }

    @Override
    protected void initData() {
        selectPictures = new ArrayList<>();
        // initWebView runs before any load, so the clients and the JavaScript bridge are in place
        // when the first page starts.
        initWebView();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            baseUrl = bundle.getString("baseUrl");
            formAnsId = bundle.getString("formAnswerId");
            isHideBtns = bundle.getBoolean("isHideBtns", false);
            if (TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(url)) {
                if (url.contains("?")) {
                    baseUrl = url.substring(0, url.indexOf("?"));
                } else {
                    baseUrl = url;
                }
            }
            isShowShare = bundle.getBoolean("showShare", false);
            if (isShowShare) {
                shareUrl = bundle.getString("shareBase");
                shareTittle = bundle.getString("title");
                shareDes = bundle.getString("des");
                tvRight.setText("分享");
                sharePic = bundle.getString("sharePic");
            }
        }
        // The right button is hidden unless sharing was requested; the form-answer check below may
        // show it again.
        tvRight.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
        Timber.i("RemoteWebPageActivity ----> initData --- > url = " + url + " ----> baseUrl = " + baseUrl);
        // Anything not starting with http is treated as an HTML fragment. A script that stretches
        // every img to full width is put in front of it, and the result is loaded as data. The
        // title is cut to eight characters plus "...", so a ten-character title keeps its first
        // eight.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            String data = "<script type='text/javascript'> \nwindow.onload = function()\n" +
                    "{var $img = document.getElementsByTagName('img');" +
                    "for(var p in  $img){" +
                    "$img[p].style.width = '100%'; " +
                    "$img[p].style.height ='auto'" +
                    "}" +
                    "}" +
                    "</script>";
            webView.loadData(data + url, "text/html", "UTF-8");
            if (title != null && title.length() > 8) title = title.substring(0, 8) + "...";
            titleBar.setTitleText(title);
        } else {
            webView.loadUrl(url);
        }
        // A form answer id replaces the share label and always makes the right button visible.
        if (!TextUtils.isEmpty(formAnsId)) {
            tvRight.setText("检查详情");
            tvRight.setVisibility(View.VISIBLE);
        }
        loadPunishment();
    }

    @Override
    @JavascriptInterface
    public void onWebviewClicked(String tag, String value) {
        // Page JavaScript calls this through the "android" bridge, on a WebView background thread
        // rather than the main thread. Tag "isBack" with value "true" closes the screen; any other
        // tag dispatches on value alone.
        Timber.i("onWebviewClicked---> tag = " + tag + ", value = " + value);
        if ("isBack".equals(tag)) {
            if ("true".equals(value)) {
                finish();
            }
        } else {
            if ("sign".equals(value)) {
                gotoActivity(this, SignActivity.class, null, REQUEST_SIGN);
            } else if ("upload".equals(value)) {
                selectPicture();
            } else if ("punishment".equals(value)) {
                previewPic();
            }
        }
    }

    private void previewPic() {
        // Wraps punishmentUrl in a one-item list and opens the picker's preview screen at position
        // 0; until loadPunishment has succeeded, that path is null.
        Intent intent = new Intent(this, ImagePreviewDelActivity.class);
        ArrayList<ImageItem> imageItems = new ArrayList<>(1);
        ImageItem imageItem = new ImageItem();
        imageItem.path = punishmentUrl;
        imageItems.add(imageItem);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        intent.putExtra("extra_from_items", true);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts as the object
        // "android".
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some HTTP subresources in WebView's compatibility mode; the
            // setting exists only from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame failure marks the page as failed; a broken image or script inside
            // it does not.
            if (request.isForMainFrame()) {
                loadError = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Timber.i("shouldOverrideUrlLoading-->  %s", url);
            // Links starting with "scheme:" go to the system as an ACTION_VIEW intent instead of
            // loading here.
            if (url.startsWith("scheme:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.startsWith("http")) {
                if (url.contains("?") && url.substring(0, url.indexOf("?")).equals(baseUrl)) {
                    view.loadUrl(url);
                } else if (!url.contains("?") && url.equals(baseUrl)) {
                    view.loadUrl(url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    gotoActivity(RemoteWebPageActivity.this, RemoteWebPageActivity.class, bundle);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.i("onPageStarted-->  %s", url);
            selectPictures.clear();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.i("onPageFinished-->  %s", url);
            // The finished url goes through the same checks as titles, so landing on about:blank
            // counts as a failure.
            checkPageError(url);
            if (loadError) {
                showErrorPage();
                // The flag is reset after the error panel is shown, so the next load starts clean.
                loadError = false;
            } else {
                hideErrorPage();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Timber.i("onReceivedSslError-->  %s", error.toString());
            // Pages with certificate errors are cancelled rather than shown.
            handler.cancel();
        }
    };

    private void checkPageError(String title) {
        // Matches a fixed error phrase, "error" in any letter case, or about:blank; it is applied
        // to both page titles and urls.
        if (title.contains("网页无法打开") || title.toLowerCase().contains("error") || title.contains("about:blank")) {
            loadError = true;
        }
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Timber.i("onProgressChanged == %s", newProgress);
            // Past 30% progress the loading animation is stopped; hideLoadAnim nulls the drawable,
            // so this branch then stays skipped.
            if (newProgress > 30) {
                if (animationDrawable != null) {
                    if (animationDrawable.isRunning()) {
                        hideLoadAnim();
                    }
                }
            }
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
            Timber.i("onReceivedTitle == %s", title);
            checkPageError(title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is granted only to origins with the same scheme and authority as the
            // configured page, and the choice is not retained.
            callback.invoke(origin, isOwnPage(origin), false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        // Legacy file chooser callbacks of older WebView implementations
        protected void openFileChooser(ValueCallback<Uri> valueCallback) {
            // Each legacy overload stores the callback and opens the picker; onActivityResult
            // later answers it with the first picked Uri.
            mCallback4One = valueCallback;
            selectPicture();
        }

        protected void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            mCallback4One = valueCallback;
            selectPicture();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mCallback4One = valueCallback;
            selectPicture();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams params) {
            // Returning true means the app answers valueCallback itself, which onActivityResult
            // does.
            mCallback4Arr = valueCallback;
            selectPicture();
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cache is cleared and child views removed before destroy; the WebView must not be used
        // after this call.
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result does several things. The first image is uploaded as the penalty letter,
        // and all images are appended to selectPictures. Any pending chooser receives them as file
        // Uris: three picks give three Uris to mCallback4Arr but only the first to mCallback4One.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            //添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images.size() > 0) {
                //上传罚单
                ImageItem item = images.get(0);
                uploadPunishment(new File(item.path));
            }
            selectPictures.addAll(images);
            Uri[] uris = getUris(images);
            if (mCallback4One != null) {
                mCallback4One.onReceiveValue(uris[0]);
                mCallback4One = null;
            }
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(uris);
                mCallback4Arr = null;
            }
        }
        // On cancel, both pending callbacks are answered with null so neither stays pending.
        if (resultCode == RESULT_CANCELED) {
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(null);
                mCallback4Arr = null;
            }
            if (mCallback4One != null) {
                mCallback4One.onReceiveValue(null);
                mCallback4One = null;
            }
        }
        //签名返回后上传签名图片
        if (requestCode == REQUEST_SIGN && resultCode == RESULT_OK){
            // Reads the signature image from the fixed path and uploads it for the current form
            // answer.
            File file = new File(path);
            uploadSign(file);
        }
    }

    private void uploadSign(final File file) {
        // The whole file becomes the request body. The call runs on a new thread and its reply is
        // handled on the main thread. On success the local file is deleted and the page reloaded;
        // otherwise the server message, if any, is shown.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        apiService.postSignature(formAnsId, requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (!Quicker.somethingHappened(response)) {
                            FileUtil.deleteSingleFile(file);
                            webView.reload();
                            ToastUtils.showShortToast(getApplicationContext(), R.string.upload_sucessed);
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.showShortToast(getApplicationContext(), response.getMsg());
                            }
                        }
                    }
                });
    }

    private void uploadPunishment(final File file) {
        // Same flow as uploadSign, but success also calls loadPunishment so punishmentUrl points
        // at the new letter.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                file);

        apiService.postPunishmentLetter(formAnsId, requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (!Quicker.somethingHappened(response)) {
                            FileUtil.deleteSingleFile(file);
                            webView.reload();
                            ToastUtils.showShortToast(getApplicationContext(), R.string.upload_sucessed);
                            loadPunishment();
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtils.showShortToast(getApplicationContext(), response.getMsg());
                            }
                        }
                    }
                });
    }

    private void loadPunishment() {
        // Fetches the penalty-letter address for formAnsId; a failed reply leaves the previous
        // punishmentUrl in place.
        apiService.getPunishmentLetter(formAnsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<String>>() {
                    @Override
                    protected void handleResponse(BaseResponse<String> response) {
                        if (!Quicker.somethingHappened(response)) {
                            punishmentUrl = response.getResultInfo();
                        }
                    }
                });
    }


    @Override
    public int getLayoutView() {
        return R.layout.activity_remote_webview;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_load_error_container) {
            // Retry reloads the url the activity was opened with, not the page that failed.
            webView.loadUrl(url);
        }
    }

    @Override
    @JavascriptInterface
    public String passInfo2Webview() {
        // Returns "<account id>#<token>" only when logged in and the opening url matches the
        // configured page, else an empty string. The check uses url, not the page currently shown.
        String res = "";
        if (isLogin() && isOwnPage(url)) {
            res = sharedPreferencesUtils.get("loginAccount", LoginAccount.class).getId() + "#" + sharedPreferencesUtils.get("token");
        }
        return res;
    }

    /**
     * Whether the address has the scheme, host and port of the server's rectification page (confValue).
     */
    private boolean isOwnPage(String address) {
        Uri own = Uri.parse(String.valueOf(sharedPreferencesUtils.get("confValue")));
        Uri page = Uri.parse(String.valueOf(address));
        return own.getAuthority() != null && own.getAuthority().equals(page.getAuthority())
                && TextUtils.equals(own.getScheme(), page.getScheme());
    }

    /**
     * 显示错误页面且不显示标题与右菜单
     */
    private void showErrorPage() {
        tvTitle.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        llLoadErrorContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    /**
     * 隐藏错误页面且显示标题与右菜单
     */
    private void hideErrorPage() {
        tvTitle.setVisibility(View.VISIBLE);
        // Only the share setting restores the right button here.
        if (isShowShare) {
            tvRight.setVisibility(View.VISIBLE);
        }
        llLoadErrorContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void selectPicture() {
        // Configures the shared ImagePicker singleton for up to four uncropped images.
        // RESULT_CODE_ITEMS doubles as the request code, while onActivityResult tests it as a
        // result code.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setCrop(false);
        ImagePicker.getInstance().setSelectLimit(4);

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, ImagePicker.RESULT_CODE_ITEMS);
    }

    private Uri[] getUris(ArrayList<ImageItem> paths) {
        Uri[] uris = new Uri[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            // Each picked path becomes a file Uri in the same order, so index 0 is the first pick.
            uris[i] = Uri.fromFile(new File(paths.get(i).path));
        }
        return uris;
    }

    private void hideLoadAnim() {
        // Stops the animation, hides its view and drops the reference so it is not stopped twice.
        animationDrawable.stop();
        ivLoad.setVisibility(View.GONE);
        animationDrawable = null;
    }

}
