/*
 * A lazily created single instance keeps a list of observers and passes each posted message to
 * every observer registered when the post began.
 */
package com.tencent.mtt.browser.message;

import java.util.ArrayList;

/** Hands site messages (hostname, json) to the views that show them, on the caller's thread. */
public class MessageCenter {
	private static MessageCenter sInstance;
	private final ArrayList<MessageObserver> observers = new ArrayList<MessageObserver>();

	public static synchronized MessageCenter getInstance() {
		if (sInstance == null) {
			sInstance = new MessageCenter();
		}
		return sInstance;
	}

	public synchronized void addObserver(MessageObserver o) {
		// Null and already registered observers are skipped, so one post reaches an observer at
		// most once.
		if (o != null && !observers.contains(o)) {
			observers.add(o);
		}
	}

	public synchronized void removeObserver(MessageObserver o) {
		observers.remove(o);
	}

	public void postMessage(String hostname, String json) {
		ArrayList<MessageObserver> copy;
		synchronized (this) {
			// Observers run from this copy, outside the lock, so one may add or remove observers
			// during onMessage without disturbing the loop.
			copy = new ArrayList<MessageObserver>(observers);
		}
		for (MessageObserver o : copy) {
			o.onMessage(hostname, json);
		}
	}
}
