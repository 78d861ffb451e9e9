/*
 * Declares what the browser calls on its share module: outgoing shares, received pages and files
 * with their tip list and notifications, device binding, and the messenger app's answers.
 * ShareManager implements it. There, a received push body is read as an address, added to the tip
 * list and shown as a notification, while several device requests do nothing.
 */
package com.tencent.mtt.browser.share;

import MTT.MbItem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The share module: sharing a page, image or file, the pages and files other devices send to this
 * one (their tips and notifications), device binding and the messenger-app share and login.
 * EmptyShareImpl is the one that does nothing; ShareManager is the browser's own.
 */
public interface IShare {

	boolean isSupporWx();

	void setShareBundle(Object bundle);

	void openMultiPages(List<ShareItem> sharePages, int from);

	void sendRequestUnbindUinDevice(String unbind_each, byte[] data);

	void showDeviceLogoutNotification(byte[] data);

	void requestBindDevice(FastSpreadManager.OpenTransition ot, int from);

	/**
	 * In ShareManager this is 1 for an http or https address and 0 for anything else, including
	 * null.
	 */
	int canShareTo(String url);

	void doShare(ShareData data);

	void doShare(Message msg);

	BrowserLifecycle getShutter();

	void addShareStateListener(ShareStateListener ssl);

	void removeShareStateListener(ShareStateListener ssl);

	void sendRequestBindUinDevice(String bindUin, Object extraInfo);

	void startDeviceBind(String bindUin, JSONObject jo);

	/**
	 * ShareManager returns whether the push was accepted, and a non-null buffer is used in
	 * preference to pushData's data.
	 */
	boolean handlerFsPush(RawPushData pushData, byte[] buffer);

	/**
	 * Returns how many tip items were dropped.
	 */
	int clearCurTips();

	void deviceLogoutDialog(int TimeShow);

	void addSpreadListener(FastSpreadManager.OpenTransition ot, SpreadListener listener);

	void removeSpreadListener(SpreadListener listener);

	ArrayList<MbItem> getDeviceMbItemList(FastSpreadManager.OpenTransition ot, String uin);

	void updateLocalBindDeviceGroupData(FastSpreadManager.OpenTransition ot, ArrayList<MbItem> arrayList, String uin);

	void handlerFastSpreadExtraIntent(Intent intent);

	void procIntent(WXEntryActivity wxba, Intent intent);

	void insertFastSpreadItem(ArrayList<FastSpreadViewPool.ViewPoolListener> events);

	void handleBindeChange(MTT.Message msg);

	/**
	 * ShareManager compares the argument with the current item type, and -1 clears all items.
	 */
	void clearTips(int position);

	void handleSharePageNotify(Bundle bundle);

	void clearCachePageNotifyMsg(int pageID);

	void syncCacheMsgs(List<RawPushData> msgList);

	void checkCachePageMsgs();

	void addTipShowMsg(ArrayList<ShareItem> msgList);

	void showNotifyMsg(ShareItem si);

	boolean isSupportQZone(int curType);

	boolean isSupportQQ();

	String getVersion();

	List<ShareItem> getCurMsgList();

	void handleCmdMsg(MTT.Message msg);

	int getCurType();

	boolean canUseWXFastLogin();

	String getWxAppId();

	boolean isSupportQZoneByQQ();

	int getRet(String url, int rsp);

	void processRsp(BaseResp rsp);
}
