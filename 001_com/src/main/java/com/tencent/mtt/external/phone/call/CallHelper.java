package com.tencent.mtt.external.phone.call;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.shortcut.SystemIntentHelper;

/**
 * Calls the number of a tel: or wtai: address: the dialer opens with it (from: where the call
 * was asked for).
 */
public class CallHelper {
	public static boolean call(String url, int from) {
		String tel = UrlUtils.getTelUrl(url);
		return tel != null && SystemIntentHelper.getInstance().dial(tel);
	}
}
