package com.tencent.mtt.external.extension;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.function.FunctionUrlHandler;
import com.tencent.mtt.external.qrcode.inhost.CaptureActivity;

/**
 * The addresses of the plug-in parts' pages (qb://ext/...): the scanner (qb://ext/qrcode) opens in
 * its activity; the others open in the part's window or, where no window takes them, as a page.
 */
public class ExtensionUrlHandler {
	public static void handle(String url) {
		if (url.toLowerCase().startsWith("qb://ext/qrcode")) {
			Context context = AppContext.getContext();
			context.startActivity(new Intent(context, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		FunctionUrlHandler.handleUrl(url);
	}
}
