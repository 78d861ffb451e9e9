package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;

import java.io.File;

/** An SVG image, drawn by the system web view from the local file (or the given url). */
public class SvgReader extends ReaderFileView {
  final Context context;
  final String path;
  final String url;
  final FileReaderProxy proxy;
  WebView webView;

  public SvgReader(Context context, String path, String url, FileReaderProxy proxy) {
    this.context = context;
    this.path = path;
    this.url = url;
    this.proxy = proxy;
  }

  /** What the view loads: the local file when it exists, else the url. */
  String getLoadUrl() {
    if (path != null && new File(path).isFile())
      return Uri.fromFile(new File(path)).toString();
    return url != null ? url : path;
  }

  @Override
  public View getView() {
    if (webView == null) {
      webView = new WebView(context);
      WebSettings s = webView.getSettings();
      s.setAllowFileAccess(true);
      s.setBuiltInZoomControls(true);
      s.setDisplayZoomControls(false);
      s.setUseWideViewPort(true);
      s.setLoadWithOverviewMode(true);
    }
    return webView;
  }

  @Override
  public void attach() {
    getView();
    webView.loadUrl(getLoadUrl());
  }

  @Override
  public void detach() {
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
      webView = null;
    }
  }
}
