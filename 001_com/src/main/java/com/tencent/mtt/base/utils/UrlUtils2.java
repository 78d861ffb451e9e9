/*
 * Classifies and rewrites URL strings for the browser, building most predicates on one lowercased,
 * trimmed copy of the URL and on the shared UrlUtils checks. Launch parameters follow the first
 * comma of a URL. launchPart cuts them off, getRawLaunchParam scans them and getLaunchParam
 * decodes the hit, while getLaunchUrl returns the part before that comma. Host matching against
 * TRUSTED_DOMAINS backs both isTrustedDomain and isTrustedUrl. The class keeps no state beyond its
 * constants, so its methods can be called in any order.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.external.qrcode.inhost.QrWifiInfo;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * The browser's own URL rules on top of common UrlUtils: qb:// function URLs, launch parameters
 * (",key=value" pairs after "qb://ext/launch?"), trusted domains and the special schemes.
 */
public class UrlUtils2 {
	public static final String QB_PREFIX = "qb://";
	static final String[] TRUSTED_DOMAINS = { "browser.example" };

	private static String lower(String url) {
		return url == null ? "" : url.trim().toLowerCase(Locale.US);
	}

	public static boolean isQbUrl(String url) {
		return lower(url).startsWith(QB_PREFIX);
	}

	/** A qb:// URL without query, fragment and trailing slash, in lower case. */
	public static String normalizeQbUrl(String url) {
		String u = lower(url);
		int cut = u.indexOf('?');
		if (cut >= 0) u = u.substring(0, cut);
		cut = u.indexOf('#');
		if (cut >= 0) u = u.substring(0, cut);
		while (u.endsWith("/")) u = u.substring(0, u.length() - 1);
		return u;
	}

	public static String convertToQbUrl(String url) {
		if (url == null || isQbUrl(url)) {
			return url;
		}
		return QB_PREFIX + url.replaceFirst("^[a-zA-Z]+://", "");
	}

	public static boolean isWebUrl(String url) {
		return UrlUtils.isWebUrl(url);
	}

