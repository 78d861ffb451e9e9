package com.tencent.mtt.browser.url;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UrlUtils2;

public class UrlPathUtils {
	private static String cachedUrl = "";
	
	public static String getFirstPathSegment(String url) {
		String afterHost = UrlUtils.getStringAfterHost(url);
		if (StringUtils.isEmpty(afterHost)) {
			return "";
		}
		String segment = "";
		// Splits on '/' or '?', so "a/b?c" gives segment 0 "a" and segment 1 "b". If the text
		// begins with '/', segment 0 is the empty string.
		String[] segments = afterHost.split("/|\\?");
		if (segments != null && segments.length > 0) {
			segment = segments[0];
		}
		return segment;
	}
	
	public static String getSecondPathSegment(String url) {
		String afterHost = UrlUtils.getStringAfterHost(url);
		if (StringUtils.isEmpty(afterHost)) {
			return "";
		}
		String segment = "";
		String[] segments = afterHost.split("/|\\?");
		if (segments != null && segments.length > 1) {
			segment = segments[1];
		}
		return segment;	
	}
	
	public static String getQbUrl(String url) {
		int index = url.indexOf("qb://");
		if (index != -1) {
			return url.substring(index);
		}
		return UrlUtils2.convertToQbUrl(url);
	}
}
