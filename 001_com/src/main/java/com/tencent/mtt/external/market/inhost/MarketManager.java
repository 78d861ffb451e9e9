package com.tencent.mtt.external.market.inhost;

import android.util.SparseArray;

import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.module.ModuleLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Loads the app-market part (its entry class through getInstance) and reads the market's data
 * of a download: a market task keeps it in its extra data as a JSON object from field number to
 * text (0 the package, 8 the source, 12 the new address, 13 the size).
 */
public class MarketManager extends ModuleLoader<IQQMarketInterface> {
	static final String JAR_NAME = "com.tencent.mtt.market.jar";
	static final String CLASS_NAME = "com.tencent.mtt.external.market.QQMarketInterfaceImpl";

	private static MarketManager instance;

	private MarketManager() {
		super(JAR_NAME, CLASS_NAME);
	}

	public static synchronized MarketManager getInstance() {
		if (instance == null) {
			instance = new MarketManager();
		}
		return instance;
	}

	/** The market part, or null when it cannot be loaded. */
	public synchronized IQQMarketInterface getMarketInterface() {
		return accessInterface();
	}

	/** The market's fields of the task; empty for a task without them. */
	public static SparseArray<String> getMarketInfo(DownloadTask2 task) {
		SparseArray<String> info = new SparseArray<String>();
		String data = task == null ? null : task.getExtraData();
		if (data == null || data.length() == 0) {
			return info;
		}
		try {
			JSONObject o = new JSONObject(data);
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				info.put(Integer.parseInt(key), o.optString(key));
			}
		} catch (JSONException e) {
		} catch (NumberFormatException e) {
		}
		return info;
	}
}
