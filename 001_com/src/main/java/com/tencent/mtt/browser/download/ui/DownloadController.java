/*
 * Runs the download list window. It builds a vertical layout holding an editable list backed by a
 * DownloadListAdapter, sets up the host's normal and edit toolbars, and wires their buttons to
 * clear-all, delete-selected and redownload actions. Work is split three ways: the main looper
 * runs mainHandler, the one-second refresh timer and the dialogs; a private HandlerThread behind
 * downloadHandler loads and deletes tasks; the shared IO executor runs redownloads and the install
 * check. On first start a delayed runnable performs a one-time folder cleanup, then drives the
 * left button spinner through messages 4, 5 and 6. The flags initialLoad, pendingStart and stopped
 * decide which of those steps still run, and onDestroy stops the timer and quits the worker
 * looper.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListStyle;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mttkankan.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * After onDestroy the worker looper is quit, so work later posted to downloadHandler is not run;
 * Handler.post returns false on a looper that has quit.
 */
public class DownloadController extends FunctionWindow implements FunctionWindow2 {
    final String tag = "DownloadController";

    /**
     * Owns the toolbars and content area; every title, button and toolbar change in this class
     * goes through it.
     */
    FunctionWindowHost windowHost;

    /**
     * Created in the constructor according to mode; the dialogs, the redownload action and the
     * worker runnables all read its task list and selection.
     */
    protected DownloadListAdapter adapter;
    /**
     * Normal-toolbar configuration. updateLeftButton changes its fields in place on the worker
     * thread, and scheduleRefresh(true) starts the spinner in its custom view.
     */
    ButtonConfig leftButton;
    /**
     * Edit-toolbar configuration. setRightButtonsEnabled switches its redownload button (button3)
     * and delete button (button4) together.
     */
    ButtonConfig rightButton;

    /**
     * Bound to the main looper, so handleMessage and posted runnables run on the UI thread
     * whichever thread sends them.
     */
    Handler mainHandler = new MessageHandler(Looper.getMainLooper());
    /**
     * Assigned in the constructor to a new HandlerThread's looper and quit in onDestroy;
     * updateLeftButton checks it for null before posting.
     */
    Handler downloadHandler = null;
    /**
     * Keeps showClearAllDialog from opening a second dialog; it is cleared only in that dialog's
     * button listener.
     */
    boolean deleteDialogShowing = false;
    /**
     * A value of 1 selects the video adapter and the video title; any other value shows the full
     * download list.
     */
    byte mode = 0;
    EditableRecyclerView
            editableList;
    QBLinearLayout listLayout;
    /**
     * Non-null exactly while the timer runs, which is what makes startTimer and stopTimer safe to
     * call repeatedly.
     */
    Timer refreshTimer;
    long lastUpdateTime = 0;
    DownloadManager downloadManager;
    Context context;

    /**
     * Delay in milliseconds, used both before the first-start runnable and between messages 4 and
     * 5.
     */
    final int delayMillis = 300;
    /**
     * Stays true until message 5 is handled. While it is true, scheduleRefresh(true) and
     * styleLeftButton may start the spinner.
     */
    boolean initialLoad = true;
    /**
     * True only until the first onStart. Later starts reload the adapter instead of scheduling the
     * deferred setup again.
     */
    boolean pendingStart = true;
    /**
     * Set by onStop and cleared by onStart. Message 5 skips the install check while it is set.
     */
    boolean stopped = false;

    public DownloadController(byte controllerMode, final Context context, FunctionWindowHost windowHost) {
        mode = controllerMode;
        this.context = context;

        // The singleton is fetched while holding the engine instance's monitor, so it cannot
        // interleave with other code that locks on that same object.
        synchronized (BrowserEngine.getInstance()) {
            downloadManager = DownloadManager.getInstance();
        }
        // Loads the manager on first use, before the adapter below is handed it.
        if (!downloadManager.isLoaded()) {
            downloadManager.load();
        }
        // The dedicated worker runs task loading and deletions off the main thread, one at a time
        // and in the order they are posted.
        HandlerThread downloadInfoThread = new HandlerThread("downloadDataThread");
        downloadInfoThread.start();
        downloadHandler = new Handler(downloadInfoThread.getLooper());


        listLayout = new QBLinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editableList = new EditableRecyclerView(context, true, false);
        editableList.setWatermarkEnabled(false);
        EditableListStyle.ItemParams listItemConfig = new EditableListStyle.ItemParams();
        listItemConfig.paddingLeft = listItemConfig.paddingRight = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_view_hor_padding);
        editableList.setItemParams(listItemConfig);
        editableList.setDividerEnabled(false);

