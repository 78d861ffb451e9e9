package com.tencent.mtt.browser.engine;

import java.util.ArrayList;

/**
 * The handlers the web core calls back into the browser with (its extensions), registered when
 * the core starts.
 */
public class WebEngineRegistry {
	private static WebEngineRegistry sInstance;
	private final ArrayList<Object> handlers = new ArrayList<Object>();

	public static synchronized WebEngineRegistry getInstance() {
		if (sInstance == null) {
			sInstance = new WebEngineRegistry();
		}
		return sInstance;
	}

	public synchronized void register(Object handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized <T> T find(Class<T> type) {
		for (Object h : handlers) {
			if (type.isInstance(h)) {
				return type.cast(h);
			}
		}
		return null;
	}
}
