/*
 * Opens and hosts a full-screen image viewer window, id 115. Static show* methods put a type code,
 * an index and a referer into a Bundle, place large data in ImageShowState, and ask
 * FunctionWindowManager to open window 115. The host then passes the bundle to startBusiness or
 * onReceiveInfo, and handleShowRequest builds the matching viewer in contentLayout and keeps it as
 * currentViewer. Two paths, showImageItems and showLocalFilesInWindow, can instead build a viewer
 * as an overlay on the main activity and return it. originalWindowFlags and currentWindowFlags
 * record the window flags: closing or stopping puts the original flags back, and onStart reapplies
 * the saved ones.
 */
package com.tencent.mtt.external.reader.image;

import android.widget.LinearLayout;
import android.view.Gravity;
import MTT.FileInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.BaseFunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class ImageViewerWindow2 extends BaseFunctionWindow implements IFunctionWindow, ImageWindowCallback
{
  /**
   * Host controller that owns this window's content, flags and result. It is set once in the
   * constructor, and the instance methods reach the host through it.
   */
  public FunctionWindowController windowController = null;
  private Context context = null;
  private QBFrameLayout rootLayout = null;
  /**
   * Vertical layout inside rootLayout. Every viewer that this window instance builds is given it
   * as its parent.
   */
  protected QBLinearLayout contentLayout = null;
  /**
   * Viewer now on screen. Each show method replaces it, and onReceiveInfo and releaseViewer
   * release it.
   */
  private ImageViewerWindow currentViewer = null;
  /**
   * Type code of the last request, read from key_img_type. It selects the branch in
   * handleShowRequest.
   */
  private int imageType;
  /**
   * Flags the controller had before applyWindowFlags widened them. setFullscreenState puts these
   * back.
   */
  public int originalWindowFlags = 0;
  /**
   * Flags saved by setFullscreenState, or set by enterFullscreen and exitFullscreen.
   * restoreWindowFlags reapplies them.
   */
  public int currentWindowFlags = 0;
  /**
   * True until the first onStart. Only later starts reapply flags and call the viewer's onRelease.
   */
  private boolean firstStart = true;
  /**
   * Armed by setFullscreenState(true). The next setFullscreenState(false) then only disarms it and
   * leaves the flags alone.
   */
  private boolean skipNextStop = false;

  /** Hands a viewer's result (the images picked) back to the window's opener. */
  public interface ResultHandler
  {
    void finish(int windowId, Intent result, boolean animation);
  }

  /**
   * Default handler. It sets RESULT_OK with the given intent on the controller and closes the
   * window, and reads only the result argument.
   */
  public ResultHandler resultHandler = new ResultHandler()
  {
    @Override
    public void finish(int windowId, Intent result, boolean animation)
    {
      windowController.setResult(android.app.Activity.RESULT_OK, result);
      windowController.closeWindow();
    }
  };

  /**
   * The order is needed: fullscreen is requested, then applyWindowFlags saves the original flags
   * and widens them, then the layout is built. setFullscreenState reads originalWindowFlags, so it
   * must come after applyWindowFlags.
   */
  public ImageViewerWindow2(Context context, FunctionWindowController controller)
  {
    this.context = context;
    this.windowController = controller;
    if (this.windowController != null)
      this.windowController.setSwipeBackEnabled(false);
    controller.setFullscreen(true);
    applyWindowFlags();
    initLayout();
    // With fullscreen on, this saves the widened flags into currentWindowFlags, puts the original
    // flags back and arms skipNextStop.
    setFullscreenState(this.windowController.isFullscreen());
  }

  /**
   * Wraps the bitmap as one item keyed by a null URL, so showImageItems sees a bitmap and an empty
   * URL.
   */
  public static ImageViewerWindow showBitmap(Bitmap bitmap)
  {
    LinkedHashMap<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
    images.put(null, bitmap);
    return showImageMap(images, 0, null);
  }

  /**
   * One item whose key is the URL and whose bitmap is null.
   */
  public static ImageViewerWindow showImageUrl(String url, String referer)
  {
    LinkedHashMap<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
    images.put(url, null);
    return showImageMap(images, 0, referer);
  }

  /**
   * Takes the overlay path when all of these hold: no view is given, the view state has both
   * rects, the device is not low end, the API level is above Honeycomb, the current activity is
   * MainActivity, and the item at index has a bitmap, or has none but a local URL. On that path it
   * builds an ImageSourceController as a top bar and returns it. Otherwise it opens window 115
   * with type 14 and returns null. Example: a remote URL with no bitmap fails all three item
   * checks and goes to the window.
   */
  public static ImageViewerWindow showImageItems(LinkedList<ImageItem> items, int index, ImageViewState viewState, String referer, View view, boolean keepNullReferer)
  {
    Bundle bundle = new Bundle();
    String bundleReferer;
    // A null referer becomes the default referer unless keepNullReferer is set. If the result is
    // still null, key_img_refer is left out of the bundle.
    if ((referer == null) && (!keepNullReferer))
      bundleReferer = ImageUtils.getDefaultReferer();
    else
      bundleReferer = referer;
    if (bundleReferer != null)
      bundle.putString("key_img_refer", bundleReferer);
    bundle.putInt("key_img_type", 14);
    bundle.putInt("key_img_index", index);
    bundle.putSerializable("key_img_show_param", viewState);
    // Stored before either path is chosen, so the window path can read the items back in
    // handleShowRequest for type 14.
    ImageShowState.getInstance().imageItems = items;
    bundle.putBoolean("fullscreen", true);
    ImageSourceController imageController;
    // Show the viewer directly over the main activity when possible, otherwise open the image function window
    if ((view == null) && (viewState.getScreenRect() != null) && (viewState.getVisibleRect() != null) && (!DeviceUtils.isLowEndDevice())
        && (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MainActivity)
        && (((ImageUtils.getBitmap(items, index) != null) && (TextUtils.isEmpty(ImageUtils.getUrl(items, index))))
          || ((ImageUtils.getBitmap(items, index) == null) && (ImageUtils.isLocalImageUrl(ImageUtils.getUrl(items, index))))
          || ((!TextUtils.isEmpty(ImageUtils.getUrl(items, index))) && (ImageUtils.getBitmap(items, index) != null))))
    {
      // Built with no parent layout and no window callback. LayerManager attaches its container as
      // a top bar instead of placing it in contentLayout.
      imageController = createImageView(FunctionWindowManager.getInstance().getMainContext(), viewState);
      imageController.setImageItems(items, index);
      imageController.setReferer(bundleReferer);
      imageController.animStyle = LoadingStyle.SOURCE_IMGE_STYLE;
      // Reuses the MATCH_PARENT, top-centered params that createImageView gave the container.
      LayerManager.getInstance().setTopBar(imageController.getContainer(), (FrameLayout.LayoutParams)imageController.getContainer().getLayoutParams());
      imageController.show();
      imageController.pageIndicator.refresh();
    }
    else
    {
      FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
      // Null tells the caller that the viewer lives in the window rather than in an overlay.
      imageController = null;
    }
    return imageController;
  }

  /**
   * Makes one ImageItem per entry, in the map's iteration order, so index counts in that order.
   * The callers here pass a LinkedHashMap, which keeps insertion order.
   */
  public static ImageViewerWindow showImageMap(Map<String, Bitmap> images, int index, ImageViewState viewState, String referer)
  {
    LinkedList<ImageItem> items = new LinkedList<ImageItem>();
    for (String url : images.keySet())
    {
      items.add(new ImageItem(url, images.get(url)));
    }
    return showImageItems(items, index, viewState, referer, null, false);
  }

  /**
   * Same as the method above, but passes keepNullReferer through so that a null referer can reach
   * the viewer unchanged.
   */
  public static ImageViewerWindow showImageMap(Map<String, Bitmap> images, int index, ImageViewState viewState, String referer, boolean keepNullReferer)
  {
    LinkedList<ImageItem> items = new LinkedList<ImageItem>();
    for (String url : images.keySet())
    {
      items.add(new ImageItem(url, images.get(url)));
    }
    return showImageItems(items, index, viewState, referer, null, keepNullReferer);
  }

  /**
   * Builds a non-animated view state with no rects set and no extra.
   */
  public static ImageViewerWindow showImageMap(Map<String, Bitmap> images, int index, String referer)
  {
    ImageViewState viewState = new ImageViewState();
    viewState.animated = false;
    viewState.extra = null;
    return showImageMap(images, index, viewState, referer);
  }

  /**
   * Passes a null referer, which stays null only when keepNullReferer is true.
   */
  public static ImageViewerWindow showImageMap(Map<String, Bitmap> images, int index, boolean keepNullReferer)
  {
    ImageViewState viewState = new ImageViewState();
    viewState.animated = false;
    viewState.extra = null;
    return showImageMap(images, index, viewState, null, keepNullReferer);
  }

  /**
   * Gives the controller a full-size container centered at the top. The container sends its key
   * events to the controller.
   */
  protected static ImageSourceController createImageView(final Context context, final ImageViewState viewState)
  {
    final ImageSourceController imageController = new ImageSourceController(context, null, null, viewState);
    QBLinearLayout container = new QBLinearLayout(context)
    {
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event)
      {
        return imageController.onKeyUp(keyCode, event);
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event)
      {
        return imageController.onKeyDown(keyCode, event);
      }
    };
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    container.setLayoutParams(layoutParams);
    imageController.setContainer(container);
    return imageController;
  }

  /**
   * Type 4, with the bitmap and share data stored in ImageShowState. When window 125 is showing,
   * the current activity's requested orientation picks screenmode: 1 (SCREEN_ORIENTATION_PORTRAIT)
   * gives 9, 0 (SCREEN_ORIENTATION_LANDSCAPE) gives 8, and any other value gives 5. Each path
   * opens window 115 exactly once.
   */
  public static void showBitmapWithShare(Bitmap bitmap, ShareData shareData)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("key_img_type", 4);
    ImageShowState.getInstance().shareCallback = shareData;
    ImageShowState.getInstance().bitmap = bitmap;
    bundle.putBoolean("fullscreen", true);
    if (FunctionWindowManager.getInstance().isWindowShowing(125))
    {
      int orientation = FunctionWindowManager.getInstance().getCurrentActivity().getRequestedOrientation();
      if (orientation == 1)
      {
        bundle.putInt("screenmode", 9);
        FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
        return;
      }
      if (orientation == 0)
      {
        bundle.putInt("screenmode", 8);
        FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
        return;
      }
      bundle.putInt("screenmode", 5);
    }
    FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
  }

  /**
   * Handles type 4. currentViewer is set only after show returns.
   */
  private void showBitmapViewer(Bitmap bitmap, boolean showMenu, ShareData shareData)
  {
    BitmapImageViewer bitmapViewer = new BitmapImageViewer(this.context, this.contentLayout, this);
    bitmapViewer.setShowMenu(showMenu);
    bitmapViewer.setBitmap(bitmap);
    bitmapViewer.setShareData(shareData);
    bitmapViewer.show();
    this.currentViewer = bitmapViewer;
  }

  /**
   * Dispatches on key_img_type: 1 is one URL, 2 is a URL list, 4 a bitmap, 5 file infos, 6 local
   * files, 9 a file path, 10 archives and 14 image items. Any other code, including a missing key
   * (read as 0), shows the default viewer.
   */
  private void handleShowRequest(Bundle bundle)
  {
    this.imageType = bundle.getInt("key_img_type");
    // The menu shows unless the opener set key_img_showmenu to false.
    boolean showMenu = bundle.getBoolean("key_img_showmenu", true);
    switch (this.imageType)
    {
    case 1:
      showImageUrlViewer(bundle.getString("key_img_url"), bundle.getString("key_img_refer"), showMenu);
      return;
    case 2:
      int urlIndex = bundle.getInt("key_img_index", 0);
      LinkedList<String> imagePaths = ImageShowState.getInstance().imagePaths;
      // Only type 2 registers this window as ImageShowState's callback.
      ImageShowState.getInstance().setCallback(this);
      showImageUrls(imagePaths, urlIndex, bundle.getString("key_img_refer"), showMenu);
      return;
    case 4:
      showBitmapViewer(ImageShowState.getInstance().bitmap, showMenu, ImageShowState.getInstance().shareCallback);
      return;
    case 5:
      showFileInfoList(ImageShowState.getInstance().fileInfos, bundle.getInt("key_img_index", 0), showMenu);
      return;
    case 6:
      // Reads its file list and view state from the bundle itself, not from ImageShowState. The
      // two detail flags become the open-action and open-dir options.
      showLocalImageList(bundle.getParcelableArrayList("key_img_files"), bundle.getInt("key_img_index", 0), bundle.getBoolean("key_img_show_detail"), bundle.getBoolean("key_img_show_detail_sdcard"), showMenu, (ImageViewState)bundle.get("key_img_show_param"));
      return;
    case 9:
      showImagePath(bundle.getString("key_img_path"), showMenu);
      return;
    case 10:
      int archiveIndex = bundle.getInt("key_img_index", 0);
      ArrayList<IMttArchiver> archives = ImageShowState.getInstance().archives;
      showArchiveList(archives, archiveIndex, showMenu);
      return;
    case 14:
      int itemIndex = bundle.getInt("key_img_index", 0);
      LinkedList<ImageItem> imageItems = ImageShowState.getInstance().imageItems;
      String referer = null;
      // The referer stays null when the key is absent. showImageItems leaves that key out whenever
      // its referer is null.
      if (bundle.containsKey("key_img_refer"))
        referer = bundle.getString("key_img_refer");
      showImageItemViewer(imageItems, itemIndex, referer, (ImageViewState)bundle.get("key_img_show_param"));
      return;
    default:
      showDefaultViewer(showMenu);
      return;
    }
  }

  /**
   * Wraps one path in an FSFileInfo list and opens it at index 0, with no open actions and no view
   * state.
   */
  public static void showLocalFile(String path)
  {
    ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
    FSFileInfo fileInfo = new FSFileInfo();
    fileInfo.filePath = path;
    files.add(fileInfo);
    showLocalFiles(files, 0, false, false, null);
  }

  /**
   * Reuses the list viewer with a one-element list.
   */
  private void showImageUrlViewer(String url, String referer, boolean showMenu)
  {
    LinkedList<String> urls = new LinkedList<String>();
    urls.add(url);
    showImageUrls(urls, 0, referer, showMenu);
  }

  /**
   * A null path falls back to the default viewer. Otherwise a FileImageViewer gets the File, the
   * name from FileUtils and the raw path.
   */
  private void showImagePath(String path, boolean showMenu)
  {
    if (path == null)
    {
      showDefaultViewer(showMenu);
      return;
    }
    String fileName = FileUtils.getFileName(path);
    File file = new File(path);
    FileImageViewer fileViewer = new FileImageViewer(this.context, this.contentLayout, this);
    fileViewer.setShowMenu(showMenu);
    fileViewer.setFile(file, fileName, path);
    fileViewer.show();
    this.currentViewer = fileViewer;
  }

  /**
   * A null list returns without opening the window. An empty list still opens it, and
   * showFileInfoList then shows the default viewer.
   */
  public static void showFileInfos(ArrayList<FileInfo> fileInfos, int index)
  {
    if (fileInfos == null)
      return;
    Bundle bundle = new Bundle();
    bundle.putInt("key_img_type", 5);
    bundle.putInt("key_img_index", index);
    ImageShowState.getInstance().fileInfos = fileInfos;
    bundle.putBoolean("fullscreen", true);
    FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
  }

  /**
   * The view state is added only when one is given, so key_img_show_param may be absent from the
   * bundle.
   */
  public static void showLocalFiles(ArrayList<FSFileInfo> files, int index, boolean showOpenAction, boolean showOpenDirOption, ImageViewState viewState)
  {
    Bundle bundle = ImageUtils.createLocalFilesBundle(files, index, showOpenAction, showOpenDirOption);
    if (viewState != null)
      bundle.putSerializable("key_img_show_param", viewState);
    FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
  }

  /**
   * Deprecated entry point that fills in the default referer.
   */
  @Deprecated
  public static void showImageList(LinkedList<String> urls, int index)
  {
    showImageList(urls, index, ImageUtils.getDefaultReferer());
  }

  /**
   * Type 2. The list travels through ImageShowState.imagePaths, and a null referer is left out of
   * the bundle.
   */
  @Deprecated
  public static void showImageList(LinkedList<String> urls, int index, String referer)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("key_img_type", 2);
    bundle.putInt("key_img_index", index);
    if (referer != null)
      bundle.putString("key_img_refer", referer);
    ImageShowState.getInstance().imagePaths = urls;
    bundle.putBoolean("fullscreen", true);
    FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
  }

  /**
   * Type 14 inside the window. It is the same controller as the overlay path, but hosted in
   * contentLayout with this window as its callback. The referer is passed on even when null.
   */
  private void showImageItemViewer(LinkedList<ImageItem> items, int index, String referer, ImageViewState viewState)
  {
    ImageSourceController imageController = new ImageSourceController(this.context, this.contentLayout, this, viewState);
    imageController.setImageItems(items, index);
    imageController.setReferer(referer);
    imageController.show();
    this.currentViewer = imageController;
  }

  /**
   * With a view state and MainActivity as the current activity, it builds a ReaderLocalListImage
   * as an overlay on that activity and returns it. Otherwise it falls back to showLocalFiles and
   * returns null.
   */
  public static ImageViewerWindow showLocalFilesInWindow(ArrayList<FSFileInfo> files, int index, boolean showOpenAction, boolean showOpenDirOption, ImageViewState viewState)
  {
    View navigationBar = null;
    if ((viewState != null) && ((FunctionWindowManager.getInstance().getCurrentActivity() instanceof MainActivity)))
    {
      final ReaderLocalListImage localListImage = new ReaderLocalListImage(FunctionWindowManager.getInstance().getCurrentActivity(), null, null, viewState);
      QBLinearLayout container = new QBLinearLayout(FunctionWindowManager.getInstance().getCurrentActivity())
      {
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
          return localListImage.onKeyUp(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
          return localListImage.onKeyDown(keyCode, event);
        }
      };
      final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      // Look for the system navigation bar background among the decor view's children
      for (int i = 0; i < ((ViewGroup)FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView()).getChildCount(); i++)
      {
        // getResourceName throws for ids that have no resource name, such as View.NO_ID. The empty
        // catch skips those children.
        int id = ((ViewGroup)FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView()).getChildAt(i).getId();
        try
        {
          if ((!TextUtils.isEmpty(FunctionWindowManager.getInstance().getCurrentActivity().getResources().getResourceName(id)))
              && (FunctionWindowManager.getInstance().getCurrentActivity().getResources().getResourceName(id).equals("android:id/navigationBarBackground")))
          {
            navigationBar = ((ViewGroup)FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView()).getChildAt(i);
            break;
          }
        }
        catch (Exception e)
        {
        }
      }
      // When the navigation bar is visible the viewer's bottom margin equals
      // the bar height, so the bar does not cover it.
      if ((navigationBar != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN))
      {
        // The margin is set only if the bar is visible now. The listener below keeps it in step
        // later.
        if (navigationBar.getVisibility() == View.VISIBLE)
          layoutParams.bottomMargin = ImageUtils.getNavigationBarHeight(FunctionWindowManager.getInstance().getCurrentActivity());
        // A final copy so that the anonymous listener can capture it.
        final View navigationBarView = navigationBar;
        // Keep the viewer above the navigation bar while it is shown or hidden
        localListImage.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
          @Override
          public void onGlobalLayout()
          {
            // Requests a new layout only when the margin differs from the bar's state, which stops
            // repeated passes. Example: bar hidden and margin 0 does nothing, while bar shown and
            // margin 0 sets the margin to the bar height and relayouts.
            if (navigationBarView.getVisibility() == View.VISIBLE)
            {
              int height = ImageUtils.getNavigationBarHeight(FunctionWindowManager.getInstance().getCurrentActivity());
              if (layoutParams.bottomMargin != height)
              {
                layoutParams.bottomMargin = height;
                FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView().requestLayout();
              }
            }
            else if (layoutParams.bottomMargin != 0)
            {
              layoutParams.bottomMargin = 0;
              FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView().requestLayout();
            }
          }
        };
        FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(localListImage.layoutListener);
      }
      // The overlay uses the same params object that the listener edits, so later margin changes
      // apply to this container.
      LayerManager.getInstance().addOverlayView(container, layoutParams);
      localListImage.setContainer(container);
      localListImage.setFileInfos(files, index);
      localListImage.setShowOpenAction(showOpenAction);
      localListImage.setShowOpenDirOption(showOpenDirOption);
      localListImage.show();
      // Here animStyle is set after show(). In showImageItems it is set before show().
      localListImage.animStyle = LoadingStyle.SOURCE_IMGE_STYLE;
      return localListImage;
    }
    showLocalFiles(files, index, showOpenAction, showOpenDirOption, viewState);
    return null;
  }

  /**
   * A null or empty list returns without opening the window.
   */
  public static void showArchives(ArrayList<IMttArchiver> archives, int index)
  {
    if ((archives == null) || (archives.size() < 1))
      return;
    Bundle bundle = new Bundle();
    bundle.putInt("key_img_type", 10);
    bundle.putInt("key_img_index", index);
    ImageShowState.getInstance().archives = archives;
    bundle.putBoolean("fullscreen", true);
    FunctionWindowManager.getInstance().openWindow(115, bundle, true, true);
  }

  /**
   * Fallback for missing data and for unknown type codes.
   */
  private void showDefaultViewer(boolean showMenu)
  {
    DefaultImageViewer defaultViewer = new DefaultImageViewer(this.context, this.contentLayout, this);
    defaultViewer.setShowMenu(showMenu);
    defaultViewer.show();
    this.currentViewer = defaultViewer;
  }

  /**
   * Only a ReaderImageSelectList viewer handles the close itself, by finishing with the selection.
   * With any other viewer, or none, this returns false and the caller closes the window.
   */
  private boolean notifyCurrentViewer(boolean selected)
  {
    if ((this.currentViewer != null) && ((this.currentViewer instanceof ReaderImageSelectList)))
    {
      ((ReaderImageSelectList)this.currentViewer).finishWithSelection(selected);
      return true;
    }
    return false;
  }

  /**
   * Saves the controller's flags, then ORs in FLAG_FULLSCREEN and bits 0x200 and 0x800 and applies
   * the result. Example: original flags 0x1 give 0x1 | FLAG_FULLSCREEN | 0xA00.
   */
  private void applyWindowFlags()
  {
    this.originalWindowFlags = this.windowController.getWindowFlags();
    int flags = this.originalWindowFlags | FunctionWindowHost.FLAG_FULLSCREEN | 0x200 | 0x800;
    this.windowController.setWindowFlags(flags, true);
    this.currentWindowFlags = flags;
  }

  /**
   * rootLayout becomes the controller's content, and contentLayout fills it as the parent for
   * viewers. Both bars are hidden, and applyContent runs last, once the content and bar params are
   * set.
   */
  private void initLayout()
  {
    this.rootLayout = new QBFrameLayout(this.context);
    this.windowController.setContentView(this.rootLayout);
    this.contentLayout = new QBLinearLayout(this.context);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.rootLayout.addView(this.contentLayout, layoutParams);
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    FunctionWindowParams.BarParams barParams = new FunctionWindowParams.BarParams();
    barParams.showTitleBar = false;
    barParams.showToolBar = false;
    this.windowController.setBarParams(barParams, barParams);
    this.windowController.applyContent();
  }

  /**
   * Clears the controller's content, then releases the viewer and nulls the field, so a second
   * call does nothing to the viewer.
   */
  private void releaseViewer()
  {
    this.windowController.clearContent();
    if (this.currentViewer != null)
    {
      this.currentViewer.release();
      this.currentViewer = null;
    }
  }

  /**
   * With a view, the screen rect is the view's on-screen position plus its size, and the visible
   * rect is its global visible part. Example: a 200x100 view at (40, 300) gives the screen rect
   * (40, 300, 240, 400). showImageMap passes no view on, so the view only supplies these rects to
   * showImageItems.
   */
  public static ImageViewerWindow showImageMapFromView(Map<String, Bitmap> images, int index, String referer, View view)
  {
    ImageViewState viewState = new ImageViewState();
    viewState.animated = false;
    viewState.extra = null;
    Rect visibleRect;
    Rect screenRect;
    int[] location;
    if (view != null)
    {
      visibleRect = new Rect();
      screenRect = new Rect();
      location = new int[2];
      view.getLocationOnScreen(location);
      screenRect.top = location[1];
      screenRect.left = location[0];
      screenRect.right = (screenRect.left + view.getWidth());
      screenRect.bottom = (screenRect.top + view.getHeight());
      view.getGlobalVisibleRect(visibleRect);
      viewState.setVisibleRect(visibleRect);
      viewState.setScreenRect(screenRect);
    }
    return showImageMap(images, index, viewState, referer);
  }

  /**
   * Counterpart of exitFullscreen. Both leave FLAG_FULLSCREEN set and differ only in bit 0x800.
   */
  public void enterFullscreen()
  {
    if (this.windowController != null)
    {
      // Sets FLAG_FULLSCREEN and bit 0x800 on top of the controller's current flags and remembers the
      // result in currentWindowFlags.
      this.currentWindowFlags = (FunctionWindowHost.FLAG_FULLSCREEN | this.windowController.getWindowFlags());
      this.currentWindowFlags |= 2048;
      this.windowController.setWindowFlags(this.currentWindowFlags, true);
    }
  }

  /**
   * Puts the original flags back unless skipNextStop is armed, clears the shared state, then lets
   * a selection viewer finish itself. With any other viewer, or none, it closes the window. The
   * state is cleared before the viewer finishes.
   */
  public void onCloseClick(View view)
  {
    setFullscreenState(false);
    ImageShowState.getInstance().clearState();
    if (!notifyCurrentViewer(true))
      this.windowController.closeWindow();
  }

  /**
   * A null or empty list falls back to the default viewer.
   */
  public void showArchiveList(ArrayList<IMttArchiver> archives, int index, boolean showMenu)
  {
    if ((archives == null) || (archives.size() < 1))
    {
      showDefaultViewer(showMenu);
      return;
    }
    ArchiveImageViewer archiveViewer = new ArchiveImageViewer(this.context, this.contentLayout, this);
    archiveViewer.setShowMenu(showMenu);
    archiveViewer.setArchives(archives, index);
    archiveViewer.show();
    this.currentViewer = archiveViewer;
  }

  /**
   * Uses the view-state constructor only when a view state came in. A null or empty list shows the
   * default viewer.
   */
  public void showLocalImageList(ArrayList<FSFileInfo> files, int index, boolean showOpenAction, boolean showOpenDirOption, boolean showMenu, ImageViewState viewState)
  {
    if ((files == null) || (files.size() < 1))
    {
      showDefaultViewer(showMenu);
      return;
    }
    ReaderLocalListImage localListImage;
    if (viewState != null)
      localListImage = new ReaderLocalListImage(this.context, this.contentLayout, this, viewState);
    else
      localListImage = new ReaderLocalListImage(this.context, this.contentLayout, this);
    localListImage.setShowMenu(showMenu);
    localListImage.setFileInfos(files, index);
    localListImage.setShowOpenAction(showOpenAction);
    localListImage.setShowOpenDirOption(showOpenDirOption);
    localListImage.show();
    this.currentViewer = localListImage;
  }

  /**
   * Unlike the other instance show methods, a null or empty list returns with no viewer, which
   * leaves currentViewer null.
   */
  public void showImageUrls(LinkedList<String> urls, int index, String referer, boolean showMenu)
  {
    if ((urls == null) || (urls.size() < 1))
      return;
    UrlImageViewer urlViewer = new UrlImageViewer(this.context, this.contentLayout, this);
    urlViewer.setShowMenu(showMenu);
    urlViewer.setFileList(urls, index);
    // The referer is handed to the viewer as its source URL.
    urlViewer.setSourceUrl(referer);
    urlViewer.show();
    this.currentViewer = urlViewer;
  }

  /**
   * With true, it saves the controller's current flags into currentWindowFlags, puts the original
   * flags back and arms skipNextStop. With false, it only disarms skipNextStop when armed, and
   * otherwise saves and restores the same way. After the constructor's call with fullscreen on,
   * the first onStop or close leaves the flags alone and the next one restores them.
   */
  public void setFullscreenState(boolean enabled)
  {
    if (enabled)
    {
      this.skipNextStop = true;
      this.currentWindowFlags = this.windowController.getWindowFlags();
      this.windowController.setWindowFlags(this.originalWindowFlags, true);
    }
    else if (this.skipNextStop)
    {
      this.skipNextStop = false;
    }
    else
    {
      this.currentWindowFlags = this.windowController.getWindowFlags();
      this.windowController.setWindowFlags(this.originalWindowFlags, true);
    }
  }

  public void exitFullscreen()
  {
    if (this.windowController != null)
    {
      this.currentWindowFlags = (FunctionWindowHost.FLAG_FULLSCREEN | this.windowController.getWindowFlags());
      // -2049 is ~0x800, so this clears that bit while FLAG_FULLSCREEN stays set. Example: 0xE00 becomes
      // 0x600.
      this.currentWindowFlags &= -2049;
      this.windowController.setWindowFlags(this.currentWindowFlags, true);
    }
  }

  /**
   * Null entries and entries without a URL are skipped, so the URL list can be shorter than
   * fileInfos. Example: [a, null, c] gives two URLs. The index is passed on unchanged, and the
   * full list also goes to the viewer.
   */
  public void showFileInfoList(ArrayList<FileInfo> fileInfos, int index, boolean showMenu)
  {
    if ((fileInfos == null) || (fileInfos.size() < 1))
    {
      showDefaultViewer(showMenu);
      return;
    }
    LinkedList<String> urls = new LinkedList<String>();
    for (FileInfo fileInfo : fileInfos)
    {
      if ((fileInfo != null) && (fileInfo.url != null))
        urls.add(fileInfo.url);
    }
    UrlImageViewer urlViewer = new UrlImageViewer(this.context, this.contentLayout, this);
    urlViewer.setShowMenu(showMenu);
    urlViewer.setFileList(urls, index);
    urlViewer.setRemoteSource(true);
    urlViewer.addFileInfos(fileInfos);
    urlViewer.show();
    this.currentViewer = urlViewer;
  }

  /**
   * Reapplies the flags last saved into currentWindowFlags.
   */
  public void restoreWindowFlags()
  {
    FunctionWindowController controller = this.windowController;
    int flags = this.currentWindowFlags;
    controller.setWindowFlags(flags, true);
  }

  /**
   * Toggles the viewer's UI and reports true even when no viewer exists.
   */
  @Override
  public boolean enableMenu()
  {
    if (this.currentViewer != null)
      this.currentViewer.toggleUi();
    return true;
  }

  @Override
  public int getWindowId()
  {
    return 115;
  }

  /**
   * Back takes the same route as the close button and is always consumed.
   */
  @Override
  public boolean onBackPressed(int keyCode)
  {
    onCloseClick(null);
    return true;
  }

  @Override
  public void onDestroy()
  {
    releaseViewer();
  }

  /**
   * A new request while the window is open releases the old viewer first, so only the new one
   * stays active.
   */
  @Override
  public void onReceiveInfo(Bundle bundle)
  {
    if (this.currentViewer != null)
    {
      this.currentViewer.release();
      this.currentViewer = null;
    }
    handleShowRequest(bundle);
  }

  /**
   * Forwards the result to the current viewer. Without a viewer the result is dropped.
   */
  @Override
  public void onRequestResult(int requestCode, int resultCode, Intent data)
  {
    if (this.currentViewer != null)
      this.currentViewer.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * On later starts with a viewer, it reapplies the saved flags and calls the viewer's onRelease.
   * The first start only clears firstStart. When X5 is enabled, the shared X5 web view is resumed
   * on every start.
   */
  @Override
  public void onStart(boolean restart)
  {
    if ((!this.firstStart) && (this.currentViewer != null))
    {
      restoreWindowFlags();
      this.currentViewer.onRelease();
    }
    if (this.firstStart)
      this.firstStart = false;
    if (BrowserEngine3.getInstance().isX5Enabled())
    {
      X5WebView webView = BrowserEngine.getInstance().getX5WebView();
      if (webView != null)
        webView.onResume();
    }
  }

  @Override
  public void onStop(boolean finishing)
  {
    // Puts the original flags back unless skipNextStop is armed, in which case it only disarms it.
    setFullscreenState(false);
  }

  /** The host starts the window with the request of the opener (ImageViewerWindow2.show*). */
  @Override
  public void startBusiness()
  {
    // Skipped when a viewer already exists or when the controller has no extras.
    if (this.currentViewer == null && this.windowController.getExtras() != null)
      handleShowRequest(this.windowController.getExtras());
  }
}
