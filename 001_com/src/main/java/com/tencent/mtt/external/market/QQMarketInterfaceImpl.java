package com.tencent.mtt.external.market;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.ViewPool;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.layer.BaseLayer;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketContentProvider;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.market.inhost.QQMarketService;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry class of the app-market part (MarketManager gets it through getInstance): it shows
 * the pushed "update available" tips and installs downloaded apks, keeping each installed app in
 * the "softwares" table of QQMarketContentProvider, where it also counts the apps' use. The
 * market's own server is not reached: no update check, upload or silent install happens.
 */
public class QQMarketInterfaceImpl implements IQQMarketInterface {
	static final int NOTIFY_ID = 2401;
	/** extend_int of a softwares row: the apk was handed to the installer. */
	static final int STATE_INSTALLING = 1;

	private static QQMarketInterfaceImpl instance;

	public static synchronized QQMarketInterfaceImpl getInstance() {
		if (instance == null) {
			instance = new QQMarketInterfaceImpl();
		}
		return instance;
	}

	@Override
	public String getVersion() {
		return "20160721_155829";
	}

	/** The pushed tips as a notification that opens the tips' address; the push is then done. */
	@Override
	public void showNotify(QQMarketService service, Intent intent, TipsMsg tipMsg, UpdateMTTSoft soft) {
		try {
			Intent open = new Intent(Intent.ACTION_VIEW, TextUtils.isEmpty(tipMsg.url) ? null : Uri.parse(tipMsg.url));
			open.setClass(service, MainActivity.class);
			PendingIntent pending = PendingIntent.getActivity(service, NOTIFY_ID, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationHelper.showNotification(new NotificationBuilder(service)
					.setSmallIcon(R.drawable.application_icon).setContentTitle(tipMsg.title)
					.setContentText(tipMsg.content).setTicker(tipMsg.title).setAutoCancel(true)
					.setWhen(System.currentTimeMillis()).setContentIntent(pending).build(), NOTIFY_ID);
		} finally {
			service.handlingPush = false;
			service.pendingTasks--;
			service.stopIfIdle();
		}
	}

	/** Records the downloaded app in the softwares table, then hands the file to the installer. */
	@Override
	public void installApk(DownloadTask2 task, String apkPath, Context context) {
		String path = task.getFullFilePath();
		String pkg = task.getPackageName();
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		if (info != null) {
			pkg = info.packageName;
		}
		if (!TextUtils.isEmpty(pkg)) {
			String[] args = { pkg };
			ContentValues values = new ContentValues();
			values.put("url", task.getTaskUrl());
			values.put("extend_int", STATE_INSTALLING);
			values.put("version", info == null ? 0 : info.versionCode);
			if (context.getContentResolver().update(QQMarketContentProvider.updateUri, values, "pkgname = ?", args) <= 0) {
				values.put("pkgname", pkg);
				context.getContentResolver().insert(QQMarketContentProvider.insertUri, values);
			}
		}
		DownloadStarter.installApk(path);
	}

	@Override
	public String getPkgNameFromTask(DownloadTask2 task) {
		return task == null ? null : task.getPackageName();
	}

	@Override
	public void shutdown() {
	}

	@Override
	public String getManifestMd5(String packageName, Context context) {
		return null;
	}

	@Override
	public void refrashStatus(String packageName) {
	}

	@Override
	public void addSoftUpdateListener(QQMarketManager.SoftUpdateListener softUpdateListener) {
	}

	@Override
	public void checkUpdate(boolean isClickCheck, boolean showIficon) {
	}

	@Override
	public void autoCheckUpdate() {
	}

	@Override
	public ContainerPage getQQMarketContainer(Context context, BaseLayer layer, ViewPool viewPool, int currentSkinTitleBarHeight) {
		return null;
	}

	/** No patching: -1. */
	@Override
	public int genNewApk(String destApkPath, String baseApkPath, String patchApkPath) {
		return -1;
	}

	@Override
	public void uploadLocalSofts() {
	}

	@Override
	public void onPushSettingChange(int pushType, int push, boolean status) {
	}

	/** Counts a use of each app running now, in the softwares table (launch count, last use). */
	@Override
	public void updateUsage(Context context) {
		List<ActivityManager.RunningAppProcessInfo> running = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		StringBuilder pkgs = new StringBuilder();
		for (int i = 0; running != null && i < running.size(); i++) {
			for (String pkg : running.get(i).pkgList) {
				pkgs.append(pkgs.length() > 0 ? ";" : "").append(pkg);
			}
		}
		if (pkgs.length() > 0) {
			ContentValues values = new ContentValues();
			values.put("key_update_pkgnames", pkgs.toString());
			context.getContentResolver().update(QQMarketContentProvider.updateUsageUri, values, null, null);
		}
	}

	@Override
	public ArrayList<QQMarketManager.UsageInfo> getUsageInfoList(String pkgStr, String pkgDlidStr) {
		return new ArrayList<QQMarketManager.UsageInfo>();
	}

	@Override
	public ArrayList<QQMarketManager.UsageInfo> getUsageInfoList(ArrayList<String> array) {
		return new ArrayList<QQMarketManager.UsageInfo>();
	}

	@Override
	public boolean isQQMarketHomePageUrl(String url) {
		return false;
	}

	@Override
	public int getUpdateCount() {
		return 0;
	}

	/** No silent install: answers "failed" (0), so the caller installs through the installer. */
	@Override
	public void doSilentInstall(String str, String apkPath, String extUid, QQMarketManager.SilentInstallCallback callback, Object userData) {
		if (callback != null) {
			callback.onInstallResult(0, userData);
		}
	}

	@Override
	public void checkSuPermission(QQMarketManager.SuPermissionCallback callback) {
		if (callback != null) {
			callback.onSuPermission(false);
		}
	}

	@Override
	public void reportDownloadInfoSuccessOrApkBroken(DownloadTask2 task, int eventType, int stepnum) {
	}

	@Override
	public void reportDownloadInfoCancel(DownloadTask2 task, int stepnum) {
	}
}
