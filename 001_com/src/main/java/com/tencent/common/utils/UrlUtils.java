package com.tencent.common.utils;

import android.webkit.URLUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * URL rules: scheme tests, host and path parts, query parameters, and the app's own prefixes.
 * The host is the part between "scheme://" and the first '/', '?' or '#', without user info or
 * port, lower-cased.
 */
public class UrlUtils {

	/** Prefix of a cached security page: the rest is the cache id. */
	public static final String SECURITY_CACHE_PREFIX = "mttsecuritycache://";
	/** Prefix of a security-check file page: the rest is the file id. */
	public static final String SECURITY_FILE_PREFIX = "mttsecurityfile://";
	/** Old launch scheme that wraps a real address: mttbrowser://url=... */
	public static final String DEPRECATED_PREFIX = "mttbrowser://";

	private static boolean startsWithIgnoreCase(String s, String prefix) {
		return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean isEmptyUrl(String url) {
		return url == null || url.trim().length() == 0;
	}

	public static boolean isHttpUrl(String url) {
		return startsWithIgnoreCase(url, "http://");
	}

	public static boolean isHttpsUrl(String url) {
		return startsWithIgnoreCase(url, "https://");
	}

	/** An http or https address with a host. */
	public static boolean isWebUrl(String url) {
		return (isHttpUrl(url) || isHttpsUrl(url)) && !StringUtils.isEmpty(getHost(url));
	}

	public static boolean isFileUrl(String url) {
		return startsWithIgnoreCase(url, "file://");
	}

	public static boolean isJavascript(String url) {
		return startsWithIgnoreCase(url, "javascript:");
	}

	public static boolean isTelUrl(String url) {
		return startsWithIgnoreCase(url, "tel:");
	}

	public static boolean isWtaiUrl(String url) {
		return startsWithIgnoreCase(url, "wtai://");
	}

	public static boolean isSmsUrl(String url) {
		return startsWithIgnoreCase(url, "sms:") || startsWithIgnoreCase(url, "smsto:");
	}

	public static boolean isMmsUrl(String url) {
		return startsWithIgnoreCase(url, "mms://");
	}

	public static boolean isRtspUrl(String url) {
		return startsWithIgnoreCase(url, "rtsp://");
	}

	public static boolean isMailUrl(String url) {
		return startsWithIgnoreCase(url, "mailto:");
	}

	public static boolean isMarketUrl(String url) {
		return startsWithIgnoreCase(url, "market://") || startsWithIgnoreCase(url, "android-market://");
	}

	/** An app-store address that another app handles (market or tmast). */
	public static boolean isSpecialUrl(String url) {
		return isMarketUrl(url) || startsWithIgnoreCase(url, "tmast://");
	}

	public static boolean isSecurityCacheUrl(String url) {
		return startsWithIgnoreCase(url, SECURITY_CACHE_PREFIX);
	}

	public static boolean isSecurityFileUrl(String url) {
		return startsWithIgnoreCase(url, SECURITY_FILE_PREFIX);
	}

	public static boolean isDeprecatedSechema(String url) {
		return startsWithIgnoreCase(url, DEPRECATED_PREFIX);
	}

	/** The lower-cased scheme before ':', or null when there is none. */
	public static String getSchema(String url) {
		if (url == null) {
			return null;
		}
		int colon = url.indexOf(':');
		if (colon <= 0) {
			return null;
		}
		String scheme = url.substring(0, colon);
		for (int i = 0; i < scheme.length(); i++) {
			char c = scheme.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
				return null;
			}
		}
		int p = colon + 1;
		while (p < url.length() && Character.isDigit(url.charAt(p))) {
			p++;
		}
		if (p > colon + 1 && p < url.length() && url.charAt(p) == '/') {
			return null;
		}
		return scheme.toLowerCase(Locale.US);
	}

	/** Index where the authority starts (after "scheme://"), or 0 when there is no "://". */
	private static int authorityStart(String url) {
		int sep = url.indexOf("://");
		if (sep < 0) {
			return 0;
		}
		String scheme = url.substring(0, sep);
		return scheme.indexOf('/') >= 0 || scheme.indexOf('?') >= 0 ? 0 : sep + 3;
	}

