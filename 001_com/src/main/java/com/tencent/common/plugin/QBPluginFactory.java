package com.tencent.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Binds callers to the plugin service: the local one set with setLocalPluginServiceImpl, else
 * the one QBPluginSystem's provider gives. The answer comes on the main thread.
 */
public class QBPluginFactory {

	public interface IBindPluginCallback {
		void onBindPluginSuccess(QBPluginProxy proxy);

		void onBindPluignFailed();
	}

	private static QBPluginFactory sInstance;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IQBPluginService mLocalService;

	public static synchronized QBPluginFactory getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBPluginFactory();
		}
		return sInstance;
	}

	public void setLocalPluginServiceImpl(IQBPluginService service) {
		mLocalService = service;
	}

	public void bindPluginService(final IBindPluginCallback callback) {
		if (callback == null) {
			return;
		}
		final IQBPluginService service = mLocalService != null ? mLocalService : QBPluginSystem.getPluginService();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (service != null) {
					callback.onBindPluginSuccess(new QBPluginProxy(service));
				} else {
					callback.onBindPluignFailed();
				}
			}
		});
	}
}
