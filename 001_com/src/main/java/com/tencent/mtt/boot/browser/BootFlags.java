/*
 * Keeps boot options as bits of one static int, persisted through BootSettings' boot flag. The
 * cache starts at -1 and is loaded on the first read or update, then never reread. Setters return
 * early when the bit already matches; otherwise the whole int is written back, and only the
 * snapshot setter also commits.
 */
package com.tencent.mtt.boot.browser;

public class BootFlags {
	
	private static int cachedFlags = -1;
	
	public static void saveFlags() {
		if (cachedFlags >= 0) {
	    	BootSettings.getInstance().setBootFlag(cachedFlags);
		}
	}
	private static void updateFlag(int flag, boolean enabled) {
		if (cachedFlags < 0) {
			cachedFlags = BootSettings.getInstance().getBootFlag();
		}
		if (enabled) {
			cachedFlags |= flag;
		} else {
			cachedFlags &= (~flag);
		}
    	BootSettings.getInstance().setBootFlag(cachedFlags);
    }
	
	public static void setSnapshotValid(boolean option) {
		if (needShowSnapshot() == option) {
			return;
		}
		updateFlag(1, option);
		BootSettings.getInstance().commit();
	}
	
	public static boolean needShowSnapshot() {
		return hasFlag(1);
	}
	
	private static boolean hasFlag(int flag) {
		if (cachedFlags < 0) {
			cachedFlags = BootSettings.getInstance().getBootFlag();
		}
		return (cachedFlags & flag) == flag;
	}
	
	public static void setShowSplash(boolean option) {
		if (isShowSplash() == option) {
			return;
		}
		updateFlag(2, option);
	}
	
	public static boolean isShowSplash() {
		return hasFlag(2);
	}
	public static void setOptionThree(boolean option) {
		if (isOptionThree() == option) {
			return;
		}
		updateFlag(4, option);
	}
	
	public static boolean isOptionThree() {
		return hasFlag(4);
	}

	/**
	 * The whole mask must match: isFlagSet(6) is true only when both bit 2 and bit 4 are set.
	 */
	public static boolean isFlagSet(int flag) {
		return hasFlag(flag);
	}

	public static void clearFlag(int flag) {
		updateFlag(flag, false);
	}
}
