package com.tencent.mtt.base.utils;

import android.os.Build;

/** Facts of the system the app runs on. */
public class SystemInfoUtils {
	private static final SystemInfoUtils sInstance = new SystemInfoUtils();

	public static SystemInfoUtils getInstance() {
		return sInstance;
	}

	/** The main ABI of the CPU ("arm64-v8a", "x86_64", ...). */
	public String getCpuArch() {
		String[] abis = Build.SUPPORTED_ABIS;
		return abis != null && abis.length > 0 ? abis[0] : System.getProperty("os.arch", "");
	}
}
