package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

/**
 * Stand-in for the web engine SDK's SSL error; wraps android.net.http.SslError.
 */
public class SslError {
	private final android.net.http.SslError error;

	public SslError(android.net.http.SslError error) {
		this.error = error;
	}

	public int getPrimaryError() {
		return error.getPrimaryError();
	}

	public boolean hasError(int error) {
		return this.error.hasError(error);
	}

	public String getUrl() {
		return error.getUrl();
	}

	public SslCertificate getCertificate() {
		return error.getCertificate();
	}
}
