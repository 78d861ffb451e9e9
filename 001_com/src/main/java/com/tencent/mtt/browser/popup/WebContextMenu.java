/*
 * Builds and runs a long-press context menu for a web page. buildMenu reads a hit-test result and
 * adds numbered text items, plug-in entries or font-size check items, each wired to the shared
 * clickListener. For image hits it loads a QR decoder module asynchronously and decodes the image
 * on a background thread; on success it posts to a main-thread handler that appends item 605
 * unless the menu was dismissed. Plug-in items come through a proxy delivered by the binding the
 * constructor starts. dismiss clears the event bundle, notifies the main frame or the web-view
 * holder depending on contextType, and drops the listener.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.ContextMenuCallback;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mtt.browser.module.ModuleInstanceCallback;
import com.tencent.mtt.browser.plugin.PluginBinderProvider;
import com.tencent.mtt.browser.plugin.jar.PluginManager;
import com.tencent.mtt.browser.setting.prefs.FontSizeManager;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.webview.WebImageUtils;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;

/**
 * Extends CenterPopMenu2 for item layout, and implements the plug-in binding callback so the proxy
 * arrives through onBindPluginSuccess.
 */
public class WebContextMenu extends CenterPopMenu2 implements QBPluginFactory.IBindPluginCallback {
    /**
     * Handed to every item as it is added, so it must be set through setClickListener before
     * buildMenu or showPluginItems runs; items keep the value they were given. dismiss sets it
     * back to null.
     */
    View.OnClickListener clickListener = null;
    private Object source;
    private ContextMenuCallback webViewHolder = null;
    /**
     * Extra data for the clicked item, set by showPluginItems (and by buildMenu for image
     * plug-ins) and read through getEventBundle; dismiss clears it and drops the reference.
     */
    private Bundle eventBundle = null;
    /**
     * Stays null until one of the two init methods' async callbacks stores a module instance, and
     * stays null if creation fails.
     */
    IQRCodeExtension qrCodeDecoder = null;
    /**
     * Records the last hit type seen by buildMenu's non-5 branch; the contextType 5 branch leaves
     * it at 0.
     */
    private int hitType = 0;
    private boolean showDefaultItems = true;
    /** Text selection was started from a long press where nothing was hit. */
    static boolean selectionMode = false;
    /**
     * Picks the hit-test class buildMenu casts its data to (5 selects WebView.HitTestResult) and
     * which listener dismiss notifies.
     */
    private int contextType;
    /**
     * Set in dismiss and checked by mainHandler, so a late QR result adds no item to a closed
     * menu; nothing here resets it.
     */
    boolean dismissed = false;
    /**
     * Null until the binding started in the constructor succeeds; while it is null,
     * showPluginItems adds neither plug-in entries nor the default item 814.
     */
    QBPluginProxy pluginProxy = null;
    /**
     * Bound to the main looper so the item is added on the UI thread. It receives only the empty
     * message sent after a successful decode, and the message's what value is ignored.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!dismissed) {
                addTextItem(605, clickListener);
                updatePosition();
            }
        }
    };

    // Converts a point relative to the view into screen coordinates
    public static Point toScreenPoint(View view, Point point) {
        // A null point yields null; a null view returns the same point object unchanged; otherwise
        // a new Point is returned.
        if (point == null) {
            point = null;
        } else if (view != null) {
            int[] location = new int[2];
            // Example: a view at screen (10, 50) and point (5, 5) give (15, 55).
            view.getLocationOnScreen(location);
            point = new Point(point.x + location[0], point.y + location[1]);
        }
        return point;
    }

    /**
     * Only starts loading the decoder module and stores the instance for a later buildMenu call;
     * nothing is decoded here. Any Throwable during setup is swallowed and leaves qrCodeDecoder
     * null.
     */
    private void initQRCodeDecoder(final byte[] imgArray) {
        try {
            ModuleHolder<IQRCodeExtension> iQRCodeExtensionModuleHolder = new ModuleHolder<IQRCodeExtension>("com.tencent.mtt.qrcode.jar",
                    "com.tencent.mtt.external.qrcode.ZxingUtils");
            // Gives the module holder the native library directory before the instance is created.
            iQRCodeExtensionModuleHolder.setSoPath(ConfigUtils2.getSoPath(AppContext.getContext()));
            iQRCodeExtensionModuleHolder.createInstanceAsync(new ModuleInstanceCallback<IQRCodeExtension>() {
                @Override
                public void onCreateFailed() {
                }

                @Override
                public void onCreated(IQRCodeExtension t) {
                    qrCodeDecoder = t;
                }
            });
        } catch (Throwable e) {

        }
    }

