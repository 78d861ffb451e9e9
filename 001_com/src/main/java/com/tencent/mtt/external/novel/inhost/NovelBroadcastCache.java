package com.tencent.mtt.external.novel.inhost;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.AppContext;

/** The last battery broadcast, read from the system's sticky broadcast on first use. */
public class NovelBroadcastCache {
	public static Intent batteryIntent = readBattery();

	static Intent readBattery() {
		Context context = AppContext.getContext();
		try {
			return context != null ? context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
