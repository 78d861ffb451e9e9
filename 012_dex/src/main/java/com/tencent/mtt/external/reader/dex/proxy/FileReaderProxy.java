/*
 * Hosts a file reader inside a FrameLayout supplied by a ReaderHost. The constructor reads the
 * launch Bundle into the path, extension, type and source fields, builds the ReaderViewController
 * bars, then asks the static factory getReaderFile for a ReaderFileView matching the reader type
 * and attaches it through LoadReaderFile. Toolbar actions (save, send, open elsewhere) first offer
 * a numeric key to the current reader through handleKey and run their default behaviour only when
 * the reader does not consume it. Back, rotation, status bar and outline requests are forwarded to
 * the host, and destroy tears down views, reader and menu before committing the statistic.
 */
package com.tencent.mtt.external.reader.dex.proxy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.notification.NotificationHelper;
import com.tencent.mtt.base.utils.DownloadStarter;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.file.recent.RecentFileManager;
import com.tencent.mtt.browser.share.ShareUtils;
import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.external.reader.ReaderManager;
import com.tencent.mtt.external.reader.ReaderStatistic;
import com.tencent.mtt.external.reader.dex.util.FileMover;
import com.tencent.mtt.external.reader.dex.ui.OutlineView;
import com.tencent.mtt.external.reader.dex.ui.ReaderToolBar;
import com.tencent.mtt.external.reader.dex.controller.ApkReader;
import com.tencent.mtt.external.reader.dex.controller.DocumentReader;
import com.tencent.mtt.external.reader.dex.controller.FeatureReader;
import com.tencent.mtt.external.reader.dex.controller.PlainTextReader;
import com.tencent.mtt.external.reader.dex.controller.ReaderViewController;
import com.tencent.mtt.external.reader.dex.controller.SvgDocumentReader;
import com.tencent.mtt.external.reader.dex.controller.SvgReader;
import com.tencent.mtt.external.reader.dex.controller.UnsupportedReader;
import com.tencent.mtt.external.reader.dex.image.ImageReader;
import com.tencent.mtt.external.reader.dex.image.PhotoReader;
import com.tencent.mtt.external.reader.dex.inhost.IReaderFileProxy;
import com.tencent.mtt.external.reader.dex.inhost.ReaderConfig;
import com.tencent.mtt.external.reader.dex.inhost.ReaderFileView;
import com.tencent.mtt.external.reader.dex.inhost.ReaderHost;
import com.tencent.mtt.external.res.Dimens;
import com.tencent.mtt.external.res.Strings;
import com.tencent.mtt.host.launcher.BrowserLauncher;

import java.io.File;
import java.util.ArrayList;

public class FileReaderProxy implements IReaderFileProxy {
  protected Context context = null;

  public ReaderViewController mMenuController = null;

  /**
   * Per-instance statistic: readExtras sets its source and version, it is handed to most readers,
   * and destroy commits it.
   */
  private ReaderStatistic statistic = new ReaderStatistic();
  public Bundle mExtras = null;

  public FrameLayout mRootLayout = null;

  ReaderHost host = null;

  /**
   * Stays -1 until readExtras runs; defaults to 3 when the bundle lacks the key, and isWeChatCall
   * and isThirdCall are derived from it.
   */
  int from = -1;
  String sourcePackage = null;

  public String getmFilePath() {
    return filePath;
  }

  public String getmFileExtension() {
    return fileExtension;
  }

