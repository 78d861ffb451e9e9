/*
 * Shows short notification toasts after browser actions such as saving an offline page or an
 * image, copying a link, and moving or saving a file. Each tip is a NotificationToast with a fixed
 * message and, usually, a tappable second part. Most click listeners open a function window (id
 * 105 or 102) through FunctionWindowManager and then dismiss the toast. showTextTip,
 * showDelayedTip and showOpenTip post their work to the main looper, so they can be called from
 * any thread. The other methods build and show the toast on the calling thread. Every tip goes
 * through the single static view in NotificationToast, so a new tip replaces the text and listener
 * of the one before it.
 */
package com.tencent.mtt.base.ui.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.link.LinkRecorder;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mtt.browser.file.FilePageParam;
import com.tencent.mtt.browser.file.FilePageParamFactory;
import com.tencent.mtt.browser.file.recent.RecentFileManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mttkankan.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 弹框提示
 */
public class NotificationHelper {

    public static void showSaveOfflinePageTip() {
        String text1 = ResourceUtils.getString(R.string.notify_save_offlinepage);
        String text2 = ResourceUtils.getString(R.string.notify_save_offlinepage_link);
        // The fixed part ends with a full-width comma so the two parts read as one sentence. The
        // value 3000 goes to setDisplayDuration, so the toast hides itself 3000 ms after it is
        // shown.
        final NotificationToast toast = new NotificationToast(text1 + "，", text2, 3000);
        toast.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check stops a tap from reopening window 105 when it is already open. The
                // stat is recorded only when the window is actually opened, but the toast is
                // dismissed in either case.
                if (!FunctionWindowManager.getInstance().isWindowOpened(105)) {
                    StatManager.getInstance().statAction("N398");
                    FilePageParam filePageParam = FilePageParamFactory.createByCategory((byte) 41);
                    FunctionWindowManager.getInstance().openWindow(105,
                            FileInfoUtils.buildBundle(filePageParam, true));
                }
                toast.dismiss();
            }

        });
        toast.show();
    }

    /**
     * 复制链接成功提示.
     */
    public static void showCopyLinkSuccessTip(final String url) {
        String text1 = ResourceUtils.getString(R.string.copy_page_link_success);
        String text2 = ResourceUtils.getString(R.string.notify_open_page_link);
        final NotificationToast toast = new NotificationToast(text1 + "，", text2, 3000);
        toast.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open type 2 is passed to OpenRequest as given. The url is recorded in
                // LinkRecorder after the open request is issued.
                OpenRequest pageOperator = new OpenRequest(url);
                pageOperator.setOpenType(2).open();
                LinkRecorder.getInstance().record(url);
                toast.dismiss();
            }

        });
        toast.show();
    }

    public static void showTextTip(final String text1,final String text2) {
        // Posting to a Handler on the main looper moves view creation and window work onto the UI
        // thread, so callers on background threads can use this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                NotificationToast toast = null;
                // With no second part the comma is left out. For example, text1 "Saved" with an
                // empty text2 shows just "Saved", and no second span is added.
                if (TextUtils.isEmpty(text2)) {
                    toast = new NotificationToast(text1,"", 3000);
                } else {
                    toast = new NotificationToast(text1 + "，", text2, 3000);
                }
                toast.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!FunctionWindowManager.getInstance().isWindowOpened(102)) {
                            FunctionWindowManager.getInstance().openWindow(102);
                        }
                        // This calls the static dismiss directly, because the local toast is
                        // assigned twice and the listener cannot capture it. It hides whatever
                        // view is shown at that moment.
                        NotificationToast.dismiss();
                    }

                });
                toast.show();
            }
        });
    }

    public static void showDelayedTip(final String text1, final String text2, final int duration) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The comma is always appended here, even when text2 is empty. duration goes
                // through setDisplayDuration: 0 becomes 2000 ms and 1 becomes 4000 ms when shown,
                // values above 1 are milliseconds, and a negative value keeps the previously
                // stored shared duration.
                final NotificationToast toast = new NotificationToast(text1 + "，", text2, duration);
                toast.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!FunctionWindowManager.getInstance().isWindowOpened(102)) {
                            FunctionWindowManager.getInstance().openWindow(102);
                        }
                        toast.dismiss();
                    }

                });
                toast.show();
            }
        });
    }

    /**
     * 保存图片成功提示.
     */
    public static void showSaveImageTip(String osName, final String savePath, final String fileName,
                                        boolean newOS) {
        // The saved image is registered as a read record before the toast appears, whether or not
        // the user taps it.
        RecentFileManager.getInstance().addReadRecord(savePath + File.separator + fileName);
        String text1 = ResourceUtils.getString(R.string.notify_save_img_sucsess);
        String text2 = ResourceUtils.getString(R.string.notify_check_img);
        // Sub-type 2 makes setStyledTwoPartText colour the second part with b8 instead of a5.
        final NotificationToast toast = new NotificationToast(text1 + "，", text2, 3000, 2);
        toast.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FunctionWindowManager.getInstance().isWindowOpened(105)) {
                    StatManager.getInstance().statCount(464);
                    StatManager.getInstance().statAction("AHNG706");
                    // This builds the page list for the joined path. For example, savePath
                    // "/sdcard/img" and fileName "a.jpg" give "/sdcard/img/a.jpg" where the
                    // separator is "/".
                    ArrayList<FilePageParam> filePageParamList = FilePageParamFactory.createListForPath(savePath + File.separator
                            + fileName);
                    FunctionWindowManager.getInstance().openWindow(105,
                            FileInfoUtils.buildListBundle(filePageParamList, true, 0));
                }
                toast.dismiss();
            }

        });
        toast.show();
    }

    public static void showOpenTip(String text1, final String text2, final boolean open) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                NotificationToast toast = null;
                if (TextUtils.isEmpty(text2)) {
                    toast = new NotificationToast(text1,"", 3000);
                } else {
                    toast = new NotificationToast(text1 + "，", text2, 3000);
                }
                // A final copy is needed because toast is assigned twice, so it is not effectively
                // final and the anonymous listener cannot capture it.
                final NotificationToast toastfinal = toast;
                toast.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!FunctionWindowManager.getInstance().isWindowOpened(102)) {
                            // When open is true, the four-argument openWindow overload is used
                            // with a null bundle and two true flags. Otherwise the plain overload
                            // is used.
                            if (open) {
                                FunctionWindowManager.getInstance().openWindow(102, null,
                                        true, true);
                            } else {
                                FunctionWindowManager.getInstance().openWindow(102);
                            }
                        }
                        toastfinal.dismiss();
                    }

                });
                toast.show();
            }
        });

    }

    public static void showMoveSuccessTip(final String path) {
        String osName = ResourceUtils.getString(R.string.file_notify_move_success);
        String text2 = ResourceUtils.getString(R.string.file_notify_move_success_open);
        // Sub-type 0 also colours the second part with b8.
        final NotificationToast toast = new NotificationToast(osName + "，", text2, 3000,
                0);
        toast.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FilePageParam filePageParam = FilePageParamFactory.createForPath(path, true);
                Bundle bundle = FileInfoUtils.buildBundle(filePageParam, true);
                // The bundle gets the extra "filefromwhere" value 13 before window 105 is opened.
                // This listener opens the window without first calling isWindowOpened.
                bundle.putInt("filefromwhere", 13);
                FunctionWindowManager.getInstance().openWindow(105, bundle);
                toast.dismiss();
            }

        });
        toast.show();
    }

    public static void removeFileAndNotify(String osName, String saveDir, String saveFileNamem,
                                           boolean newOS) {
        // The read record is removed first. The toast then shows only osName, and because no click
        // listener is set, the shared window is made not touchable and taps pass through it.
        RecentFileManager.getInstance().removeReadRecords(java.util.Collections.singletonList(saveDir + File.separator + saveFileNamem));
        NotificationToast toast = new NotificationToast(osName, "", 3000);
        toast.show();
    }

    /** A file was saved: the text and its place; a tap opens the file list there. */
    public static void showFileSavedTip(final String text, final String path, String name, boolean newOS) {
        // A null path is shown as an empty second part. No comma is added between text and path.
        final NotificationToast toast = new NotificationToast(text, path == null ? "" : path, 3000);
        toast.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FunctionWindowManager.getInstance().isWindowOpened(105)) {
                    FunctionWindowManager.getInstance().openWindow(105,
                            FileInfoUtils.buildListBundle(FilePageParamFactory.createListForPath(path), true, 0));
                }
                toast.dismiss();
            }
        });
        toast.show();
    }
}
