/*
 * Holds three process-wide switches on one lazily made instance: offline cache on, mobile data off
 * and system player on by default. Only getInstance is synchronized; the setters and getters are
 * plain field access with no locking.
 */
package com.tencent.mtt.video.internal.engine;

/** The video part's switches: offline cache, cache over mobile data, system player fallback. */
public class SniffConfig
{
	private static SniffConfig instance;
	private boolean cacheEnabled = true;
	private boolean mobileNetworkAllowed = false;
	private boolean systemPlayerEnabled = true;

	/**
	 * The first call from any thread makes the single instance; later calls return that same
	 * object.
	 */
	public static synchronized SniffConfig getInstance()
	{
		if (instance == null) {
			instance = new SniffConfig();
		}
		return instance;
	}

	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean enabled)
	{
		cacheEnabled = enabled;
	}

	public boolean isMobileNetworkAllowed()
	{
		return mobileNetworkAllowed;
	}

	public void setMobileNetworkAllowed(boolean allowed)
	{
		mobileNetworkAllowed = allowed;
	}

	public boolean isSystemPlayerEnabled()
	{
		return systemPlayerEnabled;
	}

	public void setSystemPlayerEnabled(boolean enabled)
	{
		systemPlayerEnabled = enabled;
	}
}
