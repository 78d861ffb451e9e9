package com.tencent.mtt.browser.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;

/**
 * The resident notification as the settings switch it: shown in the style the user picked
 * (key_notification_type: 0 weather, 2 constellation) while the notification is switched on.
 * It also receives the taps on the notification's buttons (action com.tencent.mtt.ResidentNotification,
 * extra buttonid): 100/300 search, 103/303 the hot word (its page, or a search for it), 101/301
 * the notification's settings.
 */
public class ResidentNotification extends BroadcastReceiver {
	static final int ID = 83;
	public static final String ACTION = "com.tencent.mtt.ResidentNotification";

	/** Shows the notification when it is switched on; force shows it whatever the switch says. */
	public void show(Context context, boolean force) {
		GeneralPrefs prefs = GeneralPrefs.getInstance();
		if (force || prefs.isNotificationShow()) {
			PushTipsManager.getInstance().showResidentNotification(prefs.getNotificationType());
		}
	}

	public static void cancel() {
		PushTipsManager.getInstance().cancelResidentNotification();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return;
		}
		Intent open;
		switch (intent.getIntExtra("buttonid", -1)) {
		case 100:
		case 300:
			open = new Intent("com.tencent.QQBrowser.action.SEARCHINPUT");
			open.putExtra("key_entrance", "key_entrance_notification_search");
			break;
		case 103:
		case 303:
			String url = intent.getStringExtra("hoturl");
			if (!TextUtils.isEmpty(url)) {
				open = new Intent("com.tencent.QQBrowser.action.VIEW", Uri.parse(url));
			} else {
				open = new Intent("com.tencent.mttkankan.action.SEARCH");
				open.putExtra("quary", intent.getStringExtra("hot"));
			}
			open.putExtra("key_entrance", "key_entrance_notification_search_hotword");
			break;
		case 101:
		case 301:
			open = new Intent("com.tencent.QQBrowser.action.VIEW", Uri.parse("qb://setting/notification"));
			break;
		default:
			return;
		}
		open.setClass(context, MainActivity.class);
		open.putExtra("KEY_PID", "notification");
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(open);
	}
}
