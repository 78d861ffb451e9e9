/*
 * Answers device questions from Build, the application context's resources, system services and
 * /proc. init and initDisplay cache the size and density of an activity's default display and keep
 * a weak reference to that activity. The size and density getters use those cached values and fall
 * back to the context's live DisplayMetrics while they are still zero, so they work before init
 * but may differ from the activity's display. Orientation is read live on each call, so
 * getScreenWidth and getScreenHeight swap sides as the device turns. The status bar height is
 * looked up once and then kept.
 */
package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

/** Device facts: SDK level, screen size and density, CPU, ids. init/initDisplay read the activity's display. */
public class DeviceUtils {
	/**
	 * Only the primary ABI is tested, and a prefix match means arm64 ABIs count as well.
	 */
	public static final boolean isArmDevice = isAbi("arm");
	public static boolean isCustomNotificationBroken = false;
	public static boolean isLightNotificationDevice = false;
	public static boolean opaqueWindow = false;
	/**
	 * Decided once, at class load, from the core count: a single core marks a slow device.
	 */
	public static boolean isSlowDevice = Runtime.getRuntime().availableProcessors() < 2;
	public static boolean isLargeIconDevice = false;
	public static boolean isLandscapeCameraDevice = false;
	public static boolean isRotatedCameraDevice = false;
	public static boolean isLandscapeOnlyDevice = false;
	public static boolean isPadDevice = false;
	public static final boolean NEEDS_PROXY_REFRESH = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;
	private static float sDensity = 0;
	private static int sDensityDpi = 0;
	/**
	 * -1 means not yet looked up; getStatusBarHeight fills it on first use.
	 */
	private static int sStatusBarHeight = -1;
	private static boolean sBootFinished = false;
	/** The activity given to init/initDisplay (for its window flags). */
	private static java.lang.ref.WeakReference<Activity> sActivity = new java.lang.ref.WeakReference<Activity>(null);

	private static boolean isAbi(String prefix) {
		String[] abis = Build.SUPPORTED_ABIS;
		// Only index 0, the preferred ABI, is considered.
		return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith(prefix);
	}

	private static Context ctx() {
		return AppContext.getContext();
	}

