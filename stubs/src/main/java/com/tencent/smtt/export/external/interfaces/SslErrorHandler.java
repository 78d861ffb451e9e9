package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the web engine SDK's SSL error handler; hands on to android.webkit.SslErrorHandler.
 */
public class SslErrorHandler {
	private final android.webkit.SslErrorHandler handler;

	public SslErrorHandler(android.webkit.SslErrorHandler handler) {
		this.handler = handler;
	}

	public void proceed() {
		handler.proceed();
	}

	public void cancel() {
		handler.cancel();
	}
}
