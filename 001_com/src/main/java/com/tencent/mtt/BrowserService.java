/*
 * Dispatches bind and start requests by intent action. onBind hands back one of four binder types
 * depending on the action. The start path (onStartCommand, which calls onStart) handles three
 * actions: it promotes the service to the foreground on SDK below 18, forwards video notification
 * clicks, and requests a splash on a background thread.
 */
package com.tencent.mtt;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.base.stat.StatServiceStub;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.account.service.AccountBinder;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.boot.browser.splash.SplashManager;

import java.text.SimpleDateFormat;

public class BrowserService extends Service {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Lets a client bound in the same process get this service instance back through getService.
	 */
	public class LocalBinder extends Binder {
		public Service getService() {
			return BrowserService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		// Any action other than the four matched here, including a missing one, returns null, so
		// that bind gets no interface.
		return "com.tencent.mttkankan.ACTION_STAT".equals(intent.getAction()) ? new StatServiceStub() : ("com.tencent.mtt.ACTION_GUID"
		        .equals(action) ? new BroadcastListener() : ("com.tencent.mtt.ACTION_VIDEO_BIND_SERVICE".equals(action) ? new LocalBinder()
		        : ("com.tencent.mtt.ACTION_ACCOUNT".equals(action)) ? new AccountBinder() : null));
	}

	@Override
	public void onCreate() {
		ThreadUtils.setIsMainProcess(true);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The SDK check mirrors onStart, which calls startForeground only below SDK 18.
		if (DeviceUtils.getSdkVersion() < 18)
			stopForeground(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent has no action to dispatch, so the method returns before getAction would
		// throw.
		if (intent == null)
			return;
		String action = intent.getAction();
		if ("com.tencent.mtt.ACTION_FOREGROUND".equals(action)) {
			if (DeviceUtils.getSdkVersion() < 18) {
				// The foreground promotion is posted to the background executor instead of running
				// on the calling thread, and only on SDK below 18.
				BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					@Override
					public void doRun() {
						@SuppressWarnings("deprecation")
						Notification n = new Notification();
						startForeground(2222, n);
					}
				});
			}
		} else if ("com.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION".equals(action)) {
			VideoPlayerManager.getInstance().onNotificationClick();
		} else if ("com.tencent.mtt.ACTION_GET_SPLASH".equals(action)) {
			// The splash request also runs through the background executor, off the calling
			// thread.
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					SplashManager.getInstance().requestSplash(true);
				}
			});
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegating to onStart gives both start paths one dispatch. START_NOT_STICKY means the
		// system does not recreate the service after killing it unless it is started again.
		onStart(intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
