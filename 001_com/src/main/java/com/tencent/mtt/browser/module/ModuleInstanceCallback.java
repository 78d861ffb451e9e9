package com.tencent.mtt.browser.module;

/**
 * Told how creating a module's entry object with its constructor ended.
 */
public interface ModuleInstanceCallback<T> {
	void onCreated(T module);

	void onCreateFailed();
}