  /**
   * Most branches record event N346 before building their reader; the result is null only for type
   * 9 with no images, and every other unmatched type falls through to UnsupportedReader.
   */
  public static ReaderFileView getReaderFile(int _type, Context mContext, String mFilePath,
                                             FileReaderProxy mProxy, String mFileUrl,
                                             int mCurrentImageIndex, ReaderStatistic statistic) {
    ReaderFileView mCurrentReader = null;
    // if current type is Unknow ,figure out the file type by extension.
    if (_type == 0) {
      // fileExtension was already set by updateExtention; an empty value falls back to the path's
      // extension, and null becomes "" so the extension checks below never see null.
      String extension = mProxy.fileExtension;
      if (extension.equalsIgnoreCase(""))
        extension = FileUtils.getFileExt(mFilePath);
      if (extension == null)
        extension = "";

      // tool_id stays -1 when the nested bundle or its key is absent, so the choice then rests on
      // the extension alone.
      Bundle extras = mProxy.mExtras.getBundle("key_reader_extrals");
      int tool_id = -1;
      if (extras != null && extras.containsKey("REQ_FEATURE_ID")){
        tool_id = extras.getInt("REQ_FEATURE_ID");
      }
      if (4011 == tool_id ) {
        StatManager.getInstance().recordEvent("N346");
        mCurrentReader = new FeatureReader(mContext, mFilePath, extension, mProxy,extras);
      }else if (DownloadStarter.isDocumentExtension(extension) || DownloadStarter.isReadableExtension(extension)){   //only support document
        StatManager.getInstance().recordEvent("N346");
        mCurrentReader = new DocumentReader(mContext, mFilePath, extension, mProxy);
        RecentFileManager.getInstance().addReadRecord(mFilePath);
      }else {
        mCurrentReader = new UnsupportedReader(mContext);
      }
   //APK type
    } else if (_type == 14) {
      statistic.category = 1;
      statistic.tag = "apk.1";
      statistic.commit(true);
      StatManager.getInstance().recordEvent("N346");
      mCurrentReader = new ApkReader(mContext, mFilePath, mProxy);
    } else if (_type == 9) {
      // Returning null makes readExtras skip LoadReaderFile, so no reader view is added.
      if (ReaderConfig.imageList == null || ReaderConfig.imageList.size() < 1)
        return null;
      StatManager.getInstance().recordEvent("N346");
      mCurrentReader =
          new ImageReader(mContext, mProxy, ReaderConfig.imageList, mCurrentImageIndex, statistic);
    } else if (_type == 7) {
      StatManager.getInstance().recordEvent("N346");
      mCurrentReader = new ImageReader(mContext, mFilePath, mProxy, statistic);
    } else if (_type == 5) {
      StatManager.getInstance().recordEvent("N346");
      mCurrentReader = new PlainTextReader(mContext, mFileUrl, mProxy, statistic);
      // Only the proxy's path loses the leading dot, e.g. ".a/b.txt" becomes "a/b.txt" for the
      // title; the reader itself was built from mFileUrl.
      if (mFilePath.startsWith(".")) {
        mProxy.filePath = mFilePath.substring(1);
      }
      mProxy.updateTitleBar(mProxy.filePath);
    } else if (_type == 8) {
      StatManager.getInstance().recordEvent("N346");
      if (mFilePath.startsWith(".")) {
        mProxy.filePath = mFilePath.substring(1);
      }
      mProxy.updateTitleBar("1/1");
      mCurrentReader = new PhotoReader(mContext, mProxy, mFileUrl, statistic);
    } else if (_type == 11) {
      StatManager.getInstance().recordEvent("N346");
      statistic.tag = "svg";
      statistic.category = 1;
      statistic.commit(true);
      mCurrentReader = new SvgReader(mContext, mFilePath, null, mProxy);
    } else if (_type == 12) {
      StatManager.getInstance().recordEvent("N346");
      statistic.tag = "svg";
      statistic.category = 1;
      statistic.commit(true);
      mCurrentReader = new SvgDocumentReader(mContext, mFilePath, mFileUrl, mProxy, statistic);
    } else {
      // unknow type
      String extension = mProxy.fileExtension;
      if (extension.equalsIgnoreCase(""))
        extension = FileUtils.getFileExt(mFilePath);
      if (extension == null)
        extension = "";

      // The extension only tags the statistic here; category 4 is not committed now but in
      // destroy.
      statistic.tag = extension;
      statistic.category = 4;
      mCurrentReader = new UnsupportedReader(mContext);
    }

    return mCurrentReader;
  }

