package com.tencent.mtt.boot.browser;

/**
 * A part of the browser that holds state to release when the browser shuts down (see
 * ShutdownHook).
 */
public interface BrowserLifecycle {
	void shutdown();
}
