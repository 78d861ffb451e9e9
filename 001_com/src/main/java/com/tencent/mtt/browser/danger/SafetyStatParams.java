package com.tencent.mtt.browser.danger;

/**
 * The two tags every safety statistic carries: the tip show mode and the Wi-Fi download mode the
 * server set, so that results can be told apart by configuration.
 */
public class SafetyStatParams {
	public static String getMainTag() {
		return String.valueOf(SafetyConfig.getTipShowMode());
	}

	public static String getSubTag() {
		return String.valueOf(SafetyConfig.loadWifiDlMode());
	}
}