  public static Object newInstance( Bundle extras,FrameLayout parent, ReaderHost parentView){
    return new FileReaderProxy(extras,parent,parentView);
  }
  /**
   * mRootLayout must be non-null because context comes from it; readExtras runs last since it
   * needs context and builds the UI.
   */
  FileReaderProxy(Bundle extras,FrameLayout parent,ReaderHost view){

    mRootLayout = parent;
    mExtras = extras;
    host = view;
    context = mRootLayout.getContext();

    readExtras(extras);
  }

  /**
   * With a null bundle this returns before initMenu, so mMenuController stays null and no reader
   * view is created.
   */
  private void readExtras(Bundle extras) {
    if ( extras != null )
      mExtras = extras;
    else
      return;
    // getInt defaults readerType to 0 when the key is missing, which selects the extension-based
    // branch of getReaderFile.
    readerType = extras.getInt("key_reader_type");
    filePath = extras.getString("key_reader_path");
    extensionArg = extras.getString("key_reader_extension");
    from = extras.getInt("key_reader_from", 3);
    sourcePackage = extras.getString("key_reader_source_packagename");
    statistic.setSource(from, sourcePackage);
    BrowserLauncher.BrowserInfo info = BrowserLauncher.getBrowserInfo(context);
    if(info != null ){
      if ( info.versionCode > 0)
        statistic.setVersion(String.valueOf(info.versionCode));
    }

    // Must run before prepareShowOtherButton, which reads fileExtension.
    updateExtention(extensionArg);

    String fileUrl = extras.getString("key_reader_url");
    int idx = extras.getInt("key_reader_current_index", 0);
    // Read before initMenu, which hides sharing when this is false.
    shareEnabled = extras.getBoolean("key_reader_share", true);

    // showOtherButton must be known before initMenu; the title passed there is the text after the
    // last '/', e.g. "/sdcard/a.pdf" gives "a.pdf", while a path without '/' is used whole.
    prepareShowOtherButton();

    // init view(include topbar,bottombar)
    initMenu(filePath != null ? filePath.subSequence(filePath.lastIndexOf('/') + 1, filePath.length()).toString() : "");
    ReaderFileView readerView = getReaderFile(readerType, context, filePath, this, fileUrl, idx, statistic);
    if ( readerView != null)
      LoadReaderFile(readerView);

  }

  /**
   * A previous reader is detached before the new view is added full size, with a top margin only
   * when isWeChatCall holds.
   */
  public void LoadReaderFile(ReaderFileView aReader) {
    if (aReader == null)
      return;
      
    if(mCurrentReader != null)
      mCurrentReader.detach();

    View view = aReader.getView();
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    if (isWeChatCall())
      params.topMargin = ResourceUtils.getDimensionPixelSize(Dimens.reader_top_margin);
    mRootLayout.addView(view, params);
    // mCurrentReader is updated before the bottom bar refresh and attach; bringAllToFront runs
    // last so it follows the addView.
    mCurrentReader = aReader;
    mMenuController.refreshBottomBar();
    aReader.attach();

    mMenuController.bringAllToFront();
  }

  /**
   * Created on first call and then reused by every instance in the process.
   */
  private static ReaderStatistic otherStatistic = null;
  public static ReaderStatistic getOtherStatistic(){
    if(otherStatistic == null)
      otherStatistic = ReaderStatistic.create(-1, "OtherStatistic", "otherProxy", "unknown");

    return otherStatistic;
  }

  /**
   * Creates the controller that later toolbar and skin methods use; third-party callers get the
   * FLAG_TTS count and disabled sharing sets the FLAG_BACK index.
   */
  void initMenu(String title) {
    mMenuController = new ReaderViewController(context, mRootLayout, this);
    if (title != null)
      mMenuController.setTopBarSubtitle(title);

    if(isThirdCall())
      mMenuController.setBottomBarCount(ReaderToolBar.FLAG_TTS);

    showLocalFileToolbarButton();
    if (!shareEnabled)
      mMenuController.setBottomBarIndex(ReaderToolBar.FLAG_BACK);
  }

