package com.tencent.common.wup;

import android.content.Context;
import android.os.IBinder;

/**
 * Reaches the WUP service of the browser process. In that process the service is set locally
 * with {@link #setLoacalService}; calls then go straight to it.
 */
public class QBServiceProxy {

	/** What the WUP service offers to other parts. */
	public interface IWupService {
		void doLogin(byte loginType);
	}

	private static QBServiceProxy sInstance;
	private IBinder mLocalService;

	/** One proxy per process; the context only names the caller. */
	public static synchronized QBServiceProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new QBServiceProxy();
		}
		return sInstance;
	}

	public void setLoacalService(IBinder service) {
		mLocalService = service;
	}

	/** Asks the service to log in with the given login type; false when no service offers it. */
	public boolean doLogin(byte loginType) {
		if (mLocalService instanceof IWupService) {
			((IWupService) mLocalService).doLogin(loginType);
			return true;
		}
		return false;
	}
}
