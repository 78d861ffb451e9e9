package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the web engine SDK's HTTP authentication handler; the stand-in web view hands it
 * on to android.webkit.HttpAuthHandler.
 */
public class HttpAuthHandler {
	private final android.webkit.HttpAuthHandler handler;

	public HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
		this.handler = handler;
	}

	public void proceed(String username, String password) {
		handler.proceed(username, password);
	}

	public void cancel() {
		handler.cancel();
	}

	public boolean useHttpAuthUsernamePassword() {
		return handler.useHttpAuthUsernamePassword();
	}
}
