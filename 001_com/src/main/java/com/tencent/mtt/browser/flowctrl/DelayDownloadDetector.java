/*
 * Periodically checks the stored flow-control tasks and tells the download service which delayed
 * tasks are due. startDetecting schedules a repeating job on a daemon Timer; each run reads
 * FlowCtrlTaskStore, combines the type bits of every unexecuted task whose time has passed, and
 * passes the combined value on. stopDetecting cancels the timer and clears it, so a later start
 * builds a new one.
 */
package com.tencent.mtt.browser.flowctrl;

import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class DelayDownloadDetector {

    private Timer timer;
    private static DelayDownloadDetector instance;

    private DelayDownloadDetector() {
        timer = new Timer("DelayDownloadTaskDetector", true);
    }

    static public DelayDownloadDetector getInstance() {
        if (null == instance) {
            instance = new DelayDownloadDetector();
        }
        return instance;
    }

    public void startDetecting() {
        // stopDetecting leaves timer null, so this rebuilds it before scheduling.
        if (null == timer)
            timer = new Timer("DelayDownloadTaskDetector", true);
        // The first run is immediate, and the job then repeats every 60 * 100 = 6000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ArrayList<FlowCtrlTask> tasks = FlowCtrlTaskStore.loadTasks();
                byte readyTaskType = 0;

                for (Iterator iter = tasks.iterator(); iter.hasNext(); ) {
                    FlowCtrlTask task = (FlowCtrlTask) iter.next();
                    if (task.executed) {
                        continue;
                    }

                    // A task counts as ready only once its time has passed and the auto-update
                    // preference is on; while the preference is off, nothing is collected.
                    if ((task.timeToExecute < System.currentTimeMillis()) &&
                        (GeneralPrefs.getInstance().isAutoUpdateAuthor()))
                    {
                        // Types are OR-ed as bit flags, so a ready type 1 and a ready type 2
                        // produce 3, sent in one call.
                        readyTaskType = (byte)(readyTaskType | task.type);
                    }
                }

                if (0 != readyTaskType) {
                    DownloadServiceProxy.getInstance(AppContext.getAppContext()).excuteFlowCtrlTasks(readyTaskType);
                }



            }
        }, 0, 60 * 100);
    }

    public void stopDetecting() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
}
