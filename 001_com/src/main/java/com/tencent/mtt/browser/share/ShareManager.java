package com.tencent.mtt.browser.share;

import MTT.MbItem;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.share.export.core.ShareController;
import com.tencent.mtt.external.res.ResIds;
import com.tencent.mtt.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The browser's share module (the IShare the browser calls): shares a page, image or text to
 * another app, keeps the pages and files other devices sent (their tip and notifications) and
 * opens them, and answers whether the messenger apps can take a share. Sending between devices
 * and the chat app's SDK are services that are not rebuilt: their requests are dropped.
 */
public class ShareManager implements IShare, BrowserLifecycle {
	static final String PKG_QQ = "com.tencent.mobileqq";
	static final String PKG_WX = "com.tencent.mm";
	static final String PKG_QZONE = "com.qzone";
	/** The chat app's answer in the intent of WXEntryActivity. */
	static final String EXTRA_WX_ERR_CODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_WX_ERR_STR = "_wxapi_baseresp_errstr";
	static final String EXTRA_WX_TRANSACTION = "_wxapi_baseresp_transaction";
	static final String EXTRA_WX_CODE = "_wxapi_sendauth_resp_token";

	private static ShareManager sInstance;

	private final ArrayList<ShareStateListener> stateListeners = new ArrayList<ShareStateListener>();
	private final ArrayList<SpreadListener> spreadListeners = new ArrayList<SpreadListener>();
	/** The received items the tip shows, and their type (0 page, 2 video, 4 image, 5 file). */
	private final ArrayList<ShareItem> curMsgList = new ArrayList<ShareItem>();
	private int curType = -1;
	private Object shareBundle;
	private BaseResp lastResponse;

	public static synchronized ShareManager getInstance() {
		if (sInstance == null) {
			sInstance = new ShareManager();
		}
		return sInstance;
	}

