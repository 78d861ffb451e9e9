/*
 * Bridges page JavaScript to the browser's download manager: exec routes an action name to a
 * handler that reads the request's JSON fields, checks the url against the chosen policy with
 * isUrlAllowed, and then either answers at once with a string or hands off to the inner
 * DownloadTaskObserver2. That observer listens to the download service, turns each task event into
 * a Message carrying a five-slot String array, and its handler maps the status code to a name
 * before onStatusChanged pushes it to JS. A package broadcast receiver reports installs through
 * the shared pendingCallbackId. The constructor registers the receiver and the observer's
 * listener, so destroy must be called to remove them again.
 */
package com.tencent.mtt.browser.jsapi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.webapp.JsHost;
import com.tencent.mtt.browser.webapp.extension.JsExtension;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public action reads "checkpolicy" with a default of 1, so a request without that field
 * goes through the host's permission check, not the domain list.
 */
public class DownloadJsExtension implements JsExtension {
    /**
     * Host page bridge; used for permission checks and for every callJs that delivers a result or
     * event back to the page.
     */
    protected JsHost callback;
    private String logPrefix;
    /**
     * Holds the download-service listener, the message handler and the task lookups; it is created
     * once in the constructor and torn down in destroy.
     */
    private DownloadTaskObserver2 taskObserver;
    String defaultString = "";
    /**
     * Application context, shared by all instances, that carries the package receiver; when it is
     * null no receiver is registered and none is removed.
     */
    private static Context appContext = AppContext.getContext();
    /**
     * Registered on construction and unregistered in destroy; both steps skip a null context.
     */
    private PackageInstallReceiver packageReceiver = null;
    /**
     * A single slot shared by createTask and openDownloadedFile: the latest caller's id wins, and
     * it is not cleared after a send, so any later package install is reported to that same id.
     */
    String pendingCallbackId = null;

