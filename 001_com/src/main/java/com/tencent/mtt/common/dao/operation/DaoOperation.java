package com.tencent.mtt.common.dao.operation;

/** The outcome of one database operation: its result, or the error it ended with. */
public class DaoOperation<T>
{
	private T result;
	private Throwable error;

	public DaoOperation(T result) {
		this.result = result;
	}

	public DaoOperation(Throwable error, T fallback) {
		this.error = error;
		this.result = fallback;
	}

	public T getResult() {
		return result;
	}

	public boolean isFailed() {
		return error != null;
	}

	public Throwable getThrowable() {
		return error;
	}
}
