package com.tencent.mtt.browser.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.browser.push.registry.PushRegistry;

/**
 * The push service the SDK (alarm) or the daemon activates: it registers the browser for push
 * messages (1 daemon, 0 SDK), which the next WUP round's push request carries, and stops.
 */
public class PushRemoteService extends Service {
	public static final String ACTION_BY_DAEMON = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON";
	public static final String ACTION_BY_SDK = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_SDK";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_BY_DAEMON.equals(action)) {
			PushRegistry.register(this, 1);
		} else if (ACTION_BY_SDK.equals(action)) {
			PushRegistry.register(this, 0);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
