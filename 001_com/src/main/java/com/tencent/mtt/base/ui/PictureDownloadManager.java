/*
 * Downloads pictures by URL through DownloadTaskManager, serialised on one worker HandlerThread.
 * enqueueRequest posts message 1, and the worker then registers the callback for that URL in
 * pendingCallbacks and submits a PictureTask that reports back to this object. The task observer
 * methods run on whatever thread the download manager uses. They report flow statistics and post
 * message 3 (loaded bytes), 2 (failed) or 4 (progress) back to the worker. The worker stores
 * loaded bytes in ImageCacheManager and notifies every callback registered for the URL. The
 * handler's message cases are the code shown that reads and changes pendingCallbacks.
 */
package com.tencent.mtt.base.ui;

import MTT.STFlowData;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.mtt.base.download.DownloadTaskManager;
import com.tencent.mtt.base.download.PictureCallback;
import com.tencent.mtt.base.download.PictureTask;
import com.tencent.mtt.base.stat.FlowStat;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.boot.browser.BrowserBootManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PictureDownloadManager
        implements TaskObserver {

    /**
     * The single instance is created on the first getInstance call, and that call also starts the
     * worker thread.
     */
    public static PictureDownloadManager instance = null;

    /**
     * The four byte constants hold the message codes that the handler switches on; the handler
     * itself uses the matching literal values 1 to 4.
     */
    private final byte typeOne = 1;

    private final byte typeTwo = 2;

    private final byte typeThree = 3;

    private final byte typeFour = 4;

    private Handler handler;

    HandlerThread workerThread;

    /**
     * Maps each URL to the callbacks waiting for it. The entry is removed when the picture loads
     * or fails, and kept while progress is reported.
     */
    public Map<String, ArrayList<PictureCallback>> pendingCallbacks;

    private ImageCacheManager imageCache;

    public static PictureDownloadManager getInstance() {
        if (instance == null) {
            instance = new PictureDownloadManager();
        }

        return instance;
    }

    private PictureDownloadManager() {
        handler = null;
        workerThread = null;
        pendingCallbacks = null;

        pendingCallbacks = new HashMap();
        imageCache = ImageCacheManager.getInstance();

        workerThread = new HandlerThread("PictureDownloadManager");
        workerThread.start();

        handler = new Handler(workerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1 /* PictureDownloadManager.this.typeOne */: {
                        Bundle data = msg.getData();
                        // The callback may be null, in which case performRequest registers nothing
                        // for the URL but still downloads.
                        PictureCallback callback = msg.obj != null ? (PictureCallback) msg.obj : null;

                        PictureDownloadManager.this.performRequest(data.getString("url"), callback,
                                data.getString("referUrl"), data.getBoolean("isUsingQProxy"),
                                data.getBoolean("needHttpHeader", false),
                                data.getString("httpReferHeader"));
                        break;
                    }

                    case 3 /* PictureDownloadManager.this.typeThree */: {
                        Bundle data = msg.getData();

                        // A loaded message without a bundle or without bytes is dropped. That
                        // leaves the URL's callbacks pending, and none of them is notified.
                        if ((data == null) || (msg.obj == null)) {
                            break;
                        }

                        PictureDownloadManager.this.onPictureLoaded(data.getString("url"),
                                (byte[]) msg.obj);

                        break;
                    }

                    case 2 /* PictureDownloadManager.this.typeTwo */: {
                        if (msg.obj == null) {
                            return;
                        }

                        PictureDownloadManager.this.notifyFailed((String) msg.obj);

                        break;
                    }

                    case 4 /* PictureDownloadManager.this.typeFour */: {
                        if (msg.obj == null) {
                            return;
                        }

                        int progress = msg.arg1;

                        PictureDownloadManager.this.notifyProgress((String) msg.obj, progress);

                        break;
                    }
                }
            }
        };
    }

    /**
     * Skips a null callback and a callback already registered for the URL. Removing the entry
     * before putting it back has the same effect as a single put.
     */
    private void addCallback(String url, PictureCallback callback) {
        ArrayList list = (ArrayList) this.pendingCallbacks.get(url);

        if (list == null) {
            list = new ArrayList();
        }

        if ((!list.contains(callback)) && (callback != null)) {
            list.add(callback);
        }

        this.pendingCallbacks.remove(url);
        this.pendingCallbacks.put(url, list);
    }

    /**
     * The entry is removed before notifying, so any later progress or load message for this URL
     * finds no callbacks.
     */
    void notifyFailed(String url) {
        ArrayList list = (ArrayList) this.pendingCallbacks.remove(url);

        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PictureCallback callback = (PictureCallback) iterator.next();

                if (callback != null) {
                    callback.onFailed(url);
                }

            }

        }

    }

    /**
     * Uses get rather than remove, so the callbacks stay registered for the final load or failure.
     */
    void notifyProgress(String url, int progress) {
        ArrayList list = (ArrayList) this.pendingCallbacks.get(url);

        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PictureCallback callback = (PictureCallback) iterator.next();

                if (callback != null) {
                    callback.onProgress(url, progress);
                }

            }

        }

    }

    /**
     * The request is dropped silently if the worker thread is no longer alive. needHttpHeader is
     * unboxed, so passing null throws a NullPointerException.
     */
    public void enqueueRequest(String url, PictureCallback callback, String referUrl, boolean isUsingQProxy,
            Boolean needHttpHeader, String httpReferHeader) {
        if (this.workerThread.isAlive()) {
            Message message = this.handler.obtainMessage(1, callback);

            Bundle data = new Bundle();
            data.putString("url", url);

            data.putString("referUrl", referUrl);
            data.putBoolean("isUsingQProxy", isUsingQProxy);
            data.putBoolean("needHttpHeader", needHttpHeader.booleanValue());

            // The key is left out when there is no header, so the worker reads null and adds no
            // Referer.
            if (httpReferHeader != null) {
                data.putString("httpReferHeader", httpReferHeader);
            }
            message.setData(data);

            this.handler.sendMessage(message);
        }
    }

    void performRequest(String url, PictureCallback callback, String referUrl, boolean isUsingQProxy,
            boolean needHttpHeader, String httpReferHeader) {
        if (callback != null) {
            addCallback(url, callback);
        }

        // A new task is created for every request, even when the URL already has pending
        // callbacks. All callbacks for a URL are notified by whichever of its tasks finishes
        // first.
        PictureTask task = new PictureTask(url, this, false, referUrl);

        if (needHttpHeader) {
            // When requested, the Q-GUID header carries the GUID from WupConfig.
            task.getMttRequest().addHeader("Q-GUID", WupConfig.getInstance().getGuid());
        }

        if (httpReferHeader != null) {
            task.getMttRequest().addHeader("Referer", httpReferHeader);
        }
        task.setConnectionClose();

        DownloadTaskManager.getInstance().addTask(task);
    }

    /**
     * The bytes are cached before the callbacks run, so a callback that reads the cache finds the
     * picture.
     */
    void onPictureLoaded(String url, byte[] data) {
        this.imageCache.put(url, data);

        ArrayList list = (ArrayList) this.pendingCallbacks.remove(url);

        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PictureCallback callback = (PictureCallback) iterator.next();

                if (callback != null) {
                    callback.onLoaded(url, data);
                }

            }

        }

    }

    /**
     * Only PictureTask results are handled, and only while the worker is alive. Such a result
     * reports a FlowStat and an STFlowData and posts the response bytes as message 3. The task is
     * removed from DownloadTaskManager only inside this branch.
     */
    public void onTaskCompleted(Task task) {
        if ((task != null) && ((task instanceof PictureTask))
                && (this.workerThread.isAlive())) {
            STFlowData flow;

            FlowStat stat = new FlowStat();
            stat.isUpload = false;
            stat.apn = task.getApn();
            stat.flow = task.getFlow();
            stat.url = task.getTaskUrl();
            stat.isCompleted = true;

            StatManager.getInstance().reportFlowStat(stat);

            flow = new STFlowData();

            flow.name = "PictureDownloadManager";

            // Page types 0 and 3 count the traffic as primary flow, and every other value counts
            // it as secondary. For example, page type 2 fills secondarySentFlow and
            // secondaryReceivedFlow.
            switch (BrowserBootManager.getInstance().getPageType()) {
                case 0:
                case 3:
                    flow.primarySentFlow = task.getSentFlow();
                    flow.primaryReceivedFlow = task.getReceivedFlow();
                    break;
                case 1:
                case 2:
                default:
                    flow.secondarySentFlow = task.getSentFlow();
                    flow.secondaryReceivedFlow = task.getReceivedFlow();
            }

            StatManager.getInstance().reportFlowData(flow);

            String taskUrl = ((PictureTask) task).getTaskUrl();

            Message message = this.handler.obtainMessage(3, ((PictureTask) task).getResponseData());

            Bundle data = new Bundle();
            data.putString("url", taskUrl);
            message.setData(data);

            this.handler.sendMessage(message);

            DownloadTaskManager.getInstance().removeTask(task);
        }
    }

    /**
     * Posts the task URL as message 2 so the waiting callbacks get onFailed. The task is removed
     * from DownloadTaskManager whether or not a message was posted.
     */
    public void onTaskFailed(Task task) {
        if ((this.workerThread.isAlive()) && (task != null)) {
            String taskUrl = ((PictureTask) task).getTaskUrl();

            Message message = this.handler.obtainMessage(2, taskUrl);

            this.handler.sendMessage(message);
        }

        DownloadTaskManager.getInstance().removeTask(task);
    }

    public void onTaskExtEvent(Task task) {
    }

    /**
     * The percentage travels in arg1 and the URL in obj, and the worker passes both to
     * notifyProgress.
     */
    public void onTaskProgress(Task task) {
        if ((this.workerThread.isAlive()) && (task != null)) {
            PictureTask pictureTask = (PictureTask) task;

            String taskUrl = pictureTask.getTaskUrl();
            int progress = pictureTask.getProgress();

            Message message = this.handler.obtainMessage(4, taskUrl);
            message.arg1 = progress;

            this.handler.sendMessage(message);
        }
    }

    public void onTaskCreated(Task task) {
    }

    public void onTaskStarted(Task task) {
    }
}