	private static boolean isInstalled(String pkg) {
		try {
			AppContext.getContext().getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public boolean isSupporWx() {
		return isInstalled(PKG_WX);
	}

	@Override
	public boolean isSupportQQ() {
		return isInstalled(PKG_QQ);
	}

	@Override
	public boolean isSupportQZone(int curType) {
		return isInstalled(PKG_QZONE) || isInstalled(PKG_QQ);
	}

	@Override
	public boolean isSupportQZoneByQQ() {
		return isInstalled(PKG_QQ);
	}

	/** The chat app's login needs the app and the browser's app id for it. */
	@Override
	public boolean canUseWXFastLogin() {
		return isSupporWx() && !TextUtils.isEmpty(getWxAppId());
	}

	/** The app id given in the resources (empty: none, so no chat-app login). */
	@Override
	public String getWxAppId() {
		return AppContext.getContext().getString(com.tencent.mttkankan.R.string.wx_app_id);
	}

	@Override
	public void setShareBundle(Object bundle) {
		shareBundle = bundle;
	}

	/** 1 when the address can be shared (a web page), else 0. */
	@Override
	public int canShareTo(String url) {
		return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://")) ? 1 : 0;
	}

	@Override
	public int getRet(String url, int rsp) {
		return canShareTo(url) == 1 ? rsp : -1;
	}

	@Override
	public void doShare(Message msg) {
		if (msg != null && msg.obj instanceof ShareData) {
			doShare((ShareData) msg.obj);
		}
	}

	/**
	 * Shares the page (title and address), or the text, to an app the user picks, through the
	 * share controller, which shows the share's dialog and notifications.
	 */
	@Override
	public void doShare(ShareData data) {
		if (data == null) {
			return;
		}
		fireShareFinished(data, ShareController.getInstance().startShare(data));
	}

	private void fireShareFinished(ShareData data, boolean success) {
		ArrayList<ShareStateListener> copy;
		synchronized (stateListeners) {
			copy = new ArrayList<ShareStateListener>(stateListeners);
		}
		for (ShareStateListener l : copy) {
			l.onShareFinished(data, success);
		}
	}

	@Override
	public void addShareStateListener(ShareStateListener ssl) {
		synchronized (stateListeners) {
			if (ssl != null && !stateListeners.contains(ssl)) {
				stateListeners.add(ssl);
			}
		}
	}

	@Override
	public void removeShareStateListener(ShareStateListener ssl) {
		synchronized (stateListeners) {
			stateListeners.remove(ssl);
		}
	}

	@Override
	public void addSpreadListener(FastSpreadManager.OpenTransition ot, SpreadListener listener) {
		synchronized (spreadListeners) {
			if (listener != null && !spreadListeners.contains(listener)) {
				spreadListeners.add(listener);
			}
		}
	}

	@Override
	public void removeSpreadListener(SpreadListener listener) {
		synchronized (spreadListeners) {
			spreadListeners.remove(listener);
		}
	}

	/** Opens each received page (or file) in a new window. */
	@Override
	public void openMultiPages(List<ShareItem> sharePages, int from) {
		if (sharePages == null) {
			return;
		}
		for (ShareItem item : sharePages) {
			if (item == null || TextUtils.isEmpty(item.url)) {
				continue;
			}
			String url = item.url.startsWith("/") ? Uri.fromFile(new java.io.File(item.url)).toString() : item.url;
			new OpenRequest(url).setRequestType(2).open();
		}
	}

	// ---- received items: the tip and the notification ----

	@Override
	public synchronized void addTipShowMsg(ArrayList<ShareItem> msgList) {
		if (msgList == null || msgList.isEmpty()) {
			return;
		}
		curMsgList.addAll(msgList);
		curType = msgList.get(msgList.size() - 1).type;
	}

	@Override
	public synchronized List<ShareItem> getCurMsgList() {
		return new ArrayList<ShareItem>(curMsgList);
	}

	@Override
	public synchronized int getCurType() {
		return curType;
	}

	/** Drops the tip's items when they are of this type; -1 drops them all. */
	@Override
	public synchronized void clearTips(int position) {
		if (position == -1 || position == curType) {
			curMsgList.clear();
			curType = -1;
		}
	}

	/** Drops the tip's items; returns how many there were. */
	@Override
	public synchronized int clearCurTips() {
		int n = curMsgList.size();
		curMsgList.clear();
		curType = -1;
		return n;
	}

	/** A notification of one received page; tapping it opens the page. */
	@Override
	public void showNotifyMsg(ShareItem si) {
		if (si == null || TextUtils.isEmpty(si.url)) {
			return;
		}
		Context context = AppContext.getContext();
		int id = NotificationHelper.nextNotificationId();
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(si.url));
		open.setPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationBuilder nb = new NotificationBuilder(context);
		nb.setSmallIcon(ResIds.iconShareDone);
		nb.setLargeIcon(NotificationHelper.getLargeIcon(context));
		nb.setWhen(System.currentTimeMillis());
		nb.setAutoCancel(true);
		nb.setTicker(si.title);
		nb.setContentTitle(TextUtils.isEmpty(si.title) ? si.url : si.title);
		nb.setContentText(si.url);
		nb.setContentIntent(pi);
		NotificationHelper.addNotificationId(id);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, nb.build());
	}

	@Override
	public void handleSharePageNotify(Bundle bundle) {
		ShareService.getInstance().handleSharePageNotify(bundle);
	}

	@Override
	public void handlerFastSpreadExtraIntent(Intent intent) {
		ShareService.getInstance().handlerFastSpreadExtraIntent(intent);
	}

	@Override
	public void deviceLogoutDialog(int TimeShow) {
		ShareService.getInstance().deviceLogoutDialog(TimeShow);
	}

	@Override
	public void showDeviceLogoutNotification(byte[] data) {
		deviceLogoutDialog(0);
	}

