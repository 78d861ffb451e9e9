package com.tencent.mtt.base.webview;

import android.webkit.WebViewClient;

/** The page callbacks of a QBWebView (pages load in the view itself). */
public class QBWebViewClient extends WebViewClient {
}
