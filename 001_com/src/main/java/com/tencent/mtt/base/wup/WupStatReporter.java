/*
 * Turns finished requests into statistics records and error logs for StatManager. reportStat posts
 * its work to AppEnv. There it stamps the end time, may resolve the proxy host name, turns a -2001
 * error into -2010 when Wi-Fi is not actually connected, and records the request's beacon map
 * under MTT_WUP_WATCH. applyFlowInfo puts a task's sent and received traffic into one of two slot
 * pairs depending on the boot page type. reportErrorLog flattens a stack trace into a single
 * string.
 */
package com.tencent.mtt.base.wup;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.net.NetworkUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.boot.browser.BrowserBootManager;

import java.util.HashMap;

/**
 * WUP 统计上报
 *
 */
public class WupStatReporter {
    /**
     * elapsedRealtime of the last Wi-Fi check, or -1 before the first check.
     */
    static long lastApnCheckTime = -1;
    /**
     * Cached Wi-Fi check: -1 unknown, 1 connected, 0 not connected. It is shared by every report.
     */
    static int apnCheckResult = -1;

    public static void reportRequest(final WUPRequestBase request) {
        reportStat(request, false);
    }

    /**
     * 设置流量信息
     */
    public static void applyFlowInfo(final WUPRequestBase request, final Task task) {
        if (request == null || task == null)
            return;

        // Page types other than 0 and 3 fill the last two setFlowInfo slots and leave the first
        // two at zero. Types 0 and 3 do the reverse.
        if (BrowserBootManager.getInstance().getPageType() != 0
                && BrowserBootManager.getInstance().getPageType() != 3) {
            request.setFlowInfo(0, 0, task.getSentFlow(), task.getReceivedFlow());
        } else {
            request.setFlowInfo(task.getSentFlow(), task.getReceivedFlow(), 0, 0);
        }

    }

    public static void reportStat(final WUPRequestBase request, final boolean needResolveAddr) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The end time is stamped when the posted runnable runs, not when reportStat is
                // called.
                request.setEndTime(System.currentTimeMillis());

                boolean bWupProxyIP = request.getCurrentIP().equalsIgnoreCase("wup.browser.example");

                // The DNS lookup happens only when the caller asks for it and the request went to
                // the proxy host name rather than to an IP.
                if (needResolveAddr && bWupProxyIP) {
                    String realProxyIp = UrlUtils.getDomainIp("http://wup.browser.example:8080");//resolve wup proxy ip
                    request.setWupResolvedAddr(realProxyIp);
                }

                if (request.getErrorCode() == -2001 && Apn.isWifiMode()) {
                    // The Wi-Fi check is cached for 1000*60*2 = 120000 ms. For example, reports at
                    // 0 s and 90 s share one check, while a report at 130 s runs a new one.
                    if (apnCheckResult == -1 || (SystemClock.elapsedRealtime() - lastApnCheckTime > 1000 * 60 * 2)) {
                        apnCheckResult = (NetworkUtils.isWifiConnected()) ? 1 : 0;
                        lastApnCheckTime = SystemClock.elapsedRealtime();
                    }
                    if (apnCheckResult == 0) {
                        // A -2001 error in Apn Wi-Fi mode without a connected Wi-Fi is recorded as
                        // -2010.
                        request.setErrorCode(-2010);
                    }
                }

                HashMap<String, String> uimap = request.toBeaconStatMap(ClientIdProvider.getClientId(), request.getServerName(), request.getFuncName());
                StatManager.getInstance().recordStat("MTT_WUP_WATCH", uimap);
                LogUtils.t("WupTaskAnalysier", "request(MTT_WUP_WATCH) detail=" + uimap);
            }
        };

        AppEnv.getInstance().post(runnable);
    }

    public static void reportEvent(String event){
        if (!TextUtils.isEmpty(event)){
            StatManager.getInstance().recordEvent(event);
        }
    }

    public static void reportErrorLog(String strEvent, Throwable e) {
        if (e == null || TextUtils.isEmpty(strEvent))
            return;

        String strStackTrace = new String();
        String strErrorMsg = "";
        try {
            strErrorMsg = e.getMessage();
            // The loop starts at index 1, so the top frame is left out, and each remaining frame
            // is prefixed with a backslash. For example, frames A, B, C give \B\C.
            for (int i=1; i<e.getStackTrace().length; i++)
                strStackTrace += "\\" + e.getStackTrace()[i];
        }
        catch (Throwable t) {
        }

        // Nothing is recorded when the trace had at most one frame or when building it threw.
        if (!TextUtils.isEmpty(strStackTrace)) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("error_code", strEvent);
            data.put("error_stack", strStackTrace);
            data.put("error_msg", strErrorMsg);
            StatManager.getInstance().recordStat("WUP_ERROR_LOG", data);
            LogUtils.t("WupTaskAnalysier", "reportErrorLog() WUP_ERROR_LOG -> " + data);
        }
    }
}
