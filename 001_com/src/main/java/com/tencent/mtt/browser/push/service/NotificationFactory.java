package com.tencent.mtt.browser.push.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.notification.NotificationBuilder;

/**
 * Builds a push-style notification in the browser's channel: icons, ticker, title, text and tap
 * action, optionally ongoing, alerting once, with a delete action, custom layouts and extras.
 * A null context means the application's.
 */
public class NotificationFactory {

	public static Notification createNotification(Context context, int smallIcon, Bitmap largeIcon, CharSequence ticker,
			CharSequence title, CharSequence text, PendingIntent contentIntent, boolean ongoing, boolean onlyAlertOnce,
			PendingIntent deleteIntent, RemoteViews contentView, RemoteViews bigContentView, Bundle extras) {
		NotificationBuilder nb = new NotificationBuilder(context != null ? context : AppContext.getContext());
		nb.setSmallIcon(smallIcon);
		if (largeIcon != null) {
			nb.setLargeIcon(largeIcon);
		}
		nb.setTicker(ticker);
		nb.setContentTitle(title);
		nb.setContentText(text);
		nb.setWhen(System.currentTimeMillis());
		nb.setContentIntent(contentIntent);
		nb.setOngoing(ongoing);
		nb.setAutoCancel(!ongoing);
		if (contentView != null) {
			nb.setContent(contentView);
		}
		Notification n = nb.build();
		if (onlyAlertOnce) {
			n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
		if (deleteIntent != null) {
			n.deleteIntent = deleteIntent;
		}
		if (bigContentView != null) {
			n.bigContentView = bigContentView;
		}
		if (extras != null) {
			n.extras.putAll(extras);
		}
		return n;
	}
}
