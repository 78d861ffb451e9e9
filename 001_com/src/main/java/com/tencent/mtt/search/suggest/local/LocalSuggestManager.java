/*
 * Finds installed launcher apps whose label contains the typed text. load() builds a new list and
 * swaps it in with one write to the volatile field, so a search() on another thread sees either
 * the old list or the new one whole, never a half-built one.
 */
package com.tencent.mtt.search.suggest.local;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Local suggestions: the launcher apps of this device whose label contains the typed text (case
 * ignored), at most MAX_RESULTS. load() reads the app list; search() sees the last loaded list.
 */
public class LocalSuggestManager {
	static final int MAX_RESULTS = 3;

	private volatile List<LocalSuggestItem> apps = new ArrayList<LocalSuggestItem>();

	public void load() {
		List<LocalSuggestItem> list = new ArrayList<LocalSuggestItem>();
		try {
			PackageManager pm = AppContext.getContext().getPackageManager();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
				if (info.activityInfo == null || AppContext.getContext().getPackageName().equals(info.activityInfo.packageName))
					continue;
				CharSequence label = info.loadLabel(pm);
				Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(info.activityInfo.packageName, info.activityInfo.name)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// An app with no label is listed under its package name.
				list.add(new LocalSuggestItem(label == null ? info.activityInfo.packageName : label.toString(), launch));
			}
		} catch (RuntimeException e) {
			// no package list: no local suggestions
		}
		// If the query throws, the list holds whatever was collected before the exception,
		// possibly nothing.
		apps = list;
	}

	public List<LocalSuggestItem> search(String keyword) {
		List<LocalSuggestItem> result = new ArrayList<LocalSuggestItem>();
		if (TextUtils.isEmpty(keyword))
			return result;
		String key = keyword.toLowerCase(Locale.ROOT);
		for (LocalSuggestItem item : apps) {
			if (item.title != null && item.title.toLowerCase(Locale.ROOT).contains(key)) {
				result.add(item);
				// For example, typing "ma" with four matching apps returns the first three, in
				// package-manager order.
				if (result.size() >= MAX_RESULTS)
					break;
			}
		}
		return result;
	}
}
