package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Receives the browser's own broadcasts between its processes (a skin switch made in the main
 * process) in a process that registers for them, and hands each to the listeners.
 */
public class BroadcastManager {
	public static final String ACTION_SWITCH_SKIN = "com.tencent.mtt.action.siwtch_skin";

	private static final BroadcastManager instance = new BroadcastManager();
	private final ArrayList<BroadcastListener> listeners = new ArrayList<BroadcastListener>();
	private BroadcastReceiver receiver;

	public static BroadcastManager getInstance() {
		return instance;
	}

	/** Registers the receiver once per process. */
	public synchronized void register(Context context) {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				ArrayList<BroadcastListener> copy;
				synchronized (BroadcastManager.this) {
					copy = new ArrayList<BroadcastListener>(listeners);
				}
				for (BroadcastListener l : copy) {
					l.onBroadcastReceiver(intent);
				}
			}
		};
		context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ACTION_SWITCH_SKIN));
	}

	public synchronized void addListener(BroadcastListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(BroadcastListener listener) {
		listeners.remove(listener);
	}
}
