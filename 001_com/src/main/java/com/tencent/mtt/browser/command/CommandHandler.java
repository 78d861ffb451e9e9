package com.tencent.mtt.browser.command;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * Runs the browser's debug commands (from a logcmd address or a command bundle): "log_on",
 * "log_off", "log_export" and "capture" for the engine's log and traffic capture.
 */
public class CommandHandler {
	private static CommandHandler sInstance;

	public static synchronized CommandHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CommandHandler();
		}
		return sInstance;
	}

	/** The bundle's "command" value is run. */
	public void handleBundle(Bundle bundle) {
		if (bundle != null) {
			handleCommand(bundle.getString("command"));
		}
	}

	public boolean handleCommand(String command) {
		if (TextUtils.isEmpty(command)) {
			return false;
		}
		BrowserEngine3 engine = BrowserEngine3.getInstance();
		String c = command.trim().toLowerCase();
		if (c.equals("log_on")) {
			engine.setLogEnabled(true);
		} else if (c.equals("log_off")) {
			engine.setLogEnabled(false);
		} else if (c.equals("log_export")) {
			engine.exportLog();
		} else if (c.equals("capture")) {
			engine.startPacketCapture();
		} else {
			return false;
		}
		return true;
	}
}
