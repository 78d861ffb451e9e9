package com.tencent.mtt.browser.danger;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import MTT.SoftAnalyseInfo;

import com.tencent.mtt.browser.security.SoftAnalyseManager;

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
		/** What the check found about a download: the key of its soft-analyse info, the app's facts. */
		public String key;
		public String title;
		public String description;
		public String userAgent;
		public String sourceUrl;
		public String packageName;
		public String md5;
		public String iconUrl;
		public String fileName;
		public int status;
		public int flag;
		public long downloadedBytes;

		public SecurityResult(String url, int level, String type) {
			this.url = url;
			this.level = level;
			this.type = type;
		}
	}

	/** Receives the verdict of a download's security check (null when nothing is known). */
	public interface SecurityCallback {
		void onSecurityResult(SecurityResult result, boolean fromCache);

		void onDetach();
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

	/** The analysis kept for a checked download (SoftAnalyseManager's record), or null. */
	public SoftAnalyseInfo getSoftAnalyseInfo(String key) {
		return SoftAnalyseManager.getInstance().getInfo(key);
	}

	/**
	 * Looks up the verdict known for a download (by its address, else the address it was asked
	 * for, else its page) and hands it to the callback, at once when sync, else posted to the main
	 * thread; null when none is known.
	 */
	public void checkSecurity(String downloadUrl, String pageUrl, String url, int type, final SecurityCallback callback,
			boolean sync) {
		SecurityResult r = getSecurityResult(downloadUrl);
		if (r == null)
			r = getSecurityResult(url);
		if (r == null && !TextUtils.isEmpty(pageUrl))
			r = getSecurityResult(pageUrl);
		if (r != null && r.key == null)
			r.key = r.url;
		final SecurityResult result = r;
		if (callback == null)
			return;
		if (sync) {
			callback.onSecurityResult(result, result != null);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.onSecurityResult(result, result != null);
				}
			});
		}
	}

}
