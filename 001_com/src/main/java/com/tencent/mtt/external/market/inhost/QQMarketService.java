/*
 * Runs as a short-lived service that handles two intent actions. One is a push command whose tips
 * bytes are parsed and shown as a notification through the market interface. The other is a usage
 * update that runs once two hours have passed and reschedules itself with an alarm. pendingTasks
 * counts work in flight, handlingPush lets only one push proceed at a time, and stopIfIdle stops
 * the service once the count is zero or below. Both fields are changed only on the main thread.
 */
package com.tencent.mtt.external.market.inhost;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.push.PushMessageParser;

public class QQMarketService extends Service {
    public int pendingTasks = 0;
    /**
     * A second push intent that arrives while this is true is dropped without touching the count
     * or calling stopIfIdle.
     */
    public boolean handlingPush = false;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        ThreadUtils.setIsMainProcess(false);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to onStart so both start entry points share one path.
        onStart(intent, startId);
        // START_NOT_STICKY
        return 2;
    }

    @Override // android.app.Service
    public void onStart(final Intent intent, int startId) {
        if (intent == null) {
            stopIfIdle();
            return;
        }
        super.onStart(intent, startId);
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.tencent.mttkankan.qqmarket.engine.pushcmd")) {
            if (!this.handlingPush) {
                this.handlingPush = true;
                this.pendingTasks++;
                try {
                    // The tips extra holds the serialized TipsMsg, and its extra.data holds a
                    // nested UpdateMTTSoft. A null TipsMsg or any parse exception undoes both the
                    // flag and the count.
                    TipsMsg tipMsg = PushMessageParser.parse(TipsMsg.class, intent.getByteArrayExtra("tips"));
                    if (tipMsg != null) {
                        UpdateMTTSoft updateSoft = PushMessageParser.parse(UpdateMTTSoft.class, tipMsg.extra.data);
                        showPushNotify(intent, tipMsg, updateSoft);
                    } else {
                        this.handlingPush = false;
                        this.pendingTasks--;
                        stopIfIdle();
                    }
                } catch (Exception e) {
                    this.handlingPush = false;
                    this.pendingTasks--;
                    stopIfIdle();
                }
            }
        } else if (TextUtils.equals(action, "com.tencent.mttkankan.qqmarket.updateusage")) {
            // Raised here on the main thread and lowered through postTaskToUIThrerad below, so the
            // count is never changed from the worker thread.
            this.pendingTasks++;
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override // com.tencent.common.threadpool.BrowserExecutorSupplier.BackgroundRunable
                public void doRun() {
                    try {
                        long lastTime = UsageTimeHelper.getLastTime();
                        long currentTime = System.currentTimeMillis();
                        long timeSpan = currentTime - lastTime;
                        // 7200000 ms is two hours. With the last run at 10:00, a run at 11:30
                        // gives 5400000 and does nothing, while a run at 12:05 proceeds. A
                        // negative span, from a clock that was set back, also proceeds.
                        if (timeSpan >= 7200000 || timeSpan < 0) {
                            IQQMarketInterface inf = QQMarketManager.getInstance().getMarketInterface();
                            if (inf != null) {
                                // Linkage errors from the module implementation are swallowed so
                                // the rescheduling below still happens.
                                try {
                                    inf.updateUsage(AppContext.getContext());
                                } catch (NoClassDefFoundError e) {
                                } catch (NoSuchMethodError e2) {
                                }
                            }
                            Intent i = new Intent(AppContext.getContext(), QQMarketService.class);
                            i.setAction("com.tencent.mttkankan.qqmarket.updateusage");
                            // FLAG_ONE_SHOT
                            PendingIntent pendingIntent = PendingIntent.getService(AppContext.getContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);
                            AlarmManager alarmMgr = (AlarmManager) AppContext.getContext().getSystemService("alarm");
                            // Schedules the service's own next update intent two hours ahead. Type
                            // 1 is AlarmManager.RTC, which uses wall-clock time and does not wake
                            // the device.
                            alarmMgr.set(1, currentTime + 7200000, pendingIntent);
                            // The last time is saved only after the alarm is set, so if anything
                            // above throws, the next updateusage intent tries again.
                            UsageTimeHelper.setLastTime(currentTime);
                        }
                    } catch (Exception e3) {
                    }
                    // Sits outside the try, so the count is lowered even when the work above
                    // throws.
                    BrowserExecutorSupplier.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override // com.tencent.common.threadpool.BrowserExecutorSupplier.BackgroundRunable
                        public void doRun() {
                            QQMarketService.this.pendingTasks--;
                            QQMarketService.this.stopIfIdle();
                        }
                    });
                }
            });
        } else {
            // Unknown actions do no work and only let the service stop if it is idle.
            stopIfIdle();
        }
    }

    public void stopIfIdle() {
        // The count is checked at call time, while stopSelf runs later on a background thread.
        if (this.pendingTasks <= 0) {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override // com.tencent.common.threadpool.BrowserExecutorSupplier.BackgroundRunable
                public void doRun() {
                    QQMarketService.this.stopSelf();
                }
            });
        }
    }

    /**
     * Hops to a background thread and then to the main looper, so showNotify always runs on the
     * main thread. pendingTasks and handlingPush are reset here only when no market interface is
     * available.
     */
    void showPushNotify(final Intent intent, final TipsMsg tipMsg, final UpdateMTTSoft updateSoft) {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override // com.tencent.common.threadpool.BrowserExecutorSupplier.BackgroundRunable
            public void doRun() {
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            IQQMarketInterface inf = QQMarketManager.getInstance().getMarketInterface();
                            if (inf != null) {
                                inf.showNotify(QQMarketService.this, intent, tipMsg, updateSoft);
                            } else {
                                QQMarketService.this.handlingPush = false;
                                QQMarketService.this.pendingTasks--;
                                QQMarketService.this.stopIfIdle();
                            }
                        }
                    });
                } catch (Throwable th) {
                }
            }
        });
    }
}
