package com.tencent.mtt.boot.function;

/**
 * State shared by the browser's functions. dayModeState forces the day/night answer of the skin:
 * TRUE forces it, UNSET (set on every skin change) and FALSE leave it to the skin's type.
 */
public class FunctionManager {
	public enum DayModeState {
		UNSET, TRUE, FALSE
	}

	private static FunctionManager sInstance;

	public DayModeState dayModeState = DayModeState.UNSET;

	public static synchronized FunctionManager getInstance() {
		if (sInstance == null) {
			sInstance = new FunctionManager();
		}
		return sInstance;
	}
}
