/*
 * Stand-in for the chat-app sign-in (the chat app's SDK login that WtLoginHolder wraps): the
 * service is not rebuilt. login() answers the listener with the user's cancel, unless a test has
 * set a result with setResultForTest (an account, or a failure code).
 */
package com.tencent.mtt.browser.account;

import com.tencent.mtt.base.account.AccountInfo;

public class WtLoginHolder {
	/** The code of a login the user cancelled. */
	public static final int ERR_CANCELLED = -7643123;

	private static WtLoginHolder sInstance;
	private static AccountInfo testResult;
	private static int testError = ERR_CANCELLED;

	private IWTLoginStateListener listener;

	public static synchronized WtLoginHolder getInstance() {
		if (sInstance == null) {
			sInstance = new WtLoginHolder();
		}
		return sInstance;
	}

	/** Only a test calls this: what the next logins answer (null account: the error code). */
	public static synchronized void setResultForTest(AccountInfo result, int errorCode) {
		testResult = result;
		testError = errorCode;
	}

	public synchronized void setLoginStateListener(IWTLoginStateListener l) {
		listener = l;
	}

	public void login() {
		IWTLoginStateListener l;
		AccountInfo result;
		int error;
		synchronized (this) {
			l = listener;
		}
		synchronized (WtLoginHolder.class) {
			result = testResult;
			error = testError;
		}
		if (l == null) {
			return;
		}
		if (result != null) {
			l.onLoginSucc(result);
		} else {
			l.onLoginFail("", error, null);
		}
	}
}
