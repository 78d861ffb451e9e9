package com.tencent.mtt.browser.module;

/**
 * Holds a module of a jar and its entry object (see ModuleLoader, which does the loading).
 */
public class ModuleHolder<T> extends ModuleLoader<T> {

	public ModuleHolder(String jarFileName, String className) {
		super(jarFileName, className);
	}

	public ModuleHolder(String jarFileName, String className, String methodName, String version) {
		super(jarFileName, className, methodName, version);
	}

	public ModuleHolder(String libDir, String jarFileName, String className, String methodName, String version) {
		super(libDir, jarFileName, className, methodName, version);
	}

	public ModuleHolder(String jarFileName, String className, String methodName, String version,
			Class[] paramTypes, Object[] params) {
		super(jarFileName, className, methodName, version, paramTypes, params);
	}

	public ModuleHolder(String libDir, String jarFileName, String className, String soLibDir, String methodName,
			String version, Class[] paramTypes, Object[] params) {
		super(libDir, jarFileName, className, soLibDir, methodName, version, paramTypes, params);
	}

	/** Creates the entry object with its constructor on a background thread. */
	public void createInstanceAsync(final ModuleInstanceCallback<T> callback) {
		createInstanceAsync(new ModuleCallback<T>() {
			@Override
			public void onLoaded(T module) {
				callback.onCreated(module);
			}

			@Override
			public void onLoadFailed() {
				callback.onCreateFailed();
			}
		});
	}
}
