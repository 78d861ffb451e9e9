/*
 * Drives the controls laid over a document reader: a top title bar, a bottom toolbar, an optional
 * page progress bar and a search panel, all placed in the given FrameLayout. The constructor
 * builds the bars and picks a compact title bar when readerProxy.isWeChatCall() is true; in that
 * layout the toolbar and progress bar never enter the container, and the top bar's right button
 * opens a file menu. Reader commands arrive through handleCommand as command/action pairs. User
 * input leaves either as numbered events through the inherited sendEvent or as calls on
 * FileReaderProxy. The mode field gates showBars and hideBars, and enterExtendedMode and
 * exitExtendedMode switch it around the search panel. release detaches the views and clears the
 * context, container and proxy references.
 */
package com.tencent.mtt.external.reader.dex.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.http.MttMimeTypeMap;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.ContextMenuPopup;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.reader.dex.base.ReaderControllerBase;
import com.tencent.mtt.external.reader.dex.ui.AppChooserCallback;
import com.tencent.mtt.external.reader.dex.ui.AppChooserDialog;
import com.tencent.mtt.external.reader.dex.ui.CompactTitleBarView;
import com.tencent.mtt.external.reader.dex.ui.DefaultOpenerStore;
import com.tencent.mtt.external.reader.dex.ui.ReaderToolBar;
import com.tencent.mtt.external.reader.dex.ui.SearchPanel;
import com.tencent.mtt.external.reader.dex.ui.SearchResult;
import com.tencent.mtt.external.reader.dex.ui.TitleBarView;
import com.tencent.mtt.external.reader.dex.proxy.FileReaderProxy;
import com.tencent.mtt.external.reader.dex.view.PageProgressView;
import com.tencent.mtt.external.reader.dex.view.ReaderProgressBar;
import com.tencent.mtt.external.res.Colors;
import com.tencent.mtt.external.res.Dimens;
import com.tencent.mtt.external.res.Drawables;
import com.tencent.mtt.external.res.Strings;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetTheme;

import java.io.File;
import java.util.List;

/**
 * Implements ReaderProgressBar.OnProgressListener so the page progress view can report drags and
 * jumps; ensureProgressBar registers this controller as that view's listener.
 */
public class ReaderViewController extends ReaderControllerBase implements ReaderProgressBar.OnProgressListener {
   /**
    * The two values compared against mode: STATE_NORMAL lets showBars and hideBars act, while
    * STATE_EXTENDED marks the search panel as open and makes both do nothing.
    */
   public static int STATE_NORMAL = 1;
   public static int STATE_EXTENDED = 2;
   /**
    * Whether the bars count as visible; starts true and is reported with event 3014 on each show
    * or hide. In the isWeChatCall layout hideBars keeps it true, since the top bar stays on screen
    * there.
    */
   boolean shown = false;
   private TitleBarView topBar = null;
   ReaderToolBar bottomBar = null;
   FrameLayout container = null;
   FileReaderProxy readerProxy = null;
   PageProgressView progressBar = null;
   Context context = null;
   View.OnClickListener clickListener = null;
   ReaderToolBar.ToolBarListener bottomBarListener = null;
   private int mode;
   OrientationLock orientationLock;
   OrientationLock.Callback orientationCallback;
   /**
    * Holds the screen orientation read from SettingManager when the user taps rotate; the
    * orientation lock callback in toggleRotation passes it on to readerProxy.handleRotation.
    */
   int orientation;
   /**
    * Bit flags stored by setFlags; the bit with value 2 decides whether showBars and hideBars also
    * move the progress bar. For example, flags 3 includes it and flags 1 does not.
    */
   int barFlags;
   /**
    * Bridges the search panel to the reader: each search operation becomes an event sent through
    * sendEvent, and closing the panel returns mode to STATE_NORMAL.
    */
   private SearchPanel.Callback pageCallback;

