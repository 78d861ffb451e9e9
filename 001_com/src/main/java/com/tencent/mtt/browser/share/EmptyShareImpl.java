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
 * Has no fields, so no call can change what a later call returns.
 */
public class EmptyShareImpl implements IShare {

    /**
     * Reports WeChat as unsupported, as isSupportQQ, isSupportQZone, isSupportQZoneByQQ and
     * canUseWXFastLogin do for their checks.
     */
    @Override
    public boolean isSupporWx() {
        return false;
    }

    @Override
    public void setShareBundle(Object bundle) {

    }

    @Override
    public void openMultiPages(List<ShareItem> sharePages, int from) {

    }

    @Override
    public void sendRequestUnbindUinDevice(String unbind_each, byte[] data) {

    }

    @Override
    public void showDeviceLogoutNotification(byte[] data) {

    }

    @Override
    public void requestBindDevice(FastSpreadManager.OpenTransition ot, int from) {

    }

    /**
     * Gives -1 for any url, null included, because the argument is never read.
     */
    @Override
    public int canShareTo(String url) {
        return -1;
    }

    @Override
    public void doShare(ShareData data) {

    }

    @Override
    public void doShare(Message msg) {

    }

    @Override
    public BrowserLifecycle getShutter() {
        return null;
    }

    @Override
    public void addShareStateListener(ShareStateListener ssl) {

    }

    @Override
    public void removeShareStateListener(ShareStateListener ssl) {

    }

    @Override
    public void sendRequestBindUinDevice(String bindUin, Object extraInfo) {

    }

    @Override
    public void startDeviceBind(String bindUin, JSONObject jo) {

    }

    /**
     * Answers false for every push and leaves both pushData and buffer untouched.
     */
    @Override
    public boolean handlerFsPush(RawPushData pushData, byte[] buffer) {
        return false;
    }

    @Override
    public int clearCurTips() {
        return -1;
    }

    @Override
    public void deviceLogoutDialog(int TimeShow) {

    }

    @Override
    public void addSpreadListener(FastSpreadManager.OpenTransition ot, SpreadListener listener) {

    }

    @Override
    public void removeSpreadListener(SpreadListener listener) {

    }

    /**
     * Returns null rather than an empty list, so a caller that iterates the result must check it
     * first.
     */
    @Override
    public ArrayList<MbItem> getDeviceMbItemList(FastSpreadManager.OpenTransition ot, String uin) {
        return null;
    }

    @Override
    public void updateLocalBindDeviceGroupData(FastSpreadManager.OpenTransition ot, ArrayList<MbItem> arrayList, String uin) {

    }

    @Override
    public void handlerFastSpreadExtraIntent(Intent intent) {

    }

    @Override
    public void procIntent(WXEntryActivity wxba, Intent intent) {

    }

    @Override
    public void insertFastSpreadItem(ArrayList<FastSpreadViewPool.ViewPoolListener> events) {

    }

    @Override
    public void handleBindeChange(MTT.Message msg) {

    }

    @Override
    public void clearTips(int position) {

    }

    @Override
    public void handleSharePageNotify(Bundle bundle) {

    }

    @Override
    public void clearCachePageNotifyMsg(int pageID) {

    }

    @Override
    public void syncCacheMsgs(List<RawPushData> msgList) {

    }

    @Override
    public void checkCachePageMsgs() {

    }

    @Override
    public void addTipShowMsg(ArrayList<ShareItem> msgList) {

    }

    @Override
    public void showNotifyMsg(ShareItem si) {

    }

    @Override
    public boolean isSupportQZone(int curType) {
        return false;
    }

    @Override
    public boolean isSupportQQ() {
        return false;
    }

    /**
     * Always the same literal; nothing is read from configuration or state.
     */
    @Override
    public String getVersion() {
        return "20160810_191110";
    }

    @Override
    public List<ShareItem> getCurMsgList() {
        // Null here as well, not an empty list.
        return null;
    }

    @Override
    public void handleCmdMsg(MTT.Message msg) {

    }

    @Override
    public int getCurType() {
        return -1;
    }

    @Override
    public boolean canUseWXFastLogin() {
        return false;
    }

    @Override
    public String getWxAppId() {
        // A fixed literal; no stored or configured id is consulted.
        return "YOUR_WX_APP_ID";
    }

    @Override
    public boolean isSupportQZoneByQQ() {
        return false;
    }

    @Override
    public int getRet(String url, int rsp) {
        // -1 whatever url and rsp are passed.
        return -1;
    }

    @Override
    public void processRsp(BaseResp rsp) {

    }

}
