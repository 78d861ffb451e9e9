/*
 * Starts the push service in one of two ways, chosen by the source argument. Source 1 starts
 * PushRemoteService at once with the daemon action. Source 0 records a stat event and, only on the
 * first such call in the process, arms a one-shot wall-clock alarm that later starts the same
 * service with the SDK action. Both paths run on a new thread, so activate itself returns at once,
 * and any other source value does nothing.
 */
package com.tencent.mtt.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.Random;

public class PushActivator {

    /**
     * Set on the first source-0 activation and never cleared in this class, so later source-0
     * calls record the second stat event instead of arming another alarm.
     */
    public static boolean alarmScheduled = false;

    /**
     * Holds the PendingIntent of the most recently armed alarm and is overwritten by each
     * scheduleAlarm call.
     */
    static PendingIntent pendingIntent = null;

    public static void activate(Context context, int source) {

        if (context == null) {
            return;
        }

        try {
            // 1: started by the daemon, 0: started by the SDK
            if (source == 1) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent(
                                    "com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON");
                            intent.setClass(context.getApplicationContext(),
                                    PushRemoteService.class);
                            context.getApplicationContext().startService(intent);

                        } catch (Exception e) {
                            // not handle
                        }
                    }
                }).start();
            } else if (source == 0) {
                new Thread(new Runnable() {
                    public void run() {
                        StatManager.getInstance().recordEvent("BKN10");

                        if (!alarmScheduled) {
                            alarmScheduled = true;

                            Random random = new Random();
                            // A random base delay of 30 to 59 seconds goes to
                            // AppSettings.getPushDelay, and its result is the delay used, in
                            // seconds.
                            int delaySec = 30 + random.nextInt(30);
                            int interval = AppSettings.getInstance()
                                    .getPushDelay(delaySec);

                            // The delay is turned into milliseconds and added to the current
                            // wall-clock time, so an interval of 45 gives now plus 45000 ms.
                            long startTime = System.currentTimeMillis()
                                    + interval * 1000;
                            scheduleAlarm(context, startTime);
                        } else {
                            StatManager.getInstance().recordEvent("BKN12");
                        }

                    }
                }).start();
            }
        } catch (Exception e) {
            // not handle
        }
    }

    public static void scheduleAlarm(Context context, long startTime) {
        Intent intent = new Intent(context, PushRemoteService.class);
        intent.setAction("com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_SDK");

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this intent and
        // request code 0 before it builds a new one, so only the latest target stays live.
        pendingIntent = PendingIntent.getService(
                context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // RTC counts in wall-clock time and does not wake a sleeping device, and the alarm fires
        // once.
        am.set(AlarmManager.RTC, startTime, pendingIntent);
    }
}
