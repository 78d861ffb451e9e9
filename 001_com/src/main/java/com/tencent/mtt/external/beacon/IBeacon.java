/*
 * Declares what a beacon analytics backend offers: setup, event reporting, flushing and forced
 * upload, heartbeat, logging control and identity settings such as user, channel and extra info.
 */
package com.tencent.mtt.external.beacon;

import android.content.Context;

import java.util.Map;

public interface IBeacon {

    public abstract void setNetSpeedMonitorUsable(boolean flag);

    public abstract void initUserAction(Context context,
            boolean isConnectNetWork);

    public abstract String getQIMEI();

    /**
     * Carries the same event fields as BeaconEvent except sampled.
     */
    public abstract boolean reportUserAction(String eventCode,
            boolean isSucceeded, long elapse, long size,
            Map<String, String> extraInfo, boolean isRealTimeReport);

    public abstract void doHeartBeat();

    public abstract void flushDataToDB(boolean type);

    /**
     * Takes the same fields as reportUserAction but without the real-time flag.
     */
    public abstract boolean reportRightNow(String eventCode,
            boolean isSule, long elapse, long size,
            Map<String, String> extraInfo);

    public abstract void forceUploadRecords();

    public abstract void setMttAdditionalInfo(Map<String, String> addiInfo);

    public abstract void setUserID(String id);

    public abstract void setChannelID(String id);

    public abstract String getGatewayIP();

    public abstract void closeUseInfoEvent();

    public abstract void setBeaconLogable(boolean flag, boolean nextLaunch);

    public abstract void reportUserStaticAction(String eventCode,
            boolean eventType, long eventTime, long eventSize,
            boolean isCompress, String customUrl, int delayTime);

    public abstract void onMttExit();

}
