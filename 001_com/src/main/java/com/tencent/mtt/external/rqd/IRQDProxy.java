package com.tencent.mtt.external.rqd;

import android.content.Context;

/**
 * The crash reporter of rqd_dynamic.jar as RQDManager uses it.
 */
public interface IRQDProxy {
	void setDeviceId(Context context, String deviceId);

	void initCrashReport(Context context, IRQDCrashHandleListener listener, boolean isBrowserProcess, boolean debug,
			boolean enabled);

	void initNativeCrashReport(Context context, boolean enabled);

	void setCrashID(Context context, String crashId);

	void putUserData(Context context, String key, String value);

	boolean handleCatchException(Thread thread, Throwable throwable, String msg, byte[] extraData);

	/** A debug message for the next crash report. */
	void d(String target, String message);
}
