package com.tencent.mtt.boot.browser;

/**
 * A deferred boot step: BootLoader calls load() once the first screen runs.
 */
public interface AppLifecycleListener {
	void load();
}
