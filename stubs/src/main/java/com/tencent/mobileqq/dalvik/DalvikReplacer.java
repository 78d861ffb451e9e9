/*
 * Stand-in for com.tencent.mobileqq.dalvik.DalvikReplacer, a native tool that enlarged the
 * Dalvik heap on old devices (below API 11). Nothing like it can run on ART: needReplace answers
 * true only on a Dalvik VM whose heap is below the threshold, and replace changes nothing and
 * returns 0 (no further attempt is scheduled).
 */
package com.tencent.mobileqq.dalvik;

import android.content.Context;

public class DalvikReplacer {

	public static boolean needReplace(long minHeapBytes) {
		String vm = System.getProperty("java.vm.version", "");
		return vm.startsWith("1.") && Runtime.getRuntime().maxMemory() < minHeapBytes;
	}

	public static long replace(Context context, long heapBytes) {
		return 0;
	}
}
