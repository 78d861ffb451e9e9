package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.webview.WebViewCookieEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web engine behind the tab pages: cookies, caches, stored data, the core's log and the open
 * windows. The subclasses are the engine backends; the one the browser runs on is the system
 * WebView engine (WebViewCookieEngine), which the web-core engine (X5WebCoreEngine) replaces
 * where that core is installed. getDefault() is the same running engine.
 */
public abstract class BrowserEngine3 implements BrowserLifecycle, AppLifecycleListener {

	public enum DirType {
		DATA, CACHE, DATABASE
	}

	public enum H5DataType {
		FILE_SYSTEM, DATABASE, LOCAL_STORAGE, APP_CACHE
	}

	public interface LoadListener {
		void onEngineLoaded();
	}

	public interface PauseListener {
		void onPause();
	}

	public interface CookieCallback {
		void onCookie(String url, String cookie);
	}

	/** Shows the engine's short messages to the user. */
	public static class TipsManager {
		public void showTips(int type, int icon, int duration, String msg) {
			TipsToast.showTextTip(msg, duration);
		}

		public void addTips(int type, int icon, long delay, String msg) {
			TipsToast.showTextTip(msg, 0);
		}

		public void sendTips(int type, int icon, int duration, String msg) {
			showTips(type, icon, duration, msg);
		}

		public void sendTips(int type, int icon, int duration, MTT.TipsMsg msg) {
			if (msg != null) {
				showTips(type, icon, duration, android.text.TextUtils.isEmpty(msg.content) ? msg.notifyText : msg.content);
			}
		}

		/** A server-style tip: its text is shown (title and button are not drawn by a toast). */
		public void showTips(int type, int icon, int duration, MTT.TipsMsg msg) {
			if (msg != null) {
				showTips(type, icon, duration, msg.content);
			}
		}

		public void addTips(int type, int icon, long delay, MTT.TipsMsg msg) {
			if (msg != null) {
				addTips(type, icon, delay, msg.content);
			}
		}
	}

	private static BrowserEngine3 sInstance;

