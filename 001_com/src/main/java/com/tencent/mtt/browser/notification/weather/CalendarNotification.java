/*
 * Posts a single ongoing notification whose title is today's full date, and cancels it again. The
 * notification id is also the request code of the pending intent, so each refresh replaces both
 * the notification and its tap action.
 */
package com.tencent.mtt.browser.notification.weather;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.util.Calendar;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.MainActivity;
import com.tencent.mttkankan.R;
import com.tencent.mtt.browser.notification.NotificationBuilder;

/**
 * The calendar notification: today's date and weekday in the notification bar; a tap opens the
 * browser. refresh() draws it again (after a tap on it, or when the day changes).
 */
public class CalendarNotification {
	/**
	 * The same id is used by refresh, close and the pending intent.
	 */
	static final int NOTIFICATION_ID = 0x43414c;
	private static CalendarNotification instance;
	private final Context context;

	public static synchronized CalendarNotification getInstance() {
		if (instance == null) {
			instance = new CalendarNotification(AppContext.getContext());
		}
		return instance;
	}

	CalendarNotification(Context context) {
		this.context = context;
	}

	public void refresh() {
		Calendar now = Calendar.getInstance();
		// The FULL style of the default locale, which includes the weekday.
		String date = DateFormat.getDateInstance(DateFormat.FULL).format(now.getTime());
		Intent open = new Intent(context, MainActivity.class);
		open.setAction(Intent.ACTION_MAIN);
		open.putExtra("key_entrance", "key_entrance_notification_calendar");
		// FLAG_UPDATE_CURRENT puts the new extras into the existing pending intent that has the
		// same request code.
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		// Any exception from building or posting is swallowed, so refresh never throws and the
		// earlier notification stays.
		try {
			nm.notify(NOTIFICATION_ID, new NotificationBuilder(context).setSmallIcon(R.drawable.application_icon)
					.setContentTitle(date).setWhen(now.getTimeInMillis()).setOngoing(true).setContentIntent(pi).build());
		} catch (Exception e) {
		}
	}

	public void close() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(NOTIFICATION_ID);
		}
	}
}
