package com.tencent.mtt.boot.browser;

/**
 * Groups the open types of page requests. Open types of other apps' requests: 1 a page asked for
 * by another app, 6 an outside launch, 12 an app with its own id, 32 a page with a way back to
 * the caller. Internal ones come from the browser's own pages: 0, 7, 13, 14, 26, 27, 33.
 */
public class OpenTypeHelper {

	public static boolean isExternalOpenType(byte openType) {
		return openType == 1 || openType == 6 || openType == 12 || openType == 32;
	}

	public static boolean isInternalOpenType(byte openType) {
		return openType == 0 || openType == 7 || openType == 13 || openType == 14 || openType == 26
				|| openType == 27 || openType == 33;
	}
}
