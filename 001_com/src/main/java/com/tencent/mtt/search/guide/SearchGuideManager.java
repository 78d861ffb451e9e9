/*
 * Fetches search guide suggestions for the keyword in the search box and shows them as a popup of
 * cards over the current activity. Public entry points mostly post messages to a Handler, so the
 * response cache, the shown popup and lastRsp are changed in handleMessage on that Handler's
 * thread. queryGuide sends a network request. Its success callback posts the response back to be
 * cached. updateGuide later looks up a cached response whose keyword ends with the resolved
 * keyword and shows it. A comma-separated history of user operations is kept in settings and sent
 * with every request.
 */
package com.tencent.mtt.search.guide;

import MTT.SmartBox_GuideComm;
import MTT.SmartBox_GuideData;
import MTT.SmartBox_GuideReq;
import MTT.SmartBox_GuideRsp;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchGuideManager implements Handler.Callback, IWUPRequestCallBack, SearchGuideListener {

    /**
     * Cached responses, newest last; lookups take the first one whose keyword ends with the
     * searched keyword.
     */
    private ArrayList<SmartBox_GuideRsp> rspList;
    private GuidePopup popup;
    /**
     * Response behind the popup now shown; it is reset to null when the popup is cleared, and it
     * is used to skip showing the same keyword twice.
     */
    private SmartBox_GuideRsp lastRsp = null;
    /**
     * Keyword of the request in flight; both network callbacks reset it, so a repeat request for
     * the same keyword is suppressed only while one is outstanding.
     */
    private String pendingKeyword = null;
    private MainFrame mainWindow;

    /**
     * Created in the constructor with this object as its callback, so it is bound to the
     * constructing thread's looper and every message is handled there.
     */
    Handler handler;

    public SearchGuideManager(MainFrame mainWindow) {
        this.handler = new Handler(this);
        this.mainWindow = mainWindow;
        this.rspList = new ArrayList<>();
    }

    /**
     * Keeps the operation history newest first in one comma-separated string. Codes 0 and 3 add a
     * new entry at the front, and any other code overwrites the front entry. So after a guide
     * arrives (0), a later search (1) or dismissal (2) replaces that 0. Example: stored "0,2" with
     * code 1 becomes "1,2"; with code 0 it becomes "0,0,2".
     */
    private void saveInterceptOperate(int operate) {
        if (operate == 0 || operate == 3) {
            // Prepend the operate and keep at most ten entries
            String v = AppSettings.getInstance().getString3("key_search_intercept_operate", "");
            if (TextUtils.isEmpty(v)) {
                v = operate + "";
            } else {
                v = operate + "," + v;
            }
            String[] tmp = v.split(",");
            // With eleven entries after the prepend, cutting at the last comma drops the oldest
            // entry so ten remain.
            if (tmp.length > 10) {
                String newStr = v.substring(0, v.lastIndexOf(","));
                v = newStr;

            }
            AppSettings.getInstance().putString2("key_search_intercept_operate", v);
        } else {
            // Replace the most recent entry with the operate
            String v = AppSettings.getInstance().getString3("key_search_intercept_operate", "");
            if (TextUtils.isEmpty(v)) {
                v = operate + "";
            } else {
                // With a single stored entry, the whole value is replaced by the new code.
                if (v.indexOf(",") != -1) {
                    String newStr = operate + v.substring(v.indexOf(","), v.length());
                    v = newStr;
                } else {
                    v = operate + "";
                }
            }

            AppSettings.getInstance().putString2("key_search_intercept_operate", v);
        }
    }

    /**
     * Does nothing when the user setting is off, the response is null, its keyword equals the one
     * already shown, it has no data, or there is no current activity; null entries in the data
     * list are skipped.
     */
    private void showGuide(SmartBox_GuideRsp rsp) {

        boolean enable = GeneralPrefs.getInstance().isCanChoiceSearchResult();
        if(!enable){

            return;
        }
        if (rsp == null)
            return;

        if (lastRsp != null && lastRsp.keyword != null && lastRsp.keyword.equals(rsp.keyword)) {
            return;
        }

        if (rsp.dataList != null && rsp.dataList.size() > 0) {
            ArrayList<GuideItem> list = new ArrayList<GuideItem>();
            for (SmartBox_GuideData data : rsp.dataList) {
                if (data != null) {
                    list.add(new GuideItem(data));
                }
            }

            QbActivityBase ct = FunctionWindowManager.getInstance().getCurrentActivity();
            if (ct != null) {
                // lastRsp is set only once a popup is really created, so a failed attempt does not
                // block a later one for the same keyword.
                lastRsp = rsp;
                popup = new GuidePopup(ct);
                popup.show(list, ct, this);
                popup.setMainWindow(mainWindow);
            }
        }
    }

    /**
     * Parses the stored history into bytes for the request; an empty history or any parse failure,
     * such as a value outside the byte range, yields the single byte 1.
     */
    private byte[] getInterceptOperates() {
        byte[] result = null;
        try {
            String v = AppSettings.getInstance().getString3("key_search_intercept_operate", "");
            if (TextUtils.isEmpty(v)) {
                result = new byte[1];
                result[0] = 1;
            } else {
                String[] tmp = v.split(",");
                result = new byte[tmp.length];
                for (int i = 0; i < tmp.length; i++) {
                    result[i] = Byte.parseByte(tmp[i]);
                }
            }
        } catch (Exception e) {
            result = new byte[1];
            result[0] = 1;
        }

        return result;
    }

    /**
     * Suffix match, not equality: a cached keyword "xabc" answers a lookup for "abc". The first
     * match in insertion order wins.
     */
    private SmartBox_GuideRsp findRspByKeyword(String keyword) {
        for (SmartBox_GuideRsp rsp : rspList
                ) {
            if (rsp.keyword != null) {
                if (rsp.keyword.endsWith(keyword)) {
                    return rsp;
                }
            }
        }

        return null;
    }

    /**
     * Records the keyword as pending, then builds the request with client identity, the keyword
     * and the operation history. It sends the request with this object as callback, and the reply
     * arrives in onWUPTaskSuccess or onWUPTaskFail.
     */
    private void requestGuide(String keyword) {
        pendingKeyword = keyword;
        SmartBox_GuideReq req = new SmartBox_GuideReq();
        req.qua = WupConfig.getInstance().getQua();
        req.userAgent = UserAgentUtils2.getDefaultUserAgent();
        req.clientId = ClientIdProvider.getClientId();
        req.keyword = keyword;
        req.interceptOperates = getInterceptOperates();

        WUPRequest wup = new WUPRequest("SearchThrough", "getGuideData");
        wup.put("req", req);

        wup.setRequestCallBack(this);
        WUPTaskProxy.send(wup);
    }

    /**
     * Posted rather than run directly, so a clear queued before a show is handled first.
     */
    public void clearGuide() {
        handler.sendEmptyMessage(MSG_CLEAR_GUIDE);
    }

    /**
     * Action 1 is a search from a guide card and 2 a dismissal, as passed by the listener methods
     * below.
     */
    void reportGuide(int action, int type, String keyword, String extra) {
        HashMap<String, String> map = new HashMap<>();

        map.put("type", "" + type);
        map.put("keyword", keyword);
        map.put("action", "" + action);
        StatManager.getInstance().statWithExtra("search_guide", map, extra);
    }

    @Override
    public void onGuideItemDismissed(GuideItem item, GuideCard v, int index) {
        if (v != null && popup != null) {
            if (item != null && item.content != null && item.content instanceof SmartBox_GuideComm) {
                reportGuide(2, ((SmartBox_GuideComm) item.content).type, lastRsp != null ? lastRsp.keyword : "", ((SmartBox_GuideComm) item.content).word);
            }
            // On the last remaining card, the whole response is dropped from the cache so it is
            // not shown again, then the popup is removed.
            if (popup.getChildCount() <= 1) {
                if (lastRsp != null && rspList != null) {
                    rspList.remove(lastRsp);
                }
                clearGuide();
            } else {
                // Removing the matching data entry keeps the cached response in step with the
                // cards still shown.
                if (lastRsp != null && lastRsp.dataList != null && lastRsp.dataList.size() > index)
                    lastRsp.dataList.remove(index);
                popup.removeView(v);
            }
            // Overwrites the newest history entry with a dismissal.
            saveInterceptOperate(2);
        }
    }

    public void queryGuide(String keyword) {
        boolean enable = GeneralPrefs.getInstance().isCanChoiceSearchResult();
        if(!enable){

            return;
        }

        // The keyword is resolved through the search engine manager; an empty result or a disabled
        // setting sends nothing.
        keyword = SearchEngineManager.getInstance().resolveKeyword(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_REQUEST_GUIDE;
            msg.obj = keyword;
            handler.sendMessage(msg);
        }
    }
    
    @Override
    public void onGuideSearch(String guideKeyword, GuideItem item,GuideCard card, int index) {
        if (!TextUtils.isEmpty(guideKeyword)) {
            if (item != null && item.content != null && item.content instanceof SmartBox_GuideComm) {
                reportGuide(1, ((SmartBox_GuideComm) item.content).type, lastRsp != null ? lastRsp.keyword : "", guideKeyword);
            }
            // The used response is dropped from the cache before the popup is cleared and the
            // search is opened for the guide keyword.
            if (lastRsp != null && rspList != null) {
                rspList.remove(lastRsp);
            }
            clearGuide();
            saveInterceptOperate(1);

            OpenRequest openRequest = new OpenRequest(guideKeyword);
            openRequest.setSource(1).setFlag((byte) 35).open();
            StatManager.getInstance().statEvent("BPSG03");
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public void applySkin() {
        if (popup != null)
            popup.switchSkin();
    }

    /**
     * Returns early when the shown response's keyword already ends with the keyword. Otherwise it
     * queues a clear of any old popup, then a show message. The clear runs first and resets
     * lastRsp, so showGuide's same-keyword check does not block the new popup.
     */
    public void updateGuide(String keyword) {
        String realKeyword = SearchEngineManager.getInstance().resolveKeyword(keyword);
        if (TextUtils.isEmpty(realKeyword)) {
            clearGuide();
        } else {
            if (this.lastRsp != null && lastRsp.keyword != null && lastRsp.keyword.endsWith(realKeyword)) {
                return;
            } else {
                if (lastRsp != null && lastRsp.keyword != null)
                    clearGuide();
                Message msg = handler.obtainMessage();
                msg.what = MSG_SHOW_GUIDE;
                msg.obj = realKeyword;
                handler.sendMessage(msg);
            }
        }
    }

    public void dismissGuide() {
        clearGuide();
    }

    public void resetAndQuery(String keyword) {
        clearGuide();
        queryGuide(keyword);
    }

    public void onSearchTextChanged(String str) {
        updateGuide(str);
    }

    public void onSearchSubmitted(String str) {
        updateGuide(str);
    }

    public void onSearchCleared(String str) {
        updateGuide(str);
    }

    static final int MSG_SHOW_GUIDE = 2;
    static final int MSG_REQUEST_GUIDE = 1;
    static final int MSG_PROCESS_RESPONSE = 3;
    static final int MSG_CLEAR_GUIDE = 4;
    static final int MSG_DELAY_UPDATE = 5;

    /**
     * Runs updateGuide about one second later on the handler thread; messages already queued are
     * not cancelled.
     */
    public void delayedUpdate(String keyword) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_DELAY_UPDATE;
        msg.obj = keyword;
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_REQUEST_GUIDE: {
                if (message.obj instanceof String) {
                    String keyword = (String) message.obj;
                    // Skipped while a request for the same keyword is pending; otherwise any stale
                    // cached response for it is removed so the fresh reply replaces it.
                    if (TextUtils.isEmpty(pendingKeyword) || !pendingKeyword.equals(keyword)) {
                        SmartBox_GuideRsp rst = findRspByKeyword(keyword);
                        if (rst != null) {
                            rspList.remove(rst);
                        }
                        requestGuide(keyword);
                    }
                }
            }
            break;
            // Shows only cached data; if no response matches yet, nothing happens and no request
            // is made.
            case MSG_SHOW_GUIDE: {
                if (message.obj instanceof String) {
                    String keyword = (String) message.obj;
                    SmartBox_GuideRsp rst = findRspByKeyword(keyword);
                    if (rst != null) {
                        showGuide(rst);
                    }
                }
            }
            break;
            case MSG_PROCESS_RESPONSE: {
                if (message.obj == null || message.obj instanceof SmartBox_GuideRsp) {
                    SmartBox_GuideRsp rsp = (SmartBox_GuideRsp) message.obj;
                    // Responses with hasGuide false are not cached; each cached one prepends
                    // operation 0 to the history.
                    if (rsp == null || rsp.hasGuide) {
                        saveInterceptOperate(0);
                        rspList.add(rsp);
                    }
                }
            }
            break;
            case MSG_CLEAR_GUIDE: {
                // lastRsp is reset only when a popup existed.
                if (popup != null) {
                    popup.release();
                    popup = null;
                    lastRsp = null;
                }
            }
            break;
            case MSG_DELAY_UPDATE: {
                if (message.obj instanceof String) {
                    String keyword = (String) message.obj;
                    updateGuide(keyword);
                }
            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequestBase) throws RemoteException {
        // Clearing the pending keyword lets the same keyword be requested again.
        pendingKeyword = null;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) throws RemoteException {
        pendingKeyword = null;
        // The response is posted to the handler instead of being cached here, so rspList changes
        // only on the handler's thread.
        if (wupResponseBase != null && wupResponseBase.get("rsp") instanceof SmartBox_GuideRsp) {
            SmartBox_GuideRsp rsp = (SmartBox_GuideRsp) wupResponseBase.get("rsp");
            if (rsp != null) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_PROCESS_RESPONSE;
                msg.obj = rsp;
                handler.sendMessage(msg);
            }
        }
    }
}
