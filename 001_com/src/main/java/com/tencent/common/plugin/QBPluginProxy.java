package com.tencent.common.plugin;

import android.os.RemoteException;

import java.util.ArrayList;

/** A bound plugin service, as handed to IBindPluginCallback. */
public class QBPluginProxy {

	private final IQBPluginService mService;

	public QBPluginProxy(IQBPluginService service) {
		mService = service;
	}

	public ArrayList<QBPluginItemInfo> getAllPluginList() throws RemoteException {
		return mService.getAllPluginList();
	}

	public QBPluginItemInfo getPluginInfo(String packageName) throws RemoteException {
		return mService.getPluginInfo(packageName);
	}

	public void refreshPluignListIfNeeded() throws RemoteException {
		mService.refreshPluignListIfNeeded();
	}
}