	public static boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return isWebUrl(url) || isQbUrl(url) || UrlUtils.isFileUrl(url);
	}

	public static boolean isRemoteUrl(String url) {
		return isWebUrl(url);
	}

	public static boolean isBrowserSupported(String url) {
		return isValidUrl(url) || lower(url).startsWith("about:") || lower(url).startsWith("data:") || UrlUtils.isJavascript(url);
	}

	/** Adds http:// to an address typed without a scheme; trims it. */
	public static String fixUrl(String url) {
		if (url == null) {
			return null;
		}
		String u = url.trim();
		if (u.length() > 0 && !u.contains("://")
				&& (!u.contains(":") || u.matches("(?i)^(localhost|[^:/]*\\.[^:/]*):\\d+([/?#].*)?$"))) {
			return "http://" + u;
		}
		return u;
	}

	/**
	 * True whenever fixUrl would change the string, including when the only change is trimming
	 * surrounding whitespace.
	 */
	public static boolean needsUrlFix(String url) {
		return url != null && !url.equals(fixUrl(url));
	}

	public static String normalizeUrl(String url) {
		return fixUrl(url);
	}

	public static String prepareUrl(String url) {
		return UrlUtils.prepareUrl(url);
	}

	/** A server address as a full URL (http:// added when it has no scheme). */
	public static String resolveUrl(String url) {
		return fixUrl(url);
	}

	public static String getDomain(String url) {
		return UrlUtils.getHost(url);
	}

	public static String getTitleFromUrl(String url) {
		String host = UrlUtils.getHost(url);
		return TextUtils.isEmpty(host) ? url : host;
	}

	public static HashMap<String, String> getUrlParams(String url) {
		return UrlUtils.getUrlParam(url);
	}

	public static String getUrlParamValue(String url, String name) {
		return UrlUtils.getUrlParamValue(url, name);
	}

	/** The query value, "" when absent. */
	public static String getQueryValue(String url, String name) {
		String v = getUrlParamValue(url, name);
		return v == null ? "" : v;
	}

	// launch parameters: qb://ext/launch?url=...,key=value,key2=value2
	private static String launchPart(String url) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf(',');
		return q < 0 ? null : url.substring(q + 1);
	}

	public static boolean hasLaunchParams(String url) {
		return launchPart(url) != null;
	}

	public static String getRawLaunchParam(String url, String key) {
		String part = launchPart(url);
		if (part == null || key == null) {
			return null;
		}
		for (String kv : part.split(",")) {
			int eq = kv.indexOf('=');
			// Keys are compared trimmed and case-sensitively, and the first match wins. Entries
			// with no "=", or with "=" as their first character, are skipped. The value comes back
			// still encoded.
			if (eq > 0 && key.equals(kv.substring(0, eq).trim())) {
				return kv.substring(eq + 1).trim();
			}
		}
		return null;
	}

	public static String getLaunchParam(String url, String key) {
		String raw = getRawLaunchParam(url, key);
		return raw == null ? null : UrlUtils.decode(raw);
	}

	/** The URL in front of the launch parameters. */
	public static String getLaunchUrl(String url) {
		if (url == null) {
			return null;
		}
		int q = url.indexOf(',');
		return q < 0 ? url : url.substring(0, q);
	}

	public static boolean isTrustedDomain(URL url) {
		return url != null && isTrustedHost(url.getHost());
	}

	private static boolean isTrustedHost(String host) {
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		for (String d : TRUSTED_DOMAINS) {
			// The dot in the suffix test means "a.browser.example" matches but "xbrowser.example"
			// does not.
			if (host.equals(d) || host.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}

	/** A page of a trusted domain (https only when httpsOnly), or any qb:// page. */
	public static boolean isTrustedUrl(String url, boolean httpsOnly) {
		if (isQbUrl(url)) {
			return true;
		}
		if (httpsOnly && !UrlUtils.isHttpsUrl(url)) {
			return false;
		}
		return isTrustedHost(UrlUtils.getHost(url));
	}

	public static boolean checkPageUrl(String url) {
		return isWebUrl(url) && !TextUtils.isEmpty(UrlUtils.getHost(url));
	}

	public static boolean checkImageUrl(String url) {
		return isWebUrl(url) || lower(url).startsWith("data:image/");
	}

	public static boolean isDownloadUrl(String url) {
		String path = lower(url);
		int q = path.indexOf('?');
		// Only the query is removed before the extension test, and the comparison is
		// case-insensitive through lower.
		if (q >= 0) path = path.substring(0, q);
		return path.endsWith(".apk") || path.endsWith(".zip") || path.endsWith(".rar") || path.endsWith(".exe");
	}

	public static boolean isThunderUrl(String url) {
		return lower(url).startsWith("thunder://");
	}

	public static boolean isSpecialDownloadUrl(String url) {
		String u = lower(url);
		return isThunderUrl(url) || u.startsWith("ed2k://") || u.startsWith("magnet:") || u.startsWith("ftp://");
	}

	public static boolean isDownloadPluginUrl(String url) {
		return lower(url).startsWith("qb://plugin/download");
	}

	public static boolean isExternalSearchUrl(String url) {
		return lower(url).startsWith("qb://search");
	}

	public static boolean isFunctionUrl(String url) {
		String u = lower(url);
		return u.startsWith("qb://function") || u.startsWith("qb://filesystem") || u.startsWith("qb://bookmark")
				|| u.startsWith("qb://history") || u.startsWith("qb://setting") || u.startsWith("qb://download");
	}

	public static boolean isCurrentWindowUrl(String url) {
		// The raw, undecoded value must be exactly "1"; a URL without launch parameters is
		// rejected first.
		return hasLaunchParams(url) && "1".equals(getRawLaunchParam(url, "current"));
	}

	public static boolean isWindowlessUrl(String url) {
		return isFunctionUrl(url) || isModuleUrl(url) || isSystemActionUrl(url);
	}

	public static boolean isModuleUrl(String url) {
		return lower(url).startsWith("qb://module");
	}

	public static boolean isExtensionUrl(String url) {
		return lower(url).startsWith("qb://ext/");
	}

	public static boolean isReadUrl(String url) {
		return lower(url).startsWith("qb://ext/read");
	}

	public static boolean isMarketUrl(String url) {
		return lower(url).startsWith("qb://market") || UrlUtils.isMarketUrl(url);
	}

	public static boolean isInternalUrl(String url) {
		return isQbUrl(url) || lower(url).startsWith("about:") || UrlUtils.isFileUrl(url);
	}

	public static boolean isEngineMessageUrl(String url) {
		return lower(url).startsWith("qb://engine");
	}

	public static boolean isTaskUrl(String url) {
		return lower(url).startsWith("qb://task");
	}

	public static boolean isSystemActionUrl(String url) {
		return UrlUtils.isTelUrl(url) || UrlUtils.isSmsUrl(url) || UrlUtils.isMailUrl(url) || UrlUtils.isMmsUrl(url);
	}

	/** An app's own scheme (not the web, qb://, file or a system action). */
	public static boolean isExternalAppUrl(String url) {
		String scheme = UrlUtils.getSchema(url);
		if (TextUtils.isEmpty(scheme)) {
			return false;
		}
		return !isWebUrl(url) && !isQbUrl(url) && !UrlUtils.isFileUrl(url) && !isSystemActionUrl(url)
				&& !UrlUtils.isJavascript(url) && !lower(url).startsWith("about:") && !lower(url).startsWith("data:");
	}

	public static boolean isDeviceBindUrl(String url) {
		return lower(url).startsWith("qb://bind");
	}

	public static boolean isWifiQrcodeUrl(String url) {
		// Unlike the prefix checks built on lower, this one is case-sensitive and does not trim.
		return url != null && url.startsWith("WIFI:");
	}

	/** "WIFI:T:WPA;S:name;P:secret;H:true;;" into its fields; null when it is no Wi-Fi code. */
	public static QrWifiInfo parseWifiInfo(String url) {
		if (!isWifiQrcodeUrl(url)) {
			return null;
		}
		QrWifiInfo info = new QrWifiInfo();
		// After the five-character "WIFI:" prefix, fields split on semicolons that are not
		// preceded by a backslash. The empty piece from ";;" has no colon and is skipped, as are
		// keys other than S, P, T and H.
		for (String part : url.substring(5).split("(?<!\\\\);")) {
			int c = part.indexOf(':');
			if (c <= 0) continue;
			String k = part.substring(0, c);
			// Backslash escapes of ; , : \ and " are undone, so "S:a\;b" yields the SSID "a;b".
			String v = part.substring(c + 1).replaceAll("\\\\([;,:\\\\\"])", "$1");
			if ("S".equals(k)) info.ssid = v;
			else if ("P".equals(k)) info.password = v;
			else if ("T".equals(k)) info.encryption = v;
			else if ("H".equals(k)) info.hidden = "true".equalsIgnoreCase(v);
		}
		// A code with no SSID is treated the same as a string that is not a Wi-Fi code.
		return TextUtils.isEmpty(info.ssid) ? null : info;
	}

	/** A file:// or content:// URL, or an intent with a MIME type the browser does not render. */
	public static boolean isLocalFileIntent(String url, String type) {
		String u = lower(url);
		boolean local = u.startsWith("file://") || u.startsWith("content://") || u.startsWith("/");
		// A path starting with "/" counts as local too. A null type is accepted, and only types
		// starting with "text/html" are excluded.
		return local && (type == null || !type.startsWith("text/html"));
	}

	/** Hands an http(s) URL to another app that can view it; false when none can. */
	public static boolean openHttpUrl(Context context, String url) {
		if (!isWebUrl(url)) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving first turns the no-viewer case into a false return without attempting a start.
		// NEW_TASK lets a non-Activity context start the intent.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/** 2 for the home page (qb://home), 1 for other qb:// pages, 0 for everything else. */
	public static int getUrlType(String url) {
		if (!isQbUrl(url)) {
			return 0;
		}
		return normalizeQbUrl(url).startsWith("qb://home") ? 2 : 1;
	}

	/** A qb:// page the browser draws itself (home, function and extension pages). */
	public static boolean isSpecialQbUrl(String url) {
		return isQbUrl(url) && (getUrlType(url) == 2 || isFunctionUrl(url) || isExtensionUrl(url));
	}

	/** A page that does not come from the network. */
	public static boolean isLocalUrl(String url) {
		return isInternalUrl(url) || lower(url).startsWith("content://");
	}
}
