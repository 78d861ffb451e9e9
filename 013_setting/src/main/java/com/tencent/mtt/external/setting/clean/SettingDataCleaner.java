package com.tencent.mtt.external.setting.clean;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;

/**
 * The browsing traces the settings part keeps itself, removed by "clear all data": the safety
 * records of the pages visited (danger and shop pages seen, hosts the user chose to trust).
 */
public class SettingDataCleaner {
	private static final SettingDataCleaner instance = new SettingDataCleaner();

	public static SettingDataCleaner getInstance() {
		return instance;
	}

	public void clear() {
		EditorUtils.commit(MultiProcPrefs.getSharedPreferences(AppContext.getContext(), "safety_records", 0).edit().clear());
	}
}
