/*
 * Fills the HttpClientRequesterBase hooks with the browser's header and cookie handling.
 * fillCookies and setCookie move cookies between the request and BrowserEngine3, but only while
 * mCookieEnable is set. fillQHeaders adds client identification headers gated by AppSettings
 * flags, and fillUserAgent picks the User-Agent.
 */
package com.tencent.mtt.base.http;

import android.text.TextUtils;

import com.tencent.common.http.HttpClientRequesterBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.List;
import java.util.Map;

public class HttpClientRequest extends HttpClientRequesterBase {

	@Override
	protected void fillCookies() {
		if (this.mCookieEnable) {
			String cookies = BrowserEngine3.getInstance()
					.getCookie(mUrl.toString());
			if (!TextUtils.isEmpty(cookies))
				this.mHttpRequest.setHeader("Cookie",
						cookies);
		}
	}

	@Override
	protected void fillQHeaders() {
		// Q-UA is off unless key_enable_qua is set, while Q-UA2 is on unless key_enable_qua_2 is
		// cleared.
		if (AppSettings.getInstance().getBoolean2(
				"key_enable_qua", false)) {
			String UA = UserAgentUtils2.getDefaultUserAgent();
			if (UA != null)
				this.mHttpRequest.setHeader("Q-UA",
						UA);
		}
		if (AppSettings.getInstance().getBoolean2("key_enable_qua_2", true))
			this.mHttpRequest.setHeader("Q-UA2", ClientIdProvider.getQua2());

		// QCookie, Q-GUID and Q-Auth go only to URLs that UrlUtils2 accepts. Q-GUID is skipped
		// when the GUID is empty, but Q-Auth is always set, possibly to an empty string.
		boolean isTrustedDomain = UrlUtils2.isTrustedDomain(this.mUrl);

		if (isTrustedDomain) {
			String qCookie = BrowserEngine3.getInstance().getQCookie(mUrl.toString());
			if (!TextUtils.isEmpty(qCookie))
				this.mHttpRequest.setHeader("QCookie", qCookie);
			if (!TextUtils.isEmpty(WupConfig.getInstance().getGuid()))
				this.mHttpRequest.setHeader("Q-GUID", WupConfig.getInstance()
						.getGuid());
			AppSettings.getInstance().getString3("key_userinfo_auth", "");
			this.mHttpRequest.setHeader("Q-Auth", AppSettings.getInstance().getString3("key_userinfo_auth", ""));
		}
	}

	@Override
	protected void fillUserAgent() {
		// Type 104 requests take the engine-wide choice between the base and the full user agent;
		// all others use the agent carried by the request itself.
		if (this.mMttRequest.getRequestType() == 104) {
			if (BrowserEngine3.getInstance().useDefaultUserAgent())
				this.mMttRequest.addHeader("User-Agent",
						UserAgentUtils2.getBaseUserAgent());
			else
				this.mMttRequest.addHeader("User-Agent",
						UserAgentUtils2.getUserAgent(AppContext.getContext()));
		} else
			this.mMttRequest.addHeader("User-Agent",
					this.mMttRequest.getUserAgent());
	}

	@Override
	public void setCookie(Map<String, List<String>> headers) {
		if (this.mCookieEnable)
			BrowserEngine3.getInstance()
					.setCookies(this.mUrl, headers);
	}
}
