/*
 * Fills the User-Agent and stores response cookies for the HttpRequesterBase connection path,
 * using BrowserEngine3 for the user-agent choice and the cookie store.
 */
package com.tencent.mtt.base.http;

import com.tencent.common.http.HttpRequesterBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine3;

public class HttpRequester extends HttpRequesterBase {

	@Override
	protected void fillUserAgent() {
		if ((this.mMttRequest.getUserAgent() != null)
				&& (!this.mIsRemoveHeader))
			this.mMttRequest.addHeader("User-Agent",
					this.mMttRequest.getUserAgent());
		// For type 104 a User-Agent chosen by the engine setting is added after any
		// request-supplied one.
		if (this.mMttRequest.getRequestType() == 104)
			if (BrowserEngine3.getInstance().useDefaultUserAgent())
				this.mMttRequest.addHeader("User-Agent",
						UserAgentUtils2.getBaseUserAgent());
			else
				this.mMttRequest.addHeader("User-Agent",
						UserAgentUtils2.getUserAgent(AppContext.getContext()));
	}

	@Override
	protected void setCookie() {
		// Hands every response header field to the cookie store, only while cookies are enabled.
		if (this.mCookieEnable)
			BrowserEngine3.getInstance().setCookies(
					this.mUrl,
					this.mHttpConnection.getHeaderFields());
	}
}
