package com.tencent.mtt.browser.file;

import android.content.Context;
import android.content.Intent;

/** Tells other windows, by broadcast inside the app, what a file page did (renamed a file, ...). */
public class FileResultBroadcaster
{
	public static final String ACTION = "com.tencent.mttkankan.action.FILE_RESULT";

	public static void send(Context context, Intent result) {
		if (context == null || result == null)
			return;
		Intent intent = new Intent(result);
		intent.setAction(ACTION);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
