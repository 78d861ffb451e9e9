package com.tencent.mtt.browser.share.export.core;

import android.text.TextUtils;

import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.browser.share.ShareUtils;

/**
 * Hands a share to another app: the page's title and address (or its text or image address).
 */
public class ShareLauncher {

	public static boolean launch(ShareData data) {
		boolean ok = false;
		if (data != null) {
			String url = !TextUtils.isEmpty(data.getUrl()) ? data.getUrl() : data.getPageUrl();
			if (TextUtils.isEmpty(url)) {
				url = data.getImageUrl();
			}
			String title = !TextUtils.isEmpty(data.getTitle()) ? data.getTitle() : data.getText();
			if (data.getShareType() == 1 && url != null && new java.io.File(url).isFile()) {
				// a picture the browser saved goes as the file itself
				ok = ShareUtils.shareFiles(AppContext.getContext(), new String[] {url}, null);
			} else if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(title)) {
				try {
					ShareFileUtils.shareText(title, url);
					ok = true;
				} catch (RuntimeException e) {
					ok = false;
				}
			}
		}
		ShareController.getInstance().onLaunched(ok);
		return ok;
	}
}