    /**
     * 分发回调
     */
    class PackageInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only package-added broadcasts produce a result; install and remove actions reach
            // this receiver through the filter but fall through.
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // With the filter's "package" scheme the data string has the form
                // "package:<name>", so for a package com.example.app JS receives
                // "install:package:com.example.app".
                String packageName = intent.getDataString();
                if (pendingCallbackId != null) {
                    sendResult(pendingCallbackId, "install:" + packageName);
                }
            }
        }
    }

    /**
     * Builds the observer, whose own constructor adds its listener to the download service, and
     * registers the package receiver right away, so each instance holds system registrations until
     * destroy.
     */
    public DownloadJsExtension(JsHost jsHost) {
        callback = jsHost;

        logPrefix = "qb.download";

        if (this.taskObserver == null) {
            this.taskObserver = new DownloadTaskObserver2();
        }
        packageReceiver = new PackageInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The package actions carry a package: data URI; without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        if (appContext != null)
            appContext.registerReceiver(packageReceiver, filter);

    }

    /**
     * Returns "0" once a task for the url is found and its file still exists on disk, and "-1" in
     * every other case, including a swallowed exception.
     */
    private String openDownloadedFile(String url, String callbackId) {
        String result = "-1";
        if (url == null || (url != null && TextUtils.isEmpty(url)))
            result = "-1";
        else {
            try {
                // Tries the primary url lookup first and the fallback lookup only when it finds
                // nothing.
                DownloadTask2 task = DownloadProvider.findTaskByUrl(url);
                if (task == null)
                    task = DownloadProvider.findTaskByUrlFallback(url);
                if (task != null) {
                    File file = DownloadManager.getDownloadedFile(task);
                    if (file != null && file.exists()) {
                        String taskid = "" + task.getTaskId();
                        // Stores the callback before starting, so the package-added broadcast that
                        // may follow an install can reach this caller.
                        pendingCallbackId = callbackId;
                        // Hands the task url, file name and task id to the starter; the 15 is
                        // passed as given.
                        DownloadStarter.startDownload(task.getUrl(),task.getFileName(),taskid, 15,null);
                        result = "0";
                    } else
                        result = "-1";
                }
            } catch (Exception e) {
            }

        }
        return result;
    }

    /**
     * 检查是否有权限访问.
     */
    protected boolean isUrlAllowed(int policyId, String url) {
        // Picks the check by policyId: 1 asks the host, 2 matches the url's host against the
        // configured allowed list, and any other value refuses.
        boolean allowed;

        if (policyId == 1) {
            // The permission name is taken from the method at index 3 of the current stack, so it
            // depends on call depth; moving this check into another helper or inlining a caller
            // changes which name the host is asked about, for example "qb.download.X" when that
            // frame is method X.
            StackTraceElement blameCaller = Thread.currentThread().getStackTrace()[3];
            StringBuilder policyName = new StringBuilder();
            policyName.append(logPrefix);
            policyName.append(".");
            policyName.append(blameCaller.getMethodName());

            // Only a status of 1 grants outright; any other status falls back to the host's
            // default.
            int requestStatus = callback.checkPermission(policyName.toString());
            if (requestStatus == 1) {
                // granted
                allowed = true;
            } else {
                // An ungranted or unknown permission status defers to the host default rather than
                // denying.
                allowed = callback.isAllowedByDefault();
            }
        } else if (policyId == 2) {
            // Starts as denied so that a malformed url, which lands in the empty catch, returns
            // false.
            allowed = false;
            if (TextUtils.isEmpty(url)) return false;
            URL refUrl;
            try {
                refUrl = new URL(url);
                String host = refUrl.getHost();
                if (TextUtils.isEmpty(host))
                    return false;
                ArrayList<String> domains = WupConfigManager.getInstance().getAllowedHosts();
                for (String domain : domains) {
                    // Wildcard entries drop the leading "*" and keep the dot: "*.example.com"
                    // becomes ".example.com", so "a.example.com" matches but bare "example.com"
                    // does not match that entry.
                    if (domain.startsWith("*.")) {
                        String sub = domain.substring(1);
                        if (host != null && sub != null && host.toLowerCase().endsWith(sub.toLowerCase())) {
                            allowed = true;
                            break;
                        }
                    } else {
                        // Plain entries need the whole host to match, ignoring case.
                        if (host.equalsIgnoreCase(domain)) {
                            allowed = true;
                            break;
                        }
                    }
                }
            } catch (MalformedURLException ex) {
            }
        } else {
            allowed = false;
        }
        return allowed;
    }

    /**
     * Maps a task's numeric status to the name strings JS expects; a null task gives
     * "TASK_STATUS_NONE". getTaskStatus keeps the same table, so both must change together.
     */
    protected String statusName(DownloadTask2 downloadingTaskinfo) {
        String statusStr = "TASK_STATUS_NONE";
        if (downloadingTaskinfo != null) {
            switch (downloadingTaskinfo.getStatus()) {
                case -1:
                    statusStr = "TASK_STATUS_NONE";
                    break;

                case 0:
                    statusStr = "TASK_STATUS_CREATED";
                    break;

                case 1:
                    statusStr = "TASK_STATUS_STARTED";
                    break;

                case 2:
                    statusStr = "TASK_STATUS_PROGRESS";
                    break;

                case 3:
                    statusStr = "TASK_STATUS_COMPLETED";
                    break;

                case 4:
                    statusStr = "TASK_STATUS_TIMEOUT";
                    break;

                case 5:
                    statusStr = "TASK_STATUS_FAILED";
                    break;

                // Codes 6 and 11 both report as canceled.
                case 6:
                case 11:
                    statusStr = "TASK_STATUS_CANCELED";
                    break;

                case 7:
                    statusStr = "TASK_STATUS_DELETED";
                    break;

                // Any code outside the table, such as 8, yields "fail" rather than a TASK_STATUS
                // name.
                default:
                    statusStr = "fail";
                    break;

            }
        }
        return statusStr;
    }

    /**
     * Wraps the result as {"ret": result} for the given callback; if the put fails nothing is
     * sent.
     */
    void sendResult(String callbackId, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", result);
        } catch (Exception ex) {
            return;
        }
        // Also used by the package receiver, which runs on whatever thread the broadcast arrives
        // on.
        callback.callJs(callbackId, json);
    }


    /**
     * 向JS报告状态变化.
     */
    void onStatusChanged(String[] strings) {
        // Expects the array layout built by the dispatch methods: key, url, status name,
        // downloaded size, total size; index 2 already holds the name the handler put there.
        if (strings != null && !TextUtils.isEmpty(strings[1])) {
            String url = strings[1];
            String status = strings[2];
            String downedsize = strings[3];
            String totalsize = strings[4];
            JSONObject downloadInfo = new JSONObject();
            try {
                downloadInfo.put("url", url);
                downloadInfo.put("status", status);
                downloadInfo.put("downedsize", downedsize);
                downloadInfo.put("totalsize", totalsize);
            } catch (JSONException ex) {
                return;
            }
            // Events go to the fixed callback name "ondownloadstatuschange" as a JSON string, not
            // to a per-request callback id.
            callback.callJs("ondownloadstatuschange", downloadInfo.toString());
        }
    }

    /**
     * Tears down in this order: stop observing tasks, null the handler and drop its queued
     * messages, remove the service listener, then unregister the package receiver; events that
     * arrive after the handler is nulled are dropped by the dispatch null checks.
     */
    @Override
    public void destroy() {
        if (this.taskObserver != null) {
            this.taskObserver.unregisterObserver();
            this.taskObserver.releaseHandler();
            this.taskObserver.downloadService.removeEventListener(this.taskObserver.eventListener);
        }
        if (appContext != null && packageReceiver != null)
            appContext.unregisterReceiver(packageReceiver);
    }

    /**
     * Unknown actions return null; getDownloadInfo also returns null here because its answer is
     * delivered later through the callback.
     */
    @Override
    public String exec(String action, String callbackId, JSONObject args) {
        String result = null;
        if ("startDownloadAndInstall".equals(action)) {
            result = this.startDownload(callbackId, args);
        } else if ("getDownloadProgress".equals(action)) {
            result = this.getDownloadProgress(callbackId, args);
        } else if ("getDownloadStatus".equals(action)) {
            result = this.getDownloadStatus(callbackId, args);
        } else if ("subscribeChanged".equals(action)) {
            result = this.subscribeChanged(args);
        } else if ("isFileDownloaded".equals(action)) {
            result = this.isFileDownloaded(args);
        } else if ("getDownloadFileTotalSize".equals(action)) {
            result = this.getDownloadFileTotalSize(callbackId,args);
        } else if ("installApp".equals(action)) {
            result = this.installApp(callbackId, args);
        } else if ("pauseDownload".equals(action)) {
            result = this.pauseDownload(args);
        } else if ("getDownloadInfo".equals(action)) {
            this.getDownloadInfo(callbackId, args);
        }

        return result;
    }


    /**
     * 多功能：返回网络文件的总大小
     */
    public String getDownloadFileTotalSize(String callbackId, JSONObject request) {
        // Missing request or url gives null; an allowed url returns its total size as a decimal
        // string, "0" when no task is known.
        if (request == null)
            return null;
        int policyId = 1;

        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {
        }
        String url;
        try {
            url = (String) request.get("url");
        } catch (Exception ex) {
            return null;
        }
        //请求数据是否有权限
        if (!isUrlAllowed(policyId, url))
            return null;

        // A JS caller cannot tell an unknown url from a known zero-length one, since both come
        // back as "0".
        return Long.toString(taskObserver.getFileTotalSize(url));
    }

    /**
     * Asynchronous batch query: answers arrive later at callbackId as {"res": [...]}, and an
     * absent or unparseable "urllist" sends nothing back at all.
     */
    public void getDownloadInfo(String callbackId, JSONObject request) {
        if (request == null)
            return ;
        int policyId = 1;

        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {
        }
        ArrayList<String> urls = new ArrayList<String>();
        try {
            // "urllist" must be a string holding a JSON array of objects; an element without "url"
            // contributes an empty string, which the policy check then filters out.
            String urllist = (String) request.get("urllist");
            JSONArray tasks = new JSONArray(urllist);
            for (int i=0; i<tasks.length(); i++) {
                JSONObject temp = tasks.getJSONObject(i);
                String tmpUrl = temp.optString("url");
                urls.add(tmpUrl);
            }
        } catch (Exception ex) {
            return;
        }

        // Removes through the iterator so that filtering does not break the loop; denied urls are
        // silently dropped from the reply.
        for (Iterator<String> itr = urls.iterator();itr.hasNext();) {
            String tmpUrl = itr.next();
            //请求数据是否有权限
            if (!isUrlAllowed(policyId, tmpUrl))
                itr.remove();
        }
        taskObserver.queryTaskStatus(callbackId, urls);
    }

    /**
     * 多功能：查询网络资源的下载完成度
     */
    public String getDownloadProgress(String callbackId, JSONObject request) {
        if (request == null)
            return null;

        int policyId = 1;

        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {
        }
        String url;
        try {
            url = (String) request.get("url");
        } catch (Exception ex) {
            return null;
        }
        //请求数据是否有权限
        if (!isUrlAllowed(policyId, url))
            return null;

        // For a finished task this returns the total size when its file still exists and 0 when it
        // has been removed, so the value is not always the byte count of an active transfer.
        return Long.toString(taskObserver.getDownloadedSize(url));
    }

    /**
     * 多功能：查询网络资源的下载状态
     */
    public String getDownloadStatus(String callbackId, JSONObject request) {
        if (request == null)
            return null;
        int policyId = 1;

        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {

        }

        String url;
        try {
            url = (String) request.get("url");
        } catch (Exception e) {
            return null;
        }

        if (!isUrlAllowed(policyId, url))
            return null;
        // Returns a status name; a url with no task at all gives "TASK_STATUS_NONE".
        return taskObserver.getTaskStatus(url);
    }


    /**
     * 多功能：安装网络资源
     */
    public String installApp(String callbackId, JSONObject request) {
        if (request == null)
            return "-1";
        String url;
        try {
            url = (String) request.get("url");
        } catch (Exception e) {
            return "-1";
        }
        // parameter error, just return -1.
        if (url == null || (url != null && TextUtils.isEmpty(url)))
            return "-1";

        // The url is normalized before the policy check, so the allowed-host match and the task
        // lookup both see the normalized form.
        url = UrlUtils2.normalizeUrl(url);
        if (TextUtils.isEmpty(url)) {
            return "-1";
        }

        // Policy is read after the url checks, so a missing url returns "-1" no matter what policy
        // is asked for.
        int policyId = 1;
        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {
        }

        if (!isUrlAllowed(policyId, url))
            return "-1";

        // the install outcome is reported later through the package-added callback
        return openDownloadedFile(url, callbackId);
    }

    /**
     * 多功能：查询下载的文件是否存在
     */
    @SuppressLint("NewApi")
    public String isFileDownloaded(JSONObject request) {
        // Returns one of "FILE_HAS_DOWNLOADED", "FILE_HAS_DELETED" or "FILE_HAS_NO_DOWNLOADED", an
        // error string for bad input, or null when the url is refused.
        if (request == null)
            return null;
        String result = "FUNCTION CALL ERROR";
        String url;
        try {
            url = (String) request.get("url");
        } catch (Exception e) {
            return result;
        }
        int policyId = 1;
        try {
            policyId = request.getInt("checkpolicy");
        } catch (Exception ex) {
            // use default policy id.
        }

        // An empty url reports a parameter error rather than going to the policy check.
        if (url == null || (url != null && TextUtils.isEmpty(url))) {
            result = "FUNCTION PARAMTER ERROR";
        } else {
            if (!isUrlAllowed(policyId, url))
                return null;
            result = (taskObserver != null) ? taskObserver.getDownloadedFileState(url) : "FUNCTION CALL ERROR";
        }
        return result;
    }


    /**
     * 多功能：取消下载
     */
    public String pauseDownload(JSONObject request) {
        // Cancels the task whose key equals the request's url; see deleteTask for the policy
        // check.
        if (request != null) {
            this.taskObserver.deleteTask(request);
        }
        return null;
    }

    /**
     * 多功能：启动下载
     */
    public String startDownload(String callbackId, JSONObject request) {
        // Starting is fire-and-forget; progress reaches JS only through status events, and only
        // while subscribeChanged has the observer registered.
        if (request != null) {
            this.taskObserver.createTask(request, callbackId);
        }
        // 无需返回值
        return null;
    }

    /**
     * 多功能：订阅下载状态变化
     */
    public String subscribeChanged(JSONObject request) {
        // Subscribing is gated by the host permission check alone, since no url applies.
        if (!isUrlAllowed(1, "") || request == null)
            return null;
        // A missing "numHandlers" reads as 0 and unsubscribes, so the page has to send a positive
        // count to keep receiving events.
        if (request.optInt("numHandlers") > 0)
            taskObserver.registerObserver();
        else
            taskObserver.unregisterObserver();
        return null;
    }

    /**
     * Turns download-service callbacks into handler messages whose what field is the status code
     * and whose obj is the five-slot array, and answers the synchronous size, status and
     * file-state queries.
     */
    public class DownloadTaskObserver2 implements TaskObserver {
        Handler handler;
        DownloadManager downloadService;
        DownloadManager.TaskEventListener eventListener;
        public DownloadTaskObserver2() {
            // The default download manager is fetched while holding the engine's lock.
            synchronized (BrowserEngine2.getInstance()) {
                this.downloadService = DownloadManager.getDefaultInstance();
            }
            initHandler();
            // Attached to every task created by createTask; a cancelled task is reported with code
            // 102, which the handler names "TASK_STATUS_FILE_ADD_FAILED", keyed by task.name,
            // which createTask sets to the url.
            this.cancelListener = new DownloadTask.TaskListener() {

                @Override
                public void onTaskCreated(DownloadTask2 task) {
                }

                @Override
                public void onTaskCancelled(DownloadTask task) {
                    if (!TextUtils.isEmpty(task.name)) {
                        dispatchUrlStatus(task.name, (byte) 102, 0, 0);
                    }
                }
            };
            // Added to the service for the observer's whole life and removed in destroy: a deleted
            // task sends code 100 with zero sizes, a canceled url sends code 101 with the task's
            // own sizes.
            eventListener = new DownloadManager.TaskEventListener() {

                @Override
                public void notifyTaskLength(DownloadTask2 task, long bytesLen, long totalLen) {

                }

                @Override
                public void notifyTaskPrepareStart(DownloadTask2 task) {

                }

                @Override
                public void notifyTaskDeleted(DownloadTask task) {
                    if (task != null && !TextUtils.isEmpty(task.name)) {
                        dispatchUrlStatus(task.name, (byte) 100, 0, 0);
                    }
                }

                @Override
                public void notifyTaskCanceled(String url) {
                    if (!TextUtils.isEmpty(url)) {
                        // When no task matches the key, dispatchTaskStatus ignores the null and
                        // nothing is sent.
                        DownloadTask2 task = DownloadProvider.findTaskByKey(url);
                        dispatchTaskStatus(task, (byte) 101);
                    }
                }
            };
            downloadService.addEventListener(eventListener);
        }

        private void initHandler() {
            if (this.handler == null) {
                // Runs on the short-task looper, so onStatusChanged and the callJs it makes happen
                // on that thread, not the main thread.
                this.handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime()) {

                    @Override
                    public void handleMessage(Message msg) {
                        // The switch rewrites slot 2 from the numeric code to its name; for
                        // example a message with what 2 reaches JS with status
                        // "TASK_STATUS_PROGRESS", and an unlisted code such as -1 becomes
                        // "TASK_STATUS_NONE".
                        if (msg.obj != null) {
                            String[] strings = (String[]) msg.obj;
                            //switch状态
                            switch (msg.what) {
                                case 0:
                                    strings[2] = "TASK_STATUS_CREATED";
                                    break;
                                case 1:
                                    strings[2] = "TASK_STATUS_STARTED";
                                    break;
                                case 2:
                                    strings[2] = "TASK_STATUS_PROGRESS";
                                    break;
                                case 3:
                                    strings[2] = "TASK_STATUS_COMPLETED";
                                    break;
                                case 6:
                                    strings[2] = "TASK_STATUS_CANCELED";
                                    break;
                                case 5:
                                    strings[2] = "TASK_STATUS_FAILED";
                                    break;
                                case 4:
                                    strings[2] = "TASK_STATUS_TIMEOUT";
                                    break;
                                // Codes 100 to 102 come only from the cancel and delete listeners,
                                // not from task status values.
                                case 100:
                                    strings[2] = "TASK_STATUS_FILE_HAS_DELETED";
                                    break;
                                case 101:
                                    strings[2] = "TASK_STATUS_CANCELED";
                                    break;
                                case 102:
                                    strings[2] = "TASK_STATUS_FILE_ADD_FAILED";
                                    break;
                                default:
                                    strings[2] = "TASK_STATUS_NONE";
                                    break;
                            }

                            // Messages without an array are dropped before this point.
                            onStatusChanged(strings);
                        }
                    }
                };
            }
        }

        /**
         * Uses only the stored task lookup, not the active one, so the answer reflects whether the
         * recorded file is still on disk.
         */
        String getDownloadedFileState(String url) {
            DownloadTask2 task = DownloadProvider.findTaskByUrl(url);
            if (task != null) {
                File file = DownloadManager.getDownloadedFile(task);
                if (file != null && file.exists()) {
                    return "FILE_HAS_DOWNLOADED";
                } else {
                    return "FILE_HAS_DELETED";
                }
            } else {
                return "FILE_HAS_NO_DOWNLOADED";
            }
        }

        /**
         * Built in the constructor and given to each new task, so cancel events come back here.
         */
        DownloadTask.TaskListener cancelListener;

        /**
         * Adds this object as a service observer so the onTask callbacks below start firing;
         * subscribeChanged toggles it.
         */
        void registerObserver() {
            this.downloadService.addObserver(this);
        }

        /**
         * Sends the task's key, url, status code and sizes; the status doubles as the message
         * what, which is what the handler switches on.
         */
        void dispatchTaskStatus(DownloadTask2 task, byte status) {
            if (task != null && this.handler != null) {
                String[] tmp = new String[]{task.getTaskKey(), task.getTaskUrl(), Integer.toString(status), Long.toString(task.getDownloadedSize()), Long.toString(task.getTotalSize())};
                // A null handler after releaseHandler makes both dispatch methods do nothing.
                Message msg = this.handler.obtainMessage(status);
                msg.obj = tmp;
                msg.sendToTarget();
            }
        }

        /**
         * Used when only a url is known, so the key slot is null and sizes are whatever the caller
         * passes.
         */
        void dispatchUrlStatus(String url, byte status, long downedsize, long totalsize) {
            if (this.handler != null) {
                String[] tmp = new String[]{null, url, Byte.toString(status), Long.toString(downedsize), Long.toString(totalsize)};
                Message msg = this.handler.obtainMessage(status);
                msg.obj = tmp;
                msg.sendToTarget();
            }
        }

        /**
         * Created, started, failed, progress and completed events all forward the task's current
         * status code in the same way; other task types are ignored.
         */
        @Override
        public void onTaskCreated(Task task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 dt = (DownloadTask2) task;
                dt.getTaskUrl();
                dispatchTaskStatus(dt, dt.getStatus());
            }
        }

        @Override
        public void onTaskStarted(Task task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 dt = (DownloadTask2) task;
                dt.getTaskUrl();
                dispatchTaskStatus(dt, dt.getStatus());
            }
        }

        @Override
        public void onTaskFailed(Task task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 dt = (DownloadTask2) task;
                dt.getTaskUrl();
                dispatchTaskStatus(dt, dt.getStatus());
            }
        }

        @Override
        public void onTaskProgress(Task task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 dt = (DownloadTask2) task;
                dt.getTaskUrl();
                dispatchTaskStatus(dt, dt.getStatus());
            }
        }

        @Override
        public void onTaskCompleted(Task task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 dt = (DownloadTask2) task;
                dt.getTaskUrl();
                dispatchTaskStatus(dt, dt.getStatus());
            }

        }

        /**
         * Extension events are not forwarded to JS.
         */
        @Override
        public void onTaskExtEvent(Task task) {
        }


        /**
         * Looks every url up on the I/O executor, then delivers the whole array on the main
         * thread, so a call returns before any result exists.
         */
        void queryTaskStatus(final String callbackId, final ArrayList<String> urls) {
            BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
                @Override
                public void run() {
                    JSONArray array = new JSONArray();
                    JSONObject result = new JSONObject();
                    for (String url : urls) {
                        String status = "";
                        String downloadSize = "0";
                        String totalSize = "0";
                        // An active task reports its live sizes and its status name from
                        // statusName.
                        DownloadTask2 item = DownloadProvider.findActiveTaskByUrl(url);
                        if (item != null) {
                            totalSize = String.valueOf(item.getTotalSize());
                            downloadSize = String.valueOf(item.getDownloadedSize());
                            status = statusName(item);
                        } else {
                            // A stored task that is no longer active reports as completed or as
                            // file-deleted, based only on whether its file is still on disk.
                            item = DownloadProvider.findTaskByUrl(url);
                            if (item != null) {
                                totalSize = String.valueOf(item.getTotalSize());
                                downloadSize = String.valueOf(item.getDownloadedSize());
                                File file = DownloadManager.getDownloadedFile(item);
                                if (file != null && file.exists()) {
                                    status = "TASK_STATUS_COMPLETED";
                                } else {
                                    status = "TASK_STATUS_FILE_HAS_DELETED";
                                }
                            }
                        }

                        try {
                            // skip urls without a known task
                            if (!TextUtils.isEmpty(status)) {
                                JSONObject o = new JSONObject();
                                o.put("status", status);
                                o.put("downedsize", downloadSize);
                                o.put("totalsize", totalSize);
                                o.put("url", url);
                                array.put(o);
                            }
                        } catch (JSONException ex) {
                        }
                    }
                    try {
                        // Even an empty list is sent as {"res": []}.
                        result.put("res", array);
                    } catch (JSONException ex) {
                    }
                    // The callJs for this reply runs on the main-thread executor, unlike the
                    // status events, which arrive on the handler's looper.
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.callJs(callbackId, result);
                        }
                    });
                }
            });
        }

        /**
         * Missing url returns early; a refused url or no matching task means nothing is cancelled
         * and nothing is reported.
         */
        void deleteTask(JSONObject params) {
            String url = null;
            int policyId = 1;
            try {
                policyId = params.getInt("checkpolicy");
            } catch (Exception ex) {
            }
            try {
                url = (String) params.get("url");
            } catch (Exception ex) {
                return;
            }

            if (!isUrlAllowed(policyId, url))
                return;

            // The url is used as a task key here, matching createTask, which sets the task name to
            // the url.
            DownloadTask2 item = DownloadProvider.findTaskByKey(url);
            if (item != null) {
                this.downloadService.cancelTask(item.getTaskId());
            }
        }

        /**
         * Builds a DownloadTask from the request and hands it to the service; every optional field
         * keeps its default when absent or of the wrong type, because each read sits in its own
         * empty catch.
         */
        void createTask(JSONObject params, String callbackId) {
            String fileName = null;
            String fileSize = null;
            String needDialog = "true";
            String needNotification = "true";
            String hideDownload = "false";
            String onWifiDownload = "false";
            String iconUrl = null;
            String url = null;
            String needToast = null;
            String needAutoInstall = null;
            String filePath = null;
            String needNotifyWifiDownload = "false";
            int policyId = 1;

            try {
                policyId = params.getInt("checkpolicy");
            } catch (Exception ex) {
            }
            try {
                url = (String) params.get("url");
            } catch (Exception ex) {
                return;
            }

            if (!isUrlAllowed(policyId, url))
                return;
            // get with a String cast throws on a missing key or on a non-string value, so a JSON
            // boolean false for "needdialog" leaves the default "true".
            try {
                needDialog = (String) params.get("needdialog");
            } catch (Exception ex) {
            }
            try {
                needNotification = (String) params.get("neednotification");
            } catch (Exception ex) {
            }
            try {
                hideDownload = (String) params.get("hidedownload");
            } catch (Exception ex) {
            }

            try {
                onWifiDownload = (String) params.get("onWifiDownload");
            } catch (Exception ex) {
            }

            try {
                fileName = (String) params.get("filename");
            } catch (Exception ex) {
            }
            try {
                // Any JSON value is stringified here; 1024 parses to 1024, but 1.5 becomes "1.5",
                // fails parseLong and leaves totalSize at 0.
                fileSize = "" + params.get("filesize");
            } catch (Exception ex) {
            }
            try {
                // optString gives "" for a missing key, so these three are never null and an
                // absent key simply matches no flag test below.
                needToast = params.optString("needtoast");
            } catch (Exception ex) {
            }
            try {
                needAutoInstall = params.optString("needautoinstall");
            } catch (Exception ex) {
            }
            try {
                filePath = params.optString("filepath");
            } catch (Exception ex) {
            }
            try {
                iconUrl = (String) params.get("iconurl");
            } catch (Exception ex) {
            }

            try {
                needNotifyWifiDownload = (String) params.get("needNotifyWifiDownload");
            } catch (Exception ex) {
            }
            DownloadTask task = new DownloadTask();
            task.name = url;
            task.url = url;
            task.label = (fileName);
            if (!TextUtils.isEmpty(iconUrl))
                task.subtitle = iconUrl;
            // A missing filesize leaves fileSize null and totalSize 0.
            if (fileSize != null) {
                try {
                    task.totalSize = Long.parseLong(fileSize);
                } catch (NumberFormatException ex) {
                    task.totalSize = 0;
                }
            } else
                task.totalSize = 0;

            // Case is ignored here, but needDialog and onWifiDownload below use equals, so "False"
            // or "TRUE" for those two has no effect.
            if ((needNotification != null) && needNotification.equalsIgnoreCase("false")) {
                task.foreground = (false);
            }
            if (hideDownload != null && hideDownload.equalsIgnoreCase("true")) {
                // Sets bit 0x20 in retryCount; unrelated bits already set there are kept.
                task.retryCount |= 0x20;
            }

            //注意逻辑反转
            if (needDialog != null && needDialog.equals("false")) {
                task.hidden = false;
            }
            if (onWifiDownload != null && onWifiDownload.equals("true")) {
                // Sets the top bit of retryCount, which as an int makes the value negative.
                task.retryCount = task.retryCount | 0x80000000;
            }

            if (needToast != null && needToast.equalsIgnoreCase("false")) {
                task.resumable = false;
            }
            if (needAutoInstall != null && needAutoInstall.equalsIgnoreCase("false")) {
                task.autoStart = false;
            }
            if (!TextUtils.isEmpty(filePath))
                task.extension = filePath;
            // Links the task to the cancel listener so its cancellation comes back as code 102.
            task.listener = this.cancelListener;
            // Overwrites any earlier pending id, so only the latest start request receives later
            // install results.
            pendingCallbackId = callbackId;
            // A "true" here sends the task through disableWifiRestriction instead of startTask.
            if (needNotifyWifiDownload != null && needNotifyWifiDownload.equalsIgnoreCase("true")) {
                this.downloadService.disableWifiRestriction(task);
            } else
                this.downloadService.startTask(task);
        }

        /**
         * Prefers the active task, then the stored one; neither found gives 0.
         */
        long getFileTotalSize(String url) {
            long totalSize = 0;
            DownloadTask2 item = DownloadProvider.findActiveTaskByUrl(url);
            if (item == null) {
                item = DownloadProvider.findTaskByUrl(url);
                if (item != null) {
                    totalSize = item.getTotalSize();
                }
            } else {
                totalSize = item.getTotalSize();
            }
            return totalSize;
        }

        /**
         * Stops the onTask callbacks; the event listener stays until destroy.
         */
        void unregisterObserver() {
            this.downloadService.removeObserver(this);
        }

        /**
         * An active task reports bytes so far; a stored task reports its total size only while its
         * file exists, for example 0 after the file is removed; no task at all gives 0.
         */
        long getDownloadedSize(String url) {
            long downloadSize = 0;
            DownloadTask2 item = DownloadProvider.findActiveTaskByUrl(url);
            if (item == null) {
                item = DownloadProvider.findTaskByUrl(url);
                if (item != null) {
                    File file = DownloadManager.getDownloadedFile(item);
                    if (file != null && file.exists())
                        downloadSize = item.getTotalSize();
                }
            } else {
                return item.getDownloadedSize();
            }
            return downloadSize;
        }

        /**
         * Nulls the field before clearing, so any dispatch that checks the handler afterwards
         * posts nothing; the removed codes are exactly those the handler switch lists, and a new
         * code must be added in both places.
         */
        void releaseHandler() {
            Handler tmp = this.handler;
            this.handler = null;
            tmp.removeMessages(0);
            tmp.removeMessages(1);
            tmp.removeMessages(2);
            tmp.removeMessages(6);
            tmp.removeMessages(5);
            tmp.removeMessages(4);
            tmp.removeMessages(3);
            tmp.removeMessages(100);
            tmp.removeMessages(101);
            tmp.removeMessages(102);
        }


        /**
         * Same lookup order as getFileTotalSize; an active task uses the statusName table, a
         * stored one reports completed or file-deleted from the disk check, and no task gives
         * "TASK_STATUS_NONE".
         */
        String getTaskStatus(String url) {
            String status = "TASK_STATUS_NONE";
            DownloadTask2 task = DownloadProvider.findActiveTaskByUrl(url);
            if (task == null) {
                task = DownloadProvider.findTaskByUrl(url);
                if (task != null) {
                    File file = DownloadManager.getDownloadedFile(task);
                    if (file != null && file.exists()) {
                        status = "TASK_STATUS_COMPLETED";
                    } else {
                        status = "TASK_STATUS_FILE_HAS_DELETED";
                    }
                }
            } else {
                // Mirrors statusName case for case, with the same "fail" for unknown codes.
                switch (task.getStatus()) {
                    case -1:
                        status = "TASK_STATUS_NONE";
                        break;
                    case 0:
                        status = "TASK_STATUS_CREATED";
                        break;
                    case 1:
                        status = "TASK_STATUS_STARTED";
                        break;
                    case 2:
                        status = "TASK_STATUS_PROGRESS";
                        break;
                    case 3:
                        status = "TASK_STATUS_COMPLETED";
                        break;
                    case 4:
                        status = "TASK_STATUS_TIMEOUT";
                        break;
                    case 5:
                        status = "TASK_STATUS_FAILED";
                        break;
                    case 6:
                    case 11:
                        status = "TASK_STATUS_CANCELED";
                        break;
                    case 7:
                        status = "TASK_STATUS_DELETED";
                        break;
                    default:
                        status = "fail";
                        break;
                }
            }
            return status;
        }
    }


}
