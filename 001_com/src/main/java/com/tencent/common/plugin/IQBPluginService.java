package com.tencent.common.plugin;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/** The browser process's plugin service: the plugin list, installing, and running a plugin's widget. */
public interface IQBPluginService extends IInterface {

	ArrayList<QBPluginItemInfo> getAllPluginList() throws RemoteException;

	/** The plugin's info, or null when the list has no such plugin. */
	QBPluginItemInfo getPluginInfo(String packageName) throws RemoteException;

	/** Fetches the plugin list again when the stored one is out of date. */
	void refreshPluignListIfNeeded() throws RemoteException;

	/** Downloads and installs the plugin; 0 on success, else an error code. */
	int installPlugin(String packageName) throws RemoteException;

	void runWidget(String pluginName, int widgetType, String title, String text) throws RemoteException;
}
