/*
 * Stores home page and feeds settings in the preferences inherited from MediaPrefs, one key per
 * value. Every getter returns 0 or an empty string when its key was never written, and every
 * setter writes through EditorUtils.apply. One eagerly built instance is shared through
 * getInstance. Per-tab update times and server settings build their key by appending the tab id or
 * setting name to a fixed prefix.
 */
package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;

public class HomeSettings extends MediaPrefs
{
	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final HomeSettings sInstance = new HomeSettings();

	public static HomeSettings getInstance()
	{
		return sInstance;
	}

	//信息流列表更新的时间
	public long getFeedsTabUpdatedTime(int tabId)
	{
		// Each tab has its own key, e.g. tab 3 reads key_home_feeds_tab_list_updated_time_3; a tab
		// never written reads as 0.
		return preferences.getLong("key_home_feeds_tab_list_updated_time_" + tabId, 0);
	}

	public void setFeedsTabUpdatedTime(int tabId, long time)
	{
		EditorUtils.apply(editor.putLong("key_home_feeds_tab_list_updated_time_" + tabId, time));
	}

	public long getQqMarketClickTime()
	{
		return preferences.getLong("key_home_qqmarket_click_time", 0);
	}

	public void setQqMarketClickTime(long time)
	{
		EditorUtils.apply(editor.putLong("key_home_qqmarket_click_time", time));
	}

	public String getBadPluginMd5()
	{
		// An empty string is returned when no MD5 has been stored.
		return preferences.getString("key_home_feeds_bad_plugin_md5", "");
	}

	public void setBadPluginMd5(String md5)
	{
		EditorUtils.apply(editor.putString("key_home_feeds_bad_plugin_md5", md5));
	}

	public void setFeedsTabInfoVersion(String version)
	{
		EditorUtils.apply(editor.putString("key_home_feeds_tab_info_version", version));
	}

	public String getFeedsTabInfoVersion()
	{
		// An empty string here means no tab info version has been stored yet.
		return preferences.getString("key_home_feeds_tab_info_version", "");
	}

	public String getLastEmojiPackageUrl()
	{
		return preferences.getString("key_home_feeds_last_emoji_package_url", "");
	}

	public void setLastEmojiPackageUrl(String url)
	{
		EditorUtils.apply(editor.putString("key_home_feeds_last_emoji_package_url", url));
	}

	public void setFeedsTabAdReportShowRate(int rate)
	{
		EditorUtils.apply(editor.putInt("key_home_feeds_tab_ad_report_show_rate", rate));
	}

	public int getFeedsTabAdReportShowRate()
	{
		return preferences.getInt("key_home_feeds_tab_ad_report_show_rate", 0);
	}

	public void setFeedsTabAdReportShowTime(int time)
	{
		EditorUtils.apply(editor.putInt("key_home_feeds_tab_ad_report_show_time", time));
	}

	public int getFeedsTabAdReportShowTime()
	{
		return preferences.getInt("key_home_feeds_tab_ad_report_show_time", 0);
	}

	/**
	 * 生活服务tab用户城市ID
	 */
	public void setLifeTabUserCityId(String cityId)
	{
		EditorUtils.apply(editor.putString("key_home_feeds_life_tab_user_city_id", cityId));
	}

	public String getLifeTabUserCityId()
	{
		// An empty string means no city has been saved.
		return preferences.getString("key_home_feeds_life_tab_user_city_id", "");
	}

	/**
	 * 生活服务城市名
	 */
	public void setLifeTabUserCityName(String cityName)
	{
		EditorUtils.apply(editor.putString("key_home_feeds_life_tab_user_city_name", cityName));
	}

	public String getLifeTabUserCityName()
	{
		return preferences.getString("key_home_feeds_life_tab_user_city_name", "");
	}

	/**
	 * 引导入口显示次数
	 */
	public int getGuideEntryShowTime()
	{
		return preferences.getInt("key_home_guide_entry_show_time", 0);
	}

	/**
	 * TopOpInfoManager sets this and the guide open count back to 0 when new top info arrives or
	 * the server clears it.
	 */
	public void setGuideEntryShowTime(int time)
	{
		EditorUtils.apply(editor.putInt("key_home_guide_entry_show_time", time));
	}

	/**
	 * 引导弹出次数
	 */
	public int getGuideOpenTime()
	{
		return preferences.getInt("key_home_guide_open_time", 0);
	}

	public void setGuideOpenTime(int time)
	{
		EditorUtils.apply(editor.putInt("key_home_guide_open_time", time));
	}

	/**
	 * A setting the server sent with the tab check; "report_switch" "1" turns the feeds reports on.
	 */
	public void setServerSetting(String key, String value)
	{
		// The key is prefixed, so setServerSetting("report_switch", "1") writes
		// key_home_feeds_setting_report_switch.
		EditorUtils.apply(editor.putString("key_home_feeds_setting_" + key, value));
	}

	public String getServerSetting(String key)
	{
		return preferences.getString("key_home_feeds_setting_" + key, "");
	}

	public boolean isSwitchOn()
	{
		// An unset key reads as an empty string, so the switch is off until exactly "1" is stored;
		// values such as "true" or " 1" also count as off.
		return "1".equals(getServerSetting("report_switch"));
	}
}
