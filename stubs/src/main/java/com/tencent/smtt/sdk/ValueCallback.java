package com.tencent.smtt.sdk;

/**
 * Stand-in for the web engine SDK's value callback (as android.webkit.ValueCallback).
 */
public interface ValueCallback<T> {
	void onReceiveValue(T value);
}
