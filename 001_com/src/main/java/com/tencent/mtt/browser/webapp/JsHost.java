package com.tencent.mtt.browser.webapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.wup.WupConfigManager;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The page side of the JS bridges: the page's URL, running script in it, answering a callback,
 * the API permissions of the page's host, and the display requests a page may make.
 * Subclasses give the page (getUrl, loadUrl).
 */
public abstract class JsHost {
	/** getApiPermission: the API is granted to the page's host. */
	public static final int PERMISSION_GRANTED = 1;
	public static final int PERMISSION_UNKNOWN = 0;

	static final String[] CLOUD_HOSTS = { "pan.baidu.com", "yun.baidu.com" };

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/** The URL of the page the bridge serves. */
	public abstract String getUrl();

	/** Loads a URL, or runs a "javascript:" URL, in the page. */
	public abstract void loadUrl(String url);

	/** Pages whose host the server's domain white list names may use the share bridge. */
	public static boolean isShareHost(String url) {
		return UrlUtils2.isWebUrl(url) && hostMatches(UrlUtils.getHost(url),
				WupConfigManager.getInstance().getDomainWhiteList());
	}

	/** Pages of the cloud-disk site get its resource bridge. */
	public static boolean isCloudHost(String url) {
		String host = UrlUtils.getHost(url);
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		for (String h : CLOUD_HOSTS) {
			if (host.equals(h) || host.endsWith("." + h)) {
				return true;
			}
		}
		return false;
	}

	static boolean hostMatches(String host, List<String> domains) {
		if (TextUtils.isEmpty(host) || domains == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		for (String d : domains) {
			if (TextUtils.isEmpty(d)) {
				continue;
			}
			d = d.toLowerCase(Locale.US);
			if (d.startsWith("*.")) {
				d = d.substring(2);
			}
			if (host.equals(d) || host.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}

	/** 1 when the page's host is on the server's allowed-host list, else 0. */
	public int getApiPermission(String apiName) {
		return hostMatches(UrlUtils.getHost(getUrl()), WupConfigManager.getInstance().getAllowedHosts())
				? PERMISSION_GRANTED : PERMISSION_UNKNOWN;
	}

	public int checkPermission(String apiName) {
		return getApiPermission(apiName);
	}

	/** Without an explicit grant, the browser's own and trusted pages may call every API. */
	public boolean hasDefaultPermission() {
		return UrlUtils2.isTrustedUrl(getUrl(), false);
	}

	public boolean isAllowedByDefault() {
		return hasDefaultPermission();
	}

	public boolean hasPermission(String permission) {
		return getApiPermission(permission) == PERMISSION_GRANTED || hasDefaultPermission();
	}

	/** Web pages may share themselves. */
	public boolean isShareAllowed() {
		return UrlUtils2.isWebUrl(getUrl());
	}

	/** Calls the page's callback function with the argument, on the main thread. */
	public void callJs(String callback, String argument) {
		if (TextUtils.isEmpty(callback)) {
			return;
		}
		final String js = "javascript:(" + callback + ").call(this," + JSONObject.quote(argument) + ")";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(js);
			}
		});
	}

	public void callJs(String callback, JSONObject argument) {
		if (TextUtils.isEmpty(callback)) {
			return;
		}
		final String js = "javascript:(" + callback + ").call(this," + (argument == null ? "null" : argument.toString()) + ")";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(js);
			}
		});
	}

	public void sendSuccess(String callback, JSONObject result) {
		callJs(callback, withResult(result, 0));
	}

	public void sendFailure(String callback, JSONObject result) {
		callJs(callback, withResult(result, -1));
	}

	private static JSONObject withResult(JSONObject result, int code) {
		JSONObject o = result == null ? new JSONObject() : result;
		try {
			if (!o.has("result")) {
				o.put("result", code);
			}
		} catch (Exception e) {
			// keeps the object as it was
		}
		return o;
	}

	// ---- display requests of the page (PageDisplayJsApi) ----

	public void requestPageFullScreen() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, true);
	}

	public void cancelPageFullScreen() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN, false);
	}

	public void requestScreenBacklight() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, true);
	}

	public void cancelScreenBacklight() {
		setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, false);
	}

	public void requestScreenLandscape() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void requestScreenPortrait() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void cancelScreenOrientation() {
		setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void requestPageNoTitle() {
		setTitleVisible(false);
	}

	public void cancelPageNoTitle() {
		setTitleVisible(true);
	}

	/** The height the page gets when it fills the screen. */
	public int getInnerHeightAfterFullScreen() {
		Activity a = getActivity();
		if (a == null) {
			return 0;
		}
		return a.getResources().getDisplayMetrics().heightPixels;
	}

	protected Activity getActivity() {
		return FunctionWindowManager.getInstance().getCurrentActivity();
	}

	private void setWindowFlag(final int flag, final boolean on) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity a = getActivity();
				if (a != null) {
					if (on) {
						a.getWindow().addFlags(flag);
					} else {
						a.getWindow().clearFlags(flag);
					}
				}
			}
		});
	}

	private void setOrientation(final int orientation) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity a = getActivity();
				if (a != null) {
					a.setRequestedOrientation(orientation);
				}
			}
		});
	}

	private void setTitleVisible(final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity a = getActivity();
				View title = a == null ? null : a.getWindow().findViewById(android.R.id.title);
				if (title != null) {
					title.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	protected void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}
}
