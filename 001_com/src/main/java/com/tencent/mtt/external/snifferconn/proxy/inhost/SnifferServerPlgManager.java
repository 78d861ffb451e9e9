package com.tencent.mtt.external.snifferconn.proxy.inhost;

import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.external.snifferconn.csinterface.IPlugin;

/**
 * Loads the fast-transfer plug-in (its entry class made with its no-argument constructor) and holds
 * whether the plug-in asked for its server to run.
 */
public class SnifferServerPlgManager {
	static final String JAR_NAME = "com.tencent.mtt.snifferconn.jar";
	static final String CLASS_NAME = "com.tencent.mtt.external.snifferconn.SnifferServerPlugin";

	public static volatile boolean serverEnabled = false;

	private static IPlugin plugin;

	public static synchronized IPlugin getPlugin() {
		if (plugin == null) {
			plugin = new ModuleLoader<IPlugin>(JAR_NAME, CLASS_NAME, null, null).createInstance();
		}
		return plugin;
	}
}
