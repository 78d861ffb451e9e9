package com.tencent.common.wup;

import com.taf.UniPacket;

import java.util.Map;

/**
 * The reply to a WUP request: a decoded packet whose values are read by name. The return code
 * travels under the empty name.
 */
public class WUPResponseBase {

	private final UniPacket mPacket = new UniPacket();

	public WUPResponseBase() {
	}

	/** Decodes the reply bytes; the reply's structs are looked up under classNamePrefs first. */
	public void decode(byte[] data, String encodeName, String classNamePrefs) {
		if (encodeName != null) {
			mPacket.setEncodeName(encodeName);
		}
		if (classNamePrefs != null) {
			mPacket.setProtocolClassNamePrefs(classNamePrefs);
		}
		mPacket.decode(data);
	}

	public String getServantName() {
		return mPacket.getServantName();
	}

	public String getFuncName() {
		return mPacket.getFuncName();
	}

	/** The value under name, or null when it is missing or cannot be rebuilt. */
	public Object get(String name) {
		try {
			return mPacket.get(name);
		} catch (Exception e) {
			return null;
		}
	}

	public Object getResponseData(String name) {
		return get(name);
	}

	/** The servant's return code, or null when the reply has none. */
	public Integer getReturnCode() {
		Object code = get("");
		return code instanceof Number ? Integer.valueOf(((Number) code).intValue()) : null;
	}

	/** The reply's context entries (server-side features). */
	public Map<String, String> getContextFeature() {
		return mPacket.getContext();
	}
}
