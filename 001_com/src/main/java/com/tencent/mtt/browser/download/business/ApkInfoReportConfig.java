package com.tencent.mtt.browser.download.business;

/** How a downloaded apk is identified in the apk report: the md5 of its last checkLength bytes. */
public class ApkInfoReportConfig
{
	private static ApkInfoReportConfig sInstance;

	public int checkLength = 4096;

	public static synchronized ApkInfoReportConfig getInstance() {
		if (sInstance == null)
			sInstance = new ApkInfoReportConfig();
		return sInstance;
	}
}
