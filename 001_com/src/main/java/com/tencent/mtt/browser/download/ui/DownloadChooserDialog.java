/*
 * Shows a confirmation dialog for a pending download and carries out the user's choice. The dialog
 * shows the file's icon, its name, its size and version, an install button, a link to an app
 * detail page and an option to get the original file. The constructor builds the detail section
 * and then the install section inside a ContentDialog, and it attaches a dismiss listener.
 * setDownloadTask must be called before the dialog is dismissed or clicked, because those paths
 * read downloadTask directly. The confirmed flag is shared under the instance lock between the
 * install click and the dismiss listener, and it decides whether onComplete runs when the dialog
 * closes. startDownload turns the task into a DownloadTask2 and may first divert to an sdcard
 * chooser.
 */
package com.tencent.mtt.browser.download.ui;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.ContentDialog;
import com.tencent.mtt.base.ui.file.FileIconView;
import com.tencent.mtt.base.ui.notification.NotificationHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.safety.ApkSafetyCheck;
import com.tencent.mtt.browser.download.safety.SafetyDownloadManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.market.MarketDownloadManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

public class DownloadChooserDialog {
    Context context;

    QBLinearLayout rootLayout;
    /**
     * Set to true, under the instance lock, only by the install button. The dismiss listener reads
     * it under the same lock and skips onComplete when it is true.
     */
    public boolean confirmed = false;

    FileIconView iconView;
    String fileName = "";
    /**
     * When true, getFileName returns null whatever the name view shows.
     */
    boolean fileNameFixed = false;
    QBTextView fileNameView;
    QBTextView versionView;
    QBLinearLayout installLayout;
    QBTextButton installButton;
    QBImageView installDivider;
    public MarketDownloadManager.DownloadCallback statCallback;
    SoftAnalyseInfo softInfo = null;
    DownloadManager.DownloadStateListener listener;
    boolean dismissed = false;
    boolean pendingNotify = false;
    boolean silentMode = false;

    DownloadTask downloadTask;
    DownloadDialogHelper.TaskInfo taskInfo;
    String sourceUrl;
    /**
     * Appended to "ALNS1_" to make the event counted on every dismissal.
     */
    int statSuffix = 4;
    /**
     * Works with isDownloadMode in startDownload: the task URL is swapped to directUrl only when
     * the two flags are equal, both true or both false.
     */
    boolean directDownload = true;
    /**
     * This flag and the next two are set together by the delayed runnable posted in
     * setDownloadTask.
     */
    boolean timeoutFired = false;
    boolean timeoutArmed = false;

    boolean p3Timeout = false;

    boolean isDownloadMode = true;

    /**
     * These two keys are counted in startDownload only when isDownloadMode is false and the file
     * is an APK.
     */
    String statKeyNormal = "ATNX5_101";
    String statKeyWifi = "ATNX5_102";

    /**
     * When true, the original-file path registers the new DownloadAction as a pending task with
     * MarketDownloadManager.
     */
    public boolean autoOpen = false;
    /**
     * Every click path sets this before dismissing, so the dismiss listener can tell a click apart
     * from a plain cancel.
     */
    boolean userClicked = false;
    QBLinearLayout detailLayout;
    QBLinearLayout originalFileLayout;
    ContentDialog dialog;