	/** The device-binding page opens in a new window. */
	@Override
	public void startDeviceBind(String bindUin, JSONObject jo) {
		if (!TextUtils.isEmpty(bindUin) && canShareTo(bindUin) == 1) {
			new OpenRequest(bindUin).setRequestType(2).open();
		}
	}

	@Override
	public void sendRequestBindUinDevice(String bindUin, Object extraInfo) {
	}

	@Override
	public void sendRequestUnbindUinDevice(String unbind_each, byte[] data) {
	}

	@Override
	public void requestBindDevice(FastSpreadManager.OpenTransition ot, int from) {
	}

	@Override
	public ArrayList<MbItem> getDeviceMbItemList(FastSpreadManager.OpenTransition ot, String uin) {
		return new ArrayList<MbItem>();
	}

	@Override
	public void updateLocalBindDeviceGroupData(FastSpreadManager.OpenTransition ot, ArrayList<MbItem> arrayList, String uin) {
		ArrayList<SpreadListener> copy;
		synchronized (spreadListeners) {
			copy = new ArrayList<SpreadListener>(spreadListeners);
		}
		for (SpreadListener l : copy) {
			l.onDeviceListChanged(uin, arrayList);
		}
	}

	/** A sent page from the push channel: its body is the address, shown as a notification. */
	@Override
	public boolean handlerFsPush(RawPushData pushData, byte[] buffer) {
		byte[] body = buffer != null ? buffer : (pushData == null ? null : pushData.data);
		if (body == null || body.length == 0) {
			return false;
		}
		String url = new String(body, java.nio.charset.Charset.forName("UTF-8")).trim();
		if (canShareTo(url) != 1) {
			return false;
		}
		ShareItem item = new ShareItem("PC", null, url);
		ArrayList<ShareItem> list = new ArrayList<ShareItem>();
		list.add(item);
		addTipShowMsg(list);
		showNotifyMsg(item);
		return true;
	}

	@Override
	public void syncCacheMsgs(List<RawPushData> msgList) {
		if (msgList != null) {
			for (RawPushData d : msgList) {
				handlerFsPush(d, null);
			}
		}
	}

	@Override
	public void checkCachePageMsgs() {
	}

	@Override
	public void clearCachePageNotifyMsg(int pageID) {
		NotificationHelper.cancelNotification(AppContext.getContext(), pageID);
	}

	@Override
	public void handleBindeChange(MTT.Message msg) {
	}

	@Override
	public void handleCmdMsg(MTT.Message msg) {
		if (msg != null && msg.data != null) {
			handlerFsPush(null, msg.data);
		}
	}

	@Override
	public void insertFastSpreadItem(ArrayList<FastSpreadViewPool.ViewPoolListener> events) {
	}

	/** The chat app answered: its answer is kept. A share was reported to the share listeners
	 * when it was handed to the app. */
	@Override
	public void procIntent(WXEntryActivity wxba, Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_WX_ERR_CODE)) {
			return;
		}
		BaseResp rsp = new BaseResp();
		rsp.errCode = intent.getIntExtra(EXTRA_WX_ERR_CODE, BaseResp.ERR_USER_CANCEL);
		rsp.errStr = intent.getStringExtra(EXTRA_WX_ERR_STR);
		rsp.transaction = intent.getStringExtra(EXTRA_WX_TRANSACTION);
		rsp.code = intent.getStringExtra(EXTRA_WX_CODE);
		processRsp(rsp);
	}

	@Override
	public void processRsp(BaseResp rsp) {
		if (rsp == null) {
			return;
		}
		synchronized (this) {
			lastResponse = rsp;
		}
	}

	/** The chat app's last answer (a login's code), or null. */
	public synchronized BaseResp getLastResponse() {
		return lastResponse;
	}

	@Override
	public BrowserLifecycle getShutter() {
		return this;
	}

	@Override
	public void shutdown() {
		synchronized (stateListeners) {
			stateListeners.clear();
		}
		synchronized (spreadListeners) {
			spreadListeners.clear();
		}
	}

	@Override
	public String getVersion() {
		return "1";
	}
}
