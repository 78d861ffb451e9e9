package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;

import java.util.ArrayList;

/**
 * The browser's entry to the running engine: it receives the system broadcasts for the parts that
 * listen (init registers the receiver once the browser runs) and hands the page calls on to
 * BrowserEngine2 and the tab windows.
 */
public class BrowserEngine {
	private static final Object sLock = new Object();
	private static final Object sEngineLock = new Object();
	private static BrowserEngine sInstance;

	private final ArrayList<BroadcastListener> listeners = new ArrayList<BroadcastListener>();
	private BroadcastReceiver receiver;
	private boolean ready = false;

	/** The resident notification is off until the user turns it on (see NotificationCenter). */
	public static boolean isNotificationHiddenByDefault() {
		return com.tencent.mtt.base.utils.DeviceUtils.isCustomNotificationBroken;
	}

	public static BrowserEngine getInstance() {
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new BrowserEngine();
			}
			return sInstance;
		}
	}

	/** Held while the skin files are switched. */
	public static Object getLock() {
		return sEngineLock;
	}

	/** The engine runs (init was called). */
	public static boolean isReady() {
		return sInstance != null && sInstance.ready;
	}

	/** Registers the broadcast receiver; BrowserEngine2 listens too. */
	public void init(Context context) {
		if (receiver != null) {
			return;
		}
		addBroadcastListener(BrowserEngine2.getInstance());
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				dispatch(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(receiver, filter);
		IntentFilter packages = new IntentFilter();
		packages.addAction(Intent.ACTION_PACKAGE_ADDED);
		packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packages.addDataScheme("package");
		context.registerReceiver(receiver, packages);
		IntentFilter media = new IntentFilter();
		media.addAction(Intent.ACTION_MEDIA_EJECT);
		media.addAction(Intent.ACTION_MEDIA_REMOVED);
		media.addAction(Intent.ACTION_MEDIA_MOUNTED);
		media.addDataScheme("file");
		context.registerReceiver(receiver, media);
		ready = true;
	}

	void dispatch(Intent intent) {
		ArrayList<BroadcastListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<BroadcastListener>(listeners);
		}
		for (BroadcastListener l : copy) {
			try {
				l.onBroadcastReceiver(intent);
			} catch (Exception e) {
			}
		}
	}

	public void addBroadcastListener(BroadcastListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeBroadcastListener(BroadcastListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Network changes come with the other broadcasts. */
	public void addListener(BroadcastListener listener) {
		addBroadcastListener(listener);
	}

	public void removeListener(BroadcastListener listener) {
		removeBroadcastListener(listener);
	}

	/** The package file of the current skin; "" for the built-in skins. */
	public String getSkinPath() {
		com.tencent.mtt.base.skin.Skin skin = com.tencent.mtt.browser.setting.theme.SkinManager.getInstance().getCurrentSkin();
		String path = skin == null ? null : skin.getFilePath();
		return path == null ? "" : path;
	}

	/** A web page (http) finished loading: the deferred start work may run now. */
	public void onWebPageFinished() {
		BrowserEngine2.getInstance().scheduleInit();
	}

	public Handler getHandler() {
		return BrowserEngine2.getInstance().getHandler();
	}

	/** Something that opens pages soon (the voice assistant) starts: the deferred start work runs now. */
	public void prepare() {
		BrowserEngine2.getInstance().scheduleInit();
	}

	public Handler getUiHandler() {
		return getHandler();
	}

	public EngineCallback getEngine() {
		return BrowserEngine2.getInstance().getEngine();
	}

	public MainFrame getMainFrame() {
		return TabWindowManager.getInstance().getCurrentWindow();
	}

	public WebPage getCurrentWebPage() {
		return BrowserEngine2.getInstance().getCurrentPage();
	}

	public X5WebView getCurrentWebView() {
		return BrowserEngine2.getInstance().getCurrentWebView();
	}

	public X5WebView getX5WebView() {
		return getCurrentWebView();
	}

	public void openUrl(String url, byte openType, int windowState) {
		BrowserEngine2.getInstance().openUrl(url, openType, windowState);
	}

	/**
	 * Opens the search of the current engine for the text (from: the open type; windowState 1
	 * opens in the current window) and, unless incognito, keeps it in the search history.
	 */
	public void search(String text, byte from, int windowState, boolean incognito, String source) {
		if (text == null || text.trim().length() == 0) {
			return;
		}
		SearchEngineManager engines = SearchEngineManager.getInstance();
		String url = engines.getSearchUrl(engines.getCurrentEngine()) + SearchEngineManager.encodeKeyword(text.trim());
		new OpenRequest(url).setOpenType(from).setRequestType((windowState & 2) != 0 ? 2 : 1).open();
		if (!incognito) {
			HistoryManager.getOrCreateInstance().addItemAsync(text.trim());
		}
	}

	/** Floating tips must wait: a video plays in the player. */
	public boolean isFloatTipBlocked() {
		return com.tencent.mtt.browser.video.manager.VideoManager.hasInstance()
				&& com.tencent.mtt.browser.video.manager.VideoManager.getInstance().isPlayerActive();
	}

	/** Shares through the browser's share module. */
	public void share(com.tencent.mtt.browser.share.ShareData data) {
		com.tencent.mtt.browser.share.ShareManager.getInstance().doShare(data);
	}

	/** Opens the multi-window switcher over the windows (a novel page saved its snapshot first). */
	public void addMultiWindow(android.view.View page) {
		com.tencent.mtt.browser.multiwindow.WindowController.getInstance().showMultiWindow();
	}

	/** A novel window left its last page: the browser's page is active again. */
	public void onNovelPageExit() {
		WebPage page = getCurrentWebPage();
		if (page != null)
			page.active();
	}
}
