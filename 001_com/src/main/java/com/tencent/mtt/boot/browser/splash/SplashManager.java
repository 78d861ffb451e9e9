/*
 * Chooses and prepares the boot-time splash screen, then keeps its remote configuration and
 * downloaded resources up to date. At start, onAppStart picks the splash data: a fitted bundled or
 * cached image, a beginner page, or a saved snapshot. A remote request runs doRequest → applyRsp →
 * RspHandlerTask. That task clears old state, writes the response to splash.inf, caches it under
 * lock, and queues downloads through checkResources. RetryTaskListener then stores each downloaded
 * file through saveResource. onAppStart must run before the first getSplashView call, because the
 * view takes splashData only when it is created.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashButton;
import MTT.SplashReq;
import MTT.SplashRsp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.DesUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ZipUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.GuideState;
import com.tencent.mtt.ScreenConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ApplicationState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.ApplicationStateListener;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.loader.ResourceLoadListener;
import com.tencent.mtt.base.loader.ResourceLoadManager;
import com.tencent.mtt.base.loader.ResourceLoadTask;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.boot.browser.BootIntentHelper;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.engine.mode.ModeManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mttkankan.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashManager implements ApplicationStateListener
{
    /**
     * Action codes sent by reportAction as the "action" value of the splash_screen stat event;
     * they are public and non-final, so any code can reassign them.
     */
    public static int ACTION_RESOURCE_LOADED = 1;
    public static int ACTION_SHOWN = 2;
    public static int ACTION_SKIPPED = 3;
    public static int ACTION_CLICKED = 4;
    public static int ACTION_CLOSED = 5;
    public static int ACTION_REQUESTED = 6;
    public static int ACTION_CONFIG_LOADED = 7;
    public static int ACTION_SHARE = 8;
    public static int ACTION_SAVE = 9;
    /**
     * Created lazily by getInstance.
     */
    private static SplashManager sInstance = null;
    final String TAG = "SplashManager";
    /**
     * Built once by getSplashView. RspHandlerTask and tryShowSplashView do nothing to it while it
     * is still null.
     */
    TransitionParams splashView = null;
    /**
     * Set by onAppStart through setSplashData. Its type field drives getSplashType, hasSplash and
     * isDisplayable.
     */
    SplashData splashData = null;
    /**
     * Set by disableSplash. onAppStart then stops after its cache-clearing check, and hasSplash
     * reports false.
     */
    boolean disabled = false;
    /**
     * Guarded by lock. After resetSplash stores null here, getRspLazily keeps returning null until
     * RspHandlerTask stores a new response, because rspRequested stays true.
     */
    SplashRsp cachedRsp = null;
    Object lock = new Object();
    /**
     * Makes getRspLazily read the response file at most once, even when that read yields null.
     */
    boolean rspRequested = false;
    /**
     * Written when the app goes to the background; nothing else here reads it.
     */
    long backgroundTime = 0;
    /**
     * Stamped by requestRemote. requestSplash skips a request within one minute of it, and
     * onApplicationState waits one hour before retrying.
     */
    long lastRequestTime = 0;
    /**
     * Makes onAppStart run its body once per instance.
     */
    private boolean started = false;

    private SplashManager()
    {
    }

    /**
     * The zip sits in the data-dir splash folder, while getWebDir is under the root dir.
     * cleanCache removes both.
     */
    public static File getWebZipFile()
    {
        return new File(getSplashDir(), "web.zip");
    }

    public static File getWebDir()
    {
        File dir = new File(ConfigUtils2.getRootDir(), "splash");
        return FileUtils.createDir(dir, "web");
    }

    /**
     * Yields type-7 data only when BootFlags wants a snapshot and the device allows it. The valid
     * flag is cleared once the file decodes. Returns null if the file is missing or does not
     * decode.
     */
    private SplashData loadSnapshot()
    {
        if (!BootFlags.needShowSnapshot() || DeviceUtils.isSnapshotDisabled()) {
            return null;
        }
        SplashData data = null;
        Bitmap snapshot = BitmapMasker.decodeFile(new File(ConfigUtils2.getDataDir(), "snapshot"));
        if (snapshot != null) {
            data = new SplashData();
            data.image = snapshot;
            data.type = 7;
            BootFlags.setSnapshotValid(false);
        }
        return data;
    }

    /**
     * Returns the saved response and queues downloads for any resource it names that is not on
     * disk yet.
     */
    private SplashRsp loadRspAndPrefetch()
    {
        SplashRsp rsp = loadRspFromFile();
        if (rsp == null) {
            return null;
        } else {
            checkResources(rsp, true);
            return rsp;
        }
    }

    /**
     * True when no response is saved, or when every resource it references already exists. Unlike
     * loadRspAndPrefetch, it never starts downloads.
     */
    private boolean isResReady()
    {
        SplashRsp rsp = loadRspFromFile();
        return (rsp == null) || checkResources(rsp, false);
    }

    /**
     * Draws bitmap centred on a new width×height bitmap and records the scale and the offset of
     * the drawn area. Returns null for a null bitmap or any non-positive size. With fill the whole
     * image is kept and its edge pixels are stretched into the leftover borders; without fill the
     * image covers the area and the overflow is cropped. When the status bar shows, fill mode with
     * a non-full-screen transition first takes getTopInset off the height.
     */
    public static SplashData fitBitmap(int width, int height, Bitmap bitmap,
            boolean fill, int transitionType)
    {
        SplashData data = null;
        if ((bitmap != null) && (width > 0) && (height > 0) && (bitmap.getWidth() > 0) &&
                (bitmap.getHeight() > 0)) {
            data = new SplashData();
            int tempWidth = bitmap.getWidth();
            int tempHeight = bitmap.getHeight();
            if (!DeviceUtils.isStatusBarHidden()) {
                int inset = (fill && (!TransitionParams.isFullScreen(transitionType))) ? getTopInset() : 0;
                height -= inset;
            }
            // An exact size match returns the caller's own bitmap. createSplash relies on that
            // identity to decide whether to recycle the source.
            if ((width == tempWidth) && (height == tempHeight)) {
                data.image = bitmap;
                data.offsetX = 0;
                data.offsetY = 0;
                data.scale = 1.0f;
            } else {
                Bitmap resized = null;
                float viewAspect = ((float) width) / height;
                float bitmapAspect = ((float) bitmap.getWidth()) / bitmap.getHeight();
                // Fill scales to the side that keeps the image inside. Example: a 1080×1800 bitmap
                // into 1080×1920 gives viewAspect 0.5625 < 0.6, so scale is 1, the drawn size is
                // 1080×1800, and y is (1920−1800)/2 = 60.
                if (fill) {
                    if (viewAspect < bitmapAspect) {
                        data.scale = (float) width / bitmap.getWidth();
                        tempHeight = width * bitmap.getHeight() / bitmap.getWidth();
                        tempWidth = width;
                    } else {
                        data.scale = (float) height / bitmap.getHeight();
                        tempWidth = (int) ((float) bitmap.getWidth() * height / bitmap.getHeight());
                        tempHeight = height;
                    }
                } else if (viewAspect <= bitmapAspect) {
                    data.scale = (float) height / bitmap.getHeight();
                    tempWidth = (int) ((float) bitmap.getWidth() * height / bitmap.getHeight());
                    tempHeight = height;
                } else {
                    data.scale = (float) width / bitmap.getWidth();
                    tempHeight = width * bitmap.getHeight() / bitmap.getWidth();
                    tempWidth = width;
                }
                // Integer halves; a negative value places the drawn image partly outside the
                // canvas, which crops it.
                int x = (width - tempWidth) / 2;
                int y = (height - tempHeight) / 2;
                try {
                    // The target keeps the source's pixel config.
                    resized = Bitmap.createBitmap(width, height, bitmap.getConfig());
                    try {
                        Canvas canvas = new Canvas(resized);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
                        Rect sr = new Rect();
                        Rect dr = new Rect();
                        Paint paint = new Paint();
                        sr.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        dr.set(x, y, x + tempWidth, y + tempHeight);
                        canvas.drawBitmap(bitmap, sr, dr, paint);
                        // Stretch the edge pixels into the uncovered borders and corners
                        if (fill && ((x != 0) || (y != 0))) {
                            // Each strip is a one-pixel row or column of the source stretched
                            // across the matching border. When x is 0, the left and right
                            // rectangles have zero width and draw nothing.
                            sr.set(0, 0, 1, bitmap.getHeight());
                            dr.set(0, y, x, y + tempHeight);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(bitmap.getWidth() - 1, 0, bitmap.getWidth(), bitmap.getHeight());
                            dr.set(x + tempWidth, y, width, y + tempHeight);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(0, 0, bitmap.getWidth(), 1);
                            dr.set(x, 0, x + tempWidth, y);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(0, bitmap.getHeight() - 1, bitmap.getWidth(), bitmap.getHeight());
                            dr.set(x, y + tempHeight, x + tempWidth, height);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(0, 0, 1, 1);
                            dr.set(0, 0, x, y);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(bitmap.getWidth() - 1, 0, bitmap.getWidth(), 1);
                            dr.set(x + tempWidth, 0, width, y);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(0, bitmap.getHeight() - 1, 1, bitmap.getHeight());
                            dr.set(0, y + tempHeight, x, height);
                            canvas.drawBitmap(bitmap, sr, dr, paint);
                            sr.set(bitmap.getWidth() - 1, bitmap.getHeight() - 1, bitmap.getWidth(),
                                    bitmap.getHeight());
                            dr.set(x + tempWidth, y + tempHeight, width, height);
                            canvas.drawBitmap(bitmap, sr, dr, paint);

                            // Keep the bottom 15% of the image visible when it is cropped vertically
                            if (y < 0) {
                                int eh = (int) (bitmap.getHeight() * 0.15);
                                int teh = (int) (eh * data.scale);
                                sr.set(0, bitmap.getHeight() - eh, bitmap.getWidth(),
                                        bitmap.getHeight());
                                dr.set(0, height - teh, width, height);
                                canvas.drawBitmap(bitmap, sr, dr, paint);

                                sr.set(0, bitmap.getHeight() - eh, 1, bitmap.getHeight());
                                dr.set(0, height - teh, x, height);
                                canvas.drawBitmap(bitmap, sr, dr, paint);

                                sr.set(bitmap.getWidth() - 1, bitmap.getHeight() - eh,
                                        bitmap.getWidth(), bitmap.getHeight());
                                dr.set(width - x, height - teh, width, height);
                                canvas.drawBitmap(bitmap, sr, dr, paint);
                            }
                        }
                    } catch (Error e) {}
                } catch (Error e) {
                    // If the target bitmap can't be allocated, the source is returned unscaled,
                    // but the computed offsets are still stored.
                    resized = bitmap;
                }
                data.image = resized;
                data.offsetX = x;
                data.offsetY = y;
            }
        }
        return data;
    }

    /**
     * Reuses createSplash with transition type 6. It keeps the fitted image as the cover and adds
     * one button and a version line from string resources. Returns null when no image could be
     * produced.
     */
    private SplashData createBeginnerPage(Context context)
    {
        SplashData data = createSplash(context, 6);
        if (data == null) {
            return null;
        }
        data.type = 6;
        data.coverBitmap = data.image;
        ArrayList<SplashButtonInfo> buttons = new ArrayList<SplashButtonInfo>();
        SplashButtonInfo b = new SplashButtonInfo();
        b.text = ResourceUtils.getString(R.string.beginner_page_button_text);
        buttons.add(b);
        data.versionText = ResourceUtils.getString(R.string.beginner_page_version_text);
        data.buttons = buttons;
        return data;
    }

    /**
     * A cached splash.png is tried only when BrowserBootManager reports the splash as not enabled;
     * otherwise, or if that load fails, the bundled raw image is decoded. An OutOfMemoryError is
     * reported and yields null. When the cache is used but no file exists yet, an ARGB_8888 copy
     * of the fitted image is written on an IO thread.
     */
    private SplashData createSplash(Context context, int transitionType)
    {
        SplashData data = null;
        if (context == null) {
            return data;
        }
        boolean enableCachePage = !BrowserBootManager.getInstance().isSplashEnabled();
        try {
            Bitmap bitmap = null;
            if (enableCachePage) {
                bitmap = loadSplashImage();
            }
            if (bitmap == null) {
                InputStream rawStream = context.getResources().openRawResource(
                        R.drawable.splash_bkg_lite);
                try {
                    bitmap = BitmapFactory.decodeStream(rawStream);
                } finally {
                    try {
                        rawStream.close();
                    } catch (Exception e) {}
                }
            }
            if (bitmap == null) {
                return null;
            }
            int width = DeviceUtils.getScreenWidth();
            int height = DeviceUtils.getScreenHeight();

            // Min and max give portrait dimensions even when the screen is currently landscape.
            data = fitBitmap(Math.min(width, height), Math.max(width, height), bitmap, true,
                    transitionType);
            if ((data == null) || (data.image == null)) {
                return null;
            }
            // The source is recycled only when fitBitmap drew into a new bitmap. On an exact size
            // match or a failed allocation, data.image is the source itself.
            if ((data.image != bitmap) && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().report(e);
            return null;
        }
        data.imageKey = "splash_2431";
        if (enableCachePage && (!getSplashImageFile().exists())) {
            try {
                // The background task saves and then recycles its own copy, which leaves
                // data.image usable by the caller.
                final Bitmap b = data.image.copy(Bitmap.Config.ARGB_8888, false);
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    saveSplashImage(b);

                    if (b != null && (!b.isRecycled())) {
                        b.recycle();
                    }

                }
            });
            } catch (Throwable e) {}
        }
        return data;
    }

    /**
     * Double-checked creation under the class lock.
     */
    public static SplashManager getInstance()
    {
        if (sInstance == null) {
            synchronized (SplashManager.class) {
                if (sInstance == null) {
                    sInstance = new SplashManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Lives in the data dir itself, not in the splash folder, so cleanCache leaves it. Only
     * deleteRspFile removes it.
     */
    public static File getRspFile()
    {
        return new File(ConfigUtils2.getDataDir(), "splash.inf");
    }

    /** The height above the splash image that buttons keep clear of. */
    public static int getHeaderHeight()
    {
        return getTopInset();
    }

    /**
     * The status bar height counts at the top or at the bottom depending on ScreenConfig;
     * getBottomInset returns the opposite case.
     */
    public static int getTopInset()
    {
        return (ScreenConfig.isInsetAtBottom()) ? 0 : DeviceUtils.getStatusBarHeight();
    }

    public static int getBottomInset()
    {
        return (ScreenConfig.isInsetAtBottom()) ? DeviceUtils.getStatusBarHeight() : 0;
    }

    public static File getSplashDir()
    {
        return FileUtils.createDir(ConfigUtils2.getDataDir(), "splash");
    }

    /**
     * Calling getRspLazily here may be the first load of the response, which also queues downloads
     * for missing resources.
     */
    public void reportAction(int action)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "" + action);
        SplashRsp rsp = getRspLazily();
        if (rsp != null) {
            params.put("id", "" + rsp.splashId);
        }
        StatManager.getInstance().reportEvent("splash_screen", params);
    }

    /**
     * A response with neither configKey nor configVersion is dropped. Otherwise it is handled
     * later on the AppEnv queue.
     */
    void applyRsp(SplashRsp rsp)
    {
        if ((rsp != null) && ((!TextUtils.isEmpty(rsp.configKey)) || (!TextUtils.isEmpty(rsp.configVersion)))) {
            RspHandlerTask task = new RspHandlerTask(rsp);
            AppEnv.getInstance().post(task);
        }
    }

    /**
     * Runs once. The cache clear requested by BrowserBootManager happens even when the splash is
     * disabled. The choice then goes in order: a URL in the intent, then the browser flag tested
     * below, then the BootSettings splash setting, then the snapshot.
     */
    public void onAppStart(Context context, Intent intent)
    {
        if (started) {
            return;
        }
        started = true;

        if (BrowserBootManager.getInstance().shouldClearSplashCache()) {
            deleteSplashImage();
            clearIfPending();
        }
        if (disabled) {
            return;
        }

        SplashData data = null;
        boolean hasQB = BootIntentHelper.hasQbUrl(intent);

        // Since hasQB is false in the second operand, either a hasQbUrl or a hasWapUrl intent
        // disables the splash.
        if (hasQB || (BootIntentHelper.hasWapUrl(intent) && (!hasQB))) {
            disableSplash();
        } else if (BrowserFlags.isFlagSet(33554432)) {
            // Devices that are not low-end, run SDK 11 or later and have animations on get type 4.
            // Other devices get the type-6 beginner page.
            if ((!BrowserFlags.isLowEndDevice()) && (DeviceUtils.getSdkVersion() >= 11)
                    && (!BrowserFlags.sAnimationDisabled)) {
                data = createSplash(context, 4);
                if (data == null) {
                    // If no image could be made, empty data still records type 4, so getSplashType
                    // reports it.
                    data = new SplashData();
                } else {
                    data.coverBitmap = data.image;
                }
                data.type = 4;
            } else {
                data = createBeginnerPage(context);
            }
            // The flag is cleared only after the guide is completed, so the flag path repeats on
            // each start until then.
            if (GuideState.getInstance().isCompleted()) {
                BrowserFlags.clearFlag(33554432);
            }
        }

        // Also reached after disableSplash above, so data may still be set; hasSplash stays false
        // because disabled is true.
        if (data == null) {
            if (BootSettings.getInstance().getSplash() == 1) {
                data = createSplash(context, 1);
                if (data != null) {
                    data.type = 1;
                }
            } else {
                // In special mode, and when the BootSettings splash setting is not 1, no splash
                // data is chosen.
                if (!ModeManager.getInstance().isSpecialMode()) {
                    data = loadSnapshot();
                }
            }
        }

        // Must happen before the first getSplashView call, which copies this data into the view.
        setSplashData(data);
    }

    public void setSplashData(SplashData splashData)
    {
        this.splashData = splashData;
    }

    /**
     * Reports failure at once if the zip is missing. Otherwise a new thread reads the whole zip,
     * compares its signature with the one stored by saveResource, and only on a match empties the
     * web dir and extracts into it. Listener callbacks arrive on that worker thread.
     */
    public void unzipWebResource(final ViewPool listener)
    {
        final File webZip = getWebZipFile();
        if (!webZip.exists()) {
            if (listener != null) {
                listener.onUnzipFailed();
            }
            return;
        }
        (new Thread("unzipWebResource") {
            public void run()
            {
                ByteBuffer limitBuffer = null;
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(webZip);
                    limitBuffer = FileUtils.toByteArray(inputStream);
                    // The buffer's array can be longer than the data; position() marks how many
                    // bytes were read.
                    if (!isCachedWebMatch(limitBuffer.array(), 0, limitBuffer.position())) {
                        FileUtils.getInstance().releaseByteBuffer(limitBuffer);
                        if (listener != null) {
                            listener.onUnzipFailed();
                        }
                        return;
                    }
                    File target = getWebDir();
                    // Emptying first stops files from an earlier package from mixing with the new
                    // one.
                    FileUtils.cleanDirectory(target);
                    ZipUtils.unzip(new ByteArrayInputStream(limitBuffer.array(), 0,
                            limitBuffer.position()), target);
                    if (listener != null) {
                        listener.onUnzipSuccess();
                    }
                    FileUtils.getInstance().releaseByteBuffer(limitBuffer);
                } catch (Throwable t) {
                    if (listener != null) {
                        listener.onUnzipFailed();
                    }
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Throwable e) {}
                }
            }
        }).start();
    }

    void logLoad(String name)
    {
        logEvent("mtt_splash_load", name);
    }

    void logEvent(String event, String name)
    {
    }

    /**
     * saveRsp sets this flag to true. resetSplash, a failed response read, and onSplashShown after
     * maxShowTimes set it to false.
     */
    void setSplashFlag(boolean show)
    {
        BootFlags.setShowSplash(show);
    }

    /**
     * Type 0 saves a file named by the MD5 of its URL in the splash dir, the name checkResources
     * looks for. Type 1 saves web.zip and stores its signature, which unzipWebResource later
     * checks. Null or empty data is ignored, so nothing on disk is overwritten.
     */
    void saveResource(byte bytes[], int type, String url)
    {
        if ((bytes == null) || (bytes.length < 1)) {
            return;
        }

        if (type == 0) {
            String name = Md5Utils.getMD5(url);
            if (!TextUtils.isEmpty(name)) {
                FileUtils.save(new File(getSplashDir(), name), bytes);
            }
        } else if (type == 1) {
            try {
                FileUtils.save(getWebZipFile(), bytes);
                String signature = computeSignature(bytes, 0, bytes.length);
                if (!TextUtils.isEmpty(signature)) {
                    // Written with setWebSplash; isCachedWebMatch reads the "web_splash" setting.
                    AppSettings.getInstance().setWebSplash(signature);
                }
            } catch (Throwable t) {
            }
        }

        // The event is reported only once all resources of the saved response exist; an earlier
        // partial download reports nothing.
        if (isResReady()) {
            reportAction(ACTION_RESOURCE_LOADED);
            logLoad("res_ok");
        }
    }

    /**
     * Returns false for a null response. Otherwise it returns true only if every referenced file
     * exists: web.zip for resource type 1, or else the image file, plus every button icon. With
     * loadIfNot, each missing file is queued as a ResourceLoadTask allowed three retries.
     */
    boolean checkResources(SplashRsp rsp, boolean loadIfNot)
    {
        if (rsp == null) {
            return false;
        }
        boolean ready = true;
        if (rsp.resourceType == 1) {
            if (!getWebZipFile().exists()) {
                ready = false;
                if (loadIfNot) {
                    // The listener keeps its task so onTaskFailed can queue the same task again.
                    RetryTaskListener listener = new RetryTaskListener(1);
                    listener.task = new ResourceLoadTask(rsp.resourceUrl, listener);
                    listener.retryCount = 3;
                    ResourceLoadManager.getInstance().addTask(listener.task);
                }
            }
        } else {
            // An image download is needed only when imageData is null or at most one byte and
            // resourceUrl is set. saveRsp stores a one-byte array when imageData is missing.
            if (((rsp.imageData == null) || (rsp.imageData.length <= 1)) && (!TextUtils.isEmpty(rsp.resourceUrl))) {
                String name = Md5Utils.getMD5(rsp.resourceUrl);
                if (!new File(getSplashDir(), name).exists()) {
                    ready = false;
                    if (loadIfNot) {
                        RetryTaskListener listener = new RetryTaskListener(0);
                        listener.task = new ResourceLoadTask(rsp.resourceUrl, listener);
                        listener.retryCount = 3;
                        ResourceLoadManager.getInstance().addTask(listener.task);
                    }
                }
            }
        }

        if (rsp.buttons != null) {
            for (SplashButton btn : rsp.buttons) {
                if (btn != null) {
                    String name = Md5Utils.getMD5(btn.iconUrl);
                    if (!new File(getSplashDir(), name).exists()) {
                        ready = false;
                        if (loadIfNot) {
                            RetryTaskListener listener = new RetryTaskListener(0);
                            listener.task = new ResourceLoadTask(btn.iconUrl, listener);
                            listener.retryCount = 3;
                            ResourceLoadManager.getInstance().addTask(listener.task);
                        }
                    }
                }
            }
        }
        return ready;
    }

    /**
     * True only for a live bitmap that FileUtils saves with SUCCESS.
     */
    boolean saveSplashImage(Bitmap bitmap)
    {
        if ((bitmap != null) && (!bitmap.isRecycled()) &&
                (FileUtils.saveImage(getSplashImageFile(), bitmap) == FileUtils.SUCCESS)) {
            return true;
        }
        return false;

    }

    /**
     * False when no signature can be computed or none is stored, since equals(null) is false.
     */
    boolean isCachedWebMatch(byte bytes[], int offset, int length)
    {
        String signature = computeSignature(bytes, offset, length);
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        String savedSignature = AppSettings.getInstance().getString("web_splash", null);
        return (signature.equals(savedSignature));

    }

    File getSplashImageFile()
    {
        return new File(getSplashDir(), "splash.png");
    }

    /**
     * An MD5 of the byte range, DES-encrypted with DesUtils.MTT_KEY and written as hex.
     * saveResource and isCachedWebMatch must use this same function for their values to match.
     */
    String computeSignature(byte bytes[], int offset, int length)
    {
        byte byteValue[] = Md5Utils.getMD5(bytes, offset, length);
        byte byteRet[] = DesUtils.DesEncrypt(DesUtils.MTT_KEY, byteValue, 1);
        return StringUtils.byteToHexString(byteRet);
    }

    /**
     * A null imageData becomes a one-byte array before writing, and checkResources treats that as
     * no inline image. If serialization throws, the pooled stream is released and nothing is
     * written. On success the file is replaced, the show count goes back to 0 and the show flag is
     * set.
     */
    void saveRsp(SplashRsp rsp)
    {
        if (rsp == null) {
            return;
        }
        if (rsp.imageData == null) {
            rsp.imageData = new byte[] { 0 };
        }
        final JceOutputStream oos = JceSynchronizedPool.getInstance().acquireout();
        oos.setServerEncoding("UTF-8");
        try {
            rsp.writeTo(oos);
        } catch (Exception ex) {
            JceSynchronizedPool.getInstance().releaseOut(oos);
            return;
        }
        byte actual[] = oos.toByteArray();
        FileUtils.save(getRspFile(), actual);
        BootSettings.getInstance().setSplashTimes(0);
        setSplashFlag(true);
        // The pooled stream goes back only after toByteArray, since its contents are not used
        // after release.
        JceSynchronizedPool.getInstance().releaseOut(oos);
    }

    void logCancel(String name)
    {
        logEvent("mtt_splash_cancel", name);
    }

    /**
     * Stores the pending flag first, so a skipped request can still happen later from init or
     * onApplicationState. Example: a request sent 30 seconds ago gives interval 1, so nothing is
     * sent now and the flag stays true.
     */
    public void requestSplash(boolean isPushAction)
    {
        AppSettings prefs = AppSettings.getInstance();
        boolean pending = prefs.getBoolean("need_request_splash", false);
        if (!pending) {
            prefs.setNeedRequestSplash(true);
        }
        logLoad(isPushAction ? "rec_push_proc_cmd" : "rec_cmd");
        int interval = Math.abs(System.currentTimeMillis() - lastRequestTime) < (1 * 60 * 1000) ? 1
                : 0;
        if (interval == 0) {
            requestRemote();
        }
    }

    /**
     * Null when the file is missing or does not decode. An OutOfMemoryError is reported instead of
     * thrown.
     */
    Bitmap loadSplashImage()
    {
        File image = getSplashImageFile();
        Bitmap bitmap = null;
        try {
            bitmap = FileUtils.getImage(image);
        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().report(e);
        }
        return bitmap;
    }

    void setCachedRsp(SplashRsp rsp)
    {
        synchronized (lock) {
            cachedRsp = rsp;
        }
    }

    /**
     * Shows the view only when it reports ready and, if validate is set, no dialog is showing.
     * Type-4 views are never shown here.
     */
    public void tryShowSplashView(boolean validate)
    {
        if (splashView != null) {
            boolean ready = true;

            if (!splashView.isReady()) {
                ready = false;
            }

            if (ready && validate && (DialogManager.getInstance().hasShowingDialog(false))) {
                ready = false;
            }

            if (ready && (splashView.getType() != 4)) {
                splashView.show();
            }
        }
    }

    void deleteSplashImage()
    {
        File image = getSplashImageFile();
        if (image.exists()) {
            try {
                image.delete();
            } catch (Exception e) {}
        }
    }

    /**
     * Counts shows in BootSettings. Example: with maxShowTimes 3, the third show brings the count
     * to 3 and clears the show flag. A maxShowTimes of 0 or less never clears it.
     */
    void onSplashShown()
    {
        int times = BootSettings.getInstance().getSplashTimes();
        BootSettings.getInstance().setSplashTimes(++times);
        SplashRsp rsp = getRspLazily();
        if ((rsp != null) && (rsp.maxShowTimes > 0) && (times >= rsp.maxShowTimes)) {
            setSplashFlag(false);
        }
        logLoad("splash_show");
        reportAction(ACTION_SHOWN);
    }

    /**
     * Registers for foreground and background events. Then, on the AppEnv queue, it deletes the
     * snapshot file and empties the extracted web dir, so unzipWebResource has to extract again.
     * Finally it sends a request if one is still pending.
     */
    public void init()
    {
        FunctionWindowManager.getInstance().addApplicationStateListener(SplashManager.this);
        AppEnv.getInstance().post(new Runnable() {
            public void run()
            {
                File snapshot = new File(ConfigUtils2.getDataDir(), "snapshot");
                if (snapshot.exists()) {
                    try {
                        snapshot.delete();
                    } catch (Exception e) {}
                }
                File webZip = getWebDir();
                if (webZip.exists()) {
                    try {
                        FileUtils.cleanDirectory(webZip);
                    } catch (Exception e) {}
                }
                AppSettings prefs = AppSettings.getInstance(AppContext.getContext());
                if (prefs.getBoolean("need_request_splash", false)) {
                    requestRemote();
                }
            }
        });
    }

    /**
     * Later setSplashData calls do not reach a view that already exists.
     */
    public TransitionParams getSplashView()
    {
        if (splashView == null) {
            splashView = new TransitionParams();
            splashView.setSplashData(splashData);
        }
        return splashView;
    }

    public int getSplashType()
    {
        return (splashData != null) ? (int) splashData.type : 0;
    }

    public boolean hasSplash()
    {
        return !((disabled) || (getSplashType() == 0));
    }

    /**
     * True for no splash and for types 1 and 7. False for types 4 and 6.
     */
    public boolean isDisplayable()
    {
        int type = getSplashType();
        return (type == 0) || (type == 1) || (type == 7);
    }

    public void disableSplash()
    {
        disabled = true;
    }

    /**
     * Takes configKey and configVersion from the cached response. If there is none, it reads the
     * file again; after resetSplash the cache stays null even when a file exists. Null values
     * become empty strings, and the screen size is sent in portrait order.
     */
    public Object buildSplashReq()
    {
        String configKey = "";
        String configVersion = "";
        SplashRsp rsp = getRspLazily();
        if (rsp != null) {
            configKey = rsp.configKey;
            configVersion = rsp.configVersion;
        } else {
            rsp = loadRspFromFile();
            if (rsp != null) {
                configKey = rsp.configKey;
                configVersion = rsp.configVersion;
            }
        }
        SplashReq req = new SplashReq();
        req.clientInfo = ClientInfoUtils.getClientInfo(3);
        req.configKey = (configKey == null) ? "" : configKey;
        req.configVersion = (configVersion == null) ? "" : configVersion;
        req.requestType = 1;
        int width = DeviceUtils.getDisplayWidth();
        int height = DeviceUtils.getDisplayHeight();

        req.screenWidth = Math.min(width, height);
        req.screenHeight = Math.max(width, height);
        return req;
    }

    /**
     * The first call loads the file and queues downloads while holding lock. Every later call
     * returns the cached value without touching the file.
     */
    SplashRsp getRspLazily()
    {
        synchronized (lock) {
            if ((!rspRequested) && (cachedRsp == null)) {
                rspRequested = true;
                cachedRsp = loadRspAndPrefetch();
            }
            return cachedRsp;
        }
    }

    /**
     * Returns null when the file is missing or empty, or when reading fails. On an Exception it
     * also clears the show flag and schedules a cache cleanup; other Throwables are swallowed.
     */
    SplashRsp loadRspFromFile()
    {
        SplashRsp rsp = new SplashRsp();
        File file = getRspFile();
        if (!file.exists()) {
            return null;
        }
        try {
            ByteBuffer buffer = FileUtils.read(file);
            SplashRsp ret = null;
            if ((buffer != null) && (buffer.position() > 0)) {
                JceInputStream inputStream = new JceInputStream(buffer);
                inputStream.setServerEncoding("UTF-8");
                rsp.readFrom(inputStream);
                ret = rsp;
            }
            FileUtils.getInstance().releaseByteBuffer(buffer);
            return ret;
        } catch (Exception ex) {
            setSplashFlag(false);
            scheduleCleanup();
            logLoad("read_rsp_exception");
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * On foreground, a pending request is sent if the last one was more than an hour ago. With
     * lastRequestTime still 0 that holds at once. On background, only the time is recorded.
     */
    @Override
    public void onApplicationState(final ApplicationState status)
    {
        if (status == ApplicationState.foreground) {
            long diff = Math.abs(System.currentTimeMillis() - backgroundTime);
            if (diff > 2000) {

            }
            AppSettings prefs = AppSettings.getInstance(AppContext.getContext());
            boolean pending = prefs.getBoolean("need_request_splash", false);
            diff = Math.abs(System.currentTimeMillis() - lastRequestTime);
            if (pending && (diff > 60 * 60 * 1000)) {
                requestRemote();
            }
        } else if (status == ApplicationState.background) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    /**
     * A push command drops the saved response and its files, if a response file exists.
     */
    public void onPushCmd()
    {
        logCancel("push_cmd");
        clearIfPending();
    }

    /**
     * Does nothing unless splash.inf exists. The reset and the image deletion run later on the
     * AppEnv queue.
     */
    void clearIfPending()
    {
        File rsp = getRspFile();
        if ((rsp != null) && (rsp.exists())) {
            final Runnable run = new Runnable() {
                public void run()
                {
                    resetSplash();
                    deleteSplashImage();
                }
            };
            AppEnv.getInstance().post(run);
        }
    }

    /**
     * Removes the response file and downloaded files, drops the cached response, zeroes the show
     * count and clears the show flag. RspHandlerTask calls this before saving a new response, so
     * every resource is downloaded again.
     */
    void resetSplash()
    {
        deleteRspFile();
        cleanCache();
        setCachedRsp(null);
        BootSettings.getInstance().setSplashTimes(0);
        setSplashFlag(false);
    }

    void deleteRspFile()
    {
        try {
            File file = getRspFile();
            file.delete();
        } catch (Exception e) {}
    }

    /**
     * Skipped while the show flag is set. Otherwise the caches are cleaned 3 seconds later on the
     * AppEnv queue.
     */
    void scheduleCleanup()
    {
        if (BootFlags.isShowSplash()) {
            return;
        }
        Runnable clear = new Runnable() {
            public void run()
            {
                cleanCache();
            }
        };
        AppEnv.getInstance().postDelayed(clear, 3000);
    }

    /**
     * Deletes the extracted web dir and the data-dir splash folder, including downloaded images,
     * web.zip and splash.png. splash.inf is outside that folder. Exceptions are swallowed.
     */
    void cleanCache()
    {
        try {
            File web = getWebDir();
            if (web.exists()) {
                FileUtils.cleanDirectory(web);
                web.delete();
            }
            File res = new File(ConfigUtils2.getDataDir(), "splash");
            if (res.exists()) {
                FileUtils.cleanDirectory(res);
                res.delete();
            }
        } catch (Exception ex) {}
    }

    /**
     * The time is stamped when the request is queued, not when it completes, so the throttles in
     * requestSplash and onApplicationState count from here.
     */
    public void requestRemote()
    {
        lastRequestTime = System.currentTimeMillis();
        Runnable r = new Runnable() {
            public void run()
            {
                doRequest();
            }
        };
        AppEnv.getInstance().post(r);
    }

    /**
     * Any successful call clears the pending flag, even when the response or its "rsp" entry is
     * missing. A failed call leaves the flag set for a later retry.
     */
    void doRequest()
    {
        final WUPRequest wup = new WUPRequest("splash", "getSplash");
        wup.put("req", buildSplashReq());
        wup.setRequestCallBack(new IWUPRequestCallBack() {
            public IBinder asBinder()
            {
                return null;
            }

            public void onWUPTaskFail(WUPRequestBase request)
                    throws RemoteException
            {
                logLoad("wup_fail");
            }

            public void onWUPTaskSuccess(WUPRequestBase request,
                    WUPResponseBase response)
                    throws RemoteException
            {
                logLoad("wup_succ");
                AppSettings prefs = AppSettings.getInstance(AppContext.getContext());
                prefs.setNeedRequestSplash(false);
                if (response == null) {
                    logLoad("wup_response_null");
                    return;
                }
                SplashRsp rsp = null;
                try {
                    rsp = (SplashRsp) response.get("rsp");
                } catch (Exception e) {
                    logLoad("rsp_null");
                }
                if (rsp != null) {
                    applyRsp(rsp);
                }
            }
        });
        WUPTaskProxy.send(wup);
        logLoad("request");
    }

    /**
     * Type 0 saves a single file under the MD5 of its URL, and type 1 saves web.zip; the type is
     * passed on to saveResource. On failure the task is removed and the same task is queued again
     * after 5 seconds while retryCount stays above 0. A retryCount of 3 allows four attempts in
     * all.
     */
    private class RetryTaskListener extends ResourceLoadListener
    {
        ResourceLoadTask task = null;

        int type = 0;

        int retryCount = 0;

        RetryTaskListener(int type)
        {
            this.type = type;
        }

        @Override
        public void onTaskCompleted(Task task)
        {
            if ((task != null) && (task instanceof ResourceLoadTask)) {
                final ResourceLoadTask loaded = (ResourceLoadTask) task;
                Runnable run = new Runnable() {
                    public void run()
                    {
                        // Runs on the AppEnv queue. saveResource ignores null or empty data.
                        saveResource(loaded.getData(), type, loaded.getTaskUrl());
                    }
                };
                AppEnv.getInstance().post(run);
            }
            ResourceLoadManager.getInstance().removeTask(task);
        }

        @Override
        public void onTaskFailed(Task task)
        {
            logLoad("load_task_" + type + "_failed");
            ResourceLoadManager.getInstance().removeTask(task);
            if (retryCount > 0) {
                retryCount--;
                if (this.task != null) {
                    Runnable run = new Runnable() {
                        public void run()
                        {
                            ResourceLoadManager.getInstance().addTask(RetryTaskListener.this.task);
                        }
                    };
                    AppEnv.getInstance().postDelayed(run, 5000);
                }
            }
        }
    }

    /**
     * The order matters. Reset comes first so the new response is not deleted. Saving and caching
     * come before checkResources, which queues downloads for every file the reset removed. The
     * view, if one exists, is then told to update.
     */
    class RspHandlerTask implements Runnable
    {
        SplashRsp rsp = null;

        RspHandlerTask(SplashRsp rsp)
        {
            this.rsp = rsp;
        }

        public void run()
        {
            if ((rsp == null) ||
                    ((TextUtils.isEmpty(rsp.configKey)) && (TextUtils.isEmpty(rsp.configVersion)))) {
                return;
            }

            resetSplash();
            saveRsp(rsp);
            setCachedRsp(rsp);
            reportAction(ACTION_CONFIG_LOADED);
            logLoad("get_conf");
            checkResources(rsp, true);
            if (splashView != null) {
                splashView.update(0L);
            }
        }
    }
}
