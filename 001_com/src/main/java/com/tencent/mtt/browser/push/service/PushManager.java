package com.tencent.mtt.browser.push.service;

import java.util.ArrayList;

/**
 * The push connection: the push server addresses the IP-list server sends, the browser being on
 * the screen, and the device's registrations with the push servant.
 */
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

	/** Registers this device's push token with the push servant again, now. */
	public void forceRegisterDeviceId() {
		com.tencent.mtt.base.wup.WUPTaskProxy.send(com.tencent.mtt.browser.push.tips.PushTipsManager.getInstance()
				.buildTokenRequest());
	}

	/**
	 * The file-transfer part asks for a client id to pair devices with: the device registers its
	 * token again, and the servant's answer carries the id.
	 */
	public void requestSnifferClientId() {
		forceRegisterDeviceId();
	}

	/** The browser's window is on the screen: push messages are then shown in it, not as notifications. */
	public void onBrowserShown() {
		PushController.getInstance().onPageTypeChanged(1);
	}
}
