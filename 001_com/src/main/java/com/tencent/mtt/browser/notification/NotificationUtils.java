package com.tencent.mtt.browser.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;

import java.io.File;
import java.util.HashMap;

/**
 * Helpers of the resident notifications (weather, constellation): their downloaded images (a file
 * per address, kept in memory once read), the text colour that suits the system's notification
 * background, the settings icon drawn in that colour, when the hot word last rotated and when the
 * notification was last shown, all kept in the multi-process "residentNotification" preferences.
 */
public class NotificationUtils {
	static final String PREFS = "residentNotification";
	static final String KEY_HOTWORD_TIME = "key_last_hotword_time";
	static final String KEY_SHOWN_TIME = "key_last_shown_time";
	static final String KEY_TIME_SHOWN = "key_notification_time_shown";
	static final int DARK_TEXT = 0xFF212121;
	static final int LIGHT_TEXT = 0xFFFFFFFF;
	/** The dot of the "hot" settings icon, which marks something new in the settings. */
	static final int HOT_DOT = 0xFFE53935;

	private static final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	private static Integer textColor;

	private static SharedPreferences prefs(Context context) {
		return MultiProcPrefs.getSharedPreferences(context, PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS, false, true);
	}

	/** The file the image at this address is downloaded to. */
	public static File getCacheFile(String url) {
		File dir = new File(AppContext.getContext().getCacheDir(), "notification");
		dir.mkdirs();
		return new File(dir, Md5Utils.getMD5(url == null ? "" : url));
	}

	/** The image of this address: from memory, else from its downloaded file, else null. */
	public static synchronized Bitmap getCachedBitmap(String url) {
		if (url == null) {
			return null;
		}
		Bitmap b = images.get(url);
		if (b == null) {
			File f = getCacheFile(url);
			if (f.isFile()) {
				b = BitmapFactory.decodeFile(f.getAbsolutePath());
				if (b != null) {
					images.put(url, b);
				}
			}
		}
		return b;
	}

	public static synchronized void clearImageCache() {
		images.clear();
		File[] files = new File(AppContext.getContext().getCacheDir(), "notification").listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** Dark text on the light notification background of day mode, white text at night. */
	public static synchronized int getTextColor(Context context) {
		if (textColor == null) {
			int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			textColor = Integer.valueOf(night == Configuration.UI_MODE_NIGHT_YES ? LIGHT_TEXT : DARK_TEXT);
		}
		return textColor.intValue();
	}

	/** The system's theme changed: the colour is worked out again. */
	public static synchronized void resetTextColor() {
		textColor = null;
	}

	public static Bitmap getSettingIcon(int color) {
		return drawSettingIcon(color, false);
	}

	public static Bitmap getSettingHotIcon(int color) {
		return drawSettingIcon(color, true);
	}

	/** A ring in the text colour (with a red dot when hot). */
	static Bitmap drawSettingIcon(int color, boolean hot) {
		int size = Math.round(24 * AppContext.getContext().getResources().getDisplayMetrics().density);
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(size / 8f);
		c.drawCircle(size / 2f, size / 2f, size * 0.3f, p);
		if (hot) {
			p.setStyle(Paint.Style.FILL);
			p.setColor(HOT_DOT);
			c.drawCircle(size * 0.82f, size * 0.18f, size * 0.16f, p);
		}
		return b;
	}

	/** When the hot word last rotated (ms), -1 when never. */
	public static long getLastHotwordTime(Context context) {
		return prefs(context).getLong(KEY_HOTWORD_TIME, -1);
	}

	public static void setLastHotwordTime(Context context, long time) {
		prefs(context).edit().putLong(KEY_HOTWORD_TIME, time).commit();
	}

	/** Whether an item whose effect ends at this time (seconds since 1970) is still in effect. */
	public static boolean isEffective(int effectiveTime) {
		return (long) effectiveTime * 1000 > System.currentTimeMillis();
	}

	/** Whether the user chose to see the time on the resident notification. */
	public static boolean isTimeShown() {
		return prefs(AppContext.getContext()).getBoolean(KEY_TIME_SHOWN, false);
	}

	public static void onNotificationShown(Context context) {
		prefs(context).edit().putLong(KEY_SHOWN_TIME, System.currentTimeMillis()).apply();
	}

	/** Registers a resident notification's receiver for its actions (the app's own broadcasts and the system's). */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
