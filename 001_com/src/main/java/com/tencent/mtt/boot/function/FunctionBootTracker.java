package com.tencent.mtt.boot.function;

/** Where the function window being opened was asked for: from outside (an intent) or from within the browser. */
public class FunctionBootTracker {
	public enum BootSource {
		EXTERNAL, INTERNAL
	}

	private static FunctionBootTracker sInstance;
	public BootSource bootSource = BootSource.EXTERNAL;

	public static synchronized FunctionBootTracker getInstance() {
		if (sInstance == null) {
			sInstance = new FunctionBootTracker();
		}
		return sInstance;
	}
}
