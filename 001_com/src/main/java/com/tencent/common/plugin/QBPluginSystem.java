package com.tencent.common.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

/**
 * The client side of the plugin service. usePluginAsync looks the plugin up off the main
 * thread: an installed plugin goes to ILoadPluginCallback.load with result 0; otherwise it is
 * installed through the service and the outcome reported with onPrepareFinished. Callbacks run
 * on the main thread.
 */
public class QBPluginSystem {

	public static final int ERR_NO_SERVICE = -1;
	public static final int ERR_REMOTE = -2;

	/** Gives the plugin service of this process, or null where there is none. */
	public interface IQBPluginServiceProvider {
		IQBPluginService getService();
	}

	public interface ILoadPluginCallback {
		int load(String packageName, QBPluginItemInfo itemInfo, int loadResult);
	}

	/** A plugin as the system knows it. */
	public static class PluginInfo {
		public QBPluginItemInfo mPluginItemInfo;

		public PluginInfo(QBPluginItemInfo info) {
			mPluginItemInfo = info;
		}
	}

	private static IQBPluginServiceProvider sProvider;
	private static QBPluginSystem sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IQBPluginService mBoundService;

	public static void setQBPluginServiceProvider(IQBPluginServiceProvider provider) {
		sProvider = provider;
	}

	static IQBPluginService getPluginService() {
		IQBPluginServiceProvider provider = sProvider;
		return provider == null ? null : provider.getService();
	}

	public static synchronized QBPluginSystem getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBPluginSystem();
		}
		return sInstance;
	}

	/** As getInstance(context), using the service behind the binder when it is one. */
	public static synchronized QBPluginSystem getInstance(Context context, IBinder binder) {
		QBPluginSystem system = getInstance(context);
		if (binder != null) {
			IInterface local = binder.queryLocalInterface(IQBPluginService.class.getName());
			if (local instanceof IQBPluginService) {
				system.mBoundService = (IQBPluginService) local;
			} else if (binder instanceof IQBPluginService) {
				system.mBoundService = (IQBPluginService) binder;
			}
		}
		return system;
	}

	private IQBPluginService service() {
		return mBoundService != null ? mBoundService : getPluginService();
	}

	public PluginInfo getPluginInfo(String packageName) throws RemoteException {
		IQBPluginService service = service();
		QBPluginItemInfo info = service == null ? null : service.getPluginInfo(packageName);
		return info == null ? null : new PluginInfo(info);
	}

	public void runWidget(String pluginName, int widgetType, String title, String text) throws RemoteException {
		IQBPluginService service = service();
		if (service == null) {
			throw new RemoteException("no plugin service");
		}
		service.runWidget(pluginName, widgetType, title, text);
	}

	public void usePluginAsync(final String packageName, final int pluginType, final IQBPluginSystemCallback callback,
			final ILoadPluginCallback loadCallback, final Bundle extra) {
		BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				usePlugin(packageName, callback, loadCallback);
			}
		});
	}

	private void usePlugin(final String packageName, final IQBPluginSystemCallback callback, final ILoadPluginCallback loadCallback) {
		IQBPluginService service = service();
		QBPluginItemInfo info = null;
		int result;
		if (service == null) {
			result = ERR_NO_SERVICE;
		} else {
			try {
				info = service.getPluginInfo(packageName);
				if (info != null && info.mIsInstall == 1) {
					final QBPluginItemInfo installed = info;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (loadCallback != null) {
								loadCallback.load(packageName, installed, 0);
							}
						}
					});
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onPrepareStart(packageName);
						}
					}
				});
				result = service.installPlugin(packageName);
				info = service.getPluginInfo(packageName);
			} catch (RemoteException e) {
				result = ERR_REMOTE;
			}
		}
		final QBPluginItemInfo finalInfo = info;
		final int finalResult = result;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onPrepareFinished(packageName, finalInfo, finalResult, finalResult);
				}
			}
		});
	}
}