    private void setEventBundle(Bundle bundle) {
        this.eventBundle = bundle;
    }

    public WebContextMenu(Context context, Object source, int contextType, ContextMenuCallback webViewHolder, boolean hasHeader) {
        super(context, false, hasHeader);
        // Installs the local service implementation, then binds with this menu as the callback;
        // the result comes back through onBindPluginSuccess or onBindPluignFailed.
        BrowserEngine2.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginBinderProvider.getInstance());
        BrowserEngine2.getInstance().getPluginFactory().bindPluginService(this);

        this.source = source;
        this.contextType = contextType;
        this.webViewHolder = webViewHolder;
        setGravity(Gravity.CENTER);
    }

    /**
     * Like initQRCodeDecoder, but onCreated chains decodeQRCodeAsync so the bitmap is decoded as
     * soon as the module exists. If creation fails, nothing is decoded and item 605 never appears.
     */
    private void initQRCodeAndDecode(final Bitmap bitmap) {
        try {
            ModuleHolder<IQRCodeExtension> iQRCodeExtensionModuleHolder = new ModuleHolder<IQRCodeExtension>("com.tencent.mtt.qrcode.jar",
                    "com.tencent.mtt.external.qrcode.ZxingUtils");
            iQRCodeExtensionModuleHolder.setSoPath(ConfigUtils2.getSoPath(AppContext.getContext()));
            iQRCodeExtensionModuleHolder.createInstanceAsync(new ModuleInstanceCallback<IQRCodeExtension>() {
                @Override
                public void onCreateFailed() {
                }

                @Override
                public void onCreated(IQRCodeExtension t) {
                    qrCodeDecoder = t;
                    decodeQRCodeAsync(bitmap);
                }
            });
        } catch (Throwable e) {

        }
    }

    /**
     * Adds the given item only when contextType is not 3, contextType 4 also has non-empty
     * EventTargetText in the event bundle, and the source page URL is non-empty and not local.
     * Example: contextType 4 with no event bundle adds nothing.
     */
    private void initContent(int command) {
        if (contextType != 3) {
            if (contextType != 4 || eventBundle != null && !TextUtils.isEmpty(eventBundle.getString("EventTargetText"))) {
                String url = "";
                if (source != null && source instanceof X5WebView) {
                    url = ((X5WebView) source).getUrl();
                } else if (source != null && source instanceof IX5WebView) {
                    url = ((IX5WebView) source).getUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    // Local file pages get no item.
                    if (!FileUtils.isLocalFile(url)) {
                        addTextItem(command, clickListener);
                    }
                }
            }
        }
    }

    /** Plug-in menus stand free of the pressed point. */
    public void setShowPointer(boolean show) {
        // Passing false lays the menu out without an anchor to the pressed point.
        setAnchorEnabled(show);
    }

    public void setMenuWidth(int width) {
        // Writes the width onto the superclass's contentView.
        contentView.menuWidth = width;
    }

    public Bundle getEventBundle() {
        return eventBundle;
    }

    @Override
    public QBIconTextButton addTextItem(int key, View.OnClickListener onClickListener) {
        return super.addTextItem(key, onClickListener);
    }

    public void decodeQRCodeAsync(final Bitmap bitmap) {
        // Below Jelly Bean no decode is attempted, so item 605 is never added.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    // Runs on a background thread; only a successful detection reaches
                    // mainHandler, which adds the item on the main thread.
                    if (decodeQRCode(bitmap)) {
                        mainHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    public void showPluginItems(Bundle pluginBundle) {
        setEventBundle(pluginBundle);
        // Names the content kind, such as "img" from buildMenu; only plug-ins whose mExt equals it
        // exactly are listed.
        String pluginContent = pluginBundle.getString("plugin_content");
        ArrayList<QBPluginItemInfo> arrayList = null;
        try {
            // A RemoteException from the proxy is swallowed and leaves the list null, which skips
            // both the plug-in items and the default item.
            if (pluginProxy != null) {
                arrayList = pluginProxy.getAllPluginList();
            }
        } catch (RemoteException e) {
        }

        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                QBPluginItemInfo pluginItemInfo = arrayList.get(i);
                if (pluginItemInfo != null && pluginItemInfo.mExt != null) {
                    if ((pluginItemInfo.mExt).contentEquals(pluginContent)) {
                        // Plug-ins missing an icon URL or a title are skipped.
                        if (pluginItemInfo.mIconUrl != null && pluginItemInfo.mTitle != null) {
                            // The item key is built from the package name, so two plug-ins with
                            // one package share a key.
                            String key = "qb://addon/" + pluginItemInfo.mPackageName;
                            final String url = pluginItemInfo.mUrl, packageName = pluginItemInfo.mPackageName;
                            // Captures the listener current at build time, so a later
                            // setClickListener does not change these items.
                            final View.OnClickListener listener = clickListener;
                            // With no listener the item is still shown but gets no click action.
                            addBundleItem(key, pluginItemInfo.mTitle, pluginItemInfo.mIconUrl, listener == null ? null : new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // the clicked item's plug-in goes into the event bundle the listener reads
                                    pluginBundle.putString("plugin_url", url);
                                    pluginBundle.putString("plugin_package_name", packageName);
                                    listener.onClick(v);
                                }
                            }, pluginBundle, false);
                        }
                    }
                }
            }
            int command = 814;

            // The default item 814 is offered only after a plug-in list was read, when default
            // items are on and ShareManager.isSupporWx() returns true; initContent then applies
            // its own URL checks.
            if (showDefaultItems && ShareManager.getInstance().isSupporWx()) {
                initContent(command);
            }
        }
    }

    /** False leaves out the menu's own items (the share entry) beside the plug-ins'. */
    public void setShowDefaultItems(boolean show) {
        this.showDefaultItems = show;
    }

    public static void setSelectionMode(boolean on) {
        selectionMode = on;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void addFontSizeItems(final FontSizeManager fontSizeManager) {
        // The current size decides which of the four items starts checked.
        final int currentSize = fontSizeManager.getCurrentFontSize();
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int old_command = -1;
                // The view id is the item key given to addItem, which maps back to a size 0 to 3.
                int command = view.getId();
                int old_size = fontSizeManager.getCurrentFontSize();
                int new_size = -1;
                switch (command) {
                    case 2000:
                        new_size = 0;
                        break;
                    case 2001:
                        new_size = 1;
                        break;
                    case 3002:
                        new_size = 2;
                        break;
                    case 3003:
                        new_size = 3;
                        break;
                }
                // Example: at size 1, clicking 3002 gives new_size 2, so 2001 is unchecked, 3002
                // is checked and applyFontSizeFromKey(3002) runs; clicking the checked item does
                // nothing.
                if (old_size != new_size) {
                    switch (old_size) {
                        case 0:
                            old_command = 2000;
                            break;
                        case 1:
                            old_command = 2001;
                            break;
                        case 2:
                            old_command = 3002;
                            break;
                        case 3:
                            old_command = 3003;
                            break;
                    }
                    setItemChecked(old_command, false);
                    setItemChecked(command, true);
                    fontSizeManager.applyFontSizeFromKey(command);
                }
            }
        };
        // Keys 2000, 2001, 3002 and 3003 stand for sizes 0 to 3, matching both switches in the
        // listener above.
        addItem(2000, onClickListener, R.string.font_size_small, currentSize == 0);
        addItem(2001, onClickListener, R.string.font_size_medium, 1 == currentSize);
        addItem(3002, onClickListener, R.string.font_size_large, 2 == currentSize);
        addItem(3003, onClickListener, R.string.font_size_super_large, 3 == currentSize);

    }

    public void buildMenu(Object data) {
        Bitmap bitmap = null;
        String extra = null;
        // contextType 5 carries an android.webkit WebView.HitTestResult; every other type carries
        // the IX5WebViewBase one.
        if (5 == contextType) {
            WebView.HitTestResult hitTestResult = (WebView.HitTestResult) data;
            int type = hitTestResult.getType();
            // Types 8 and 5 take the image path below; type 7 adds two items and returns early.
            if (type == 7 || type == 8 || type == 5) {
                if (type == 8 || type == 5) {
                    String url = hitTestResult.getExtra();
                    DeviceUtils.getSdkVersion();
                    byte[] imgArray = WebImageUtils.getImageData(url);
                    // With no decoder yet, the module is only loaded and this image is not
                    // decoded; a later long press finds the decoder and decodes.
                    if (qrCodeDecoder == null) {
                        initQRCodeDecoder(imgArray);
                    } else {
                        if (qrCodeDecoder != null) {
                            // Converts the downloaded image bytes into a bitmap; a null result
                            // skips decoding.
                            bitmap = qrCodeDecoder.igetAvaiableDimenBitmap(imgArray);
                        }
                        if (bitmap != null) {
                            decodeQRCodeAsync(bitmap);
                        }
                    }

                    if (UrlUtils2.checkImageUrl(url) || type != 8) {
                    }

                    int command = 606;
                    addTextItem(command, clickListener);
                    if (imgArray == null || imgArray.length == 0) {
                        hideItem(601);
                    }

                    if (url.startsWith("file://")) {
                        hideItem(601);
                    }

                    // data: URLs hide item 501.
                    if (url.startsWith("data:")) {
                        hideItem(501);
                    }
                } else {
                    int command = 700;
                    addTextItem(command, clickListener);
                    command = 503;
                    addTextItem(command, clickListener);
                    return;
                }
            } else if (type == 0) {
                int command = 700;
                addTextItem(command, clickListener);
                if (ShareManager.getInstance().isSupporWx() && source instanceof View) {
                    WebPage currentPage = BrowserEngine2.getInstance().getCurrentPage();
                    int cap = 2;
                    // Item 812 needs the current page to report capability 2.
                    if (currentPage != null && currentPage.can(cap)) {
                        command = 812;
                        addTextItem(command, clickListener);
                    }
                }
            } else if (type == 2) {
                // The hit's extra string is shown as the menu title.
                String url = hitTestResult.getExtra();
                addTitle(url);
                int command = 900;
                addTextItem(command, clickListener);
                command = 903;
                addTextItem(command, clickListener);
                command = 901;
                addTextItem(command, clickListener);
                command = 902;
                addTextItem(command, clickListener);
            } else if (type == 4) {
                int command = 1000;
                addTextItem(command, clickListener);
                command = 1001;
                addTextItem(command, clickListener);
                command = 1002;
                addTextItem(command, clickListener);
            }
        } else {
            IX5WebViewBase.HitTestResult hitTestResult = (IX5WebViewBase.HitTestResult) data;
            int type = hitTestResult.getType();
            hitType = type;
            if (type == 8 || type == 5) {
                Object resultData = hitTestResult.getData();
                Bitmap bitmap1 = null;
                String url = null;
                // Only image-anchor hits carry an extra string, so extra stays null for plain
                // images.
                if (resultData instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                    url = ((IX5WebViewBase.HitTestResult.ImageAnchorData) resultData).mPicUrl;
                    bitmap1 = ((IX5WebViewBase.HitTestResult.ImageAnchorData) resultData).getBitmap();
                    extra = hitTestResult.getExtra();
                } else if (resultData instanceof IX5WebViewBase.HitTestResult.ImageData) {
                    url = ((IX5WebViewBase.HitTestResult.ImageData) resultData).mPicUrl;
                    bitmap1 = ((IX5WebViewBase.HitTestResult.ImageData) resultData).getBitmap();
                }
                // Items 500 and 501 are added only when checkImageUrl rejects the URL, the type is
                // 8 and contextType is not 2.
                if (!UrlUtils2.checkImageUrl(url)) {
                    int command;
                    if (type == 8 && contextType != 2) {
                        command = 500;
                        addTextItem(command, clickListener);
                        command = 501;
                        addTextItem(command, clickListener);
                        // Hides 501 only when extra is non-empty and starts with "data:"; for
                        // example, a "data:image/png;base64,..." extra hides it.
                        if (!(TextUtils.isEmpty(extra) || !extra.startsWith("data:"))) {
                            hideItem(command);
                        }
                    }
                }
                addTextItem(600, clickListener);
                // With a usable bitmap, 601 and 606 are offered; without one, 602 is offered and
                // 601 is added disabled.
                if (bitmap1 != null && !bitmap1.isRecycled()) {
                    int command = 601;
                    addTextItem(command, clickListener);
                    command = 606;
                    addTextItem(command, clickListener);
                } else {
                    int command = 602;
                    addTextItem(command, clickListener);
                    // contextType 3 also disables 602.
                    if (contextType == 3) {
                        setItemEnabled(command, false);
                    }
                    command = 601;
                    addTextItem(command, clickListener);
                    setItemEnabled(command, false);
                }
                // Plug-in entries appear only when at least one plug-in is registered for "img".
                if (PluginManager.getInstance().getPluginCount("img") >= 1) {
                    Object hitTestData = hitTestResult.getData();
                    boolean hasData = false;
                    if (hitTestData instanceof IX5WebViewBase.HitTestResult.ImageData) {
                        url = ((IX5WebViewBase.HitTestResult.ImageData) resultData).mPicUrl;
                        hasData = true;
                    } else if (hitTestData instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
                        url = ((IX5WebViewBase.HitTestResult.ImageAnchorData) resultData).mPicUrl;
                        hasData = true;
                    }
                    // Builds a fresh bundle with the image URL and content kind "img";
                    // showPluginItems sets it as the event bundle again.
                    if (hasData) {
                        Bundle bundle = new Bundle();
                        if (url != null) {
                            bundle.putString("EventTargetUrl", url);
                        }
                        bundle.putString("plugin_content", "img");
                        setEventBundle(bundle);
                        showPluginItems(bundle);
                    }
                }
                // Loads the decoder and then decodes, or decodes at once when the decoder already
                // exists; either way the result arrives later through mainHandler.
                if (qrCodeDecoder == null) {
                    initQRCodeAndDecode(bitmap1);
                } else {
                    decodeQRCodeAsync(bitmap1);
                }
            } else if (type == 7) {
                // contextType 2 omits items 500, 501 and 503 for links.
                if (contextType != 2) {
                    int command = 500;
                    addTextItem(command, clickListener);
                    command = 501;
                    addTextItem(command, clickListener);
                    command = 503;
                    addTextItem(command, clickListener);
                }
                int command = 700;
                addTextItem(command, clickListener);
                // Only contextType 8 adds item 800.
                if (contextType == 8) {
                    command = 800;
                    addTextItem(command, clickListener);
                }

            } else if (type == 2) {
                String url = hitTestResult.getExtra();
                // Unlike the contextType 5 branch, this one adds a subtitle under the hit's extra
                // string.
                addTitleAndSubtitle(url, ResourceUtils.getString(R.string.possible_phonenumber_tips));
                int command = 900;
                addTextItem(command, clickListener);
                command = 903;
                addTextItem(command, clickListener);
                command = 901;
                addTextItem(command, clickListener);
                command = 902;
                addTextItem(command, clickListener);
            } else if (type == 4) {
                int command = 1000;
                addTextItem(command, clickListener);
                command = 1001;
                addTextItem(command, clickListener);
                command = 1002;
                addTextItem(command, clickListener);
            } else if (type == 10 || type == 0) {
                int command = 700;
                addTextItem(command, clickListener);
                if (source != null && source instanceof IX5WebView) {
                    String pageUrl = ((IX5WebView) source).getUrl();
                    if (!(TextUtils.isEmpty(pageUrl) || pageUrl.startsWith("file://") || !UrlUtils2.checkPageUrl(pageUrl))) {
                    }
                }
                if (contextType != 0) {
                }
                if (ShareManager.getInstance().isSupporWx() && source instanceof View) {
                    BrowserEngine2.getInstance().getCurrentPage();
                }
            }
        }
    }

    boolean decodeQRCode(Bitmap bitmap) {
        // Skips all decoding when an item filter exists and rejects item 605.
        if (getItemFilter() == null || getItemFilter().accept(605)) {
            try {
                Bitmap picBitmap = bitmap;
                // Only bitmaps under 400 pixels on both sides are decoded, and only once the
                // decoder is loaded; for example, 399x300 is decoded but 400x10 is not.
                if (picBitmap != null && (picBitmap.getWidth() < 400 && picBitmap.getHeight() < 400 && qrCodeDecoder != null)) {
                    Bitmap newBitmap = null;
                    if (picBitmap != null) {
                        newBitmap = picBitmap;
                    }
                    picBitmap = qrCodeDecoder.igetAvaiableDimenBitmap(newBitmap);
                    if (picBitmap != null) {
                        if (!picBitmap.isRecycled()) {
                            int picWidth = picBitmap.getWidth();
                            int picHeight = picBitmap.getHeight();
                            // One int per pixel; a 300x200 bitmap needs 60000 entries.
                            int pixel[] = new int[picWidth * picHeight];
                            picBitmap.getPixels(pixel, 0, picWidth, 0, 0, picWidth, picHeight);
                            // The pixels are already copied, so the converted bitmap is recycled
                            // before detection.
                            picBitmap.recycle();
                            return qrCodeDecoder.idetect(pixel, picWidth, picHeight);
                        }
                    }
                }
            } catch (OutOfMemoryError error) {
                CrashReporter.getInstance().report(error);
            } catch (NoSuchMethodError error) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        // Set before anything else so a decode message arriving afterwards adds nothing.
        dismissed = true;
        super.dismiss();
        // The same bundle is shared with plug-in item listeners, so it is emptied for them as
        // well.
        if (eventBundle != null) {
            eventBundle.clear();
            eventBundle = null;
        }
        // contextTypes 0 and 1 notify the current window's main frame; 2, 3, 4, 6 and 7 notify the
        // web-view holder; 5 and 8 notify neither.
        if (contextType == 0 || contextType == 1) {
            MainFrame mainFrame = TabWindowManager.getInstance().getCurrentWindow();
            if (mainFrame != null) {
                mainFrame.onPopupMenuDismissed();
            }
        } else if (contextType == 3 || contextType == 2 || contextType == 4 || contextType == 6 || contextType == 7) {
            if (webViewHolder != null) {
                webViewHolder.onMenuDismissed();
            }
        }
        clickListener = null;
    }

    @Override
    public void onBindPluginSuccess(QBPluginProxy qbPluginProxy) {
        // Stored for showPluginItems, which reads the plug-in list through it.
        pluginProxy = qbPluginProxy;
    }

    @Override
    public void onBindPluignFailed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes the menu and consumes the event; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
