package com.tencent.mtt.browser.webapp;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.push.tips.TipsConfig;
import com.tencent.mtt.browser.push.tips.TipsConfigManager;

/** The "push" object of trusted pages: a web app's push switch. */
public class PushJsInterface {
	private final JsHost host;

	public PushJsInterface(JsHost host) {
		this.host = host;
	}

	/** Whether the app's push messages are wanted (an app never set is on). */
	@JavascriptInterface
	public boolean isPushEnabled(int appId) {
		TipsConfig c = TipsConfigManager.getInstance().getConfig(appId);
		return c == null || c.isEnabled();
	}

	@JavascriptInterface
	public void setPushEnabled(int appId, boolean enabled) {
		if (host != null && host.hasDefaultPermission()) {
			PushTipsManager.getInstance().setSwitchState(appId, enabled);
		}
	}
}
