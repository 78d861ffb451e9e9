package com.tencent.mtt.browser.module;

/**
 * Told, on the loading thread, how loading a module's entry object ended.
 */
public interface ModuleCallback<T> {
	void onLoaded(T module);

	void onLoadFailed();
}
