package com.tencent.common.serverconfig;

import android.content.Context;

import java.util.ArrayList;

/**
 * Chooses the WUP proxy address: the first usable server of the list saved for the current
 * network, else the default address. With no list for the network, the handler is asked once
 * per network to request one.
 */
public class WupServerConfigs {

	/** The proxy used while no list is known; the app's server-address setting overrides it. */
	public static final String DEFAULT_WUP_PROXY = "http://wup.browser.example:8080";

	private final Context mContext;
	private final IWupServerConfigHandler mHandler;
	private String mRequestedFor;

	public WupServerConfigs(Context context, IWupServerConfigHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	private ArrayList<String> currentList() {
		return mContext == null ? new ArrayList<String>() : IPListUtils.getWupProxyList(mContext);
	}

	private String resolve(String server) {
		String url = server.contains("://") ? server : "http://" + server;
		String resolved = mHandler == null ? null : mHandler.resolvValidUrl(url);
		return resolved == null ? url : resolved;
	}

	public synchronized String getWupProxyAddress() {
		ArrayList<String> list = currentList();
		for (String server : list) {
			if (IPListUtils.isWupserverValidate(server)) {
				return resolve(server);
			}
		}
		if (list.isEmpty()) {
			checkWupNetEnvironment();
		}
		return DEFAULT_WUP_PROXY;
	}

	/** Marks oldAddr as failed and gives the next usable server; the default when none is left. */
	public synchronized String getNextWupProxyAddress(String oldAddr) {
		ArrayList<String> list = currentList();
		for (String server : list) {
			if (oldAddr != null && (oldAddr.equals(server) || oldAddr.equals(resolve(server)))) {
				IPListUtils.disableWupserver(server);
			}
		}
		for (String server : list) {
			if (IPListUtils.isWupserverValidate(server)) {
				return resolve(server);
			}
		}
		if (!list.isEmpty() && mHandler != null) {
			mHandler.setWupListFailedEver(true);
		}
		return DEFAULT_WUP_PROXY;
	}

	/** Stores the list for the network key and saves all lists. */
	public synchronized void saveWupProxyList(String networkKey, ArrayList<String> servers) {
		if (mContext == null) {
			return;
		}
		IPListUtils.saveWupProxyList(mContext, networkKey, servers);
		IPListUtils.saveServers(mContext);
		for (String server : servers) {
			IPListUtils.enableWupserver(server);
		}
		if (mHandler != null) {
			mHandler.setWupListFailedEver(false);
		}
	}

	/** True when the current network has no saved server list, so one must be pulled. */
	public synchronized boolean needPullWupServer() {
		return currentList().isEmpty();
	}

	/** On a network without a saved list, asks the handler once for the list of this network. */
	public synchronized void checkWupNetEnvironment() {
		if (mContext == null || mHandler == null) {
			return;
		}
		String network = IPListUtils.getWUPNetEnvironment(mContext);
		if (currentList().isEmpty() && !network.equals(mRequestedFor)) {
			mRequestedFor = network;
			mHandler.requestWupServerList();
		}
	}
}
