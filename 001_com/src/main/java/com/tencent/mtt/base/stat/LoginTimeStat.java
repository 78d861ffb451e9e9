package com.tencent.mtt.base.stat;

import java.util.HashMap;

/** Times the WUP login: from its start to its type being known, reported as one stat event. */
public class LoginTimeStat {
	private static final LoginTimeStat sInstance = new LoginTimeStat();
	private long startTime;
	private boolean running = true;
	private String channel = "";

	public static LoginTimeStat getInstance() {
		return sInstance;
	}

	public synchronized void setLoginStartTime(long time) {
		startTime = time;
		running = true;
	}

	public synchronized void setChannelInfo(String channelId, int channelType, String actionUrl) {
		channel = channelId == null ? "" : channelId;
	}

	/** The login happened with this type: report how long it took. */
	public synchronized void onLoginType(int type) {
		if (!running || startTime == 0) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("cost", String.valueOf(System.currentTimeMillis() - startTime));
		params.put("channel", channel);
		StatManager.getInstance().statEvent("login_time", params);
		running = false;
	}

	/** The last login (time) was too long ago: the next one is timed again. */
	public synchronized void onLoginOutdated(long lastLoginTime) {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
