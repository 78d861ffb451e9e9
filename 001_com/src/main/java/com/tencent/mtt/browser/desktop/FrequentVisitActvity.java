package com.tencent.mtt.browser.desktop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mttkankan.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The frequent-visit page the desktop shortcut opens: the most visited pages, at most MAX_ITEMS,
 * which FrequentVisitManager recomputes from the history. The browser's default sites (with the
 * push app that badges each) count as visited from the start.
 */
public class FrequentVisitActvity extends Activity {
	static final int MAX_ITEMS = 8;
	static final String PREFS = "frequent_visit";
	static final String KEY_LIST = "list";
	/** The default sites: their addresses and the push apps that badge them. */
	static final String[] DEFAULT_URLS = { "qb://home", "qb://search", "qb://ext/news", "qb://video", "qb://ext/novel" };
	static final int[] APP_IDS = { 101, 102, 103, 104, 105 };

	private final ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		ArrayList<String> titles = new ArrayList<String>();
		JSONArray items = getList();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null) {
				titles.add(o.optString("title", o.optString("url")));
				urls.add(o.optString("url"));
			}
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position)));
				open.setClass(FrequentVisitActvity.this, MainActivity.class);
				startActivity(open);
				finish();
			}
		});
		setContentView(list);
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The pages the frequent-visit page lists, most visited first. */
	static JSONArray getList() {
		try {
			return new JSONArray(prefs().getString(KEY_LIST, "[]"));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static int[] getAppIDs() {
		return APP_IDS.clone();
	}

	public static String getDefaultUrl(int index) {
		return index >= 0 && index < DEFAULT_URLS.length ? DEFAULT_URLS[index] : "";
	}

	static int defaultIndex(String url) {
		for (int i = 0; url != null && i < DEFAULT_URLS.length; i++) {
			if (DEFAULT_URLS[i].equalsIgnoreCase(url)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isDefaultFrequentUrl(String url) {
		return defaultIndex(url) >= 0;
	}

	public static boolean isDefaultHistory(BookmarkItem item) {
		return item != null && isDefaultFrequentUrl(item.url);
	}

	/** The default site's name (from the frequent titles), or "" for another address. */
	public static String getFrequentNameByUrl(String url) {
		int i = defaultIndex(url);
		String[] names = AppContext.getContext().getResources().getStringArray(R.array.frequent_title_white_list);
		return i >= 0 && i < names.length ? names[i] : "";
	}

	/** Puts the default sites into the history (those missing). */
	public static void addDefaultHistory(boolean withTitles) {
		String[] names = AppContext.getContext().getResources().getStringArray(R.array.frequent_title_white_list);
		for (int i = 0; i < DEFAULT_URLS.length; i++) {
			String title = withTitles && i < names.length ? names[i] : DEFAULT_URLS[i];
			if (HistoryManager.getOrCreateInstance().findEntry(title, DEFAULT_URLS[i]) == null) {
				HistoryManager.getOrCreateInstance().addUrl(title, DEFAULT_URLS[i], 0);
			}
		}
	}

	/** On the first boot the default sites are put into the history once. */
	public static void checkSettingOnFirstBoot() {
		if (!prefs().getBoolean("defaults_added", false)) {
			addDefaultHistory(true);
			prefs().edit().putBoolean("defaults_added", true).apply();
		}
	}

	/**
	 * Recomputes the page's list from the history: the most visited first (the boosted default
	 * sites are items of the history too), at most MAX_ITEMS.
	 */
	public static void updataHistoryList(List<BookmarkItem> boostedDefaults, List<BookmarkItem> history) {
		ArrayList<BookmarkItem> sorted = new ArrayList<BookmarkItem>();
		for (BookmarkItem item : history) {
			if (item != null && item.url != null && !item.deleted) {
				sorted.add(item);
			}
		}
		Collections.sort(sorted, new Comparator<BookmarkItem>() {
			@Override
			public int compare(BookmarkItem a, BookmarkItem b) {
				return b.visitCount - a.visitCount;
			}
		});
		JSONArray out = new JSONArray();
		try {
			for (int i = 0; i < sorted.size() && out.length() < MAX_ITEMS; i++) {
				BookmarkItem item = sorted.get(i);
				out.put(new JSONObject().put("title", item.title == null ? "" : item.title).put("url", item.url));
			}
		} catch (Exception e) {
			return;
		}
		prefs().edit().putString(KEY_LIST, out.toString()).apply();
	}

	/** Whether a default site is on the page's list. */
	public static boolean isExistAppUrl() {
		JSONArray items = getList();
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null && isDefaultFrequentUrl(o.optString("url"))) {
				return true;
			}
		}
		return false;
	}
}
