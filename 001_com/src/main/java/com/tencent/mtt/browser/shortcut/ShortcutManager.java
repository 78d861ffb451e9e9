/*
 * Creates, removes and detects home-screen shortcuts by sending launcher install and uninstall
 * broadcasts and by reading the current launcher's favorites content provider. Every install path,
 * from the app icon to URL, search and QR-code shortcuts, ends in sendInstallShortcut. That method
 * scales the icon, then tries a ROM-specific helper, then LauncherCompat, and only then a plain
 * broadcast. Detection methods find the launcher package (default HOME activity, else running
 * tasks), derive its favorites URI, and scan each row's "intent" column by substring or exact
 * match. Shared static state is an in-memory id list and an icon size cached on first scaling;
 * positive app ids are also persisted through ShortcutDataManager.
 */
package com.tencent.mtt.browser.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.EditorUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.rom.RomInfo;
import com.tencent.mtt.base.utils.rom.RomShortcutHelper;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.db.pub.ShortcutBean;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.MediaPrefs;
import com.tencent.mtt.browser.url.UrlPathUtils;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortcutManager {
	private static String TAG = "ShortcutInstaller";
	/**
	 * App ids stored as strings, added by addShortcutId and checked first by isShortcutExists, so
	 * an id listed here counts as installed without querying the launcher.
	 */
	private static ArrayList<String> shortcutIds;
	/**
	 * Cached icon edge length in pixels; -1 means not yet computed, and scaleIcon fills it on
	 * first use.
	 */
	private static int iconSize;

	static {
		shortcutIds = new ArrayList();
		iconSize = -1;
	}

	/**
	 * Builds the intent a shortcut fires, with the buildUrl result as data and extras marking its
	 * origin. addShortcutWithRecord also rebuilds it from a stored record, so the uninstall
	 * broadcast carries the same intent as the install did; changing these extras changes what a
	 * later removal sends.
	 */
	private static Intent buildShortcutIntent(String url, String title,
			int appId, boolean cmdIdExitst, int cmdId,
			boolean IsEnabledChaosShortcut) {
		Uri uri = Uri.parse(buildUrl(url, title, appId));
		Intent intent = new Intent(
				"com.tencent.QQBrowser.action.SHORTCUT",
				uri);
		intent.setPackage("com.tencent.mttkankan");
		// Only positive ids add fromWhere and appid. A launcher that stores the intent as a URI
		// string then holds "appid=N;", which isShortcutExists and getShortcutAppIds search for.
		if (appId > 0) {
			intent.putExtra("fromWhere", (byte) 9);
			intent.putExtra("appid", appId);
		}
		// createWhere is 1 when the shortcut was added with a command id and 0 otherwise; row
		// scans look for "createWhere=1". A cmdId of -1 means none, so no cmdID extra is written.
		if (cmdIdExitst) {
			if (cmdId != -1) {
				intent.putExtra("cmdID", cmdId);
			}
			intent.putExtra("createWhere", 1);
		} else {
			intent.putExtra("createWhere", 0);
		}
		// PosID depends on appId and the command flag. Example: appId 11028 gives "1011028" with a
		// command, else "3"; appId 5 gives "105" with a command, else "6"; appId 9206 always gives
		// "11" and overwrites the earlier fromWhere 9 with 23.
		if (appId == 11028) {
			if (cmdIdExitst) {
				intent.putExtra("PosID", "10" + appId);
			} else {
				intent.putExtra("PosID", "3");
			}
			intent.putExtra("ChannelID", "shotcut");
		} else if (appId == 9206) {
			intent.putExtra("PosID", "11");
			intent.putExtra("ChannelID", "shotcut");
			intent.putExtra("fromWhere", (byte) 23);
			intent.putExtra("internal_back", false);
		} else {
			if (cmdIdExitst) {
				intent.putExtra("PosID", "10" + appId);
			} else {
				intent.putExtra("PosID", "6");
			}
			intent.putExtra("ChannelID", "shotcut");
		}
		// loginType is 9 when the chaos flag is set and 10 otherwise.
		intent.putExtra("loginType", IsEnabledChaosShortcut ? 9 : 10);
		return intent;
	}

	/**
	 * For the two hard-coded launcher packages, returns the provider whose authority equals the
	 * package name, or null if none matches. For any other package it returns the initial null
	 * without scanning, so findProviderInfo falls through to its generic search.
	 */
	private static ProviderInfo findProviderByAuthority(String pkgName,
			ProviderInfo[] providers) {
		ProviderInfo provider = null;
		int length;
		int i;
		if (pkgName.equals("com.baidu.launcher")) {
			length = providers.length;
			for (i = 0; i < length; i++) {
				provider = providers[i];
				if (provider.authority.equals("com.baidu.launcher")) {
					return provider;
				}
			}
			return null;
		}
		if (pkgName.equals("com.baidu.home2")) {
			length = providers.length;
			for (i = 0; i < length; i++) {
				provider = providers[i];
				if (provider.authority.equals("com.baidu.home2")) {
					return provider;
				}
			}
			return null;
		}
		return provider;
	}

	/**
	 * Picks a launcher's provider in three tiers: the authority match above; then the first
	 * exported provider whose read permission contains READ_SETTINGS and whose write permission is
	 * empty or contains WRITE_SETTINGS; and finally the first provider in the array. Returns null
	 * when the package lists no providers.
	 */
	private static ProviderInfo findProviderInfo(PackageInfo pkgInfo) {
		ProviderInfo provider = null;
		if (pkgInfo != null && pkgInfo.providers != null
				&& pkgInfo.providers.length > 0) {
			provider = findProviderByAuthority(pkgInfo.packageName,
					pkgInfo.providers);
			if (provider == null) {
				// Prefer an exported provider guarded by the launcher settings permissions
				for (ProviderInfo candidate : pkgInfo.providers) {
					if (!TextUtils.isEmpty(candidate.readPermission)
							&& candidate.exported
							&& candidate.readPermission.contains("READ_SETTINGS")
							&& (TextUtils.isEmpty(candidate.writePermission)
							|| candidate.writePermission.contains("WRITE_SETTINGS"))) {
						provider = candidate;
						break;
					}
				}
				if (provider == null) {
					provider = pkgInfo.providers[0];
				}
			}
		}
		return provider;
	}

	private static final Uri getFavoritesUri(Context ctx, String pkgName) {
		Uri uri = null;
		try {
			uri = LauncherCompat.getFavoritesUri(ctx, pkgName);
			if (uri == null) {
				PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(
						pkgName, PackageManager.GET_PROVIDERS);
				ProviderInfo pi = findProviderInfo(pkgInfo);
				if (pi != null) {
					Uri pandaHomeUri = getPandaHomeUri(pkgName, pi.authority);
					if (pandaHomeUri == null) {
						return Uri.parse(new StringBuilder("content://")
								.append(pi.authority).append("/favorites")
								.append("?notify=true").toString());
					}
					return pandaHomeUri;
				}
			}
			return uri;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolves the default HOME activity's package. It returns "" when ctx is null, nothing
	 * resolves, a lookup throws, or the match is the system "android" package, which is the
	 * chooser shown when no default home app is set. Callers treat "" as the cue to fall back to
	 * getDefaultLauncherPackage.
	 */
	public static final String getLauncherPackage(Context ctx) {
		String packageName = "";
		if (ctx != null) {
			Intent homeIntent = new Intent("android.intent.action.MAIN");
			homeIntent.addCategory("android.intent.category.HOME");
			try {
				ResolveInfo ri = ctx.getPackageManager().resolveActivity(homeIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
				if (ri != null && ri.activityInfo != null
						&& !TextUtils.isEmpty(ri.activityInfo.packageName)) {
					if (TextUtils.equals("android", ri.activityInfo.packageName)) {
						return packageName;
					}
					packageName = ri.activityInfo.packageName;
				}
			} catch (Exception e) {
				return packageName;
			}
		}
		return packageName;
	}

	private static String buildUrl(String url, String title, int appId) {
		String firstPath = UrlPathUtils.getFirstPathSegment(url);
		if ("read".equalsIgnoreCase(firstPath)) {
			if (url.indexOf("&mtttitle=") == -1) {
				url = UrlUtils.prepareUrl(new StringBuilder(String.valueOf(url))
						.append("&mtttitle=").append(title).toString());
			}
			if (appId > 0) {
				if (url.indexOf("&mttappid=") == -1) {
					url = new StringBuilder(String.valueOf(url))
							.append("&mttappid=").append(appId).toString();
				}
			}
		}
		if (url.indexOf("//") == -1) {
			if (url.indexOf("://") == -1) {
				url = new StringBuilder("http://").append(url.trim()).toString();
			}
		}
		return url;
	}

	/**
	 * Installs the app-icon shortcut that opens SplashActivity, unless DeviceUtils reports
	 * shortcuts unsupported. The empty url keeps sendInstallShortcut off its QR-code branch, and
	 * appId -1 marks no app id.
	 */
	public static void installLauncherShortcut() {
		if (!DeviceUtils.isShortcutUnsupported()) {
			Context ctx = AppContext.getContext();
			Intent launchIntent = new Intent("android.intent.action.MAIN");
			launchIntent.addCategory("android.intent.category.LAUNCHER");
			// The new-task and reset-if-needed flags make a tap from the home screen bring up the
			// existing task, as the launcher icon does.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.setClass(ctx, SplashActivity.class);
			String label = ResourceUtils.getString(R.string.app_name);
			sendInstallShortcut("", label,
					ResourceUtils.getBitmap(R.drawable.application_icon), -1, launchIntent, false);
		}
	}

	/**
	 * Stores the id as a string so containsShortcutId can compare it with the string ids used
	 * elsewhere; an id already present is not added again.
	 */
	public static void addShortcutId(int addId) {
		if (shortcutIds != null) {
			String addIdStr = String.valueOf(addId);
			if (!containsShortcutId(addIdStr)) {
				shortcutIds.add(addIdStr);
			}
		}
	}

	/**
	 * The launcher identifies the shortcut to drop by this name and intent, so both must equal
	 * those used at install time.
	 */
	public static void removeShortcut(String shortcutName, Intent shortcutDataIntent) {
		Intent intent = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		intent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
		intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutDataIntent);
		AppContext.getContext().sendBroadcast(intent);
	}

	/**
	 * Records "<package> <message>" in settings at most once: only while the has-reported flag is
	 * false and no name is stored yet. '=' in the message becomes a space; example: "a.b" with
	 * "x=y" stores "a.b x y". An empty package name does nothing.
	 */
	private static void reportLauncherPackage(String launcherPkgName,
			String message) {
		if (!TextUtils.isEmpty(launcherPkgName)) {
			AppSettings appSetting = AppSettings.getInstance();
			if (!appSetting.getBoolean("key_has_report_launcher_pkg_name",
					false)) {
				if (TextUtils.isEmpty(appSetting.getString(
						"key_report_launcher_pkg_name", ""))) {
					appSetting
							.setReportLauncherPkgName(new StringBuilder(
									String.valueOf(launcherPkgName))
									.append(" ")
									.append(TextUtils.isEmpty(message) ? message
											: message.replaceAll("=", " "))
									.toString());
				}
			}
		}
	}

	/**
	 * Empty urls stop with a tip. Otherwise the label falls back to the url, is shortened, and is
	 * installed only when an exact launcher query finds no row for this url.
	 */
	public static void createShortcutIfAbsent(String url, String title,
			int appId, Bitmap icon, boolean showTip) {
		if (TextUtils.isEmpty(url)) {
			if (showTip) {
				TipsToast.showResourceTip(R.string.bookmark_add_url_null, Toast.LENGTH_SHORT);
			}
			return;
		}
		if (TextUtils.isEmpty(url)) {
			if (showTip) {
				TipsToast.showResourceTip(R.string.bookmark_add_url_invalid,
						Toast.LENGTH_SHORT);
			}
			return;
		}
		String label = title;
		if ((label == null || label.length() <= 0) && !TextUtils.isEmpty(url)) {
			label = url;
		}
		// Labels of five or more characters are cut to at most 16 characters, then textCutoff fits
		// them into five times the T1 text size. Example: textSize 30 gives (30 << 2) + 30 = 150
		// pixels.
		int labelLen = label.length();
		if (labelLen >= 5) {
			int cutLabelLen = 16 < labelLen ? 16 : labelLen;
			label = label.substring(0, cutLabelLen);
			int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setTextSize((float) textSize);
			label = StringUtils.textCutoff(label, p, (textSize << 2) + textSize);
		}
		// A null or empty result, or a false first entry, counts as "absent". A launcher whose
		// favorites cannot be read therefore still gets the install.
		boolean[] hasShortcut = queryShortcuts(new String[] { url }, true);
		if (hasShortcut == null || hasShortcut.length <= 0 || !hasShortcut[0]) {
			if (showTip) {
				Toast.makeText(AppContext.getContext(), R.string.has_add_to_desktop,
						Toast.LENGTH_SHORT).show();
			}
			// This intent uses the raw url as data and only fromWhere 23, not the extras that
			// buildShortcutIntent adds.
			Intent shortcutIntent = new Intent();
			shortcutIntent.setAction("com.tencent.QQBrowser.action.SHORTCUT");
			shortcutIntent.setData(Uri.parse(url));
			shortcutIntent.setPackage("com.tencent.mttkankan");
			shortcutIntent.putExtra("fromWhere", (byte) 23);
			ShortcutManager.sendInstallShortcut("", label, icon, appId,
					shortcutIntent, false);
		} else if (showTip) {
			TipsToast.showTextTip(ResourceUtils.getString(R.string.bookmark_type_desktop_already_exist),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * An empty label aborts. The QR-code URL is handed to installQrcodeShortcut, which calls back
	 * here with an empty url, so there is no loop. When the ROM helper handles the install, the
	 * method returns before the tip. Otherwise LauncherCompat is tried, and the broadcast is sent
	 * only if it declines.
	 */
	public static void sendInstallShortcut(String url, String label,
			Bitmap icon, int appId, Intent launchIntent, boolean showTip) {
		if (StringUtils.isEmpty(label)) {
			return;
		}
		if ("qb://ext/qrcode".equalsIgnoreCase(url)) {
			installQrcodeShortcut();
			if (showTip) {
				TipsToast.showResourceTip(R.string.has_add_to_desktop, Toast.LENGTH_SHORT);
			}
			return;
		}
		Bitmap sendIconBmp = ShortcutManager.scaleIcon(icon);
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		Context ctx = AppContext.getContext();
		// Pinning the launch intent to this package keeps other apps from resolving it; note this
		// modifies the caller's intent object.
		if (launchIntent != null) {
			launchIntent.setPackage("com.tencent.mttkankan");
		}
		intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
		intent.putExtra("android.intent.extra.shortcut.NAME", label);
		intent.putExtra("android.intent.extra.shortcut.ICON", sendIconBmp);
		// "duplicate" false asks launchers that honour it not to add a second copy of the same
		// shortcut.
		intent.putExtra("duplicate", false);
		if (RomInfo.isSpecialRom) {
			if (RomShortcutHelper.getInstance().handleInstallShortcut(ctx, label)) {
				return;
			}
		}
		// Fall back to the launcher broadcast when no launcher-specific install handled it
		if (!LauncherCompat.installShortcut(ctx, intent, appId)) {
			ctx.sendBroadcast(intent);
		}
		if (showTip) {
			String toastStr = ResourceUtils.getString(R.string.has_add_to_desktop);
			TipsToast.showTextTip(toastStr, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A null or recycled icon is replaced by the default bookmark icon; null is returned if even
	 * that is missing. The bitmap is scaled to a square of iconSize only when the size is positive
	 * and differs. An OutOfMemoryError is reported and yields null, so the install intent then
	 * carries no icon.
	 */
	private static final Bitmap scaleIcon(Bitmap icon) {
		Bitmap b = icon;
		if (b == null || b.isRecycled()) {
			b = ResourceUtils.getBitmap(R.drawable.bookmark_type_desktop_def_icon);
			if (b == null) {
				return null;
			}
		}
		// Large-icon devices force 144 on every call. Other devices compute the size once: the
		// launcher icon size on Honeycomb and later, otherwise the pad or phone bookmark
		// dimension.
		if (DeviceUtils.isLargeIconDevice) {
			iconSize = 144;
		}
		if (iconSize == -1) {
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				iconSize = EditorUtils.getLauncherIconSize(AppContext.getContext());
			} else if (DeviceUtils.isPad()) {
				iconSize = ResourceUtils
						.getDimensionPixelSize(R.dimen.desktop_bookmark_width_on_pad);
			} else {
				iconSize = ResourceUtils
						.getDimensionPixelSize(R.dimen.desktop_bookmark_width);
			}
		}
		if (iconSize > 0
				&& (b.getWidth() != iconSize || b.getHeight() != iconSize)) {
			try {
				b = Bitmap.createScaledBitmap(b, iconSize, iconSize, true);
			} catch (OutOfMemoryError e) {
				CrashReporter.getInstance().onOutOfMemory(e);
				b = null;
			}
		}
		return b;
	}

	/**
	 * startChaosSearch is passed on as internalLinkShortcut; no command id is used.
	 */
	public static void addShortcut(String url, String title, Bitmap icon,
			int appId, boolean showTip, boolean startChaosSearch) {
		addShortcutWithoutCmd(url, title, icon, appId, showTip, false,
				startChaosSearch);
	}

	/**
	 * Delegates with addToDesktop false and cmdId -1, so the shortcut is recorded with createWhere
	 * 0.
	 */
	public static void addShortcutWithoutCmd(String url, String title,
			Bitmap iconBitmap, int appId, boolean showTip,
			boolean addToDesktop, boolean internalLinkShortcut) {
		ShortcutManager.addShortcutWithRecord(url, title, iconBitmap, appId,
				showTip, false, -1, internalLinkShortcut);
	}

	/**
	 * For a positive appId, an existing record stops the add unless internalLinkShortcut is set.
	 * In that case the old shortcut is first removed using an intent rebuilt from the record.
	 * After installing, a new record with createWhere and cmdId is saved. Any exception, such as a
	 * stored appId that parseInt rejects, ends the method without a tip or rethrow.
	 */
	public static void addShortcutWithRecord(String url, String title,
			Bitmap iconBitmap, int appId, boolean showTip,
			boolean addToDesktop, int cmdId, boolean internalLinkShortcut) {
		try {
			final ShortcutDataManager dataManager = new ShortcutDataManager();
			if (appId > 0) {
				ShortcutBean shortcutRecord = dataManager
						.getShortcut(new StringBuilder(String.valueOf(appId)).toString());
				if (shortcutRecord != null && !internalLinkShortcut) {
					return;
				}
				if (shortcutRecord != null && internalLinkShortcut) {
					removeShortcut(shortcutRecord.title, ShortcutManager
							.buildShortcutIntent(shortcutRecord.url,
									shortcutRecord.title,
									Integer.parseInt(shortcutRecord.appId),
									shortcutRecord.createWhere.intValue() == 1,
									shortcutRecord.cmdId.intValue(),
									internalLinkShortcut));
				}
			}
			ShortcutManager.sendInstallShortcut(url, title, iconBitmap, appId,
					ShortcutManager.buildShortcutIntent(url, title, appId,
							addToDesktop, cmdId, internalLinkShortcut),
					showTip);
			// Only positive ids are persisted, matching the lookup above; shortcuts with id -1 or
			// 0 can be re-added without limit.
			if (appId > 0) {
				final ShortcutBean shortcutRecord = new ShortcutBean();
				shortcutRecord.title = title;
				shortcutRecord.appId = new StringBuilder(String.valueOf(appId))
						.toString();
				shortcutRecord.url = url;
				int createWhere = 1;
				if (addToDesktop) {
					shortcutRecord.createWhere = createWhere;
				} else {
					createWhere = 0;
					shortcutRecord.createWhere = createWhere;
				}
				shortcutRecord.cmdId = cmdId;
				dataManager.saveShortcut(shortcutRecord);
			}
		} catch (Exception e) {
		}
	}

	public static boolean isShortcutEnabled(String s) {
		return true;
	}

	public static boolean addUrlShortcut(String url, String title, Bitmap icon) {
		if (!StringUtils.isEmpty(url)) {
			if (StringUtils.isEmpty(title)) {
				title = url.substring(0, Math.min(6, url.length()));
			}
			String cleanUrl = UrlUtils.deleteCustomPrefix(url);
			if (cleanUrl.indexOf("://") == -1) {
				cleanUrl = new StringBuilder("http://").append(cleanUrl.trim()).toString();
			}
			ShortcutManager.addUrlShortcutSilently(cleanUrl, title, icon);
			return true;
		}
		return false;
	}

	/**
	 * Substring variant: a launcher row counts as a match if its intent text contains the string
	 * anywhere.
	 */
	public static boolean[] hasShortcuts(String[] IncludeStr) {
		return ShortcutManager.queryShortcuts(IncludeStr, false);
	}

	/**
	 * Returns null for null or empty input. Otherwise it returns an array parallel to the input,
	 * which stays all false when the launcher URI or cursor is missing. If a query throws
	 * mid-scan, entries already set stay true. Stat 701 is sent before the query and 702 at the
	 * end, including after an exception, but not on the early null-URI return.
	 */
	public static boolean[] queryShortcuts(String[] IncludeStr,
			boolean isExactSearching) {
		boolean[] booleanArray = null;
		if (IncludeStr == null || IncludeStr.length == 0) {
			return booleanArray;
		}
		Cursor cursor = null;
		int length = IncludeStr.length;
		booleanArray = new boolean[length];
		Context ctx = AppContext.getContext();
		String launcherPackageName = ShortcutManager.getLauncherPackage(ctx);
		if (TextUtils.isEmpty(launcherPackageName)) {
			launcherPackageName = ShortcutManager.getDefaultLauncherPackage(ctx);
		}
		StatManager.getInstance().statLauncher(launcherPackageName);
		try {
			Uri uri = ShortcutManager.getFavoritesUri(ctx, launcherPackageName);
			if (uri == null) {
				reportLauncherPackage(launcherPackageName, " uri is null");
				return booleanArray;
			}
			StatManager.getInstance().statAction(701);
			cursor = ctx.getContentResolver().query(uri,
					new String[] { "intent" }, null, null, null);
			if (cursor != null) {
				int i;
				String intent;
				if (isExactSearching) {
					while (cursor.moveToNext()) {
						intent = cursor.getString(0);
						if (TextUtils.isEmpty(intent)) {
							continue;
						}
						// Compare only the data part in front of the intent extras
						int indexOfIntentEnd = intent.lastIndexOf("#Intent;");
						if (indexOfIntentEnd != -1) {
							intent = intent.substring(0, indexOfIntentEnd);
							if (TextUtils.isEmpty(intent)) {
								continue;
							}
						}
						i = 0;
						while (i < length) {
							if (intent.equals(IncludeStr[i])) {
								booleanArray[i] = true;
							}
							i += 1;
						}
					}
				} else {
					while (cursor.moveToNext()) {
						intent = cursor.getString(0);
						if (TextUtils.isEmpty(intent)) {
							continue;
						}
						i = 0;
						while (i < length) {
							if (intent.contains(IncludeStr[i])) {
								booleanArray[i] = true;
							}
							i += 1;
						}
					}
				}
			} else {
				reportLauncherPackage(launcherPackageName, " cursor is null");
			}
		} catch (Exception exception) {
			StatManager.getInstance().statAction(703);
			reportLauncherPackage(launcherPackageName,
					exception != null ? exception.getMessage() : "Exception is null");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		StatManager.getInstance().statAction(702);
		return booleanArray;
	}

	/**
	 * For the two hard-coded launcher packages, favorites live under a nested
	 * "/favorites1/favorites/" path; null tells getFavoritesUri to use the generic path.
	 */
	private static Uri getPandaHomeUri(String packageName, String authority) {
		if (!TextUtils.isEmpty(packageName)
				&& (TextUtils.equals(packageName, "com.nd.android.pandahome2") || TextUtils
						.equals(packageName, "com.nd.android.smarthome"))) {
			return Uri.parse("content://" + authority
					+ "/favorites1/favorites/?notify=true");
		}
		return null;
	}

	/**
	 * Collects every package with a HOME activity, then walks up to 50 running tasks in the order
	 * getRunningTasks returns them. It returns the first task whose top activity belongs to one of
	 * those packages. Null when no launchers are found, the task list is unavailable or empty, or
	 * none match.
	 */
	public static String getDefaultLauncherPackage(Context context) {
		ArrayList<String> launchers = getHomeLaunchers(context);
		if (launchers.size() == 0) {
			return null;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService("activity");
		List<ActivityManager.RunningTaskInfo> taskInfos = null;
		try {
			taskInfos = am.getRunningTasks(50);
		} catch (Throwable e) {
		}
		if (taskInfos == null) {
			return null;
		}
		if (taskInfos.isEmpty()) {
			return null;
		}
		Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfos.iterator();
		while (iterator.hasNext()) {
			String packageName = iterator.next().topActivity.getPackageName();
			if (launchers.contains(packageName)) {
				return packageName;
			}
		}
		return null;
	}

	/**
	 * Installs with no app id and with the tip shown.
	 */
	public static void addUrlShortcutSilently(String url, String title, Bitmap icon) {
		addShortcut(url, title, icon, -1, true, false);
	}

	/**
	 * The input is non-empty, so r is never null here. The method returns true exactly when some
	 * launcher row contains the scan action, and false when none does or the launcher cannot be
	 * read.
	 */
	public static boolean isScanShortcutNeeded() {
		boolean[] r = hasShortcuts(
				new String[] { "com.tencent.mtt.zxing.SCAN" });
		if (r != null && r.length > 0) {
			if (!r[0]) {
				return r[0];
			}
		}
		return true;
	}

	/**
	 * The in-memory id list is checked first. A launcher row must then contain the action,
	 * "createWhere=1" and the "appid=" value equal to the id, each by substring.
	 */
	public static boolean isShortcutExists(int shortcutId) {
		// An id added through addShortcutId returns true at once, before any launcher query.
		if (containsShortcutId(String.valueOf(shortcutId))) {
			return true;
		}
		Cursor cursor = null;
		// The trailing ';' makes the id match whole: for id 4, "appid=4;" does not match a row
		// holding "appid=42;".
		String[] requiredParts = new String[] {
				"com.tencent.QQBrowser.action.SHORTCUT", "createWhere=1",
				"appid=" + shortcutId + ";" };
		Context context = AppContext.getContext();
		String packageName = ShortcutManager.getLauncherPackage(context);
		if (TextUtils.isEmpty(packageName)) {
			packageName = ShortcutManager.getDefaultLauncherPackage(context);
		}
		StatManager.getInstance().statLauncher(packageName);
		try {
			Uri uri = ShortcutManager.getFavoritesUri(context, packageName);
			if (uri == null) {
				reportLauncherPackage(packageName, " uri is null");
				return false;
			}
			StatManager.getInstance().statAction(701);
			cursor = context.getContentResolver().query(uri,
					new String[] { "intent" }, null, null, null);
			if (cursor == null) {
				reportLauncherPackage(packageName, " cursor is null");
				return false;
			}
			// The first row holding all three parts returns true; the finally block still closes
			// the cursor on that early return.
			while (cursor.moveToNext()) {
				String intent = cursor.getString(0);
				if (intent != null && intent.contains(requiredParts[0])) {
					if (intent.contains(requiredParts[1])) {
						if (intent.contains(requiredParts[2])) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (Exception ex) {
			StatManager.getInstance().statAction(703);
			reportLauncherPackage(packageName,
					ex != null ? ex.getMessage() : "Exception is null");
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Case-insensitive linear scan of the in-memory list; a null id always yields false.
	 */
	private static boolean containsShortcutId(String checkId) {
		boolean bRet = false;
		if (checkId != null) {
			if (shortcutIds != null) {
				for (int index = 0; index < shortcutIds.size(); index++) {
					if (checkId.equalsIgnoreCase(shortcutIds.get(index))) {
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Adds the package of each HOME activity, so a package with several such activities appears
	 * more than once. An exception returns whatever was collected before it.
	 */
	private static ArrayList<String> getHomeLaunchers(Context context) {
		ArrayList<String> launchers = new ArrayList();
		try {
			Intent homeIntent = new Intent("android.intent.action.MAIN");
			homeIntent.addCategory("android.intent.category.HOME");
			List<ResolveInfo> launcherInfos = context.getPackageManager()
					.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo launcherInfo : launcherInfos) {
				launchers.add(launcherInfo.activityInfo.packageName);
			}
		} catch (Exception e) {
		}
		return launchers;
	}

	/**
	 * Uses an empty url so sendInstallShortcut does not route back here, and appId 0 so no app id
	 * is attached.
	 */
	public static void installQrcodeShortcut() {
		sendInstallShortcut("", ResourceUtils.getString(R.string.qrcode_shortcut_name), ResourceUtils.getBitmap(R.drawable.widget_scan_button), 0, new Intent("com.tencent.mtt.zxing.SCAN"), false);
	}

	/**
	 * True when the hard-coded package is installed with versionCode at least i; false when it is
	 * missing.
	 */
	public static boolean isUcVersionAtLeast(int i) {
		PackageInfo pi = PackageUtils.getInstalledPackageInfo("com.UCMobile",
				AppContext.getContext());
		if (pi == null || pi.versionCode < i) {
			return false;
		}
		return true;
	}

	public static void onVideoShortcutRemoved() {
	}

	public static void initShortcuts() {
	}

	public static void resetShortcuts() {
	}

	public static boolean isShortcutSupported() {
		return true;
	}

	public static Intent getFrequentVisitIntent() {
		Intent intent = new Intent();
		intent.setAction("com.tencent.QQBrowser.action.frequentvisit");
		intent.putExtra("PosID", "7");
		intent.putExtra("ChannelID", "shotcut");
		intent.setPackage("com.tencent.mttkankan");
		return intent;
	}

	/**
	 * Rebuilds the action and PosID/ChannelID extras of the frequent-visit intent so the uninstall
	 * broadcast can match that shortcut by name and intent.
	 */
	public static void removeFrequentVisitShortcut() {
		Intent intent = new Intent();
		intent.setAction("com.tencent.QQBrowser.action.frequentvisit");
		intent.putExtra("PosID", "7");
		intent.putExtra("ChannelID", "shotcut");
		removeShortcut(ResourceUtils.getString(R.string.frequent_visit),
				intent);
	}

	/**
	 * Always returns true, whether or not the launcher accepted the shortcut.
	 */
	public static boolean installSearchShortcut() {
		Intent intent = new Intent("com.tencent.QQBrowser.action.SEARCHINPUT");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("shortcut_type", "search");
		intent.putExtra("fromWhere", (byte) 23);
		intent.putExtra("PosID", "2");
		intent.putExtra("ChannelID", "shotcut");
		Bitmap icon = ResourceUtils.getBitmap(R.drawable.app_icon_search);
		String str = ResourceUtils.getString(R.string.search);
		sendInstallShortcut("", str, icon, -1, intent, false);
		return true;
	}

	/** Whether the launcher holds a shortcut to the news page. */
	public static boolean hasNewsShortcut() {
		// Uses the substring search, so any launcher row whose intent text contains this string
		// counts.
		boolean[] exists = hasShortcuts(new String[] { "qb://ext/news" });
		return exists != null && exists.length > 0 && exists[0];
	}

	/** Puts the search page on the launcher once, and remembers that it did. */
	public static void createBaiduShortcut() {
		// The flag is written only when addUrlShortcut returns true, which happens whenever the
		// URL resource is non-empty.
		if (AppSettings.getInstance().getBoolean("key_baidu_create_desktop_icon", false)) {
			return;
		}
		if (addUrlShortcut(ResourceUtils.getString(R.string.baidu_url), ResourceUtils.getString(R.string.search),
				ResourceUtils.getBitmap(R.drawable.app_icon_search))) {
			AppSettings.getInstance().putBoolean2("key_baidu_create_desktop_icon", true);
		}
	}

	/**
	 * Matches rows by the title column equal to the localized float-window label instead of by
	 * intent text. It is true if any row matches and false on a missing URI or any exception;
	 * unlike the other scans, it sends no stats.
	 */
	public static boolean hasFloatWindowShortcut() {
		String label = ResourceUtils.getString(R.string.setting_item_float_window);
		Context context = AppContext.getContext();
		String packageName = ShortcutManager.getLauncherPackage(context);
		if (TextUtils.isEmpty(packageName)) {
			packageName = ShortcutManager.getDefaultLauncherPackage(context);
		}
		Uri uri = ShortcutManager.getFavoritesUri(context, packageName);
		if (uri != null) {
			boolean bExist = false;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null,
						"title=?", new String[] { label }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						bExist = true;
						cursor.close();
					}
				}
			} catch (Exception exception) {
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return bExist;
		} else {
			return false;
		}
	}

	/**
	 * Installs only while browser flag 4 is set and clears it afterwards, so later calls do
	 * nothing until the flag is set again.
	 */
	public static void installLauncherShortcutOnce() {
		if (BrowserFlags.isFlagSet(4)) {
			ShortcutManager.installLauncherShortcut();
			BrowserFlags.clearFlag(4);
		}
	}

	/**
	 * True when the launcher's favorites table holds any row at all, from any app; false when the
	 * URI is missing or the query fails.
	 */
	public static boolean hasLauncherShortcuts() {
		Context context = AppContext.getContext();
		String packageName = ShortcutManager.getLauncherPackage(context);
		String defaultLauncherPackage = "";
		if (TextUtils.isEmpty(packageName)) {
			defaultLauncherPackage = ShortcutManager
					.getDefaultLauncherPackage(context);
		} else {
			defaultLauncherPackage = packageName;
		}
		Cursor cursor = null;
		try {
			Uri favUri = ShortcutManager.getFavoritesUri(context,
					defaultLauncherPackage);
			if (favUri == null) {
				return false;
			}
			cursor = context.getContentResolver().query(favUri,
					new String[] { "intent" }, null, null, null);
			return cursor != null && cursor.getCount() != 0;
		} catch (Exception exception) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Collects ids of rows that contain the shortcut action and "createWhere=1", in cursor order.
	 * Duplicate rows give duplicate entries. An exception mid-scan keeps the ids already
	 * collected.
	 */
	public static ArrayList<String> getShortcutAppIds() {
		ArrayList<String> shortcutAppIds = new ArrayList();
		Cursor cursor = null;
		String[] requiredParts = new String[] {
				"com.tencent.QQBrowser.action.SHORTCUT", "createWhere=1" };
		Context context = AppContext.getContext();
		String packageName = ShortcutManager.getLauncherPackage(context);
		if (TextUtils.isEmpty(packageName)) {
			packageName = ShortcutManager.getDefaultLauncherPackage(context);
		}
		StatManager.getInstance().statLauncher(packageName);
		try {
			Uri uri = ShortcutManager.getFavoritesUri(context, packageName);
			if (uri == null) {
				reportLauncherPackage(packageName, " uri is null");
				return shortcutAppIds;
			}
			StatManager.getInstance().statAction(701);
			cursor = context.getContentResolver().query(uri,
					new String[] { "intent" }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String intent = cursor.getString(0);
					if (intent != null && intent.contains(requiredParts[0])
							&& intent.contains(requiredParts[1])) {
						// Values follow "appid=" and "cmdID=" and end at the next ';'
						int idx = (intent.indexOf("appid") + 5) + 1;
						String appId = intent.substring(idx,
								intent.indexOf(";", idx));
						if (intent.indexOf("cmdID") != -1) {
							idx = (intent.indexOf("cmdID") + 5) + 1;
							appId = new StringBuilder(String.valueOf(appId))
									.append("_")
									.append(intent.substring(idx, intent.indexOf(";", idx)))
									.toString();
						}
						shortcutAppIds.add(appId);
					}
				}
			} else {
				reportLauncherPackage(packageName, " cursor is null");
			}
		} catch (Exception exception) {
			StatManager.getInstance().statAction(703);
			reportLauncherPackage(packageName,
					exception != null ? exception.getMessage() : "Exception is null");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		StatManager.getInstance().statAction(702);
		return shortcutAppIds;
	}

	/**
	 * Runs only while the preference asks for the check and the hard-coded package has versionCode
	 * 169 or more. The flag is cleared only after a removal, so if video is neither enabled nor
	 * sent to the launcher, the check repeats on the next call.
	 */
	public static void checkUcVideoShortcut() {
		if (!MediaPrefs.getInstance().isNeedCheckUcInterceptVideo()) {
			return;
		}
		if (!ShortcutManager.isUcVersionAtLeast(169)) {
			return;
		}
		if (VideoManager.isVideoEnabled() ||
				MediaPrefs.getInstance().isVideoSendToLauncher()) {
			removeVideoHomeShortcut();
			ShortcutManager.onVideoShortcutRemoved();
			MediaPrefs.getInstance().setNeedCheckUcInterceptVideo(false);
		}
	}

	/**
	 * The uninstall broadcast matches by label and intent, so this action, data URI and extras
	 * must equal those the video shortcut was installed with.
	 */
	private static void removeVideoHomeShortcut() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.putExtra("ChannelID", "shotcut");
		intent.putExtra("PosID", "4");
		intent.putExtra("loginType", 10);
		intent.setData(Uri
				.parse("qb://video/myvideo?start_mode=thirdcallmode&fromwhere=desktop"));
		String label = ResourceUtils.getString(R.string.video_home);
		removeShortcut(label, intent);
	}
}
