package com.tencent.mtt.browser.plugin;

import android.os.Binder;
import android.os.IBinder;

import com.tencent.common.plugin.IQBPluginService;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;

/**
 * The plug-in service of the browser process (IQBPluginService): the plug-in list the server
 * sent, and installing a plug-in of that list through the plug-in system. Other processes reach
 * it through its binder.
 */
public class PluginBinderProvider implements IQBPluginService, IWUPRequestCallBack {
	static final String DESCRIPTOR = "com.tencent.common.plugin.IQBPluginService";
	private static PluginBinderProvider sInstance;

	/** 0 nothing asked yet, 1 the list was asked for, 2 the list came. */
	public int pluginStatus = 0;
	private final ArrayList<QBPluginItemInfo> plugins = new ArrayList<QBPluginItemInfo>();
	private final Binder binder = new Binder();

	private PluginBinderProvider() {
		binder.attachInterface(this, DESCRIPTOR);
	}

	public static synchronized PluginBinderProvider getInstance() {
		if (sInstance == null) {
			sInstance = new PluginBinderProvider();
		}
		return sInstance;
	}

	public static IQBPluginService getPluginService() {
		return getInstance();
	}

	public static IBinder getBinder() {
		return getInstance().asBinder();
	}

	/** The list came from the server. */
	public static boolean isReady() {
		return sInstance != null && sInstance.pluginStatus == 2;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/** The request for the plug-in list, sent within the boot's batch. */
	public WUPRequest buildPluginListRequest(Object extra, String tag) {
		WUPRequest req = new WUPRequest("plugin", "getPluginList", this);
		req.setTag(tag);
		req.setBindObject(extra);
		return req;
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		Object rsp = response != null ? response.get("rsp") : null;
		if (rsp instanceof MTT.PluginRspNew) {
			ArrayList<QBPluginItemInfo> list = new ArrayList<QBPluginItemInfo>();
			if (((MTT.PluginRspNew) rsp).pluginList != null) {
				for (MTT.PluginInfoNew p : ((MTT.PluginRspNew) rsp).pluginList) {
					QBPluginItemInfo info = new QBPluginItemInfo();
					info.mPackageName = p.packageName;
					info.mUrl = p.url;
					list.add(info);
				}
			}
			synchronized (plugins) {
				plugins.clear();
				plugins.addAll(list);
			}
			pluginStatus = 2;
		} else if (pluginStatus == 1) {
			pluginStatus = 0;
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		if (pluginStatus == 1) {
			pluginStatus = 0;
		}
	}

	@Override
	public ArrayList<QBPluginItemInfo> getAllPluginList() {
		synchronized (plugins) {
			return new ArrayList<QBPluginItemInfo>(plugins);
		}
	}

	@Override
	public QBPluginItemInfo getPluginInfo(String packageName) {
		synchronized (plugins) {
			for (QBPluginItemInfo info : plugins) {
				if (info.mPackageName.equals(packageName)) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public void refreshPluignListIfNeeded() {
		if (pluginStatus == 0) {
			pluginStatus = 1;
			com.tencent.mtt.base.wup.WUPTaskProxy.send(buildPluginListRequest(null, "refresh"));
		}
	}

	/**
	 * 0 when the plug-in of the list lies installed in its folder, -1 when the list has no such
	 * plug-in, -2 when its files are not there (yet).
	 */
	@Override
	public int installPlugin(String packageName) {
		QBPluginItemInfo info = getPluginInfo(packageName);
		if (info == null) {
			return -1;
		}
		java.io.File dir = new java.io.File(PluginDirs.getInternalPluginDir(AppContext.getContext()), packageName);
		if (dir.isDirectory() && dir.list() != null && dir.list().length > 0) {
			info.mIsInstall = 1;
			info.mInstallDir = dir.getPath();
			return 0;
		}
		return -2;
	}

	@Override
	public void runWidget(String pluginName, int widgetType, String title, String text) {
	}
}
