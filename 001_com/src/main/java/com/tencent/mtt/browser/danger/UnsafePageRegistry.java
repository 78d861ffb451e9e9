package com.tencent.mtt.browser.danger;

import java.util.HashMap;

/**
 * The security verdicts the web engine gave for the pages loaded, by address, for the warning tip
 * and the high-danger dialog.
 */
public class UnsafePageRegistry {
	public static class SecurityResult {
		public final String url;
		/** 0 safe; 1 to 3 risky, 3 the highest; 4 a shop page. */
		public final int level;
		/** The engine's description of the risk; the tip shows it. */
		public final String type;
		/** The page the engine made for the verdict (html), when it made one. */
		public byte[] data;

		public SecurityResult(String url, int level, String type) {
			this.url = url;
			this.level = level;
			this.type = type;
		}
	}

	private static final UnsafePageRegistry instance = new UnsafePageRegistry();
	private final HashMap<String, SecurityResult> results = new HashMap<String, SecurityResult>();

	public static UnsafePageRegistry getInstance() {
		return instance;
	}

	/** Records the engine's verdict for a page and returns it. */
	public synchronized SecurityResult putResult(String url, int level, String type) {
		SecurityResult r = new SecurityResult(url, level, type);
		if (url != null) {
			results.put(url, r);
		}
		return r;
	}

	public synchronized SecurityResult getSecurityResult(String url) {
		return url == null ? null : results.get(url);
	}

	private final HashMap<String, SecurityResult> pages = new HashMap<String, SecurityResult>();

	/** Keeps a verdict page (or a checked local file's verdict) under an id for its own address. */
	public synchronized void putCachedResult(String id, SecurityResult result) {
		if (id != null && result != null) {
			pages.put(id, result);
		}
	}

	/** The verdict page kept under the id (its html in data), or null. */
	public synchronized SecurityResult getCachedResult(String id) {
		return id == null ? null : pages.get(id);
	}

	/** The verdict for a local file, by the file's id: a kept one, else the one for its address. */
	public synchronized SecurityResult getFileResult(String id) {
		SecurityResult r = getCachedResult(id);
		return r != null ? r : getSecurityResult(id);
	}

	public SecurityResult getResult(String url) {
		return getSecurityResult(url);
	}
}
