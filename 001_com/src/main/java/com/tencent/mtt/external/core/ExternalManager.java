/*
 * Keeps a set of listeners and one BroadcastReceiver for package-added and package-replaced
 * broadcasts. The receiver is registered on the first addListener and unregistered when
 * removeListener empties the set. Each broadcast is passed to every listener as a package name.
 */
package com.tencent.mtt.external.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.AppContext;

import java.util.ArrayList;

/**
 * Tells its listeners about apps installed on the device: each install or replacement is passed
 * on with the app's package name. It listens to the system only while it has listeners.
 */
public class ExternalManager {
	public interface Listener {
		void onPackageChecked(String packageName);
	}

	private static final ExternalManager instance = new ExternalManager();
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private BroadcastReceiver receiver;

	public static ExternalManager getInstance() {
		return instance;
	}

	public synchronized void addListener(Listener listener) {
		// Null and repeated listeners are ignored, so each listener is called once per broadcast.
		if (listener == null || listeners.contains(listener))
			return;
		listeners.add(listener);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A data URI "package:com.example.app" gives the scheme-specific part
					// "com.example.app".
					if (intent.getData() != null)
						notifyPackage(intent.getData().getSchemeSpecificPart());
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			AppContext.getContext().registerReceiver(receiver, filter);
		}
	}

	public synchronized void removeListener(Listener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && receiver != null) {
			try {
				AppContext.getContext().unregisterReceiver(receiver);
			} catch (RuntimeException e) {
			}
			receiver = null;
		}
	}

	void notifyPackage(String packageName) {
		ArrayList<Listener> list;
		synchronized (this) {
			// Callbacks run on a copy made under the lock. A listener can therefore add or remove
			// listeners from inside its callback, and no lock is held while listeners run.
			list = new ArrayList<Listener>(listeners);
		}
		for (Listener l : list)
			l.onPackageChecked(packageName);
	}
}