        String title = "";
        // Mode 1 gives the video title and an adapter created with FLAG_VIDEO; every other mode
        // gets the general title and -1.
        switch (mode) {
            case 1:
                title = ResourceUtils.getString(R.string.video_dowload_wnd_title);
                adapter = new DownloadListAdapter(this, editableList, downloadManager, DownloadListAdapter.FLAG_VIDEO);
                break;
            default:
                title = ResourceUtils.getString(R.string.tab_downloadmanagement);
                adapter = new DownloadListAdapter(this, editableList, downloadManager, -1);
                break;
        }
        editableList.setAdapter(adapter);
        listLayout.addView(editableList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));

        this.windowHost = windowHost;
        this.windowHost.setTitle(title);
        leftButton = new ButtonConfig();
        // In lite builds the left button starts hidden; refreshLeftButton and updateLeftButton
        // show it later only when tasks exist.
        if (BrowserFlags.isLite) {
            leftButton.visible = false;
        } else {
            leftButton.visible = true;
        }
        leftButton.button4Type = 105;
        leftButton.button4Text = "　　　　";
        leftButton.button4Style = 100;
        // Counts the click, then opens the clear-all confirmation.
        leftButton.button4Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tencent.mtt.base.stat.StatManager.getInstance().count(262);
                showClearAllDialog();
            }
        };

        // Only non-lite builds get the custom spinner view. scheduleRefresh(true) casts
        // leftButton.customView to this type, and it is reached only through message 4, which
        // onStart sends only in non-lite builds.
        if (!BrowserFlags.isLite) {
            DownloadLeftButtonView lb = new DownloadLeftButtonView(this.context);
            lb.setMode((byte) 6);
            leftButton.customView = lb;
        }
        leftButton.title = title;

        rightButton = new ButtonConfig();
        rightButton.visible = true;
        rightButton.button1Type = 107;
        rightButton.button2Type = 105;
        rightButton.button2Text = ResourceUtils.getString(R.string.done);
        rightButton.button2Style = 101;
        // The done button leaves edit mode and restores the normal toolbar.
        rightButton.button2Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quitEditMode();
            }
        };
        rightButton.button4Type = 105;
        rightButton.button4Text = ResourceUtils.getString(R.string.delete);
        rightButton.button4Style = 102;
        // Deletes the selected tasks after a confirmation that can also delete their files.
        rightButton.button4Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tencent.mtt.base.stat.StatManager.getInstance().count(263);
                showDeleteDialog();
            }
        };

        rightButton.button3Type = 105;
        rightButton.button3Text = ResourceUtils.getString(R.string.download_re_download);
        rightButton.button3Style = 100;
        // Restarts the selected tasks on an IO thread.
        rightButton.button3Listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tencent.mtt.base.stat.StatManager.getInstance().count(263);
                redownloadSelected();
            }
        };

        rightButton.title = title;

        // Both configurations must reach the host before the content view is set, so the first
        // layout shows the right toolbars.
        this.windowHost.updateButtonConfigs(leftButton,
                rightButton);
        this.windowHost.setContentView(listLayout);
    }

    /**
     * Runs the cleanup at most once per settings state. If the flag says the old folders were
     * already cleaned it returns at once; otherwise it clears three legacy folders under the
     * storage root and then sets the flag. onStart calls it inside a runnable posted to the
     * calling thread's looper.
     */
    static void onceSetupTask() {
        if (AppSettings.getInstance().isOldEmptyDirCleaned()) {
            return;
        }

        File baseDir = ConfigUtils2.getStorageRoot();

        // Rejects names that start with a dot and accepts all others; for example ".nomedia" is
        // rejected and "a.apk" is accepted. What clearDirectory does with each accepted entry is
        // up to it.
        FilenameFilter filter = new FilenameFilter() {

            public boolean accept(File dir, String name) {
                if (!name.startsWith(".")) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        File qbsDir = new File(baseDir, ResourceUtils.getString(R.string.dir_old_qbs));
        ConfigUtils2.clearDirectory(qbsDir, filter);
        File mediaDir = new File(baseDir, ResourceUtils.getString(R.string.dir_old_media));
        ConfigUtils2.clearDirectory(mediaDir, filter);
        File downloadDir = new File(baseDir, ResourceUtils.getString(R.string.dir_old_download));
        ConfigUtils2.clearDirectory(downloadDir, filter);

        // The flag is set only after all three clears return. If one of them throws, the flag
        // stays unset and the cleanup runs again on a later first start.
        AppSettings.getInstance().markOldEmptyDirCleaned();
    }

    @Override
    public boolean enableMenu() {
        return false;
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    @Override
    public boolean onBackPressed(int keyCode) {
        boolean handled;
        if (isEditMode()) {
            quitEditMode();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.destroy();
        }
        stopTimer();
        downloadManager.setUiActive(false);
        // Quits the download looper after the work already queued on it has run.
        downloadHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the download thread itself, so Looper.myLooper() is that thread's
                // looper.
                Looper.myLooper().quit();
            }
        });
    }

    @Override
    public void onReceiveInfo(Bundle data) {
    }

    @Override
    public void onRequestResult(int callbackCode, int requestCode, Intent data) {
        // Only callback code 122 triggers a full reload, and only once an adapter exists.
        if (callbackCode == 122 && adapter != null)
            adapter.reload(true);
    }

    @Override
    public void onStart(boolean restore) {

        if (pendingStart) {
            // new Handler() binds to the calling thread's looper, so the runnable runs there after
            // delayMillis.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onceSetupTask();
                    // Message 4 may start the spinner. Message 5, delayMillis later, ends the
                    // initial-load phase and starts the install check, which answers with message
                    // 6.
                    if (!BrowserFlags.isLite) {
                        mainHandler.sendEmptyMessage(4);
                        mainHandler.sendEmptyMessageDelayed(5, delayMillis);
                    }
                }
            }, delayMillis);
        } else {
            adapter.reload(true);
        }

        pendingStart = false;
        stopped = false;

        // Posting to the worker orders this after any loading or deletion already queued there.
        getDownloadHandler().post(new Runnable() {

            @Override
            public void run() {
                downloadManager.setUiActive(true);
            }
        });
    }

    @Override
    public void onStop(boolean saveInstance) {

        stopped = true;
    }

    @Override
    public void quitEditMode() {
        if (isEditMode()) {
            super.quitEditMode();
            windowHost.switchToNormalToolbar();
            editableList.exitEditMode();
            refreshButtons();
        }
    }

    @Override
    public void startBusiness() {

        switch (mode) {
            case 1:
                editableList.setWatermarkEnabled(true);
                editableList.setWatermark(ResourceUtils.getDrawable(R.drawable.dl_theme_download_watermark_normal), ResourceUtils.getString(R.string.dl_no_cache_task_note));
                break;
            default:
                if (AppSettings.getInstance().getBoolean("key_show_appoint_downloadtask_pot", false))
                    AppSettings.getInstance().setBoolean("key_show_appoint_downloadtask_pot", false);
                break;
        }

        com.tencent.mtt.browser.engine.BrowserEngine.getInstance().init(AppContext.getAppContext());
        // Posts to the worker a step that updates the left button fields and then loads tasks into
        // the adapter.
        updateLeftButton();
        editableList.startLoading();
        // Starts the one-second list refresh; a second call while it runs does nothing.
        startTimer();

        com.tencent.mtt.browser.file.FileScanManager.getInstance().setScanListener(new com.tencent.mtt.browser.file.FileScanManager.ScanListener() {

            @Override
            public void onPrimaryTargetScanFinished(boolean finished) {
            }

            @Override
            public void onScanFinished(boolean finished) {
            }

            @Override
            public void onScanStarted() {
            }
        });
        com.tencent.mtt.browser.file.FileScanManager.getInstance().startScan();
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Message 4 may start the spinner. Message 5 ends the initial phase and, unless
            // stopped, runs the install check. Message 6 stops the spinner and applies the style
            // carried in msg.obj.
            switch (msg.what) {
                case 4:
                    scheduleRefresh(true);
                    break;
                case 5:
                    initialLoad = false;
                    if (!stopped)
                        scheduleRefresh(false);
                    break;
                case 6:
                    ButtonConfig buttonCfg;
                    // Picks whichever toolbar configuration is currently shown, so the spinner
                    // that stops is the visible one.
                    if (isEditMode())
                        buttonCfg = windowHost.getEditButtonConfig();
                    else
                        buttonCfg = windowHost.getNormalButtonConfig();

                    if (buttonCfg != null && buttonCfg.customView instanceof DownloadLeftButtonView) {
                        ((DownloadLeftButtonView) buttonCfg.customView).stopLoading();

                        // msg.obj is the Byte that scheduleRefresh(false) boxed. Any other payload
                        // only stops the spinner and pushes no configuration.
                        if (msg.obj instanceof Byte) {
                            buttonCfg.button3Style = (Byte) msg.obj;
                            windowHost.updateButtonConfigs(buttonCfg, null);
                        }
                    }
                    break;
            }
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    void showDeltaUpdateFailedDialog(final DownloadTask2 task) {
        // Called from redownloadSelected for a failed delta-update task. The message shows the
        // manager's full package size for the task, formatted by StringUtils.getSizeString.
        String size = StringUtils.getSizeString(downloadManager.getFullPackageSize(task));
        String message = context.getString(R.string.download_delta_update_failed_note, size);

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(ResourceUtils.getString(R.string.download_title));
        builder.setPositiveButton(ResourceUtils.getString(R.string.ok), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        final AlertDialog dialog = builder.create();
        dialog.setStyledMessage(message, ResourceUtils.getColor(R.color.theme_dialog_text_normal), ResourceUtils.getDimension(R.dimen.textsize_18));
        dialog.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Click id 100 may restart the task and dismisses the dialog; 101 only dismisses;
                // any other id leaves the dialog open.
                switch (v.getId()) {
                    case 100:
                        // Only a task still in STATUS_FAILED is restarted. If its status changed
                        // while the dialog was open, the click just dismisses.
                        switch (task.mStatus) {
                            case DownloadTask2.STATUS_FAILED:
                                // The delta flag is cleared before resetTask and restartTask, so
                                // the restarted task is no longer marked as a delta update. The
                                // task is also sent for analysis before the restart.
                                task.setDeltaUpdate(false);
                                downloadManager.resetTask(task);

                                com.tencent.mtt.browser.security.SoftAnalyseManager.getInstance().requestAnalyse(task.getTaskUrl(), task.getFileName(), 1, null, false);
                                downloadManager.restartTask(task.getTaskId());
                                break;
                        }
                        dialog.dismiss();
                        break;
                    case 101:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    void scheduleRefresh(boolean syncMode) {
        // With syncMode true it only starts the spinner, and only during the initial load. With
        // false it checks on an IO thread whether TmsLite is installed and posts message 6 with
        // 101 if so, else 100. For example, when it is installed, message 6 sets button3Style to
        // 101.
        if (!initialLoad && syncMode)
            return;
        if (!syncMode)
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    int mode = com.tencent.mtt.browser.tmslite.inhost.TmsLiteManager.isInstalled()
                            ? 101
                            : 100;
                    Message msg = mainHandler.obtainMessage(6);
                    // The value is boxed to Byte because message 6 checks msg.obj with instanceof
                    // Byte.
                    msg.obj = (Byte) (byte) mode;
                    msg.sendToTarget();
                }
            });
        else
            ((DownloadLeftButtonView) leftButton.customView).startLoading();
    }

    public void startTimer() {

        if (refreshTimer == null) {
            refreshTimer = new Timer("DownloadTaskManager", true);
            refreshTimer.schedule(new TimerTask() {

                public void run() {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            editableList.refreshItems(-1);
                        }
                    });
                }
            }, 0, 1000L);
        }
    }

    void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // Nulled so that a later startTimer can create a new timer.
            refreshTimer = null;
        }
    }

    public DownloadListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void enterEditMode() {
        // Only on entering edit mode, the delete and redownload buttons start enabled when the
        // adapter already has a selection and disabled otherwise, including when the selection is
        // null.
        if (!isEditMode()) {
            super.enterEditMode();
            windowHost.switchToEditToolbar();

            final ArrayList<Integer> taskIds = adapter.getSelectedTaskIds();
            if (taskIds == null || taskIds.size() == 0) {
                setRightButtonsEnabled(false);
            } else {
                setRightButtonsEnabled(true);
            }
        }
    }

    public void refreshButtons() {
        // Only the normal toolbar is refreshed here; edit-mode buttons are driven by
        // setRightButtonsEnabled.
        if (!isEditMode())
            refreshLeftButton(false);
    }

    public void refreshLeftButton(boolean editMode) {
        // Visibility and the clear button follow adapter.hasTasks(). For example, a lite build
        // with no tasks hides the button, while a non-lite build with tasks in normal mode shows
        // it enabled with the clear text.
        boolean showLeftButton;
        if (adapter != null) {
            showLeftButton = adapter.hasTasks();
        } else {
            showLeftButton = false;
        }
        ButtonConfig buttonCfg;
        if (!editMode)
            buttonCfg = windowHost.getNormalButtonConfig();
        else
            buttonCfg = windowHost.getEditButtonConfig();

        if (buttonCfg != null) {
            // Non-lite builds always show the button; lite builds show it only when there are
            // tasks.
            buttonCfg.visible = !BrowserFlags.isLite || showLeftButton;

            // The clear button is enabled only in normal mode with tasks. In edit mode, or with no
            // tasks, it is disabled and gets the same text the constructor uses.
            if (!showLeftButton || editMode) {
                buttonCfg.button4Enabled = false;
                buttonCfg.button4Text = "　　　　";
            } else {
                buttonCfg.button4Enabled = true;
                buttonCfg.button4Text = ResourceUtils.getString(R.string.clear_download_task);
            }

            if (!BrowserFlags.isLite)
                styleLeftButton(buttonCfg);

            windowHost.updateButtonConfigs(buttonCfg, null);
        }

    }

    void styleLeftButton(ButtonConfig buttonCfg) {
        // Starts the spinner when it is idle during the initial load, and otherwise stops it if it
        // is running. For example, with loading true and initialLoad true it stops; with loading
        // false and initialLoad false nothing changes.
        if (buttonCfg.customView instanceof DownloadLeftButtonView) {
            DownloadLeftButtonView lb = (DownloadLeftButtonView) buttonCfg.customView;
            if (!lb.loading && initialLoad)
                lb.startLoading();
            else if (lb.loading)
                lb.stopLoading();

            lb.setMode((byte) 6);
        }
    }

    void updateLeftButton() {
        // Posts to the worker a step that sets the shared leftButton's fields in place and then
        // loads tasks. hasTasks is read before loadTasks, so it reflects tasks loaded before this
        // call.
        if (downloadHandler != null) {
            downloadHandler.post(new Runnable() {

                @Override
                public void run() {
                    boolean showLeftButton = adapter.hasTasks();
                    leftButton.visible = !BrowserFlags.isLite || showLeftButton;
                    leftButton.button4Enabled = showLeftButton;
                    leftButton.button4Text = !showLeftButton ? "　　　　" : ResourceUtils
                            .getString(R.string.clear_download_task);
                    adapter.loadTasks(true);
                }
            });
        }
    }

    public Handler getDownloadHandler() {
        return downloadHandler;
    }

    public void setRightButtonsEnabled(boolean enable) {
        // Delete and redownload are always switched together; refreshToolbar makes the host show
        // the change.
        rightButton.button3Enabled = enable;
        rightButton.button4Enabled = enable;
        windowHost.refreshToolbar();
    }

    // purge operations
    void showClearAllDialog() {
        // Returns while a clear dialog is open, so repeated taps show only one.
        if (deleteDialogShowing)
            return;

        String positiveString = ResourceUtils.getString(R.string.clear_all);
        String negativeString = ResourceUtils.getString(R.string.cancel);
        AlertDialog dialog = new AlertDialog(FunctionWindowManager.getInstance().getCurrentActivity(),
                null, positiveString, 2,
                negativeString, 3, null, 0,
                AlertDialog.ButtonStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
        dialog.setMessage(ResourceUtils.getString(R.string.download_clear_confirm_message));
        QBLinearLayout dialogLayout = new QBLinearLayout(
                FunctionWindowManager.getInstance().getCurrentActivity());
        dialogLayout.setFocusable(true);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.topMargin = ResourceUtils
                .getDimensionPixelSize(R.dimen.dialog_title_content_margin_top);
        dialogLayout.setLayoutParams(param);
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        final QBCheckBox checkBox = new QBCheckBox(
                FunctionWindowManager.getInstance().getCurrentActivity());
        // The checkbox starts from the stored preference, the same key showDeleteDialog uses.
        checkBox.setChecked(AppSettings.getInstance().getBoolean(
                "key_delete_task_with_file_delete", false));
        checkBox.setFocusable(false);
        dialogLayout.addView(checkBox, new LinearLayout.LayoutParams(
                checkBox.getIconWidth(), checkBox.getIconHeight()));
        QBTextView textView = new QBTextView(
                FunctionWindowManager.getInstance().getCurrentActivity());
        textView.setPadding(ResourceUtils
                        .getDimensionPixelSize(R.dimen.dialog_checkbox_right_margin),
                textView.getPaddingTop(), textView.getPaddingRight(),
                textView.getPaddingBottom());
        // The checkbox is not focusable, so tapping anywhere on the focusable row toggles it.
        dialogLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        textView.setText(ResourceUtils
                .getString(R.string.download_note_delete_file));
        textView.setTextColorId(R.color.theme_common_color_c2);
        dialogLayout.addView(textView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dialog.setCustomView(dialogLayout);
        dialog.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any button dismisses the dialog and clears the guard. Only id 100 saves the
                // checkbox choice as the new default and posts the deletion to the worker, which
                // reads the box again there.
                dialog.dismiss();
                deleteDialogShowing = false;
                if (v.getId() == 100) {
                    AppSettings.getInstance().setBoolean(
                            "key_delete_task_with_file_delete",
                            checkBox.isChecked());
                    downloadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            deleteTasks(checkBox.isChecked());
                        }
                    });
                }
            }

            // Sorts tasks into special ones, whose ids go into indestructibleTaskIds with no file
            // or URL, and ordinary ones, whose ids and URLs fill parallel lists. Files are added
            // only when deleteFile is set and the file is non-null. For example, with special A,
            // ordinary B and C, and deleteFile true, the lists become [A], [B, C], [urlB, urlC]
            // and the files of B and C. Any exception ends the loop and keeps what was collected
            // so far.
            void collectTasks(List<DownloadTask2> tasks,
                              boolean deleteFile, ArrayList<File> files,
                              ArrayList<Integer> remainedTaskIds,
                              ArrayList<Integer> indestructibleTaskIds,
                              ArrayList<String> originalUrls) {
                try {
                    for (DownloadTask2 task : tasks) {
                        if (downloadManager.getDeleteInterceptor().isSpecialTask(task.getTaskId())) {
                            indestructibleTaskIds.add(task.getTaskId());
                            continue;
                        }

                        if (deleteFile) {
                            File file = DownloadManager.getTaskFile(task);
                            if (files != null && file != null)
                                files.add(file);
                        }
                        remainedTaskIds.add(task.getTaskId());
                        originalUrls.add(task.getTaskUrl());
                    }
                } catch (Exception e) {
                }
            }

            // Runs on the worker. It returns early without a manager or an adapter.
            void deleteTasks(boolean deleteFile) {
                if (downloadManager == null || adapter == null)
                    return;

                ArrayList<File> filesTodelete = new ArrayList<File>();
                ArrayList<Integer> taskIdsTodelete = new ArrayList<Integer>();
                ArrayList<String> originalUrlsTodelete = new ArrayList<String>();
                ArrayList<Integer> indestructibleTaskIds = new ArrayList<Integer>();

                collectTasks(adapter.tasks, deleteFile,
                        filesTodelete, taskIdsTodelete,
                        indestructibleTaskIds,
                        originalUrlsTodelete);
                adapter.refreshData();
                ArrayList<Integer> remainedList = new ArrayList<Integer>(
                        taskIdsTodelete);
                remainedList.addAll(indestructibleTaskIds);
                // The interceptor sees the ordinary and special ids together. When it returns
                // true, nothing is deleted or removed here.
                if (!downloadManager.getDeleteInterceptor().interceptDelete(remainedList, filesTodelete)) {
                    // Ordinary tasks are deleted according to the checkbox, while special tasks
                    // are always passed true. Both calls get the same file and URL lists.
                    downloadManager.deleteTasksBatch(taskIdsTodelete, deleteFile,
                            null, filesTodelete, originalUrlsTodelete);
                    downloadManager.deleteTasksBatch(indestructibleTaskIds, true,
                            null, filesTodelete, originalUrlsTodelete);
                    adapter.removeTasks(taskIdsTodelete);
                    adapter.removeTasks(indestructibleTaskIds);
                    adapter.loadTasks(false);
                    adapter.onAllCleared();
                    // Button state touches views, so it is refreshed on the main thread after the
                    // worker has updated the adapter.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            refreshButtons();
                        }
                    });

                }
            }
        });

        dialog.show();
        // The guard is set only after show() returns.
        deleteDialogShowing = true;
    }

    void showDeleteDialog() {
        // Uses the same layout as the clear-all dialog but acts on the current selection, and has
        // no guard against showing twice.
        String positiveString = ResourceUtils.getString(R.string.remove);
        String negativeString = ResourceUtils.getString(R.string.cancel);

        final AlertDialog dialog = new AlertDialog(FunctionWindowManager.getInstance().getCurrentActivity(),
                null, positiveString, 2,
                negativeString, 3, null, 0,
                AlertDialog.ButtonStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);

        dialog.setMessage(ResourceUtils.getString(
                R.string.download_delete_multi_item_confirm_message));

        QBLinearLayout dialogLayout = new QBLinearLayout(
                FunctionWindowManager.getInstance().getCurrentActivity());

        dialogLayout.setFocusable(true);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        param.gravity = Gravity.CENTER;

        param.topMargin = ResourceUtils
                .getDimensionPixelSize(R.dimen.dialog_title_content_margin_top);

        dialogLayout.setLayoutParams(param);
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        final QBCheckBox checkBox = new QBCheckBox(
                FunctionWindowManager.getInstance().getCurrentActivity());

        checkBox.setChecked(AppSettings.getInstance().getBoolean(
                "key_delete_task_with_file_delete", false));
        checkBox.setFocusable(false);
        dialogLayout.addView(checkBox, new LinearLayout.LayoutParams(
                checkBox.getIconWidth(), checkBox.getIconHeight()));
        QBTextView textView = new QBTextView(
                FunctionWindowManager.getInstance().getCurrentActivity());
        textView.setPadding(ResourceUtils
                        .getDimensionPixelSize(R.dimen.dialog_checkbox_right_margin),
                textView.getPaddingTop(), textView.getPaddingRight(),
                textView.getPaddingBottom());
        dialogLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        textView.setText(ResourceUtils
                .getString(R.string.download_note_delete_file));
        textView.setTextColorId(R.color.theme_common_color_c2);
        dialogLayout.addView(textView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        dialog.setCustomView(dialogLayout);

        dialog.setButtonClickListener(new View.OnClickListener() {

            // Runs on the worker. listener is an empty DownloadListener when files are being
            // deleted and null otherwise, and it is passed to both batch deletions.
            public void deleteTasks(boolean deleteFile) {

                ArrayList<Integer> removedList = new ArrayList<Integer>();
                ArrayList<String> originalUrlsTodelete = new ArrayList<String>();
                ArrayList<File> filesTodelete = new ArrayList<File>();
                DownloadManager.DownloadListener listener = null;
                if (deleteFile) {
                    listener = new DownloadManager.DownloadListener() {
                    };
                }

                if (adapter == null || downloadManager == null)
                    return;

                ArrayList<Integer> taskIds = adapter.getSelectedTaskIds();
                // Selected ids with no matching adapter task are skipped. Special tasks are kept
                // apart exactly as in collectTasks.
                if (taskIds != null) {
                    ArrayList<Integer> indestructibleTaskIds = new ArrayList<Integer>();
                    Iterator<Integer> iter = taskIds.iterator();

                    try {
                        while (iter.hasNext()) {
                            Integer id = iter.next();
                            DownloadTask2 task = adapter.getTask(id.intValue());
                            if (task != null) {
                                if (downloadManager.getDeleteInterceptor()
                                        .isSpecialTask(task.getTaskId())) {
                                    indestructibleTaskIds.add(task.getTaskId());
                                    continue;
                                }
                                removedList.add(task.getTaskId());
                                originalUrlsTodelete
                                        .add(task.getTaskUrl());
                                if (deleteFile) {
                                    File file = DownloadManager.getTaskFile(task);
                                    filesTodelete.add(file);
                                }
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                    }

                    adapter.refreshData();
                    ArrayList<Integer> remainedList = new ArrayList<Integer>(
                            removedList);
                    remainedList.addAll(indestructibleTaskIds);
                    // When the interceptor returns true, nothing is deleted, edit mode is kept and
                    // the buttons are left as they are.
                    if (!downloadManager.getDeleteInterceptor().interceptDelete(remainedList,
                            filesTodelete)) {
                        downloadManager.deleteTasksBatch(removedList, deleteFile, listener,
                                filesTodelete, originalUrlsTodelete);
                        downloadManager.deleteTasksBatch(indestructibleTaskIds, true,
                                listener, filesTodelete,
                                originalUrlsTodelete);
                        adapter.removeTasks(removedList);
                        adapter.removeTasks(indestructibleTaskIds);
                        adapter.loadTasks(false);
                        // After a deletion the window leaves edit mode and refreshes the buttons
                        // on the main thread.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                quitEditMode();
                                refreshButtons();
                            }
                        });

                    }

                }
            }

            @Override
            public void onClick(View v) {
                // Any button dismisses the dialog; only id 100 saves the checkbox choice and posts
                // the deletion to the worker.
                dialog.dismiss();

                if (v.getId() == 100) {
                    AppSettings.getInstance().setBoolean(
                            "key_delete_task_with_file_delete",
                            checkBox.isChecked());
                    downloadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            deleteTasks(checkBox.isChecked());
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    void redownloadSelected() {
        // Runs on an IO thread. Dialogs, notices and list refreshes are sent back to the main
        // thread through forMainThreadTasks.
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {

            @Override
            public void run() {

                // Without an SD card it shows a toast and does nothing else, so edit mode stays
                // on.
                if (!ConfigUtils2.hasSdcard()) {
                    TipsToast
                            .show(R.string.sdcard_not_exist,
                                    1);
                    return;
                }

                // Copies the selection so the loop iterates a snapshot that later selection
                // changes cannot alter.
                ArrayList<Integer> taskIds = new ArrayList<Integer>(adapter.getSelectedTaskIds());
                if (taskIds == null || taskIds.size() == 0)
                    return;

                boolean downloadStarted = false;
                Iterator<Integer> iter = taskIds.iterator();
                while (iter.hasNext()) {
                    Integer id = iter.next();
                    final DownloadTask2 task = adapter.getTask(id.intValue());
                    if (task != null) {
                        // A failed delta-update task is not restarted here. It gets the
                        // confirmation dialog instead and the loop moves on to the next task.
                        if (task.mStatus == DownloadTask2.STATUS_FAILED
                                && task.isDeltaUpdate()) {
                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                                @Override
                                public void run() {
                                    showDeltaUpdateFailedDialog(task);
                                }
                            });
                            continue;
                        }

                        final int oldTaskId = task.getTaskId();
                        // An available size of -1 skips the space check, as does a total size of 0
                        // or less. For example, 10240 bytes free and a 9000-byte task gives 9000 >
                        // 10240 - 2048 = 8192, so the notice is shown.
                        long left = ConfigUtils2.getAvailableSize(task.getFileFolderPath());
                        // Keep a 2 KB margin of free space for the task.
                        if (left != -1 && task.getTotalSize() > 0
                                && task.getTotalSize() > left - 2 * 1024) {
                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                                @Override
                                public void run() {
                                    downloadManager.getSpaceNotifier().notifyNotEnoughSpace(task);
                                }
                            });
                            // Returns from the whole run, so later selected tasks are not
                            // restarted, no toast appears and the final step that quits edit mode
                            // is not posted.
                            return;
                        }

                        // Any task returned by restartTask counts toward the toast below. For
                        // video tasks the video data is moved from the old id to the new task's
                        // id.
                        DownloadTask2 newTask = downloadManager.restartTask(task.getTaskId());
                        if (newTask != null
                                && (newTask.isVideoTask() || newTask.isVideoCacheTask())) {
                            IVideoDataManager videoMgr = com.tencent.mtt.browser.video.manager.VideoManager.getInstance().getVideoDataManager();
                            if (videoMgr != null) {
                                videoMgr.syncDownloadTaskStatus(oldTaskId, newTask.getTaskId());
                            }
                        }
                        if (newTask != null) {
                            downloadStarted = true;
                        }
                        // Each restarted task refreshes the adapter data, then refreshes the list
                        // on the main thread.
                        adapter.refreshData();

                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                            @Override
                            public void run() {
                                editableList.refreshItems(-2);
                            }
                        });
                    }
                }

                // Shown only when at least one restart returned a task and Apn.isCharge() is true.
                if (downloadStarted && Apn.isCharge()) {
                    TipsToast.show(
                            ResourceUtils.getString(R.string.download_restart_in_nowifi),
                            Toast.LENGTH_SHORT);
                }

                // Quits edit mode and notifies the adapter on the main thread once every selected
                // task has been handled.
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                    @Override
                    public void run() {
                        quitEditMode();
                        adapter.onRedownloadFinished();
                    }
                });
            }
        });
    }
}
