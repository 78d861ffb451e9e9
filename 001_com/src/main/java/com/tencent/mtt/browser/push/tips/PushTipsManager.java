package com.tencent.mtt.browser.push.tips;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.notification.weather.ConstellationNotification;
import com.tencent.mtt.browser.notification.weather.WeatherNotification;
import com.tencent.mtt.browser.push.center.PushCenter;
import com.tencent.mtt.browser.push.redpoint.FeedRedPointManager;
import com.tencent.mtt.browser.setting.multiproc.MultiProcPrefs;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The browser's push tips: registers the device's push tokens (notification center, points,
 * constellation, hot words) with the push servant, pulls the push messages (kept by PushCenter
 * and shown as a tip bubble over the page), sends the apps' push switches, and shows or cancels
 * the resident notification (style 0 weather, 2 constellation).
 *
 * Protocol (servant "push"): registerToken(guid, type, value); getPush(guid, since, state) answers
 * "msgs", a list of PushInfo JSON strings; setSwitch(guid, switches: appId -> 0/1). Return code 0
 * is success.
 */
public class PushTipsManager implements AppLifecycleListener, IWUPRequestCallBack {
	public static final String SERVANT = "push";
	static final byte TYPE_TOKEN = 1;
	static final byte TYPE_POINT_TOKEN = 2;
	static final byte TYPE_CONSTELLATION_TOKEN = 3;
	static final byte TYPE_HOTWORD_TOKEN = 4;
	static final byte TYPE_PULL = 5;
	static final byte TYPE_SWITCH = 6;
	static final byte TYPE_MESSAGE = 7;
	/** The resident notification styles (key_notification_type). */
	public static final int STYLE_WEATHER = 0;
	public static final int STYLE_CONSTELLATION = 2;
	static final String KEY_LAST_PULL = "key_push_last_pull";
	/** Businesses of push messages: 2 frequent-visit shortcut badge, 3 feeds tab red point (tab = appId). */
	public static final int BUSINESS_FEED_RED_POINT = 3;
	static final String PUBLIC_PREFS = "mulit_process_public_settings";

	private static PushTipsManager sInstance;

	private final HashMap<Integer, Integer> pendingSwitches = new HashMap<Integer, Integer>();
	private String lastState = "";
	private final ArrayList<String> pendingStates = new ArrayList<String>();
	private PushTipsBubble bubble;

