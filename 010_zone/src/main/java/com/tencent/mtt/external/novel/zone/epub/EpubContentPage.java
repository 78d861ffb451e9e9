/*
 * Shows an EPUB book in the novel reader page and drives how it opens. A reader is created off the
 * main thread, then a chain of main-looper messages runs in order: it checks the EPUB, may ask the
 * server whether the user has bought the book, fetches a key when none is stored, and finally
 * opens the current chapter. Server replies reach onNovelCallback, pay results reach the
 * PayListener methods and logins reach onLoginSuccess, and each of these mostly posts a message to
 * the shared handler. The reader reports events back through callbackAction with numeric ids,
 * which update the chapter list, fonts and the annotation and image popups. The fields bookInfo,
 * reader and localNovel, together with the flags below, decide which branch each message takes.
 */
package com.tencent.mtt.external.novel.zone.epub;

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
import com.tencent.mtt.base.account.AccountManager.AccountLogoutListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.res.IntegerRes;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.external.novel.base.MTT.GetInfoDataRsp;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.MTT.getCpBookPayInfoResp;
import com.tencent.mtt.external.novel.base.MTT.getEpubBookInfoRsp;
import com.tencent.mtt.external.novel.base.chapter.ChapterUtils;
import com.tencent.mtt.external.novel.base.chapter.PathUtils;
import com.tencent.mtt.external.novel.base.content.AnnotationMenu;
import com.tencent.mtt.external.novel.base.content.ImageMenu;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.epub.NovelCallbackListener;
import com.tencent.mtt.external.novel.base.model.BookFileInfo;
import com.tencent.mtt.external.novel.base.model.BookLoadInfo;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.stat.StatBuilder;
import com.tencent.mtt.external.novel.base.stat.sender.StatSender;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.zone.stat.NovelStatBuilder;
import com.tencent.mtt.external.novel.zone.engine.BookFileManager;
import com.tencent.mtt.external.novel.zone.engine.NovelCacheManager;
import com.tencent.mtt.external.novel.zone.engine.NovelEngine;
import com.tencent.mtt.external.novel.zone.engine.PayTask;
import com.tencent.mtt.external.novel.zone.engine.PayTask.PayListener;
import com.tencent.mtt.external.novel.zone.engine.PayTask.PayParam;
import com.tencent.mtt.external.novel.zone.engine.PayTask.PayResult;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.reader.image.ImageViewerWindow2;

import java.io.File;
import java.util.ArrayList;

