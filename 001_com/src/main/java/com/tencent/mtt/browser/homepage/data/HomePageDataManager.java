package com.tencent.mtt.browser.homepage.data;

import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Home page values sent with feeds requests, and settings the server pushes with the tab check
 * (kept in HomeSettings). Setting "refresh_mode": 0 plain, other values let the list refresh by
 * itself, 4 on every show.
 */
public class HomePageDataManager {
	private static final HomePageDataManager sInstance = new HomePageDataManager();

	public static HomePageDataManager getInstance() {
		return sInstance;
	}

	/**
	 * JSON of the home page state; the life-service tab adds the user's city.
	 */
	public String getHomepageInfo(boolean lifeTab) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("refreshMode", getRefreshMode());
			if (lifeTab) {
				jobj.put("cityId", HomeSettings.getInstance().getLifeTabUserCityId());
				jobj.put("cityName", HomeSettings.getInstance().getLifeTabUserCityName());
			}
		} catch (Exception e) {
		}
		return jobj.toString();
	}

	public HashMap<String, String> getExtraInfo() {
		HashMap<String, String> extra = new HashMap<String, String>();
		String city = HomeSettings.getInstance().getLifeTabUserCityId();
		if (!TextUtils.isEmpty(city))
			extra.put("lifecity", city);
		return extra;
	}

	public void updateSetting(String key, String value) {
		if (!TextUtils.isEmpty(key))
			HomeSettings.getInstance().setServerSetting(key, value);
	}

	public int getRefreshMode() {
		try {
			return Integer.parseInt(HomeSettings.getInstance().getServerSetting("refresh_mode"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void report(String key) {
		StatManager.getInstance().userBehavior(key);
	}
}
