package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web engine SDK's wizard (the host's handle on the engine's data): it hands the
 * cookie, cache, form and password calls on to the platform's web view stores. The engine's own
 * extras (DNS cache, connection reuse, log upload, live log) have nothing to act on here.
 */
public class QbTbsWizard {
	private final HashMap<String, String> qCookies = new HashMap<String, String>();
	private boolean logToFile = false;
	private final StringBuilder liveLog = new StringBuilder();

	public String getCookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	public String getCookie(String url, boolean jsConfig) {
		return getCookie(url);
	}

	public void setCookie(URL url, Map<String, List<String>> headers) {
		if (url == null || headers == null) {
			return;
		}
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (e.getKey() != null && e.getKey().equalsIgnoreCase("Set-Cookie") && e.getValue() != null) {
				for (String c : e.getValue()) {
					CookieManager.getInstance().setCookie(url.toString(), c);
				}
			}
		}
	}

	public synchronized void setQCookie(String key, String value) {
		qCookies.put(key, value);
	}

	public synchronized String getQCookie(String key) {
		return qCookies.get(key);
	}

	public Map<String, String> getLocalStroage(String url) {
		return null;
	}

	public void clearCookie(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}

	public void clearCache() {
		WebStorage.getInstance().deleteAllData();
	}

	public void clearDns() {
	}

	@SuppressWarnings("deprecation")
	public void clearFormData(Context context) {
		WebViewDatabase.getInstance(context).clearFormData();
	}

	@SuppressWarnings("deprecation")
	public void clearPasswords(Context context) {
		WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
	}

	public void SmttPermanentPermissions_clearAllPermanentPermission() {
	}

	public void resetSpdySession() {
	}

	public void preConnect(boolean first, String url) {
	}

	public void refreshPlugins(Context context, boolean force) {
	}

	public void refreshJavaCoreApnState() {
	}

	public String getH5FileSystemDir(String url, int type) {
		return null;
	}

	public Object getInputStream(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			String cookie = getCookie(url);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			return c.getInputStream();
		} catch (Exception e) {
			return null;
		}
	}

	public Object getCrashExtraMessage() {
		return "core=" + QbSdk.platformVersion();
	}

	public void setGuidToTbs(byte[] channelId, byte[] key, long q) {
	}

	public synchronized void liveLog(String message) {
		liveLog.append(message).append('\n');
	}

	public String[] getLivelogZipPath() {
		return new String[0];
	}

	public boolean isWritingWebCoreLogToFile() {
		return logToFile;
	}

	public void setWebCoreLogWrite2FileFlag(boolean write) {
		logToFile = write;
	}

	public boolean isUploadingWebCoreLog2Server() {
		return false;
	}

	public void uploadWebCoreLog2Server() {
	}

	public void syncImmediately() {
		CookieManager.getInstance().flush();
	}

	public void ScaleManager_destroy() {
	}

	public void HTML5NotificationPresenter_exitCleanUp() {
	}

	public void pvUploadNotifybyUI() {
	}
}
