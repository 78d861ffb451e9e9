package com.tencent.mtt.boot.browser;

/**
 * Shared constants of the boot path.
 */
public class BootConstants {
	/** Held while the first activity records the previous session's exit. */
	public static final Object exitLock = new Object();
}
