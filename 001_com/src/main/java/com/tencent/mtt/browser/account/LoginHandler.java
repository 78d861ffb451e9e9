package com.tencent.mtt.browser.account;

import java.util.concurrent.CopyOnWriteArrayList;

/** The login choices of the account window's first page (see LoginController). */
public abstract class LoginHandler {
	/** Whether the chat-app row is offered. */
	public boolean wxLoginEnabled = true;
	protected final CopyOnWriteArrayList<AccountEventListener> listeners = new CopyOnWriteArrayList<AccountEventListener>();

	public void addListener(AccountEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(AccountEventListener listener) {
		listeners.remove(listener);
	}

	/** Bit 1: messenger login, bit 2: chat-app login. */
	public abstract int getLoginTypes();

	/** The messenger row. */
	public abstract void retryLogin();

	/** The chat-app row. */
	public abstract void retryLoginAfterError();

	/** The page is back after the chat-app step. */
	public abstract void onWxLoginReturn();
}
