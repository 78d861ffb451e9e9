package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.AppContext;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the notifications the browser shows: new ids, the ids on screen (so that all can be
 * cancelled together), posting and cancelling. base.ui.notification.NotificationHelper is the
 * in-page tip helper, a different thing.
 */
public class NotificationHelper {
	/** The id of share notifications that name no id of their own. */
	public static final int DEFAULT_ID = 84;
	/** Ids handed out by nextNotificationId start here, above the fixed ids (83 weather, 88 downloads). */
	static final int FIRST_GENERATED_ID = 1000;

	private static final Set<Integer> shownIds = new LinkedHashSet<Integer>();
	private static int nextId = FIRST_GENERATED_ID;

	public static synchronized int nextNotificationId() {
		return nextId++;
	}

	public static int generateNotificationId() {
		return nextNotificationId();
	}

	public static int getNotificationId() {
		return nextNotificationId();
	}

	public static synchronized void addNotificationId(int id) {
		shownIds.add(Integer.valueOf(id));
	}

	public static synchronized void removeNotificationId(int id) {
		shownIds.remove(Integer.valueOf(id));
	}

	public static void registerNotificationId(int id) {
		addNotificationId(id);
	}

	public static void markShown(int id) {
		addNotificationId(id);
	}

	public static void markCancelled(int id) {
		removeNotificationId(id);
	}

	static synchronized boolean isShown(int id) {
		return shownIds.contains(Integer.valueOf(id));
	}

	/** Posts the notification under the id and records the id. */
	public static void showNotification(Notification notification, int id) {
		NotificationManager nm = manager(AppContext.getContext());
		if (nm == null || notification == null) {
			return;
		}
		addNotificationId(id);
		nm.notify(id, notification);
	}

	public static void notify(Notification notification, int id) {
		showNotification(notification, id);
	}

	public static void cancelNotification(Context context, int id) {
		removeNotificationId(id);
		NotificationManager nm = manager(context);
		if (nm != null) {
			nm.cancel(id);
		}
	}

	/** Cancels every notification whose id was recorded. */
	public static void cancelAll() {
		Integer[] ids;
		synchronized (NotificationHelper.class) {
			ids = shownIds.toArray(new Integer[0]);
			shownIds.clear();
		}
		NotificationManager nm = manager(AppContext.getContext());
		if (nm != null) {
			for (Integer id : ids) {
				nm.cancel(id.intValue());
			}
		}
	}

	/** The app's icon as a bitmap, the large icon of the browser's notifications. */
	public static Bitmap getLargeIcon(Context context) {
		try {
			Drawable d = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
			if (d instanceof BitmapDrawable) {
				return ((BitmapDrawable) d).getBitmap();
			}
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			d.setBounds(0, 0, w, h);
			d.draw(c);
			return b;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static Bitmap getAppIcon(Context context) {
		return getLargeIcon(context);
	}

	private static NotificationManager manager(Context context) {
		return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
