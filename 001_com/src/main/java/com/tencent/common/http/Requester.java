/*
 * Base class for the requesters. A subclass's execute must set mMttRequest and mUrl before it
 * calls send with the headers to use. The open connection stays in mHttpConnection until close().
 */
package com.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one MttRequestBase over java.net.HttpURLConnection. Subclasses add their headers
 * before the request goes out and store cookies from the answer.
 */
public abstract class Requester {

	protected MttRequestBase mMttRequest;
	protected URL mUrl;
	protected boolean mCookieEnable = true;
	/**
	 * Both timeouts are in milliseconds, 30 seconds by default, and take effect on the next send.
	 */
	protected int mConnectTimeout = 30000;
	protected int mReadTimeout = 30000;
	protected HttpURLConnection mHttpConnection;

	public void setReadTimeout(int ms) {
		mReadTimeout = ms;
	}

	public void setConnectTimeout(int ms) {
		mConnectTimeout = ms;
	}

	public void setCookieEnable(boolean enable) {
		mCookieEnable = enable;
	}

	public abstract MttResponse execute(MttRequestBase request) throws Exception;

	/** Opens the connection, sends the headers and body, and reads the status and headers. */
	protected MttResponse send(Map<String, String> headers) throws IOException {
		mHttpConnection = (HttpURLConnection) mUrl.openConnection();
		mHttpConnection.setConnectTimeout(mConnectTimeout);
		mHttpConnection.setReadTimeout(mReadTimeout);
		mHttpConnection.setInstanceFollowRedirects(true);
		mHttpConnection.setRequestMethod(mMttRequest.getMethodName());
		for (Map.Entry<String, String> h : headers.entrySet()) {
			mHttpConnection.setRequestProperty(h.getKey(), h.getValue());
		}
		byte[] body = mMttRequest.getPostData();
		// A body is written only for POST and PUT; for GET or HEAD, or when there is no post data,
		// nothing is written.
		if (body != null && mMttRequest.getMethod() != MttRequestBase.METHOD_GET && mMttRequest.getMethod() != MttRequestBase.METHOD_HEAD) {
			mHttpConnection.setDoOutput(true);
			// Fixed-length mode sends a Content-Length equal to the body size and streams the body
			// instead of buffering it.
			mHttpConnection.setFixedLengthStreamingMode(body.length);
			OutputStream out = mHttpConnection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		MttResponse response = new MttResponse();
		response.setStatusCode(mHttpConnection.getResponseCode());
		response.setHeaders(mHttpConnection.getHeaderFields());
		response.setContentLength(mHttpConnection.getContentLengthLong());
		response.setContentType(mHttpConnection.getContentType());
		InputStream in;
		// getInputStream throws on an error status, so the error body is used instead; that stream
		// is null when the server sent no body.
		try {
			in = mHttpConnection.getInputStream();
		} catch (IOException e) {
			in = mHttpConnection.getErrorStream();
		}
		response.setInputStream(in);
		return response;
	}

	/**
	 * Disconnects and drops the connection, so a second call does nothing; the response stream
	 * cannot be read after this.
	 */
	public void close() {
		if (mHttpConnection != null) {
			mHttpConnection.disconnect();
			mHttpConnection = null;
		}
	}
}
