package com.tencent.mtt.browser.push.service;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.browser.push.registry.PushRegistry;

/**
 * The push service the SDK (alarm) or the daemon activates: it registers the browser for push
 * messages (1 daemon, 0 SDK), which the next WUP round's push request carries, and stays to
 * pass notify infos on (see PushRemoteServiceBase).
 */
public class PushRemoteService extends PushRemoteServiceBase {
	public static final String ACTION_BY_DAEMON = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON";
	public static final String ACTION_BY_SDK = "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_SDK";

	private static PushRemoteService sInstance;

	/** The running service, or null. */
	public static synchronized PushRemoteService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (PushRemoteService.class) {
			sInstance = this;
		}
	}

	@Override
	public void onDestroy() {
		synchronized (PushRemoteService.class) {
			sInstance = null;
		}
		super.onDestroy();
	}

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
		return START_NOT_STICKY;
	}
}
