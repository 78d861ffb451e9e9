package com.tencent.mtt.external.novel.base.chapter;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.external.novel.base.data.NovelSettings;

import java.util.Map;

/**
 * The web pages of a novel module on its server (NovelSettings.getServerUrl): 1 store home, 2
 * search, 3 after-read recommendations, 4 shelf, 5 personal center, 6 a book's page (the book id
 * follows). Pages get the module's app type
 * as a common parameter.
 */
public class NovelUrlManager {
	static final String[] PATHS = { "", "/store", "/search", "/afterread", "/shelf", "/personalcenter", "/book/" };

	final NovelSettings settings;
	final int appType;
	/** The channel the module was opened from (the store's "ch" parameter), "" for none. */
	public String channelId = "";

	public NovelUrlManager(NovelSettings settings, int appType) {
		this.settings = settings;
		this.appType = appType;
	}

	/** The address of a page type, "" for an unknown type. */
	public String getUrl(int type) {
		if (type <= 0 || type >= PATHS.length)
			return "";
		return settings.getServerUrl() + PATHS[type];
	}

	/** Whether the url is the page of the type (with any query). */
	public boolean isUrlOfType(String url, int type) {
		String base = getUrl(type);
		return url != null && base.length() > 0 && (url.equals(base) || url.startsWith(base + "?") || url.startsWith(base + "#")
				|| (base.endsWith("/") && url.length() > base.length() && url.startsWith(base)));
	}

	/** The url with the app type and the given values as query parameters. */
	public String appendCommonParams(String url, Map<String, String> params) {
		if (TextUtils.isEmpty(url))
			return url;
		Uri.Builder b = Uri.parse(url).buildUpon();
		if (Uri.parse(url).getQueryParameter("apptype") == null)
			b.appendQueryParameter("apptype", String.valueOf(appType));
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet())
				b.appendQueryParameter(e.getKey(), e.getValue());
		}
		return b.build().toString();
	}

	/** A page address of the module: a path is taken on the module's server, then common values added. */
	public String buildUrl(String url, Map<String, String> params) {
		if (url != null && url.startsWith("/"))
			url = settings.getServerUrl() + url;
		return appendCommonParams(url, params);
	}
}
