/*
 * Runs an EPUB book inside the plugin reader, moving from reader creation through file processing,
 * optional pay-status and decryption-key requests, and finally opening a chapter. Reader creation
 * runs on a worker thread. Its result, and every network callback, is turned into a numbered
 * message on the main-thread handler, so handleMessage is where each step is decided. The flags
 * canDisplay, payChecked and logined, along with the stored EPUB key, decide which branch message
 * 22 takes. Reader callbacks keep the chapter list, the current serial id and the font choice in
 * sync, and they show or hide the annotation and image menus. A delayed integrity check can remove
 * a damaged book and close the reading window.
 */
package com.tencent.mtt.external.novel.afterread;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.resources.IntegerRes;
import com.tencent.mtt.external.resources.StringRes;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.data.EpubManager;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.epub.NovelCallbackListener;
import com.tencent.mtt.external.novel.base.model.BookLoadInfo;
import com.tencent.mtt.external.novel.base.model.BookFileInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.base.stat.StatBuilder;
import com.tencent.mtt.external.novel.base.stat.sender.StatSender;
import com.tencent.mtt.external.novel.base.chapter.ChapterUtils;
import com.tencent.mtt.external.novel.base.chapter.PathUtils;
import com.tencent.mtt.external.novel.engine.EpubFileChecker;
import com.tencent.mtt.external.novel.engine.EpubFileManager;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.engine.NovelPayFlow;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.stat.NovelAfterReadStatBuilder;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as listener on the EPUB processor, the data manager and the account manager,
 * and as the Handler.Callback of its own handler, so all of these events arrive in the methods
 * below.
 */
