package com.tencent.mtt.browser.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

import java.io.File;

/**
 * Where the module jars and their optimised code lie, and the version of each jar the browser
 * took in (kept in the "module_versions" preferences).
 */
public class ModuleConfig {
	public static final File dexOutputDir = AppContext.getContext().getDir("dynamic_jar_output", Context.MODE_PRIVATE);
	private static volatile boolean preloading = false;

	static String getLibDir() {
		return AppContext.getContext().getDir("dynamic_jar", Context.MODE_PRIVATE).getPath();
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences("module_versions", Context.MODE_PRIVATE);
	}

	public static void saveLibVersion(String jarFileName, String version) {
		prefs().edit().putString(jarFileName, version).apply();
	}

	/** The version of the jar the browser took in, or null. */
	public static String getModuleVersion(String jarFileName) {
		return prefs().getString(jarFileName, null);
	}

	public static boolean isPreloading() {
		return preloading;
	}

	public static void setPreloading(boolean value) {
		preloading = value;
	}
}
