package com.tencent.mtt.browser.push.service;

import java.util.ArrayList;

/** The push connection's settings: the push server addresses the IP-list server sends. */
public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private final ArrayList<String> ipList = new ArrayList<String>();

	public static PushManager getInstance() {
		return sInstance;
	}

	public synchronized void setIpList(ArrayList<String> ips) {
		ipList.clear();
		if (ips != null) {
			ipList.addAll(ips);
		}
	}

	public synchronized ArrayList<String> getIpList() {
		return new ArrayList<String>(ipList);
	}
}
