package com.tencent.mtt.external.read.inhost;

import android.text.TextUtils;

/**
 * Tells the reading module's pages apart by url: they live under qb://ext/read; bizid=2 marks
 * the article list of the messenger's public accounts, a channel parameter a feeds channel.
 */
public class ReadUtils
{
	public static final String READ_PREFIX = "qb://ext/read";

	public static boolean isReadUrl(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith(READ_PREFIX);
	}

	public static boolean isReadChannelUrl(String url) {
		return isReadUrl(url) && (url.contains("channel=") || url.contains("mttChannel="));
	}

	public static boolean isWxArticleUrl(String url) {
		return isReadUrl(url) && url.contains("bizid=2");
	}

	public static boolean isInfoReadUrl(String url) {
		return isReadUrl(url) && !url.contains("bizid=2");
	}
}
