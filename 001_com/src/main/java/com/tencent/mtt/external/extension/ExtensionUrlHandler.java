package com.tencent.mtt.external.extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.page.PageFactory;
import com.tencent.mtt.boot.browser.NovelIntentChecker;
import com.tencent.mtt.browser.function.FunctionUrlHandler;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

/**
 * The addresses of the plug-in parts' pages (qb://ext/...): the scanner (qb://ext/qrcode) opens in
 * its activity; the others open in the part's window or, where no window takes them, as the page
 * that the build has for them (none: nothing opens).
 */
public class ExtensionUrlHandler {
	public static void handle(String url) {
		if (url.toLowerCase().startsWith("qb://ext/qrcode")) {
			Context context = AppContext.getContext();
			context.startActivity(new Intent(context, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		if (NovelIntentChecker.isNovelUrl(url)) { // the novel window (125) of the URL's module, the URL's parameters as its extras
			Context context = AppContext.getContext();
			Bundle extras = NovelUrlUtils.urlToBundle(url);
			extras.putInt("app_type", NovelUrlUtils.getAppType(url));
			extras.putString("book_url", url);
			context.startActivity(new Intent(context, NovelProxyActivity.class).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		// As a page only where the build has one: a window's load hands any other back here.
		if (PageFactory.prefixOf(url) != null) {
			FunctionUrlHandler.handleUrl(url);
		}
	}
}
