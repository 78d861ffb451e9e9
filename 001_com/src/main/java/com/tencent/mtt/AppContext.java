package com.tencent.mtt;

import android.content.Context;

/**
 * Holds the application context. MttApplication sets {@link #context} in its constructor, before
 * any other code runs.
 */
public class AppContext {

	public static Context context;

	public static Context getContext() {
		return context;
	}

	public static Context getAppContext() {
		return context;
	}

	public static Context getInstance() {
		return context;
	}

	public static Context get() {
		return context;
	}
}
