package com.tencent.common.utils;

import android.os.Build;

/**
 * CPU facts for the native players. Types: 6 ARMv6, 9 ARMv7 without NEON, 17 ARMv7 with NEON,
 * 18 ARM64, 33 x86, -2 unknown.
 */
public class CpuInfoUtils {

	public static int getCpuCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static int getCPUType() {
		String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
		if (abi == null) {
			return -2;
		}
		if (abi.startsWith("arm64")) {
			return 18;
		} else if (abi.startsWith("armeabi-v7a")) {
			return 17;
		} else if (abi.startsWith("armeabi")) {
			return 6;
		} else if (abi.startsWith("x86")) {
			return 33;
		}
		return -2;
	}
}
