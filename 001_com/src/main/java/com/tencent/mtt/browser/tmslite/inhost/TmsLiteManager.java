/*
 * One loader is built for the module's jar and class. getInterface asks it for the module under
 * the loader's lock, and isInstalled is true whenever that returns non-null.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import com.tencent.mtt.browser.module.ModuleLoader;

/**
 * Loads the security-scan module (TmsliteInterfaceImpl.getInstance) and tells whether it is there.
 */
public class TmsLiteManager {
	static final String JAR_NAME = "com.tencent.mtt.tmslite.jar";
	static final String CLASS_NAME = "com.tencent.mtt.browser.tmslite.outhost.TmsliteInterfaceImpl";

	private static final ModuleLoader<ITmsliteInterface> loader = new ModuleLoader<ITmsliteInterface>(JAR_NAME,
			CLASS_NAME);

	public static ITmsliteInterface getInterface() {
		synchronized (loader) {
			return loader.accessInterface();
		}
	}

	public static boolean isInstalled() {
		return getInterface() != null;
	}
}
