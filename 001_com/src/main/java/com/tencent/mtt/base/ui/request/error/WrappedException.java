package com.tencent.mtt.base.ui.request.error;

/** A request failure with its error number and HTTP status, around the exception that caused it. */
public class WrappedException extends Exception {
	public final int errorNo;
	public final int statusCode;
	public final Throwable realCause;

	public WrappedException(int errorNo, int statusCode, Throwable realCause) {
		super("error " + errorNo + ", status " + statusCode, realCause);
		this.errorNo = errorNo;
		this.statusCode = statusCode;
		this.realCause = realCause;
	}
}