	protected Context context;
	protected boolean enabled = false;
	protected int loadResult = -1;
	protected boolean x5CoreReady = false;
	private boolean loaded = false;
	private boolean logEnabled = false;
	private boolean exporting = false;
	private int theme = 0;
	private final StringBuilder log = new StringBuilder();
	private final ArrayList<MainFrame> windows = new ArrayList<MainFrame>();
	private final ArrayList<LoadListener> loadListeners = new ArrayList<LoadListener>();
	private final ArrayList<PauseListener> pauseListeners = new ArrayList<PauseListener>();
	private final TipsManager tipsManager = new TipsManager();
	/** Message 1: the engine was loaded; the load listeners are told on the main thread. */
	protected final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				for (LoadListener l : new ArrayList<LoadListener>(loadListeners)) {
					l.onEngineLoaded();
				}
			}
		}
	};
	/** The loaded message waits until the boot has finished. */
	protected boolean deferredLoad = false;

	protected BrowserEngine3(Context context) {
		this.context = context;
	}

	public static synchronized BrowserEngine3 getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewCookieEngine(AppContext.getContext());
		}
		return sInstance;
	}

	public static BrowserEngine3 getDefault() {
		return getInstance();
	}

	/** The main window shows no status bar. */
	public static boolean isFullScreen(Context ctx) {
		Activity a = FunctionWindowManager.getInstance().getMainActivity();
		return a != null && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** The "my videos" pages need a video player in the build. */
	public static boolean isMyVideoEnabled(Context ctx) {
		try {
			Class.forName("com.tencent.mtt.browser.video.player.VideoManager");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	// ---- lifecycle -------------------------------------------------------------------------

	/** Starts the engine once; the load listeners are told. */
	@Override
	public void load() {
		if (!loaded) {
			loaded = true;
			handler.sendEmptyMessage(1);
		}
	}

	public boolean isCoreLoaded() {
		return x5CoreReady;
	}

	/** The web core could not be started: the pages stay on the system engine. */
	protected void onCoreLoadFailed() {
		log("[core-load-failed][result=" + loadResult + "]");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isStarted() {
		return loaded;
	}

	public boolean isReady() {
		return loaded;
	}

	public boolean isInitialized() {
		return loaded;
	}

	public boolean isBusy() {
		return false;
	}

	/** The boot finished: a loaded message held back until now is sent. */
	public void onBoot() {
		if (deferredLoad) {
			deferredLoad = false;
			handler.sendEmptyMessage(1);
		}
	}

	public void resume() {
	}

	public void pause() {
		for (PauseListener l : new ArrayList<PauseListener>(pauseListeners)) {
			l.onPause();
		}
	}

	public void onLowMemory() {
	}

	@Override
	public void shutdown() {
		flushState();
	}

	/** Loads the engine after the first screen, off the main thread. */
	public AppLifecycleListener getTaskRunnable() {
		return new AppLifecycleListener() {
			@Override
			public void load() {
				if (!isLoaded()) {
					BrowserEngine3.this.load();
				}
			}
		};
	}

	/** Writes the cookies the engine holds. */
	public void flushState() {
		try {
			CookieManager.getInstance().flush();
		} catch (Throwable e) {
		}
	}

	public void addLoadListener(LoadListener l) {
		if (!loadListeners.contains(l)) {
			loadListeners.add(l);
		}
	}

	public void removeLoadListener(LoadListener l) {
		loadListeners.remove(l);
	}

	public void addPauseListener(PauseListener l) {
		if (!pauseListeners.contains(l)) {
			pauseListeners.add(l);
		}
	}

	// ---- windows ---------------------------------------------------------------------------

	public void onWindowAdded(MainFrame window) {
		if (!windows.contains(window)) {
			windows.add(window);
		}
	}

	public void onWindowRemoved(MainFrame window) {
		windows.remove(window);
	}

	public int getWindowCount() {
		return windows.size();
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getTheme() {
		return theme;
	}

	/** A page asked to open in a valid window: the current window loads it. */
	public void onViewInValidWindow(String url) {
		MainFrame window = com.tencent.mtt.browser.layer.TabWindowManager.getInstance().getCurrentWindow();
		if (window != null) {
			window.loadUrl(url);
		}
	}

	// ---- engine identity -------------------------------------------------------------------

	public boolean isX5Engine() {
		return false;
	}

	public boolean isX5Enabled() {
		return x5CoreReady;
	}

	public boolean isX5Core() {
		return isX5Engine() && x5CoreReady;
	}

	/** The engine's channel in the user agent: the core's version, or 016700 for the system engine. */
	public String getChannel() {
		return isX5Core() ? getCoreVersion() : "016700";
	}

	public boolean isFullVersion() {
		return isX5Enabled();
	}

	public String getCoreVersion() {
		return getEngineVersion();
	}

	public String getEngineVersion() {
		return "";
	}

	/** The name of the engine in use, for the statistics. */
	public String getUsingCore() {
		return isX5Engine() ? "x5" : "sys";
	}

	public String getClientId() {
		return "";
	}

	public boolean useDefaultUserAgent() {
		return !isX5Enabled();
	}

	// ---- default browser -------------------------------------------------------------------

	public String getDefaultBrowserPackage() {
		PackageManager pm = context.getPackageManager();
		ResolveInfo info = pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
				PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
	}

	public boolean isDefaultBrowser() {
		return context.getPackageName().equals(getDefaultBrowserPackage());
	}

	public void onPackagesChanged() {
	}

	// ---- cookies and data ------------------------------------------------------------------

	public String getCookie(String url) {
		try {
			return CookieManager.getInstance().getCookie(url);
		} catch (Throwable e) {
			return null;
		}
	}

	public void setCookie(String url, String cookie) {
		try {
			CookieManager.getInstance().setCookie(url, cookie);
		} catch (Throwable e) {
		}
	}

	public void setCookies(String url, List<String> cookies) {
		if (cookies != null) {
			for (String c : cookies) {
				setCookie(url, c);
			}
		}
	}

	public void setCookies(URL url, Map<String, List<String>> headers) {
		if (url != null && headers != null) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
					setCookies(url.toString(), e.getValue());
				}
			}
		}
	}

	public void setCookie(URL url, Map<String, List<String>> headers) {
		setCookies(url, headers);
	}

	public String getQCookie(String key) {
		return getCookie(key);
	}

	public void setQCookie(String key, String value) {
		setCookie(key, value);
	}

	public void clearCookie() {
		try {
			CookieManager.getInstance().removeAllCookies(null);
		} catch (Throwable e) {
		}
	}

	public void clearCache() {
	}

	public void clearFormData() {
	}

	public void clearPasswords() {
	}

	public void clearDns() {
	}

	/** The pages' web views have geolocation on (see WebViewFactory), so sites may ask for it. */
	public boolean isGeolocationSupported() {
		return true;
	}

	/** Forgets which sites were allowed or refused the location. */
	public void clearGeolocationPermissions() {
		android.webkit.GeolocationPermissions.getInstance().clearAll();
	}

	public InputStream getInputStream(String url) {
		return null;
	}

	/** Where the engine keeps data of this kind for the site's pages. */
	public String getDataPath(String url, DirType type) {
		String name = type == DirType.CACHE ? "webcache" : type == DirType.DATABASE ? "databases" : "webdata";
		return context.getDir(name, Context.MODE_PRIVATE).getPath();
	}

	// ---- log -------------------------------------------------------------------------------

	public void setLogEnabled(boolean enabled) {
		this.logEnabled = enabled;
		if (!enabled) {
			synchronized (log) {
				log.setLength(0);
			}
		}
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void log(String line) {
		if (logEnabled) {
			synchronized (log) {
				log.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
			}
		}
	}

	public boolean isExporting() {
		return exporting;
	}

	/** Writes the log to engine_log.txt on the external storage; the file, or null. */
	public File exportLog() {
		return filterAndExport(null);
	}

	/** Exports only the lines that hold the filter (all lines without one). */
	public File filterAndExport(String filter) {
		exporting = true;
		try {
			File dir = Environment.getExternalStorageDirectory();
			File out = new File(dir, "engine_log.txt");
			FileWriter w = new FileWriter(out);
			try {
				String text;
				synchronized (log) {
					text = log.toString();
				}
				for (String line : text.split("\n")) {
					if (filter == null || line.contains(filter)) {
						w.write(line);
						w.write('\n');
					}
				}
			} finally {
				w.close();
			}
			return out;
		} catch (Exception e) {
			return null;
		} finally {
			exporting = false;
		}
	}

	public void enterDebugMode() {
		setLogEnabled(true);
	}

	/** Starts recording the network traffic of the pages into the log. */
	public void startPacketCapture() {
		enterDebugMode();
		log("[packet-capture-started]");
	}

	// ---- messages --------------------------------------------------------------------------

	public TipsManager getTipsManager() {
		return tipsManager;
	}

	public TipsManager getMessageSender() {
		return tipsManager;
	}

	// ---- engine hooks the backends fill in ---------------------------------------------------

	/** The address schemes the engine loads itself (none beyond the web ones). */
	public String[] getSupportedSchemes() {
		return null;
	}

	/** The cookie now, or null when it comes later through the callback. */
	public String fetchCookie(String url, CookieCallback callback) {
		String c = getCookie(url);
		if (callback != null) {
			callback.onCookie(url, c);
		}
		return c;
	}

	public String getCookie(String url, boolean forNavigation) {
		return getCookie(url);
	}

	public String getCookieForRequest(String url, boolean jsConfig) {
		return getCookie(url);
	}

	public String getCookieFromStore(String url) {
		return getCookie(url);
	}

	public void addCookie(String url, String cookie) {
		setCookie(url, cookie);
	}

	/** Ends the url's cookies: each is set again as expired. */
	public void removeCookie(String url) {
		String cookies = getCookie(url);
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				int eq = c.indexOf('=');
				if (eq > 0) {
					setCookie(url, c.substring(0, eq).trim() + "=; Max-Age=0");
				}
			}
		}
	}

	public void clearCookiesFor(String url) {
		removeCookie(url);
	}

	public void saveCookies(URL url, Map<String, List<String>> headers) {
		setCookies(url, headers);
	}

	public void saveCookies(URL url, Map<String, List<String>> headers, boolean async) {
		saveCookies(url, headers);
	}

	public void handleResponseCookies(URL url, Map<String, List<String>> headers, boolean isSchemeHttp) {
		setCookies(url, headers);
	}

	/** Headers the engine adds to a request of the url. */
	public Map<String, String> getHeaders(String url) {
		return null;
	}

	public Map<String, String> getLocalStorage(String url) {
		return null;
	}

	public boolean isDebugMode() {
		return isLogEnabled();
	}

	public void flush() {
		flushState();
	}

	public void sync() {
		flushState();
	}

	/**
	 * The settings went back to their defaults: every window's web view loads images and offers to
	 * save passwords again.
	 */
	public void reset() {
		for (MainFrame window : new ArrayList<MainFrame>(windows)) {
			com.tencent.mtt.browser.x5.x5webview.X5WebView page = window.getX5WebView();
			if (page != null) {
				page.setLoadImage(true);
				page.setSavePassword(true);
			}
		}
	}

	public void clearAll() {
		clearCookie();
		clearCache();
		clearFormData();
		clearPasswords();
	}

	public void clearAuthCredentials() {
	}

	public void clearPermanentPermissions() {
	}

	public void resetSpdySession() {
	}

	public void setNetworkEnabled(boolean enabled) {
	}

	public void refreshApnState() {
	}

	public void refreshPlugins() {
	}

	/** A file the engine opens itself (a downloaded page archive). */
	public void processFile(String filePath) {
	}

	public void preConnect(String url) {
	}

	public InputStream openStream(String url) {
		return getInputStream(url);
	}

	public String getCrashExtraMessage() {
		return getUsingCore() + " " + getCoreVersion();
	}

	public String getH5FileSystemDir(String url, H5DataType type) {
		return getDataPath(url, type == H5DataType.DATABASE ? DirType.DATABASE : DirType.DATA);
	}

	public boolean isWritingWebCoreLogToFile() {
		return false;
	}

	public void setWebCoreLogToFile(boolean write) {
	}

	public boolean isUploadingWebCoreLog() {
		return false;
	}

	public void uploadWebCoreLog() {
	}

	public void liveLog(String message) {
		log(message);
	}

	public String[] getLivelogZipPath() {
		return null;
	}
}
