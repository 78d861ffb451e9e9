/*
 * Builds an intent for MttFunctionActivity that carries the caller's arguments and the window id,
 * and starts it from the given activity.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Starts a function window from a given activity. */
public class FunctionWindowEntry {
	public void startWindow(int windowId, Activity from, Bundle args) {
		Intent intent = new Intent(from, MttFunctionActivity.class);
		if (args != null) {
			intent.putExtras(args);
		}
		// Put after the arguments, so it replaces any window id they carry.
		intent.putExtra(FunctionWindowManager.EXTRA_WINDOW_ID, windowId);
		from.startActivity(intent);
	}
}
