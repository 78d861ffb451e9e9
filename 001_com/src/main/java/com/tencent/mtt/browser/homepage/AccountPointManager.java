/*
 * Chooses which account-points entry the home page shows and finds its cached images. Point
 * documents are serialized with Jce into one config file. getPointItem loads that file, drops an
 * item the caller wants to avoid, and picks the highest-priority ready item for the account type.
 * It then writes the pruned document back. An item counts as ready only when its image exists in
 * the config directory under an MD5-derived name, and for GIF urls a snapshot file as well.
 */
package com.tencent.mtt.browser.homepage;

import MTT.PointDocument;
import MTT.PointDocumentItem;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mttkankan.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountPointManager {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a half-constructed instance.
     */
    private static volatile AccountPointManager sInstance;
    private static Object sLock = new Object();
    private CopyOnWriteArrayList<PointListener> mListeners = null;

    public final static String DEFAULT_POINT_CONTENT = ResourceUtils.getString(R.string.home_nav_card_account_point_default_content);

    private Stack<PointDataManager.FetchImageTask> mFetchStack = null;

    private Bitmap mGoldPieceBitmap = null;

    public static interface PointListener {
    }

    private AccountPointManager() {
        mListeners = new CopyOnWriteArrayList<PointListener>();
        mFetchStack = new Stack<PointDataManager.FetchImageTask>();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the outer check from creating two instances.
     */
    public static AccountPointManager getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AccountPointManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Overwrites file_account_points.dat with the whole document. Returns false for a null
     * document or when serialization or saving throws.
     */
    private boolean savePointDocument(PointDocument pointDoc) {
        if (pointDoc != null) {
            try {
                JceOutputStream outS = JceSynchronizedPool.getInstance().acquireout();
                // Must match the UTF-8 encoding that loadPointDocument sets, or string fields
                // would not read back the same.
                outS.setServerEncoding("UTF-8");
                pointDoc.writeTo(outS);
                FileUtils.save(HomeFileCache.getConfigFile("file_account_points.dat"), outS.toByteArray());
                JceSynchronizedPool.getInstance().releaseOut(outS);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * A null item is never ready. An item with no image url is always ready, because there is
     * nothing to download. Otherwise the image file must exist, and a GIF url also needs its
     * snapshot file.
     */
    public boolean isItemReady(PointDocumentItem pointItem) {
        if (pointItem != null) {
            if (TextUtils.isEmpty(pointItem.imageUrl)) {
                return true;
            }

            File imageFile = getPointImageFile(pointItem.imageUrl);
            if (imageFile == null || !imageFile.exists()) {
                return false;
            }

            if (isGifUrl(pointItem.imageUrl)) {
                File gifSnapshot = getPointGifSnapshotFile(pointItem.imageUrl);
                if (gifSnapshot == null || !gifSnapshot.exists()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static boolean isGifUrl(String url) {
        // The extension check ignores case, and an empty or null url is never treated as GIF.
        return !TextUtils.isEmpty(url) && "gif".equalsIgnoreCase(ConfigUtils2.getFileExtension(url));
    }

    /**
     * Fallback entry used only for account type 0. It is type 0, unclicked, and points at the
     * points index page.
     */
    private PointDocumentItem createDefaultPointItem() {
        PointDocumentItem pointItem = new PointDocumentItem();
        pointItem.type = 0;
        pointItem.content = DEFAULT_POINT_CONTENT;
        pointItem.url = "http://points.example/index?view=index";
        pointItem.clicked = false;
        pointItem.accountType = 0;

        return pointItem;
    }

    /**
     * Returns null when the file is absent or cannot be parsed. The buffer goes back to FileUtils
     * only after readFrom has consumed it.
     */
    private PointDocument loadPointDocument() {
        File f = HomeFileCache.getConfigFile("file_account_points.dat");
        if (f.exists()) {
            try {
                ByteBuffer data = FileUtils.read(f);
                JceInputStream inS = new JceInputStream(data);
                inS.setServerEncoding("UTF-8");
                PointDocument pointDoc = new PointDocument();
                pointDoc.readFrom(inS);
                FileUtils.getInstance().releaseByteBuffer(data);

                return pointDoc;
            } catch (Exception e) {
                f.delete();//移除已损坏的文件
            }
        }

        return null;
    }

    public static File getPointImageFile(String url) {
        // Hashing the url gives each image a fixed, file-system-friendly name, and the same url
        // always maps to the same file.
        String name = "account_points_" + Md5Utils.getMD5(url);
        return HomeFileCache.getConfigFile(name);
    }

    public static File getPointGifSnapshotFile(String url) {
        // The snapshot sits beside the image file, with the same hash plus a _gif_snapshot suffix.
        String name = "account_points_" + Md5Utils.getMD5(url) + "_gif_snapshot";
        return HomeFileCache.getConfigFile(name);
    }

    /**
     * Returns the type 1 item with the highest priority among ready items of the given account
     * type. If there is none, it returns the best type 0 item, then the built-in default for
     * account type 0, else null. Items that are not ready are skipped but stay in the document.
     */
    public PointDocumentItem getPointItem(PointDocumentItem avoidItem, int accountType) {
        // The setting hides the entrance only for account type 0. Other account types continue.
        if (!AppSettings.getInstance().getBoolean("key_show_user_points_entrance_release", true)
                && accountType == 0) {
            return null;
        }
        PointDocument pointDoc = loadPointDocument();
        // A missing, unreadable or empty document yields the default entry for type 0 and null for
        // every other type.
        if (pointDoc == null || pointDoc.items == null || pointDoc.items.size() <= 0) {
            return accountType == 0 ? createDefaultPointItem() : null;
        }

        PointDocumentItem pointItem = null;
        PointDocumentItem defItem = null;
        for (Iterator<PointDocumentItem> it = pointDoc.items.iterator(); it.hasNext();) {
            PointDocumentItem anIt = it.next();
            if (anIt.accountType != accountType) {
                continue;
            }

            // An item is avoided only when avoidItem is type 1 and both id and url match. The
            // match is removed through the iterator, so the list can change safely during the
            // loop.
            if (avoidItem != null && avoidItem.type == 1 && anIt.id == avoidItem.id && TextUtils.equals(anIt.url, avoidItem.url)) {
                it.remove();
                continue;
            }

            if (isItemReady(anIt)) {
                if (anIt.type == 0) {
                    // The strict less-than keeps the first item seen on a tie. With priorities 3,
                    // 5, 5, the first item of priority 5 wins.
                    if (defItem == null || defItem.priority < anIt.priority) {
                        defItem = anIt;
                    }
                } else if (anIt.type == 1) {
                    if (pointItem == null || pointItem.priority < anIt.priority) {
                        pointItem = anIt;
                    }
                }
            }
        }

        // Whenever an avoidItem is given, the document is rewritten, even if no item was removed.
        if (avoidItem != null) {
            savePointDocument(pointDoc);
        }

        // A type 1 item beats any type 0 item, whatever their priorities.
        if (pointItem != null) {
            return pointItem;
        }

        if (defItem != null) {
            return defItem;
        }

        if (accountType == 0) {
            return createDefaultPointItem();
        }

        return null;
    }

    /**
     * synchronized makes the contains check and the add one step, so a listener is never added
     * twice.
     */
    public synchronized void addListener(PointListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void onPointDataUpdated(byte[] content) {

    }

    public Bitmap getGoldPieceBitmap() {
        if (mGoldPieceBitmap == null) {
            // Decoded once and kept for later calls.
            mGoldPieceBitmap = ResourceUtils.getBitmap(R.drawable.home_nav_account_point_goldpiece);
        }

        return mGoldPieceBitmap;
    }

    /**
     * An empty url gives null. The wifi_icon_url token gives the bundled wifi icon, tinted with
     * the theme colour in night mode. If tinting runs out of memory, the error is reported and the
     * call falls through to loading a cached file named after the token's hash.
     */
    public Bitmap getPointImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if ("wifi_icon_url".equalsIgnoreCase(url)) {
            if (!BrowserSettingHelper.getInstance().isNightMode()) {
                return ResourceUtils.getBitmap(R.drawable.common_network_wifi_white);
            }

            try {
                return BitmapMasker.mask(ResourceUtils.getBitmap(R.drawable.common_network_wifi_white), ResourceUtils.getColor(R.color.theme_common_color_a3));
            } catch (OutOfMemoryError e) {
                CrashReporter.getInstance().onOutOfMemory(e);
            }
        }

        return FileUtils.getImage(getPointImageFile(url));
    }

    /**
     * Loads the GIF snapshot stored beside the image for this url. Returns null for an empty url.
     */
    public Bitmap getPointGifSnapshot(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return FileUtils.getImage(getPointGifSnapshotFile(url));
    }

}
