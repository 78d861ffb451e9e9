package com.tencent.mtt.browser.update.tools;

/**
 * The binary patcher of the incremental update, in the native library "bspatch". When the library
 * cannot be loaded, unavailable is set and updates fall back to the full package.
 */
public class BSPatch {
	public static boolean unavailable = false;

	static {
		try {
			System.loadLibrary("bspatch");
		} catch (Throwable e) {
			unavailable = true;
		}
	}

	/** Writes newPath from oldPath and the patch; 0 on success. */
	public static native int applyPatch(String oldPath, String newPath, String patchPath);
}