public class NovelContentEpubPage extends NovelContentPage implements Handler.Callback, AccountManager.AccountLogoutListener,
        NovelDataListener, NovelCallbackListener, EpubManager.EpubListener, NovelContentPage.ReaderActionListener, NovelPayFlow.PayListener
{
    /**
     * Bound to the main looper in registerListeners and used by the worker threads to get results
     * back onto the UI thread. It is null until registerListeners has run.
     */
    public Handler handler = null;
    /**
     * Set the first time the reader reports that it can display (action 12). Until then, chapter
     * changes and download progress also record the AKH61 or AKH62 statistics.
     */
    private boolean canDisplay = false;
    /**
     * Time in milliseconds of the last accepted purchase click. Zero means no click has been
     * accepted yet, so the first click always passes the one-second debounce.
     */
    private long lastPurchaseClickTime = 0;
    /**
     * Set once the pay-info reply (cmd 342) has arrived, whatever its outcome. Message 22 then
     * stops requesting pay info again, which keeps 22 and the pay callback from looping.
     */
    private boolean payChecked = false;
    /**
     * Set by onLoginSuccess. It makes the pay-info callback post message 24, which goes straight
     * on to open a chapter, rather than 22, which re-runs the whole load decision.
     */
    private boolean logined = false;

    public NovelContentEpubPage(Context context,
                                android.widget.FrameLayout.LayoutParams frameparams, ContainerPage titlebar, Bundle args)
    {
        super(context, frameparams, titlebar, args);
        LogUtils.t("NovelContentEpubPage", "create:" + System.currentTimeMillis());
        initArguments(args);
    }

    @Override
    protected int getFileType()
    {
        // Same file-type value that putBookExtras writes under book_file_type.
        return 3;
    }

    @Override
    protected void registerListeners()
    {
        // The handler must exist before any listener can fire, because the callbacks below post
        // messages to it. That is why it is created first.
        handler = new Handler(Looper.getMainLooper(), this);
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().addListener(this);
        NovelDataManager.getInstance().addListener((NovelDataListener) this);
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void initChapterData()
    {
        LogUtils.t("NovelContentEpubPage", "initChapterData:" + bookInfo.chapterCount);
    }

    /**
     * The parameters are used as named in the log line. The third argument acts as a type that
     * must be 0, and the second as an action that must be 1 or 3. The float chapter is truncated,
     * so 4.7 becomes serial 4.
     */
    public void onChapterChanged(float curChapter, int chapterCount,
                                 int curPage)
    {
        LogUtils.t("NovelContentEpubPage", "curChapter:" + curChapter
                + ", action:" + chapterCount + ", type:" + curPage);
        if (curPage != 0)
            return;
        // Reopens the chapter at offset 0 only when the truncated serial differs from the current
        // one, so a repeated report for the same chapter does nothing.
        if ((chapterCount == 1 || chapterCount == 3)
                && bookInfo.getCurrentSerialId() != (int) curChapter)
        {
            bookInfo.setCurrentSerialId((int) curChapter);
            openChapter(0);
        }
        return;
    }

    @Override
    public void onPurchaseClick(Bundle bundle)
    {
        if (bundle == null)
            return;
        LogUtils.t("NovelContentEpubPage", "onPurchaseClick bundle" + bundle);
        final long currentTime = System.currentTimeMillis();
        // Debounce: with an accepted click at 5000 ms, a click at 5600 is dropped because the gap
        // of 600 is under 1000. A click at 6100 passes because the gap is 1100. A dropped click
        // does not move the timestamp.
        if (lastPurchaseClickTime == 0
                || currentTime - lastPurchaseClickTime >= 1000)
        {
            lastPurchaseClickTime = currentTime;
        } else
        {
            return;
        }
        // ViewTag comes as a string and is parsed as a decimal int. Tag 0 opens a separate
        // purchase window instead of starting a pay flow.
        int viewTag = Integer.parseInt(bundle.getString("ViewTag"));
        if (viewTag == 0)
        {
            Bundle bundle_novel_purchase_page = new Bundle();
            bundle_novel_purchase_page.putInt(ResourceUtils.getString(StringRes.novel_purchase_key_from),
                    ResourceUtils.getInteger(IntegerRes.novel_purchase_from_content));
            bundle_novel_purchase_page.putBoolean(ResourceUtils.getString(StringRes.novel_purchase_key_add_shelf),
                    false);
            FunctionWindowManager.getInstance()
                    .startFunctionWindow(
                            106,
                            bundle_novel_purchase_page);
            StatManager.getInstance().userBehaviorStatistics(
                    "AKN1");
            return;
        }
        // For tags other than 0 to 3, the PayParam keeps whatever defaults its constructor gives
        // before startPay.
        NovelPayFlow.PayParam info = new NovelPayFlow.PayParam(bookInfo, bookInfo.payInfo);
        // A positive SerialId in the bundle targets that chapter. Zero or a missing key falls back
        // to the current serial id.
        int jumpIndex = bundle.getInt("SerialId");
        switch (viewTag)
        {
            case 1:
                info.type = 1;
                info.batchEnabled = false;
                if (jumpIndex > 0)
                {
                    // Single-chapter payment: serialId and startSerial are both set to the target
                    // chapter, and batch mode is turned off.
                    info.serialId = info.startSerial = jumpIndex;
                } else
                {
                    info.serialId = info.startSerial = bookInfo.getCurrentSerialId();
                }
                ChapterInfo chapterInfo = NovelDataManager
                        .getInstance().getChapterInfo(bookInfo.bookId, info.startSerial);
                LogUtils.t("NovelContentEpubPage", "chapterInfo:" + chapterInfo);
                // The stored chapter id is copied only when it is positive, so the PayParam
                // default stays for chapters without a server id.
                if (chapterInfo.chapterId > 0)
                {
                    info.chapterId = chapterInfo.chapterId;
                }
                break;
            case 2:
                info.type = 3;
                info.batchEnabled = false;
                if (jumpIndex > 0)
                {
                    info.serialId = jumpIndex;
                } else
                {
                    info.serialId = bookInfo.getCurrentSerialId();
                }
                break;
            case 3:
                // Tag 3 sets type 2 with confirmation turned off and leaves the serial fields
                // untouched.
                info.type = 2;
                info.confirmEnabled = false;
                break;
        }
        LogUtils.t("NovelContentEpubPage", "payParam:" + info);
        NovelPayFlow payHistory = new NovelPayFlow(getNovelContext());
        // Results come back through the onPayResult overloads, because this page is passed as the
        // listener.
        payHistory.startPay(info, getHostContainer(), this);
    }

    @Override
    public void callbackAction(int action, Object args, Object windows)
    {
        // The base class handles the action first. The cases below add EPUB-specific handling on
        // top.
        super.callbackAction(action, args, windows);
        Rect rect;
        switch (action)
        {
            case 10:

                // Handled as NOTIFY_CHAPTERCHANGE. The argument is turned into a string and
                // parsed, so it may arrive as an Integer or a String. With chapterCount 20, a
                // value of 0 or 21 is ignored.
                int mNum = Integer.parseInt(String.valueOf(args));
                LogUtils.t("NovelContentEpubPage",
                        "IReaderCallbackListener.NOTIFY_CHAPTERCHANGE:" + mNum);
                if (mNum < 1 || mNum > bookInfo.chapterCount)
                {
                    return;
                }
                // The current and read serial ids both move to the reported chapter, and the
                // offline-read report is sent for every accepted change.
                bookInfo.setCurrentSerialId(mNum);
                bookInfo.setReadSerialId(mNum);
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + mNum)
                        .setChapter(bookInfo.bookId, mNum).commit("1");
                reportOfflineRead();
                if (!canDisplay)
                {
                    StatManager.getInstance().userBehaviorStatistics("AKH61");
                }
                break;

            case 35:

                LogUtils.t("NovelContentEpubPage",
                        "callbackAction NOTIFY_MENUPARSERED:" + args);
                if (args == null)
                    return;
                // Handled as NOTIFY_MENUPARSERED. The raw table of contents is parsed into chapter
                // entries, and their titles and anchors are merged into the stored chapter list.
                ArrayList catalogList = (ArrayList) args;
                LogUtils.t("NovelContentEpubPage",
                        "callbackAction NOTIFY_MENUPARSERED:" + catalogList.size());
                ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
                ChapterUtils.parseMenu(bookInfo.bookId, catalogList, chapterList, 0, 0, 0);

                ArrayList<ChapterInfo> mChapList = NovelDataManager
                        .getInstance().getChapterList(bookInfo.bookId);
                int size = mChapList.size();
                // The list index i is matched against each parsed entry's serialId. A parsed entry
                // with serialId 3 updates mChapList.get(3) and marks it inMenu. Stored chapters
                // with no matching entry keep their titles and stay out of the menu.
                for (int i = 0; i < size; i++)
                {
                    for (ChapterInfo d : chapterList)
                    {
                        if (i == d.serialId)
                        {
                            ChapterInfo chapter = mChapList.get(i);
                            chapter.title = d.title;
                            chapter.menuAnchor = d.menuAnchor;
                            chapter.inMenu = true;
                            break;
                        }
                    }
                }
                LogUtils.t("NovelContentEpubPage",
                        "callbackAction NOTIFY_MENUPARSERED:" + mChapList.size());
                // The merged list is saved back under the same book id. Only chapters marked
                // inMenu here are stops for gotoNextChapter and gotoPrevChapter.
                NovelDataManager.getInstance().saveChapterList(
                        bookInfo.bookId, mChapList, false, true);

                break;

            case 15:

                LogUtils.t("NovelContentEpubPage",
                        "NOTIFY_NEEDCACHECHAPTER args=" + args + ", bookInfo:" + bookInfo);
                // Chapter caching is handed off entirely to ChapterUtils, together with the raw
                // arguments.
                ChapterUtils.cacheChapter(action, args, windows, bookInfo, NovelInterfaceImpl
                        .getInstance().sContext);
                break;

            case 12:

                LogUtils.t("NovelContentEpubPage",
                        "callbackAction NOTIFY_CANDISPLAY:" + canDisplay);
                // Handled as NOTIFY_CANDISPLAY. The stat is committed on every report, but the
                // setup below runs only on the first one.
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).commit("1");
                if (!canDisplay)
                {
                    canDisplay = true;
                    StatManager.getInstance().userBehaviorStatistics("AKH61");
                    // For a local book this also pulls title, author and cover from the file. It
                    // then sets the chapter count, which buildChapterList needs on the next line.
                    loadBookInfo(mLocalNovel);
                    if (NovelDataManager.getInstance().getChapterList(bookInfo.bookId)
                            .size() <= 0)
                    {
                        // Placeholder chapters are created only when nothing is stored yet, so a
                        // list already merged from the menu is not overwritten.
                        buildChapterList();
                    }
                    reader.doAction(46, null,
                            null);
                }
                break;
            case 6:
                LogUtils.t("NovelContentEpubPage",
                        "IReaderCallbackListener.NOTIFY_CHANGEPAGE");
                // With -1, the page index is recomputed by the base class. This page passes no
                // explicit value.
                updatePageIndex(-1);
                break;
            case 25:
                // A new extension view is created on each request and handed to the reader only if
                // the reader exists.
                readerExtensionView = new NovelReaderExtensionView(getContext(), this);
                if (reader != null)
                {
                    reader.doAction(35, readerExtensionView, null);
                }
                break;
            case 45:

                Bundle input = (Bundle) args;
                Bundle output = (Bundle) windows;
                // Font lookup: if the user has selected a font (first entry non-empty), its path,
                // looked up by the second entry, is used. Otherwise the book's FontFamily list
                // decides.
                String[] fontTypes = NovelInterfaceImpl.getInstance().sContext
                        .fontManager.getSelectedFont();
                if (!TextUtils.isEmpty(fontTypes[0]))
                {
                    String fontName = NovelInterfaceImpl.getInstance().sContext.fontManager
                            .getFontPath(fontTypes[1]);
                    output.putString("Typeface", fontName);
                } else
                {
                    String font = "";
                    if (input.containsKey("FontFamily"))
                    {
                        font = input.getString("FontFamily");
                    }
                    // With no FontFamily in the input, no Typeface is written and the reader keeps
                    // its own font.
                    if (TextUtils.isEmpty(font))
                    {
                        break;
                    }
                    // Each comma-separated family is checked by substring against three
                    // characters, each mapped to a bundled font id. If several entries match, the
                    // last one wins, because each match overwrites Typeface.
                    String[] fonts = font.split(",");
                    for (String f : fonts)
                    {
                        if (f.contains("楷"))
                        {
                            String fontName = NovelInterfaceImpl
                                    .getInstance()
                                    .sContext
                                    .fontManager
                                    .getFontPath("com.tentcent.qb.font.fangzhengxinkaiti");
                            output.putString("Typeface", fontName);
                        } else if (f.contains("宋"))
                        {
                            String fontName = NovelInterfaceImpl
                                    .getInstance()
                                    .sContext
                                    .fontManager
                                    .getFontPath("com.tentcent.qb.font.fangzhengxinsongti");
                            output.putString("Typeface", fontName);
                        } else if (f.contains("黑"))
                        {
                            String fontName = NovelInterfaceImpl
                                    .getInstance()
                                    .sContext
                                    .fontManager
                                    .getFontPath("com.tentcent.qb.font.founder");
                            output.putString("Typeface", fontName);

                        }
                    }
                }
                break;

            case 46:
                Bundle annotationBundle = (Bundle) args;
                // The annotation bounds come as four ints named left, top, right and bottom. The
                // image variant below uses X and Y for its left and top edges instead.
                rect = new Rect(annotationBundle.getInt("left"),
                        annotationBundle.getInt("top"),
                        annotationBundle.getInt("right"),
                        annotationBundle.getInt("bottom"));
                String content = annotationBundle
                        .getString("Annotation");
                LogUtils.t(
                        "NovelContentEpubPage",
                        "select annotation Rect:" + rect
                                + ", content:" + content);
                showAnnotationMenu(rect, content);
                break;
            case 47:
                LogUtils.t("NovelContentEpubPage", "HIDE_ANNOTATION_VIEW");
                hideAnnotationMenu();
                break;
            case 48:
                LogUtils.t("NovelContentEpubPage", "SHOW_BITMAP_MENU");
                // The arguments for showing the image menu are an array holding the geometry
                // Bundle at index 0 and the Bitmap at index 1.
                Object[] args1 = (Object[]) args;
                Bundle bitmapBundle = (Bundle) args1[0];
                rect = new Rect(bitmapBundle.getInt("X"),
                        bitmapBundle.getInt("Y"),
                        bitmapBundle.getInt("right"),
                        bitmapBundle.getInt("bottom"));
                String bitmapContent = bitmapBundle.getString("Src");
                LogUtils.t(
                        "NovelContentEpubPage",
                        "select bitmap Rect:" + rect
                                + ", content:" + bitmapContent);
                showBitmapMenu(rect, bitmapContent, (Bitmap) args1[1]);
                break;
            case 49:
                LogUtils.t("NovelContentEpubPage", "HIDE_BITMAP_MENU");
                hideBitmapMenu();
                break;

        }
        return;
    }

    /**
     * Builds a numbered placeholder for each chapter, from 1 to chapterCount, with chapterId equal
     * to the serial. It is used when the file has no stored list, for example before the menu has
     * been parsed. A count of 0 saves an empty list.
     */
    private void buildChapterList()
    {
        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();
        for (int i = 1; i <= bookInfo.chapterCount; i++)
        {
            ChapterInfo chapterInfo = new ChapterInfo();
            chapterInfo.bookId = bookInfo.bookId;
            chapterInfo.serialId = i;
            chapterInfo.title = "第" + i + "章";
            chapterInfo.chapterId = i;
            chapterInfo.status = 0;
            chapterInfo.isLocal = true;
            list.add(chapterInfo);
        }
        NovelDataManager.getInstance().saveChapterList(bookInfo.bookId, list,
                false, false);
    }

    @Override
    public void onShowDelayed(Bundle extras)
    {
        super.onShowDelayed(extras);
        // Schedules the file integrity check, message 28, three seconds after the page is shown.
        // destroy clears it if the page closes first.
        handler.sendEmptyMessageDelayed(28, 3000);
    }

    @Override
    public void onReaderReady(Bundle extras, Object errorMsg)
    {
        super.onReaderReady(extras, errorMsg);

        // If the base class has already produced a reader, the load chain starts right away.
        // Otherwise initReaderAndNovelData is left to other callers.
        if (reader != null)
        {
            initReaderAndNovelData();
        }

        if (NovelDataManager.getInstance()
                .getChapterList(bookInfo.bookId).size() <= 0)
        {
            // Same placeholder fallback as the first display notification, followed by the same
            // reader action 46.
            buildChapterList();
            if (reader != null)
            {
                reader.doAction(46,
                        null, null);
            }
        }
    }

    private void hideBitmapMenu()
    {
        // Hiding passes style 0. The show paths pass 9 for the image menu and 8 for the annotation
        // menu.
        setMenuVisible(bitmapMenu, false, (byte) 0);
    }

    private void hideAnnotationMenu()
    {
        setMenuVisible(annotationMenu, false, (byte) 0);
    }

    private void showBitmapMenu(Rect rect, String src, Bitmap bitmap)
    {
        StatManager.getInstance().statEvent(852);
        StatManager.getInstance().userBehaviorStatistics("AKH65");
        // The menu is created once and reused. Its button ids, 997 for view and 996 for save, are
        // the ones onClick switches on.
        if (bitmapMenu == null)
        {
            bitmapMenu = new ImageMenu(
                    getContext(),
                    ResourceUtils.getString(StringRes.novel_view_image),
                    997, ResourceUtils
                    .getString(StringRes.novel_save_image),
                    996);
            bitmapMenu.setMenuListener(this);
        }
        // The bitmap is stored on the menu so the later view or save click can reach it.
        bitmapMenu.bitmap = bitmap;
        bitmapMenu.show(this, rect, src, true);
        setMenuVisible(bitmapMenu, true,
                (byte) 9);
        StatManager.getInstance().userBehaviorStatistics(
                "AHNG700_novel");
    }

    private void showAnnotationMenu(Rect rect, String content)
    {
        StatManager.getInstance().userBehaviorStatistics("AKH68");
        if (annotationMenu == null)
        {
            annotationMenu = new AnnotationMenu(
                    getContext());
            annotationMenu.setMenuListener(this);
        }
        annotationMenu.show(this, rect, content);
        setMenuVisible(annotationMenu, true,
                (byte) 8);

    }

    @Override
    protected void initReaderAndNovelData()
    {
        LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData myReader:"
                + this.reader);
        // The same stat key, bookId-serial, is rebuilt in most methods here so every log line for
        // one reading session is grouped.
        final StatBuilder statBuilder = new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())
                .setChapter(bookInfo.bookId, bookInfo.getCurrentSerialId());
        statBuilder.getSender().log(1, new Object[]{reader != null});
        if (this.reader == null)
        {
            // Reader creation runs off the UI thread. Success is reported only by posting message
            // 4, so the rest of the flow always resumes on the main looper.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 1:");
                    // Gives this worker thread a Looper, so any Handler created while createReader
                    // runs on it has a queue to bind to.
                    Looper.prepare();
                    try
                    {
                        createReader();
                    } catch (Exception e)
                    {
                        LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData e:" + StatManager.getThrowableInfo(e));
                    }
                    LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 2:" + reader);
                    if (reader != null)
                    {
                        handler.sendEmptyMessage(4);
                    } else
                    {
                        statBuilder.setFailCode("10").commit("0");
                        StatManager.getInstance().userBehaviorStatistics("AKH62");
                    }
                }
            }, "initReaderAndNovelData").start();
        } else
        {
            LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 1.1:");
            // With the reader already present, it skips straight to the epub check in message 4.
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    protected void afterReaderLoad(BookLoadInfo bookFile, int progress, Boolean tocBuilded)
    {
        LogUtils.t("NovelContentEpubPage", "afterReaderLoad +++++++"
                + this.pendingOpenFlag + "," + progress + "," + this.reader);
        // Does nothing without a reader, so a call from message 22 before creation finishes opens
        // nothing.
        if (reader != null)
        {
            super.afterReaderLoad(bookFile, progress, tocBuilded);
            BrowserSettingHelper bsh = BrowserSettingHelper.getInstance();

            reader.setNightMode(bsh.isNightMode());

            // A pending flag of 1 resumes at the saved readOffset, and any other value opens at
            // offset 0. The flag is cleared afterwards so later loads start at the chapter
            // beginning.
            openChapter(pendingOpenFlag == 1 ? bookInfo.readOffset : 0);
            this.pendingOpenFlag = 0;
            LogUtils.t("NovelContentEpubPage",
                    "afterReaderLoad ------- openFile end");
        }
    }

    /**
     * Queries the reader with action 47. The out bundle always gives ChapterCount, and gives
     * Title, Author and Cover only when loadExt asks for them. Empty values leave the existing
     * fields unchanged.
     */
    private void loadBookInfo(boolean loadExt)
    {
        final Bundle in = new Bundle();
        final Bundle out = new Bundle();
        in.putBoolean("GetCover", loadExt);
        reader.doAction(47, in, out);
        int chapCount = out.getInt("ChapterCount");
        String title = "";
        String author = "";
        String cover = "";
        if (loadExt)
        {
            title = out.getString("Title");
            author = out.getString("Author");
            cover = out.getString("Cover");
        }
        if (!TextUtils.isEmpty(title))
            bookInfo.title = title;
        if (!TextUtils.isEmpty(author))
            bookInfo.author = author;
        if (!TextUtils.isEmpty(cover))
            bookInfo.coverUrl = cover;
        // chapterCount, serialCount and lastSerialId are all set to the file's count. A file
        // reporting 12 chapters makes all three 12.
        bookInfo.chapterCount = chapCount;
        bookInfo.serialCount = chapCount;
        bookInfo.lastSerialId = chapCount;

        NovelBookInfo novelBookInfo = NovelDataManager
                .getInstance().getBookInfo(bookInfo, 2, 0);
        LogUtils.t("NovelContentEpubPage",
                "NOTIFY_MENUPARSERED info:" + novelBookInfo);
        if (novelBookInfo != null)
        {
            // The stored shelf record is updated through a copy with the same overrides, rather
            // than by changing the in-memory bookInfo object.
            NovelBookInfo tmp = new NovelBookInfo();
            tmp.copyFrom(novelBookInfo);
            tmp.chapterCount = chapCount;
            tmp.serialCount = chapCount;
            tmp.lastSerialId = chapCount;
            if (!TextUtils.isEmpty(title))
                tmp.title = title;
            if (!TextUtils.isEmpty(author))
                tmp.author = author;
            if (!TextUtils.isEmpty(cover))
                tmp.coverUrl = cover;
            NovelDataManager.getInstance().updateBookInfo(tmp);
            BookFileInfo c = EpubFileManager.getInstance().getCacheInfo(bookInfo.bookId);
            // Cached file metadata is patched only for a completely downloaded file whose counts
            // are still zero or negative. Valid counts already stored are kept.
            if (c != null && c.state == BookFileInfo.STATE_COMPLETE)
            {
                if (c.maxSerialId <= 0 || c.chapterCount <= 0)
                {
                    c.chapterCount = chapCount;
                    c.maxSerialId = chapCount;
                    EpubFileManager.getInstance().saveCacheInfo(c);
                }
            }
        }

    }

    private void openChapter(int offset)
    {
        // Logs the open offset and sends the offline-read report before ChapterUtils opens the
        // current serial. The read serial is then set to the current one.
        new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).setChapter(
                bookInfo.bookId, bookInfo.getCurrentSerialId()).getSender().log(4, new Object[]{offset});
        reportOfflineRead();
        ChapterUtils.openChapter(reader, bookInfo, bookInfo.getCurrentSerialId(), offset,
                null, getNovelContext());
        bookInfo.setReadSerialId(bookInfo.getCurrentSerialId());
    }

    @Override
    protected void initLibsPath()
    {
        // The second path comes from PathUtils and is the EPUB library directory.
        reader.setLibsPath(getLibsPath(), PathUtils.getEpubLibPath());
    }

    @Override
    protected boolean isPluginReader()
    {
        return true;
    }

    public boolean pageUp(boolean is)
    {
        return false;
    }

    public boolean pageDown(boolean is)
    {
        return false;
    }

    @Override
    public void destroy()
    {
        // The exit stat is committed before super.destroy. Unregistering afterwards stops further
        // data, EPUB and account callbacks from reaching a destroyed page.
        new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).setExitCode("14").commit("0");
        super.destroy();
        NovelDataManager.getInstance().removeListener((NovelDataListener) this);
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().removeListener(this);
        AccountManager.getInstance().removeListener(this);
        if (handler != null)
        {
            // Removing all pending messages also cancels the delayed file check (28), so it cannot
            // act on a closed page.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onReaderDestroyed()
    {
    }

    @Override
    protected boolean canShowMenu()
    {
        return true;
    }

    @Override
    protected void prepareReader()
    {
        loadReader();
    }

    @Override
    public void onDownloadProgress(int progress)
    {
        super.onDownloadProgress(progress);
        // Each progress report is recorded as a failure stat with code 11 and the progress value
        // as its extra.
        new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())
                .setFailCode("11").setExtra("" + progress).commit("0");
        if (!canDisplay)
        {
            StatManager.getInstance().userBehaviorStatistics("AKH62");
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visiable)
    {
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        LogUtils.t("NovelContentEpubPage", "handle:" + msg.what);
        boolean ret = true;
        switch (msg.what)
        {
            case 4:
                LogUtils.t("NovelContentEpubPage",
                        "MSG_READER_CREATE_SUCC:" + mLocalNovel);

                // When checkEpub returns true, nothing more happens here. The flow continues only
                // when onEpubProcessFinish for this book posts message 22.
                boolean suc = NovelInterfaceImpl.getInstance().sContext.getEpubProcessor()
                        .checkEpub(bookInfo.bookId);
                LogUtils.t("NovelContentEpubPage",
                        "MSG_READER_CREATE_SUCC:" + suc);
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())
                        .getSender().log(2, new Object[]{suc});
                if (!suc)
                {
                    handler.sendEmptyMessage(22);
                }
                break;
            case 22:
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_PROCESS_FINISH");
                AccountManager accountManager = AccountManager.getInstance();
                boolean logon = accountManager.isLogined();
                boolean vip = accountManager.isVip();
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_PROCESS_FINISH:"
                        + mLocalNovel + "," + logon + "," + vip + "," + bookInfo.isPaid());
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender()
                        .log(3, new Object[]{10, mLocalNovel, payChecked, logon, bookInfo.isPaid(), vip});
                // Pay info (cmd 342) is requested only for an online, logged-in VIP user whose
                // book is not marked paid, and only before the first reply. That reply sets
                // payChecked, so the next 22 falls through.
                if (!mLocalNovel && !payChecked && logon && !bookInfo.isPaid()
                        && vip)
                {
                    NovelDataManager.getInstance()
                            .requestPayInfo(bookInfo.bookId,
                                    342);
                    return true;
                }
                // Online books need a stored decryption key. When it is missing, a request with
                // cmd 323 is sent, and its callback posts 22 again to re-enter this branch.
                if (!mLocalNovel)
                {
                    String key = SettingManager.getInstance().getEpubKey(
                            bookInfo.bookId);
                    LogUtils.t("NovelContentEpubPage",
                            "key is empty:" + TextUtils.isEmpty(key));
                    new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender()
                            .log(3, new Object[]{20, TextUtils.isEmpty(key)});
                    if (TextUtils.isEmpty(key))
                    {
                        NovelDataManager.getInstance().requestEpubKey(
                                bookInfo.bookId,
                                323);
                        return true;
                    }
                }
                afterReaderLoad(null, 0, false);
                break;
            case 24:
            case 25:
            case 26:
                LogUtils.t("NovelContentEpubPage", "mLocalNovel:" + mLocalNovel);
                // After payment or pay info the key is checked again. Here the request uses cmd
                // 322, whose callback posts 26 and lands back in this case.
                if (!mLocalNovel)
                {
                    String key = SettingManager.getInstance().getEpubKey(
                            bookInfo.bookId);
                    LogUtils.t("NovelContentEpubPage",
                            "key is empty:" + TextUtils.isEmpty(key));
                    new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender()
                            .log(7, new Object[]{10, msg.what, TextUtils.isEmpty(key)});
                    if (TextUtils.isEmpty(key))
                    {
                        NovelDataManager.getInstance().requestEpubKey(
                                bookInfo.bookId,
                                322);
                        return true;
                    }
                }
                setLoadingVisible(false);
                openChapter(0);
                break;
            case 28:
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_CHECK_FILE:");
                // Runs at most once per page, because checkCacheFile clears needCheckCache.
                checkCacheFile();
                break;
            case 29:
                LogUtils.t("NovelContentEpubPage",
                        "MSG_EPUB_CHECK_FILE_RESULT:");
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).setFailCode("12").commit("0");
                StatManager.getInstance().userBehaviorStatistics("AKH62");
                String bookId = bookInfo.bookId;
                // A damaged local book is also removed from the shelf. An online book only gets a
                // different toast. Both then have their cache deleted and the reading window
                // closed.
                if (mLocalNovel)
                {
                    ArrayList<NovelBookInfo> infolist = new ArrayList<NovelBookInfo>();
                    infolist.add(this.bookInfo);
                    NovelDataManager.getInstance()
                            .removeBooks(infolist, 0);

                    TipsToast.show(StringRes.novel_local_file_damaged, 1);
                } else
                {
                    TipsToast.show(StringRes.novel_epub_file_damaged, 1);
                }
                EpubFileManager.getInstance().deleteCache(bookId);
                Activity proxy = FunctionWindowManager
                        .getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
                // The proxy activity is finished only if the window found is really a
                // NovelProxyActivity.
                if (proxy instanceof NovelProxyActivity)
                {
                    NovelProxyActivity activity = (NovelProxyActivity) proxy;
                    activity.finishWithAnim(true, false);
                }
                break;
            case 31:
                LogUtils.t("NovelContentEpubPage",
                        "MSG_EPUB_GET_KEY_REFRESH_FAILD:" + mLocalNovel);
                String result = null;
                if (msg.obj instanceof NovelCallbackResult)
                {
                    NovelCallbackResult httpResult = (NovelCallbackResult) msg.obj;
                    // The failure extra is ret_ followed by the error code, or net when the code
                    // is 2 and there is no connection. With code 5 the extra is ret_5. A
                    // non-callback obj leaves it null.
                    String source = "ret_" + httpResult.errorCode;
                    if (httpResult.errorCode == 2 && !Apn.isNetworkConnected())
                    {
                        source = "net";
                    }
                    result = source;
                }
                new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())
                        .setFailCode("13").setExtra(result).commit("0");
                setLoadingVisible(false);
                // Even without a key, loading is hidden and the chapter is opened, and a toast
                // reports the key failure.
                openChapter(0);
                TipsToast.show(StringRes.novel_epub_key_failed, 1);
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    public void onMenuAction(int actionId)
    {
        super.onMenuAction(actionId);
        switch (actionId)
        {
            case 72:
                LogUtils.t("NovelContentEpubPage", "novelpiling download");
                BookFileInfo c = EpubFileManager.getInstance().getCacheInfo(bookInfo.bookId);

                LogUtils.t("NovelContentEpubPage", "startProcess:" + c);
                // Only confirms with a toast when the cached file is complete. An incomplete or
                // missing cache is just logged.
                if (c == null || c.state != BookFileInfo.STATE_COMPLETE)
                {
                    LogUtils.t("NovelContentEpubPage",
                            "epub file has a problem");
                } else
                {
                    TipsToast.show(StringRes.novel_epub_already_downloaded, 0);
                }
                break;
            case 75:
                gotoPrevChapter();
                break;
            case 76:
                gotoNextChapter();
                break;
        }

    }

    void reportOfflineRead() {
        NovelInterfaceImpl.getInstance().sContext.readStat.report(this.host,
                "content_epub", "OFFLINEREAD", bookInfo.bookId);
        StatManager.getInstance().statUrl("qb://ext/novel");
    }


    /**
     * Scans forward from the next serial up to chapterCount and stops at the first chapter marked
     * inMenu. With current 5, where 6 and 7 are not in the menu and 8 is, it moves to 8. If
     * nothing is found, the current serial stays and that chapter is reopened at offset 0.
     */
    public void gotoNextChapter()
    {
        int curr = bookInfo.getCurrentSerialId();
        boolean found = false;
        curr += 1;
        int chapCount = bookInfo.chapterCount;
        while (curr <= chapCount && found == false)
        {
            ChapterInfo chapterInfo = NovelDataManager
                    .getInstance().getChapterInfo(bookInfo.bookId, curr);
            if (chapterInfo.inMenu)
            {
                found = true;
                bookInfo.setCurrentSerialId(chapterInfo.serialId);
                break;
            }
            curr++;
        }
        openChapter(0);
    }

    public void gotoPrevChapter()
    {
        int curr = bookInfo.getCurrentSerialId();
        boolean found = false;
        curr--;
        // Backward scan down to serial 0. It stops at the first inMenu chapter, or keeps the
        // current serial when none is found before reopening.
        while (curr >= 0 && found == false)
        {
            ChapterInfo chapterInfo = NovelDataManager
                    .getInstance().getChapterInfo(bookInfo.bookId, curr);
            if (chapterInfo.inMenu)
            {
                found = true;
                bookInfo.setCurrentSerialId(chapterInfo.serialId);
                break;
            }
            curr--;
        }
        openChapter(0);
    }

    @Override
    protected boolean isActionEnabled(int itemId)
    {
        boolean isActionEnabled;
        switch (itemId)
        {
            case 2:
            case 70:
            case 71:
            case 73:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 86:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 95:
            case 103:
                isActionEnabled = true;
                break;
            // These four items are enabled only for online books and are disabled when mLocalNovel
            // is set.
            case 72:
            case 74:
            case 104:
            case 105:
                isActionEnabled = mLocalNovel == true ? false : true;
                break;
            case 85:
            case 87:
            case 88:
            case 94:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
                isActionEnabled = false;
                break;
            default:
                isActionEnabled = false;
                break;
        }
        return isActionEnabled;
    }

    @Override
    public void onPayResult(NovelPayFlow.PayParam payParam)
    {
        LogUtils.t("NovelContentEpubPage", "onNovelPayFlowComplete param:"
                + payParam);
        // Pay results for other books are ignored. For this book, the book is marked paid, saved,
        // and message 25 rechecks the key before opening the chapter.
        if (!bookInfo.bookId.equals(payParam.bookId))
        {
            return;
        }
        refreshBookState(1, 0);
        bookInfo.payState = 1;
        handler.sendEmptyMessage(25);
        NovelDataManager.getInstance().updateBookInfo(
                bookInfo);
    }

    @Override
    public void onPayResult(NovelPayFlow.PayParam payParam, NovelPayFlow.PayResult result)
    {
        LogUtils.t("NovelContentEpubPage", payParam.toString() + result);
    }

    public void onLoginSuccess()
    {
        LogUtils.t("NovelContentEpubPage", "onLoginSuccess");
        // After login, book info is refreshed only if the book is not in the shelf record. Pay
        // info is always re-requested, and its reply posts 24 because logined is now set.
        refreshBookState(1, 0);
        logined = true;
        if (NovelDataManager.getInstance()
                .getBookInfo(bookInfo, 2, 0) == null)
        {
            NovelDataManager.getInstance().refreshBookInfo(
                    bookInfo, 311);
        }
        NovelDataManager.getInstance().requestPayInfo(bookInfo.bookId,
                342);
    }

    public void onLoginFailed(int code, String errDesc)
    {
        LogUtils.t("NovelContentEpubPage", "onLoginFailed");
    }

    public void onNovelCallback(NovelCallbackResult callback)
    {
        LogUtils.t("NovelContentEpubPage", "callback:" + callback);
        // Type 11 syncs server user-book data into bookInfo for the entry whose base bookId
        // matches. The server time is recorded as infoTime.
        if (callback.type == 11)
        {
            LogUtils.t("NovelContentEpubPage",
                    "TYPE_NOVEL_NOVEL_INFO_DATA success=" + callback.success);
            if (!callback.success)
            {
                return;
            }
            if (callback.data != null)
            {
                GetInfoDataRsp rsp = (GetInfoDataRsp) callback.data;
                Map<String, UserBookInfo> novelInfos = rsp.userBookInfos;
                if (novelInfos != null && !novelInfos.isEmpty())
                {
                    Set<String> keys = novelInfos.keySet();
                    for (String bookId : keys)
                    {
                        UserBookInfo info = novelInfos.get(bookId);
                        if (info != null
                                && bookInfo.bookId.equals(info.bookBase.bookId))
                        {
                            NovelDataManager.getInstance().syncBookInfo(bookInfo, info, callback.serverTime, 0);
                            bookInfo.infoTime = callback.serverTime;
                        }
                    }
                }
            }
        } else if (callback.type == 44)
        {
            LogUtils.t("NovelContentEpubPage",
                    "TYPE_NOVEL_EPUB_URL_N_KEY success=" + callback.success);
            // Only key replies for cmd 322 and 323 are handled. Any other cmd belongs to another
            // requester and is ignored.
            if (callback.cmd != 322
                    && callback.cmd != 323)
            {
                return;
            }
            StatSender statBuilder = new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender();
            if (!callback.success || callback.data == null)
            {
                statBuilder.log(8, new Object[]{10, callback.cmd, callback.success, callback.data != null});
                // A failed or empty key reply goes through message 31, which still opens the
                // chapter.
                this.handler.obtainMessage(31,
                        callback).sendToTarget();
                return;
            }
            getEpubBookInfoRsp ret = (getEpubBookInfoRsp) callback.data;
            LogUtils.t("NovelContentEpubPage", "key is empty:" + TextUtils.isEmpty(ret.key));

            // The key is saved under the callback's bookId before anything else, so the next check
            // in message 22 or 24 to 26 finds it.
            SettingManager.getInstance().saveEpubKey(callback.bookId,
                    ret.key);

            NovelBookInfo info = NovelDataManager.getInstance()
                    .getBookInfoById(bookInfo.bookId, 2, 0);
            LogUtils.t("NovelContentEpubPage",
                    "noveinfo:" + (info != null));
            if (info != null)
            {
                info.maxFreeNum = ret.maxFreeNum;
                info.epubFileInfo = ret.fileInfo;
                NovelDataManager.getInstance().updateBookInfo(info);
            }

            statBuilder.log(8, new Object[]{20, callback.cmd, info != null, TextUtils.isEmpty(ret.key)});
            // The reply goes back to the branch that asked: 322 came from cases 24 to 26 and
            // returns via 26, and 323 came from message 22 and returns via 22.
            if (callback.cmd == 322)
            {
                handler.sendEmptyMessage(26);
            } else if (callback.cmd == 323)
            {
                handler.sendEmptyMessage(22);
            }
        } else if (callback.type == 46)
        {
            LogUtils.t("NovelContentEpubPage", "TYPE_EPUB_BOOK_PAYED_INFO:"
                    + callback.success + "," + callback.data);
            if (callback.cmd != 342)
            {
                return;
            }
            StatSender statBuilder = new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender();
            statBuilder.log(6, new Object[]{10, callback.success, callback.data != null, payChecked});
            // Set before the success check, so even a failed pay-info reply stops message 22 from
            // asking again.
            payChecked = true;
            if (!callback.success || callback.data == null)
            {
                this.handler.sendEmptyMessage(22);
                return;
            }

            getCpBookPayInfoResp ret = (getCpBookPayInfoResp) callback.data;

            // 更新支付状态
            NovelBookInfo info = NovelDataManager.getInstance()
                    .getBookInfo(bookInfo, 2, 0);
            Boolean beforePayed = null;
            if (info != null)
            {
                // Both states become 0 or 1, and the stored record is written only when they
                // differ. beforePayed stays null when the book is not on the shelf.
                int tmp = ret.payed ? 1 : 0;
                int mine = !info.isPaid() ? 0 : 1;
                beforePayed = info.isPaid();
                LogUtils.t("NovelContentEpubPage", "tmp:" + tmp + ",now:"
                        + mine);
                if (tmp != mine)
                {
                    info.payState = tmp;
                    NovelDataManager.getInstance()
                            .updateBookInfo(info);
                }
            }

            // 统计
            new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender().log(6, new Object[]{20, ret.payed, logined, beforePayed});

            // The in-memory pay state always follows the server answer, even if no stored record
            // exists.
            bookInfo.payState = !ret.payed ? 0 : 1;
            handler.sendEmptyMessage(logined ? 24
                    : 22);
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        LogUtils.t("NovelContentEpubPage", "onClick id:" + view.getId());
        switch (view.getId())
        {
            case 996:
                // save image
                StatManager.getInstance().userBehaviorStatistics("AKH67");
                if (bitmapMenu != null)
                {
                    // Saving runs as an IO task. The reader action and menu hide below run right
                    // away, without waiting for the save to finish.
                    final String path = bitmapMenu.getImageUrl();
                    if (!TextUtils.isEmpty(path) && bitmapMenu.bitmap != null)
                    {
                        BrowserExecutorSupplier
                                .postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                                {

                                    @Override
                                    public void doRun()
                                    {
                                        String name = FileUtils.getFileName(path);
                                        String size = ConfigUtils2.getPictureDir().getAbsolutePath();
                                        // The file is written under the name renameFileIfExist
                                        // returns for the picture directory, and the result code
                                        // picks which toast is shown.
                                        name = FileUtils.renameFileIfExist(size, name);
                                        // The bitmap is checked again inside the task, because it
                                        // may have been replaced or recycled after the click.
                                        if (bitmapMenu.bitmap != null && !bitmapMenu.bitmap.isRecycled())
                                        {
                                            int result = FileUtils.saveImage(new File(size, name), bitmapMenu.bitmap);
                                            if (result == FileUtils.ERR_SAVE_IMAGE_FAILED)
                                            {
                                                TipsToast.show(StringRes.novel_save_image_failed, 1);
                                            } else if (result == FileUtils.ERR_SDCARD_NOT_AVAILABLE)
                                            {
                                                TipsToast.show(StringRes.sdcard_not_available, 1);
                                            } else
                                            {
                                                TipsToast.show(StringRes.novel_save_image_success, 1);
                                            }
                                        }
                                    }
                                });
                    }
                    if (reader != null)
                    {
                        reader.doAction(
                                51, null,
                                null);
                    }
                    hideBitmapMenu();
                }
                break;
            case 997:
                // show image
                StatManager.getInstance().userBehaviorStatistics("AKH66");
                // Viewing needs both a non-empty image URL and a bitmap. Otherwise the click
                // leaves the menu open.
                if (bitmapMenu != null && !TextUtils.isEmpty(bitmapMenu.getImageUrl()) && bitmapMenu.bitmap != null)
                {
                    ImageViewerWindow2.showBitmap(bitmapMenu.bitmap);
                    if (reader != null)
                    {
                        reader.doAction(
                                51, null,
                                null);
                    }
                    hideBitmapMenu();
                }
                break;
        }
    }

    /**
     * One-shot check on a worker thread. A cache that is complete (always true for local books), a
     * database entry for the book, and passing block checks must all hold. Any failure posts
     * message 29.
     */
    private void checkCacheFile()
    {
        if (needCheckCache)
        {
            needCheckCache = false;
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    Boolean[] result = new Boolean[]{false, false, false};
                    if (!mLocalNovel)
                    {
                        BookFileInfo c = EpubFileManager.getInstance()
                                .getCacheInfo(bookInfo.bookId);
                        LogUtils.t("NovelContentEpubPage", "checkCacheFile:"
                                + c);
                        if (c != null
                                && c.state == BookFileInfo.STATE_COMPLETE)
                        {
                            result[0] = true;
                        }
                    } else
                    {
                        result[0] = true;
                    }
                    result[1] = NovelInterfaceImpl.getInstance().sContext.bookDatabase
                            .containsBook(bookInfo.bookId);
                    // The block check runs only for books present in the database, so a missing
                    // entry leaves result[2] false and fails too.
                    if (result[1])
                    {
                        result[2] = EpubFileChecker.getInstance().checkBlocks(
                                bookInfo.bookId);
                    }
                    LogUtils.t("NovelContentEpubPage", "checkCacheFile:"
                            + result[0] + "," + result[1] + "," + result[2]);
                    if (!result[0] || !result[1] || !result[2])
                    {
                        handler.sendEmptyMessage(29);
                    }
                }
            }, "checkCacheFile").start();
        }
    }

    public void onEpubDownload(String filePath)
    {
    }

    public void onEpubProcessFinish(String bookId, boolean success, int reason)
    {
        LogUtils.t("NovelContentEpubPage", "onEpubProcessFinish:" + bookId
                + "," + success + "," + reason);
        // Events for other books are ignored. For this book, message 22 is posted whether or not
        // processing succeeded, and the outcome is only logged.
        if (!bookInfo.bookId.equals(bookId))
        {
            return;
        }
        new NovelAfterReadStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender().log(5, new Object[]{success, reason});
        handler.sendEmptyMessage(22);
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        // Keeps the reader's night mode in step with the browser setting when the skin changes, in
        // the same way afterReaderLoad sets it on load.
        if (this.reader != null)
        {
            BrowserSettingHelper bsh = BrowserSettingHelper.getInstance();
            final boolean isNightMode = bsh.isNightMode();
            this.reader.setNightMode(isNightMode);
        }
    }

    @Override
    protected void putBookExtras(Bundle extras)
    {
        extras.putInt("book_file_type",
                3);
        // maxFreeNum is the value the key callback copies into the stored record. This method
        // reads the in-memory bookInfo.
        extras.putInt("book_max_free_num", bookInfo.maxFreeNum);
    }
}
