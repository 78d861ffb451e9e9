/*
 * Stand-in for the crash-reporting SDK's callback: the SDK and its report server are not rebuilt.
 * The SDK asks its callback, in this order, when it handles a crash: onCrashHandleStart, the extra
 * message and data to attach, onCrashSaving (false keeps the report from being written) and
 * onCrashHandleEnd.
 */
package com.tencent.crashreport;

public interface CrashHandleCallback {
	void onCrashHandleStart(boolean isNativeCrash);

	String getCrashExtraMessage(boolean isNativeCrash, String processName, String threadName, String crashReason,
			int crashTimeCost, long currentSysTime);

	byte[] getCrashExtraData(boolean isNativeCrash, String processName, String threadName, String crashReason,
			int crashTimeCost, long currentSysTime);

	boolean onCrashSaving(boolean isNativeCrash, String primary, String secondary, String crashThreadName,
			int crashType, long crashTime, String msg, String additionalMsg, String eofMsg);

	boolean onCrashHandleEnd(boolean isNativeCrash);
}
