package com.tencent.mtt.browser.layer;

import java.util.HashSet;

/**
 * What back does on the first page of a window opened for another app: onBack returns true when
 * it took the back itself.
 */
public abstract class BrowserBackModel {

	/** The channels (channel id and position) whose pages go back to their app. */
	public static class ChannelConfig {
		private static ChannelConfig sInstance;
		private final HashSet<String> channels = new HashSet<String>();

		public static synchronized ChannelConfig getInstance() {
			if (sInstance == null) {
				sInstance = new ChannelConfig();
			}
			return sInstance;
		}

		public synchronized void add(String channelId, String posId) {
			channels.add(channelId + "|" + posId);
		}

		public synchronized boolean matches(String channelId, String posId) {
			return channelId != null && channels.contains(channelId + "|" + posId);
		}
	}

	public abstract boolean onBack(MainFrame window);
}
