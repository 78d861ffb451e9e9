package com.tencent.mtt.browser.share;

/**
 * Sending pages between the user's devices (fast spread).
 */
public class FastSpreadManager {

	/** Where a device-binding or device-list request comes from: the page it was opened from. */
	public static class OpenTransition {
		public int from;
		public String url;

		public OpenTransition(int from, String url) {
			this.from = from;
			this.url = url;
		}
	}
}