   public ReaderViewController(Context context, FrameLayout container, FileReaderProxy proxy) {
      this.mode = STATE_NORMAL;
      this.orientationLock = null;
      this.orientationCallback = null;
      this.orientation = 0;
      this.barFlags = 0;
      this.pageCallback = new SearchPanel.Callback() {
         @Override
         public int search(String text) {
            Bundle result = new Bundle();
            // The result Bundle is read back after the event is sent; a missing "total" key counts
            // as 0 matches.
            ReaderViewController.this.sendEvent(3015, text, result);
            return result.containsKey("total") ? result.getInt("total") : 0;
         }

         @Override
         public void clear() {
            ReaderViewController.this.sendEvent(3016, null, null);
         }

         @Override
         public void onResultSelected(SearchResult searchResult) {
            ReaderViewController.this.sendEvent(3019, searchResult, null);
         }

         @Override
         public void findNext() {
            ReaderViewController.this.sendEvent(3017, null, null);
         }

         @Override
         public void findPrevious() {
            ReaderViewController.this.sendEvent(3018, null, null);
         }

         @Override
         public void onClosed() {
            // Only resets mode; the bars hidden by enterExtendedMode are not shown again here.
            ReaderViewController.this.mode = ReaderViewController.STATE_NORMAL;
         }
      };
      this.container = container;
      this.readerProxy = proxy;
      this.context = context;
      // Both listeners must exist before setTopBarMenu below, which hands clickListener to the top
      // bar; calling it earlier would pass null.
      this.ensureClickListener();
      this.ensureBottomBarListener();
      // The compact title bar gets its right button enabled with clickListener, and in this layout
      // that button opens the file menu instead of calling performAction.
      if(this.readerProxy.isWeChatCall()) {
         this.topBar = new CompactTitleBarView(context);
         this.topBar.setRightVisible(Boolean.valueOf(true));
         this.setTopBarMenu(true);
      } else {
         this.topBar = new TitleBarView(context);
      }

      container.addView(this.topBar);
      this.topBar.setLeftClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ReaderViewController.this.readerProxy.backPress();
         }
      });
      this.bottomBar = new ReaderToolBar(context);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelSize(Dimens.reader_toolbar_height));
      params.gravity = Gravity.BOTTOM;
      // The toolbar is always created and given its listener, but only the normal layout adds it
      // to the container; setters and bringToFront still reach it in either layout.
      if(!this.readerProxy.isWeChatCall()) {
         container.addView(this.bottomBar, params);
      }

      this.bottomBar.setListener(this.bottomBarListener);
      this.shown = true;
   }

   private void setTopBarTitle(String text) {
      this.topBar.setRightText(text);
   }

   /**
    * Drives the top bar's left item rather than the whole bar; command 4006 action 1 calls it.
    */
   private void setTopBarVisible(boolean visible) {
      this.topBar.setLeftVisible(Boolean.valueOf(visible));
   }

   /**
    * Toggles the right item's visibility; command 4005 action 1 calls it and forces true in the
    * isWeChatCall layout.
    */
   private void setTopBarChecked(boolean checked) {
      this.topBar.setRightVisible(Boolean.valueOf(checked));
   }

   private void setTopBarMenu(boolean enabled) {
      this.topBar.setRightButton(enabled, this.clickListener);
   }

   /**
    * Reached only from command 4005 action 4, and only when data is non-null.
    */
   @Deprecated
   private void setTopBarFlag(boolean flag) {
      this.topBar.setLegacyFlag(flag);
   }

   /**
    * Builds a popup anchored at the top bar's bottom edge, inset from its right edge by
    * reader_menu_right_offset. It holds a single "open with" item (id 3202), whose click opens the
    * current file in an external app.
    */
   private void showFileMenu() {
      final String filePath = this.readerProxy.getmFilePath();
      final String fileExt = this.readerProxy.getmFileExtension();

      try {
         GdiMeasureImpl.getScreenSize(AppContext.getContext());
      } catch (Throwable ignored) {
      }

      final ContextMenuPopup menu = new ContextMenuPopup(this.context, false, false, 210);
      int y = this.topBar.getContainerHeight();
      int x = this.topBar.getContainerWidth() - ResourceUtils.getDimensionPixelSize(Dimens.reader_menu_right_offset);
      menu.setAnchor(new Point(x, y));
      View.OnClickListener listener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            menu.dismiss();
            switch(view.getId()) {
            case 3200: {
               ShareData shareData = new ShareData(4);
               shareData.setFilePath(filePath);
               shareData.setTarget(1);
               BrowserEngine.getInstance().share(shareData);
               break;
            }
            case 3201: {
               ShareData shareData = new ShareData(4);
               shareData.setFilePath(filePath);
               shareData.setTarget(14);
               BrowserEngine.getInstance().share(shareData);
               break;
            }
            case 3202: {
               // open with the remembered app first, otherwise let the user choose one
               String packageName = DefaultOpenerStore.getInstance().getPackage(fileExt);
               if(packageName != null) {
                  try {
                     Intent intent = ReaderViewController.this.createOpenIntent(filePath, fileExt);
                     intent.setPackage(packageName);
                     // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                     // started from the application context, not an Activity.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     AppContext.getContext().startActivity(intent);
                     break;
                  } catch (Exception e) {
                     // A stored package that can no longer open the file is forgotten. Control
                     // then falls through to the chooser below, so the user picks an app again.
                     DefaultOpenerStore.getInstance().remove(fileExt);
                  }
               }

               // With no usable remembered app, the chooser is built from the activities that can
               // view this intent.
               Intent intent = ReaderViewController.this.createOpenIntent(filePath, fileExt);
               if(intent != null) {
                  List<ResolveInfo> activities = ReaderViewController.this.context.getPackageManager().queryIntentActivities(intent, 65536);
                  // The chooser appears when at least one activity matches, unless the only
                  // match's package name contains the checked package prefix. That case and the
                  // no-match case fall through to the no-app toast.
                  if(activities.size() > 0 && (activities.size() != 1 || !activities.get(0).activityInfo.packageName.contains("com.tencent.mtt"))) {
                     new AppChooserDialog(ReaderViewController.this.context, new AppChooserCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onAppSelected(Intent chosenIntent, ResolveInfo info, boolean justOnce) {
                           try {
                              ActivityInfo activityInfo = info.activityInfo;
                              // An explicit class name pins the exact activity; with no name, the
                              // intent is limited only to the package.
                              if(activityInfo.name != null) {
                                 chosenIntent.setClassName(activityInfo.packageName, activityInfo.name);
                              } else {
                                 chosenIntent.setPackage(activityInfo.packageName);
                              }

                              chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              AppContext.getContext().startActivity(chosenIntent);
                              // A choice made for this time only is not stored. Otherwise the
                              // package is saved under the file extension, and the next open of a
                              // file with that extension skips the chooser.
                              if(!justOnce) {
                                 DefaultOpenerStore.getInstance().put(fileExt, activityInfo.packageName);
                              }
                           } catch (Exception ignored) {
                           }
                        }

                        @Override
                        public boolean isForShare() {
                           return false;
                        }

                        @Override
                        public File getFile() {
                           return null;
                        }

                        @Override
                        public boolean isForSend() {
                           return false;
                        }
                     }, intent).show();
                     break;
                  }

                  TipsToast.show(ResourceUtils.getString(Strings.reader_no_app_to_open), 1);
               }
               break;
            }
            default:
               break;
            }
         }
      };
      menu.addItem(3202, Drawables.reader_menu_open_with, listener)
            .setIconColors(Colors.reader_menu_icon, Colors.reader_menu_icon, WidgetTheme.DEFAULT_COLOR, 255);
      menu.show();
   }

   /**
    * Returns null when path is empty or the file does not exist, and the missing-file case also
    * shows a toast. Otherwise it returns a VIEW intent carrying the file URI and a MIME type
    * derived from the extension.
    */
   public Intent createOpenIntent(String path, String extension) {
      Intent intent = null;
      if(!TextUtils.isEmpty(path)) {
         File file = new File(path);
         if(!file.exists()) {
            TipsToast.show("no file", 0);
         } else {
            intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!path.endsWith(".apk")) {
               // FLAG_ACTIVITY_NO_HISTORY is skipped for paths ending in ".apk";
               // the check is case-sensitive, so ".APK" still gets it.
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }

            if(TextUtils.isEmpty(extension)) {
               // With no extension given, it is taken from the path; an empty string replaces null
               // so the equals check below cannot throw.
               extension = FileUtils.getFileExt(path);
               if(extension == null) {
                  extension = "";
               }
            }

            // If the MIME lookup throws, the intent is still returned, but without data or type.
            try {
               String mimeType = MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
               // When the MIME map has no type for exactly "epub" (case-sensitive), the fixed epub
               // type is used. For example, "book.epub" with an unmapped extension yields
               // application/epub+zip, while any other unknown extension keeps a null type.
               String type = mimeType == null && extension.equals("epub") ? "application/epub+zip" : mimeType;
               intent.setDataAndType(Uri.fromFile(file), type);
            } catch (Exception ignored) {
            }
         }
      }
      return intent;
   }

   @Override
   public void setFlags(int flags) {
      this.barFlags = flags;
   }

   @Override
   public void handleCommand(int command, int action, Object data) {
      if(this.context != null) {
         switch(command) {
         case 4005:
            if(action == 1) {
               boolean checked = ((Boolean)data).booleanValue();
               // In the isWeChatCall layout the right item stays visible, whatever data says.
               if(this.readerProxy.isWeChatCall()) {
                  this.setTopBarChecked(true);
                  break;
               }

               this.setTopBarChecked(checked);
               break;
            }

            if(action == 2) {
               boolean enabled = ((Boolean)data).booleanValue();
               // In the isWeChatCall layout the right button stays enabled, because it is the only
               // way into the file menu.
               if(this.readerProxy.isWeChatCall()) {
                  this.setTopBarMenu(true);
                  break;
               }

               this.setTopBarMenu(enabled);
               break;
            }

            if(action == 3) {
               this.setTopBarTitle((String)data);
               break;
            }

            if(action == 4 && data != null) {
               this.setTopBarFlag(((Boolean)data).booleanValue());
            }
            break;
         case 4006:
            if(action == 1) {
               this.setTopBarVisible(((Boolean)data).booleanValue());
            }
            break;
         case 4007:
            if(action == 1) {
               this.setBottomBarShown(((Boolean)data).booleanValue(), true);
               break;
            }

            if(action == 4) {
               // Adds the item flags and refreshes the toolbar, then sets up the orientation lock
               // when the FLAG_FORWARD bit is among them. For example, flags holding FLAG_FORWARD
               // plus other items add them all and then call toggleRotation.
               int flags = ((Integer)data).intValue();
               this.setBottomBarCount(flags);
               this.refreshBottomBar();
               if((flags & ReaderToolBar.FLAG_FORWARD) == ReaderToolBar.FLAG_FORWARD) {
                  this.toggleRotation();
               }
               break;
            }

            if(action == 2) {
               Bundle bundle = (Bundle)data;
               if(bundle != null) {
                  // Sets the item's state from "press"; when the item is FLAG_SHARE, this also
                  // opens the search panel.
                  boolean pressed = Boolean.valueOf(bundle.getBoolean("press"));
                  int barId = bundle.getInt("barid");
                  this.setBottomBarEnabled(barId, pressed);
                  if(barId == ReaderToolBar.FLAG_SHARE) {
                     this.enterExtendedMode();
                  }
               }
            }
            break;
         case 4008:
            if(action == 1) {
               this.setTopBarShown(((Boolean)data).booleanValue(), true);
            }
            break;
         case 4009:
            if(action == 5) {
               // Action 5 creates the progress bar on first use (never in the isWeChatCall layout)
               // before setting its visibility; action 1 only animates a bar that already exists.
               this.ensureProgressBar();
               this.setProgressBarVisible(((Boolean)data).booleanValue());
               break;
            }

            if(action == 1) {
               this.setProgressBarShown(((Boolean)data).booleanValue(), true);
               break;
            }

            if(action == 4) {
               Bundle bundle = (Bundle)data;
               if(bundle != null) {
                  // enable_seek defaults to true when the Bundle lacks it, and missing page keys
                  // read as 0.
                  this.setProgress(bundle.getInt("cur_page"), bundle.getInt("page_count"), bundle.getBoolean("enable_seek", true));
               }
            }
            break;
         case 4010:
            if(action == 1) {
               // Action 1 adds the zoom group items to the toolbar and redraws it.
               this.setBottomBarCount(ReaderToolBar.FLAG_ZOOM_GROUP);
               this.refreshBottomBar();
               break;
            }

            if(action == 4 && data != null) {
               Bundle bundle = (Bundle)data;
               int index = bundle.getInt("index");
               boolean enable = bundle.getBoolean("enable");
               this.bottomBar.setItemState(index, enable);
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Ignored until ensureProgressBar has created the view, which never happens in the isWeChatCall
    * layout.
    */
   public void setProgress(int currentPage, int pageCount, boolean enableSeek) {
      if(this.progressBar != null) {
         this.progressBar.setProgress(currentPage, pageCount, enableSeek);
      }
   }

   public void setBottomBarEnabled(int barId, boolean enabled) {
      this.bottomBar.setItemState(barId, enabled);
   }

   @Override
   public void onProgressStart(ReaderProgressBar bar) {
   }

   @Override
   public void onProgressChanged(ReaderProgressBar bar, int progress) {
      if(this.progressBar != null) {
         this.progressBar.showPageTip(progress + 1, bar.getMax() + 1);
      }
   }

   public void setTopBarSubtitle(String title) {
      this.topBar.setTitle(title);
   }

   public void setProgressBarVisible(boolean visible) {
      if(this.progressBar != null) {
         this.progressBar.setShown(visible);
      }
   }

   @Override
   public void showBars(boolean withBottom, boolean animated) {
      if(this.mode == STATE_NORMAL) {
         this.setTopBarShown(true, animated);
         if(withBottom) {
            this.setBottomBarShown(true, animated);
            if((this.barFlags & 2) == 2) {
               this.setProgressBarShown(true, animated);
            }
         }

         if(this.readerProxy != null) {
            this.readerProxy.showSystemBar();
         }

         this.shown = true;
         Bundle bundle = new Bundle();
         bundle.putBoolean("show", this.shown);
         this.sendEvent(3014, bundle, null);
      }
   }

   @Override
   public boolean isShown() {
      return this.shown;
   }

   @Override
   public void bringBarsToFront() {
      this.topBar.bringToFront();
      this.bottomBar.bringToFront();
   }

   @Override
   public void onProgressJump(ReaderProgressBar bar) {
      Bundle bundle = new Bundle();
      bundle.putBoolean("jumppage", true);
      bundle.putInt("progress", bar.getProgress());
      this.sendEvent(4009, bundle, null);
   }

   public void setBottomBarChecked(boolean enabled) {
      this.bottomBar.setAllEnabled(enabled);
   }

   @Override
   public void hideBars(boolean withBottom, boolean animated) {
      if(this.mode == STATE_NORMAL) {
         if(!this.readerProxy.isWeChatCall()) {
            this.setTopBarShown(false, animated);
         }

         if(withBottom) {
            this.setBottomBarShown(false, animated);
            if((this.barFlags & 2) == 2) {
               this.setProgressBarShown(false, animated);
            }
         }

         if(this.readerProxy != null) {
            this.readerProxy.hideSystemBar();
         }

         if(this.readerProxy.isWeChatCall()) {
            this.shown = true;
         } else {
            this.shown = false;
         }

         Bundle bundle = new Bundle();
         bundle.putBoolean("show", this.shown);
         this.sendEvent(3014, bundle, null);
      }
   }

   public void setBottomBarCount(int flags) {
      this.bottomBar.addFlags(flags);
   }

   /**
    * Bringing the bar to the front before showing keeps it drawn above its sibling views in the
    * container; setSlideVisible receives the inverse of show.
    */
   public void setTopBarShown(boolean show, boolean animated) {
      if(show) {
         this.topBar.bringToFront();
      }

      this.topBar.setSlideVisible(!show, animated);
   }

   @Override
   public boolean isBarActive() {
      // A bar that was never created counts as idle, so the result is true only while a created
      // bar is animating.
      boolean topActive = this.topBar != null ? this.topBar.isAnimating() : false;
      boolean progressActive = this.progressBar != null ? this.progressBar.isAnimating() : false;
      boolean bottomActive = this.bottomBar != null ? this.bottomBar.isAnimating() : false;
      return topActive || progressActive || bottomActive;
   }

   /**
    * Creates the progress view at most once, outside the isWeChatCall layout. It is placed at the
    * bottom with a margin equal to the toolbar height, so it sits just above the toolbar.
    */
   void ensureProgressBar() {
      if(!this.readerProxy.isWeChatCall() && this.progressBar == null) {
         this.progressBar = new PageProgressView(this.context);
         this.progressBar.setListener(this);
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
               ResourceUtils.getDimensionPixelSize(Dimens.reader_progress_bar_height));
         params.gravity = Gravity.BOTTOM;
         params.bottomMargin = ResourceUtils.getDimensionPixelSize(Dimens.reader_toolbar_height);
         this.container.addView(this.progressBar, params);
      }
   }

   public void removeFlags(int flags) {
      this.bottomBar.removeFlags(flags);
   }

   /** Leaves only the given items on the toolbar. */
   public void setBottomBarIndex(int flags) {
      // Clears every bit not in flags; for example, flags 0b0101 removes all bits except the first
      // and third.
      this.bottomBar.removeFlags(~flags);
   }

   /**
    * Neither creates the view nor fails when it is absent; a missing progress bar makes this a
    * no-op.
    */
   public void setProgressBarShown(boolean show, boolean animated) {
      if(this.progressBar != null) {
         this.progressBar.setHidden(!show, animated);
         if(show) {
            this.progressBar.bringToFront();
         }
      }
   }

   /**
    * Only the first call acts: it creates the orientation lock and sets the FLAG_FORWARD item from
    * the lock's state. Later calls find the lock already there and return.
    */
   void toggleRotation() {
      if(this.orientationLock == null) {
         OrientationLock.Callback callback = new OrientationLock.Callback() {
            @Override
            public void onChanged() {
               // Passes the orientation stored by onRotate, then re-syncs the FLAG_FORWARD item:
               // disabled while locked, enabled otherwise.
               ReaderViewController.this.readerProxy.handleRotation(ReaderViewController.this.orientation);
               if(ReaderViewController.this.orientationLock.isLocked()) {
                  ReaderViewController.this.bottomBar.setItemState(ReaderToolBar.FLAG_FORWARD, false);
               } else {
                  ReaderViewController.this.bottomBar.setItemState(ReaderToolBar.FLAG_FORWARD, true);
               }
            }
         };
         this.orientationLock = new OrientationLock(this.context, callback);
         if(this.orientationLock.isLocked()) {
            this.bottomBar.setItemState(ReaderToolBar.FLAG_FORWARD, false);
         } else {
            this.bottomBar.setItemState(ReaderToolBar.FLAG_FORWARD, true);
         }
      }
   }

   public void setBottomBarShown(boolean show, boolean animated) {
      if(show) {
         this.bottomBar.bringToFront();
      }

      this.bottomBar.setHiddenAnimated(!show, animated);
   }

   public void refreshBottomBar() {
      this.bottomBar.refresh();
   }

   /**
    * Created once and reused; the constructor calls it so the toolbar never receives a null
    * listener.
    */
   void ensureBottomBarListener() {
      if(this.bottomBarListener == null) {
         this.bottomBarListener = new ReaderToolBar.ToolBarListener() {
            @Override
            public void onSendFile() {
               ReaderViewController.this.readerProxy.sendFile();
            }

            @Override
            public void onItemClick(int itemId) {
               ReaderViewController.this.performAction(itemId);
            }

            @Override
            public void onOtherFile() {
               ReaderViewController.this.readerProxy.otherFile();
            }

            @Override
            public void onSubItemClick(int itemId) {
               // Sub-item ids go out as event 4010 with an Integer payload, rather than through
               // performAction.
               ReaderViewController.this.sendEvent(4010, Integer.valueOf(itemId), null);
            }

            @Override
            public void onSaveFile() {
               ReaderViewController.this.readerProxy.saveFile();
            }

            @Override
            public void onRotate() {
               // The orientation is read here so that the lock callback in toggleRotation can
               // later pass the same value to handleRotation.
               ReaderViewController.this.orientation = SettingManager.getInstance().getScreenOrientation();
               ReaderViewController.this.readerProxy.handleRotation();
            }

            @Override
            public void onOpenBrowser() {
               ReaderViewController.this.readerProxy.startQQBrowser();
            }

            @Override
            public void onExtendedMode() {
               ReaderViewController.this.enterExtendedMode();
            }
         };
      }
   }

   void ensureClickListener() {
      if(this.clickListener == null) {
         this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Id 4005 runs performAction in the normal layout. In the isWeChatCall layout,
               // where the constructor enabled the right button, it opens the file menu.
               switch(view.getId()) {
               case 4005:
                  if(!ReaderViewController.this.readerProxy.isWeChatCall()) {
                     ReaderViewController.this.performAction(4005);
                     break;
                  }

                  ReaderViewController.this.showFileMenu();
                  break;
               default:
                  break;
               }
            }
         };
      }
   }

   /**
    * The search panel and orientation lock are released before the views, and the proxy restores
    * the system bar before its reference is dropped. The view teardown is skipped on a second call
    * because container has been cleared.
    */
   public void release() {
      this.setReaderListener(null);
      if(SearchPanel.getInstance() != null) {
         SearchPanel.getInstance().destroy();
      }

      if(this.orientationLock != null) {
         this.orientationLock.release();
         this.orientationLock = null;
         this.orientationCallback = null;
      }

      if(this.container != null) {
         this.topBar.removeAllViews();
         this.bottomBar.reset();
         this.clickListener = null;
         this.bottomBarListener = null;
         if(this.topBar.getParent() != null) {
            this.container.removeView(this.topBar);
         }

         if(this.bottomBar.getParent() != null) {
            this.container.removeView(this.bottomBar);
         }

         if(this.progressBar != null && this.progressBar.getParent() != null) {
            this.container.removeView(this.progressBar);
         }

         this.container = null;
         if(this.readerProxy != null) {
            this.readerProxy.showSystemBar();
            this.readerProxy = null;
         }

         this.context = null;
      }
   }

   public void bringAllToFront() {
      this.topBar.bringToFront();
      this.bottomBar.bringToFront();
      if(this.progressBar != null) {
         this.progressBar.bringToFront();
      }
   }

   public void onPause() {
      this.topBar.reserved();
      // The search panel is paused only while extended mode marks it as open.
      if(this.mode == STATE_EXTENDED && SearchPanel.getInstance() != null) {
         SearchPanel.getInstance().onPause();
      }
   }

   /**
    * Re-themes each bar, including the progress bar only if it was created.
    */
   public void switchSkin() {
      if(this.progressBar != null) {
         this.progressBar.switchSkin();
      }

      this.topBar.applyTheme();
      this.bottomBar.switchSkin();
   }

   public void notifyStart() {
      this.sendEvent(3000, null, null);
   }

   public void enterExtendedMode() {
      // Bars are hidden while mode is still STATE_NORMAL, because hideBars does nothing in
      // extended mode; setting mode first would leave them on screen.
      if(this.topBar != null) {
         this.hideBars(true, false);
      }

      // The panel is created with pageCallback, so its searches become events and closing it
      // resets mode.
      SearchPanel.create(this.context, this.pageCallback);
      if(SearchPanel.getInstance() != null) {
         SearchPanel.getInstance().show();
      }

      this.mode = STATE_EXTENDED;
   }

   public boolean isExtendedMode() {
      return this.mode == STATE_EXTENDED;
   }

   public void exitExtendedMode() {
      // Does nothing unless in extended mode. The reset of mode happens inside
      // pageCallback.onClosed, and the bars stay hidden until showBars is called.
      if(STATE_EXTENDED == this.mode && this.pageCallback != null) {
         if(SearchPanel.getInstance() != null) {
            SearchPanel.getInstance().hide();
         }
         this.pageCallback.onClosed();
      }
   }

}
