package com.tencent.mtt.browser.setting.prefs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.layer.OpenRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The search engines: which one is in use (setting "key_search_engine"), the address of a search
 * with each, and reading the keyword back out of a search address. Typed text that is no address
 * is searched with the current engine.
 */
public class SearchEngineManager {
	public interface SearchEngineListener {
		void onSearchEngineChanged();
	}

	static final String KEY_ENGINE = "key_search_engine";
	static final String DEFAULT_ENGINE = "baidu-page";
	private static SearchEngineManager sInstance;

	/** Engine type, then the search address the keyword is appended to and the keyword's parameter. */
	private final LinkedHashMap<String, String[]> engines = new LinkedHashMap<String, String[]>();
	private final ArrayList<SearchEngineListener> listeners = new ArrayList<SearchEngineListener>();

	private SearchEngineManager() {
		engines.put("baidu-page", new String[] {"https://www.baidu.com/s?wd=", "wd", "baidu"});
		engines.put("sogou-page", new String[] {"https://www.sogou.com/web?query=", "query", "sogou"});
		engines.put("bing-page", new String[] {"https://www.bing.com/search?q=", "q", "bing"});
	}

	public static synchronized SearchEngineManager getInstance() {
		if (sInstance == null) {
			sInstance = new SearchEngineManager();
		}
		return sInstance;
	}

	public static synchronized boolean isInitialized() {
		return sInstance != null;
	}

	public static String encodeKeyword(String keyword) {
		try {
			return URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return keyword;
		}
	}

	public void addSearchEngineListener(SearchEngineListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public String getCurrentEngine() {
		String e = AppSettings.getInstance().getString(KEY_ENGINE, DEFAULT_ENGINE);
		return engines.containsKey(e) ? e : DEFAULT_ENGINE;
	}

	public void setCurrentEngine(String engineType) {
		if (engines.containsKey(engineType) && !engineType.equals(getCurrentEngine())) {
			AppSettings.getInstance().putString2(KEY_ENGINE, engineType);
			refresh();
		}
	}

	/** The engines to pick from, in the order the picker lists them. */
	public ArrayList<com.tencent.mtt.browser.setting.engine.SearchEngineItem> getSearchEngines() {
		ArrayList<com.tencent.mtt.browser.setting.engine.SearchEngineItem> list =
				new ArrayList<com.tencent.mtt.browser.setting.engine.SearchEngineItem>();
		for (Map.Entry<String, String[]> e : engines.entrySet()) {
			list.add(new com.tencent.mtt.browser.setting.engine.SearchEngineItem(e.getKey(), e.getValue()[2],
					e.getValue()[0]));
		}
		return list;
	}

	public void setSearchEngine(String engineType) {
		setCurrentEngine(engineType);
	}

	public String getCurrentEngineName() {
		return engines.get(getCurrentEngine())[2];
	}

	/** Tells the listeners that the engine in use may have changed. */
	public void refresh() {
		for (SearchEngineListener l : new ArrayList<SearchEngineListener>(listeners)) {
			l.onSearchEngineChanged();
		}
	}

	/** The search address of the engine type, which the encoded keyword is appended to. */
	public String getSearchUrl(String engineType) {
		String[] e = engines.get(engineType);
		return e != null ? e[0] : engines.get(getCurrentEngine())[0];
	}

	/** The engine type whose search address the url is, or null. */
	public String getEngineType(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		for (Map.Entry<String, String[]> e : engines.entrySet()) {
			if (url.startsWith(e.getValue()[0].substring(0, e.getValue()[0].indexOf('?')))) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The keyword of a search address, or null when the url is no search. */
	public String getSearchKeyword(String url) {
		String type = getEngineType(url);
		if (type == null) {
			return null;
		}
		try {
			return Uri.parse(url).getQueryParameter(engines.get(type)[1]);
		} catch (Exception e) {
			return null;
		}
	}

	public String getKeyword(String url) {
		return getSearchKeyword(url);
	}

	public String getSearchWord(String url) {
		return getSearchKeyword(url);
	}

	/** The keyword as typed, without the spaces around it. */
	public String resolveKeyword(String keyword) {
		return keyword == null ? null : keyword.trim();
	}

	public Bitmap getEngineIcon(String engineType) {
		return null;
	}

	public boolean isSearchSuggestEnabled() {
		return AppSettings.getInstance().getBoolean2("key_search_suggest", true);
	}

	/** Engines the server sent. */
	public void updateSearchEngines(Object rsp) {
		refresh();
	}

	/** Opens the address, or searches for the text when it is no address. */
	public void openUrl(String url, byte openType, int windowState, boolean incognito, String pic,
			boolean needBg, String referer) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String u = url.trim();
		if (!u.contains("://") && (u.contains(" ") || !u.contains("."))) {
			u = getSearchUrl(getCurrentEngine()) + encodeKeyword(u);
		}
		Bundle extras = null;
		if (!TextUtils.isEmpty(referer)) {
			extras = new Bundle();
			extras.putString("referer", referer);
		}
		new OpenRequest(u).setOpenType(openType).setRequestType(windowState == 2 ? 2 : 1).setExtras(extras).open();
	}
}
