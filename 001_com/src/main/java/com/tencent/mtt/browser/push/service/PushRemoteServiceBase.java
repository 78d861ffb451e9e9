package com.tencent.mtt.browser.push.service;

import android.app.Service;
import android.os.Bundle;

import com.tencent.mtt.browser.engine.BrowserEngine2;

/**
 * The push service's side that other parts of the browser talk to: notify infos (a page sent to
 * this device, a notification to cancel) go to the browser, whose share module handles them.
 */
public abstract class PushRemoteServiceBase extends Service {

	/** A notify info ("type" "notifyInfo"): handed to the browser. */
	public void sendNotifyInfo(Bundle info) {
		if (info != null) {
			BrowserEngine2.getInstance().postSharePageInfo(info);
		}
	}
}
