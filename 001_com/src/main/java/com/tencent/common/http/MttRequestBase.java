/*
 * A mutable holder for one request, filled by callers through the setters and read by Requester
 * while sending; the method is kept as a byte code and turned into its HTTP name only when the
 * request goes out.
 */
package com.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request: URL, method, headers, body, and the request type the requesters read. */
public class MttRequestBase {

	public static final byte METHOD_GET = 0;
	public static final byte METHOD_POST = 1;
	public static final byte METHOD_PUT = 2;
	public static final byte METHOD_HEAD = 3;

	private String mUrl;
	/**
	 * Starts as GET, so a request whose method is never set is sent as GET.
	 */
	private byte mMethod = METHOD_GET;
	private int mRequestType;
	private String mUserAgent;
	private byte[] mPostData;
	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setMethod(byte method) {
		mMethod = method;
	}

	public byte getMethod() {
		return mMethod;
	}

	/**
	 * Any code other than the POST, PUT and HEAD constants falls through to "GET"; for example,
	 * setMethod((byte) 7) sends GET.
	 */
	public String getMethodName() {
		switch (mMethod) {
		case METHOD_POST:
			return "POST";
		case METHOD_PUT:
			return "PUT";
		case METHOD_HEAD:
			return "HEAD";
		default:
			return "GET";
		}
	}

	public void setRequestType(int type) {
		mRequestType = type;
	}

	public int getRequestType() {
		return mRequestType;
	}

	public void setUserAgent(String ua) {
		mUserAgent = ua;
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	/** Sets the header; a later value for the same name replaces the earlier one. */
	public void addHeader(String name, String value) {
		// A null name or value is dropped without error.
		if (name != null && value != null) {
			mHeaders.put(name, value);
		}
	}

	/**
	 * Returns the map itself, so a caller's changes go into the request; entries keep their
	 * insertion order when sent.
	 */
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void setPostData(byte[] data) {
		mPostData = data;
	}

	public byte[] getPostData() {
		return mPostData;
	}
}
