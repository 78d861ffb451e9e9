package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;

import android.text.TextUtils;

import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * What a tap on a push tip does: the tip's address (its tag) opens, in the current window for
 * event type 0 and in a new window for the others.
 */
public class TipsClickHandler {

	public static boolean handleClick(ClickEvent event) {
		return handleClick(event, null);
	}

	public static boolean handleClick(ClickEvent event, String tag) {
		if (TextUtils.isEmpty(tag) || !(UrlUtils2.isWebUrl(tag) || UrlUtils2.isQbUrl(tag))) {
			return false;
		}
		OpenRequest request = new OpenRequest(tag);
		if (event != null && event.type != 0) {
			request.setRequestType(2);
		}
		request.open();
		return true;
	}
}
