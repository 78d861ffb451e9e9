/*
 * Builds and posts the system notifications for downloads: a mobile-data warning, per-task
 * progress, success and failure, and their removal. Each public show or cancel method only posts a
 * Runnable to AppEnv. The NotificationBuilder work and the NotificationManager calls happen later,
 * when that Runnable runs, so synchronized here only serializes the posting. Each notification is
 * keyed by an id: the task id for progress, success and ordinary failures, and a fixed id for the
 * data warning and for video failures. NotificationHelper.markShown or markCancelled is called
 * with that id just before notify or cancel. The progress, success and failure paths share
 * loadNotificationIcon for the large icon, and the progress path uses computeProgress.
 */
package com.tencent.mtt.browser.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.QSize;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.icon.IconCache;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareFileUtils;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadNotifier {
    /**
     * Read inside the runnable of showDownloadingNotification. When it is false, a progress update
     * cancels the task's notification instead of refreshing it. It is changed only through
     * setProgressNotifyEnabled.
     */
    static boolean progressNotifyEnabled = true;
    /**
     * Resolved once at class load and reused as the content text of every progress notification.
     */
    static String ongoingTitle = ResourceUtils.getString(R.string.download_ongoing);
    /**
     * Prefix placed before the file name in the ticker of video progress notifications.
     */
    static String videoTickerText = ResourceUtils.getString(R.string.video_dowload_notification_ticker_text);

    /**
     * 计算千分比进度，文件大小未知时最多返回 950
     */
    public static int computeProgress(long downloaded, long total) {
        // Result is in per mille. With a known size, 500 of 2000 bytes gives 500*1000/2000 = 250.
        // A known size with nothing downloaded yet stays 0.
        int result = 0;
        if (total > 0 && downloaded > 0) {
            result = (int) (downloaded * 1000 / total);
        } else if (total <= 0) {
            // 服务器不回传文件大小的情况不更新到100%
            result = (int) Math.min(downloaded, Integer.MAX_VALUE);
            // With an unknown size, progress grows by one per 3 KB received, after downloaded was
            // clamped so the int cast cannot wrap. For example, 1,536,000 bytes gives
            // 1,536,000/3072 = 500. From 2,918,400 bytes on, the value stays at 950, so the bar
            // never reaches completion.
            result = result / (1024 * 3);
            if (result > 950) result = 950;
        }
        return result;
    }

    /**
     * 使用流量下载提醒
     */
    public static void showWifiWarningNotification() {
        // The fixed id used below means a repeated warning replaces the previous one instead of
        // stacking.
        AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getContext();
                Intent intent = new Intent("com.tencent.mttkankan.action.SHOWDOWNLOAD");
                // Tapping opens the download list action. FLAG_UPDATE_CURRENT updates a matching
                // existing PendingIntent rather than creating another.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder builder = new NotificationBuilder(context);
                // A missing icon resource or a memory shortage is swallowed, so the rest of the
                // notification is still built.
                try {
                    builder.setSmallIcon(R.drawable.common_notification_ticker_icon);
                } catch (Resources.NotFoundException e) {
                } catch (OutOfMemoryError e) {
                }
                builder.setLargeIcon(ResourceUtils.getScaledBitmap(R.drawable.application_icon, 0.8f));
                String tickerAndContentText = ResourceUtils.getString(R.string.download_wifi_to_2g_or_3g);
                builder.setTicker(tickerAndContentText);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentTitle(tickerAndContentText);
                builder.setContentIntent(pendingIntent);
                Notification notification = null;
                // If build throws, notification stays null. Any exception or error from the later
                // notify call is caught as well.
                try {
                    notification = builder.build();
                } catch (RuntimeException ex) {
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Recorded with NotificationHelper before posting, under the same id that is
                // passed to notify.
                NotificationHelper.markShown(88);
                try {
                    notificationManager.notify(88, notification);
                } catch (Exception e) {
                } catch (Error e) {
                }
            }
        });
    }

    /**
     * 下载失败
     */
    public static synchronized void showFailedNotification(final int normalFailCount,
                                                           final int videoFailCount, final DownloadTask2 task) {
        // The counts and the task are captured as finals. A null task ends the runnable before
        // anything is counted or shown.
        AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (task == null)
                    return;
                StatManager.getInstance().count(5301);
                String fileName = task.getFileName();
                if (fileName == null)
                    fileName = "";
                String tickerText = null;
                String description = null;
                int notificationId = 0;
                // Starts as the ordinary-download count and is switched to videoFailCount for
                // video tasks. It decides below between a per-file notification and a summary
                // notification.
                int failCount = normalFailCount;
                Context context = AppContext.getContext();
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                // Ordinary failures get one notification per task id. Video failures all share the
                // fixed id 89, so a later video failure replaces the earlier one, and the
                // description carries the running video count.
                notificationId = task.getTaskId();
                if (task.hasFlag(DownloadScheduler.FLAG_VIDEO)) {
                    intent.setAction("com.tencent.mttkankan.action.SHOWVIDEODOWNLOAD");
                    tickerText = context.getString(R.string.video_dowload_failed_ticker_text, fileName);
                    notificationId = 89;
                    failCount = videoFailCount;
                    description = context.getString(R.string.video_dowload_failed_number_info, failCount);
                } else {
                    tickerText = context.getString(R.string.download_failed_ticker_text, fileName);
                    intent.setAction("com.tencent.mttkankan.action.SHOWDOWNLOAD");
                    description = context.getString(R.string.download_failed_number_info, failCount);
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder builder = new NotificationBuilder(context);
                try {
                    builder.setSmallIcon(R.drawable.common_icon_download_error);
                } catch (Resources.NotFoundException e) {
                } catch (OutOfMemoryError e) {
                }

                // With more than one failure the notification becomes a summary, with the app icon
                // and the count text as title. With one or zero failures it shows the file's own
                // icon and its name.
                if (failCount > 1) {
                    builder.setLargeIcon(NotificationHelper.getAppIcon(context));
                    builder.setContentTitle(description);
                } else {
                    builder.setLargeIcon(loadNotificationIcon(task));
                    builder.setContentTitle(fileName);
                }
                builder.setTicker(tickerText);
                builder.setWhen(System.currentTimeMillis());
                builder.setOngoing(false);
                builder.setAutoCancel(true);
                String errorInfo = null;
                ArrayList<String> errorTypes = new ArrayList<String>();
                // getErrorDescription receives the error-description string array as a list, and
                // its result becomes the content text below.
                errorTypes.addAll(Arrays.asList(ResourceUtils.getStringArray(R.array.download_error_desc)));
                errorInfo = task.getErrorDescription(errorTypes);

                // A single failure always shows the error text. In the summary form the text is
                // shown only when it is non-empty and differs from the generic unknown-error
                // string.
                if (failCount <= 1) {
                    builder.setContentText(errorInfo);
                } else {
                    if (!TextUtils.isEmpty(errorInfo) && !errorInfo.equals(ResourceUtils.getString(R.string.error_code_unknown))) {
                        builder.setContentText(errorInfo);
                    }
                }
                // Copied to a final local so that markShown and notify use exactly the same id.
                final int id = notificationId;
                builder.setContentIntent(pendingIntent);
                Notification notification = null;
                try {
                    notification = builder.build();
                } catch (RuntimeException ex) {
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationHelper.markShown(id);
                try {
                    notificationManager.notify(id, notification);
                } catch (Exception e) {
                } catch (Error e) {
                }
                // Counted after the notify attempt whether or not it threw, since those errors are
                // caught above.
                StatManager.getInstance().count(5302);
            }
        });
    }

    /**
     * 下载成功提醒
     */
    public static synchronized void showSuccessNotification(final DownloadTask2 task) {
        // The tap target depends on the kind of task: the video list, a folder view, or the
        // download list.
        AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {

                Context context = AppContext.getContext();
                String fileName = task.getFileName();
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                if (task.hasFlag(DownloadScheduler.FLAG_VIDEO)) {
                    intent.setAction("com.tencent.mttkankan.action.SHOWVIDEODOWNLOAD");
                } else if (task.hasFlag(67108864)) {
                    // For tasks with flag 67108864, a folder outside the download directory gets a
                    // notification that opens the image save directory. A folder inside it gets a
                    // saved-file tip instead, and the runnable returns without posting any system
                    // notification.
                    if (!ConfigUtils2.isInDownloadDir(task.getFileFolderPath(), null)) {
                        intent.setAction("com.tencent.mttkankan.action.SHOWFILEDIR");
                        intent.setData(Uri.parse(ShareFileUtils.getImageSaveDir().getAbsolutePath()));
                    } else {
                        com.tencent.mtt.base.ui.notification.NotificationHelper.showFileSavedTip(ResourceUtils.getString(R.string.save_sucsess_to),
                                ShareFileUtils.getImageSaveDir().getAbsolutePath(), task.getFileFolderPath(), false);
                        return;
                    }
                } else {
                    intent.setAction("com.tencent.mttkankan.action.SHOWDOWNLOAD");
                }
                PendingIntent pendingIntent = null;
                // A SecurityException leaves pendingIntent null, so the notification is built
                // without a tap action.
                try {
                    pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (SecurityException e) {
                }
                // The ticker is the file name followed by the success message, or empty when the
                // name is null. The title uses fileName as it is.
                String secondField = fileName == null ? "" : fileName + context.getString(R.string.download_success_message);
                Bitmap baseFileNotificationIcon = loadNotificationIcon(task);
                NotificationBuilder builder = new NotificationBuilder(context);
                try {
                    builder.setSmallIcon(R.drawable.common_icon_download_finished);
                } catch (Resources.NotFoundException e) {
                } catch (OutOfMemoryError e) {
                }
                builder.setLargeIcon(baseFileNotificationIcon);
                builder.setTicker(secondField);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setContentTitle(fileName);
                builder.setContentText(context.getString(R.string.download_success_message));
                builder.setContentIntent(pendingIntent);
                Notification notification = null;
                try {
                    notification = builder.build();
                } catch (RuntimeException ex) {
                }
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Keyed by the task id, the same key cancelNotification uses for this task.
                // notificationManager and this id are final so the delayed runnable below can use
                // them.
                final int notificationId = task.getTaskId();
                NotificationHelper.markShown(notificationId);
                try {
                    notificationManager.notify(notificationId, notification);
                } catch (Exception e) {
                } catch (Error e) {
                }

                // Unless the task asks to keep it, the notification for an .apk or .qbs file
                // (matched case-insensitively) is withdrawn later. Notifications for other files
                // stay until the user taps or clears them.
                if (!task.shouldKeepNotification()) {
                    String fileName2 = task.getFileName();
                    if (!TextUtils.isEmpty(fileName2)
                            && (fileName2.toLowerCase().endsWith(".apk")
                            || fileName2.toLowerCase().endsWith(".qbs"))) {
                        // 安装包类文件的完成通知在 2 秒后撤销
                        AppEnv.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Marked cancelled first, matching the order of markShown before
                                // notify when showing.
                                NotificationHelper.markCancelled(notificationId);
                                try {
                                    notificationManager.cancel(notificationId);
                                } catch (NullPointerException npe) {
                                }
                            }
                        }, 2000);
                    }
                }
            }
        });
    }

    /**
     * Takes effect at the next progress runnable that runs; a notification already shown is left
     * as it is until then.
     */
    public static void setProgressNotifyEnabled(boolean enabled) {
        progressNotifyEnabled = enabled;
    }
    /**
     * 更新下载过程中的通知
     */
    public static synchronized void showDownloadingNotification(final DownloadTask2 task) {
        // The runnable checks state in two stages: first the passed task's own flags, then a fresh
        // copy fetched from DownloadProvider. The task may have changed between posting and
        // running.
        AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (task == null)
                    return;
                if (!task.shouldShowNotification() ||
                        task.isPaused() ||
                        task.isCanceled() || task.isDeleted()) {
                    return;
                }
                // With progress notifications off, an update removes the task's notification
                // through cancelNotification, which posts yet another runnable.
                if (!progressNotifyEnabled) {
                    cancelNotification(task);
                    return;
                }

                Context context = AppContext.getContext();
                String fileName = task.getFileName();
                // Nothing is shown while the file name is empty.
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                long downloadedBytes = task.getDownloadedSize();
                long totalBytes = task.getTotalSize();

                int progress = 0;
                // Percent on a 0 to 100 scale. It is either the task's own value, or
                // computeProgress divided by 10, so a download of unknown size stops at 95
                // (950/10).
                if (task.hasPercentProgress())
                    progress = task.getProgress();
                else
                    progress = computeProgress(downloadedBytes, totalBytes) / 10;

                final DownloadTask2 innerTask = DownloadProvider.getTask(task.getTaskId());
                if (innerTask == null) {
                    return;
                }

                // Terminal states and the Wi-Fi pause end the update. This keeps a late runnable
                // from re-posting a progress notification over a completed, failed or cancelled
                // task.
                if (innerTask.getStatus() == DownloadTask2.STATUS_DELETED
                        || innerTask.getStatus() == DownloadTask2.STATUS_DELETED_FILE
                        || innerTask.getStatus() == DownloadTask2.STATUS_COMPLETED
                        || innerTask.getStatus() == DownloadTask2.STATUS_FAILED
                        || innerTask.getStatus() == DownloadTask2.STATUS_PAUSED_WIFI
                        || innerTask.getStatus() == DownloadTask2.STATUS_CANCELED) {
                    return;
                }

                // The icon, flags, create time and id now come from the fresh copy, while the name
                // and progress still come from the passed task.
                Bitmap baseFileNotificationIcon = loadNotificationIcon(innerTask);

                Context innerContext = AppContext.getContext();
                Intent intent = new Intent(innerContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                String description = fileName;
                if (innerTask.hasFlag(DownloadScheduler.FLAG_VIDEO)) {
                    intent.setAction("com.tencent.mttkankan.action.SHOWVIDEODOWNLOAD");
                    // Video tasks get the video ticker prefix before the file name.
                    description = videoTickerText + fileName;
                } else {
                    intent.setAction("com.tencent.mttkankan.action.SHOWDOWNLOAD");
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(innerContext, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationBuilder builder = new NotificationBuilder(context);
                try {
                    builder.setSmallIcon(R.drawable.common_icon_download_downloading);
                } catch (Resources.NotFoundException e) {
                } catch (OutOfMemoryError e) {
                }
                builder.setLargeIcon(baseFileNotificationIcon);
                // The task's create time is used instead of the current time, so repeated updates
                // keep the same timestamp.
                builder.setWhen(innerTask.getCreateTime());
                // Ongoing, so the user cannot swipe the notification away while the download runs.
                builder.setOngoing(true);
                // At exactly 100 for a save-flow task, the title switches to the save-flow note
                // and no percent or content text is set. Otherwise the title is the file name,
                // with content info such as "42%".
                if (progress == 100 && innerTask.isSaveFlow()) {
                    builder.setContentTitle(ResourceUtils.getString(R.string.save_flow_note));
                } else {
                    builder.setContentTitle(fileName);
                    builder.setContentInfo(progress + "%");
                    builder.setContentText(ongoingTitle);
                }
                builder.setContentIntent(pendingIntent);
                // A determinate bar with maximum 100, matching the percent scale computed above.
                builder.setProgress(100, progress, false);
                builder.setTicker(description);

                Notification notification = null;
                try {
                    notification = builder.build();
                } catch (RuntimeException ex) {
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationHelper.markShown(innerTask.getTaskId());
                try {
                    notificationManager.notify(innerTask.getTaskId(), notification);
                } catch (Exception e) {
                } catch (Error e) {
                }

            }
        });
    }

    /**
     * Chooses a large icon in three steps: the cached icon, then a thumbnail of the file scaled to
     * the notification icon size, then a drawable chosen from the file name at that same size.
     */
    public static Bitmap loadNotificationIcon(DownloadTask2 task) {
        Bitmap baseFileNotificationIcon = IconCache.getIcon(task);

        if (baseFileNotificationIcon == null) {
            baseFileNotificationIcon = ConfigUtils2.getFileThumbnail(task.getFileFolderPath(), task.getFullFilePath());
            if (baseFileNotificationIcon != null) {
                Bitmap dstBmp = null;
                try {
                    QSize sacleBmpSize = ConfigUtils2.getNotificationIconSize(AppContext.getContext());
                    // Scaling happens only when either dimension differs from the notification
                    // icon size.
                    if (baseFileNotificationIcon.getWidth() != sacleBmpSize.mWidth || baseFileNotificationIcon.getHeight() != sacleBmpSize.mHeight) {
                        dstBmp = BitmapUtils.createScaleBitmap(baseFileNotificationIcon, sacleBmpSize.mWidth, sacleBmpSize.mHeight, 0);
                        baseFileNotificationIcon = dstBmp;
                    }
                } catch (OutOfMemoryError oom) {
                    // On OutOfMemoryError dstBmp is still null, so the thumbnail is dropped and
                    // the drawable fallback below runs.
                    baseFileNotificationIcon = dstBmp;
                }
            }
        }
        // 如果是文件夹，则显示文件夹图标
        if (baseFileNotificationIcon == null) {
            int resId = 0;
            String fileName = task.getFileName();
            // A name with an extension is always mapped by its extension. Only names without an
            // extension are tested for being a directory, which gets the folder drawable.
            if (ConfigUtils2.hasExtension(fileName))
                resId = ConfigUtils2.getFileIconResId(fileName);
            else {
                if (task != null && task.isDirectory())
                    resId = R.drawable.filesystem_icon_folder;
                else
                    resId = ConfigUtils2.getFileIconResId(fileName);
            }
            QSize sacleBmpSize2 = ConfigUtils2.getNotificationIconSize(AppContext.getContext());
            baseFileNotificationIcon = ResourceUtils.getBitmap(resId, sacleBmpSize2.mWidth, sacleBmpSize2.mHeight);
        }
        return baseFileNotificationIcon;
    }
    /**
     * 取消下载通知
     */
    public static synchronized void cancelNotification(final DownloadTask2 task) {
        // Marks the task's id cancelled and then cancels that notification. Any exception from
        // cancel is swallowed.
        AppEnv.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationHelper.markCancelled(task.getTaskId());
                try {
                    notificationManager.cancel(task.getTaskId());
                } catch (Exception e) {
                }
            }
        });
    }

}
