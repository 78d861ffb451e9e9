/*
 * Hosts the novel bookshelf: a refreshable, editable list of the user's books with a title bar,
 * banners, sync and share dialogs, and routes taps to the reader, the store or the plugin download
 * flow. The constructor builds the list and adapter, then creates a RefreshHelper and a SyncHelper
 * that share the page's main-thread Handler. Work is deferred through message codes on that
 * Handler, and the page's handleMessage offers each message to the helpers first. RefreshHelper
 * decides when local shelf data is reloaded and when a server sync starts, and it drives the
 * list's refresh state through updateRefreshState. Each BannerHolder owns one banner slot and
 * re-checks it on its own Handler whenever the page becomes active.
 */
package com.tencent.mtt.external.novel.afterread;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogWrapper;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.Snapshot;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowChangeListener;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.video.VideoWindowUtils;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.banner.BannerManager;
import com.tencent.mtt.external.novel.base.banner.BannerView;
import com.tencent.mtt.external.novel.base.content.AbsNovelContent;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.base.content.PluginDialog;
import com.tencent.mtt.external.novel.base.content.ShelfConfig;
import com.tencent.mtt.external.novel.base.content.SyncPromptDialog;
import com.tencent.mtt.external.novel.base.data.EpubManager;
import com.tencent.mtt.external.novel.base.data.LocalBookHelper;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.NovelPreloader;
import com.tencent.mtt.external.novel.base.data.NovelSettings;
import com.tencent.mtt.external.novel.base.data.offline.OfflineDialog;
import com.tencent.mtt.external.novel.base.plugin.ReaderPluginManager;
import com.tencent.mtt.external.novel.base.scan.LocalBookScanner;
import com.tencent.mtt.external.novel.base.store.OfflineInfo;
import com.tencent.mtt.external.novel.engine.NovelChapterStore;
import com.tencent.mtt.external.novel.engine.NovelContentManager;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.report.NovelLoadReport;
import com.tencent.mtt.external.reader.ReaderPlugin;
import com.tencent.mtt.external.res.ColorRes;
import com.tencent.mtt.external.res.DimenRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bookshelf page that is both the view and the listener for account, window, offline, epub,
 * reader-plugin, scan, data and list-item events. active() registers most of these listeners,
 * deactive() removes some of them, and destroy() removes the rest and cancels pending messages.
 */
