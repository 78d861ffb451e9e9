/*
 * Shows one download task as a list row: a file icon, a title with two flag icons, a status line
 * and a round progress button. getTask looks the task up by the id held in taskIndex. bindPosition
 * clears all per-task state and redraws the row, while refreshItem, onRefresh and updateItem
 * redraw a row that is already bound. Each redraw runs updateStatusText, which sets the completed,
 * hasFailed, stopped and waiting flags, before updateState, which reads them. Icon, analysis and
 * task lookups run on background executors and post their view changes to the main thread.
 * onOperationClick and handleIconClick turn taps into pause, resume, restart or open actions.
 */
package com.tencent.mtt.browser.download.ui;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.CachedImage;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.QSize;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadProviderHelper;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.icon.IconCache;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.core.DownloadFileOpener;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.flowctrl.AppDownloadStatManager;
import com.tencent.mtt.browser.file.FileInfoUtils;
import com.tencent.mtt.browser.file.FileEntryFactory;
import com.tencent.mtt.browser.file.FileThumbnailUtils;
import com.tencent.mtt.browser.security.SoftAnalyseManager;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.ProgressButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 下载文件对象View
 */
public class DownloadItemView extends EditableViewHolder {
    /**
     * Last title shown. bindPosition clears it, and bind and updateItem refill it, falling back to
     * the no_name string when the task has no display name.
     */
    String taskName;
    /**
     * Mirror of the ProgressButton state that updateStatusText last pushed to operationButton.
     */
    protected ProgressButton.State buttonState;
    /**
     * Key passed to DownloadProviderHelper.getTask. The callers in this class pass task ids into
     * bindPosition, which stores them here, so every later getTask call reloads the task bound to
     * this row.
     */
    int taskIndex;
    MaskImageView iconView = null;
    MaskImageView badgeView = null;
    protected Drawable placeholderDrawable = null;
    QBLinearLayout contentLayout = null;
    protected QBLinearLayout operationLayout = null;
    ProgressButton operationButton = null;
    QBLinearLayout infoLayout = null;
    QBTextView statusView = null;
    /**
     * The concatenation sizeText + extraText + statusMessage that was last written to statusView.
     */
    String fullStatusText = "";
    protected String sizeText = "";
    protected String extraText = "";
    /**
     * Tail of the status line, usually separator plus a state word or the speed. A status that the
     * switch in updateStatusText does not list leaves the previous value in place.
     */
    String statusMessage = "";
    QBTextView titleView = null;
    MaskImageView reservedIcon = null;
    MaskImageView tagIcon = null;
    ItemContainerLayout rootLayout = null;
    protected String pausedText = ResourceUtils.getString(R.string.dl_paused);
    protected String failedText = ResourceUtils.getString(R.string.dl_failed);
    protected String waitingText = ResourceUtils.getString(R.string.dl_waiting);
    protected String writeWaitingText = ResourceUtils.getString(R.string.dl_write_waiting);
    protected String failedLabel = ResourceUtils.getString(R.string.dl_failed);
    protected String cacheFailedText = ResourceUtils.getString(R.string.video_cache_failed_text);
    protected int itemLeftGap = ResourceUtils.getDimensionPixelSize(R.dimen.dl_item_left_gap);
    protected int iconLeftMargin = 0;  // left margin of icon
    protected int iconRightMargin = 0;  // right margin of icon
    protected int bgColor = 0;
    protected int gapHeight = 0;
    protected boolean showIcon = true;
    protected Drawable iconDrawable = null;
    protected int iconWidth = 0;
    protected int iconHeight = 0;
    /**
     * Executor for video thumbnail work in loadIcon, set from outside this class. While it is null
     * or shut down, no thumbnail is produced and the type icon stays.
     */
    public ExecutorService worker = null;
    protected String speedText = "";
    protected int progressHint = 0;
    /**
     * Expected byte count. Zero or less means unknown: the size text then shows the unknown-size
     * string, and computeProgress switches to its size-based estimate.
     */
    long totalSize = 0L;
    protected boolean completed = false;
    protected boolean stopped = false;
    protected boolean hasFailed = false;
    protected boolean waiting = false;
    DownloadController host = null;
    Context context = null;
    String separator = " | ";
    /**
     * Downloaded byte count seen at the previous updateStatusText. getProgressDelta subtracts it
     * from the current count, so it must be updated after the speed is computed, which is the
     * order updateStatusText uses.
     */
    protected long downloadedSize = 0L;
    DownloadManager taskManager = null;
    /**
     * Time of the last operation tap, used by the 500 ms debounce in onOperationClick.
     */
    long lastClickTime = 0L;
    String uninstallLabel = "  " + ResourceUtils.getString(R.string.download_uninstall);
    protected int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_12);
    /**
     * Current angle in degrees of the loading icon drawn by statusView. It grows by 8 per frame
     * and wraps at 360, so one full turn takes 45 frames.
     */
    protected float rotationAngle = 0.0F;
    /**
     * True while the row shows a type icon or no icon. On each refresh, updateItem starts another
     * loadIconAsync until a cached icon or a thumbnail clears this flag.
     */
    boolean useDefaultIcon = true;
    /**
     * While true, rootLayout ignores requestLayout. updateItem sets it around its text and state
     * updates, so their layout requests are dropped and only the invalidates take effect.
     */
    protected boolean layoutLocked = false;
    /**
     * Posts icon work from background threads to the main looper, where the views are changed.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress in tenths of a percent, clamped to 0..1000. The button receives progress / 10, so
     * 734 shows as 73.
     */
    protected int progress = 0;
    protected int textColor;

    /**
     * Builds the whole row once. The views are reused for every task later bound through
     * bindPosition, so nothing task-specific is set here. The icon, the text column and the button
     * area are added to rootLayout with 1, 2 and 4 as the third addItemView argument.
     */
    public DownloadItemView(Context mContext, DownloadManager downloadManager, DownloadController downloadController) {
        context = mContext;
        taskManager = downloadManager;
        host = downloadController;
        iconLeftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.dl_file_icon_left_margin);
        iconRightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_right_margin);
        //顶层Layout
        rootLayout = new ItemContainerLayout(context) {
            // Overridden so that updateItem can suppress relayouts through layoutLocked while it
            // rewrites the text.
            @Override
            public void requestLayout() {
                if (!layoutLocked) {
                    super.requestLayout();
                }
            }
        };
        // Both sides use the same horizontal padding, taken from the icon's left margin.
        rootLayout.setPadding(iconLeftMargin, 0, iconLeftMargin, 0);
        //icon
        QSize iconSize = ConfigUtils2.getFileIconSize(AppContext.getContext());
        iconWidth = iconSize.mWidth;
        iconHeight = iconSize.mHeight;
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconLayoutParams.setMargins(0, 0, iconRightMargin, 0);
        iconView = new MaskImageView(context);
        iconView.setUseMaskForNightMode(true);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(iconWidth, iconHeight);
        layoutParams1.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams1.setMargins(0, 0, 0, 0);
        iconView.setLayoutParams(layoutParams1);
        rootLayout.addItemView(iconView, iconLayoutParams, 1);
        //右侧文件信息
        contentLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.setMargins(0, 0, 0, 0);
        rootLayout.addItemView(contentLayout, contentLayoutParams, 2);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout = new QBLinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleView = new QBTextView(context);
        titleView.setSingleLine(true);
        // valueOf resolves the enum constant MIDDLE, so a long name is cut in the middle and its
        // end stays visible.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        titleView.setGravity(Gravity.LEFT);
        titleView.setTextColorNormalId(R.color.theme_common_color_a1);
        titleView.setTextSize(ResourceUtils.getDimension(R.dimen.common_fontsize_t3));
        LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title take the free width, so the flag icons that follow it sit after
        // the title.
        titleViewLayoutParams.weight = 1f;
        titleViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        infoLayout.addView(titleView, titleViewLayoutParams);
        //标签1
        tagIcon = new MaskImageView(context);
        LinearLayout.LayoutParams tagIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagIconLayoutParams.setMargins(iconLeftMargin, 0, 0, 0);
        tagIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tagIcon.setLayoutParams(tagIconLayoutParams);
        tagIcon.setUseMaskForNightMode(true);
        tagIcon.setImageNormalIntIds(R.drawable.dl_flag_icon_reserve);
        // Stays hidden until bind sees a reserve task that is not installed.
        tagIcon.setVisibility(View.GONE);
        infoLayout.addView(tagIcon);
        reservedIcon = new MaskImageView(context);
        LinearLayout.LayoutParams reservedIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        reservedIconLayoutParams.gravity = Gravity.RIGHT;
        reservedIcon.setLayoutParams(reservedIconLayoutParams);
        reservedIcon.setUseMaskForNightMode(true);
        reservedIcon.setImageNormalIntIds(37037544);
        // Stays hidden until the analysis record read in bind has advice 3.
        reservedIcon.setVisibility(View.GONE);
        infoLayout.addView(reservedIcon);
        contentLayout.addView(infoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //状态信息
        statusView = new QBTextView(context) {
            Drawable loadingIcon = ResourceUtils.getDrawable(R.drawable.theme_loading_fg_normal, 0.5f);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The spinner is drawn only while extraText is set. updateStatusText sets it for a
                // running task with saved flow whose bytes are all downloaded. Each frame requests
                // the next one, so the animation stops by itself once extraText is empty.
                if (!TextUtils.isEmpty(extraText)) {
                    // The bounds place the icon at the left edge, vertically centred. For a 40 px
                    // view and a 16 px icon, the top is (40 - 16) / 2 = 12 and the bottom is 12 +
                    // 16 = 28.
                    loadingIcon.setBounds(0, (getHeight() - loadingIcon.getIntrinsicHeight()) / 2, loadingIcon.getIntrinsicWidth(), (getHeight() - loadingIcon.getIntrinsicHeight()) / 2 + loadingIcon.getIntrinsicHeight());
                    canvas.save();
                    // The rotation pivots on the icon's centre, so the icon spins in place. save
                    // and restore keep the rotation from affecting later drawing.
                    canvas.rotate(rotationAngle, loadingIcon.getIntrinsicWidth() / 2, getHeight() / 2);
                    loadingIcon.draw(canvas);
                    canvas.restore();
                    rotationAngle += 8;
                    rotationAngle = rotationAngle % 360;
                    ViewAlphaUtils.postInvalidateOnAnimation(this);
                }
            }

            @Override
            public void switchSkin() {
                super.switchSkin();
                // Reloaded on a skin change so the spinner follows the new theme.
                loadingIcon = ResourceUtils.getDrawable(R.drawable.theme_loading_fg_normal, 0.5f);
            }
        };
        statusView.setTextColorNormalId(R.color.theme_common_color_a3);
        statusView.setTextSize(ResourceUtils.getDimension(R.dimen.common_fontsize_t1));
        contentLayout.addView(statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textColor = R.color.theme_history_url_text_normal;
        //操作按钮
        operationLayout = new QBLinearLayout(context);
        LinearLayout.LayoutParams operationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        operationLayoutParams.setMargins(0, 0, 0, 0);
        rootLayout.addItemView(operationLayout, operationLayoutParams, 4);
        operationLayout.setOrientation(LinearLayout.HORIZONTAL);
        operationButton = new ProgressButton(context);
        // The button is square: both its width and its height are dl_op_icon_width.
        LinearLayout.LayoutParams operationButtonLayoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dl_op_icon_width), ResourceUtils.getDimensionPixelSize(R.dimen.dl_op_icon_width));
        operationButtonLayoutParams.setMargins(ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_right_margin), 0, 0, 0);
        operationButton.setLayoutParams(operationButtonLayoutParams);
        operationLayout.addView(operationButton);

        // contentView is the view the EditableViewHolder shows, so the whole row is rootLayout.
        contentView = rootLayout;
    }

    @Override
    public void reset() {
        super.reset();
        // The button stays hidden until updateState shows it again, which happens when the next
        // bound task is unfinished and edit mode is off.
        operationButton.setVisibility(View.GONE);
    }

    public void setSpeedText(float bpms) {
        // Formats a byte value from getProgressDelta, or 0 after a stop, into speedText. If the
        // result is empty, updateStatusText shows the waiting text instead.
        speedText = StringUtils.getSpeedString(bpms, 1);
    }

    void setProgress(int value) {
        progress = value;
    }

    @Override
    public void refreshItem(final int code, final int position) {
        // getTask reads from the download provider, so it runs on the DB executor. The result goes
        // back to the main thread because refreshItemAt touches views. task is null when the
        // lookup finds nothing.
        BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                final DownloadTask2 task = getTask();
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshItemAt(code, position, task);
                    }
                });
            }
        });
    }

    void refreshItemAt(int code, int position, DownloadTask2 task) {
        // code selects the kind of refresh. -2 checks that this row still matches the adapter's
        // task at position, -1 refreshes unconditionally, and any other value is a task id that
        // refreshes only the row bound to it.
        switch (code) {
            case -2:
                List<DownloadTask2> list = host.getAdapter().getTasks();
                // The guard skips a null or empty list, a null task, Integer.MIN_VALUE as
                // position, and any position at or past the list size.
                if (list != null && list.size() > 0 && task != null && position != Integer.MIN_VALUE && position < list.size()) {
                    DownloadTask2 t = list.get(position);
                    // When the adapter holds a different task at this position, the row rebinds to
                    // that task's id instead of updating the old task.
                    if (t != null && t.getTaskId() != task.getTaskId()) {
                        bindPosition(t.getTaskId());
                    }
                }
                break;
            case -1:
                updateItem(task);
                break;
            default:
                // For example, code 42 refreshes only a row bound to task 42; rows showing other
                // tasks ignore it.
                if (task != null && code == task.getTaskId()) {
                    updateItem(task);
                }
                break;
        }
    }

    protected void setTotalSize(long size) {
        totalSize = size;
    }

    /**
     * Sets the title and the flag icons only. Status, progress and the file icon are handled by
     * the calls bindPosition makes around this one.
     */
    public void bind(DownloadTask2 task) {
        if (task != null) {
            final String taskUrl;
            String name = task.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(R.string.no_name);
            }
            taskName = name;
            titleView.setText(taskName);
            infoLayout.invalidate();
            taskUrl = task.getTaskUrl();
            // The flag icons are updated only when the task has a URL. With an empty URL, both
            // keep whatever the previous task left in this reused row.
            if (!TextUtils.isEmpty(taskUrl)) {
                // The analysis record is looked up and parsed on the controller's download
                // handler, off the main thread.
                host.getDownloadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        boolean reserve = false;
                        SoftAnalyseManager analyseManager = SoftAnalyseManager.getInstance();
                        SoftAnalyseManager.Record si = analyseManager.getRecord(taskUrl);
                        // A missing record or empty data leaves reserve false, so the icon gets
                        // hidden.
                        if (si != null && si.data != null && si.data.length > 0) {
                            SoftAnalyseInfo analyseInfo = analyseManager.parseInfo(si.data);
                            // Only advice value 3 turns the flag on. Any other value, negative
                            // ones included, leaves it off.
                            if (analyseInfo != null && analyseInfo.advice >= 0) {
                                switch (analyseInfo.advice) {
                                    case 3:
                                        reserve = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // The analysis runs on the download handler, and the view changes only
                        // on the main handler. A reused row hides the icon again for a task
                        // without advice 3.
                        final boolean showReserved = reserve;
                        host.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                reservedIcon.setVisibility(showReserved ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                });
                // tagIcon shows only for a reserve task that is not yet installed.
                if (task.isReserveTask() && !task.isInstalled()) {
                    this.tagIcon.setVisibility(View.VISIBLE);
                } else {
                    this.tagIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must run after updateStatusText so that completed and the sizes are current. In edit mode
     * the button is hidden. A task that reports percent progress is mapped straight onto the
     * 0..1000 scale; otherwise progress is derived from byte counts by updateProgress.
     */
    void updateState(DownloadTask2 task, boolean force) {
        if (task != null) {
            if (host.isEditMode()) {
                operationButton.setVisibility(View.GONE);
                operationButton.invalidate();
            } else if (task.isPercentProgress()) {
                // Percent times 10 gives tenths of a percent. For example, 37 becomes 370, stays
                // within the 0..1000 clamp, and the button shows 370 / 10 = 37.
                setProgress(task.getProgressPercent() * 10);
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > 1000) {
                    progress = 1000;
                }
                // The button disappears at 100 percent or once completed is set, even before the
                // status itself turns to completed.
                if (progress < 1000 && !completed) {
                    operationButton.setVisibility(View.VISIBLE);
                    operationButton.setProgress(progress / 10);
                } else {
                    operationButton.setVisibility(View.GONE);
                }
            } else {
                updateProgress(force, downloadedSize, totalSize);
            }
        }
    }

    /**
     * Uses downloadedSize and totalSize as refreshed by updateStatusText. A completed row hides
     * the button. Otherwise the value from computeProgress is clamped to 0..1000 and shown as a
     * percent.
     */
    void updateProgress(boolean force, long done, long total) {
        if (completed) {
            operationButton.setVisibility(View.GONE);
        } else {
            operationButton.setVisibility(View.VISIBLE);
            progress = computeProgress(force, done, total);
            if (progress < 0) {
                progress = 0;
            }
            if (progress > 1000) {
                progress = 1000;
            }
            operationButton.setProgress(progress / 10);
            operationButton.invalidate();
        }
    }

    int computeProgress(boolean force, long done, long total) {
        int value;
        // With both sizes known, the result is in tenths of a percent. For example, 250 of 1000
        // bytes gives 1000 * 250 / 1000 = 250, which shows as 25 on the button. 1000 * done is
        // computed as a long before the int cast.
        if (total > 0 && done > 0) {
            value = (int) (1000 * done / total);
        } else if (total <= 0) {
            int seg = (int) (done / 3072);
            value = seg > 95000 ? 95000 : seg;
        } else {
            value = 0;
        }
        return value;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Unlike refreshItem, this calls getTask on the calling thread before updating.
        DownloadTask2 task = getTask();
        updateItem(task);
    }

    public void bindPosition(int position) {
        // The argument is a task id, as the callers here use it, and is stored in taskIndex. -1 is
        // ignored. All per-task flags and sizes are cleared first so that nothing from the
        // previous task survives in this reused row.
        if (position != -1) {
            taskIndex = position;
            stopped = false;
            hasFailed = false;
            waiting = false;
            completed = false;
            totalSize = 0L;
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
            useDefaultIcon = true;
            // downloadedSize is zeroed before getProgressDelta runs, so the difference equals the
            // whole downloaded count and is replaced by the task's reported speed.
            downloadedSize = 0l;
            taskName = null;
            DownloadTask2 task = getTask();
            // Icon loading starts before the text is bound. It finishes on other threads and posts
            // its result back.
            loadIconAsync(task);
            bind(task);
            if (task != null) {
                setTotalSize(task.getTotalSize());
                setSpeedText(getProgressDelta(task));
            }
            // updateStatusText must come before updateState, because updateState reads the
            // completed flag and the sizes that updateStatusText sets.
            updateStatusText(task);
            updateState(task, true);
            contentLayout.invalidate();
        }
    }

    /**
     * Runs off the main thread, from loadIconAsync. An icon from IconCache wins. If the same
     * bitmap is already shown, only its alpha is refreshed. Otherwise a type icon is chosen from
     * the file name, and useDefaultIcon stays true so updateItem keeps asking for a real icon.
     */
    void loadIcon(final DownloadTask2 task) {
        if (task != null) {
            String path;
            Bitmap icon = IconCache.getIcon(task);
            if (icon != null) {
                useDefaultIcon = false;
                // Comparing the bitmaps by identity avoids wrapping the same cached bitmap in a
                // new drawable on every refresh.
                if ((iconDrawable instanceof BitmapDrawable) && ((BitmapDrawable) iconDrawable).getBitmap() == icon) {
                    refreshIconAlpha();
                    return;
                } else {
                    iconDrawable = BitmapUtils.getBmpDrawable(ResourceUtils.getResources(), icon);
                }
            } else {
                path = task.getFileName();
                int iconId;
                // A folder task whose name has no extension gets the folder icon. Anything else
                // gets the icon chosen from the file extension.
                if (!(ConfigUtils2.hasExtension(path)) && task != null && task.isFolderTask()) {
                    iconId = R.drawable.filesystem_icon_folder;
                } else {
                    iconId = ConfigUtils2.getFileIconId(path);
                }
                iconDrawable = ResourceUtils.getDrawable(iconId);
                useDefaultIcon = true;
            }
            // With no drawable at all, the row is left unchanged and still counts as showing a
            // default icon.
            if (iconDrawable == null) {
                useDefaultIcon = true;
            } else {
                refreshIconAlpha();
                //加载真实图标
                if (task.getStatus() == DownloadTask2.STATUS_COMPLETED) {
                    if (task.hasFlag(DownloadListAdapter.FLAG_VIDEO)) {
                        if (worker != null && !(worker.isShutdown()) && !worker.isShutdown()) {
                            worker.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ImageCacheManager ic = ImageCacheManager.getInstance();
                                    // The cache key is the full file path with "icon" appended: a
                                    // folder plus "/a.mp4" gives "<folder>/a.mp4icon".
                                    String url = task.getFileFolderPath() + "/" + task.getFileName() + "icon";
                                    // A cached thumbnail is decoded at the file icon size.
                                    // Otherwise a new one is made from the file at the thumbnail
                                    // size and stored as PNG bytes, so later binds of this task
                                    // take the cached branch.
                                    if (ic.contains(url)) {
                                        CachedImage cached = ic.get(url, ConfigUtils2.getFileIconSize(AppContext.getContext()).mWidth, ConfigUtils2.getFileIconSize(AppContext.getContext()).mHeight);
                                        final Bitmap bitmap = cached != null ? cached.getBitmap() : null;
                                        if (bitmap != null) {
                                            iconDrawable = BitmapUtils.getBmpDrawable(ResourceUtils.getResources(), bitmap);
                                            showThumbnail();
                                        }
                                    } else {
                                        Bitmap bitmap = FileThumbnailUtils.createThumbnail(task.getFileFolderPath() + "/" + task.getFileName(), ConfigUtils2.getThumbnailSize());
                                        final Bitmap finalBitmap = bitmap;
                                        if (finalBitmap != null) {
                                            if ((iconDrawable instanceof BitmapDrawable) && ((BitmapDrawable) iconDrawable).getBitmap() == finalBitmap) {
                                                refreshIconAlpha();
                                            } else {
                                                iconDrawable = BitmapUtils.getBmpDrawable(ResourceUtils.getResources(), finalBitmap);
                                                showThumbnail();
                                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                // PNG is lossless, so the quality argument of 100
                                                // does not change the output.
                                                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                                byte[] bytes = baos.toByteArray();
                                                ic.put(url, bytes);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * applyIcon is posted only after loadIcon returns, so it shows the drawable loadIcon picked.
     * Work handed to worker finishes later and shows its thumbnail through showThumbnail.
     */
    public void loadIconAsync(final DownloadTask2 task) {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                // loadIcon runs on the IO executor, which keeps the icon cache and resource
                // lookups off the main thread.
                loadIcon(task);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyIcon();
                    }
                });
            }
        });
    }

    protected DownloadTask2 getTask() {
        // Returns null when there is no task for taskIndex. Every caller here either checks for
        // null or passes the task to a method that does.
        return DownloadProviderHelper.getTask(taskIndex);
    }

    /**
     * Rebuilds the status line from the task's status. All four flags are cleared first. The
     * switch then sets at most one of them; the running states set none. updateState,
     * updateProgress, getStateCode and onOperationClick read these flags.
     */
    void updateStatusText(DownloadTask2 task) {
        if (task != null) {
            byte state = task.mStatus;
            stopped = false;
            hasFailed = false;
            waiting = false;
            completed = false;
            switch (state) {
                case DownloadTask2.STATUS_WAITING:
                    waiting = true;
                    statusMessage = separator + waitingText;
                    // setImageNormalIds and setState are called only when the state changes, so
                    // repeated refreshes of a running task leave the button alone.
                    if (operationButton.getState() != ProgressButton.State.STATE_ONGING) {
                        operationButton.setImageNormalIds(R.drawable.dl_operation_pause);
                        buttonState = ProgressButton.State.STATE_ONGING;
                        operationButton.setState(ProgressButton.State.STATE_ONGING);
                    }
                    break;
                case DownloadTask2.STATUS_STARTED:
                case DownloadTask2.STATUS_DOWNLOADING:
                case DownloadTask2.STATUS_PAUSED:
                    setSpeedText(getProgressDelta(task));
                    // When all bytes have been received, a written count below the total shows the
                    // write-waiting text, and otherwise the waiting text. While bytes are still
                    // arriving, the speed is shown, or the waiting text if there is no speed
                    // string.
                    if (task.getDownloadedSize() == task.getTotalSize()) {
                        if (task.getWrittenSize() < task.getTotalSize()) {
                            statusMessage = separator + writeWaitingText;
                        } else {
                            statusMessage = separator + waitingText;
                        }
                    } else {
                        if (TextUtils.isEmpty(speedText)) {
                            statusMessage = separator + waitingText;
                        } else {
                            statusMessage = separator + speedText;
                        }
                    }
                    if (operationButton.getState() != ProgressButton.State.STATE_ONGING) {
                        operationButton.setImageNormalIds(R.drawable.dl_operation_pause);
                        buttonState = ProgressButton.State.STATE_ONGING;
                        operationButton.setState(ProgressButton.State.STATE_ONGING);
                    }
                    break;
                case DownloadTask2.STATUS_COMPLETED:
                    completed = true;
                    break;
                case DownloadTask2.STATUS_FAILED:
                    hasFailed = true;
                    // Error code 12 uses failedLabel. Other failures show the video cache failure
                    // text for video tasks and failedText for all others.
                    if (task.getErrorCode() == 12) {
                        statusMessage = " " + failedLabel;
                    } else {
                        if (task.hasFlag(DownloadListAdapter.FLAG_VIDEO)) {
                            statusMessage = " " + cacheFailedText;
                        } else {
                            statusMessage = " " + failedText;
                        }
                    }
                    // Failed and paused states switch the button to the download image.
                    if (operationButton.getState() != ProgressButton.State.STATE_PAUSED) {
                        operationButton.setImageNormalIds(R.drawable.dl_operation_download);
                        buttonState = ProgressButton.State.STATE_PAUSED;
                        operationButton.setState(ProgressButton.State.STATE_PAUSED);
                    }
                    break;
                case DownloadTask2.STATUS_PAUSED_WIFI:
                case DownloadTask2.STATUS_CANCELED:
                    stopped = true;
                    // Reserve tasks, or tasks pending reservation, with less than 1024 bytes
                    // downloaded show the reserved text instead of the paused text.
                    if ((task.isReserveTask() || task.isReservePending()) && task.getDownloadedSize() < 1024L) {
                        statusMessage = separator + ResourceUtils.getString(R.string.dl_reserverd);
                    } else {
                        statusMessage = separator + pausedText;
                    }
                    if (operationButton.getState() != ProgressButton.State.STATE_PAUSED) {
                        operationButton.setImageNormalIds(R.drawable.dl_operation_download);
                        buttonState = ProgressButton.State.STATE_PAUSED;
                        operationButton.setState(ProgressButton.State.STATE_PAUSED);
                    }
                    break;
            }
            // Saved after the switch so that getProgressDelta, in the running branch, compared
            // against the count from the previous refresh.
            downloadedSize = task.getDownloadedSize();
            if (completed) {
                String fileSizeString = "";
                // A completed row shows only the total, with 0 shown as 0KB. An unfinished row
                // shows downloaded and total joined by a slash, where the total is the
                // unknown-size string while totalSize is 0 or less.
                if (totalSize == 0) {
                    fileSizeString = "0KB";
                } else {
                    fileSizeString = StringUtils.getDownloadSizeString(totalSize);
                }
                sizeText = fileSizeString;
            } else {
                String sizeString = ResourceUtils.getString(R.string.download_file_size_unknown);
                if (totalSize > 0) {
                    sizeString = StringUtils.getDownloadSizeString(totalSize);
                }
                sizeText = StringUtils.getSizeString(downloadedSize) + "/" + sizeString;
            }

            // A completed APK gets an install hint. If it is not installed, the uninstall label is
            // added, preceded by the reserve-success text for reserve tasks. Once installed, the
            // hint is V plus the version name and the install text; for example, version 2.1 adds
            // "  V2.1 " and then that text.
            if (DeviceUtils.getSdkVersion() > 5 && completed && task != null && task.isApk()) {
                if (!task.isInstalled()) {
                    if (task.isReserveTask()) {
                        sizeText = sizeText + "  " + ResourceUtils.getString(R.string.download_reserve_success) + uninstallLabel;
                    } else {
                        sizeText = sizeText + uninstallLabel;
                    }
                } else {
                    sizeText = sizeText + "  " + "V" + task.getVersionName() + " " + ResourceUtils.getString(R.string.download_install);
                }
            }
            // A running task with saved flow whose downloaded bytes reach the total replaces the
            // whole line with the saved-flow note. The non-empty extraText also starts the spinner
            // in statusView.
            if (!completed && !hasFailed && !stopped && task != null && task.getSavedFlow() > 0 && downloadedSize >= task.getTotalSize()) {
                extraText = "    " + ResourceUtils.getString(R.string.save_flow_note_2);
                sizeText = "";
                statusMessage = "";
            } else {
                extraText = "";
            }

            // A completed row shows no status tail, whatever the switch wrote.
            if (completed) {
                statusMessage = "";
            }
            fullStatusText = sizeText + extraText + statusMessage;
            statusView.setText(fullStatusText);
            // Only the statusMessage part is recoloured: the failed colour for failures, and the
            // normal secondary colour otherwise.
            if (hasFailed) {
                statusView.setSpanTextColor(statusMessage, R.color.theme_download_failed_text);
            } else {
                statusView.setSpanTextColor(statusMessage, R.color.theme_common_color_a3);
            }
        }
    }

    float getProgressDelta(DownloadTask2 task) {
        // Gives the bytes gained since the last refresh, or the task's reported speed if that is
        // larger. When downloadedSize is 0, the difference equals the whole count and is dropped
        // to 0, so a first bind uses the speed alone. Example: 5000 now, 3000 before and a speed
        // of 1500 give max(2000, 1500) = 2000.
        long total = task.getDownloadedSize();
        float delta = task.getDownloadedSize() - downloadedSize;
        delta = Math.max(delta == total ? 0f : delta, task.getSpeed());
        return delta;
    }

    void refreshIconAlpha() {
        // Posted to the main thread because loadIcon calls this from background threads.
        // iconDrawable is read when the post runs, so a later assignment wins. Night mode sets the
        // alpha to 128 of 255.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SkinManager.getInstance().isNightMode()) {
                    iconDrawable.setAlpha(128);
                } else {
                    iconDrawable.setAlpha(255);
                }
            }
        });
    }

    /**
     * From the worker, once the thumbnail is iconDrawable: it is shown, and no longer counts as a
     * default icon, so updateItem does not load the type icon over it.
     */
    void showThumbnail() {
        useDefaultIcon = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                applyIcon();
            }
        });
    }

    void applyIcon() {
        // Runs on the main thread. A NullPointerException from setImageSize is swallowed, and the
        // drawable set just before it stays shown.
        iconView.setImageDrawable(iconDrawable);
        try {
            iconView.setImageSize(iconWidth, iconHeight);
        } catch (NullPointerException e) {
            // ignored
        }
    }


    public void updateItem(final DownloadTask2 task) {
        // Refreshes an already bound row. Unlike bindPosition, it keeps totalSize once it is
        // positive and reloads the icon only while useDefaultIcon is true.
        if (task != null) {
            // layoutLocked suppresses relayouts of rootLayout until the end of the method. The
            // final invalidate then redraws the row without a full layout pass.
            layoutLocked = true;
            String name;
            name = task.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = ResourceUtils.getString(R.string.no_name);
            }
            taskName = name;
            titleView.setText(taskName);
            infoLayout.invalidate();
            if (useDefaultIcon) {
                loadIconAsync(task);
            }
            // totalSize is read from the task only while it is still unknown, so a positive value
            // from an earlier bind is kept.
            if (totalSize <= 0) {
                setTotalSize(task.getTotalSize());
            }
            updateStatusText(task);
            updateState(task, false);
            contentLayout.invalidate();
            layoutLocked = false;
        }
    }

    void handleIconClick() {
        // The task is reread on the IO executor, and each view or window action is sent back to
        // the main thread. A folder task whose file does not exist opens a file window. A
        // successful download whose file exists is opened. Anything else offers a re-download.
        BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
            @Override
            public void run() {
                final DownloadTask2 task = getTask();
                if (task != null) {
                    if (task.isFolderTask() && !task.isFileExists()) {
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                File fp = new File(task.getFileFolderPath() + "/" + task.getFileName());
                                // If the built path is not a directory, the window opens on the
                                // task's folder; otherwise it opens on the path itself. fp is
                                // never null after new File.
                                Bundle bundle = FileInfoUtils.createBundle(FileEntryFactory.createEntry((fp != null && !fp.isDirectory() ? new File(task.getFileFolderPath()) : fp).getAbsolutePath(), true), true);
                                bundle.putInt("filefromwhere", 13);
                                FunctionWindowManager.getInstance().openWindow(105, bundle);
                            }
                        });
                    } else if (task.isDownloadSuccess() && task.isFileExists()) {
                        if (!ConfigUtils2.isApkFile(task.getFileName()) && !ConfigUtils2.isVideoFile(task.getFileName())) {
                            // The N107 action is recorded only for files that are neither APK nor
                            // video.
                            StatManager.getInstance().recordAction("N107");
                        }
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Opening is delayed by 50 ms on a new main-thread handler. For an APK, an
                        // app download record with action 4 is added, with ext 2 for reserve tasks
                        // and 1 for others.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DownloadFileOpener.open(task);
                                if (task.isApk()) {
                                    AppDownloadStatManager.StatRecord info = new AppDownloadStatManager.StatRecord();
                                    info.action = "4";
                                    if (task.isReserveTask()) {
                                        info.ext = "2";
                                    } else {
                                        info.ext = "1";
                                    }
                                    info.packageName = task.getPackageName();
                                    info.url = task.getTaskUrl();
                                    info.source = AppDownloadStatManager.getTaskStatType(task);
                                    AppDownloadStatManager.getInstance().addRecord(info);
                                }
                            }
                        }, 50);
                    } else {
                        // Without an SD card, only a toast is shown. Otherwise a dialog opens: a
                        // click on the view with id 100 restarts the task through taskManager and
                        // refreshes the adapter, and id 101 only dismisses the dialog.
                        if (!ConfigUtils2.isSdcardAvailable()) {
                            TipsToast.show(R.string.sdcard_not_exist, 1);
                        } else {
                            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                @Override
                                public void run() {
                                    DialogBuilder dialogBuilder = new DialogBuilder();
                                    dialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.download_re_download), 1);
                                    dialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                                    final AlertDialog dialog = dialogBuilder.create();
                                    dialog.addText(ResourceUtils.getString(R.string.download_re_download_note));
                                    dialog.setButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case 100: {
                                                    if (task != null) {
                                                        taskManager.restartTask(task.getTaskId());
                                                        host.getAdapter().refresh(true);
                                                    }
                                                    dialog.dismiss();
                                                    break;
                                                }
                                                case 101:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public void onOperationClick() {
        // Runs on the caller's thread, and getTask is called synchronously here.
        final DownloadTask2 task = getTask();
        if (task != null && taskManager != null) {

            long timeStamp = System.currentTimeMillis();
            // A tap within 500 ms of the previous one is ignored but still moves lastClickTime. So
            // in a steady burst of taps 300 ms apart, only the first one acts.
            if (timeStamp - lastClickTime <= 500) {
                lastClickTime = timeStamp;
            } else {
                lastClickTime = timeStamp;
                // A completed row behaves like an icon tap: it opens the file or offers a
                // re-download.
                if (completed) {
                    handleIconClick();
                } else {
                    switch (task.mStatus) {
                        case DownloadTask2.STATUS_WAITING:
                        case DownloadTask2.STATUS_STARTED:
                        case DownloadTask2.STATUS_DOWNLOADING: {
                            // A running download without resume support goes through a
                            // confirmation dialog, which gets an extra note when Apn.isCharge is
                            // true. Other waiting or running tasks are paused directly.
                            if (task.getStatus() == DownloadTask2.STATUS_DOWNLOADING && !task.isSupportResume()) {
                                DialogBuilder dialogBuilder = new DialogBuilder();
                                dialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.pause), 1);
                                dialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                                final AlertDialog dialog = dialogBuilder.create();
                                dialog.addText(ResourceUtils.getString(R.string.error_not_supprot_resume));
                                if (Apn.isCharge()) {
                                    dialog.addMessageText(ResourceUtils.getString(R.string.download_apn_changed_note), R.color.theme_dialog_exit_checkbox_text, ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
                                }
                                dialog.setButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case 100: {
                                                if (task != null) {
                                                    // The status is checked again when the dialog is
                                                    // answered, since it may have changed while the
                                                    // dialog was open. Only a task that is still running
                                                    // is stopped.
                                                    switch (task.mStatus) {
                                                        case DownloadTask2.STATUS_WAITING:
                                                        case DownloadTask2.STATUS_STARTED:
                                                        case DownloadTask2.STATUS_DOWNLOADING:
                                                            String fullFileName;
                                                            if (task.isFolderTask()) {
                                                                fullFileName = task.getFileFolderPath() + "/" + task.getFileName();
                                                            } else {
                                                                fullFileName = task.getTaskUrl();
                                                            }
                                                            // A remote task is stopped only if the manager still
                                                            // holds its key: the folder path plus the file name
                                                            // for folder tasks, and the URL for others.
                                                            if (task.isRemoteTask()) {
                                                                if (task.isRemoteTask() && taskManager.containsTask(fullFileName)) {
                                                                    if (task.isFromMarket()) {
                                                                        IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
                                                                        if (market != null) {
                                                                            try {
                                                                                // If reporting to the market fails with a missing
                                                                                // class or method, the error is swallowed and the
                                                                                // stop still happens.
                                                                                market.reportDownloadInfoCancel(task, 2);
                                                                            } catch (NoClassDefFoundError ex) {
                                                                            } catch (NoSuchMethodError ex) {
                                                                            }
                                                                        }
                                                                    }
                                                                    taskManager.stopTask(task.getTaskId());
                                                                    setSpeedText(0f);
                                                                    updateItem(task);
                                                                }
                                                            } else {
                                                                if (task.isFromMarket()) {
                                                                    IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
                                                                    if (market != null) {
                                                                        try {
                                                                            market.reportDownloadInfoCancel(task, 2);
                                                                        } catch (NoClassDefFoundError ex) {
                                                                        } catch (NoSuchMethodError ex) {
                                                                        }
                                                                    }
                                                                }
                                                                taskManager.stopTask(task.getTaskId());
                                                                setSpeedText(0f);
                                                                updateItem(task);
                                                            }
                                                            break;
                                                    }
                                                }
                                                dialog.dismiss();
                                                break;
                                            }
                                            case 101:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                                dialog.show();
                            } else {
                                // With saved flow and progress at 1000, the tap is ignored.
                                if (task != null && task.getSavedFlow() > 0 && progress >= 1000) {
                                    return;
                                }
                                String fullFileName;
                                if (task.isFolderTask()) {
                                    fullFileName = task.getFileFolderPath() + "/" + task.getFileName();
                                } else {
                                    fullFileName = task.getTaskUrl();
                                }
                                if (task.isRemoteTask()) {
                                    if (task.isRemoteTask() && taskManager.containsTask(fullFileName)) {
                                        if (task.isFromMarket()) {
                                            IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
                                            if (market != null) {
                                                try {
                                                    market.reportDownloadInfoCancel(task, 3);
                                                } catch (NoClassDefFoundError ex) {
                                                } catch (NoSuchMethodError ex) {
                                                }
                                            }
                                        }
                                        // The stop runs on the DB executor, while the local task
                                        // is switched to STATUS_PAUSED_WIFI at once, so updateItem
                                        // shows it paused without waiting for the stop.
                                        BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                                            @Override
                                            public void doRun() {
                                                taskManager.stopTask(task.getTaskId());
                                            }
                                        });
                                        task.setStatus(DownloadTask2.STATUS_PAUSED_WIFI);
                                        updateItem(task);
                                        // speedText is cleared after the redraw, so it only
                                        // affects the next refresh; the paused line does not show
                                        // the speed.
                                        setSpeedText(0f);
                                    }
                                } else {
                                    if (task.isFromMarket()) {
                                        IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
                                        if (market != null) {
                                            try {
                                                market.reportDownloadInfoCancel(task, 3);
                                            } catch (NoClassDefFoundError ex) {
                                            } catch (NoSuchMethodError ex) {
                                            }
                                        }
                                    }
                                    BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                                        @Override
                                        public void doRun() {
                                            taskManager.stopTask(task.getTaskId());
                                        }
                                    });
                                    task.setStatus(DownloadTask2.STATUS_PAUSED_WIFI);
                                    updateItem(task);
                                    setSpeedText(0f);
                                }

                            }
                            break;
                        }
                        case DownloadTask2.STATUS_COMPLETED: {
                            // A completed status while completed is still false rebinds the row
                            // from scratch. bindPosition clears completed again and recomputes it
                            // from the task.
                            completed = true;
                            bindPosition(task.getTaskId());
                            break;
                        }
                        case DownloadTask2.STATUS_PAUSED:
                        case DownloadTask2.STATUS_FAILED:
                        case DownloadTask2.STATUS_PAUSED_WIFI: {
                            // Resuming needs the SD card unless the task is on internal storage.
                            if (!ConfigUtils2.isSdcardAvailable() && !task.isInternalStorage()) {
                                TipsToast.show(R.string.sdcard_not_exist, 1);
                            } else {
                                // A failed delta update offers a full download instead, with the
                                // full package size in the message. Confirming clears the delta
                                // data, requests a new analysis, saves the task and restarts it.
                                if (task.mStatus == DownloadTask2.STATUS_FAILED && task.isDeltaUpdate()) {
                                    long fullSize = taskManager.getFullPackageSize(task);
                                    String sz = StringUtils.getSizeString(fullSize);
                                    String message = AppContext.getContext().getString(R.string.download_delta_update_failed_note, sz);
                                    DialogBuilder dialogBuilder = new DialogBuilder();
                                    dialogBuilder.setTitle(ResourceUtils.getString(R.string.download_title));
                                    dialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.download), 1);
                                    dialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                                    final AlertDialog dialog = dialogBuilder.create();
                                    dialog.addMessageText(message, R.color.theme_dialog_text_normal, ResourceUtils.getDimensionPixelOffset(R.dimen.textsize_18));
                                    dialog.setButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case 100: {
                                                    if (task != null) {
                                                        switch (task.mStatus) {
                                                            case DownloadTask2.STATUS_FAILED: {
                                                                task.setDeltaUpdate(false);
                                                                taskManager.clearDeltaInfo(task);
                                                                SoftAnalyseManager.getInstance().requestAnalyse(task.getTaskUrl(), task.getFileName(), 1, null, false);
                                                                DownloadProviderHelper.updateTask(task);
                                                                taskManager.restartTask(task.getTaskId());
                                                                updateItem(task);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    dialog.dismiss();
                                                    break;
                                                }
                                                case 101:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // Other paused, failed or wifi-paused tasks resume directly
                                    // through taskManager.
                                    taskManager.resumeTask(task.getTaskId());
                                    updateItem(task);
                                }
                            }
                            break;
                        }
                        case DownloadTask2.STATUS_CANCELED:
                            // Canceled tasks are resumed on the task object itself, not through
                            // taskManager.
                            task.resume();
                            break;
                    }
                }
            }
        }
    }

    public int getStateCode() {
        // Priority order: completed gives 4, failed 3, stopped 2, and anything else 1, waiting
        // rows included. The flags come from the last updateStatusText.
        if (completed) {
            return 4;
        } else if (hasFailed) {
            return 3;
        } else if (stopped) {
            return 2;
        } else {
            return 1;
        }
    }
}
