package com.tencent.mtt.external.rqd;

/**
 * Asked by the crash reporter, while it handles a crash, for the text and data to attach and
 * whether to save the report.
 */
public interface IRQDCrashHandleListener {
	void onCrashHandleStart(boolean isNativeCrash);

	String getCrashExtraMessage(boolean isNativeCrash, String processName, String threadName, String crashReason,
			int crashTimeCost, long currentSysTime);

	byte[] getCrashExtraData(boolean isNativeCrash, String processName, String threadName, String crashReason,
			int crashTimeCost, long currentSysTime);

	boolean onCrashSaving(boolean isNativeCrash, String primary, String secondary, String crashThreadName,
			int crashType, long crashTime, String msg, String additionalMsg, String eofMsg);

	boolean onCrashHandleEnd(boolean isNativeCrash);
}
