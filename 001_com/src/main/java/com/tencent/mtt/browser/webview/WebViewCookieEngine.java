/*
 * A BrowserEngine3 backed by android.webkit's cookie, database and cache services. load runs once:
 * it installs crash guards and platform hooks, loads the CookieStore, then calls the superclass
 * load. shutdown undoes the hooks, unregisters the network receiver and shuts the store down.
 * Cookie reads and header-based writes go through CookieManager after
 * CookieSyncManager.createInstance. addCookie and getCookieFromStore use the separate CookieStore
 * instead. WebView work such as clearing the cache and toggling platform notifications is posted
 * to the main thread through mainHandler.
 */
package com.tencent.mtt.browser.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.webview.cookie.CookieStore;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebViewCookieEngine extends BrowserEngine3 {
	private BroadcastReceiver networkReceiver;

	/**
	 * Makes load a one-time step per instance, so hooks, receiver registration and store loading
	 * are not repeated.
	 */
	private boolean loaded = false;

	/**
	 * Bound to the main looper; WebView construction and the static notification calls run through
	 * it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private CookieStore cookieStore = new CookieStore();

	public WebViewCookieEngine(Context context) {
		super(context);

		enabled = true;
	}


	/**
	 * Called only from load. Each reflective step has its own try block, so a missing private
	 * class, field or method skips just that step.
	 */
	protected void initSystemHooks() {
		// Ignores SQLiteException on the threads it is attached to and rethrows any other
		// Throwable wrapped in a RuntimeException.
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if(ex instanceof SQLiteException)
					return;
				
				throw new RuntimeException(ex);
			}
		};

		// Forbidden sync exception
		try {
			CookieSyncManager csm = CookieSyncManager.createInstance(context);
			csm.startSync();

			// Reads the private mSyncThread field of android.webkit.WebSyncManager from the sync
			// manager and attaches the handler to that thread.
			Field f = Class.forName("android.webkit.WebSyncManager")
					.getDeclaredField("mSyncThread");
			f.setAccessible(true);
			((Thread) f.get(csm)).setUncaughtExceptionHandler(handler);
		} catch (Exception e) {

		}

		try {
			// Forbidden Cookie crash
			Method m = Class.forName("android.webkit.WebViewWorker")
					.getDeclaredMethod("getHandler");
			m.setAccessible(true);
			// getHandler is static, hence invoke(null); the handler is attached to the thread
			// behind that Handler's looper.
			Handler h = (Handler) m.invoke(null);
			h.getLooper().getThread().setUncaughtExceptionHandler(handler);
		} catch (Exception e) {

		}

		// The user-agent setup and enablePlatformNotifications run on the main thread; shutdown
		// posts the matching disablePlatformNotifications.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				UserAgentUtils2.init(context);

				ReflectionUtils.invokeStatic(WebView.class.getName(),
						"enablePlatformNotifications");
			}
		});

		// Only on devices flagged NEEDS_PROXY_REFRESH: the receiver re-applies the proxy on each
		// connectivity change while Apn reports a network, and shutdown unregisters it.
		if (DeviceUtils.NEEDS_PROXY_REFRESH) {
			networkReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Apn.isNetworkAvailable())
						applyProxyConfig();
				}
			};

			context.registerReceiver(networkReceiver, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}

	// Re-applies the proxy settings of the legacy android.webkit network stack
	void applyProxyConfig() {
		try {
			Class<?> networkCls = Class.forName("android.webkit.Network");
			Field sNetworkField = networkCls.getDeclaredField("sNetwork");
			sNetworkField.setAccessible(true);

			// sNetwork is static, so it is read with a null target. A null network or request
			// queue means nothing is done, and any reflection failure is ignored.
			Object network = sNetworkField.get(null);
			if (network != null) {
				Field queueField = networkCls
						.getDeclaredField("mRequestQueue");
				queueField.setAccessible(true);
				Object queue = queueField.get(network);

				if (queue != null) {
					Method m = queue.getClass()
							.getDeclaredMethod("setProxyConfig");
					m.setAccessible(true);
					m.invoke(queue);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public String[] getSupportedSchemes() {
		return null;
	}

	@Override
	public String fetchCookie(String url, BrowserEngine3.CookieCallback listener) {
		return null;
	}

	@Override
	public String getCookie(String url, boolean forNavigation) {
		return getCookie(url);
	}

	@Override
	public void addCookie(String url, String cookie) {
		// The store is written out only when put returns true.
		if (cookieStore.put(url, cookie))
			cookieStore.save();
	}

	@Override
	public void removeCookie(String url) {

	}

	@Override
	public void clearCookiesFor(String url) {

	}

	@Override
	public Map<String, String> getHeaders(String url) {
		return null;
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public void flush() {

	}

	@Override
	public void clearAll() {
		// Empties both cookie sources: the app's CookieStore and the platform CookieManager.
		cookieStore.clear();

		CookieSyncManager.createInstance(context);

		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookie();
	}

	@Override
	public void sync() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void load() {
		if (!loaded) {
			// The flag is set before any work, so a repeated or nested call returns at once. The
			// hooks and the store are ready before super.load runs.
			loaded = true;

			initSystemHooks();

			cookieStore.load();
			super.load();
		}
	}

	@Override
	public void clearAuthCredentials() {
		// Removes saved form passwords and HTTP auth credentials; the latter are the entries
		// BrowserWebViewClient looks up before prompting.
		WebViewDatabase db = WebViewDatabase.getInstance(context);
		db.clearUsernamePassword();
		db.clearHttpAuthUsernamePassword();
	}

	@Override
	public void clearFormData() {
		WebViewDatabase db = WebViewDatabase.getInstance(context);
		db.clearFormData();
	}

	@Override
	public void clearCache() {
		// WebView.clearCache must be used with WebView instance
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A temporary WebView is built on the main thread, its cache cleared including
				// disk files (true), then destroyed.
				WebView wv = new WebView(context);
				wv.clearCache(true);
				wv.destroy();
			}
		});
	}

	@Override
	public String getEngineVersion() {
		return "016700";
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public void pause() {

	}

	@Override
	public void shutdown() {
		// The store is shut down first; the notification call is posted to the main thread, and
		// the receiver exists only if initSystemHooks registered it.
		cookieStore.shutdown();

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReflectionUtils.invokeStatic(WebView.class.getName(),
						"disablePlatformNotifications");
			}
		});

		if (networkReceiver != null)
			context.unregisterReceiver(networkReceiver);

		super.shutdown();
	}

	@Override
	public String getCookie(String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		return cm.getCookie(url);
	}

	@Override
	public void saveCookies(URL url, Map<String, List<String>> map) {
		// Only the lower-case "set-cookie" key is read, and each value is set for the URL's full
		// string form; a map without that key changes nothing.
		List<String> cookies = map.get("set-cookie");
		
		if (cookies != null) {
			CookieSyncManager.createInstance(context);
			String urlString = url.toString();

			for (String cookie : cookies)
				CookieManager.getInstance().setCookie(urlString, cookie);			
		}

	}

	@Override
	public void saveCookies(URL url, Map<String, List<String>> map, boolean async) {
		// The async flag is ignored, so this always saves synchronously.
		saveCookies(url, map);
	}

	@Override
	public void setNetworkEnabled(boolean enabled) {

	}

	@Override
	public void onLowMemory() {

	}
	
	@Override
	public String getCookieFromStore(String url) {
		return cookieStore.get(url);
	}

	@Override
	public InputStream openStream(String url) {
		// The sync manager is created before the stream opens, as in the other CookieManager
		// paths.
		CookieSyncManager.createInstance(context);
		return UrlStreamLoader.open(url);
	}
	
	@Override
	public void onBoot() {
		
	}
}
