package com.tencent.mtt.browser.share.export.notify;

/**
 * The events of a share: 5 requested, 7 file received, 9 started, 11 completed, 12 failed,
 * 17 the other side finished, 18 the other side sent a file.
 */
public class ShareEvent {
	public static final int REQUESTED = 5;
	public static final int RECEIVED = 7;
	public static final int STARTED = 9;
	public static final int COMPLETED = 11;
	public static final int FAILED = 12;
	public static final int PEER_FINISHED = 17;
	public static final int PEER_SENT = 18;

	/** What an event is about: the shared item's name and path, and an error code (0 none). */
	public static class Info {
		public String name;
		public String path;
		public int code;

		public Info(String name, String path, int code) {
			this.name = name;
			this.path = path;
			this.code = code;
		}
	}
}