  /**
   * Returning false when no reader is loaded lets the toolbar actions fall back to their default
   * behaviour.
   */
  boolean handleKey(int key) {
    if (mCurrentReader != null)
      return mCurrentReader.handleKey(key);
    else
      return false;
  }

  public void backPress() {
    host.goBack();
  }

  public void closeWindow(int resultCode, Intent data) {
    host.finishWithResult(resultCode, data);
  }

  /**
   * View, reader and menu teardown happens only while mRootLayout is set, so a second call skips
   * it, yet context is cleared and the statistic committed on every call.
   */
  public void destroy() {
    if (mRootLayout != null) {
      mRootLayout.removeAllViews();
      mRootLayout = null;

      if(mCurrentReader != null)
        mCurrentReader.detach();
      mCurrentReader = null;

      if (mMenuController != null)
        mMenuController.release();
    }

    context = null;
    statistic.commit(true);
  }

  /**
   * notifyStart is skipped while the host shows an OutlineView; the result is true either way.
   */
  public boolean enableMenu() {
    if(!(host.getCurrentView() instanceof OutlineView))
        mMenuController.notifyStart();

    return true;
  }


  public ReaderStatistic getStatistic() {
    return statistic;
  }

  boolean showOtherButton = false;

  /**
   * Compares sourcePackage case-insensitively with one fixed package name; null or empty gives
   * false.
   */
  public boolean isQQMailEdition() {
    if (!TextUtils.isEmpty(sourcePackage) && sourcePackage.equalsIgnoreCase("com.tencent.androidqqmail"))
      return true;
    return false;
  }

  public boolean isWeChatCall() {
    if (from == 6)
      return true;
    return false;
  }

  /**
   * The set 5, 6, 7, 17 includes 6, so isWeChatCall implies isThirdCall.
   */
  public boolean isThirdCall() {
    if (from == 5 || from == 6
            || from == 7 || from == 17)
      return true;
    return false;
  }

  public boolean onBackPressed() {
    if(mCurrentReader != null)
      return mCurrentReader.onBackPressed();

    return false;
  }


  public void handleRotation() {
    host.rotate();
  }

  public void handleRotation(int orientation) {
    host.setOrientation(orientation);
  }

  public void hideSystemBar() {
    host.hideStatusBar();
  }

  /**
   * The size goes to the reader first, then the menu controller is paused.
   */
  public void onSizeChanged(int w, int h) {
    if(mCurrentReader != null)
      mCurrentReader.onSizeChanged(w, h);

    mMenuController.onPause();
  }

  /**
   * Key 3 goes to the reader first; only when it is not consumed is the event recorded and the
   * file handed to another app.
   */
  public void otherFile() {
    if (!handleKey(3)) {
      StatManager.getInstance().recordEvent("N108");
      DownloadStarter.openWithOtherApp(filePath, fileExtension);
    }
  }

  /**
   * Depends on fileExtension and context, so it must follow updateExtention and construction.
   */
  public void prepareShowOtherButton() {
    showOtherButton = DownloadStarter.canOpenWithOtherApp(fileExtension, context);
  }

  /**
   * Key 2 goes to the reader first; the target is the save directory plus the name without a
   * leading dot, e.g. "/tmp/.r.pdf" gives "<save dir>/r.pdf".
   */
  public void saveFile() {
    if (!handleKey(2)) {
      final String dstDir = ConfigUtils2.getSaveDirectory().getAbsolutePath();
      File src = new File(filePath);
      String fileName = src.getName();
      if (fileName.startsWith(".")) {
        fileName = src.getName().substring(1);
      }
      final String path = dstDir + File.separator + fileName;

      // A source already at the target (compared case-insensitively) is only registered and
      // announced; otherwise renameFileIfExist picks a free name in dstDir and the file is moved
      // there.
      if (path.equalsIgnoreCase(src.getAbsolutePath())) {
        ReaderManager.getInstance().addPath(path);
        File dstFile = new File(path);
        NotificationHelper.showFileSavedTip(AppContext.getContext().getString(Strings.reader_file_saved), dstFile
            .getParent(), dstFile.getName(), false);
      } else {
        String newName = FileUtils.renameFileIfExist(dstDir, fileName);
        String dstPath = dstDir + File.separator + newName;
        FileMover.move(src.getAbsolutePath(), dstPath);
      }
    }
  }

