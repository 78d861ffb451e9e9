package com.tencent.mtt.base.utils;

import android.os.Build;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.wup.GuidUtils;

/**
 * The client description sent in requests and stat headers. The mask picks its parts: 1 product
 * and version, 2 device, 4 system, 8 screen, 16 network. HeaderUtils and BuildInfoUtils are this
 * class.
 */
public class ClientInfoUtils {
	public static final int PART_PRODUCT = 1;
	public static final int PART_DEVICE = 2;
	public static final int PART_SYSTEM = 4;
	public static final int PART_SCREEN = 8;
	public static final int PART_NETWORK = 16;
	static final String VERSION = "6.7.0.2425";

	/** "key=value" pairs joined by "&", in the order of the mask bits. */
	public static String getClientInfo(int mask) {
		StringBuilder sb = new StringBuilder();
		if ((mask & PART_PRODUCT) != 0) {
			append(sb, "PR", "ADRQB");
			append(sb, "VE", VERSION);
			append(sb, "CH", GuidUtils.getChannelId());
		}
		if ((mask & PART_DEVICE) != 0) {
			append(sb, "MO", Build.MODEL);
			append(sb, "MF", Build.MANUFACTURER);
		}
		if ((mask & PART_SYSTEM) != 0) {
			append(sb, "OS", Build.VERSION.RELEASE);
			append(sb, "API", String.valueOf(Build.VERSION.SDK_INT));
		}
		if ((mask & PART_SCREEN) != 0) {
			append(sb, "RL", DeviceUtils.getDisplayWidth() + "*" + DeviceUtils.getDisplayHeight());
		}
		if ((mask & PART_NETWORK) != 0) {
			append(sb, "NT", Apn.getApnName(Apn.getApnType()));
		}
		return sb.toString();
	}

	public static String getClientInfo() {
		return getClientInfo(PART_PRODUCT | PART_DEVICE | PART_SYSTEM | PART_SCREEN | PART_NETWORK);
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(value == null ? "" : value);
	}
}
