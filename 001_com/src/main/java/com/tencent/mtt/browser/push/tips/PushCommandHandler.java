package com.tencent.mtt.browser.push.tips;

/**
 * Commands for the push service (e.g. {"type":"cmd","info":...} from the server's settings): they
 * travel to the push servant like the browser's state messages, now or with the next pull.
 */
public class PushCommandHandler {
	private static PushCommandHandler sInstance;

	public static synchronized PushCommandHandler getInstance() {
		if (sInstance == null) {
			sInstance = new PushCommandHandler();
		}
		return sInstance;
	}

	public void handleCommand(String command, boolean now) {
		if (command != null && command.length() > 0) {
			PushTipsManager.getInstance().sendMessage(command, now);
		}
	}
}
