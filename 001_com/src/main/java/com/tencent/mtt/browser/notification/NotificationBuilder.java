/*
 * Wraps the platform Notification.Builder. On Android 8.0 and later the constructor creates the
 * browser channel on first use and picks the channel-aware builder. Each setter passes its value
 * on and returns this, so calls can be chained before build.
 */
package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds the browser's notifications (downloads, shares, resident weather and constellation),
 * all in the browser's one notification channel.
 */
public class NotificationBuilder {
	/**
	 * Every builder made on Android 8.0 or later uses this channel id.
	 */
	public static final String CHANNEL_ID = "browser";

	private final Notification.Builder builder;

	public NotificationBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is created only when absent, so building many notifications registers it
			// once; it is named after the app's label.
			if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
				// Low importance: these notifications show without a sound.
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						context.getApplicationInfo().loadLabel(context.getPackageManager()),
						NotificationManager.IMPORTANCE_LOW));
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			// Before Android 8.0 there are no channels, so the plain builder is used.
			builder = new Notification.Builder(context);
		}
	}

	public NotificationBuilder setSmallIcon(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public NotificationBuilder setLargeIcon(Bitmap icon) {
		builder.setLargeIcon(icon);
		return this;
	}

	public NotificationBuilder setTicker(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public NotificationBuilder setWhen(long when) {
		builder.setWhen(when);
		return this;
	}

	public NotificationBuilder setAutoCancel(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	public NotificationBuilder setOngoing(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	public NotificationBuilder setContentTitle(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public NotificationBuilder setContentText(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public NotificationBuilder setContentInfo(CharSequence info) {
		builder.setContentInfo(info);
		return this;
	}

	public NotificationBuilder setContentIntent(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public NotificationBuilder setProgress(int max, int progress, boolean indeterminate) {
		// With indeterminate true, max and progress are not shown; max 0 with progress 0 and false
		// removes the bar.
		builder.setProgress(max, progress, indeterminate);
		return this;
	}

	/** A custom layout for the whole notification (the resident notifications). */
	public NotificationBuilder setContent(RemoteViews views) {
		builder.setContent(views);
		return this;
	}

	public Notification build() {
		return builder.build();
	}
}
