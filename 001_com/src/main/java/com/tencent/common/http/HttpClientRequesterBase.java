package com.tencent.common.http;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The full requester: before sending it lets the subclass add the cookies, the Q headers and
 * the User-Agent, then sends them with the request's own headers; the answer's header fields
 * go to {@link #setCookie(Map)}.
 */
public abstract class HttpClientRequesterBase extends Requester {

	/** The headers this requester sets for the request being sent. */
	public static class HttpRequest {
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		public void setHeader(String name, String value) {
			if (name != null && value != null) {
				headers.put(name, value);
			}
		}

		public String getHeader(String name) {
			return headers.get(name);
		}
	}

	protected HttpRequest mHttpRequest;

	protected abstract void fillCookies();

	protected abstract void fillQHeaders();

	protected abstract void fillUserAgent();

	public abstract void setCookie(Map<String, List<String>> headers);

	@Override
	public MttResponse execute(MttRequestBase request) throws Exception {
		mMttRequest = request;
		mUrl = new URL(request.getUrl());
		mHttpRequest = new HttpRequest();
		fillCookies();
		fillQHeaders();
		fillUserAgent();
		Map<String, String> headers = new LinkedHashMap<String, String>(mHttpRequest.headers);
		headers.putAll(request.getHeaders());
		MttResponse response = send(headers);
		setCookie(response.getHeaders());
		return response;
	}
}
