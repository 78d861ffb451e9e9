/*
 * Acts as the host side of a plugin connection: the plugin calls doMethod with a numeric id, and
 * the switch routes each call to host services such as settings, statistics, WUP requests,
 * notifications, downloads and installs. Downloads the plugin asks for are recorded in
 * pendingTasks, keyed by URL. The download observer is registered the first time
 * getDownloadService runs. Its callbacks look up that JSON, set a state (1 started, 5 done, 11
 * failed) and pass it back through SnifferPluginProxy.sendTaskInfo. Confirm notifications are
 * tracked by uuid in a static map so they can be cancelled later, and release detaches the
 * observer and drops tracked tasks.
 */
package com.tencent.mtt.external.snifferconn.proxy.inhost;

import MTT.BinaryGuid;
import MTT.TransportRequest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taf.JceStruct;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.account.AccountConst;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.service.PushManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.push.service.PushRemoteServiceBase;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.snifferconn.csinterface.IHost;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SnifferHostBridge implements IHost {
	/**
	 * Maps a uuid to the notification id it was posted under. showConfirmNotification adds an
	 * entry only after a successful post, and cancelNotification removes it. Being static, it is
	 * shared by every bridge instance.
	 */
	private static HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();
	static IQQMarketInterface marketInterface = null;

	/**
	 * Looks the interface up lazily. An exception leaves the field null, so the next call tries
	 * again. The method is synchronized on the class because the upload thread and the install
	 * path can both call it.
	 */
	synchronized static IQQMarketInterface getMarketInterface() {
		if (marketInterface == null)
			try {
				marketInterface = QQMarketManager.getInstance().getMarketInterface();
			} catch (Exception e) {
			}
		return marketInterface;
	}

	private DownloadServiceProxy downloadService = null;
	/**
	 * 记录由插件发起的下载任务，以下载地址为键；下载状态回调时据此取出对应的 json 回传给插件，任务结束后移除
	 */
	HashMap<String, JSONObject> pendingTasks = new HashMap<String, JSONObject>();

	/**
	 * Callbacks act only on URLs found in pendingTasks, so downloads the plugin did not start are
	 * ignored. Progress and extension events are not forwarded.
	 */
	DownloadTaskObserver.Stub taskObserver = new DownloadTaskObserver.Stub() {

		@Override
		public void onTaskStarted(DownloadTaskInfo info) throws RemoteException {
			try {
				JSONObject obj = pendingTasks.get(info.mDownloadUrl);
				if (obj != null) {
					obj.put("state", 1);
					// The host field is hostip joined to the plugin's current status, e.g. hostip
					// "h" with status 2 gives "h:2".
					obj.put("host", obj.optString("hostip") + ":" + SnifferPluginProxy.getStatus());
					SnifferPluginProxy.sendTaskInfo(obj);
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void onTaskProgress(DownloadTaskInfo info)
				throws RemoteException {
		}

		@Override
		public void onTaskFailed(DownloadTaskInfo info) throws RemoteException {
			try {
				JSONObject obj = pendingTasks.get(info.mDownloadUrl);
				if (obj != null) {
					StatManager.getInstance().statUserAction("AHNG4");
					obj.put("state", 11);
					obj.put("host", obj.optString("hostip") + ":" + SnifferPluginProxy.getStatus());
					SnifferPluginProxy.sendTaskInfo(obj);
					// Removed after reporting, so later callbacks for this URL no longer reach the
					// plugin unless startDownloadTask tracks it again.
					pendingTasks.remove(info.mDownloadUrl);
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void onTaskCreated(DownloadTaskInfo info)
				throws RemoteException {
			JSONObject obj = pendingTasks.get(info.mDownloadUrl);
			if (obj != null) {
				StatManager.getInstance().statUserAction("AHNG2");
			}
		}

		@Override
		public void onTaskCompleted(DownloadTaskInfo info)
				throws RemoteException {
			try {
				JSONObject obj = pendingTasks.get(info.mDownloadUrl);
				if (obj != null) {
					StatManager.getInstance().statUserAction("AHNG3");
					obj.put("state", 5);
					StringBuilder pathBuflder = new StringBuilder();
					// Both the folder and the name must be non-empty; otherwise filePath is sent
					// as an empty string rather than a partial path.
					if (!TextUtils.isEmpty(info.getFileFolderPath())
							&& !TextUtils.isEmpty(info.getFileName())) {
						pathBuflder.append(info.getFileFolderPath())
								.append(File.separator).append(info.getFileName());
					}
					obj.put("filePath", pathBuflder.toString());
					SnifferPluginProxy.sendTaskInfo(obj);
					pendingTasks.remove(info.mDownloadUrl);
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void onTaskExtEvent(DownloadTaskInfo info)
				throws RemoteException {
		}
	};

	/**
	 * Reads the bundle keys eType, vData, sDeviceName, eMode and fromGuid. The sid is attached
	 * only when eMode is 1, and QQ credentials only for a logged-in QQ account. The guid list
	 * always holds exactly one entry, the sender's guid.
	 */
	private JceStruct buildTransportRequest(Bundle b) {
		MTT.Message message = new MTT.Message();

		message.type = b.getInt("eType");
		message.data = b.getByteArray("vData");
		message.deviceName = b.getString("sDeviceName");
		message.mode = b.getInt("eMode");

		TransportRequest transportRequest = new TransportRequest();
		transportRequest.message = message;
		transportRequest.userInfo = BrowserEngine2.getInstance().getCommUser();
		transportRequest.mode = b.getInt("eMode");
		AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
		if (transportRequest.mode == 1)
			transportRequest.sid = accountInfo.getSid();
		if (accountInfo.isLogined() && accountInfo.isQQAccount()) {
			transportRequest.a2 = accountInfo.A2;
			transportRequest.appId = (int) AccountConst.QQ_FAST_LOGIN_APPID;
			transportRequest.qq = accountInfo.qq;
		}

		BinaryGuid fromGuid = new BinaryGuid();
		fromGuid.guid = b.getByteArray("fromGuid");

		ArrayList<BinaryGuid> list = new ArrayList<BinaryGuid>();
		list.add(fromGuid);

		transportRequest.guids = list;

		return transportRequest;
	}

	/**
	 * Unknown ids and the void cases return null. Argument casts are unchecked, so a caller
	 * passing the wrong type gets a ClassCastException, which is caught here, logged as a stat
	 * action built from the id and the message, and turned into a null return. Errors are caught
	 * the same way. The cast of the return value to O is not checked inside this try.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <I, O> O doMethod(int methodID, I args) {
		try {
			switch (methodID) {
			case 23:
				setServerEnabled((Boolean) args);
				break;
			case 22:
				return (O) ShareFileUtils.getShareDir();
			case 21:
				cancelNotification((String) args);
				break;
			case 20:
				showConfirmNotification((Bundle) args);
				break;
			case 19:
				delegateToInstaller((JSONObject) args);
				break;
			case 18:
				startUploadLocalSofts();
				break;
			case 17:
				onInstallFinished((JSONObject) args);
				break;
			case 16:
				startSilentInstall((JSONObject) args);
				break;
			case 15:
				showDownloadNotification((Bundle) args);
				break;
			case 14:
				startDownloadFromJson((JSONObject) args);
				break;
			case 10:
				return (O) WupConfig.getInstance().getWupServer();

			case 2:
				return (O) WupConfig.getInstance().getWupBackupServer();

			case 0:
				StatManager.getInstance().statUserAction((String) args);
				break;

			case 11:
				sendWupRequest((Bundle) args);
				break;

			case 6:
				// Ids 6 and 8 write a string or boolean setting under the bundle's "key" and
				// commit it. Ids 4 and 7 read one, falling back to the bundle's "default".
				getSettings().getEditor().putString(((Bundle) args).getString("key"), ((Bundle) args).getString("value")).commit();
				break;

			case 4:
				return (O) getSettings().getPreferences().getString(((Bundle) args).getString("key"), ((Bundle) args).getString("default"));

			case 3:
				return (O) UserAgentUtils2.getDefaultUserAgent();

			case 8:
				getSettings().getEditor().putBoolean(((Bundle) args).getString("key"), ((Bundle) args).getBoolean("value")).commit();
				break;

			case 7:
				// Boxed so the primitive result fits the generic return type.
				return (O) Boolean.valueOf(getSettings().getPreferences().getBoolean(((Bundle) args).getString("key"),
						((Bundle) args).getBoolean("default")));
			case 9:
				PushManager.getInstance().forceRegisterDeviceId();
				break;
			case 13:
				PushManager.getInstance().requestSnifferClientId();
				break;
			case 1:
				return (O) AccountManager.getInstance().getQQorWxId();
			case 24:
				return (O) buildTransportRequest((Bundle) args);
			default:
				break;
			}
		} catch (Exception e) {
			StatManager.getInstance().statUserAction("AHNG950_QB doMethod " + methodID + " err_" + e.toString());
		} catch (Error e) {
			StatManager.getInstance().statUserAction("AHNG950_Sniffer doMethod " + methodID + " err_" + e.toString());
		}

		return null;
	}

	private AppSettings getSettings() {
		return AppSettings.getInstance();
	}

	/**
	 * Created lazily, and the observer is attached only here, once per proxy instance. Download
	 * callbacks therefore begin only after the first download-related call, and release is the
	 * counterpart that removes the observer.
	 */
	private DownloadServiceProxy getDownloadService() {
		if (downloadService == null) {
			downloadService = DownloadServiceProxy.getInstance(AppContext.getContext());
			downloadService.addTaskObserver(taskObserver);
		}

		return downloadService;
	}

	private void setServerEnabled(Boolean enable) {
		SnifferServerPlgManager.serverEnabled = enable;
	}

	/**
	 * Cancels through two channels: a cancel message (share_open_type 4) to the push remote
	 * service when it exists, and the local notification posted under this uuid. An unknown uuid
	 * only produces the remote message.
	 */
	private static void cancelNotification(String uuid) {
		PushRemoteServiceBase remoteService = PushRemoteService.getInstance();
		if (remoteService != null) {
			Bundle noticeinfo = new Bundle();
			noticeinfo.putString("type", "notifyInfo");
			// 4：取消通知
			noticeinfo.putInt("share_open_type", 4);
			noticeinfo.putString("uuid", uuid);
			remoteService.sendNotifyInfo(noticeinfo);
		}
		NotificationManager notificationMgr = (NotificationManager) AppContext
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Integer id = notificationIds.get(uuid);
		if (id != null) {
			notificationMgr.cancel(id);
			notificationIds.remove(uuid);
		}
	}

	private static void showConfirmNotification(Bundle b) {
		b.putString("type", "notifyInfo");
		// Type 3 marks the bundle as a confirm-code notice for the push service, which receives
		// the same bundle the local notification is built from.
		b.putInt("share_open_type", 3);
		PushRemoteServiceBase remoteService = PushRemoteService.getInstance();
		if (remoteService != null)
			remoteService.sendNotifyInfo(b);
		// Cancelling any earlier notification first keeps at most one confirm notification per
		// uuid.
		if (notificationIds.containsKey(b.getString("uuid")))
			cancelNotification(b.getString("uuid"));

		Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
		intent.setAction("com.tencent.QQBrowser.action.FASTSPREAD");
		intent.putExtra("sniffer_bind_code", b);
		// Stays null if a SecurityException is thrown, and the notification is then posted without
		// a content intent.
		PendingIntent pendingIntent = null;
		try {
			pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (SecurityException e) {
		}
		NotificationBuilder builder = new NotificationBuilder(AppContext.getContext());

		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.application_icon);
		Bitmap largeIcon = NotificationHelper.getLargeIcon(AppContext.getContext());
		builder.setLargeIcon(largeIcon);
		builder.setOngoing(false);
		builder.setAutoCancel(true);
		builder.setContentTitle(ResourceUtils.getString(R.string.share_confirmcode)
				+ b.getString("code"));

		builder.setContentText(b.getString("name")
				+ ResourceUtils.getString(R.string.share_require_conn));
		builder.setContentIntent(pendingIntent);
		builder.setTicker(ResourceUtils.getString(R.string.share_confirmcode)
				+ b.getString("code") + "," + b.getString("name")
				+ ResourceUtils.getString(R.string.share_require_conn));
		Notification notification = builder.build();
		// -1 sets every default flag, so the notification uses the default sound, vibration and
		// lights.
		notification.defaults = -1;
		NotificationManager notificationMgr = (NotificationManager) AppContext
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			int id = NotificationHelper.generateNotificationId();
			notificationMgr.notify(id, notification);
			// The uuid is recorded only when notify succeeds, so a failed post leaves nothing for
			// cancelNotification to find.
			notificationIds.put(b.getString("uuid"), id);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			CrashReporter.getInstance().reportOutOfMemory(e);
		}

		StatManager.getInstance().statUserAction("AHNG901");
	}

	private void delegateToInstaller(JSONObject info) {
		SnifferInstallDelegate.install(info);
	}

	/**
	 * Runs the upload on a new thread. Linkage errors from the market classes are swallowed, so a
	 * missing or mismatched market module ends the thread quietly.
	 */
	private static void startUploadLocalSofts() {
		new Thread() {
			public void run() {
				super.run();
				try {
					IQQMarketInterface m = getMarketInterface();
					if (m != null) {
						m.uploadLocalSofts();
					}
				} catch (NoClassDefFoundError e) {

				} catch (NoSuchMethodError e2) {

				}
			}
		}.start();
	}

	/**
	 * Reached from doMethod id 17 and from the silent-install callback. AHNG9 is counted only on
	 * SDK versions above 15 with accessibility auto-install enabled. The method then reports ret
	 * true with state 14 to the plugin and hands the path and name to DownloadStarter.install.
	 */
	void onInstallFinished(JSONObject info) {
		StatManager.getInstance().statUserAction("AHNG8");
		if (DeviceUtils.getSdkVersion() > 15) {
			if (GeneralPrefs.getInstance().isAccessibilityAutoInstall())
				StatManager.getInstance().statUserAction("AHNG9");
		}

		try {
			info.put("ret", true);
			info.put("state", 14);
			SnifferPluginProxy.sendTaskInfo(info);
		} catch (JSONException e) {
		}

		DownloadStarter.install(info.optString("intstall_path"),
				info.optString("intstall_name"), null, 11, null);

	}

	/**
	 * The callback acts only when extraParam is this same info object, which is passed as the last
	 * argument. A ret of 1 is only counted, ret 8 is ignored, and any other value goes through
	 * onInstallFinished. Without a market interface nothing happens.
	 */
	private void startSilentInstall(final JSONObject info) {
		IQQMarketInterface m = getMarketInterface();
		if (m != null) {
			try {
				m.doSilentInstall(info.optString("intstall_path"), info.optString("intstall_name"), "", new QQMarketManager.SilentInstallCallback() {
					@Override
					public void onInstallResult(int ret, Object extraParam) {
						if (info == extraParam) {
							if (ret == 1) {
								StatManager.getInstance().statUserAction("AHNG7");
							} else if (ret != 8) {
								onInstallFinished(info);
							}
						}
					}
				}, info);
			} catch (NoClassDefFoundError e) {

			} catch (NoSuchMethodError e2) {

			}
		}
	}

	/**
	 * Posts under taskId, so repeated calls with the same taskId update one notification. States 4
	 * and 5 show an ongoing progress bar out of 100, 7 shows success and 8 shows failure. Any
	 * other state builds a notification that carries only the timestamp.
	 */
	private static void showDownloadNotification(Bundle b) {
		String fileName = b.getString("fileName");
		int state = b.getInt("state");
		int progress = b.getInt("progress");
		int taskId = b.getInt("taskId");
		Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.setAction("com.tencent.mttkankan.action.SHOWFILEDIR");
		intent.setData(Uri.parse(ShareFileUtils.getShareDir().getAbsolutePath()));
		PendingIntent pendingIntent = null;
		try {
			pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (SecurityException e) {
		}

		NotificationBuilder builder = new NotificationBuilder(AppContext.getContext());

		builder.setWhen(System.currentTimeMillis());

		String info = null;
		if (state == 5 || state == 4) {
			builder.setSmallIcon(R.drawable.common_icon_download_downloading);
			builder.setLargeIcon(BitmapFactory.decodeResource(AppContext.getContext().getResources(),
					R.drawable.common_icon_download_downloading));
			builder.setOngoing(true);
			info = fileName;
			builder.setContentTitle(info);
			builder.setContentInfo(progress + "%");
			builder.setContentText(AppContext.getContext().getString(R.string.download_ongoing));
			builder.setContentIntent(pendingIntent);
			builder.setProgress(100, progress, false);

			builder.setTicker(fileName);
		} else if (state == 7) {
			// The conditional covers the whole concatenation: a null fileName gives "", while
			// "a.apk" gives "a.apk" followed by the success text. The failure branch below works
			// the same way.
			info = fileName == null ? "" : fileName
					+ AppContext.getContext().getString(R.string.download_success_message);

			builder.setSmallIcon(R.drawable.common_icon_download_finished);
			Bitmap largeIcon = BitmapFactory.decodeResource(
					AppContext.getContext().getResources(), R.drawable.filesystem_icon_default);
			builder.setLargeIcon(largeIcon);
			builder.setTicker(info);
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			builder.setContentTitle(fileName);
			builder.setContentText(AppContext.getContext().getString(R.string.download_success_message));
			builder.setContentIntent(pendingIntent);

		} else if (state == 8) {
			info = fileName == null ? "" : fileName
					+ AppContext.getContext().getString(R.string.dl_failed);

			builder.setSmallIcon(R.drawable.common_icon_download_error);
			Bitmap largeIcon = BitmapFactory.decodeResource(
					AppContext.getContext().getResources(), R.drawable.filesystem_icon_default);
			builder.setLargeIcon(largeIcon);
			builder.setTicker(info);
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			builder.setContentTitle(fileName);
			builder.setContentText(AppContext.getContext().getString(R.string.dl_failed));
			builder.setContentIntent(pendingIntent);
		}
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) AppContext
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is registered with NotificationHelper before notify is called.
		NotificationHelper.registerNotificationId(taskId);
		try {
			notificationManager.notify(taskId, notification);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// On out-of-memory, memory and image caches are cleared; the notification is not
			// retried.
			MemoryManager.getInstance().releaseMemory();
			ImageCacheManager.getInstance().clearMemoryCache();
			System.gc();
		}
	}

	/**
	 * Builds the request from the bundle keys serverName, funcName, req and reqType. Success and
	 * failure are both reported back to the plugin through SnifferPluginProxy.
	 */
	private void sendWupRequest(Bundle b) {
		WUPRequest request = new WUPRequest();
		request.setServerName(b.getString("serverName"));
		request.setFuncName(b.getString("funcName"));
		request.put("stReq", b.getSerializable("req"));
		request.setType(b.getByte("reqType"));
		request.setRequestCallBack(new IWUPRequestCallBack() {

			@Override
			public IBinder asBinder() {
				return null;
			}

			@Override
			public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase resp)
					throws RemoteException {
				SnifferPluginProxy.reportWupSuccess(req, resp);
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase req)
					throws RemoteException {
				SnifferPluginProxy.reportWupFailure(req);
			}

		});
		WUPTaskProxy.send(request);
	}

	/**
	 * Maps the plugin JSON onto task fields. The URL goes into name, which is also the
	 * pendingTasks key and the database lookup key. The display name goes into label, and the
	 * folder into extension, falling back to the share directory when empty. resumable defaults to
	 * true when hasToast is absent.
	 */
	private void startDownloadFromJson(JSONObject jsonObject) {
		DownloadTask task = new DownloadTask();
		String savePath = jsonObject.optString("fileFolderPath");
		task.name = jsonObject.optString("url");
		task.label = jsonObject.optString("name");
		task.deleteOnFail = jsonObject.optBoolean("forbidRename");
		task.extension = TextUtils.isEmpty(savePath) ? ShareFileUtils.getShareDir()
				.getAbsolutePath() : savePath;
		task.totalSize = jsonObject.optLong("length");
		task.filePath = jsonObject.optString("mimeType");
		task.resumable = jsonObject.optBoolean("hasToast", true);
		// Sets bit 26 (value 67108864) and leaves the other flag bits as they are.
		task.retryCount |= (1 << 26);
		task.hidden = jsonObject.optBoolean("hasChooserDlg");
		startDownloadTask(task, jsonObject);
	}

	/**
	 * Looks up an existing record by URL. Statuses -1 to 2 are reported as state 1 and tracked
	 * again without starting a second download. Status 3 is reported as state 5 with the path
	 * folder/label and is not tracked. No record, any other status, or a JSONException falls
	 * through and starts a new download.
	 */
	private void startDownloadTask(DownloadTask task, JSONObject jsonObject) {
		DownloadTaskInfo taskInfo = getDownloadService()
				.getTaskFromDatabase(task.name);
		if (taskInfo != null) {
			try {
				jsonObject.put("host", jsonObject.optString("hostip") + ":" + SnifferPluginProxy.getStatus());
				switch (taskInfo.mStatus) {
				case -1:
				case 0:
				case 1:
				case 2:
					jsonObject.put("state", 1);
					pendingTasks.put(task.name, jsonObject);
					SnifferPluginProxy.sendTaskInfo(jsonObject);
					return;
				case 3:
					jsonObject.put("state", 5);
					jsonObject.put("filePath", task.extension + File.separator
							+ task.label);
					SnifferPluginProxy.sendTaskInfo(jsonObject);
					return;
				}
			} catch (JSONException e) {
			}
		}

		// Tracked before the download starts, so callbacks fired during the start already find the
		// JSON.
		pendingTasks.put(task.name, jsonObject);

		getDownloadService().startDownloadTaskWithExtFlag(task.name, task.label,
						task.extra, task.extension,
						task.subtitle, task.retryCount,
						task.totalSize,
						task.hidden,
						task.resumable ? 2L : 0L);
	}

	/**
	 * initPlugin calls this before replacing the bridge, so the old observer stops reporting into
	 * the old pendingTasks.
	 */
	public void release() {
		if (downloadService != null)
			downloadService.removeTaskObserver(taskObserver);
		pendingTasks.clear();
	}
}