	public static synchronized PushTipsManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushTipsManager();
		}
		return sInstance;
	}

	/** Boot step: switch changes still unsent go out. */
	@Override
	public void load() {
		if (isPushPending()) {
			WUPTaskProxy.send(buildPushRequest());
		}
	}

	private static String guid() {
		String g = WupConfig.getInstance().getGuidString();
		return g == null ? "" : g;
	}

	private WUPRequest tokenRequest(byte type, String tokenType, int value) {
		WUPRequest r = new WUPRequest(SERVANT, "registerToken", this);
		r.put("guid", guid());
		r.put("type", tokenType);
		r.put("value", Integer.valueOf(value));
		r.setType(type);
		return r;
	}

	public WUPRequest buildTokenRequest() {
		return tokenRequest(TYPE_TOKEN, "notify", 0);
	}

	public WUPRequest buildPointTokenRequest() {
		return tokenRequest(TYPE_POINT_TOKEN, "point", 0);
	}

	/** The constellation notification's token, for the constellation it shows (0 aries .. 11 pisces). */
	public void registerConstellation(int constellationType) {
		WUPTaskProxy.send(tokenRequest(TYPE_CONSTELLATION_TOKEN, "constellation", constellationType));
	}

	/** The resident notification's hot-word token. */
	public void registerHotwords() {
		WUPTaskProxy.send(tokenRequest(TYPE_HOTWORD_TOKEN, "hotword", 0));
	}

	/** The pull of new push messages, since the last one that succeeded. */
	public ArrayList<WUPRequest> buildPushRequests() {
		ArrayList<WUPRequest> list = new ArrayList<WUPRequest>();
		ArrayList<String> states;
		synchronized (this) {
			states = new ArrayList<String>(pendingStates);
		}
		if (states.isEmpty()) {
			states.add("");
		}
		for (String state : states) {
			WUPRequest r = new WUPRequest(SERVANT, "getPush", this);
			r.put("guid", guid());
			r.put("since", Long.valueOf(AppSettings.getInstance().getLong(KEY_LAST_PULL, 0)));
			r.put("state", state);
			r.setBindObject(state);
			r.setType(TYPE_PULL);
			list.add(r);
		}
		return list;
	}

	/** Switch changes wait for the next request round. */
	public synchronized boolean isPushPending() {
		return !pendingSwitches.isEmpty();
	}

	public synchronized WUPRequest buildPushRequest() {
		WUPRequest r = new WUPRequest(SERVANT, "setSwitch", this);
		r.put("guid", guid());
		r.put("switches", new HashMap<Integer, Integer>(pendingSwitches));
		r.setBindObject(new HashMap<Integer, Integer>(pendingSwitches));
		r.setType(TYPE_SWITCH);
		return r;
	}

	/** An app's push switch (e.g. 111) was turned on or off. */
	public void setSwitchState(int appId, boolean on) {
		TipsConfigManager.getInstance().setEnabled(appId, on);
		synchronized (this) {
			pendingSwitches.put(Integer.valueOf(appId), Integer.valueOf(on ? 1 : 0));
		}
	}

	/** A state message for the push servant (e.g. {"type":"qb_state","state":"boot"}); now, or with the next pull. */
	public void sendMessage(String message, boolean now) {
		synchronized (this) {
			lastState = message == null ? "" : message;
			if (!now) {
				pendingStates.add(lastState);
			}
		}
		if (now) {
			WUPRequest r = new WUPRequest(SERVANT, "getPush", this);
			r.put("guid", guid());
			r.put("since", Long.valueOf(AppSettings.getInstance().getLong(KEY_LAST_PULL, 0)));
			r.put("state", lastState);
			r.setType(TYPE_MESSAGE);
			WUPTaskProxy.send(r);
		}
	}

	/** Drops every held message and tip. */
	public void clearTips() {
		PushCenter.getInstance().clear();
		dismissBubble();
	}

	/** Drops the app's held message. */
	public void clearTips(int appId) {
		PushCenter.getInstance().removePush(appId);
	}

	// ---- resident notifications ----

	public void showResidentNotification(int style) {
		SharedPreferences p = MultiProcPrefs.getSharedPreferences(AppContext.getContext(), PUBLIC_PREFS,
				Context.MODE_MULTI_PROCESS, true, true);
		p.edit().putInt("key_notification_type", style).commit();
		if (style == STYLE_CONSTELLATION) {
			ConstellationNotification.getInstance().refresh();
		} else {
			WeatherNotification.getInstance().updateNotification((byte) 0, true);
		}
	}

	public void cancelResidentNotification() {
		WeatherNotification.closeNotification();
		ConstellationNotification.close();
		NotificationHelper.cancelNotification(AppContext.getContext(), 83);
	}

	/** The half-screen style is the weather one. */
	public void showHalfNotification() {
		showResidentNotification(STYLE_WEATHER);
	}

	public void cancelHalfNotification() {
		cancelResidentNotification();
	}

	/** The hot word of the resident notification is no longer wanted. */
	public void cancelHotwordNotification() {
		MultiProcPrefs.getSharedPreferences(AppContext.getContext(), PUBLIC_PREFS, Context.MODE_MULTI_PROCESS, true, true)
				.edit().putBoolean("key_notification_hotword_register", false).commit();
	}

	/** Shows the newest held message as a tip over the page. */
	public void showFloatingTips() {
		ArrayList<PushInfo> list = PushCenter.getInstance().getPushList();
		if (!list.isEmpty()) {
			showTip(list.get(list.size() - 1));
		}
	}

	void showTip(final PushInfo info) {
		if (info == null || TextUtils.isEmpty(info.content)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TabWindowManager.getInstance().getRootLayout() == null) {
					return;
				}
				dismissBubble();
				bubble = new PushTipsBubble(TabWindowManager.getInstance().getRootLayout().getContext());
				bubble.setTipsInfoFull(info.appId, info.msgId, info.content, info.url,
						ResourceUtils.getString(R.string.enter), 0, 300, (byte) 0, 0, 0);
				FileListManager.getInstance().addView(bubble);
				bubble.showTips(1, null);
			}
		});
	}

	private void dismissBubble() {
		final PushTipsBubble b = bubble;
		bubble = null;
		if (b != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					FileListManager.getInstance().removeView(b);
				}
			});
		}
	}

	// ---- replies ----

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		Integer code = response == null ? null : response.getReturnCode();
		if (code == null || code.intValue() != 0) {
			return;
		}
		switch (request.getType()) {
		case TYPE_TOKEN:
			AppSettings.getInstance().putBoolean2("key_need_token_feature", false);
			break;
		case TYPE_POINT_TOKEN:
			AppSettings.getInstance().putBoolean2("key_need_point_token_feature", false);
			break;
		case TYPE_CONSTELLATION_TOKEN:
			publicPrefs().edit().putBoolean("key_need_constellation_service_token_feature", false).commit();
			break;
		case TYPE_HOTWORD_TOKEN:
			publicPrefs().edit().putBoolean("key_need_hotwords_token_feature", false).commit();
			break;
		case TYPE_SWITCH:
			Object sent = request.getBindObject();
			synchronized (this) {
				if (sent instanceof HashMap) {
					for (Object k : ((HashMap<?, ?>) sent).keySet()) {
						if (pendingSwitches.get(k) != null && pendingSwitches.get(k).equals(((HashMap<?, ?>) sent).get(k))) {
							pendingSwitches.remove(k);
						}
					}
				}
			}
			break;
		case TYPE_PULL:
			synchronized (this) {
				pendingStates.remove(request.getBindObject());
			}
			// falls through
		case TYPE_MESSAGE:
			onMessages(response.get("msgs"));
			break;
		default:
			break;
		}
	}

	/** Keeps the pulled messages and shows the newest one that has text. */
	void onMessages(Object msgs) {
		AppSettings.getInstance().setLong(KEY_LAST_PULL, System.currentTimeMillis());
		if (!(msgs instanceof ArrayList)) {
			return;
		}
		PushInfo newest = null;
		for (Object o : (ArrayList<?>) msgs) {
			PushInfo info = o instanceof String ? PushInfo.parse((String) o) : null;
			if (info == null) {
				continue;
			}
			TipsConfig config = TipsConfigManager.getInstance().getConfig(info.appId);
			if (config != null && !config.isEnabled()) {
				continue;
			}
			if (config == null || !TextUtils.isEmpty(info.urlRegText)) {
				TipsConfigManager.getInstance().setUrlRegText(info.appId, info.urlRegText);
			}
			PushCenter.getInstance().addPush(info);
			if (info.businessId == BUSINESS_FEED_RED_POINT) {
				FeedRedPointManager.getInstance().setEchoMsg(info.appId, info.content);
				continue;
			}
			if (!TextUtils.isEmpty(info.content)) {
				newest = info;
			}
		}
		showTip(newest);
	}

	private static SharedPreferences publicPrefs() {
		return MultiProcPrefs.getSharedPreferences(AppContext.getContext(), PUBLIC_PREFS, Context.MODE_MULTI_PROCESS, true, true);
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
	}

	@Override
	public android.os.IBinder asBinder() {
		return null;
	}
}
