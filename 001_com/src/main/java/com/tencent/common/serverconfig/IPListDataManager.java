package com.tencent.common.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The server lists by key (server type or network fingerprint), kept in memory and saved to the
 * preferences file "wup_ip_list" by {@link #saveServerList()}. Servers that failed are disabled
 * for this run.
 */
public class IPListDataManager {

	private static final String PREFS = "wup_ip_list";
	private static IPListDataManager sInstance;
	private static final Set<String> sDisabled = new HashSet<String>();

	private final SharedPreferences mPrefs;
	private final HashMap<String, ArrayList<String>> mLists = new HashMap<String, ArrayList<String>>();

	private IPListDataManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (String key : mPrefs.getAll().keySet()) {
			String value = mPrefs.getString(key, "");
			ArrayList<String> list = new ArrayList<String>();
			if (value.length() > 0) {
				list.addAll(Arrays.asList(value.split("\n")));
			}
			mLists.put(key, list);
		}
	}

	public static synchronized IPListDataManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new IPListDataManager(context);
		}
		return sInstance;
	}

	public synchronized void updateServerList(String key, ArrayList<String> servers) {
		if (key != null) {
			mLists.put(key, servers == null ? new ArrayList<String>() : new ArrayList<String>(servers));
		}
	}

	/** A copy of the list under the key; empty when there is none. */
	public synchronized ArrayList<String> getServerList(String key) {
		ArrayList<String> list = mLists.get(key);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	public synchronized void saveServerList() {
		SharedPreferences.Editor editor = mPrefs.edit().clear();
		for (java.util.Map.Entry<String, ArrayList<String>> e : mLists.entrySet()) {
			StringBuilder sb = new StringBuilder();
			for (String s : e.getValue()) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(s);
			}
			editor.putString(e.getKey(), sb.toString());
		}
		editor.apply();
	}

	/** A non-empty server that has not been disabled. */
	public static boolean isWupserverValidate(String server) {
		if (server == null || server.trim().length() == 0) {
			return false;
		}
		synchronized (sDisabled) {
			return !sDisabled.contains(server);
		}
	}

	public static void disableWupserver(String server) {
		if (server != null) {
			synchronized (sDisabled) {
				sDisabled.add(server);
			}
		}
	}

	public static void enableWupserver(String server) {
		synchronized (sDisabled) {
			sDisabled.remove(server);
		}
	}
}
