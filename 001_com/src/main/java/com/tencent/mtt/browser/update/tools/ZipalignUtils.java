package com.tencent.mtt.browser.update.tools;

/**
 * Aligns the entries of a rebuilt package, in the native library "zipalign". When the library
 * cannot be loaded, unavailable is set and updates fall back to the full package.
 */
public class ZipalignUtils {
	public static boolean unavailable = false;

	static {
		try {
			System.loadLibrary("zipalign");
		} catch (Throwable e) {
			unavailable = true;
		}
	}

	/** Writes the aligned copy of in to out; 0 on success. */
	public static native int zipAlign(String in, String out);
}