    /**
     * Counts the show event, wraps a vertical root layout in a ContentDialog and adds the detail
     * section above the install section. createDetailLayout must run here, before any setFileName
     * or setPackageSize call, because it creates the views those setters write to.
     */
    public DownloadChooserDialog(Context context, String url) {
        StatManager.getInstance().countEvent("download_chooser_dialog_show");

        this.context = context;
        this.sourceUrl = url;
        rootLayout = new QBLinearLayout(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundNormalIds(0, R.color.theme_common_color_c7);

        dialog = new ContentDialog(this.context);
        class DismissListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The cancel stat is counted only when no click path led to this dismissal, for
                // example when the user presses back.
                if (!userClicked) {
                    StatManager.getInstance().countAction(DownloadDialogHelper.STAT_CANCEL);
                }
                // Reads downloadTask.url, so a task must have been set before any dismissal.
                SafetyDownloadManager.getInstance().onDialogClosed(downloadTask.url);
                boolean ifConfirm;
                synchronized (DownloadChooserDialog.this) {
                    ifConfirm = !confirmed;
                }
                // Any dismissal without the install confirmation runs onComplete here: the icon,
                // the detail link, original file, or back. The install path reaches onComplete
                // only if it goes through startDownload.
                if (ifConfirm) {
                    // getFileName(false) returns the trimmed text of the name view without
                    // validating it, or null when fileNameFixed is set.
                    if (ConfigUtils2.isApkFile(getFileName(false))) {
                        StatManager.getInstance().countAction("ARNX4");
                    }
                    onComplete();
                }
                // Counted on every dismissal, whichever path closed the dialog.
                StatManager.getInstance().countAction("ALNS1_" + statSuffix);
                if (!silentMode && ConfigUtils2.isApkFile(downloadTask.fileName)) {
                }
            }
        }
        dialog.setOnDismissListener(new DismissListener());
        dialog.addContent(rootLayout);

        this.context = context;

        rootLayout.setOrientation(QBLinearLayout.VERTICAL);

        createDetailLayout();
        rootLayout.addView(detailLayout);
        createInstallLayout();
        rootLayout.addView(installLayout);

