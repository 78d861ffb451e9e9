package com.tencent.mtt.browser;

import android.os.Binder;

import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.wup.WUPTaskProxy;

/**
 * The binder BrowserService hands out for the WUP action: other processes send their WUP
 * requests through the browser's own WUP channel.
 */
public class WupBinder extends Binder {

	public boolean send(WUPRequestBase request) {
		return request != null && WUPTaskProxy.send(request);
	}
}
