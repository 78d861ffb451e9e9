/*
 * Coordinates download flow control with a server for upgrade downloads, running its work as
 * messages on one background HandlerThread. postRequest queues a check that sends a
 * getDownFlowCtrlInfo request when no task is stored for the type or the stored task's time has
 * passed. A reply that allows the download starts it through executeTasks; a refusal stores a
 * delayed task through scheduleDelayedTask. A failed send, a failed request or an unexpected reply
 * also start the download. Task state lives in FlowCtrlTaskStore, and the type byte travels in
 * message bundles and on the request, so each step knows which download it concerns.
 */
package com.tencent.mtt.browser.flowctrl;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.update.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.UpgradeManager;
import com.tencent.mtt.browser.update.model.DownFlowCtrlReq;
import com.tencent.mtt.browser.update.model.DownFlowCtrlRsp;

public class FlowCtrlScheduler implements IWUPRequestCallBack {
    static private FlowCtrlScheduler instance;
    private Handler handler;

    private FlowCtrlScheduler() {
        HandlerThread scheduleThread =
                new HandlerThread("flow_ctrl_task_schedule_thread", Process.THREAD_PRIORITY_BACKGROUND);
        scheduleThread.start();
        // MessageCallback handles every message on this thread, one at a time, so the store reads
        // and writes triggered by messages never overlap with each other.
        handler = new Handler(scheduleThread.getLooper(), new MessageCallback());
    }

    static public FlowCtrlScheduler getInstance() {
        if (null == instance) {
            instance = new FlowCtrlScheduler();
        }
        return  instance;
    }

    /**
     * Message code 0: the type and URL travel in a Bundle and reach requestFlowCtrl on the
     * schedule thread.
     */
    public void postRequest(byte taskType, String taskUrl) {

        Message msg = handler.obtainMessage(0);

        Bundle data = new Bundle();
        data.putByte("type", taskType);
        data.putString("url", taskUrl);
        msg.setData(data);

        msg.sendToTarget();
    }

    public void requestFlowCtrl(byte type, String taskUrl) {
        FlowCtrlTask task = FlowCtrlTaskStore.findTask(type);
        // If a stored task's time is still in the future, nothing is sent and the method returns,
        // leaving the stored task as it is.
        if ((null == task) || (task.timeToExecute <= System.currentTimeMillis())) {
            DownFlowCtrlReq req = new DownFlowCtrlReq();
            req.enableFlowCtrl = true;

            if (null != task) {
                // Sends the stored count of how many times this type has been delayed, or 0 when
                // nothing is stored.
                req.flowCtrlNum = task.flowCtrlNum;
            } else {
                req.flowCtrlNum = 0;
            }

            req.scene = "upgrade";
            req.url = taskUrl;

            WUPRequest wupRequest = new WUPRequest("downflowctrl", "getDownFlowCtrlInfo");
            wupRequest.setEncodeName("UTF-8");

            wupRequest.put("req", req);
            wupRequest.setNeedEncrypt(true); // 对请求包进行加密

            wupRequest.setRequestCallBack(this);
            // The type is stored on the request so that onWUPTaskSuccess and onWUPTaskFail can
            // read it back with getType.
            wupRequest.setType(type);

            boolean bRet = WUPTaskProxy.send(wupRequest);

            // If the request cannot be sent, the download goes ahead instead of waiting.
            if (!bRet) {
                postExecuteTasks(type);
            }
        }
    }

    public void handleFlags(byte type) {

        // Bit 1 is tested before bit 2, so a call marks at most one task: type 3 marks only type
        // 1.
        if (0 != type) {
            // 标记flowCtrl本身
            if (0 != (type & 1)) {
                markExecuted((byte) 1);
            } else if (0 != (type & 2)) {
                markExecuted((byte) 2);
            }
        }
    }

