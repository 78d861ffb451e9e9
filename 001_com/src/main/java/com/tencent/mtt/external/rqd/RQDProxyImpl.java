/*
 * Adapts IRQDProxy to the static CrashReport API of the crash-reporting SDK: each method hands its
 * arguments to one CrashReport call and returns that call's result where it has one.
 * initCrashReport alone holds logic, registering a CrashHandleCallback whose five methods pass the
 * SDK's arguments unchanged to the given IRQDCrashHandleListener and return its answer to the SDK.
 * The class has no fields, so any instance behaves the same.
 */
package com.tencent.mtt.external.rqd;

import android.content.Context;

import com.tencent.crashreport.CrashHandleCallback;
import com.tencent.crashreport.CrashReport;

/**
 * The entry class of rqd_dynamic.jar: hands RQDManager's calls to the crash-reporting SDK, and the
 * SDK's questions to RQDManager's listener.
 */
public class RQDProxyImpl implements IRQDProxy {

	@Override
	public void setDeviceId(Context context, String deviceId) {
		CrashReport.setDeviceId(deviceId);
	}

	@Override
	public void initCrashReport(Context context, final IRQDCrashHandleListener listener, boolean isBrowserProcess,
			boolean debug, boolean enabled) {
		// When enabled is false the SDK is not initialised by this call and the listener is never
		// registered, so none of the callbacks below can run for it.
		if (!enabled) {
			return;
		}
		// listener must be non-null whenever enabled is true, since every callback below calls it
		// directly while the SDK is handling a crash.
		CrashReport.initCrashReport(context, new CrashHandleCallback() {
			@Override
			public void onCrashHandleStart(boolean isNativeCrash) {
				listener.onCrashHandleStart(isNativeCrash);
			}

			@Override
			public String getCrashExtraMessage(boolean isNativeCrash, String processName, String threadName,
					String crashReason, int crashTimeCost, long currentSysTime) {
				return listener.getCrashExtraMessage(isNativeCrash, processName, threadName, crashReason, crashTimeCost,
						currentSysTime);
			}

			@Override
			public byte[] getCrashExtraData(boolean isNativeCrash, String processName, String threadName,
					String crashReason, int crashTimeCost, long currentSysTime) {
				return listener.getCrashExtraData(isNativeCrash, processName, threadName, crashReason, crashTimeCost,
						currentSysTime);
			}

			@Override
			public boolean onCrashSaving(boolean isNativeCrash, String primary, String secondary,
					String crashThreadName, int crashType, long crashTime, String msg, String additionalMsg,
					String eofMsg) {
				return listener.onCrashSaving(isNativeCrash, primary, secondary, crashThreadName, crashType, crashTime,
						msg, additionalMsg, eofMsg);
			}

			@Override
			public boolean onCrashHandleEnd(boolean isNativeCrash) {
				return listener.onCrashHandleEnd(isNativeCrash);
			}
		}, isBrowserProcess);
	}

	@Override
	public void initNativeCrashReport(Context context, boolean enabled) {
		CrashReport.initNativeCrashReport(context, enabled);
	}

	@Override
	public void setCrashID(Context context, String crashId) {
		CrashReport.setCrashId(crashId);
	}

	@Override
	public void putUserData(Context context, String key, String value) {
		CrashReport.putUserData(key, value);
	}

	@Override
	public boolean handleCatchException(Thread thread, Throwable throwable, String msg, byte[] extraData) {
		// The boolean comes straight from the SDK's handleCatchedException and carries the SDK's
		// meaning.
		return CrashReport.handleCatchedException(thread, throwable, msg, extraData);
	}

	@Override
	public void d(String target, String message) {
		CrashReport.log(target, message);
	}
}
