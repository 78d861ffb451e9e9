/*
 * Adapts the IBeacon interface to the static UserAction API: each method except
 * reportUserStaticAction forwards its arguments unchanged to one UserAction call and returns that
 * call's result, if any. The class has no fields, so instances hold no state of their own. Several
 * methods map to differently named UserAction methods, for example doHeartBeat to heartbeatEvent,
 * forceUploadRecords to doUploadRecords and onMttExit to onAppExited.
 */
package com.tencent.mtt.external.beacon;

import android.content.Context;

import com.tencent.beacon.event.UserAction;

import java.util.Map;

public class Beacon implements IBeacon {
    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void closeUseInfoEvent() {
        UserAction.closeUseInfoEvent();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void doHeartBeat() {
        UserAction.heartbeatEvent();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void flushDataToDB(boolean async) {
        // The async flag is passed straight through, and this method adds no threading of its own.
        UserAction.flushObjectsToDB(async);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void forceUploadRecords() {
        UserAction.doUploadRecords();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public String getGatewayIP() {
        return UserAction.getGatewayIP();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public String getQIMEI() {
        return UserAction.getQIMEI();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void initUserAction(Context context, boolean isMainProcess) {
        // The context and the process flag both reach UserAction unchanged.
        UserAction.initUserAction(context, isMainProcess);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void onMttExit() {
        UserAction.onAppExited();
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public boolean reportRightNow(String code, boolean isRealTime, long costTime, long size, Map<String, String> map) {
        // Uses the seven-argument onUserAction overload with both trailing flags fixed to true,
        // whereas reportUserAction passes only its own direct flag to the six-argument overload;
        // either way the boolean from UserAction is returned as is.
        return UserAction.onUserAction(code, isRealTime, costTime, size, map, true, true);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public boolean reportUserAction(String code, boolean isRealTime, long costTime, long size, Map<String, String> map, boolean direct) {
        return UserAction.onUserAction(code, isRealTime, costTime, size, map, direct);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void reportUserStaticAction(String code, boolean isRealTime, long costTime, long size, boolean success, String extra, int type) {
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void setBeaconLogable(boolean enable, boolean compress) {
        UserAction.setLogAble(enable, compress);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void setChannelID(String channelID) {
        UserAction.setChannelID(channelID);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void setMttAdditionalInfo(Map<String, String> infoMap) {
        UserAction.setAdditionalInfo(infoMap);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void setNetSpeedMonitorUsable(boolean usable) {
        UserAction.setNetSpeedMonitorUsable(usable);
    }

    @Override // com.tencent.mtt.external.beacon.IBeacon
    public void setUserID(String userID) {
        UserAction.setUserID(userID);
    }
}
