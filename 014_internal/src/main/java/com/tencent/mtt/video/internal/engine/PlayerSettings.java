package com.tencent.mtt.video.internal.engine;

/** Player options the decoder plug-in reads. */
public class PlayerSettings
{
	private static PlayerSettings instance;
	private boolean naluEnabled = true;

	public static synchronized PlayerSettings getInstance()
	{
		if (instance == null) {
			instance = new PlayerSettings();
		}
		return instance;
	}

	/** Whether the hardware decoder may be fed NAL units. */
	public boolean isNaluEnabled()
	{
		return naluEnabled;
	}

	public void setNaluEnabled(boolean enabled)
	{
		naluEnabled = enabled;
	}
}
