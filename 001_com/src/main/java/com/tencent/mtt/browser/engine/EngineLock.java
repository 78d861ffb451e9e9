package com.tencent.mtt.browser.engine;

/** The lock callers hold while they fetch the engine's shared managers during start-up. */
public final class EngineLock {
	private static final EngineLock instance = new EngineLock();

	private EngineLock() {
	}

	public static EngineLock getInstance() {
		return instance;
	}
}
