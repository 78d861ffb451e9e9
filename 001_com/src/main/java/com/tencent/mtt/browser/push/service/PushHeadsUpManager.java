package com.tencent.mtt.browser.push.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mttkankan.R;

/**
 * Tips the web engine SDK sends through BrowserSdkService: the intent's "title", "content" and
 * "url" become a notification that opens the address in the browser.
 */
public class PushHeadsUpManager {
	private static PushHeadsUpManager sInstance;

	public static synchronized PushHeadsUpManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushHeadsUpManager();
		}
		return sInstance;
	}

	/** Returns the id of the notification shown, or -1 when the intent names no tip. */
	public int handlePushIntent(Intent intent) {
		String title = intent == null ? null : intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			return -1;
		}
		Context context = AppContext.getContext();
		int id = NotificationHelper.nextNotificationId();
		NotificationBuilder nb = new NotificationBuilder(context);
		nb.setSmallIcon(R.drawable.application_icon);
		nb.setLargeIcon(NotificationHelper.getLargeIcon(context));
		nb.setWhen(System.currentTimeMillis());
		nb.setAutoCancel(true);
		nb.setTicker(title);
		nb.setContentTitle(title);
		nb.setContentText(intent.getStringExtra("content"));
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			open.setPackage(context.getPackageName());
			nb.setContentIntent(PendingIntent.getActivity(context, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationHelper.showNotification(nb.build(), id);
		return id;
	}
}
