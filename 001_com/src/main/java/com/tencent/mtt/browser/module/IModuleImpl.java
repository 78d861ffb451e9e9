package com.tencent.mtt.browser.module;

/**
 * The entry class of a plug-in part. With version checking on, ModuleLoader accepts the instance
 * only when getVersion equals the version it was built with.
 */
public interface IModuleImpl {
	String getVersion();
}