public class EpubContentPage extends NovelContentPage implements Handler.Callback, AccountLogoutListener, NovelDataListener, NovelCallbackListener, NovelContentPage.ReaderCallback,
        PayListener
{
    /**
     * Set on the first can-display notification (action 12), so loading book info, building the
     * chapter list and reporting AKP68 happen once per page. While it is still false, chapter
     * changes and load failures also report AKP68 or AKP69.
     */
    private boolean mCanDisplayReported = false;
    /**
     * Time in milliseconds of the last purchase click that was accepted. Zero means no click has
     * been accepted yet. Used to drop repeated clicks that come within 1000 ms.
     */
    private long mLastPurchaseClick = 0;
    /**
     * Set as soon as any reply to pay-info command 342 arrives, whether it succeeded or not. After
     * that, MSG_EPUB_PROCESS_FINISH skips the pay-info request and goes on to the key check, so
     * the chain cannot loop on that request.
     */
    private boolean mPayInfoRequested = false;
    /**
     * Set only by onLoginSuccess, and nothing in this class clears it. A pay-info reply that
     * arrives later takes the reload path (MSG_EPUB_BOOK_PAYED_INFO_SUCC_AFTER_LOGIN_SUCC) instead
     * of continuing the process-finish chain.
     */
    private boolean mLoggedInAfterLogin = false;

    public EpubContentPage(Context context, FrameLayout.LayoutParams layoutParams, ContainerPage flowContextParam, Bundle arguments)
    {
        super(context, layoutParams, flowContextParam, arguments);

        LogUtils.t("NovelContentEpubPage", "create:" + System.currentTimeMillis());

        parseArguments(arguments);
    }

    @Override
    public int getPageType()
    {
        // Returns the same value 3 that fillPageArguments passes to the reader as book_file_type.
        return 3;
    }

    @Override
    protected void initReaderListeners()
    {
        // Bound to the main looper with this class as the callback. Work posted from the
        // reader-creation thread, the cache-check thread and data callbacks therefore runs in
        // handleMessage on the UI thread. The field stays null until this method has run.
        handler = new Handler(Looper.getMainLooper(), this);

        // Registers this page for EPUB processor events (onEpubDownload, onEpubProcessFinish),
        // engine data replies (onNovelCallback) and login events. destroy removes all three
        // registrations.
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().addListener(this);
        NovelEngine.getInstance().addDataListener((NovelDataListener) this);

        AccountManager.getInstance().addLoginListener(this);
    }

    @Override
    protected void initChapterData()
    {
        // For EPUB the chapter list is not built here. This method only logs. The list is built
        // later by createChapterList and merged with the parsed table of contents in
        // callbackAction case 35.
        LogUtils.t("NovelContentEpubPage", "initChapterData:" + bookInfo.chapterCount);

    }

    @Override
    protected void initReaderAndNovelData()
    {
        LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData myReader:" + reader);

        // The stat key joins the book id and the current serial id with a dash; for example, book
        // "b1" on chapter 5 gives "b1-5". Step 1 records whether a reader already existed.
        StatBuilder sb = new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).setChapter(bookInfo.bookId, bookInfo.getCurrentSerialId());

        sb.getSender().log(1, new Object[] {
                reader != null
        });

        // With no reader yet, createReader runs on its own thread. Looper.prepare gives that
        // thread a Looper first. loop() is never called, so the thread ends when run returns.
        if (reader == null)
        {
            (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 1:");

                    Looper.prepare();

                    // An exception from createReader is only logged. reader then stays null and
                    // the failure branch below runs.
                    try
                    {
                        createReader();
                    }
                    catch(Exception e)
                    {
                        LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData e:" + StatManager.getThrowableInfo(e));
                    }

                    LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 2:" + reader);

                    // On success the rest of the opening chain is handed to the main thread. On
                    // failure, fail code "10" is committed and AKP69 is reported, and nothing
                    // further is posted, so the page stays without a reader.
                    if(reader != null)
                    {
                        handler.sendEmptyMessage(MSG_READER_CREATE_SUCC);
                    }
                    else
                    {
                        sb.setFailCode("10").commit("0");

                        StatManager.getInstance().reportAction("AKP69");
                    }
                }
            },"initReaderAndNovelData")).start();
        }
        else
        {
            LogUtils.t("NovelContentEpubPage", "initReaderAndNovelData 1.1:");
            // A reader that already exists skips the thread and goes straight to the same message
            // the worker would post.
            handler.sendEmptyMessage(MSG_READER_CREATE_SUCC);
        }

    }

    @Override
    protected void setReaderLibsPath()
    {
        // Dereferences reader, so this only works once a reader has been created.
        reader.setLibsPath(getLibsPath(), PathUtils.getEpubLibPath());
    }

    @Override
    protected boolean isReaderRequired()
    {
        return true;
    }

    /**
     * Reacts only when offsetType is 0 and action is 1 or 3; every other combination returns at
     * once. The fractional chapter position is reduced to a whole serial id, and the chapter is
     * reopened only when that id differs from the current one.
     */
    public void onChapterChanged(float curChapter, int action, int offsetType)
    {
        LogUtils.t("NovelContentEpubPage", "curChapter:" + curChapter + ", action:" + action + ", type:" + offsetType);

        if(offsetType == 0)
        {
            if ((action != 1 && action != 3))
                return;
        }
        else
        {
            return;
        }

        // The cast truncates toward zero; for example, 4.7 becomes chapter 4. If chapter 4 is
        // already current, nothing is reopened.
        int base_Chapter = (int) curChapter;
        int curChapterIndex = bookInfo.getCurrentSerialId();

        // 章节改变后，更新相关数据
        if (curChapterIndex != base_Chapter)
        {
            bookInfo.setCurrentSerialId(base_Chapter);
            openChapter(0);
        }
    }

    /**
     * "ViewTag" selects the purchase kind. Tag 0 opens the purchase window. Tags 1, 2 and 3 build
     * a PayParam and start a PayTask, which reports back to this page as its PayListener.
     */
    @Override
    public void onPurchaseClick(Bundle bundle)
    {
        if(bundle == null)
        {
            return;
        }
        LogUtils.t("NovelContentEpubPage", "onPurchaseClick bundle" + bundle);

        int viewTag = -1;
        int serialId = -1;

        long nowTime = System.currentTimeMillis();
        // Debounce. If a click was accepted at t=5000, a click at 5800 is dropped because 800 <
        // 1000, and a click at 6000 is accepted and becomes the new reference time.
        if(mLastPurchaseClick == 0 || nowTime - mLastPurchaseClick >= 1000)
        {
            mLastPurchaseClick = nowTime;
        }
        else
        {
            return;
        }

        // ViewTag must be present as a numeric string. Integer.parseInt throws
        // NumberFormatException for null or non-numeric text, and nothing here catches it.
        viewTag = Integer.parseInt(bundle.getString("ViewTag"));

        if(viewTag == 0)
        {
            Bundle bundleHandler = new Bundle();

            // The entry key and value both come from resources and are passed to function window
            // 106.
            bundleHandler.putInt(ResourceUtils.getString(StringRes.purchaseEntryKey), ResourceUtils.getInteger(IntegerRes.purchaseEntryValue));

            FunctionWindowManager.getInstance().startWindow(106,bundleHandler);

            StatManager.getInstance().reportAction("AKP76");

        }
        else
        {
            // The switch refines this PayParam per tag. A tag other than 1, 2 or 3 reaches
            // startPay with whatever the constructor set.
            PayParam payParam = new PayParam(bookInfo, bookInfo.payInfo);

            serialId = bundle.getInt("SerialId");

            switch (viewTag)
            {
                case 1:
                    payParam.payType = 1;
                    payParam.needConfirm = false;

                    // A positive SerialId buys exactly that chapter; otherwise the current chapter
                    // is bought. For example, SerialId 7 gives serialId 7 and endSerialId 7, a
                    // one-chapter range.
                    if (serialId > 0)
                    {
                        payParam.serialId = serialId;
                        payParam.endSerialId = serialId;
                    }
                    else
                    {
                        payParam.serialId = bookInfo.getCurrentSerialId();
                        payParam.endSerialId = bookInfo.getCurrentSerialId();
                    }

                    // The engine must know this chapter, because chapterInfo is read without a
                    // null check. A positive payChapterId replaces whatever the PayParam
                    // constructor set.
                    ChapterInfo chapterInfo = NovelEngine.getInstance().getChapter(bookInfo.bookId, payParam.serialId);

                    LogUtils.t("NovelContentEpubPage","chapterInfo:" + chapterInfo);

                    if(chapterInfo.payChapterId > 0)
                    {
                        payParam.payChapterId = chapterInfo.payChapterId;
                    }
                    break;
                // Tag 3 maps to payType 2 and only turns off the VIP confirmation. Tag 2 maps to
                // payType 3 and sets only the end of the range, leaving the start as the
                // constructor set it.
                case 3:
                    payParam.payType = 2;
                    payParam.needVipConfirm = false;
                    break;
                case 2:
                    payParam.payType = 3;
                    payParam.needConfirm = false;
                    // Uses SerialId as the end of the range when it is positive; otherwise the
                    // range ends at the current chapter.
                    if(serialId > 0)
                    {
                        payParam.endSerialId = serialId;
                    }
                    else
                    {
                        payParam.endSerialId = bookInfo.getCurrentSerialId();
                    }
                    break;
            }

            LogUtils.t("NovelContentEpubPage", "payParam:" + payParam);
            // Because this page is passed as the listener, the result arrives through
            // onNovelPayFlowComplete and onNovelPayStateChanged.
            new PayTask(getOwner()).startPay(payParam, getHostContext(), this);
        }

    }

    @Override
    public void onPageEnter(Bundle bundle, Object from)
    {
        // If a reader already exists, the whole opening chain runs again from
        // MSG_READER_CREATE_SUCC.
        super.onPageEnter(bundle, from);

        if(reader != null)
        {
            initReaderAndNovelData();
        }

        ArrayList<ChapterInfo> list = NovelEngine.getInstance().getChapterList(bookInfo.bookId);

        // getChapterList must return a non-null list. When it is empty, placeholder chapters are
        // saved first, and then reader action 46 is sent if a reader exists.
        if (list.size() <= 0)
        {
            createChapterList();

            if(reader != null)
            {
                reader.doAction(46, null, null);
            }
        }

    }

    /**
     * Dispatches engine replies by type: 11 (user book info), 44 (EPUB key) and 46 (paid state).
     * Other types are ignored. Replies that change the opening flow only post handler messages, so
     * the follow-up work runs on the main thread.
     */
    public void onNovelCallback(NovelCallbackResult callback)
    {
        LogUtils.t("NovelContentEpubPage", "callback:" + callback);

        if (callback.type == 11)
        {
            LogUtils.t("NovelContentEpubPage", "TYPE_NOVEL_NOVEL_INFO_DATA success=" + callback.success);

            if (callback.success && callback.data != null)
            {
                GetInfoDataRsp rsp = (GetInfoDataRsp) callback.data;

                if (rsp.userBookInfos != null && !rsp.userBookInfos.isEmpty())
                {
                    // Every returned entry is checked. Each one whose book id matches this book
                    // updates the user record and infoTime. userInfo.book must be non-null for the
                    // comparison.
                    for (String key : rsp.userBookInfos.keySet())
                    {
                        UserBookInfo userInfo = rsp.userBookInfos.get(key);

                        if (userInfo != null && bookInfo.bookId.equals(userInfo.book.bookId))
                        {
                            getOwner().getUserBookManager().updateUserBookInfo(bookInfo, userInfo, callback.serverTime, 0);
                            bookInfo.infoTime = callback.serverTime;
                        }
                    }
                }
            }
        }
        else if (callback.type == 44)
        {
            LogUtils.t("NovelContentEpubPage", "TYPE_NOVEL_EPUB_URL_N_KEY success=" + callback.success);

            // Only commands 322 and 323 are handled. handleMessage issues 322 from the reload path
            // and 323 from the process-finish path. The reply posts the message that returns to
            // the step that asked for it.
            if (callback.cmd == 322 || callback.cmd == 323)
            {
                StatSender sb = new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender();
                if (callback.success && callback.data != null)
                {
                    getEpubBookInfoRsp rsp = (getEpubBookInfoRsp) callback.data;

                    LogUtils.t("NovelContentEpubPage", "key is empty:" + TextUtils.isEmpty(rsp.key));

                    // The key is stored under callback.bookId even when it is empty; the emptiness
                    // is only logged and recorded in the stat.
                    SettingManager.getInstance().saveEpubKey(callback.bookId, rsp.key);

                    // The stored record gets the server's maxFreeNum and chargeType and is saved.
                    // When there is no stored record, only the key is kept.
                    NovelBookInfo epubInfo = NovelEngine.getInstance().getBookInfoById(bookInfo.bookId, 2, 0);
                    LogUtils.t("NovelContentEpubPage","noveinfo:" + (epubInfo != null));

                    if (epubInfo != null)
                    {
                        epubInfo.maxFreeNum = rsp.maxFreeNum;
                        epubInfo.chargeType = rsp.chargeType;

                        NovelEngine.getInstance().updateBookInfo(epubInfo);
                    }

                    sb.log(8, new Object[] {
                            20, callback.cmd, epubInfo != null, TextUtils.isEmpty(rsp.key)
                    });

                    if (callback.cmd == 322)
                    {
                        handler.sendEmptyMessage(MSG_EPUB_REFRESH_KEY_SUCC);
                    }
                    else if (callback.cmd == 323)
                    {
                        handler.sendEmptyMessage(MSG_EPUB_PROCESS_FINISH);
                    }

                }
                else
                {
                    // A failure, or a reply without data, posts MSG_EPUB_GET_KEY_REFRESH_FAILD.
                    // The callback travels as msg.obj so the handler can read errorCode.
                    sb.log(8, new Object[] {
                            10, callback.cmd, callback.success, callback.data != null
                    });

                    handler.obtainMessage(MSG_EPUB_GET_KEY_REFRESH_FAILD, callback).sendToTarget();

                }
            }
        }
        else if (callback.type == 46)
        {
            LogUtils.t("NovelContentEpubPage", "TYPE_EPUB_BOOK_PAYED_INFO:" + callback.success + "," + callback.data);

            // Only command 342 is handled. MSG_EPUB_PROCESS_FINISH and onLoginSuccess both send
            // this request.
            if (callback.cmd == 342)
            {
                StatSender sender = (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).getSender();

                sender.log(6, new Object[] {
                        10, callback.success, callback.data != null, mPayInfoRequested
                });

                // Set before success is checked, so a failed reply also stops the process-finish
                // step from asking again.
                mPayInfoRequested = true;

                if (callback.success && callback.data != null)
                {
                    getCpBookPayInfoResp rsp = (getCpBookPayInfoResp) callback.data;

                    NovelBookInfo epubInfo = NovelEngine.getInstance().getBookInfo(bookInfo, 2, 0);

                    // Holds the stored paid state as it was before any update, or stays null when
                    // there is no stored record. It is used only in the stat log below.
                    Boolean orginalCookie = null;
                    if (epubInfo != null)
                    {
                        // The server and stored paid states are compared as 0 or 1. For example,
                        // the server says bought (tmp 1) while the stored record is unpaid (now
                        // 0), so payState becomes 1 and is saved. When they match, nothing is
                        // written.
                        int tmp = rsp.bought ? 1 : 0;
                        int now = epubInfo.isPaid() ? 1 : 0;

                        orginalCookie = epubInfo.isPaid();

                        LogUtils.t("NovelContentEpubPage", "tmp:" + tmp + ",now:" + now);

                        if (tmp != now)
                        {
                            epubInfo.payState = tmp;

                            NovelEngine.getInstance().updateBookInfo(epubInfo);
                        }
                    }

                    sender = new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender();
                    sender.log(6, new Object[] {
                            20, rsp.bought, mLoggedInAfterLogin, orginalCookie
                    });

                    // The in-memory book always takes the server value, even when no stored record
                    // exists.
                    bookInfo.payState = rsp.bought ? 1 : 0;

                    // After a login the book is reloaded directly. Otherwise the process-finish
                    // chain resumes, and it now skips pay info because mPayInfoRequested is true.
                    if (mLoggedInAfterLogin)
                    {
                        handler.sendEmptyMessage(MSG_EPUB_BOOK_PAYED_INFO_SUCC_AFTER_LOGIN_SUCC);
                    }
                    else
                    {
                        handler.sendEmptyMessage(MSG_EPUB_PROCESS_FINISH);
                    }
                }
                else
                {
                    // A failed or empty pay-info reply still resumes the chain, so opening
                    // continues with the key check.
                    handler.sendEmptyMessage(MSG_EPUB_PROCESS_FINISH);
                }

            }
        }

    }

    @Override
    protected void afterReaderLoad(BookLoadInfo bookLoadInfo, int ret, Boolean bReloadReader)
    {
        // Called from handleMessage with (null, 0, false). It does nothing while reader is null.
        LogUtils.t("NovelContentEpubPage", "afterReaderLoad +++++++" + openFlag + "," + ret + "," + reader);

        if (reader != null)
        {
            super.afterReaderLoad(bookLoadInfo, ret, bReloadReader);

            BrowserSettingHelper canvasOption = BrowserSettingHelper.getInstance();
            reader.setNightMode(canvasOption.isNightMode());

            // openFlag 1 opens at the saved read offset, and any other value opens at 0. For
            // example, openFlag 1 with readOffset 1200 calls openChapter(1200). Resetting openFlag
            // afterwards makes later loads start at 0.
            int curChapter = openFlag == 1 ? bookInfo.readOffset : 0;

            openChapter(curChapter);
            openFlag = 0;

            LogUtils.t("NovelContentEpubPage", "afterReaderLoad ------- openFile end");
        }

    }

    @Override
    public void onNovelPayFlowComplete(PayParam result)
    {
        LogUtils.t("NovelContentEpubPage", "onNovelPayFlowComplete param:" + result);

        // Results for other books are ignored. For this book, the paid state is set in memory and
        // saved, and MSG_EPUB_PAY_SUCC then fetches a key if needed before reloading the reader.
        if (bookInfo.bookId.equals(result.bookId))
        {
            refreshPayState(1, 0);
            bookInfo.payState = 1;
            handler.sendEmptyMessage(MSG_EPUB_PAY_SUCC);

            NovelEngine.getInstance().updateBookInfo(bookInfo);
        }

    }

    @Override
    public void onNovelPayStateChanged(PayParam payParam, PayResult payResult)
    {
        LogUtils.t("NovelContentEpubPage", payParam.toString() + payResult);

    }

    @Override
    protected void onPageLeave()
    {
        // Leaving the page only pauses the reader. Listeners stay registered until destroy.
        pauseReader();
    }

    @Override
    protected void onPageDetached()
    {
    }

    @Override
    protected boolean isBackHandled()
    {
        return true;
    }

    /**
     * Scans serial ids after the current one, up to chapterCount, and picks the first chapter
     * marked inMenu. For example, with current 3, chapter 4 not in the menu and chapter 5 in it,
     * the current chapter becomes 5. If none is found, the current chapter stays and is reopened
     * at offset 0.
     */
    public void gotoNextChapter()
    {
        int i = bookInfo.getCurrentSerialId() + 1;
        int count = bookInfo.chapterCount;
        boolean find = false;

        for (; i <= count && !find; i++)
        {
            // getChapter must return a non-null chapter for every id in the scanned range.
            ChapterInfo chapterInfo = NovelEngine.getInstance().getChapter(bookInfo.bookId, i);

            if (chapterInfo.inMenu == true)
            {
                find = true;
                bookInfo.setCurrentSerialId(chapterInfo.serialId);
            }
        }

        openChapter(0);
    }

    public void gotoPrevChapter()
    {
        // Scans downward through serial id 0 inclusive. When no menu chapter is found, the current
        // chapter is reopened at offset 0.
        int i = bookInfo.getCurrentSerialId() - 1;
        boolean find = false;

        for (; i >= 0 && !find; i--)
        {
            ChapterInfo chapterInfo = NovelEngine.getInstance().getChapter(bookInfo.bookId, i);

            if (chapterInfo.inMenu == true)
            {
                find = true;
                bookInfo.setCurrentSerialId(chapterInfo.serialId);
            }
        }

        openChapter(0);
    }

    public void onEpubDownload(String id)
    {

    }

    /**
     * Events for other books are ignored. For this book, the chain continues whatever result and
     * code say; both are only logged to the stat.
     */
    public void onEpubProcessFinish(String id, boolean result, int code)
    {
        LogUtils.t("NovelContentEpubPage", "onEpubProcessFinish:" + id + "," + result + "," + code);

        if (bookInfo.bookId.equals(id))
        {
            StatSender sb = new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId()).getSender();
            sb.log(5, new Object[] {
                    result, code
            });

            handler.sendEmptyMessage(MSG_EPUB_PROCESS_FINISH);
        }

    }

    public boolean pageDown(boolean animation)
    {
        return false;
    }

    public boolean pageUp(boolean animation)
    {
        return false;
    }

    void reportOfflineRead()
    {
        // Runs on every openChapter and on each accepted chapter-change notification, so it
        // reports once per chapter opened.
        NovelInterfaceImpl.getInstance().sContext.readStat.report(pageContext, "content_epub", "OFFLINEREAD", bookInfo.bookId);
        StatManager.getInstance().reportEntry("qb://ext/novel");
    }

    @Override
    public void onPageShown(Bundle arg0)
    {
        super.onPageShown(arg0);

        // The file check is posted 3000 ms after the page is shown. checkCacheFile does work only
        // while pendingCacheCheck is set, so showing the page again does not repeat a completed
        // check.
        handler.sendEmptyMessageDelayed(EpubContentPage.MSG_EPUB_CHECK_FILE, 3000);

    }

    @Override
    protected boolean isActionEnabled(int id)
    {
        // Ids not listed here fall to the default and return false, the same as the ids listed
        // explicitly as false. Ids 72, 74, 102 and 103 are enabled only for books that are not
        // local.
        switch (id)
        {
            case 85:
            case 92:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
                return false;
            case 72:
            case 74:
            case 102:
            case 103:
                return localNovel ? false : true;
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
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 93:
            case 101:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void fillPageArguments(Bundle readerInitArgs)
    {
        // The file type matches getPageType, and the free-chapter limit comes from bookInfo.
        readerInitArgs.putInt("book_file_type", 3);
        readerInitArgs.putInt("book_max_free_num", bookInfo.maxFreeNum);

    }

    @Override
    public void onMenuAction(int action)
    {
        // The superclass handles the action first; this switch only adds EPUB behaviour.
        super.onMenuAction(action);
        switch (action)
        {
            case 72:
                LogUtils.t("NovelContentEpubPage", "novelpiling download");

                BookFileInfo bookFile = getOwner().getBookFileManager().getBookFile(bookInfo.bookId);

                LogUtils.t("NovelContentEpubPage", "startProcess:" + bookFile);
                // When the file is already complete, a toast says so. Otherwise the state is only
                // logged and no download is started here.
                if (bookFile != null && bookFile.state == BookFileInfo.STATE_COMPLETE)
                {
                    TipsToast.show(StringRes.epubAlreadyDownloaded, 0);
                }
                else
                {
                    LogUtils.t("NovelContentEpubPage", "epub file has a problem");
                }
                break;
            case 75:
                gotoPrevChapter();
                break;
            case 76:
                gotoNextChapter();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible)
    {

    }

    @Override
    public void callbackAction(int iActionId, Object arg1, Object arg2)
    {
        // The superclass handles every notification first; the cases below add EPUB handling.
        super.callbackAction(iActionId, arg1, arg2);

        switch (iActionId)
        {
            case 15:
            {
                LogUtils.t("NovelContentEpubPage", "NOTIFY_NEEDCACHECHAPTER args=" + arg1 + ", bookInfo:" + bookInfo);

                // Notification 15 is passed to ChapterUtils together with the book and the shared
                // context.
                ChapterUtils.cacheChapter(iActionId, arg1, arg2, bookInfo, NovelInterfaceImpl.getInstance().sContext);
                break;
            }
            case 12:
            {
                LogUtils.t("NovelContentEpubPage", "callbackAction NOTIFY_CANDISPLAY:" + mCanDisplayReported);

                (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).commit("1");

                if(!mCanDisplayReported)
                {
                    mCanDisplayReported = true;

                    StatManager.getInstance().reportAction("AKP68");

                    // Cover, title and author are requested only for local books. Online books
                    // refresh only their chapter counts.
                    loadBookInfo(localNovel);

                    ArrayList<ChapterInfo> list = NovelEngine.getInstance().getChapterList(bookInfo.bookId);

                    if (list.size() <= 0)
                    {
                        createChapterList();
                    }

                    // Action 46 is sent to the reader after the chapter list exists, whether that
                    // list was just built or already there.
                    reader.doAction(46, null, null);
                }
                break;

            }
            case 6:
            {
                LogUtils.t("NovelContentEpubPage", "IReaderCallbackListener.NOTIFY_CHANGEPAGE");

                refreshProgress(-1);

                break;

            }
            case 10:
            {
                // arg1 is turned into text and then into an int, so it may be an Integer or a
                // numeric string. With chapterCount 20, indexes 0 and 21 are ignored, and 1 to 20
                // become both the current and the read chapter.
                int index = Integer.parseInt(String.valueOf(arg1));

                LogUtils.t("NovelContentEpubPage", "IReaderCallbackListener.NOTIFY_CHAPTERCHANGE:" + index);

                if (index >= 1 && index <= bookInfo.chapterCount)
                {
                    bookInfo.setCurrentSerialId(index);
                    bookInfo.setReadSerialId(index);

                    (new NovelStatBuilder(9, bookInfo.bookId + "-" + index)).setChapter(bookInfo.bookId, index).commit("1");

                    reportOfflineRead();

                    // Reports AKP68 without setting the flag, so notification 12 can still report
                    // it again later.
                    if(!mCanDisplayReported)
                    {
                        StatManager.getInstance().reportAction("AKP68");
                    }
                }

                break;
            }
            case 25:
            {
                // A new helper is created on each notification 25 and handed to the reader through
                // action 35.
                readerHelper = new EpubReaderHelper(getContext(), this);

                if (reader != null)
                {
                    reader.doAction(35, readerHelper, null);
                }

                break;
            }
            case 35:
            {
                LogUtils.t("NovelContentEpubPage", "callbackAction NOTIFY_MENUPARSERED:" + arg1);

                if (arg1 != null)
                {
                    // arg1 is the raw table of contents from the reader. ChapterUtils.parseMenu
                    // turns it into ChapterInfo entries with serial ids.
                    ArrayList list = (ArrayList) arg1;

                    LogUtils.t("NovelContentEpubPage", "callbackAction NOTIFY_MENUPARSERED:" + list.size());

                    ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

                    ChapterUtils.parseMenu(bookInfo.bookId, list, chapters, 0, 0, 0);

                    ArrayList<ChapterInfo> tmpList = NovelEngine.getInstance().getChapterList(bookInfo.bookId);

                    int chapterCount = tmpList.size();

                    // List position i takes the first parsed chapter whose serialId equals i,
                    // copying its title and anchor and marking it inMenu. Positions with no match
                    // keep their values. The nested scan costs list size times menu size.
                    for (int i = 0; i < chapterCount; i++)
                    {
                        for (ChapterInfo chapter : chapters)
                        {
                            if (i == chapter.serialId)
                            {
                                ChapterInfo chapterInfo = tmpList.get(i);

                                chapterInfo.title = chapter.title;
                                chapterInfo.menuAnchor = chapter.menuAnchor;
                                chapterInfo.inMenu = true;

                                break;
                            }
                        }
                    }

                    LogUtils.t("NovelContentEpubPage", "callbackAction NOTIFY_MENUPARSERED:" + tmpList.size());

                    // Saves the merged list back, so gotoNextChapter and gotoPrevChapter can find
                    // chapters marked inMenu.
                    NovelEngine.getInstance().saveChapterList(bookInfo.bookId, tmpList, false, true);

                }
                break;
            }
            case 45:
            {
                Bundle input = (Bundle) arg1;
                Bundle output = (Bundle) arg2;

                String[] fontInfo = NovelInterfaceImpl.getInstance().sContext.fontManager.getSelectedFont();

                // An empty first element means no font was chosen in the font manager, so the
                // book's own FontFamily decides. Otherwise the font given by the second element is
                // used.
                if (TextUtils.isEmpty(fontInfo[0]))
                {
                    String fontFamily = "";
                    if (input.containsKey("FontFamily"))
                    {
                        fontFamily = input.getString("FontFamily");
                    }

                    if (!TextUtils.isEmpty(fontFamily))
                    {
                        // Each comma-separated family that contains one of the three characters
                        // sets Typeface, and later matches overwrite earlier ones. For example,
                        // "X宋,Y黑" ends with the path for the third font id. With no match, output
                        // gets no Typeface.
                        String[] fonts = fontFamily.split(",");
                        for (String font : fonts)
                        {
                            if (font.contains("楷"))
                            {
                                output.putString("Typeface", NovelInterfaceImpl.getInstance().sContext.fontManager.getFontPath("com.tentcent.qb.font.fangzhengxinkaiti"));
                            }
                            else if (font.contains("宋"))
                            {
                                output.putString("Typeface", NovelInterfaceImpl.getInstance().sContext.fontManager.getFontPath("com.tentcent.qb.font.fangzhengxinsongti"));
                            }
                            else if (font.contains("黑"))
                            {
                                output.putString("Typeface", NovelInterfaceImpl.getInstance().sContext.fontManager.getFontPath("com.tentcent.qb.font.founder"));
                            }
                        }
                    }

                }
                else
                {
                    output.putString("Typeface", NovelInterfaceImpl.getInstance().sContext.fontManager.getFontPath(fontInfo[1]));
                }

                break;
            }
            case 46:
            {
                Bundle param = (Bundle) arg1;

                // The annotation's bounds arrive as four ints in the Bundle, and the note text
                // arrives under "Annotation".
                Rect rect = new Rect(param.getInt("left"), param.getInt("top"), param.getInt("right"), param.getInt("bottom"));

                String content = param.getString("Annotation");

                LogUtils.t("NovelContentEpubPage", "select annotation Rect:" + rect + ", content:" + content);

                showAnnotationMenu(rect, content);

                break;
            }
            case 47:
            {
                LogUtils.t("NovelContentEpubPage", "HIDE_ANNOTATION_VIEW");

                hideAnnotationMenu();

                break;
            }
            case 48:
            {
                LogUtils.t("NovelContentEpubPage", "SHOW_BITMAP_MENU");

                // arg1 must be an Object[] holding the position Bundle at index 0 and the image
                // Bitmap at index 1. The rect is built from X, Y, right and bottom.
                Object[] param = (Object[]) arg1;

                Bundle pos = (Bundle) param[0];

                Rect rect = new Rect(pos.getInt("X"), pos.getInt("Y"), pos.getInt("right"), pos.getInt("bottom"));

                String src = pos.getString("Src");

                LogUtils.t("NovelContentEpubPage", "select bitmap Rect:" + rect + ", content:" + src);

                showImageMenu(rect, src, (Bitmap) param[1]);

                break;
            }
            case 49:
            {
                LogUtils.t("NovelContentEpubPage", "HIDE_BITMAP_MENU");

                hideImageMenu();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void destroy()
    {
        (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).setExitCode("14").commit("0");

        super.destroy();

        NovelEngine.getInstance().removeDataListener((NovelDataListener) this);
        NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().removeListener(this);

        AccountManager.getInstance().removeLoginListener(this);

    }

    /**
     * Builds placeholder chapters for serial ids 1 to chapterCount, each titled by its number,
     * with payChapterId equal to its serial id and marked local. With chapterCount 0, an empty
     * list is saved.
     */
    private void createChapterList()
    {
        ArrayList<ChapterInfo> list = new ArrayList<ChapterInfo>();

        for (int i = 1; i <= bookInfo.chapterCount; i++)
        {
            ChapterInfo chapter = new ChapterInfo();

            chapter.bookId = bookInfo.bookId;
            chapter.serialId = i;
            chapter.title = "第" + i + "章";
            chapter.payChapterId = i;
            chapter.status = 0;
            chapter.isLocal = true;

            list.add(chapter);
        }

        NovelEngine.getInstance().saveChapterList(bookInfo.bookId, list, false, false);
    }

    /**
     * Reader action 47 fills output with ChapterCount and, when needBookInfo is true, Title,
     * Author and Cover. Empty values never overwrite existing ones. A missing ChapterCount reads
     * as 0 from the Bundle, which sets all three counts to 0.
     */
    private void loadBookInfo(boolean needBookInfo)
    {
        Bundle args = new Bundle();
        Bundle output = new Bundle();

        args.putBoolean("GetCover", needBookInfo);

        reader.doAction(47, args, output);

        int chapterCount = output.getInt("ChapterCount");

        String title = "";
        String author = "";
        String cover = "";

        if (needBookInfo)
        {
            title = output.getString("Title");
            author = output.getString("Author");
            cover = output.getString("Cover");
        }

        if (!TextUtils.isEmpty(title))
        {
            bookInfo.title = title;
        }

        if (!TextUtils.isEmpty(author))
        {
            bookInfo.author = author;
        }

        if (!TextUtils.isEmpty(cover))
        {
            bookInfo.coverUrl = cover;
        }

        bookInfo.chapterCount = chapterCount;

        bookInfo.maxSerialId = chapterCount;
        bookInfo.lastSerialId = chapterCount;

        NovelBookInfo epubInfo = NovelEngine.getInstance().getBookInfo(bookInfo, 2, 0);

        LogUtils.t("NovelContentEpubPage", "NOTIFY_MENUPARSERED info:" + epubInfo);

        // The stored record is copied into a new object before editing, so the instance returned
        // by getBookInfo is not changed here. The copy is then saved through updateBookInfo.
        if (epubInfo != null)
        {
            NovelBookInfo source = epubInfo;
            epubInfo = new NovelBookInfo();
            epubInfo.copyFrom(source);

            epubInfo.chapterCount = chapterCount;
            epubInfo.maxSerialId = chapterCount;
            epubInfo.lastSerialId = chapterCount;

            if (!TextUtils.isEmpty(title))
            {
                epubInfo.title = title;
            }

            if (!TextUtils.isEmpty(author))
            {
                epubInfo.author = author;
            }

            if (!TextUtils.isEmpty(cover))
            {
                epubInfo.coverUrl = cover;
            }

            NovelEngine.getInstance().updateBookInfo(epubInfo);

            BookFileInfo fileInfo = getOwner().getBookFileManager().getBookFile(bookInfo.bookId);
            if (fileInfo != null && fileInfo.state == BookFileInfo.STATE_COMPLETE)
            {
                // A complete file record gets counts only when it is missing them. Counts that are
                // already positive are left as they are.
                if (fileInfo.chapterCount <= 0 || fileInfo.maxSerialId <= 0)
                {
                    fileInfo.maxSerialId = chapterCount;
                    fileInfo.chapterCount = chapterCount;

                    BookFileManager.getInstance().saveBookFile(fileInfo);
                }
            }
        }
    }

    private void checkCacheFile()
    {
        // Runs at most once per pending request, because the flag is cleared before the worker
        // starts. The worker tests three conditions off the main thread and posts
        // MSG_EPUB_CHECK_FILE_RESULT if any of them fails.
        if (pendingCacheCheck == true)
        {
            pendingCacheCheck = false;

            (new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // [0] book file, [1] stored book record, [2] cache
                    Boolean[] fileStatus = new Boolean[] {
                            false, false, false
                    };

                    // A local book counts as having its file, so only online books are checked in
                    // BookFileManager for a complete file.
                    if (!localNovel)
                    {
                        BookFileInfo fileInfo = BookFileManager.getInstance().getBookFile(bookInfo.bookId);

                        LogUtils.t("NovelContentEpubPage", "checkCacheFile:" + fileInfo);

                        if (fileInfo != null && fileInfo.state == BookFileInfo.STATE_COMPLETE)
                        {
                            fileStatus[0] = true;
                        }
                    }
                    else
                    {
                        fileStatus[0] = true;
                    }

                    fileStatus[1] = NovelInterfaceImpl.getInstance().sContext.bookDatabase.containsBook(bookInfo.bookId);

                    // The cache is checked only when the database holds the book; otherwise that
                    // slot stays false.
                    if (fileStatus[1])
                    {
                        fileStatus[2] = NovelCacheManager.getInstance().checkCache(bookInfo.bookId);
                    }

                    LogUtils.t("NovelContentEpubPage", "checkCacheFile:" + fileStatus[0] + "," + fileStatus[1] + ","
                            + fileStatus[2]);

                    // For example, a complete file and a stored book with no cache gives true,
                    // true, false. The result is posted, and that message deletes the file and
                    // closes the page.
                    if ((fileStatus[0] && fileStatus[1] && fileStatus[2]) == false)
                    {
                        handler.sendEmptyMessage(MSG_EPUB_CHECK_FILE_RESULT);
                    }
                }
            }, "checkCacheFile")).start();
        }
    }

    private void hideImageMenu()
    {
        // Hiding passes mode byte 0. showImageMenu passes 9 and showAnnotationMenu passes 8.
        setPopupMenuVisible(imageMenu, false, (byte) 0);
    }

    private void showImageMenu(Rect rect, String src, Bitmap bitmap)
    {
        StatManager.getInstance().reportCount(852);

        StatManager.getInstance().reportAction("AKP71");

        // Created once and reused. Its two items carry ids 997 (view) and 996 (save), which
        // onClick dispatches on.
        if (imageMenu == null)
        {
            imageMenu = new ImageMenu(getContext(), ResourceUtils.getString(StringRes.viewImage), 997, ResourceUtils
                    .getString(StringRes.saveImage), 996);

            imageMenu.setMenuListener(this);
        }

        // The bitmap is kept on the menu so a later onClick can save it or show it.
        imageMenu.bitmap = bitmap;

        imageMenu.show(this, rect, src, true);

        setPopupMenuVisible(imageMenu, true, (byte) 9);

        StatManager.getInstance().reportAction("AHNG700_novel");

    }

    private void hideAnnotationMenu()
    {
        setPopupMenuVisible(annotationMenu, false, (byte) 0);
    }

    private void showAnnotationMenu(Rect rect, String content)
    {
        StatManager.getInstance().reportAction("AKP74");

        // Created once on first use and reused. This page is its listener.
        if (annotationMenu == null)
        {
            annotationMenu = new AnnotationMenu(getContext());

            annotationMenu.setMenuListener(this);
        }

        annotationMenu.show(this, rect, content);

        setPopupMenuVisible(annotationMenu, true, (byte) 8);
    }

    private void openChapter(int index)
    {
        (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).setChapter(bookInfo.bookId, bookInfo.getCurrentSerialId()).getSender().log(
                4, new Object[] {
                    index
                });

        reportOfflineRead();

        ChapterUtils.openChapter(reader, bookInfo, bookInfo.getCurrentSerialId(), index, null, getOwner());

        bookInfo.setReadSerialId(bookInfo.getCurrentSerialId());

    }

    /**
     * Null until initReaderListeners runs. Every path that posts messages depends on it having
     * been created.
     */
    public Handler handler = null;

    @Override
    public boolean handleMessage(Message msg)
    {
        LogUtils.t("NovelContentEpubPage", "handle:" + msg.what);

        // Runs the opening chain: reader created, then EPUB check, then process finish (pay info,
        // then key), then afterReaderLoad. The reload messages reuse openChapter. Unknown ids
        // return false.
        switch (msg.what)
        {
            case MSG_READER_CREATE_SUCC:
            {
                LogUtils.t("NovelContentEpubPage", "MSG_READER_CREATE_SUCC:" + localNovel);

                // When checkEpub returns true, nothing is posted here. The chain goes on only when
                // another path, such as onEpubProcessFinish, posts MSG_EPUB_PROCESS_FINISH.
                boolean allRight = NovelInterfaceImpl.getInstance().sContext.getEpubProcessor().checkEpub(bookInfo.bookId);

                LogUtils.t("NovelContentEpubPage", "MSG_READER_CREATE_SUCC:" + allRight);

                StatSender sb = (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).getSender();

                sb.log(2, new Object[] {
                        allRight
                });

                if (allRight == false)
                {
                    handler.sendEmptyMessage(MSG_EPUB_PROCESS_FINISH);
                }

                break;
            }
            case MSG_EPUB_PROCESS_FINISH:
            {
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_PROCESS_FINISH");

                AccountManager am = AccountManager.getInstance();

                boolean logined = am.isLoggedIn();
                boolean hasCookie = am.isCookieValid();

                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_PROCESS_FINISH:" + localNovel + "," + logined + "," + hasCookie + "," + bookInfo.isPaid());

                StatSender sb = (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).getSender();

                sb.log(3, new Object[] {
                        10, localNovel, mPayInfoRequested, logined, bookInfo.isPaid(), hasCookie
                });

                // Pay info is requested once, and only for an online, logged-in, unpaid book with
                // a valid cookie. The 342 reply re-posts this message with mPayInfoRequested set,
                // so the second pass moves on to the key check.
                if (localNovel == false && mPayInfoRequested == false && logined && bookInfo.isPaid() == false && hasCookie == true)
                {
                    NovelEngine.getInstance().requestEpubPayInfo(bookInfo.bookId, 342);

                    break;
                }

                // An online book with no stored key requests one with command 323. A successful
                // reply re-posts this message, and a failed one reloads without the key. Local
                // books skip straight to loading.
                if (!localNovel)
                {
                    String key = SettingManager.getInstance().getEpubKey(bookInfo.bookId);

                    LogUtils.t("NovelContentEpubPage", "key is empty:" + TextUtils.isEmpty(key));

                    sb = (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).getSender();
                    sb.log(3, new Object[] {
                            20, TextUtils.isEmpty(key)
                    });

                    if (TextUtils.isEmpty(key) == true)
                    {
                        NovelEngine.getInstance().requestEpubKey(bookInfo.bookId, 323);

                        break;
                    }
                }

                afterReaderLoad(null, 0, false);
                break;
            }
            // Pay success, the post-login pay-info reply and a refreshed key all end in a reload.
            // An online book without a key first requests one with command 322, and a successful
            // reply posts MSG_EPUB_REFRESH_KEY_SUCC, which comes back here.
            case MSG_EPUB_PAY_SUCC:
            case MSG_EPUB_BOOK_PAYED_INFO_SUCC_AFTER_LOGIN_SUCC:
            case MSG_EPUB_REFRESH_KEY_SUCC:
            {
                LogUtils.t("NovelContentEpubPage", "mLocalNovel:" + localNovel);

                if (localNovel == false)
                {
                    String key = SettingManager.getInstance().getEpubKey(bookInfo.bookId);

                    LogUtils.t("NovelContentEpubPage", "key is empty:" + TextUtils.isEmpty(key));

                    StatSender sb = (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).getSender();
                    sb.log(7, new Object[] {
                            10, msg.what, TextUtils.isEmpty(key)
                    });

                    if (TextUtils.isEmpty(key) == true)
                    {
                        NovelEngine.getInstance().requestEpubKey(bookInfo.bookId, 322);

                        break;
                    }
                }

                // Reloads without the reload flag, then opens the current chapter at offset 0.
                reloadReader(false);

                openChapter(0);

                break;
            }
            case MSG_EPUB_CHECK_FILE:
            {
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_CHECK_FILE:");

                checkCacheFile();
                break;
            }
            case MSG_EPUB_CHECK_FILE_RESULT:
            {
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_CHECK_FILE_RESULT:");

                (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).setFailCode("12").commit("0");

                StatManager.getInstance().reportAction("AKP69");

                // The fail code and AKP69 are reported first. A local book is also removed from
                // the shelf list, and then the book file is deleted for both kinds.
                String bookId = bookInfo.bookId;

                if (localNovel)
                {
                    ArrayList<NovelBookInfo> bookList = new ArrayList<NovelBookInfo>();
                    bookList.add(bookInfo);
                    NovelEngine.getInstance().removeBooks(bookList, 0);

                    TipsToast.show(StringRes.localEpubFileBroken, 1);
                }
                else
                {
                    TipsToast.show(StringRes.epubFileBroken, 1);
                }

                BookFileManager.getInstance().deleteBookFile(bookId);

                // Closes the page only when the novel window's activity is a NovelProxyActivity.
                Activity activity = FunctionWindowManager.getInstance().getWindowActivity(NovelProxyActivity.WINDOW_ID);

                if (activity instanceof NovelProxyActivity)
                {
                    ((NovelProxyActivity) activity).finishWithAnim(true, false);
                }
                break;
            }
            case MSG_EPUB_GET_KEY_REFRESH_FAILD:
            {
                LogUtils.t("NovelContentEpubPage", "MSG_EPUB_GET_KEY_REFRESH_FAILD:" + localNovel);

                String type = null;

                // The stat extra becomes "ret_" plus the error code; for example, code 5 gives
                // "ret_5". Code 2 with no network gives "net". The extra stays null when msg.obj
                // is not a callback result.
                if (msg.obj instanceof NovelCallbackResult)
                {
                    NovelCallbackResult result = (NovelCallbackResult) msg.obj;
                    type = "ret_" + result.errorCode;

                    if (result.errorCode == 2 && Apn.isNetworkConnected() == false)
                    {
                        type = "net";
                    }
                }

                (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).setFailCode("13").setExtra(type).commit("0");

                // The reader still reloads and opens chapter 0 without a key, and the toast
                // reports the failed key request.
                reloadReader(false);

                openChapter(0);

                TipsToast.show(StringRes.epubKeyFailed, 1);
                break;
            }
            default:
                // Returning false lets Handler run its own handleMessage for ids this class does
                // not handle.
                return false;
        }

        return true;
    }

    @Override
    public void onLoadFailed(int errorCode)
    {
        // The load failure is committed with fail code 11 and the error code as the extra. AKP69
        // is reported only if the book never reached the displayable state.
        super.onLoadFailed(errorCode);

        (new NovelStatBuilder(9, bookInfo.bookId + "-" + bookInfo.getCurrentSerialId())).setFailCode("11").setExtra("" + errorCode).commit("0");

        if(!mCanDisplayReported)
        {
            StatManager.getInstance().reportAction("AKP69");
        }
    }

    public void onLoginFailed(int errorCode, String description)
    {
        LogUtils.t("NovelContentEpubPage", "onLoginFailed");
    }

    public void onLoginSuccess()
    {
        LogUtils.t("NovelContentEpubPage", "onLoginSuccess");

        // Pay state is refreshed, and the flag makes the coming 342 reply reload the reader. A
        // missing stored record is requested with command 311 before pay info is requested.
        refreshPayState(1, 0);

        mLoggedInAfterLogin = true;

        NovelBookInfo epubInfo = NovelEngine.getInstance().getBookInfo(bookInfo, 2, 0);

        if (epubInfo == null)
        {
            NovelEngine.getInstance().requestBookInfo(bookInfo, 311);
        }

        NovelEngine.getInstance().requestEpubPayInfo(bookInfo.bookId, 342);

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        LogUtils.t("NovelContentEpubPage", "onClick id:" + v.getId());

        switch (v.getId())
        {
            // Save image. The write runs on an IO thread, while the reader action and hiding the
            // menu happen at once, without waiting for the save.
            case 996:
                StatManager.getInstance().reportAction("AKP73");

                if (imageMenu != null)
                {
                    final String name = imageMenu.getImageUrl();

                    if (TextUtils.isEmpty(name) == false && imageMenu.bitmap != null)
                    {
                        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
                        {
                            public void doRun()
                            {
                                // The file name comes from the image URL and is renamed if a file
                                // with that name already exists in the image directory. The bitmap
                                // is checked again for null or recycled, because the menu may have
                                // changed it before this task ran.
                                String fileName = FileUtils.getFileName(name);
                                String path = ConfigUtils2.getImageDir().getAbsolutePath();
                                fileName = FileUtils.renameFileIfExist(path, fileName);

                                if (imageMenu.bitmap != null && imageMenu.bitmap.isRecycled() == false)
                                {
                                    int ret = FileUtils.saveImage(new File(path, fileName), imageMenu.bitmap);

                                    if (ret == FileUtils.ERR_SAVE_IMAGE_FAILED)
                                    {

                                        TipsToast.show(StringRes.saveImageFailed, 1);
                                    }
                                    else if (ret == FileUtils.ERR_SDCARD_NOT_AVAILABLE)
                                    {
                                        TipsToast.show(StringRes.sdcardNotAvailable, 1);
                                    }
                                    else
                                    {
                                        TipsToast.show(StringRes.saveImageSuccess, 1);
                                    }
                                }
                            }
                        });
                    }

                    if (reader != null)
                    {
                        reader.doAction(51, null, null);
                    }

                    hideImageMenu();
                }
                break;

            // View image. It shows the menu's bitmap only when both a URL and a bitmap are
            // present, then sends reader action 51 and hides the menu.
            case 997:
                StatManager.getInstance().reportAction("AKP72");

                if (imageMenu != null && !TextUtils.isEmpty(imageMenu.getImageUrl()) && imageMenu.bitmap != null)
                {
                    ImageViewerWindow2.showBitmap(imageMenu.bitmap);

                    if (reader != null)
                    {
                        reader.doAction(51, null, null);
                    }

                    hideImageMenu();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Message ids used only inside this handler. Every value must stay distinct, because several
     * cases share one switch.
     */
    private final static int MSG_READER_CREATE_SUCC = 4;
    private final static int MSG_EPUB_PROCESS_FINISH = 22;
    private final static int MSG_EPUB_PAY_SUCC = 25;
    private final static int MSG_EPUB_REFRESH_KEY_SUCC = 26;
    private final static int MSG_EPUB_BOOK_PAYED_INFO_SUCC_AFTER_LOGIN_SUCC = 24;
    private final static int MSG_EPUB_GET_KEY_REFRESH_FAILD = 31;

    private final static int MSG_EPUB_CHECK_FILE = 28;
    private final static int MSG_EPUB_CHECK_FILE_RESULT = 29;

    @Override
    public void switchSkin()
    {
        super.switchSkin();

        // reader is null before creation, so night mode is applied only once a reader exists.
        // afterReaderLoad applies it again on load.
        if (reader != null)
        {
            boolean isNight = BrowserSettingHelper.getInstance().isNightMode();

            reader.setNightMode(isNight);
        }
    }
}