    public void scheduleDelayedTask(int waitTime, byte type) {

        FlowCtrlTask task;

        if ((task = FlowCtrlTaskStore.findTask(type)) != null) {
            // Each repeated delay raises the count that requestFlowCtrl later sends; a new task
            // starts at 1.
            task.flowCtrlNum++;

        } else {
            task = new FlowCtrlTask();
            task.flowCtrlNum = 1;
        }
        task.type = type;
        task.executed = false;
        // waitTime is in seconds: a delay of 30 sets the execute time 30000 ms from now.
        task.timeToExecute = System.currentTimeMillis() + waitTime * 1000;

        FlowCtrlTaskStore.saveTask(task);


    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
            throws RemoteException {

        Object rspObj = response.get("rsp");
        // Any reply without a DownFlowCtrlRsp under "rsp", including a missing one, goes straight
        // to execution.
        if (!(rspObj instanceof DownFlowCtrlRsp)) {
            // 非预期情况,直接下载
            postExecuteTasks(request.getType());
            return;
        }

        DownFlowCtrlRsp rsp = (DownFlowCtrlRsp) rspObj;
        if (rsp.allowDownload) {
            //收到允许下载的回包,通知下载
            postExecuteTasks(request.getType());
        } else {
            //收到禁止下载,重新调度
            postDelayedTask(rsp.delayReqTime, request.getType());
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {
            // 请求失败,直接下载
            postExecuteTasks(request.getType());
    }

    public void executeTasks(byte type) {

        if (0 == type) {
            return;
        }
        // Removal matches any shared bit, but the switch below starts a download only for the
        // exact values 1 and 2.
        FlowCtrlTaskStore.removeTasksByType(type);

        // 根据tasktype通知下载模块继续下载
        switch (type) {
            case 1:
                UpgradeManager.getInstance().startFullDownload();
                break;
            case 2:
                IncrementalUpdateManager.getInstance().startIncrDownload();
                break;
        }
    }


    /**
     * Message code 1: like the other post helpers, it hands the work to the schedule thread
     * instead of running it on the caller's thread.
     */
    private void postExecuteTasks(byte type) {
        Message msg = handler.obtainMessage(1);

        Bundle data = new Bundle();
        data.putByte("type", type);
        msg.setData(data);

        msg.sendToTarget();
    }

    private void postDelayedTask(int timeOut, byte type) {
        Message msg = handler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putByte("type", type);
        data.putInt("delayReqTime", timeOut);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void postFlowCtrlCheck(byte type) {
        Message msg = handler.obtainMessage(3);
        Bundle data = new Bundle();
        data.putByte("type", type);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Marks a stored task that is not yet executed, saves it, and asks the upgrade manager to
     * start its delayed update. An absent or already marked task changes nothing, so repeated
     * flags trigger the update only once.
     */
    private void markExecuted(byte type) {
        FlowCtrlTask task = FlowCtrlTaskStore.findTask(type);
        if (task != null && !task.executed) {
            task.executed = true;
            FlowCtrlTaskStore.saveTask(task);
            UpgradeManager.getInstance().startDelayUpdate();
        }
    }

    /* Handler的消息处理*/
    public class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes are 0 request, 1 execute, 2 delay, 3 mark flags and 4 remove; other codes are
            // ignored, and every message is reported as handled.
            switch (msg.what) {

                case 0:{
                    Bundle data = msg.getData();
                    byte type = data.getByte("type");
                    String url = data.getString("url");
                    requestFlowCtrl(type, url);
                    break;
                }

                case 2: {
                    Bundle data = msg.getData();
                    byte type = data.getByte("type");
                    int timeoutTime = data.getInt("delayReqTime");
                    scheduleDelayedTask(timeoutTime, type);
                    break;
                }

                case 3: {
                    Bundle data = msg.getData();
                    byte type = data.getByte("type");

                    handleFlags(type);
                    break;
                }

                case 1: {
                    Bundle data = msg.getData();
                    byte type = data.getByte("type");

                    executeTasks(type);

                    break;
                }

                case 4: {
                    Bundle data = msg.getData();
                    byte type = data.getByte("type");

                    FlowCtrlTaskStore.removeTasksByType(type);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Message code 4: removes stored tasks whose type shares a bit with the given one, on the
     * schedule thread.
     */
    public void postRemoveTasks(byte type) {

        Message msg = handler.obtainMessage(4);

        Bundle data = new Bundle();
        data.putByte("type", type);
        msg.setData(data);

        msg.sendToTarget();
    }

}