public class NovelShelfPage extends AbsNovelContent implements DialogInterface.OnDismissListener, Handler.Callback,
        View.OnClickListener, AccountManager.AccountLogoutListener, WindowChangeListener,
        OfflineDialog.OfflineListener, NovelDataListener, EpubManager.EpubListener,
        ReaderPluginManager.DownloadListener, LocalBookScanner.ScanListener,
        EditableRecyclerAdapter.OnItemClickListener
{
    /**
     * Created lazily by showSyncDialog and kept for reuse, so later calls only refresh its action
     * state and show it again.
     */
    SyncDialog syncDialog = null;
    ShelfAdapter shelfAdapter = null;
    EditableRecyclerView recyclerView = null;

    // set while the edit mode is entered from the title bar button
    boolean manualRefresh = false;

    /**
     * Main-looper handler with this page as callback; RefreshHelper and SyncHelper post their own
     * message codes on it, so it must exist before either helper is constructed.
     */
    Handler handler = null;
    /**
     * Created after initUI, because its constructor and onDraw use the handler and the list;
     * destroy clears the static RefreshHelper.instance only if it still points to this object.
     */
    RefreshHelper refreshHelper;
    SyncHelper syncHelper = null;
    public boolean pictureMode = false;

    /**
     * Index 0 holds the header-type banner and index 1 the dialog-type banner; both are filled in
     * the constructor, and the loops elsewhere walk both.
     */
    final BannerHolder[] bannerHolders = new BannerHolder[] { null, null };

    DialogWrapper optionDialog = null;
    ShelfMenu shelfMenu = null;
    /**
     * Time of the last accepted item click in milliseconds, used by onItemClick to drop repeated
     * taps; 0 means no throttle, and DialogCallback.onDismiss resets it to 0.
     */
    long lastItemClickTime = 0;
    /**
     * Set while a reader plugin download reports start or progress and cleared on success or
     * failure; onItemClick reads it to decide whether the plugin page must be shown.
     */
    boolean readerLoading = false;
    /**
     * Pixel sizes read once from resources when the class loads; initUI uses barHeight to keep the
     * list clear of the bottom bar.
     */
    public static int barHeight = ResourceUtils.getDimensionPixelSize(DimenRes.shelf_bar_height);
    public static int itemMargin = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_item_margin);
    static int sideMargin = ResourceUtils.getDimensionPixelOffset(DimenRes.shelf_side_margin);

    public NovelShelfPage(Context context, FrameLayout.LayoutParams params, ContainerPage parent, Bundle bundle)
    {
        // The order matters: the handler is created before initUI and the helpers, and
        // updateRefreshState at the end needs both the list and the adapter built by initUI, or it
        // returns without doing anything.
        super(context, params, parent, bundle);
        LogUtils.t("NovelShelfPage", "construt NovelShelfPage bundle=" + bundle + " +++++++");
        handler = new Handler(Looper.getMainLooper(), this);
        initUI();
        refreshHelper = new RefreshHelper(this);
        syncHelper = SyncHelper.create(this);
        bannerHolders[0] = new BannerHolder(BannerManager.TYPE_HEADER);
        bannerHolders[1] = new BannerHolder(BannerManager.TYPE_DIALOG);

        AccountManager.getInstance().addListener(refreshHelper);

        // Starts a load report keyed by this page's hash code; updateRefreshState, handleMessage
        // and destroy later end a report under the same key.
        new NovelLoadReport(6, "" + hashCode()).start(null, 0, getUserCpId())
                .addParam("req_src", getExtras().getString("book_url_channel"));
        // Puts the list into the refreshing state at once, animated, so the shelf shows a spinner
        // until RefreshHelper's first sync result moves it to state 2 or 3.
        updateRefreshState(1, true);

        LogUtils.t("NovelShelfPage", "construt NovelShelfPage -------");
    }

    /**
     * Gestures stay paused while the sync dialog is open; resetView resumes them when the shelf
     * leaves the active state.
     */
    private void showSyncDialog()
    {
        BrowserEngine2.getInstance().getEngine().pauseGestures();
        DeviceUtils.vibrate(new long[] { 10, 20 }, true);
        ArrayList list = shelfAdapter.getCheckedItems();

        if (syncDialog == null)
        {
            syncDialog = new SyncDialog(getContext(), this, this);
        }

        // The dialog's action is enabled only when at least one book is checked;
        // onItemCheckChanged keeps this in step as checks change.
        syncDialog.setActionEnabled(null != list && !list.isEmpty());
        syncDialog.show();

        onUiRefresh();
        requestLayout();
        invalidate();
    }

    /**
     * Type 2 asks RefreshHelper for a server sync only, without reloading local data first; the
     * report started here is ended when updateRefreshState reaches state 2 or 3.
     */
    public void startRefresh()
    {
        LogUtils.t("NovelShelfPage", "startRefresh");
        new NovelLoadReport(6, "" + hashCode()).start(null, 0, getUserCpId())
                .addParam("req_src", getExtras().getString("book_url_channel"));
        refreshHelper.refreshData(2);
    }

    /**
     * Clears the adapter, leaves edit mode and any menu, then reloads only the local shelf list,
     * with no server sync.
     */
    public void reloadData()
    {
        shelfAdapter.resetData();
        dismissPopups();
        doDataRefresh();
    }

    /**
     * Builds a new option dialog only when none is currently showing, so repeated calls while it
     * is open do nothing.
     */
    void showOptionsDialog()
    {
        if (optionDialog == null || !optionDialog.isShowing())
        {
            DialogBuilder dlgBuilder = new DialogBuilder();
            String[] items = ResourceUtils.getStringArray(2131165210);
            dlgBuilder.setItems(items);
            // Marks the last item of the resource string array as the cancel entry.
            dlgBuilder.setCancelIndex(items.length - 1);
            optionDialog = dlgBuilder.build();
            if (null != optionDialog)
            {
                // One callback object handles both item selection and dismissal, so dismissal can
                // clear optionDialog and the click throttle.
                DialogCallback dialogCallback = new DialogCallback();
                optionDialog.setListener((ItemSelectListener) dialogCallback);
                optionDialog.setOnDismissListener((DialogInterface.OnDismissListener) dialogCallback);
                // Performs a click on the first item right after building the dialog.
                optionDialog.onClick(optionDialog.getItemView(0));
            }
        }
    }

    public void onUiInit()
    {
    }

    public void onUiRefresh()
    {
    }

    /**
     * A scan that finds at least one book triggers a local reload (type 1); a zero count leaves
     * the shelf as it is.
     */
    @Override
    public void onScanCount(int count)
    {
        if (count > 0)
        {
            refreshHelper.refreshData(1);
        }
    }

    @Override
    public void onReaderDownloadStart(int id, ReaderPluginManager.DownloadTask task)
    {
        readerLoading = true;
    }

    /**
     * Moves the list to refresh state 1 (refreshing), 2 (ended with success) or 3 (ended with
     * failure) and ends the load report with "1" or "0"; other values change nothing but the
     * adapter notice and the pull flag. Calling it again with the current state skips the switch,
     * so the report is neither restarted nor ended twice.
     */
    void updateRefreshState(int state, boolean manual)
    {
        boolean animate = manual;
        LogUtils.t("NovelShelfPage", "updateRefreshState(" + state + ")");

        // Returns before initUI has run, because both the list and the adapter are needed below.
        if (recyclerView == null || shelfAdapter == null)
        {
            return;
        }

        LogUtils.t("NovelShelfPage", "refreshState: " + recyclerView.getRefreshState() + " -> " + state);
        NovelLoadReport report = new NovelLoadReport(6, "" + hashCode());
        if (recyclerView.getRefreshState() != state)
        {
            switch (state)
            {
                case 1:
                    setListRefreshing(animate);
                    report.start(null, 0, getUserCpId());
                    break;
                case 2:
                    recyclerView.setRefreshState(2);
                    report.end("1");
                    break;
                case 3:
                    recyclerView.setRefreshState(3);
                    report.end("0");
                    break;
            }
        }

        // The adapter is notified even when the state did not change.
        shelfAdapter.onRefreshStateChanged();
        // pulling to refresh is blocked while a refresh is running
        recyclerView.pullRefreshEnabled = state != 1;
    }

    /**
     * Opens a tapped book according to its type and local file kind; taps on anything other than a
     * shelf item, repeated taps and items without book info are ignored.
     */
    @Override
    public void onItemClick(View view, int position, EditableViewHolder holder)
    {
        NovelProxyActivity.time = System.currentTimeMillis();
        LogUtils.t("NovelShelfPagenovel_performance",
                "onItemClick:" + NovelProxyActivity.time + "," + position);
        if (!(holder.content instanceof ShelfAdapter.ShelfItem))
            return;
        long curClickTime = System.currentTimeMillis();
        // ignore clicks repeated within 1.5 seconds
        if (lastItemClickTime > 0 && curClickTime >= lastItemClickTime
                && curClickTime - lastItemClickTime < 1500)
        {
            return;
        }
        lastItemClickTime = curClickTime;

        ShelfAdapter.ShelfItem item = (ShelfAdapter.ShelfItem) holder.content;
        NovelBookInfo info = item.getBookInfo();
        if (info == null)
        {
            return;
        }

        LogUtils.t("NovelShelfPage", "onItemClick() info.mItemType:" + info.bookType
                + ", book=" + info.bookId + ":" + info.bookName);
        switch (info.bookType)
        {
            case 0:
                StatManager.getInstance().statAction(816);
                item.setNewFlag(null);
                // Opening a book clears its update count and, only if it was non-zero, persists
                // the book and broadcasts the change so other views drop their update badges.
                if (info.updateCount > 0)
                {
                    info.updateCount = 0;
                    NovelDataManager.getInstance().updateBook(info);
                    NovelDataManager.getInstance().notifyBookChanged(info, NovelDataManager.EVENT_BOOK);
                }

                StatManager.getInstance().userBehaviorStatistics("H18");

                String bid = info.bookId;
                if (NovelBookInfo.containsNonDigit(bid))
                {
                    StatManager.getInstance().userBehaviorStatistics("AKH21");
                }

                // The local type picks the path: 2 goes through the reader plugin, 3 opens the
                // content page as file type 3, free books go through the offline store, and
                // anything else opens the content page with type 0.
                int localType = LocalBookHelper.getLocalType(bid);
                LogUtils.t("NovelShelfPage", "onItemClick localType=" + localType);
                if (localType == 2)
                {
                    String with = (localType == 2) ? "com.tencent.qb.plugin.pdf"
                            : "com.tencent.qb.plugin.epub";
                    String fileType = localType == 2 ? "pdf" : "epub";
                    // Registers for plugin download callbacks before preparing the reader, so
                    // onReaderDownloadStart, Progress, Success and Failed reach this page.
                    ReaderPluginManager.getInstance().addListener(this);
                    ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(with);
                    ReaderPluginManager.getInstance().prepareReader(with, fileType, info);

                    if (reader == null)
                    {
                        return;
                    }

                    int state = reader.getState();
                    reader.setAutoOpen(false);

                    // The plugin page is shown while a download is running or whenever the
                    // reader's state is not 1; either way the method returns here without opening
                    // content itself, so onReaderDownloadSuccess opens the book later.
                    if (readerLoading || state != 1)
                    {
                        ((NovelContainer) getContainer()).showPage(34, null, true, null);
                    }
                    return;
                }
                else if (localType == 3)
                {
                    openBookContent(info, false, 3);
                    StatManager.getInstance().userBehaviorStatistics("AKH36");
                    return;
                }
                else if (info.isOpenTypeFree())
                {
                    // Free books are switched to open type 1 and saved before opening, so the
                    // stored record reflects the change even if opening fails.
                    info.openType = 1;
                    getNovelContext().getBookStore().updateBook(info);
                    OfflineInfo offInfo = getNovelContext().getOfflineStore().getOfflineInfo(info.bookId);
                    LogUtils.t("NovelShelfPage", "onItemClick offInfo=" + offInfo);
                    // A finished offline copy opens directly as file type 3; otherwise the offline
                    // manager is asked to open the book, and this page listens for its refresh
                    // callbacks.
                    if (offInfo != null && offInfo.state == OfflineInfo.STATE_COMPLETE)
                    {
                        openBookContent(info, false, 3);
                        return;
                    }
                    NovelInterfaceImpl.getInstance().sContext.getOfflineManager().addListener(this);
                    NovelInterfaceImpl.getInstance().sContext.getOfflineManager().openBook(bid, "", 5, 2, true,
                            (NovelContainer) getContainer(), 1);
                    return;
                }
                openBookContent(info, false, 0);
                break;
            // Type 1 entries open the option dialog instead of a book.
            case 1:
                StatManager.getInstance().statAction(817);
                StatManager.getInstance().userBehaviorStatistics("H94");
                showOptionsDialog();
                break;
        }
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean pressed)
    {
        // Counts checked items, treating a null or empty list as zero, and enables the sync
        // dialog's action only when the count is above zero.
        int count = 0;
        if (shelfAdapter != null)
        {
            ArrayList list = shelfAdapter.getCheckedItems();
            if (list != null && !list.isEmpty())
                count = list.size();
        }

        if (syncDialog != null)
        {
            syncDialog.setActionEnabled(count > 0);
        }
    }

    /**
     * RefreshHelper sees every event first; event 41 then passes its extra data to the adapter,
     * and event 36 re-reads picture mode on a later pass of the handler through message 2.
     */
    @Override
    public void onNovelDataCallback(NovelDataEvent event)
    {
        refreshHelper.onNovelDataCallback(event);
        if (event.type == 41)
        {
            shelfAdapter.updateWebData(event.extra);
        }
        else if (event.type == 36)
        {
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Packs the book's fields into a Bundle and opens the content page through the container; a
     * null price or letter price is sent as 0, and the channel key is added only when one can be
     * restored.
     */
    public void openBookContent(NovelBookInfo info, boolean shouldFetchNext, int localType)
    {
        LogUtils.t("NovelShelfPage", "openBookContent():" + shouldFetchNext);

        Bundle bundle = new Bundle();

        bundle.putString("book_id", info.bookId);
        bundle.putInt("book_pay_type", info.payType);
        bundle.putLong("book_price", info.price == null ? 0L : info.price.longValue());
        bundle.putLong("book_letter_price", info.letterPrice != null ? info.letterPrice.longValue() : 0L);
        bundle.putInt("book_import_src_cp_id", info.importSrcCpId);
        bundle.putInt("book_copyright_cp_id", info.copyrightCpId);
        bundle.putInt("book_user_cp_id", getUserCpId());
        bundle.putInt("book_use_words", 1);
        bundle.putString("book_title", info.bookName);
        bundle.putInt("book_serial_id", info.serialId);
        bundle.putInt("book_chapter_id", info.chapterId);
        bundle.putString("book_serial_url", info.serialUrl);
        bundle.putInt("book_serial_num", info.serialNum);
        bundle.putInt("book_serial_words_num", info.serialWordsNum);
        bundle.putString("book_author_name", info.author);
        bundle.putInt("book_is_finish", info.finished);
        bundle.putLong("book_last_update_time", info.lastUpdateTime);
        bundle.putString("book_last_serial_name", info.lastSerialName);
        bundle.putString("book_from_where", ResourceUtils.getString(StringRes.novel_shelf));
        bundle.putString("book_content_from_channel", "shelf");
        bundle.putString("book_local_file_path", info.filePath);
        bundle.putInt("book_file_type", localType);
        bundle.putBoolean("book_get_novel_info", false);

        String channel = NovelUrlUtils.getChannelFromRestore(this);
        if (channel != null)
        {
            bundle.putString("book_url_channel", channel);
        }

        LogUtils.t("NovelShelfPage", "openBookContent() bundle=" + bundle);
        NovelContainer host = (NovelContainer) getContainer();
        // Every caller in this page passes false, which takes the plain openPage path.
        if (shouldFetchNext)
        {
            host.openPageWithCallback(NovelInterfaceImpl.PAGE_CONTENT, bundle, true, null);
        }
        else
        {
            host.openPage(NovelInterfaceImpl.PAGE_CONTENT, bundle, true);
        }
    }

    /**
     * The adapter's refreshing flag is true only while startRefreshing runs, so anything the
     * adapter does in response inside that call sees it set; it is false again afterwards.
     */
    void setListRefreshing(boolean boo)
    {
        shelfAdapter.refreshing = true;
        recyclerView.startRefreshing(boo);
        shelfAdapter.refreshing = false;
    }

    public boolean onOpenUrl(int kcode, String url, String title, boolean incognito)
    {
        return false;
    }

    @Override
    public boolean onItemLongClick(View view, int position)
    {
        return false;
    }

    /**
     * Popups are dismissed 150 ms after a window switch through message 5 rather than at once.
     */
    public void onWindowSwitched()
    {
        handler.sendEmptyMessageDelayed(5, 150);
    }

    public void onWindowClosed()
    {
    }

    /**
     * Runs once per activation: it returns at once if already active, otherwise registers
     * listeners, restores window state and shows the unread count before calling super.active and
     * letting the helpers react.
     */
    @Override
    public void active()
    {
        if (isActive())
        {
            return;
        }

        LogUtils.t("NovelShelfPage", "novelpiling active() shelfcpid=" + getUserCpId() + " active=" + activeState
                + " +++++++");
        StatManager.getInstance().statAction(828);
        AccountManager.getInstance().addListener(this);

        NovelInterfaceImpl.getInstance().sContext.getOfflineManager().addListener(this);

        WindowController.getInstance().addListener(this);
        NovelInterfaceImpl.getInstance().sContext.getEpubManager().addListener(this);

        shelfAdapter.setPictureMode(getNovelContext().settings.getPictureMode());
        dismissPopups();

        // true when the current window is known not to belong to a novel
        boolean showing = false;
        // The window id is -1 when no tab window exists.
        int windowId = getBrowserWindowId();
        INovelInterface instance = NovelInterfaceImpl.getInstance();
        // showing stays false when the novel interface or its window map is null, which also keeps
        // banners hidden and skips the full-screen restore below.
        if (instance != null && instance.getWindowToNovelID() != null)
        {
            if (!instance.getWindowToNovelID().containsKey(windowId))
            {
                showing = true;
            }
        }
        if (showing && getNovelContext().settings.isFullScreen())
        {
            VideoWindowUtils.restoreWindow(FunctionWindowManager.getInstance().getMainActivity()
                    .getWindow());
        }

        // The toast appears only when the update count is positive; the count is formatted into
        // the novel_update_count string.
        int unreadCnt = NovelDataManager.getInstance().getUpdateCount(true);
        if (unreadCnt > 0)
        {
            TipsToast.show(
                    ResourceUtils.formatString(StringRes.novel_update_count,
                            new Object[] { Integer.valueOf(unreadCnt) }), 1);
        }

        super.active();

        // RefreshHelper acts only after super.active has run, so a refresh it starts sees the page
        // as active.
        refreshHelper.onActive();
        // Banners are re-activated only when no sync is in progress and the window is not a novel
        // window.
        if (!(syncHelper != null && syncHelper.isSyncing()) && showing)
        {
            for (BannerHolder bannerHolder : bannerHolders)
            {
                bannerHolder.onActive();
            }
        }
        // A list still refreshing from an earlier activation gets a fresh load report so the
        // coming state change has one to end.
        if (recyclerView.getRefreshState() == 1)
        {
            new NovelLoadReport(6, "" + hashCode()).start(null, 0, getUserCpId())
                    .addParam("req_src", getExtras().getString("book_url_channel"));
        }

        LogUtils.t("NovelShelfPage", "active() shelfcpid=" + getUserCpId() + " -------");
    }

    @Override
    public void onReaderDownloadProgress(int id, ReaderPluginManager.DownloadTask task)
    {
        readerLoading = true;
    }

    @Override
    public void onItemHolderLongClick(View view, int position, EditableViewHolder holder)
    {
    }

    /**
     * Called with true when the shelf turns active: the sync dialog opens, and the H90 statistic
     * is skipped when edit mode was entered from the title bar button (manualRefresh). With false
     * the view is reset and the data manager reloads shelf books, clears update flags and syncs
     * read state.
     */
    public void onShelfActiveChanged(boolean active)
    {
        if (active)
        {
            showSyncDialog();

            if (!manualRefresh)
            {
                StatManager.getInstance().userBehaviorStatistics("H90");
            }
        }
        else
        {
            resetView();
            NovelDataManager.getInstance().getShelfBooks(getUserCpId());
            NovelDataManager.getInstance().clearUpdateFlag(false, getUserCpId());
            NovelDataManager.getInstance().syncReadState(2);
        }
    }

    /**
     * Popups and edit mode are closed before the base class handles back.
     */
    @Override
    public void back(boolean show)
    {
        dismissPopups();
        super.back(show);
    }

    /**
     * Only failure id 3012 with a task shows the download dialog; every failure clears
     * readerLoading first so the next tap does not treat the plugin as still loading.
     */
    @Override
    public void onReaderDownloadFailed(int id, ReaderPluginManager.DownloadTask task)
    {
        readerLoading = false;
        if (id != 3012 || task == null)
        {
            return;
        }

        final NovelContainer host = (NovelContainer) getContainer();
        // Any dialog already shown for this plugin is dismissed before a new download dialog is
        // shown.
        NovelInterfaceImpl.getInstance().sContext.getPluginDialogManager().dismissDialog(task.pluginName);
        NovelInterfaceImpl.getInstance().sContext.getPluginDialogManager().showDownloadDialog(task.pluginName, host,
                new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface di)
            {
                // Cancelling the dialog cancels the reader's download when the reader can still be
                // found by plugin name.
                ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(task.pluginName);
                if (null != reader)
                {
                    reader.cancel();
                }
            }
        }, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface di)
            {
            }
        }, new PluginDialog.Callback()
        {

            @Override
            public void onConfirm(Object[] params)
            {
                ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(task.pluginName);
                if (null != reader)
                {
                    // Without a network only a toast is shown; with one, the download restarts and
                    // the plugin page opens with a bundle naming the shelf as the source.
                    if (!Apn.isNetworkConnected())
                    {
                        TipsToast.show(ResourceUtils.getString(StringRes.no_network), 1);
                    }
                    else
                    {
                        reader.download(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("book_plugin_page_from", "shelfpge");
                        host.showPage(34, bundle, true, null);
                    }
                }
            }

            @Override
            public void onCancel(Object[] params)
            {
                ReaderPlugin reader = ReaderPluginManager.getInstance().getReader(task.pluginName);
                if (null != reader)
                {
                    reader.cancel();
                }
            }

        });
    }

    /**
     * Answers capability queries: 1, 4, 5, 7 and 8 are allowed, 9 follows the shelf
     * configuration's menuEnabled flag, 11 is refused when the boot rotate setting is 3, and 2, 3,
     * 6 and every other value are refused.
     */
    @Override
    public boolean can(int type)
    {
        boolean result = true;
        switch (type)
        {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
                break;
            case 2:
                result = false;
                break;
            case 3:
                result = false;
                break;
            case 6:
                result = false;
                break;
            case 9:
                result = ShelfConfig.get(NovelInterfaceImpl.getInstance().sContext, getUserCpId()).menuEnabled;
                break;
            case 11:
                if (BootSettings.getInstance().getRotate() == 3)
                {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Back is handled by this page only while the list is in edit state 1; back() then leaves edit
     * mode through dismissPopups.
     */
    @Override
    public boolean canGoBack()
    {
        return recyclerView.editState == 1;
    }

    /**
     * Opens the book that was waiting for the plugin, but only when the task carries book info and
     * the page is active; pdf opens as file type 2 and epub as type 3, and any other file type
     * does nothing.
     */
    @Override
    public void onReaderDownloadSuccess(int id, ReaderPluginManager.DownloadTask task)
    {
        readerLoading = false;
        LogUtils.t("NovelShelfPage", "onReaderDownloadSuccess:" + id);
        if (task == null || task.bookInfo == null || !isActive())
        {
            return;
        }

        LogUtils.t("NovelShelfPage", "onReaderDownloadSuccess:" + task.fileType);
        if (task.fileType.equals("pdf"))
        {
            StatManager.getInstance().userBehaviorStatistics("AKH35");
            openBookContent(task.bookInfo, false, 2);
        }
        else if (task.fileType.equals("epub"))
        {
            StatManager.getInstance().userBehaviorStatistics("AKH36");
            openBookContent(task.bookInfo, false, 3);
        }
    }

    /**
     * Detaches the sync helper, banners and most listeners, dismisses the sync dialog and, if a
     * refresh is still running while the shelf container deactivates, queues a deactive report.
     * The offline, reader-plugin and data listeners stay registered until destroy.
     */
    @Override
    public void deactive()
    {
        LogUtils.t("NovelShelfPage", "deactive:");
        StatManager.getInstance().statAction(829);
        if (syncHelper != null)
        {
            syncHelper.onDeactive();
        }
        for (BannerHolder bannerHolder : bannerHolders)
        {
            if (bannerHolder != null)
            {
                bannerHolder.onDeactive();
            }
        }
        AccountManager.getInstance().removeListener(this);
        WindowController.getInstance().removeListener(this);
        NovelInterfaceImpl.getInstance().sContext.getEpubManager().removeListener(this);

        if (syncDialog != null)
        {
            syncDialog.dismiss();
        }

        super.deactive();

        // The report is queued with the current window id in arg1; handleMessage case 4 files it
        // only if the same window is still current when the message runs. For example, queued for
        // window 7, it is filed if window 7 is still current and skipped if window 9 has become
        // current.
        if (parent instanceof NovelShelfContainer)
        {
            int state = recyclerView.getRefreshState();
            boolean deactive = ((NovelContainer) parent).deactivating;
            int id = getBrowserWindowId();
            LogUtils.t("NovelShelfPage", "deactive: list.refreshState=" + state
                    + " parent.deactivating=" + deactive + " windowId=" + id);
            if (state == 1 && deactive)
            {
                handler.obtainMessage(4, id, 0).sendToTarget();
            }
        }
    }

    /**
     * Tears the page down: cancels queued messages, clears the shared RefreshHelper instance if it
     * is this page's helper, removes every listener added elsewhere, releases both banners and
     * ends the load report as "destroy".
     */
    @Override
    public void destroy()
    {
        LogUtils.t("NovelShelfPage", "destroy:");
        // removing the pending deactive report and the delayed init keeps them from firing for a
        // destroyed page.
        handler.removeMessages(4);
        handler.removeMessages(10001);
        if (RefreshHelper.instance == refreshHelper)
        {
            RefreshHelper.instance = null;
        }

        NovelDataManager.getInstance().removeListener((NovelDataListener) this);
        NovelInterfaceImpl.getInstance().sContext.getOfflineManager().removeListener(this);
        ReaderPluginManager.getInstance().removeListener(this);
        WindowController.getInstance().removeListener(this);

        if (syncDialog != null)
        {
            // Clearing the listener keeps a later dismissal of the sync dialog from calling back
            // into this destroyed page.
            syncDialog.setOnDismissListener(null);
        }

        for (BannerHolder bannerHolder : bannerHolders)
        {
            if (bannerHolder != null)
            {
                bannerHolder.release();
            }
        }

        AccountManager.getInstance().removeListener(refreshHelper);

        new NovelLoadReport(6, "" + hashCode()).setResult("1").setAction("destroy").end("0");
    }

    /**
     * Each draw gives RefreshHelper a chance to start its first deferred refresh; after that
     * onDraw does nothing because delayRefresh is false.
     */
    @SuppressLint("WrongCall")
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        refreshHelper.onDraw();
    }

    @Override
    public ShareData getShareBundle()
    {
        // Builds share data with a fixed native shelf address used as both the page and share URL,
        // the shelf share title and fixed source and type codes, tied to this page.
        ShareData shareData = new ShareData(0);
        String url = "http://bookshelf.example/?t=native";
        shareData.setUrl(url);
        shareData.setShareUrl(url);
        shareData.setTitle(ResourceUtils.getString(StringRes.shelf_share_title));
        shareData.setSourceType(100);
        shareData.setShareSource(10000);
        shareData.setShareType(11);
        shareData.setAppType(1001);
        shareData.setPage(this);

        return shareData;
    }

    /**
     * Title and home URL both come from the shelf configuration for the current user cp id.
     */
    @Override
    public String getTitle()
    {
        return ResourceUtils
                .getString(ShelfConfig.get(NovelInterfaceImpl.getInstance().sContext, getUserCpId()).titleResId);
    }

    @Override
    public String getUrl()
    {
        String url = ShelfConfig.get(NovelInterfaceImpl.getInstance().sContext, getUserCpId()).homeUrl;
        return NovelInterfaceImpl.getInstance().sContext.urlManager.buildUrl(url, null);
    }

    /**
     * Offers each message to refreshHelper and then syncHelper, stopping at the first that returns
     * true; only unclaimed messages reach the switch, and unknown codes return false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        for (Handler.Callback callback : new Handler.Callback[] { refreshHelper, syncHelper })
        {
            if (null != callback && callback.handleMessage(msg))
            {
                return true;
            }
        }

        switch (msg.what)
        {
            case 2:
                shelfAdapter.setPictureMode(getNovelContext().settings.getPictureMode());
                break;
            // Message 3 carries either a ready string or a string resource id as an Integer;
            // ShelfMenu uses the Integer form for its delayed sync warning.
            case 3:
                if (msg.obj instanceof String)
                {
                    TipsToast.show((String) msg.obj, 0);
                }
                else if (msg.obj instanceof Integer)
                {
                    TipsToast.showRes(((Integer) msg.obj).intValue(), 0);
                }
                break;
            case 4:
                int active = msg.arg1;
                int current = getBrowserWindowId();
                LogUtils.t("NovelShelfPage", "MSG_REPORT_DEACTIVE windowId=" + active + "->" + current);
                if (active == current)
                {
                    new NovelLoadReport(6, "" + hashCode()).setResult("1").setAction("deactive").end("0");
                }
                break;
            case 5:
                dismissPopups();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * The partner cp id keeps the base class color; every other cp id uses the shelf title color
     * resource.
     */
    @Override
    public int getTitleBarBgColor()
    {
        return getUserCpId() == ShelfConfig.PARTNER_CP_ID ? super.getTitleBarBgColor()
                : ResourceUtils.getColor(ColorRes.shelf_title_bg);
    }

    public Drawable getTitleBarBgDrawable()
    {
        return null;
    }

    public String getPageName()
    {
        return "NovelShelfPage";
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int type, boolean instant)
    {
        return false;
    }

    /**
     * True only while the parent is a shelf container that is running an animation.
     */
    protected boolean isInTransition()
    {
        return parent instanceof NovelShelfContainer && ((NovelContainer) parent).isInAnimation();
    }

    /**
     * Dispatches title bar, bottom bar and sync dialog buttons by view id.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case 100:
                Bundle bundle = new Bundle();
                ((NovelContainer) getContainer()).openPage(NovelInterfaceImpl.PAGE_STORE, bundle, true);
                StatManager.getInstance().statAction(804);
                StatManager.getInstance().userBehaviorStatistics("H16");
                onUiRefresh();
                break;
            // manualRefresh is true only during enterEditMode, so onShelfActiveChanged, if it is
            // called inside that call, can tell the button started it.
            case 101:
                StatManager.getInstance().statAction(803);
                StatManager.getInstance().userBehaviorStatistics("H17");
                manualRefresh = true;
                recyclerView.enterEditMode();
                manualRefresh = false;
                break;
            // After opening the recommend page this case falls through into case 102, which also
            // closes popups and records H19.
            case 108:
                StatManager.getInstance().statAction(806);
                StatManager.getInstance().userBehaviorStatistics("H89");
                bundle = new Bundle();
                bundle.putString("book_url", ShelfConstants.RECOMMEND_URL);
                ((NovelContainer) getContainer()).openPage(NovelInterfaceImpl.PAGE_STORE, bundle, true);
                // falls through
            case 102:
                dismissPopups();
                StatManager.getInstance().userBehaviorStatistics("H19");
                break;
            // The menu object is created once and reused; show() rebuilds its dialog each time.
            case 103:
                StatManager.getInstance().userBehaviorStatistics("H20");
                if (shelfMenu == null)
                {
                    shelfMenu = new ShelfMenu(this);
                }
                shelfMenu.show();
                break;
            case 104:
                // The post-info URL comes from the system config when it is non-empty, otherwise
                // from a default string resource.
                String url = "";
                NovelSysConfig config = NovelInterfaceImpl.getInstance().sContext
                        .getSysConfig();
                if (config != null)
                {
                    url = config.postInfoUrl;
                }
                if (TextUtils.isEmpty(url))
                {
                    url = ResourceUtils.getString(StringRes.post_info_default_url);
                }
                bundle = new Bundle();
                bundle.putString("book_quan_post_info_url", url);
                bundle.putBoolean("book_quan_from_titlebar", false);
                ((NovelContainer) getContainer()).showPage(36, bundle, true, null);
                StatManager.getInstance().userBehaviorStatistics("H15");
                break;
            // togglePictureMode returns the new mode, and 0 records H92 while any other value
            // records H91.
            case 105:
            case 106:
                StatManager.getInstance().statAction(802);
                if (togglePictureMode() == 0)
                {
                    StatManager.getInstance().userBehaviorStatistics("H92");
                }
                else
                {
                    StatManager.getInstance().userBehaviorStatistics("H91");
                }
                break;
            // Leaves edit mode first if active, then goes back in the container if it can,
            // otherwise asks the current browser window to go back when a tab window exists.
            case 109:
                if (canGoBack())
                {
                    back(false);
                }
                if (getContainer().canGoBack())
                {
                    getContainer().back(false);
                }
                else
                {
                    if (TabWindowManager.isCreated())
                    {
                        MainFrame mainframe = TabWindowManager.getInstance()
                                .getCurrentWindow();
                        if (mainframe != null)
                        {
                            mainframe.goBack();
                        }
                    }
                }

                break;
            case 110:
                StatManager.getInstance().userBehaviorStatistics("AKH12");

                // The writing URL falls back to URL manager entry 5 when the config is missing or
                // its writeUrl is empty.
                url = "";
                config = NovelInterfaceImpl.getInstance().sContext.getSysConfig();
                if (config != null)
                {
                    url = config.writeUrl;
                }
                if (TextUtils.isEmpty(url))
                {
                    url = NovelInterfaceImpl.getInstance().sContext.urlManager.getUrl(5);
                }
                bundle = new Bundle();
                bundle.putString("book_url", url);
                bundle.putString("titlebar_left", ResourceUtils.getString(StringRes.novel_shelf));
                bundle.putString("titlebar_mid", ResourceUtils.getString(StringRes.free_writing_title));
                bundle.putString("titlebar_right", "");
                ((NovelContainer) getContainer()).openPage(NovelInterfaceImpl.PAGE_STORE, bundle, true);
                break;
            case SyncDialog.ID_ACTION:
                StatManager.getInstance().userBehaviorStatistics("AKH25");
                // Sharing is capped at 10 books: with 11 checked only a toast is shown and nothing
                // opens.
                if (shelfAdapter.getCheckedItems().size() > 10)
                {
                    TipsToast.showRes(StringRes.share_too_many_books, 0);
                    return;
                }

                // Only books with all-digit ids are collected; a single id with a non-digit
                // character sets cannotShare and blocks the whole share.
                ArrayList<String> bids = new ArrayList<String>();
                boolean cannotShare = false;
                for (NovelBookInfo info : shelfAdapter.getCheckedItems())
                {
                    if (NovelBookInfo.containsNonDigit(info.bookId))
                    {
                        cannotShare = true;
                    }
                    else
                    {
                        bids.add(info.bookId);
                    }
                }

                // a single checked book whose id has a non-digit blocks sharing of the whole selection.
                if (cannotShare)
                {
                    TipsToast.showRes(StringRes.share_local_books_unsupported, 0);
                    return;
                }

                bundle = new Bundle();
                bundle.putStringArrayList("share_bids", bids);
                ((NovelContainer) getContainer()).openPage(33, bundle, true);
                break;
        }
    }

    /**
     * Only the sync dialog's dismissal closes popups and edit mode; other dialogs reporting to
     * this listener are ignored.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (dialog instanceof SyncDialog)
        {
            dismissPopups();
        }
    }

    @Override
    public void onEpubDownload(String bid)
    {
        LogUtils.t("NovelShelfPage", "onEpubDownload:" + bid);
        shelfAdapter.updateBook(bid);
    }

    /**
     * Only a successful process with epub file type 2 triggers a local shelf reload.
     */
    @Override
    public void onEpubProcessFinish(String bid, boolean success, int epubfileType)
    {
        LogUtils.t("NovelShelfPage", "onEpubProcessFinish:" + bid + "," + success + ","
                + epubfileType);
        if (success && epubfileType == 2)
        {
            refreshHelper.refreshData(1);
        }
    }

    /**
     * Images are reloaded before the base class handles the change.
     */
    @Override
    public void onImageLoadConfigChanged()
    {
        shelfAdapter.reloadImages();
        super.onImageLoadConfigChanged();
    }

    @Override
    public void onLoginFailed(int code, String error)
    {
    }

    /**
     * After login the picture mode is re-read, since the settings may differ, and a full refresh
     * (type 3) reloads local data and syncs with the server.
     */
    @Override
    public void onLoginSuccess()
    {
        LogUtils.t("NovelShelfPage", "onLoginSuccess");
        dismissPopups();

        int mode = getNovelContext().settings.getPictureMode();
        shelfAdapter.setPictureMode(mode);

        new NovelLoadReport(6, "" + hashCode()).start(null, 0, getUserCpId())
                .addParam("req_src", getExtras().getString("book_url_channel"));
        refreshHelper.refreshData(3);
    }

    @Override
    public void onOfflineDialogShow(String url, int offlineScrollY, OfflineDialog dialog)
    {
    }

    @Override
    public void onOfflineLoaingViewState(String url, boolean shown)
    {
    }

    @Override
    public void onOfflineRefresh(String bid)
    {
        LogUtils.t("NovelShelfPage", "onOfflineRefresh:" + bid);
        shelfAdapter.updateBook(bid);
    }

    @Override
    public void onOfflineUnsupport(String url, boolean detect)
    {
    }

    /**
     * Builds the title bar and the editable list; the adapter is created here and bound to the
     * list, so updateRefreshState and every adapter call depend on this running first.
     */
    public void initUI()
    {
        LogUtils.t("NovelShelfPage", "initUI +++++++");

        initTitleBar(0, ShelfConfig.get(NovelInterfaceImpl.getInstance().sContext, getUserCpId()).titleBarStyle);
        LogUtils.t("NovelShelfPage", "initUI ....... 50");

        recyclerView = new EditableRecyclerView(getContext(), true, true);
        // Refresh mode, selection mode and the divider are set on the list before the adapter is
        // attached.
        recyclerView.setRefreshMode(2);
        shelfAdapter = new ShelfAdapter(this, recyclerView, getContext());
        recyclerView.setDividerInfo(new EditableRecyclerView.DividerInfo(1, 0, ColorRes.shelf_divider,
                ResourceUtils.getDimensionPixelSize(DimenRes.shelf_divider_height), 0));
        shelfAdapter.setOnItemClickListener((EditableRecyclerAdapter.OnItemClickListener) this);
        shelfAdapter.setPictureMode(getNovelContext().settings.getPictureMode());

        recyclerView.setAdapter(shelfAdapter);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        recyclerView.setOverScrollEnabled(false);
        recyclerView.selectMode = 1;
        recyclerView.setScrollbarShown(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP;

        // The list stops above the bottom bar but overlaps it by the shadow height; for example a
        // 48 px bar with a 4 px shadow gives a 44 px bottom margin.
        params.bottomMargin = barHeight - ResourceUtils.getDimensionPixelSize(DimenRes.shelf_bar_shadow_height);

        addView(recyclerView, params);

        LogUtils.t("NovelShelfPage", "initUI ....... 100");
        onUiInit();

        LogUtils.t("NovelShelfPage", "initUI -------");
    }

    @Override
    public boolean pageDown(boolean modifier)
    {
        return false;
    }

    @Override
    public boolean pageUp(boolean modifier)
    {
        return false;
    }

    /**
     * In edit mode reload only leaves edit mode; otherwise it starts a full refresh unless the
     * list is already refreshing, in which case nothing happens.
     */
    @Override
    public void reload()
    {
        LogUtils.t("NovelShelfPage", "reload:" + recyclerView.editState);
        if (recyclerView.editState == 1)
        {
            dismissPopups();
        }
        else if (!recyclerView.isRefreshing())
        {
            new NovelLoadReport(6, "" + hashCode()).start(null, 0, getUserCpId())
                    .addParam("req_src", getExtras().getString("book_url_channel"));
            refreshHelper.refreshData(3);
            super.reload();
        }
    }

    @Override
    public Picture snapshotVisible(int w, int h, Snapshot.PictureType type, int color)
    {
        return pictureMode ? super.snapshotVisible(w, h, type, color)
                : super.snapshotVisible(w, h, type, color);
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        if (syncDialog != null)
        {
            syncDialog.onSwitchSkin();
        }
    }

    /**
     * Flips picture mode between 0 and 1 as 1 minus the current value (0 gives 1, 1 gives 0),
     * saves the setting and applies it to the adapter.
     */
    public int togglePictureMode()
    {
        NovelSettings info = getNovelContext().settings;
        int dest = 1 - info.getPictureMode();
        info.setPictureMode(dest);
        info.save(true);
        shelfAdapter.setPictureMode(dest);
        return dest;
    }

    /**
     * Returns the current tab window's id, or -1 when there is no tab window manager or no current
     * window.
     */
    int getBrowserWindowId()
    {
        if (TabWindowManager.isCreated())
        {
            MainFrame mainframe = TabWindowManager.getInstance().getCurrentWindow();
            if (mainframe != null)
            {
                return mainframe.getWindowId();
            }
        }

        return -1;
    }

    /**
     * Reloads the shelf list for the current user cp id from the data manager; a null list leaves
     * the adapter's current data as it is, and a non-null one also tells the sync helper that data
     * changed.
     */
    void doDataRefresh()
    {
        LogUtils.t("NovelShelfPage", "doDataRefresh");
        ArrayList<NovelBookInfo> infos = NovelDataManager.getInstance().getShelfBooks(getUserCpId());
        if (null != infos)
        {
            LogUtils.t("NovelShelfPage", "doDataRefresh cpid=" + getUserCpId()
                    + " infos.size=" + infos.size());
            if (shelfAdapter != null)
            {
                shelfAdapter.setData(infos);
            }
            if (syncHelper != null)
            {
                syncHelper.onDataChanged();
            }
        }
    }

    /**
     * Undoes showSyncDialog: resumes gestures and dismisses the sync dialog if it is showing.
     */
    public void resetView()
    {
        BrowserEngine2.getInstance().getEngine().resumeGestures();
        if (syncDialog != null && syncDialog.isShowing())
        {
            syncDialog.dismiss();
        }
        onUiInit();
        requestLayout();
        invalidate();
    }

    /**
     * Safe to call before initUI because both members are null-checked; leaving edit mode is part
     * of dismissing.
     */
    public void dismissPopups()
    {
        if (shelfMenu != null)
        {
            shelfMenu.dismiss();
        }
        if (recyclerView != null)
        {
            recyclerView.exitEditMode();
        }
    }

    /**
     * Schedules shelf refreshes for one page: the first request is deferred 250 ms and later ones
     * run at once unless a deferred one is still queued. It owns handler codes 10001, 10002 and
     * 10004 to 10006 and shows the partner sync prompt when needed.
     */
    static class RefreshHelper implements DialogInterface.OnCancelListener, Handler.Callback,
            View.OnClickListener, AccountManager.AccountLogoutListener
    {
        /**
         * Set by the page constructor; destroy clears it only if it still holds that page's
         * helper.
         */
        private static RefreshHelper instance = null;

        /**
         * True once a page-backed helper has been built; refreshIfPending does nothing until then.
         */
        private static boolean init = false;
        private NovelShelfPage page;
        /**
         * True until the first refreshData call; while set, requests are queued as delayed
         * messages rather than run directly.
         */
        private boolean delayRefresh = true;
        /**
         * Set when a sync fails; while it is set and there is no network, a network refresh only
         * ends the spinner with state 3 instead of starting another sync.
         */
        private boolean reloadWhenLogin = false;
        /**
         * True until the first network refresh runs, and again after login; onActive and
         * refreshIfPending then ask for type 3 (local and network) instead of type 1.
         */
        private boolean fullUpdating = true;

        public RefreshHelper()
        {
            init = false;
        }

        /**
         * delayRefresh is already true here from its initializer, so realInit always runs through
         * message 10001 after 250 ms; any earlier 10001 on the shared handler is removed first.
         */
        public RefreshHelper(NovelShelfPage page)
        {
            this.page = page;
            page.handler.removeMessages(10001);
            if (delayRefresh)
            {
                page.handler.sendEmptyMessageDelayed(10001, 250);
            }
            else
            {
                realInit();
            }
            instance = this;
            init = true;
        }

        /**
         * The instance made here has no page and leaves init false, so refreshIfPending on it does
         * nothing.
         */
        public static RefreshHelper getInstance()
        {
            if (null == instance)
            {
                instance = new RefreshHelper();
            }
            return instance;
        }

        /**
         * Acts only for user cp id 0 with a logged-in account. It counts books imported from the
         * partner cp id, then either toasts the synced count once, shows a one-time prompt, starts
         * a partner sync, or turns the prompt off.
         */
        private void checkAndShowSyncPrompt(boolean forceSyncIfNeeded)
        {
            if (page.getUserCpId() == 0 && AccountManager.getInstance().isLogined())
            {
                int unSyncedBooks = 0;
                ArrayList<NovelBookInfo> list = NovelDataManager.getInstance().getAllBooks();
                for (NovelBookInfo bookInfo : list)
                {
                    if (bookInfo.importSrcCpId == ShelfConfig.PARTNER_CP_ID)
                    {
                        unSyncedBooks++;
                    }
                }

                // When partner sync is already on, the count is toasted only if a check result is
                // pending and the count is non-zero, and the pending result is then cleared.
                if (SettingManager.getInstance().isNovelSynTencentWenxue())
                {
                    if (SettingManager.getInstance().isNovelSynWenxueChecked() && unSyncedBooks != 0)
                    {
                        TipsToast.show(ResourceUtils.formatString(StringRes.wenxue_synced_count,
                                new Object[] { unSyncedBooks }), 0);
                        SettingManager.getInstance().setNovelSynCheckResult(false);
                    }
                }
                else if (SettingManager.getInstance().showTxWenxueSyncPrompt())
                {
                    if (unSyncedBooks > 0)
                    {
                        String contentText = ResourceUtils.formatString(StringRes.wenxue_sync_prompt_message,
                                new Object[] { unSyncedBooks });

                        SyncPromptDialog prompt = new SyncPromptDialog(page.getContext(), null);
                        prompt.title = ResourceUtils.getString(StringRes.wenxue_sync_prompt_title);
                        prompt.message = contentText;
                        prompt.positiveText = ResourceUtils.getString(StringRes.wenxue_sync_prompt_confirm);
                        prompt.negativeText = ResourceUtils.getString(StringRes.wenxue_sync_prompt_cancel);
                        prompt.clickListener = this;
                        prompt.cancelListener = this;
                        prompt.build();
                        prompt.showIn(page.getContainer(), true);
                        // The prompt flag is cleared right after showing, so the prompt appears at
                        // most once however the user answers.
                        SettingManager.getInstance().setNovelShowTxWenxueSyncPrompt(false);
                    }
                    else if (forceSyncIfNeeded)
                    {
                        NovelDataManager.getInstance().startSync(ShelfConfig.PARTNER_CP_ID);
                    }
                    else
                    {
                        SettingManager.getInstance().setNovelShowTxWenxueSyncPrompt(false);
                    }
                }
            }
        }

        /**
         * Bit 0x01 both reloads local data and marks the refresh as manual, which makes the
         * spinner animate; for example type 3 reloads local data and syncs with animation, type 2
         * syncs without animation, and type 0 does nothing.
         */
        private void realRefreshData(int type)
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "realRefreshData(" + type + ") +++++++");
            boolean manual = (type & 0x01) != 0;

            if (type == 0x03 || type == 0x01)
            {
                page.doDataRefresh();
            }

            if (type == 0x03 || type == 0x02)
            {
                fullUpdating = false;
                // Offline after a failure: if the list still shows a spinner and no end message is
                // pending, state 3 is posted 200 ms later through message 10005, carrying the
                // manual flag in arg2.
                if (reloadWhenLogin && !Apn.isNetworkConnected())
                {
                    new NovelLoadReport(6, "" + page.hashCode()).setResult("2");
                    if (page.recyclerView.isRefreshing()
                            && !page.handler.hasMessages(10005))
                    {
                        Message msg = page.handler.obtainMessage(10005, 3,
                                manual ? 1 : 0);
                        page.handler.sendMessageDelayed(msg, 200);
                    }
                }
                else
                {
                    // from here the sync path owns the refresh indicator (state 1) until
                    // onNovelDataCallback reports state 2 or 3.
                    reloadWhenLogin = false;
                    page.updateRefreshState(1, manual);
                    NovelDataManager.getInstance().startSync(page.getUserCpId());
                    checkAndShowSyncPrompt(true);
                }
            }
            LogUtils.t("NovelShelfPage.RefreshHelper", "realRefreshData(" + type + ") -------");
        }

        /**
         * Runs 250 ms after construction through message 10001: subscribes the page to data events
         * and 250 ms later (10006) starts the event center and the preloader.
         */
        private void realInit()
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "realInit +++++++");

            NovelDataManager.getInstance().addListener((NovelDataListener) page);

            page.handler.sendEmptyMessageDelayed(10006, 250);

            LogUtils.t("NovelShelfPage.RefreshHelper", "realInit -------");
        }

        // type bit 0x01 reloads local data, bit 0x02 syncs with the server
        public void refreshData(int type)
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "refreshData(" + type + "), mDelayRefresh:"
                    + delayRefresh);

            // Any pending activation refresh (10004) is cancelled because this request replaces
            // it.
            page.handler.removeMessages(10004);
            if (delayRefresh)
            {
                // The requested type travels in arg1 and is applied by handleMessage case 10002
                // through realRefreshData.
                page.handler.sendMessageDelayed(page.handler.obtainMessage(10002, type, 0), 250);
                delayRefresh = false;
            }
            else
            {
                // while the deferred 10002 is still queued, later requests are dropped, not
                // merged. For example, refreshData(1) followed by refreshData(3) within 250 ms
                // runs only the local reload.
                boolean hasMsg = page.handler.hasMessages(10002);
                LogUtils.t("NovelShelfPage.RefreshHelper", "refreshData hasMsg" + hasMsg);
                if (!hasMsg)
                {
                    realRefreshData(type);
                }
            }
        }

        /**
         * Reacts only to shelf events: a partner-cp event on an active page re-checks the sync
         * prompt, and an event for this page's cp id ends the refresh with state 3 on failure or
         * state 2 on success.
         */
        public void onNovelDataCallback(NovelDataEvent event)
        {
            if (event.type == NovelDataManager.EVENT_SHELF)
            {
                LogUtils.t("NovelShelfPage.RefreshHelper",
                        "onNovelDataCallback(TYPE_NOVEL_SHEF_UI, cpIdArray=" + Arrays.deepToString(event.cpIds)
                                + ", userCpId=" + event.userCpId + ") isActive=" + page.isActive());
                if (page.isActive() && event.userCpId == ShelfConfig.PARTNER_CP_ID)
                {
                    checkAndShowSyncPrompt(false);
                }

                if (event.userCpId == page.getUserCpId())
                {
                    // A failed or empty result ends the spinner with state 3 and sets
                    // reloadWhenLogin, so offline refreshes stop retrying the sync until one
                    // succeeds.
                    if (!event.success || event.data == null)
                    {
                        new NovelLoadReport(6, "" + page.hashCode()).setErrorCode("15");
                        page.updateRefreshState(3, false);
                        reloadWhenLogin = true;
                    }
                    else
                    {
                        LogUtils.t("NovelShelfPage.RefreshHelper",
                                "onNovelDataCallback(TYPE_NOVEL_SHEF_UI, cpIdArray="
                                        + Arrays.deepToString(event.cpIds) + ", userCpId=" + event.userCpId + ")");
                        page.updateRefreshState(2, false);
                        if (event.data instanceof GetShelfDataRsp)
                        {
                            GetShelfDataRsp shelfData = (GetShelfDataRsp) event.data;
                            // Local data is reloaded only when the response has at least one shelf
                            // item and its sync type is not 1; otherwise the spinner just stops.
                            if (shelfData.shelfItems != null && !shelfData.shelfItems.isEmpty()
                                    && shelfData.syncType != 1)
                            {
                                page.doDataRefresh();
                            }
                        }
                    }
                }
            }
        }

        public void refreshIfPending()
        {
            if (init)
            {
                refreshData(fullUpdating ? 0x03 : 0x01);
            }
        }

        /**
         * Before the first refresh, activation asks for a full refresh 750 ms later (10004);
         * afterwards it refreshes at once, fully when fullUpdating is set and locally otherwise.
         */
        public void onActive()
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "onActive: mDelayRefresh=" + delayRefresh);
            if (delayRefresh)
            {
                page.handler.sendEmptyMessageDelayed(10004, 750);
            }
            else
            {
                refreshData(fullUpdating ? 0x03 : 0x01);
            }
        }

        /**
         * The first draw before any refresh request triggers a full refresh, which refreshData
         * defers by 250 ms and which clears delayRefresh so later draws do nothing.
         */
        public void onDraw()
        {
            if (delayRefresh)
            {
                LogUtils.t("NovelShelfPage.RefreshHelper", "onDraw: mDelayRefresh=" + delayRefresh);
                refreshData(0x03);
            }
        }

        /**
         * Codes 10001, 10002 and 10004 are claimed; 10005 and 10006 run their work but return
         * false, so the page's own switch also sees them and, having no case for them, returns
         * false.
         */
        @Override
        public boolean handleMessage(Message msg)
        {
            LogUtils.t("NovelShelfPage.RefreshHelper", "handleMessage:" + msg.what);
            switch (msg.what)
            {
                case 10001:
                    realInit();
                    return true;
                case 10002:
                    realRefreshData(msg.arg1);
                    return true;
                case 10004:
                    refreshData(0x03);
                    return true;
                case 10005:
                    page.updateRefreshState(msg.arg1, msg.arg2 != 0);
                    break;
                case 10006:
                    page.getNovelContext().eventCenter.start();
                    NovelPreloader.getInstance().preload();
                    break;
            }
            return false;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            if (dialog instanceof SyncPromptDialog)
            {
                StatManager.getInstance().userBehaviorStatistics("AKNS2");
            }
        }

        /**
         * Confirming the sync prompt turns partner sync on, reloads local data and toasts how many
         * partner-imported books exist, but only if there is at least one.
         */
        @Override
        public void onClick(View view)
        {
            if (view instanceof SyncPromptDialog)
            {
                SettingManager.getInstance().setBooleanValue("key_novel_is_syn_tencent_wenxue", true);
                page.doDataRefresh();

                int unSyncedBooks = 0;
                ArrayList<NovelBookInfo> list = NovelDataManager.getInstance().getAllBooks();
                for (NovelBookInfo bookInfo : list)
                {
                    if (bookInfo.importSrcCpId == ShelfConfig.PARTNER_CP_ID)
                    {
                        unSyncedBooks++;
                    }
                }
                if (unSyncedBooks > 0)
                {
                    TipsToast.show(ResourceUtils.formatString(StringRes.wenxue_synced_count,
                            new Object[] { unSyncedBooks }), 0);
                }

                StatManager.getInstance().userBehaviorStatistics("AKNS1");
            }
        }

        @Override
        public void onLoginFailed(int code, String error)
        {
        }

        /**
         * Forces the next activation refresh to include a server sync.
         */
        @Override
        public void onLoginSuccess()
        {
            fullUpdating = true;
        }
    }

    /**
     * Shelf menu holding at most one dialog at a time: a reload confirmation when every book has a
     * non-digit id, otherwise a list to reload or delete online books.
     */
    static class ShelfMenu implements DialogInterface.OnDismissListener, View.OnClickListener,
            ItemSelectListener
    {
        final NovelShelfPage page;
        AlertDialog dialog = null;

        public ShelfMenu(NovelShelfPage page)
        {
            this.page = page;
        }

        /**
         * Always drops the dialog reference, even when it was not showing, so show() starts fresh.
         */
        public void dismiss()
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            dialog = null;
        }

        @Override
        public void onItemSelected(int index)
        {
            switch (index)
            {
                // Index 0 reloads local data; index 1 deletes online books; any other index,
                // including cancel, only dismisses.
                case 0:
                    page.reloadData();
                    break;
                case 1:
                    StatManager.getInstance().userBehaviorStatistics("AKH39");
                    // The book list is taken before dismissPopups leaves edit mode.
                    ArrayList<NovelBookInfo> list = page.shelfAdapter.getBooks();
                    page.dismissPopups();
                    boolean hasSync = false;
                    for (NovelBookInfo bookInfo : list)
                    {
                        // Only books whose ids are all digits are removed, from cloud, content
                        // cache, chapter store, epub manager and local data, and the adapter row
                        // is updated for each.
                        if (!NovelBookInfo.containsNonDigit(bookInfo.bookId))
                        {
                            boolean needSave = Boolean.TRUE
                                    .equals(NovelDataManager.getInstance().deleteCloudBook(bookInfo.bookId, 1));
                            NovelContentManager.getInstance().clearContent(bookInfo.bookId, true);
                            NovelChapterStore.getInstance().remove(bookInfo.bookId);
                            NovelInterfaceImpl.getInstance().sContext.getEpubManager()
                                    .deleteBook(bookInfo.bookId);
                            NovelDataManager.getInstance().deleteBook(bookInfo.bookId, true);
                            page.shelfAdapter.updateBook(bookInfo.bookId);
                            if (needSave)
                            {
                                hasSync = true;
                            }
                        }
                    }
                    TipsToast.showRes(StringRes.delete_books_done, 0);
                    // The sync warning is posted as a resource id on the page handler and appears
                    // 2 s after the "done" toast, so the two toasts do not overlap.
                    if (hasSync)
                    {
                        Message msg = page.handler.obtainMessage(3,
                                Integer.valueOf(StringRes.delete_books_sync_warning));
                        page.handler.sendMessageDelayed(msg, 2000);
                    }
                    break;
            }

            dismiss();
        }

        /**
         * Any existing dialog is dismissed first; hasSync is true as soon as one book with an
         * all-digit id is found.
         */
        public void show()
        {
            dismiss();
            boolean hasSync = false;
            for (NovelBookInfo bookInfo : page.shelfAdapter.getBooks())
            {
                if (!NovelBookInfo.containsNonDigit(bookInfo.bookId))
                {
                    hasSync = true;
                    break;
                }
            }
            if (!hasSync)
            {
                DialogBuilder builder = new DialogBuilder();
                builder.setPositiveButton(ResourceUtils.getString(StringRes.shelf_menu_confirm), 2);
                builder.setNegativeButton(ResourceUtils.getString(StringRes.cancel), 3);
                dialog = builder.create();
                if (dialog == null)
                {
                    return;
                }

                dialog.setMessage(ResourceUtils.getString(StringRes.shelf_menu_reload)
                        + ResourceUtils.getString(StringRes.question_mark));
                dialog.setOnButtonClickListener(this);
            }
            else
            {
                String[] items = {
                        ResourceUtils.getString(StringRes.shelf_menu_reload),
                        ResourceUtils.getString(StringRes.shelf_menu_delete_online),
                        ResourceUtils.getString(StringRes.cancel) };
                DialogBuilder dlgBuilder = new DialogBuilder();
                dlgBuilder.setItems(items);
                dlgBuilder.setCancelIndex(items.length - 1);
                DialogWrapper dialogWrapper = dlgBuilder.build();
                if (null == dialogWrapper)
                {
                    return;
                }
                dialogWrapper.setListener((ItemSelectListener) this);
                dialog = dialogWrapper.getDialog();
            }

            if (dialog != null)
            {
                dialog.setOnDismissListener(this);
                dialog.show();
            }
        }

        /**
         * A button with id 100 reloads the shelf, and any button press dismisses the dialog.
         */
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case 100:
                    page.reloadData();
                    break;
            }

            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            this.dialog = null;
        }
    }

    /**
     * Manages one banner slot of the given type with its own main-looper handler; a check (message
     * 12001) runs 250 ms after construction, on activation, 500 ms after a banner click, and at
     * once when the banner manager reports a change for this type.
     */
    class BannerHolder implements DialogInterface.OnDismissListener, Handler.Callback, View.OnClickListener,
            BannerManager.BannerListener
    {
        Object bannerUi = null;
        /**
         * Elapsed-realtime stamp of the last activation; a dialog banner is shown only if it is
         * ready within 500 ms of this stamp.
         */
        long lastShowTime = 0;
        /**
         * Elapsed-realtime time before which a dialog banner is not re-checked; Long.MAX_VALUE
         * while one is showing, and one hour ahead after it is dismissed.
         */
        long suppressUntil = 0;
        int bannerType;
        Handler handler;

        public BannerHolder(int bannerType)
        {
            this.bannerType = bannerType;
            this.handler = new Handler(Looper.getMainLooper(), this);
            getNovelContext().getBannerManager().addListener(this);
            handler.sendEmptyMessageDelayed(12001, 250);
        }

        /**
         * Only unregisters from the banner manager; messages already queued on this holder's
         * handler are not removed here.
         */
        public void release()
        {
            getNovelContext().getBannerManager().removeListener(this);
        }

        @Override
        public void onBannerChanged(int type)
        {
            // Changes for the other banner type are ignored; a pending delayed check is cancelled
            // and replaced by an immediate one that may rebuild a header banner.
            if (type == bannerType)
            {
                handler.removeMessages(12001);
                checkAndShowBanner(true);
            }
        }

        /**
         * Does nothing when banners are disabled for the user cp id. When the manager says no
         * banner is needed it removes any header banner; otherwise it builds one, skipping a
         * dialog banner that already exists or is suppressed, and rebuilding an existing header
         * banner only when menuClick is true.
         */
        public void checkAndShowBanner(boolean menuClick)
        {
            ShelfConfig opts = ShelfConfig.get(getNovelContext(), getUserCpId());
            if (opts.bannerEnabled)
            {
                if (!getNovelContext().getBannerManager().needShow(bannerType))
                {
                    LogUtils.t("NovelShelfPage.BannerLogic", "[" + bannerType
                            + "] checkAndShowBanner() needShow=false");
                    if (bannerType == BannerManager.TYPE_HEADER)
                    {
                        shelfAdapter.setHeaderView(null);
                        if (bannerUi instanceof BannerView)
                        {
                            ((BannerView) bannerUi).removeClickListener(this);
                        }
                    }
                    bannerUi = null;
                }
                else
                {
                    LogUtils.t("NovelShelfPage.BannerLogic",
                            "[" + bannerType + "] checkAndShowBanner(" + menuClick + ") mBannerUI="
                                    + (bannerUi == null ? null : bannerUi.getClass().getSimpleName()));
                    if (bannerType == BannerManager.TYPE_DIALOG)
                    {
                        if (bannerUi != null)
                        {
                            return;
                        }

                        // Example: dismissed at elapsed 5000000 ms, suppressUntil becomes 8600000
                        // ms and checks until then return here.
                        if (SystemClock.elapsedRealtime() <= suppressUntil)
                        {
                            LogUtils.t("NovelShelfPage.BannerLogic", "[" + bannerType
                                    + "] checkAndShowBanner "
                                    + (suppressUntil - SystemClock.elapsedRealtime()) / 1000
                                    + " later");
                            return;
                        }
                    }
                    else if (bannerUi != null)
                    {
                        if (!menuClick)
                        {
                            return;
                        }
                        if (bannerUi instanceof BannerView)
                        {
                            ((BannerView) bannerUi).removeClickListener(this);
                        }
                    }

                    bannerUi = getNovelContext().getBannerManager().createBanner(NovelShelfPage.this, bannerType);
                    LogUtils.t(
                            "NovelShelfPage.BannerLogic",
                            "[" + bannerType + "] checkAndShowBanner mBannerUI="
                                    + (bannerUi == null ? null
                                            : bannerUi.getClass().getSimpleName()));
                    // A view banner goes into the adapter's header and reports clicks to this
                    // holder.
                    if (bannerUi instanceof BannerView)
                    {
                        BannerView banner = (BannerView) bannerUi;
                        banner.addClickListener(this);
                        shelfAdapter.setBanner(banner);
                    }
                    else
                    {
                        // A dialog banner is shown only if the page is active, less than 500 ms
                        // have passed since onActive, and the current window holds no book. For
                        // example, with onActive at 100000 ms a banner ready at 100120 ms shows,
                        // while one ready at 100700 ms is dropped.
                        long delay = SystemClock.elapsedRealtime() - lastShowTime;
                        if (bannerUi instanceof Dialog && isActive()
                                && delay < 500
                                && !getNovelContext().getWindowRecord().windowBooks
                                        .containsKey(getBrowserWindowId()))
                        {
                            Dialog dialog = (Dialog) bannerUi;
                            dialog.show();
                            dialog.setOnDismissListener(this);
                            // No further checks create a dialog until onDismiss replaces this with
                            // a one-hour suppression.
                            suppressUntil = Long.MAX_VALUE;
                        }
                        else
                        {
                            LogUtils.t("NovelShelfPage.BannerLogic", "[" + bannerType
                                    + "] checkAndShowBanner page not active or timeout. active="
                                    + isActive() + " delay=" + delay);
                            bannerUi = null;
                        }
                    }
                }
            }
        }

        /**
         * A dialog hidden by onDeactive is shown again; otherwise a check is queued unless one is
         * already pending.
         */
        public void onActive()
        {
            LogUtils.t("NovelShelfPage.BannerLogic",
                    "[" + bannerType + "] onActive");
            lastShowTime = SystemClock.elapsedRealtime();
            if (bannerUi instanceof Dialog)
            {
                ((Dialog) bannerUi).show();
            }
            else if (!handler.hasMessages(12001))
            {
                handler.sendEmptyMessage(12001);
            }
        }

        /**
         * The dialog is hidden rather than dismissed, so bannerUi and the suppression stay in
         * place and onActive can show it again.
         */
        public void onDeactive()
        {
            if (bannerUi instanceof Dialog)
            {
                Dialog dialog = (Dialog) bannerUi;
                if (dialog.isShowing())
                {
                    dialog.hide();
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            boolean result = false;
            switch (msg.what)
            {
                case 12001:
                    checkAndShowBanner(false);
                    result = true;
                    break;
            }
            return result;
        }

        /**
         * A banner click schedules a check 500 ms later with menuClick false, which keeps an
         * existing header banner unless the manager no longer needs it shown.
         */
        @Override
        public void onClick(View view)
        {
            handler.removeMessages(12001);
            handler.sendEmptyMessageDelayed(12001, 500);
        }

        /**
         * The dismiss listener is cleared first, then the slot is emptied and the dialog banner is
         * held back for one hour.
         */
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (dialog instanceof Dialog)
            {
                ((Dialog) dialog).setOnDismissListener(null);
            }
            bannerUi = null;
            // show the dialog banner again at the earliest one hour later
            suppressUntil = SystemClock.elapsedRealtime() + 3600000;
        }
    }

    /**
     * Listener for the option dialog built by showOptionsDialog; it reads and clears the page's
     * optionDialog and click throttle.
     */
    class DialogCallback implements DialogInterface.OnDismissListener, ItemSelectListener
    {
        @Override
        public void onItemSelected(int index)
        {
            // Item indices are offset by 100, so index 100 opens the store page; any selection
            // then dismisses the dialog.
            switch (index - 100)
            {
                case 0:
                    StatManager.getInstance().userBehaviorStatistics("AKH38");
                    ((NovelContainer) getContainer()).openPage(NovelInterfaceImpl.PAGE_STORE, null, true);
                    break;
            }
            if (optionDialog != null)
            {
                optionDialog.dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Clears the dialog so showOptionsDialog builds a new one, and resets the click
            // throttle so the next book tap is not dropped.
            optionDialog = null;
            lastItemClickTime = 0;
        }
    }
}