        // Overridable hook, empty here, called once all views exist.
        onViewsCreated();
    }

    /**
     * Builds a full-width button and a 2px divider below it, and wires the button to either start
     * the download or open the market detail page.
     */
    QBLinearLayout createInstallLayout() {
        installLayout = new QBLinearLayout(context);
        installLayout.setOrientation(QBLinearLayout.VERTICAL);

        int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dl_btn_item_height);
        installButton = new QBTextButton(context, 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        installButton.setLayoutParams(params);
        installButton.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so an overlong label is cut at its end.
        installButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        installButton.setTextSize(ResourceUtils.getDimensionOffset(R.dimen.textsize_20));
        installButton.setText(ResourceUtils.getString(R.string.download_safety_apk_btn_text_install));
        installButton.setVisibility(View.VISIBLE);
        installLayout.addView(installButton);

        LinearLayout.LayoutParams installDividerparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        installDivider = new QBImageView(context);
        installDivider.setLayoutParams(installDividerparams);
        installDivider.setBackgroundNormalIds(0, R.color.theme_common_color_c8);
        installLayout.addView(installDivider);
        installDivider.setVisibility(View.VISIBLE);

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatManager.getInstance().countAction(DownloadDialogHelper.STAT_INSTALL);
                AppSettings pref = AppSettings.getInstance(AppContext.getAppContext());
                // A direct download happens only when taskInfo has type 1 and the "TOMARKET"
                // preference is not 0. Every other case, including a null taskInfo, opens the
                // market detail page with the full parameter set.
                if (taskInfo != null && taskInfo.type == 1) {
                    // The default of 1 means that when the key is unset, type-1 tasks download
                    // directly.
                    if (pref.getInt(MARKET_MODE_KEY, 1) == 0) {
                        StatManager.getInstance().countAction(DownloadDialogHelper.STAT_MARKET);
                        openAppDetail(true);
                    } else {
                        startDownload();
                    }
                } else {
                    StatManager.getInstance().countAction(DownloadDialogHelper.STAT_MARKET);
                    openAppDetail(true);
                }
                // Set after the chosen action and before dismiss(), so the dismiss listener sees
                // it and does not call onComplete a second time.
                synchronized (DownloadChooserDialog.this) {
                    confirmed = true;
                }
                // use the relative file name when one is set
                if (!TextUtils.isEmpty(downloadTask.relativeFileName)) {
                    // This overwrite happens after startDownload has already run, so it affects
                    // only later readers of downloadTask.
                    downloadTask.fileName = downloadTask.relativeFileName;
                }
                // Must precede dismiss(), because the dismiss listener checks it to decide whether
                // to count a cancel.
                userClicked = true;
                dismiss();
            }
        });

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        installLayout.setLayoutParams(ll);
        return installLayout;
    }

    /**
     * Preference key read by the install button. A value of 0 sends type-1 tasks to the market
     * page instead of downloading them.
     */
    private static final String MARKET_MODE_KEY = "TOMARKET";

    /**
     * Stores the task and posts a runnable on the main looper. The runnable runs after the delay
     * stored under "key_download_dlg_p3_timeout" (default 1000 ms) and sets the three timeout
     * flags.
     */
    public void setDownloadTask(DownloadTask task) {
        downloadTask = task;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The body sets all three flags at once, so it takes effect only the first time. A
                // later run, such as one from a second setDownloadTask call, finds both flags true
                // and does nothing.
                if (!timeoutArmed || !timeoutFired) {
                    p3Timeout = true;
                    timeoutFired = true;
                    timeoutArmed = true;
                }
            }
        }, AppSettings.getInstance(context).getLong("key_download_dlg_p3_timeout", 1000L));
    }

    /**
     * taskInfo drives the install branch, the originalUrl parameter in openAppDetail and the
     * original-file click. While it is null, the original-file click does nothing.
     */
    public void setTaskInfo(DownloadDialogHelper.TaskInfo info) {
        taskInfo = info;
    }

    public void setFileName(String _fileName) {
        // The icon resource is chosen from the given name, and the remote icon URL is always the
        // page URL passed to the constructor.
        int resId = ConfigUtils2.getFileIconResId(_fileName);
        iconView.setIconResId(resId);
        iconView.setIconUrl(sourceUrl);
        fileName = _fileName;
        // An empty or null name falls back to one guessed from downloadTask.url, which must
        // already be set. The name shown here is what getFileName reads back later.
        if (TextUtils.isEmpty(_fileName)) {
            fileName = UrlUtils.guessFileName(downloadTask.url, null, null);
        }
        fileNameView.setText(fileName);
    }

    void openAppDetail(boolean inner) {
        if (downloadTask != null && !TextUtils.isEmpty(downloadTask.packageName)) {
            if (inner) {
                OpenRequest action = new OpenRequest(
                        "qb://market/softdetail?pkgname="
                                + downloadTask.packageName
                                + "&action=1"
                                + (TextUtils.isEmpty(downloadTask.marketFrom) ? "&b_f=004001"
                                : ("&b_f=" + downloadTask.marketFrom))
                                + (TextUtils.isEmpty(downloadTask.tbsSource) ? ""
                                : ("&tbssource=" + downloadTask.tbsSource)));
                // originalUrl is added only when taskInfo is set and its type is not 1. A null
                // taskInfo adds nothing.
                if (taskInfo != null && taskInfo.type != 1) {
                    action.appendParam("&originalUrl=" + downloadTask.originalUrl);
                }
                action.setOpenType(33).setFromWhere((byte) -1).setExtras((Bundle) null).open();
            } else {
                // The plain form carries only the package name. The icon and the detail link use
                // it.
                OpenRequest action = new OpenRequest("qb://market/softdetail?pkgname=" + downloadTask.packageName);
                action.setOpenType(33).setFromWhere((byte) -1).setExtras((Bundle) null).open();
            }

        }

    }

    /**
     * Builds, top to bottom: a row with the tip text and the original-file link, a divider, a main
     * row with the icon beside a column of name, version and links, and a bottom divider. It also
     * assigns iconView, fileNameView, versionView and originalFileLayout.
     */
    QBLinearLayout createDetailLayout() {
        detailLayout = new QBLinearLayout(context);
        detailLayout.setOrientation(QBLinearLayout.VERTICAL);
        int rowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dp_48);
        QBLinearLayout downloadLayout = new QBLinearLayout(context);

        downloadLayout.setOrientation(QBLinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        params.setMargins(ResourceUtils.getDimensionOffset(R.dimen.dp_24), 0,
                ResourceUtils.getDimensionOffset(R.dimen.dp_24), 0);
        downloadLayout.setLayoutParams(params);

        QBTextView downloadTextView = new QBTextView(context);
        LinearLayout.LayoutParams downloadTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        downloadTextViewParams.setMargins(0, 0, 0, 0);
        downloadTextView.setLayoutParams(downloadTextViewParams);
        downloadTextView.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c2));
        downloadTextView.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t2));
        downloadTextView.setSingleLine(true);
        downloadTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        downloadTextView.setGravity(Gravity.CENTER_VERTICAL);
        downloadTextView.setText(ResourceUtils
                .getString(R.string.download_safety_apk_download_tips));

        downloadLayout.addView(downloadTextView);
        detailLayout.addView(downloadLayout);
        LinearLayout.LayoutParams topDividerparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionOffset(R.dimen.dp_1));
        QBImageView topDivider = new QBImageView(context);
        topDivider.setLayoutParams(topDividerparams);
        topDivider.setBackgroundNormalIds(0, R.color.theme_common_color_c8);
        detailLayout.addView(topDivider);

        QBLinearLayout mainLayout = new QBLinearLayout(context);

        mainLayout.setOrientation(QBLinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelSize(R.dimen.dp_96));
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentParams.setMargins(ResourceUtils.getDimensionOffset(R.dimen.dp_24), 0, 0, 0);
        mainLayout.setLayoutParams(contentParams);

        iconView = new FileIconView(context);

        // The icon opens the plain detail page and dismisses. confirmed stays false, so the
        // dismiss listener still calls onComplete.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppDetail(false);
                userClicked = true;
                dismiss();
            }
        });
        iconView.setUseMaskForNightMode(true);
        iconView.setIconUrl(sourceUrl);

        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_48), ResourceUtils.getDimensionPixelSize(R.dimen.dp_48));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconParams);

        mainLayout.addView(iconView);

        QBLinearLayout middleLayout = new QBLinearLayout(context);
        middleLayout.setOrientation(QBLinearLayout.VERTICAL);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        middleParams.gravity = Gravity.CENTER_VERTICAL;
        middleParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.dp_8), 0,
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_8), 0);
        middleLayout.setLayoutParams(middleParams);

        fileNameView = new QBTextView(context);
        LinearLayout.LayoutParams fileNameViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fileNameViewParams.gravity = Gravity.CENTER_VERTICAL;
        fileNameView.setLayoutParams(fileNameViewParams);
        fileNameView.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c1));
        fileNameView.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t3));
        fileNameView.setSingleLine(true);
        fileNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        fileNameView.setGravity(Gravity.CENTER_VERTICAL);

        middleLayout.addView(fileNameView, fileNameViewParams);

        // -------- 应用版本号 start
        versionView = new QBTextView(context);
        LinearLayout.LayoutParams versionViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        versionViewParams.setMargins(0, 0, 0, 0);
        versionViewParams.gravity = Gravity.CENTER_VERTICAL;
        versionView.setGravity(Gravity.CENTER_VERTICAL);
        versionView.setLayoutParams(versionViewParams);
        versionView.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c3));
        versionView.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t1));
        versionView.setSingleLine(true);
        middleLayout.addView(versionView, versionViewParams);

        // the download info and download more layout
        mainLayout.addView(middleLayout);
        // Holds the detail link and, on a metered network, the not-wifi note after it.
        LinearLayout linearDownload = new LinearLayout(context);
        linearDownload.setOrientation(LinearLayout.HORIZONTAL);
        middleLayout.addView(linearDownload, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        QBTextView downloadInfo = new QBTextView(context);
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        downloadInfo.setText(ResourceUtils
                .getString(R.string.download_safety_apk_download_detail));
        downloadInfo.setGravity(Gravity.CENTER_VERTICAL);
        downloadInfo.setLayoutParams(downloadParams);
        downloadInfo.setTextColorNormalPressedIds(R.color.theme_common_color_b1);
        downloadInfo.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t1));
        downloadInfo.setSingleLine(true);
        // Same behaviour as the icon click: plain detail page, dismiss, onComplete from the
        // listener.
        downloadInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppDetail(false);
                userClicked = true;
                dismiss();
            }
        });
        linearDownload.addView(downloadInfo);

        // on a metered network, tell the user the download does not use wifi
        if (Apn.isCharge()) {
            QBTextView downloadChargeText = new QBTextView(context);
            downloadChargeText.setUseMaskForNightMode(true);
            downloadChargeText.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t1));
            downloadChargeText.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_b2));
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            downloadChargeText.setLayoutParams(imgParams);
            downloadChargeText.setText(ResourceUtils
                    .getString(R.string.download_not_wifi_in_dialog));
            linearDownload.addView(downloadChargeText);

        }

        detailLayout.addView(mainLayout);

        // Placed in the top row next to the tip, not in the detail section's body.
        originalFileLayout = new QBLinearLayout(context);
        originalFileLayout.setOrientation(QBLinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams originalFileLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        originalFileLayout.setLayoutParams(originalFileLayoutParams);

        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        QBImageView originalFileIcon = new QBImageView(context);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconViewParams.setMargins(0, 0, 0, 0);
        iconViewParams.gravity = Gravity.CENTER_VERTICAL;

        originalFileIcon.setLayoutParams(iconViewParams);
        originalFileIcon.setImageDrawable(ResourceUtils.getDrawable(R.drawable.dl_qbsafety_download_icon));

        originalFileLayout.addView(originalFileIcon);

        QBTextView originalFileTextView = new QBTextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textViewParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.dp_4), 0, 0, 0);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;

        originalFileTextView.setLayoutParams(textViewParams);

        originalFileTextView.setTextColor(ResourceUtils.getColor(R.color.theme_common_color_c2));
        originalFileTextView.setTextSize(ResourceUtils.getFontSize(R.dimen.common_fontsize_t2));
        originalFileTextView.setSingleLine(false);

        originalFileTextView.setText(ResourceUtils
                .getString(R.string.download_safety_apk_download_orginal_file));
        originalFileLayout.addView(originalFileTextView);

        downloadLayout.addView(originalFileLayout);
        // Needs both a current activity and taskInfo. Without either, the click does nothing and
        // the dialog stays open.
        originalFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatManager.getInstance().countAction(DownloadDialogHelper.STAT_ORIGINAL_FILE);

                QbActivityBase topActivity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (topActivity != null && taskInfo != null) {
                    boolean isBaiDuYunQuanXian = false;
                    // A referer containing that host makes the fourth DownloadAction argument
                    // false.
                    if(!TextUtils.isEmpty(downloadTask.referer)&& downloadTask.referer.contains("pan.baidu.com")){
                        isBaiDuYunQuanXian = true;
                    }
                    // Built from taskInfo's values. It is then prepared, filled from downloadTask,
                    // refreshed and shown, in that order.
                    DownloadAction downloadAction = new DownloadAction(topActivity,
                            taskInfo.url,
                            taskInfo.fileName, !isBaiDuYunQuanXian, taskInfo.fileSize, 0,
                            taskInfo.referer, taskInfo.mimeType);

                    downloadAction.prepare();
                    downloadAction.setDownloadInfo(downloadTask);
                    downloadAction.setPackageName(taskInfo.packageName);
                    downloadAction.setAppName(taskInfo.appName);
                    downloadAction.setDownloadCallback(statCallback, false);
                    downloadAction.refreshUI();
                    downloadAction.show();
                    int openType = 1;
                    // && binds tighter than ||, so the condition is either an APK packageName with
                    // type 0, or packageName equal to the named package.
                    if (ConfigUtils2.isApkFile(taskInfo.packageName) && taskInfo.type == 0
                            || taskInfo.packageName != null && taskInfo.packageName.equals("com.tencent.android.qqdownloader")) {
                        PackageInfo packageInfo = PackageUtils.getPackageInfo(
                                "com.tencent.android.qqdownloader", AppContext.getAppContext());
                        // 5 is used only when the boot flag is set and that package is not
                        // installed. Otherwise 2 is used.
                        if (BootFlags.isFlagSet(67108864) && packageInfo == null) {
                            openType = 5;
                        } else {
                            openType = 2;
                        }
                    }

                    if (autoOpen) {
                        MarketDownloadManager.getInstance()
                                .addPendingTask(downloadTask.url, taskInfo.packageName,
                                        openType, downloadAction, false);
                    }
                    // Cleared before dismissal, so a later call to openAppDetail in this instance
                    // sees no taskInfo and omits originalUrl.
                    taskInfo = null;
                    userClicked = true;
                    dismiss();
                }
            }
        });

        detailLayout.setLayoutParams(detailParams);

        // The bottom divider is 2px high, while the top divider takes the dp_1 dimension.
        LinearLayout.LayoutParams BottomDividerparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        QBImageView BottomDivider = new QBImageView(context);
        BottomDivider.setLayoutParams(BottomDividerparams);
        BottomDivider.setBackgroundNormalIds(0, R.color.theme_common_color_c8);
        detailLayout.addView(BottomDivider);

        return detailLayout;
    }

    /**
     * return current file name
     */
    String getFileName(boolean check) {
        // With check set, an empty name, a name starting with "." or a name rejected by
        // FileUtils.checkFileName shows a toast and returns null. For example, ".apk" gives the
        // invalid-name toast. Without check, the trimmed text is returned even when it is empty.
        String ret = null;
        String fx_local = fileNameView.getText().toString().trim();

        if (!fileNameFixed) {
            if (check) {
                if (fx_local.length() == 0) {
                    TipsToast.show(R.string.download_require_file_name, 0);
                } else if (fx_local.length() > 0 && fx_local.startsWith(".")) {
                    TipsToast.show(R.string.download_require_valid_file_name, 0);
                } else {
                    if (!FileUtils.checkFileName(fx_local)) {
                        TipsToast.show(R.string.file_name_invalid, 0);
                    } else {
                        ret = fx_local;
                    }
                }
            } else {
                ret = fx_local;
            }
        }
        return ret;
    }

    public void setPackageSize(String packSize) {
        // Example: with packSize "12.3MB" and versionName "1.0" the text is "12.3MB V1.0". With no
        // task or no version, only the size is shown.
        if (downloadTask != null && !TextUtils.isEmpty(downloadTask.versionName)) {
            versionView.setText(packSize + " V"+downloadTask.versionName);
        }
        else
            versionView.setText(packSize );
        versionView.invalidate();
    }

    public void dismiss() {
        // Dismissing the ContentDialog triggers the dismiss listener built in the constructor.
        // dismissed is set only after that returns.
        dialog.dismiss();
        dismissed = true;
    }

    public void show() {
        // Counts each show and resets dismissed, so one instance can be shown again after a
        // dismissal.
        StatManager.getInstance().countAction(DownloadDialogHelper.STAT_SHOW);
        dialog.show();
        dismissed = false;
    }

    public void onViewsCreated() {

    }

    /**
     * Overridable hook, empty here. It runs from the dismiss listener when not confirmed, and from
     * startDownload before any sdcard handling.
     */
    public void onComplete() {

    }

    /**
     * Returns true on every path. It can stop early to show the sdcard chooser, in which case the
     * chooser receives downloadTask and no new task is added here.
     */
    boolean startDownload() {
        // switch to the direct url and mark the task as a direct download
        if (isDownloadMode) {
            if (directDownload) {
                downloadTask.originalUrl = downloadTask.url;
                downloadTask.url = downloadTask.directUrl;
                downloadTask.flags |= 0x8000000;
            }
        } else {
            if (!directDownload) {
                downloadTask.originalUrl = downloadTask.url;
                downloadTask.url = downloadTask.directUrl;
                downloadTask.flags |= 0x8000000;
            }
        }
        // Cleared before it is copied into the new task further down.
        downloadTask.needConfirm = false;
        downloadTask.sourceUrl = sourceUrl;

        // In download mode the stat is ARNX8 for direct and ARNX7 otherwise. Outside it,
        // statKeyWifi is used for direct and statKeyNormal otherwise.
        if (ConfigUtils2.isApkFile(getFileName(false))) {
            if (isDownloadMode) {
                if (directDownload) {
                    StatManager.getInstance().countAction("ARNX8");
                } else {
                    StatManager.getInstance().countAction("ARNX7");
                }
            } else {
                if (directDownload) {
                    StatManager.getInstance().countAction(statKeyWifi);
                } else {
                    StatManager.getInstance().countAction(statKeyNormal);
                }
            }
        }
        DownloadManager dm;
        synchronized (BrowserEngine.getInstance()) {
            dm = DownloadManager.getInstance();
        }
        // Runs before the sdcard checks, so onComplete fires even when the chooser returns early.
        onComplete();
        // The sdcard checks run only when no explicit path is set and an external card is present.
        if (!ConfigUtils2.isPathSpecified(downloadTask.fileName, downloadTask.savePath)) {
            if (ConfigUtils2.hasSdcard() && ConfigUtils2.getExternalSdcard() != null) {
                SettingManager sp = SettingManager.getInstance();
                // An unwritable target folder always sends the user to the chooser, with false as
                // its second argument.
                if (!dm.isFolderWritable(downloadTask.fileFolder)) {
                    synchronized (BrowserEngine.getInstance()) {
                        dm = DownloadManager.getInstance();
                    }
                    dm.getSdcardChooser().show(downloadTask, false);
                    return true;
                }
                // 只有大于4.4才有弹出sdcard切换对话框
                if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                    // The switch prompt is shown once: it needs the flag set and a storage setting
                    // of 1 or 2, and the flag is cleared right after showing it.
                    if (SettingManager.getInstance().getBoolean("key_is_need_notify_sdcard_switch", false)
                            && (sp.getStorageSetting() == 1
                            || sp.getStorageSetting() == 2)) {

                        synchronized (BrowserEngine.getInstance()) {
                            dm = DownloadManager.getInstance();
                        }
                        dm.getSdcardChooser().show(downloadTask, true);
                        SettingManager.getInstance().setBoolean("key_is_need_notify_sdcard_switch", false);
                        return true;
                    }
                }
            }
        }
        // A resumed task is not added again. A new one is built from the dialog's fileName field,
        // as set by setFileName.
        if (!downloadTask.isResume) {
            DownloadTask2 newTask = new DownloadTask2(AppContext.getAppContext(), downloadTask.url,
                    fileName, downloadTask.fileFolder, downloadTask.fileSize, downloadTask.referer);
            if (!TextUtils.isEmpty(downloadTask.mimeType)) {
                newTask.setMimeType(downloadTask.mimeType, false);
            }
            newTask.setOriginalUrl(downloadTask.originalUrl, false);
            // ORs the dialog task's flags onto the new task's own, including any swap bit set
            // above.
            newTask.setFlags(newTask.getFlags() | downloadTask.flags, false);
            newTask.setPostData(downloadTask.postData, false);
            // the task carries a cookie
            if ((downloadTask.flags & 0x20000) > 0) {
                newTask.setHasCookie(true, false);
                newTask.setCookie(downloadTask.cookie, false);
            }
            newTask.setIconUrl(downloadTask.iconUrl);
            newTask.setChannel(downloadTask.channel);
            newTask.setPriority(downloadTask.priority, true);
            newTask.setSource(downloadTask.source);
            newTask.setNeedConfirm(downloadTask.needConfirm);
            newTask.setSourceUrl(sourceUrl);
            newTask.setMarketFrom(downloadTask.marketFrom, false);
            newTask.setTbsSource(downloadTask.tbsSource, false);
            dm.addTask(newTask, false);
        }
        // Stays null unless set by code outside this file. When set, it is told state 2 after the
        // task is queued.
        if (listener != null) {
            listener.onStateChanged(2);
        }

        StatManager.getInstance().countDownload(fileName, false);
        // Confirmation is reported to the manager even for resumed tasks.
        dm.onDownloadConfirmed(downloadTask, true);

        // For an APK with the safety check enabled, the method returns before any task-list
        // notification.
        if (ConfigUtils2.isApkFile(getFileName(false))
                && ApkSafetyCheck.isEnabled()) {
            return true;
        }
        // The condition reduces to isResume || !hasTaskInDb(url): a tip is shown for resumed tasks
        // or for URLs not already stored.
        if (downloadTask.isResume || !downloadTask.isResume && !dm.hasTaskInDb(downloadTask.url)) {
            // silent (wifi) tasks get their own notification text
            if ((downloadTask.flags & 0x80000000) != 0) {
                NotificationHelper.showTextTip(ResourceUtils.getString(R.string.notify_wifitask_add_to_task_list),
                        "");
            } else {
                // The delayed tip appears after 3000 ms.
                NotificationHelper.showDelayedTip(ResourceUtils.getString(R.string.notify_add_to_task_list),
                        ResourceUtils.getString(R.string.notify_check_img), 3000);
            }
        }

        return true;
    }

}
