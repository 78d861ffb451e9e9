package com.tencent.mtt.base.utils;

import com.tencent.mtt.base.wup.WupConfig;

/** The ids the app sends in headers and requests. */
public class ClientIdProvider {
	public static String getClientId() {
		return WupConfig.getInstance().getGuid();
	}

	public static String getDeviceId() {
		return DeviceUtils.getImei();
	}

	/** Q-UA2: the client's product, version, platform and device, as key=value pairs. */
	public static String getQua2() {
		return "QV=3&PL=ADR&PR=" + UserAgentUtils2.getBuildType() + "&PB=GE&VE=B5&VN=6.7.0.2425&CO=AMTT&RL="
				+ DeviceUtils.getDisplayWidth() + "*" + DeviceUtils.getDisplayHeight() + "&MO=" + DeviceUtils.getDeviceModel()
				+ "&OS=" + android.os.Build.VERSION.RELEASE + "&API=" + DeviceUtils.getSdkVersion() + "&LCID=" + UserAgentUtils2.getLcId();
	}
}