	private static int authorityEnd(String url, int start) {
		int end = url.length();
		for (int i = start; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#' || c == '\\') {
				end = i;
				break;
			}
		}
		return end;
	}

	public static String getHost(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		int start = authorityStart(url);
		String host = url.substring(start, authorityEnd(url, start));
		int at = host.lastIndexOf('@');
		if (at >= 0) {
			host = host.substring(at + 1);
		}
		if (host.startsWith("[")) {
			int close = host.indexOf(']');
			host = close > 0 ? host.substring(0, close + 1) : host;
		} else {
			int colon = host.indexOf(':');
			if (colon >= 0) {
				host = host.substring(0, colon);
			}
		}
		return host.length() == 0 ? null : host.toLowerCase(Locale.US);
	}

	/** What follows the host, without the one '/' right after it; "" when nothing follows. */
	public static String getStringAfterHost(String url) {
		if (url == null) {
			return null;
		}
		int start = authorityStart(url);
		int end = authorityEnd(url, start);
		if (end < url.length() && url.charAt(end) == '/') {
			end++;
		}
		return url.substring(end);
	}

	/** The path after the host without its leading '/', query or anchor. */
	public static String getPath(String url) {
		String after = getStringAfterHost(url);
		if (after == null) {
			return null;
		}
		int cut = after.length();
		int q = after.indexOf('?');
		int h = after.indexOf('#');
		if (q >= 0) {
			cut = q;
		}
		if (h >= 0 && h < cut) {
			cut = h;
		}
		return after.substring(0, cut);
	}

	/** The URL without its anchor; a null URL is malformed. */
	public static String stripAnhcor(String url) throws MalformedURLException {
		if (url == null) {
			throw new MalformedURLException("no url");
		}
		int h = url.indexOf('#');
		return h < 0 ? url : url.substring(0, h);
	}

	public static URL stripQuery(URL url) throws MalformedURLException {
		return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());
	}

	/** The query parameters, raw (not decoded); a later repeat of a name wins. */
	public static HashMap<String, String> getUrlParam(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return map;
		}
		String query = url.substring(q + 1);
		int h = query.indexOf('#');
		if (h >= 0) {
			query = query.substring(0, h);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				map.put(pair, "");
			} else {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	public static String getUrlParamValue(String url, String name) {
		return getUrlParam(url).get(name);
	}

	/** A parameter of an internal qb:// address, raw. */
	public static String getDataFromQbUrl(String url, String name) {
		return getUrlParamValue(url, name);
	}

	/** Appends "name=value" parameters, with '?' or '&' as the URL needs, before any anchor. */
	public static String addParamsToUrl(String url, String params) {
		if (url == null || StringUtils.isEmpty(params)) {
			return url;
		}
		String anchor = "";
		int h = url.indexOf('#');
		if (h >= 0) {
			anchor = url.substring(h);
			url = url.substring(0, h);
		}
		char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
		return sep == 0 ? url + params + anchor : url + sep + params + anchor;
	}

	public static String deleteHttpPrefix(String url) {
		if (isHttpUrl(url)) {
			return url.substring(7);
		} else if (isHttpsUrl(url)) {
			return url.substring(8);
		}
		return url;
	}

	/** Removes "scheme://" and, for the old wrapping scheme, the "url=" after it. */
	public static String deletePrefix(String url) {
		if (url == null) {
			return null;
		}
		int sep = url.indexOf("://");
		if (sep < 0) {
			return url;
		}
		String rest = url.substring(sep + 3);
		if (isDeprecatedSechema(url) && startsWithIgnoreCase(rest, "url=")) {
			rest = rest.substring(4);
		}
		return rest;
	}

	/** Removes the app's own security-page prefixes; other URLs come back unchanged. */
	public static String deleteCustomPrefix(String url) {
		if (isSecurityCacheUrl(url)) {
			return url.substring(SECURITY_CACHE_PREFIX.length());
		} else if (isSecurityFileUrl(url)) {
			return url.substring(SECURITY_FILE_PREFIX.length());
		}
		return url;
	}

	/** Trims the address and gives it "http://" when it has no scheme. */
	public static String prepareUrl(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		if (url.length() > 0 && !url.contains("://") && getSchema(url) == null) {
			url = "http://" + url;
		}
		return url;
	}

	/** The number of a tel: or wtai://wp/mc; address, or null. */
	public static String getTelUrl(String url) {
		if (isTelUrl(url)) {
			return url.substring(4);
		}
		if (isWtaiUrl(url)) {
			int semi = url.indexOf(';');
			return semi >= 0 ? url.substring(semi + 1) : null;
		}
		return null;
	}

	/** The address part of a mailto: URL, without its query; null when there is none. */
	public static String getMailUrl(String url) {
		if (!isMailUrl(url)) {
			return null;
		}
		String rest = url.substring(7);
		int q = rest.indexOf('?');
		if (q >= 0) {
			rest = rest.substring(0, q);
		}
		return rest.length() == 0 ? null : rest;
	}

	public static String guessFileName(String url, String contentDisposition, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	/** The IP address the URL's host resolves to, or null. */
	public static String getDomainIp(String url) {
		String host = getHost(url);
		if (host == null) {
			return null;
		}
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public static String encode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String escape(String s) {
		return encode(s);
	}

	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
