/*
 * Shows a pager over image files on the local disk. setFileInfos stores the input list, and
 * onBeforeInit later filters it to existing files and remaps the selected index. onAfterInit
 * builds the ImageListController, and every page count, index, path and bitmap query is delegated
 * to it. The bottom toolbar offers share, an optional detail item and delete. The detail window's
 * rename result comes back either through onActivityResult with request code 123 or through a
 * "changeaction" broadcast receiver. Either way, the file at the current page is replaced. The
 * receiver is unregistered in both dismissWindow and release.
 */
package com.tencent.mtt.external.reader.image;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.common.imagecache.ImageCache;
import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.layer.LayerManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class ReaderLocalListImage extends ImageViewerWindow implements Serializable {
    /**
     * Created in onAfterInit. Page queries, deletion and file replacement all dereference it, so
     * they need init to have run.
     */
    protected ImageListController imageController;
    /**
     * Built by onBeforeInit from fileInfos. It stays null when fileInfos is null or empty.
     */
    protected LinkedList<File> fileList;
    /**
     * Starts as a position in fileInfos and is rewritten by onBeforeInit to the matching position
     * in fileList.
     */
    protected int selectedIndex;
    private ArrayList<FSFileInfo> fileInfos;


    /**
     * Read by createBottomView to decide whether the detail item is added.
     */
    public boolean showOpenAction = true;
    /**
     * Forwarded to the detail window as the showOpenDir extra.
     */
    public boolean showOpenDirOption = true;
    /**
     * Created at most once by onResumed, and only when the top activity is not a
     * MttFunctionActivity. Both dismissWindow and release unregister and null it.
     */
    FileDetailChangeReceiver fileDetailReceiver = null;

    /**
     * Removed from the decor view's observer in release, but only when the context is an Activity
     * and the API level is at least JELLY_BEAN.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public ReaderLocalListImage(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost) {
        super(context, container, windowHost);
    }

    public ReaderLocalListImage(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost, ImageViewState state) {
        super(context, container, windowHost, state);
    }

    // 没有图片时关闭窗口，否则刷新页码
    void closeWhenEmpty() {
        // Does nothing until the controller is ready. Both outcomes are posted to the main looper
        // because the delete path calls this from a worker thread, and view changes must happen on
        // the UI thread.
        if (imageController.isReady()) {
            if (getPageCount() == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderLocalListImage.this.dismissWindow();
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ReaderLocalListImage.this.updateIndicator();
                    }
                });

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 123 matches the startWindow call in onResumed. The old path is only checked
        // for non-emptiness, not compared, and the new file replaces whatever page is current.
        if (requestCode == 123) {
            if (data != null) {
                String oldPath = data.getStringExtra("oldFilePath");
                String newPath = data.getStringExtra("newFilePath");
                if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
                    File newFile = new File(newPath);
                    imageController.replaceFile(getCurrentPageIndex(), newFile);
                }
            }

        }
    }

    /**
     * Only stores the inputs, so call this before the window initialises; onBeforeInit builds the
     * file list from them. selectedIndex is shifted down by the entries before it that are later
     * skipped.
     */
    public void setFileInfos(ArrayList<FSFileInfo> fileInfos, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.fileInfos = fileInfos;
    }


    /**
     * Registers itself in its constructor for the "changeaction" action. On API 33 and above,
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
     */
    public class FileDetailChangeReceiver extends BroadcastReceiver {

        private Context context;
        private ReaderLocalListImage owner;

        public FileDetailChangeReceiver(Context context, ReaderLocalListImage owner) {
            this.context = context;
            this.owner = owner;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("changeaction");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this, intentFilter);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras must be present and non-empty. The page index comes from the enclosing
            // viewer, which onResumed also passes in as owner.
            if (intent.hasExtra("newFilePath") && intent.hasExtra("oldFilePath")) {
                String oldPath = intent.getStringExtra("oldFilePath");
                String newPath = intent.getStringExtra("newFilePath");
                if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
                    File newFile = new File(newPath);
                    if (owner != null && owner.imageController != null)
                        owner.imageController.replaceFile(getCurrentPageIndex(), newFile);
                }

            }
        }

    }

    /**
     * Consumes back only while the container is attached to a parent. Otherwise it returns false
     * so the caller handles the press.
     */
    @Override
    public boolean handleBackPress() {
        if (container != null && container.getParent() != null) {
            dismissWindow();
            return true;
        }
        return false;
    }

    /**
     * Swallows every key while animating. With no host window, BACK dismisses here. With a host,
     * false lets the host handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (animating)
            return true;

        if (this.windowHost == null && keyCode == KeyEvent.KEYCODE_BACK) {
            dismissWindow();
            return true;
        }
        return false;
    }

    /**
     * After the base dismiss, it drops the receiver. unregisterReceiver throws for a receiver that
     * is not registered, hence the empty catch. Clearing the field keeps release from trying a
     * second time.
     */
    @Override
    public void dismissWindow() {
        super.dismissWindow();

        if (fileDetailReceiver != null) {
            try {
                this.context.unregisterReceiver(fileDetailReceiver);
            } catch (Exception e) {
            }
            fileDetailReceiver = null;
        }
        onDismissed();
    }


    /**
     * Loads the newly current page's image the first time it is shown, instead of loading all
     * pages up front.
     */
    @Override
    public void onPageSwitched(int position, int lastPostion) {
        super.onPageSwitched(position, lastPostion);

        if (imageController.getCurrentViewer() != null) {
            if (!imageController.getCurrentViewer().loaded) {
                imageController.getCurrentViewer().load();
            }
        }
    }


    /**
     * Mirrors onKeyDown. Without a host, the BACK key-up is consumed so it does not travel past
     * the window that its key-down closed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (animating) {
            return true;
        }
        if (this.windowHost == null && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * 设置工具栏是否显示详情按钮，默认为显示
     */
    public void setShowOpenAction(boolean showOpen) {
        this.showOpenAction = showOpen;

    }

    /**
     * Runs from the share toolbar item. It posts a type-1 ShareData with the current file path and
     * placeholder bitmap, and uses the localized share title as both title and URL.
     */
    @Override
    protected void reportOpenStat() {
        super.reportOpenStat();
        String title = ResourceUtils.getString(ResourceIds.Ids.shareTitle);
        {
            ShareData data = new ShareData(1);
            data.setTitle(title).setThumbnail(getPlaceholderBitmap()).setFilePath(getSourceUrl()).setFrom(3);
            data.setUrl(title);
            BrowserEngine2.getInstance().postShareData(data);
        }
    }

    /**
     * 设置详情页是否显示打开所在目录，默认为显示
     */
    public void setShowOpenDirOption(boolean showOpenDir) {
        this.showOpenDirOption = showOpenDir;

    }


    /**
     * When the loop reaches the selected entry, selectedIndex becomes the number of files kept so
     * far. For example, with [A, missing B, C] and selectedIndex 2, only A is kept when i is 2, so
     * selectedIndex becomes 1, which points at C. If the selected entry itself is skipped, the
     * index points at the next kept file. An index at or beyond the list size is left unchanged.
     */
    @Override
    protected void onBeforeInit() {
        if (fileInfos != null && fileInfos.size() > 0) {
            fileList = new LinkedList<File>();
            for (int i = 0; i < fileInfos.size(); i++) {
                if (i == selectedIndex) selectedIndex = fileList.size();
                String path = fileInfos.get(i).filePath;
                if (path == null)
                    continue;
                File file = new File(path);

                // Only files that exist at this moment are kept. Entries with a null path were
                // already skipped above.
                if (file != null && file.exists()) {
                    fileList.add(file);
                }
            }

        }
    }

    /**
     * A single tap toggles the toolbars, and any scroll calls onUiVisibilityToggled(true). The
     * controller and the pager both start at the index already remapped by onBeforeInit.
     */
    @Override
    protected void onAfterInit() {
        ImageGestureListener gestureListener = new ImageGestureListener() {
            @Override
            public void onSingleTap(MotionEvent e) {
                toggleUi();
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onUiVisibilityToggled(true);
            }
        };

        imageController = new ImageListController(pagerView, fileList, selectedIndex, gestureListener);
        pagerView.setDataSource(imageController);
        pagerView.setCurrentIndex(selectedIndex);
    }


    /**
     * Items are ordered share, then detail (only when showOpenAction is set), then delete. Detail
     * calls onResumed and delete calls onPaused, so those two methods act as the toolbar's
     * handlers.
     */
    @Override
    protected View createBottomView() {
        ImageTopBar.ToolbarItem shareItem = new ImageTopBar.ToolbarItem();
        shareItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportOpenStat();
            }
        };
        shareItem.iconRes = ResourceIds.Drawables.shareIcon;
        ArrayList<ImageTopBar.ToolbarItem> arrayList = new ArrayList<ImageTopBar.ToolbarItem>();
        arrayList.add(shareItem);
        if (showOpenAction) {
            {
                ImageTopBar.ToolbarItem otherItem = new ImageTopBar.ToolbarItem();
                otherItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onResumed();

                    }
                };
                otherItem.iconRes = ResourceIds.Drawables.detailIcon;
                arrayList.add(otherItem);
            }
        }

        {
            ImageTopBar.ToolbarItem otherItem = new ImageTopBar.ToolbarItem();
            otherItem.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPaused();

                }
            };
            otherItem.iconRes = ResourceIds.Drawables.deleteIcon;
            arrayList.add(otherItem);
        }
        topBar = new ImageTopBar(context, arrayList, 1);
        topBar.setVisibility(View.VISIBLE);
        topBar.setGravity(Gravity.BOTTOM);
        topBar.setIcon(ResourceIds.Drawables.toolbarIcon, 0);
        return topBar;

    }

    /**
     * Delegates to the controller, so it needs onAfterInit to have run.
     */
    @Override
    protected int getPageCount() {
        return imageController.getItemCount();
    }

    @Override
    protected int getCurrentPageIndex() {
        return imageController.getCurrentIndex();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.pageIndicator.setStyle(1);
    }


    @Override
    public String getSourceUrl() {
        return imageController.getSourceUrl();
    }

    @Override
    protected Bitmap getPlaceholderBitmap() {
        return imageController.getPlaceholderBitmap();
    }

    /**
     * Recycles the controller. When no pages remain, it closes through the host, and does nothing
     * without one. Otherwise it refreshes the indicator.
     */
    @Override
    protected void onRelease() {
        imageController.recycle();
        if (getPageCount() == 0) {
            if (windowHost != null)
                windowHost.onCloseClick(null);
        } else {
            updateIndicator();
        }
    }

    /**
     * Repeats dismissWindow's receiver cleanup, for the case where release runs without a dismiss.
     * removeOnGlobalLayoutListener exists only from JELLY_BEAN, which explains the version check.
     */
    @Override
    public void release() {
        super.release();
        ImageCache.getInstance().clearMemory();
        if (fileDetailReceiver != null) {
            try {
                this.context.unregisterReceiver(fileDetailReceiver);
            } catch (Exception e) {
            }
            fileDetailReceiver = null;
        }
        if (layoutListener != null) {
            if (this.context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Activity) this.context).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    /**
     * With a host, closing goes through its close-click path. Without one, the top bar is removed
     * through LayerManager.
     */
    @Override
    public void finishWindow() {
        if (windowHost != null) {
            windowHost.onCloseClick(null);
        } else {
            LayerManager.getInstance().removeTopBar();
        }
    }


    /**
     * Shows the delete dialog for the current file, after the base onPaused has run.
     */
    @Override
    protected void onPaused() {
        super.onPaused();
        // A file that cannot be deleted gets only a one-button information dialog.
        // Otherwise the user is asked to confirm the delete.
        if (!imageController.isDeletable()) {
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(ResourceUtils.getString(ResourceIds.Ids.infoDialogTitle));
            builder.setMessage(ResourceUtils.getString(ResourceIds.Ids.infoDialogMessage));
            builder.addButton(ResourceUtils.getString(ResourceIds.Ids.infoDialogButton), 1);
            AlertDialog dialog = builder.create();
            if (dialog != null) {
                builder.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
            }
        } else {
            DialogBuilder builder = new DialogBuilder();
            builder.addButton(context.getResources().getString(ResourceIds.Ids.deleteButton), 2);
            builder.addNegativeButton(context.getString(ResourceIds.Ids.cancelButton), 3);
            AlertDialog dialog = builder.create();
            if (dialog != null) {

                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100:

                                // Deletion and the emptiness check run on a new thread.
                                // closeWhenEmpty then posts its UI work back to the main looper.
                                // The dialog is dismissed at once without waiting for the delete
                                // to finish.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        imageController.deleteCurrent();
                                        closeWhenEmpty();
                                    }
                                }).start();
                                dialog.dismiss();
                                break;
                            case 101:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.setMessage(context.getResources().getString(ResourceIds.Ids.deleteMessage), true);
                dialog.show();
            }
        }
    }

    /**
     * Sets the host fullscreen, then opens the detail window for the current file with request
     * code 123. If the source path is null, nothing is opened.
     */
    @Override
    protected void onResumed() {
        super.onResumed();

        if (windowHost != null) {
            windowHost.setFullscreenState(true);
        }

        Bundle b = new Bundle();
        String filePath = getSourceUrl();
        if (filePath != null) {
            b.putString("filePath", filePath);
            b.putBoolean("showOpenDir", showOpenDirOption);
            // Under a MttFunctionActivity, needBroad is false and the result arrives through
            // onActivityResult. Otherwise the broadcast receiver is created once, reused
            // afterwards, and needBroad is true.
            if (FunctionWindowManager.getInstance().getTopActivity() instanceof MttFunctionActivity) {
                b.putBoolean("needBroad", false);
            } else {
                if (fileDetailReceiver == null)
                    fileDetailReceiver = new FileDetailChangeReceiver(context, this);
                b.putBoolean("needBroad", true);
            }
            FunctionWindowManager.getInstance().startWindow(123, b, 123, false);
        }

    }


}
