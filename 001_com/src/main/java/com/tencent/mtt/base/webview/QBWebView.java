package com.tencent.mtt.base.webview;

public class QBWebView {
}
