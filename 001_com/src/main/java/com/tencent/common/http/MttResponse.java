/*
 * Requester.send fills one of these with the status, header fields, length, type and body stream
 * of an answer; the caller must read the stream before the requester's close() disconnects it.
 */
package com.tencent.common.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** The answer to a request: status, headers and the body stream (open until the requester closes). */
public class MttResponse {

	private int mStatusCode;
	private Map<String, List<String>> mHeaders;
	private InputStream mInputStream;
	/**
	 * -1 means the length is unknown; Requester stores getContentLengthLong(), which also gives -1
	 * when the header is absent.
	 */
	private long mContentLength = -1;
	private String mContentType;

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int code) {
		mStatusCode = code;
	}

	public Map<String, List<String>> getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Map<String, List<String>> headers) {
		mHeaders = headers;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public void setInputStream(InputStream in) {
		mInputStream = in;
	}

	public long getContentLength() {
		return mContentLength;
	}

	public void setContentLength(long length) {
		mContentLength = length;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String type) {
		mContentType = type;
	}
}
