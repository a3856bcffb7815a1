package com.zenrira.collectinfo.interfaces;

/**
 * 网页与本地的交互 (以 JavaScript 对象加入 WebView)
 */
public interface OnWebViewInteractListener {
    /** 网页中的点击 */
    void onWebviewClicked(String tag, String value);

    /** 传给网页的信息 */
    String passInfo2Webview();
}
