package com.tencent.common.http;

import java.net.URL;

/**
 * The plain requester: sends the request's own headers, with the User-Agent that
 * {@link #fillUserAgent()} adds, and stores the answer's cookies through {@link #setCookie()}.
 */
public abstract class HttpRequesterBase extends Requester {

	/** Set to send no User-Agent of the request's own. */
	protected boolean mIsRemoveHeader;

	public void setRemoveHeader(boolean remove) {
		mIsRemoveHeader = remove;
	}

	protected abstract void fillUserAgent();

	protected abstract void setCookie();

	@Override
	public MttResponse execute(MttRequestBase request) throws Exception {
		mMttRequest = request;
		mUrl = new URL(request.getUrl());
		fillUserAgent();
		MttResponse response = send(request.getHeaders());
		setCookie();
		return response;
	}
}