	public static void init(Activity activity) {
		initDisplay(activity);
		Configuration conf = activity.getResources().getConfiguration();
		// The mask isolates the size class from the screenLayout bit field; LARGE or XLARGE marks
		// a pad.
		isPadDevice = (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void initActivity(Activity activity) {
		init(activity);
	}

	public static void initDisplay(Activity activity) {
		// A weak reference lets the activity be collected after it finishes; isFullScreen then
		// sees null.
		sActivity = new java.lang.ref.WeakReference<Activity>(activity);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
	}

	public static void onBootFinished() {
		sBootFinished = true;
	}

	public static void adjustForDevice(Activity activity) {
		initDisplay(activity);
	}

	public static void setLayoutFlags(Window window) {
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
	}

	public static boolean needsLayoutFix() {
		return false;
	}

	public static void applyLayoutFix(View view) {
		if (view != null) {
			view.requestLayout();
		}
	}

	public static boolean supportsTopLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private static DisplayMetrics metrics() {
		return ctx().getResources().getDisplayMetrics();
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getAndroidSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getScreenWidth() {
		// The cached sides keep the orientation they had at init, so min and max re-orient them:
		// with 1080x1920 cached, landscape gives width 1920 and height 1080.
		return isLandscape() ? Math.max(width(), height()) : Math.min(width(), height());
	}

	public static int getScreenHeight() {
		return isLandscape() ? Math.min(width(), height()) : Math.max(width(), height());
	}

	private static int width() {
		// Zero until initDisplay runs; until then the live context metrics are used.
		return sScreenWidth > 0 ? sScreenWidth : metrics().widthPixels;
	}

	private static int height() {
		return sScreenHeight > 0 ? sScreenHeight : metrics().heightPixels;
	}

	public static int getDisplayWidth() {
		// Unlike getScreenWidth, this reads live metrics on every call with no cache and no
		// swapping.
		return metrics().widthPixels;
	}

	public static int getDisplayHeight() {
		return metrics().heightPixels;
	}

	/** The smaller side of the screen in inches. */
	public static int getScreenSmallSide() {
		DisplayMetrics dm = metrics();
		// Pixels divided by dots per inch gives inches, then truncated: 1080 px at 400 dpi is 2.7,
		// returned as 2.
		return (int) (Math.min(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi));
	}

	public static float getDensity() {
		return sDensity > 0 ? sDensity : metrics().density;
	}

	public static int getDensityDpi() {
		return sDensityDpi > 0 ? sDensityDpi : metrics().densityDpi;
	}

	public static int getScreenDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static boolean isLandscape() {
		return ctx().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLandscapeScreen(Activity activity) {
		Context c = activity != null ? activity : ctx();
		return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Activity activity) {
		return !isLandscapeScreen(activity);
	}

	public static boolean isPad() {
		return isPadDevice || (ctx().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTablet() {
		return isPad();
	}

	public static boolean isLargeScreen() {
		// 600 dp on the smallest side is the usual tablet threshold, and it does not change with
		// rotation.
		return ctx().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isSmallScreen() {
		// Uses the shorter side: 720x1280 gives 720, so it is not small.
		return Math.min(width(), height()) < 480;
	}

	public static boolean isWideScreen() {
		// Tests an aspect ratio above 1.7 in integers: 1080x1920 gives 19200 > 18360, wide;
		// 800x1280 gives 12800 < 13600, not wide.
		return Math.max(width(), height()) * 10 > Math.min(width(), height()) * 17;
	}

	public static int getStatusBarHeight() {
		if (sStatusBarHeight < 0) {
			Resources res = ctx().getResources();
			int id = res.getIdentifier("status_bar_height", "dimen", "android");
			// Uses the framework dimen when it exists, otherwise 25 dp, which is 50 px at density
			// 2; either way the value is kept for later calls.
			sStatusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : (int) (25 * getDensity());
		}
		return sStatusBarHeight;
	}

	public static int getNavigationBarHeight() {
		Resources res = ctx().getResources();
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		// 0 when the framework has no such dimen; not cached, unlike the status bar height.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static boolean isFullScreen() {
		Activity a = currentActivity();
		// Only the activity given to init or initDisplay is checked; with none, or once it is
		// collected, the answer is false.
		return a != null && (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static boolean isFullScreenMode() {
		return isFullScreen();
	}

	public static boolean isStatusBarHidden() {
		return isFullScreen();
	}

	private static Activity currentActivity() {
		return sActivity.get();
	}

	public static boolean isToolBarHidden() {
		return false;
	}

	public static boolean isSimpleMode() {
		return false;
	}

	public static boolean useResumeLifecycle() {
		return true;
	}

	public static long getTotalMemory() {
		android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
		((android.app.ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}

	public static boolean isLowMemoryDevice() {
		// 512 MiB of total memory is the cut-off.
		return getTotalMemory() < 512L * 1024 * 1024;
	}

	public static boolean isLowEndDevice() {
		return isSlowDevice || isLowMemoryDevice();
	}

	/** 0 low, 1 middle, 2 high, from cores and memory. */
	public static int getDeviceLevel() {
		int cores = Runtime.getRuntime().availableProcessors();
		long mem = getTotalMemory();
		// Examples: 2 cores gives 0 whatever the memory; 4 cores and 2 GiB give 1; 8 cores and 4
		// GiB give 2; 8 cores and 2 GiB give 1.
		if (cores <= 2 || mem < 1024L * 1024 * 1024) {
			return 0;
		}
		return (cores >= 8 && mem >= 3L * 1024 * 1024 * 1024) ? 2 : 1;
	}

	public static boolean isSpecialDevice() {
		return false;
	}

	public static boolean isSnapshotDisabled() {
		return isLowEndDevice();
	}

	public static boolean isFullscreenVideoDisabled() {
		return false;
	}

	public static boolean isClipPathBroken() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isShortcutUnsupported() {
		return false;
	}

	public static boolean skipDefaultBrowserCheck() {
		return false;
	}

	public static boolean isMIUI() {
		// True when that system property has a non-empty value.
		return getSystemProperty("ro.miui.ui.version.name").length() > 0;
	}

	public static boolean isArmV7() {
		return isAbi("armeabi-v7a") || isAbi("arm64");
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceName(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
	}

	public static String getDeviceExtraInfo() {
		return Build.BRAND + "_" + Build.DEVICE + "_" + Build.HARDWARE;
	}

	public static String getSystemCore() {
		return System.getProperty("os.version", "");
	}

	public static String getCpuProcessor() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The first line starting with one of these keys wins, and its value is the
				// trimmed text after the colon: "Hardware\t: XYZ" gives "XYZ".
				if (line.startsWith("Processor") || line.startsWith("model name") || line.startsWith("Hardware")) {
					int i = line.indexOf(':');
					return i >= 0 ? line.substring(i + 1).trim() : line;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception e) {
			}
		}
		// Reached when the file cannot be read or has no matching line; returns the primary ABI
		// instead.
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	/** The android.os.SystemProperties value of a key, "" when absent. */
	public static String getSystemProperty(String key) {
		try {
			// The class is not public API, so it is reached by reflection; any Throwable,
			// including a missing class or method, gives "".
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			Object v = get.invoke(null, key, "");
			return v == null ? "" : v.toString();
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		// Reads ANDROID_ID and turns null into "".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getImei() {
		// Returns the same value as getDeviceId for the application context.
		return getDeviceId(ctx());
	}

	public static String getMacAddress() {
		try {
			WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Each step of the chain is null-checked, and any exception, such as a missing
			// permission, gives "".
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetworkName() {
		try {
			WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			return ssid == null ? "" : ssid;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppPackageName() {
		return ctx().getPackageName();
	}

	public static String getApkPath() {
		return ctx().getApplicationInfo().sourceDir;
	}

	/** The file name (without extension) of the channel file. */
	public static String getChannelFilePrefix() {
		return ctx().getPackageName();
	}

	public static void vibrate(long[] pattern, boolean enabled) {
		// When disabled, nothing runs and no system service is looked up.
		if (!enabled) {
			return;
		}
		try {
			Vibrator v = (Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE);
			if (v != null && v.hasVibrator()) {
				// A repeat index of -1 plays the pattern once; a SecurityException, raised when
				// the VIBRATE permission is missing, is swallowed.
				v.vibrate(pattern, -1);
			}
		} catch (SecurityException e) {
		}
	}
}
