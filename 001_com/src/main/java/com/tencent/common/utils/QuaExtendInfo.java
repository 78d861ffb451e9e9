package com.tencent.common.utils;

/** Extra facts for the client id: the channel that last launched the app. */
public class QuaExtendInfo {

	private static volatile String sCurrentREF;

	public static void setCurrentREF(String ref) {
		sCurrentREF = ref;
	}

	public static String getCurrentREF() {
		return sCurrentREF;
	}
}
