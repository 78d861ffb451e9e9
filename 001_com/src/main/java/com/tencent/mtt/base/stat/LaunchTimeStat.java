package com.tencent.mtt.base.stat;

/** When this process started (the class is loaded at start), for start-up timings. */
public class LaunchTimeStat {
	private static final LaunchTimeStat sInstance = new LaunchTimeStat();

	public final long launchTime = System.currentTimeMillis();

	public static LaunchTimeStat getInstance() {
		return sInstance;
	}
}
