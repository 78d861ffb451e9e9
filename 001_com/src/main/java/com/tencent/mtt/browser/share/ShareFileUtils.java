package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.layer.OpenRequest;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Files and text of sharing: the folder received and shared files go to, the folder saved images
 * go to, sending text to another app, and opening what another app sent to the browser.
 */
public class ShareFileUtils {

	public static File getShareDir() {
		return dir("share");
	}

	public static File getImageSaveDir() {
		return dir("images");
	}

	private static File dir(String name) {
		Context c = AppContext.getContext();
		File base = c.getExternalFilesDir(null);
		if (base == null) {
			base = c.getFilesDir();
		}
		File d = new File(base, name);
		d.mkdirs();
		return d;
	}

	/** Sends "title url" (or the text alone) to an app the user picks. */
	public static void shareText(String title, String url) {
		String text = TextUtils.isEmpty(url) ? title : (TextUtils.isEmpty(title) ? url : title + " " + url);
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.getContext().startActivity(chooser);
	}

	/** The first web address in the text another app sent, or null. */
	static String findUrl(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Matcher m = Patterns.WEB_URL.matcher(text);
		if (!m.find()) {
			return null;
		}
		String url = m.group();
		return url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
	}

	/** Another app shared text to the browser: the address in it opens in a new window. */
	public static void handleSendIntent(Intent intent) {
		String url = findUrl(intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT));
		if (url != null) {
			new OpenRequest(url).setRequestType(2).open();
		}
	}
}
