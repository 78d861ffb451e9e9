package com.tencent.smtt.export.external;

import android.content.Context;

/**
 * Stand-in for the web engine SDK's native library loader: loads the library by name from the
 * app's library folder (System.loadLibrary), throwing when it is not there.
 */
public class LibraryLoader {
	public static void loadLibrary(Context context, String name) {
		System.loadLibrary(name);
	}
}
