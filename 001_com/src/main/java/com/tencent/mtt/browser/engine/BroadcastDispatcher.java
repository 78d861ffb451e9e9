/*
 * Fans the clock broadcasts (time tick, time set, time zone) and, on request, the battery
 * broadcast out to the registered observers through one shared receiver. The receiver is built on
 * the first register that finds an application context. Its filter takes battery changes only if
 * that first call asked for them; a later call that asks adds a second battery-only registration
 * of the same receiver. Each broadcast goes to a copy of the observer list taken under the
 * dispatcher's lock. When the last observer leaves, the receiver is dropped, so the next register
 * builds a fresh one.
 */
package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.AppContext;

import java.util.ArrayList;

/**
 * Hands the clock (time tick, time set, time zone) and battery broadcasts to the observers that
 * registered for them; the receiver is registered while any observer is.
 */
public class BroadcastDispatcher {
	private static BroadcastDispatcher sInstance;
	private final ArrayList<BroadcastObserver> observers = new ArrayList<BroadcastObserver>();
	private BroadcastReceiver receiver;
	private boolean batteryRegistered;

	public static synchronized BroadcastDispatcher getInstance() {
		if (sInstance == null)
			sInstance = new BroadcastDispatcher();
		return sInstance;
	}

	/** withBattery also registers for battery changes (the sticky battery state comes at once). */
	public synchronized void register(BroadcastObserver observer, boolean withBattery) {
		// Without a context the observer is still kept, so it gets broadcasts once a later
		// register creates the receiver.
		if (!observers.contains(observer))
			observers.add(observer);
		Context context = AppContext.getContext();
		if (context == null)
			return;
		if (receiver != null) {
			if (withBattery && !batteryRegistered) {
				// The same receiver is registered again with a battery-only filter, so battery
				// changes are added without a second receiver.
				context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				batteryRegistered = true;
			}
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				ArrayList<BroadcastObserver> copy;
				// The copy lets observers register or unregister from inside their callback
				// without changing the list being iterated.
				synchronized (BroadcastDispatcher.this) {
					copy = new ArrayList<BroadcastObserver>(observers);
				}
				for (BroadcastObserver o : copy)
					o.onBroadcastReceiver(intent);
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		if (withBattery)
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(receiver, filter);
		// Records whether the first filter already covers battery, so a later withBattery call
		// does not register it twice.
		batteryRegistered = withBattery;
	}

	public synchronized void unregister(BroadcastObserver observer) {
		observers.remove(observer);
		if (observers.isEmpty() && receiver != null) {
			try {
				// The IllegalArgumentException thrown when the receiver is not registered is
				// ignored; the state is reset either way.
				AppContext.getContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			receiver = null;
			batteryRegistered = false;
		}
	}
}
