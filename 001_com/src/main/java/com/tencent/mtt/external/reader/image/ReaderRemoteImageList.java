/*
 * Shows a pager over image paths or URLs supplied through setFileList. onAfterInit passes those
 * paths, the start index, the remote flag and the source URL into an ImageDataSource. Page count,
 * index, source URL, bitmap and bytes are all delegated to it, so the setters must run before
 * init. The bottom bar has share, handled by reportOpenStat, and save, handled by reportCloseStat.
 * When remoteSource is set, save starts a download from the FileInfo at the current page.
 * Otherwise it writes the displayed bitmap or the raw bytes through ConfigUtils2.
 */
package com.tencent.mtt.external.reader.image;

import MTT.FileInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.image.gesture.ImageGestureListener;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class ReaderRemoteImageList extends ImageViewerWindow {
    private LinkedList<String> filePaths;
    /**
     * Read by current page index in reportCloseStat, so with remoteSource set it needs an entry
     * for every page, in filePaths order. addFileInfos appends, so repeated calls accumulate
     * entries.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private int startIndex = 0;
    private boolean remoteSource = false;
    private String sourceUrl = null;
    private ImageDataSource imageDataSource = null;
    /**
     * A one-second debounce flag for the save button. It is cleared on each accepted save and
     * restored by a delayed post.
     */
    boolean clickEnabled = true;

    /**
     * Can be set before init to supply a custom listener. onAfterInit creates a default only when
     * it is null.
     */
    public ImageGestureListener gestureListener = null;

    @Deprecated
    public ReaderRemoteImageList(Context context, QBLinearLayout container, ImageViewerWindow2 windowHost) {
        super(context, container, windowHost);
    }

    /**
     * Needs imageDataSource, which onAfterInit creates.
     */
    protected byte[] getImageBytes() {
        return imageDataSource.getImageBytes();
    }

    public void addFileInfos(ArrayList<FileInfo> items) {
        if (items != null)
            fileInfos.addAll(items);
    }

    /**
     * Only stores the values. onAfterInit reads both when it builds the data source.
     */
    public void setFileList(LinkedList<String> paths, int selectedIndex) {
        this.filePaths = paths;
        this.startIndex = selectedIndex;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setRemoteSource(boolean remoteSource) {
        this.remoteSource = remoteSource;
    }

    /**
     * Runs from the share toolbar item. A remote source URL shares only the placeholder bitmap as
     * a thumbnail, with title, target and scene set only when that bitmap exists. A local path
     * goes into the text and summary, and the share title doubles as the URL.
     */
    @Override
    protected void reportOpenStat() {
        super.reportOpenStat();
        if (UrlUtils2.isRemoteUrl(getSourceUrl())) {
            Bitmap mBitmap = getPlaceholderBitmap();
            ShareData mdata = new ShareData(1);
            mdata.setThumbnail(mBitmap);
            if (mBitmap != null) {
                mdata.setTitle("").setTarget(1).setScene(100);
            }
            mdata.setFrom(4);
            BrowserEngine2.getInstance().postShareData(mdata);

        } else {

            String title = ResourceUtils.getString(ResourceIds.Ids.shareTitle);

            ShareData data = new ShareData(1);
            data.setTitle(title).setText(getSourceUrl())
                    .setSummary(getSourceUrl())
                    .setThumbnail(getPlaceholderBitmap())
                    .setImageUrl(null).setFrom(3);

            data.setUrl(title);
            BrowserEngine2.getInstance().postShareData(data);
        }
    }

    @Override
    protected void reportCloseStat() {
        super.reportOpenStat();
        // A tap within one second of an accepted save is ignored. The flag is cleared now and set
        // back by a Handler on the calling thread's looper.
        if (clickEnabled) {
            // 一秒内只响应一次点击
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 1000);
            clickEnabled = false;
            String url = getSourceUrl();
            if (remoteSource) {
                int currentIndex = getCurrentPageIndex();
                // The current page index selects the FileInfo. A null entry shows the save-failed
                // tip and stops there.
                FileInfo info = fileInfos.get(currentIndex);
                if (info == null) {
                    TipsToast.showResourceTip(ResourceIds.Ids.saveFailedTip, 0);
                    return;
                }
                // The download is described entirely by the FileInfo: its URL, display name and
                // size. The extension is derived from the file name.
                DownloadTask newTask = new DownloadTask();
                newTask.name = info.url;
                newTask.label = info.fileName;
                newTask.totalSize = info.fileSize;
                newTask.extension = ConfigUtils2.getFileExtension(info.fileName);
                newTask.hidden = true;
                newTask.resumable = true;
                newTask.foreground = true;
                newTask.retryCount = 4194304;
                newTask.mode = 5;
                // Records the N226 event only for cancel reasons 2 and 3.
                newTask.taskState = new DownloadManager.TaskCancelCallback() {

                    @Override
                    public void onTaskCanceled(int reason) {
                        if (reason == 2 || reason == 3) {
                            StatManager.getInstance().onEvent("N226");
                        }

                    }

                };
                DownloadManager.getDefaultInstance().startTask(newTask);
            } else {

                // A remote URL saves the displayed bitmap under that URL. A local path that
                // already exists is left untouched.
                if (UrlUtils2.isRemoteUrl(url)) {
                    ConfigUtils2.saveBitmap(getPlaceholderBitmap(), url, true);
                } else if (!ConfigUtils2.fileExists(url, true, true)) {
                    File newFile = ConfigUtils2.getFile(url, true);
                    // Raw bytes are preferred over the decoded bitmap. The failure tip appears
                    // only when neither is available.
                    if (getImageBytes() != null) {
                        ConfigUtils2.saveBytes(newFile, getImageBytes(), true);
                    } else {
                        Bitmap currentMap = getPlaceholderBitmap();
                        if (currentMap != null)
                            ConfigUtils2.saveBitmap(newFile, currentMap, true);
                        else
                            TipsToast.showResourceTip(ResourceIds.Ids.saveFailedTip, 0);
                    }

                }
            }
        }
    }

    @Override
    protected void onBeforeInit() {

    }

    @Override
    protected void onAfterInit() {
        // The default listener matches the local viewer: a single tap toggles the toolbars, and a
        // scroll calls onUiVisibilityToggled(true).
        if (gestureListener == null)
            gestureListener = new ImageGestureListener() {
                @Override
                public void onSingleTap(MotionEvent e) {
                    toggleUi();
                }

                @Override
                public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    onUiVisibilityToggled(true);
                }
            };

        // filePaths may still be null here if setFileList was never called.
        imageDataSource = new ImageDataSource(pagerView, filePaths, startIndex, gestureListener, remoteSource, sourceUrl);
        pagerView.setDataSource(imageDataSource);
        pagerView.setCurrentIndex(startIndex);
    }


    /**
     * The bar holds two items, share followed by save.
     */
    @Override
    protected View createBottomView() {
        ImageTopBar.ToolbarItem imageItem = new ImageTopBar.ToolbarItem();
        ArrayList<ImageTopBar.ToolbarItem> arrayList = new ArrayList<ImageTopBar.ToolbarItem>();
        imageItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportOpenStat();
            }
        };
        imageItem.iconRes = ResourceIds.Drawables.shareIcon;

        arrayList.add(imageItem);
        imageItem = new ImageTopBar.ToolbarItem();
        imageItem.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCloseStat();

            }
        };
        imageItem.iconRes = ResourceIds.Drawables.saveIcon;
        arrayList.add(imageItem);
        topBar = new ImageTopBar(context, arrayList);
        topBar.setVisibility(View.VISIBLE);
        return topBar;
    }


    /**
     * Delegates to the data source, so it needs onAfterInit to have run.
     */
    @Override
    protected int getPageCount() {
        return imageDataSource.getItemCount();
    }

    @Override
    protected int getCurrentPageIndex() {
        return imageDataSource.getCurrentIndex();
    }

    @Override
    public String getSourceUrl() {
        return imageDataSource.getSourceUrl();
    }

    @Override
    protected Bitmap getPlaceholderBitmap() {
        return imageDataSource.getPlaceholderBitmap();
    }


}