  /**
   * Key 1 goes to the reader first; the default shares the single current path and is skipped when
   * filePath is null.
   */
  public void sendFile() {
    if (!handleKey(1) && filePath != null) {
      String[] pathList = new String[1];
      pathList[0] = filePath;
      ShareUtils.shareFiles(context, pathList, null);
    }
  }

  public void setToolbarButtonEnable(boolean anable) {
    mMenuController.setBottomBarChecked(anable);
  }

  public void showLocalFileToolbarButton() {
    if (showOtherButton) {
      mMenuController.setBottomBarCount(ReaderToolBar.FLAG_BOOKMARK);
    }
  }

  /**
   * The settings count is added unconditionally, the bookmark count only when another app can open
   * the file.
   */
  public void showOnlineFileToolbarButton() {
    if (showOtherButton) {
      mMenuController.setBottomBarCount(ReaderToolBar.FLAG_BOOKMARK);
    }

    mMenuController.setBottomBarCount(ReaderToolBar.FLAG_SETTINGS);
  }

  public void showOutlineView(ArrayList<PDFOutlineData> dataList){
    // On selection, a "jumppage" result is forwarded as event 4009, the host restores its normal
    // view, and visible bars are hidden.
    OutlineView.OutlineListener listener = new OutlineView.OutlineListener() {
      @Override
      public void onSelected(int pos, Bundle result) {
        if(result.getBoolean("jumppage"))
            mMenuController.sendEvent(4009, result, null);

        host.restoreView();

        if(mMenuController.isShown())
            mMenuController.hideBars(true, true);
      }
    };

    OutlineView outlineView = new OutlineView(context, listener);

    outlineView.setData(dataList);

    host.showView(outlineView);
  }

  public void showSystemBar() {
    host.showStatusBar();
  }

  /**
   * A missing browser activity is logged on the statistic instead of being thrown to the caller.
   */
  public void startQQBrowser() {
    Intent it = BrowserLauncher.createIntent(context, "qb://home");
    try {
      it.putExtra("loginType", 31);
      it.putExtra("ChannelID", "otherapp");
      it.putExtra("PosID", "4");
      context.startActivity(it);
    } catch (ActivityNotFoundException e) {
      statistic.logError("FileReaderProxy:startQQBrowser", e);
    }
  }

  /**
   * The menu skin switches before the reader is told, so both end up on the same skin.
   */
  public void switchSkin(int aSkin) {
    mMenuController.switchSkin();

    if (mCurrentReader != null)
      mCurrentReader.onSkinChanged();
  }

  public void updateTitleBar(String titlebarsubtitle) {
    mMenuController.setTopBarSubtitle(titlebarsubtitle);
  }

  /**
   * filePath is set by readExtras, updatePath and the type 5 and 8 branches of getReaderFile;
   * fileExtension only by updateExtention.
   */
  String fileExtension = "";
  String filePath = "";

  /**
   * Holds the extension given in the bundle; updatePath re-derives the extension only while this
   * is empty.
   */
  String extensionArg = "";
  int readerType = 0;
  ReaderFileView mCurrentReader = null;

  /**
   * A null argument derives the extension from filePath, with null mapped to ""; any non-null
   * argument, even "", is used as given.
   */
  public void updateExtention(String extention) {
    if (extention == null) {
      fileExtension = FileUtils.getFileExt(filePath);
      if (fileExtension == null)
        fileExtension = "";
    } else
      fileExtension = extention;
  }

  /**
   * With an explicit extension from the bundle, a new path keeps that extension; otherwise it is
   * recomputed from the new path.
   */
  public void updatePath(String filePath) {
    this.filePath = filePath;
    if (TextUtils.isEmpty(extensionArg)) {
      updateExtention(null);
    }
  }

  boolean shareEnabled = true;


}
