/*
 * Resolves a video url by following redirects by hand, one request per hop, and records the final
 * answer's status, type and length in a SnifferResult. A request is cancelled by marking its url
 * in a shared set. sniff clears any old mark when it starts, and returns null instead of the
 * result if a mark appears before it ends.
 */
package com.tencent.mtt.video.internal.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the real address of a video url: follows its redirects (at most MAX_REDIRECTS) with the
 * page's user agent, cookie-free when private, and referer, and reads the media's type and size.
 * A request removed while it runs gives no result.
 */
public class UrlSnifferManager
{
	static final int MAX_REDIRECTS = 8;

	private static UrlSnifferManager instance;
	private final Set<String> cancelled = new HashSet<String>();

	public static synchronized UrlSnifferManager getInstance()
	{
		if (instance == null) {
			instance = new UrlSnifferManager();
		}
		return instance;
	}

	/** Drops an earlier, still running request for the url. */
	public void removeRequest(String url)
	{
		synchronized (cancelled) {
			cancelled.add(url);
		}
	}

	private boolean takeCancelled(String url)
	{
		synchronized (cancelled) {
			return cancelled.remove(url);
		}
	}

	public SnifferResult sniff(String url, String userAgent, boolean privateBrowsing, String referer)
	{
		// Clearing the mark first keeps a cancel meant for an earlier request from dropping this
		// one.
		takeCancelled(url);
		SnifferResult result = new SnifferResult(url);
		String current = url;
		try {
			// Makes at most MAX_REDIRECTS + 1 requests: the first plus 8 redirects. If the last
			// answer is still a redirect, the loop ends with realUrl unset, so isSuccess is false.
			for (int i = 0; current != null && i <= MAX_REDIRECTS; i++) {
				URLConnection opened = new URL(current).openConnection();
				if (!(opened instanceof HttpURLConnection)) {
					result.realUrl = null;
					break;
				}
				HttpURLConnection conn = (HttpURLConnection) opened;
				conn.setInstanceFollowRedirects(false);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (userAgent != null) {
					conn.setRequestProperty("User-Agent", userAgent);
				}
				if (!TextUtils.isEmpty(referer)) {
					conn.setRequestProperty("Referer", referer);
				}
				if (privateBrowsing) {
					conn.setRequestProperty("private-browsing-enabled", "true");
				}
				// Asking for bytes=0- lets servers that serve ranges answer with Content-Range,
				// which carries the full size.
				conn.setRequestProperty("Range", "bytes=0-");
				try {
					int code = conn.getResponseCode();
					String location = conn.getHeaderField("Location");
					if (code >= 300 && code < 400 && location != null) {
						// Location may be relative, so it is resolved against the current url.
						current = new URL(new URL(current), location).toString();
						result.redirectCount++;
						continue;
					}
					result.httpStatus = code;
					result.realUrl = current;
					result.contentType = conn.getContentType();
					String range = conn.getHeaderField("Content-Range");
					// From "bytes 0-999/5000", the text after the last slash gives 5000; a "*"
					// total falls back to Content-Length. A number that won't parse leaves
					// contentLength at -1 through the catch.
					if (range != null && range.lastIndexOf('/') > 0 && !range.endsWith("*")) {
						result.contentLength = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
					} else {
						result.contentLength = conn.getContentLength();
					}
					break;
				} finally {
					conn.disconnect();
				}
			}
		} catch (IOException e) {
			result.realUrl = null;
		} catch (NumberFormatException e) {
			result.contentLength = -1;
		}
		return takeCancelled(url) ? null : result;
	}
}
