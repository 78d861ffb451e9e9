package com.tencent.mtt.search.network;

import android.text.TextUtils;

import com.taf.UniPacket;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupServerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends search WUP packets (suggestions) to the WUP server address on its own thread, one at a
 * time, and hands each decoded reply to the listener. A request sent before the last cancel() is
 * not reported.
 */
public class SearchNetworkClient {
	static final String CLASS_PREFS = "com.tencent.mtt.search.network.MTT";

	private SearchResponseListener listener;
	private ExecutorService executor;
	private volatile int generation = 0;

	public void setListener(SearchResponseListener listener) {
		this.listener = listener;
	}

	/** Starts the sending thread (sendRequest also starts it when needed). */
	public synchronized void prepare() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	/** Drops the replies of every request sent so far. */
	public void cancel() {
		generation++;
	}

	public void sendRequest(final UniPacket packet) {
		prepare();
		final int sent = generation;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				UniPacket reply = send(packet);
				SearchResponseListener l = listener;
				if (sent == generation && l != null) {
					l.onPacketReceived(reply);
				}
			}
		});
	}

	/** Posts the packet and decodes the reply; null on any failure. */
	static UniPacket send(UniPacket packet) {
		String address = WupServerManager.getServerAddress();
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		try {
			byte[] data = WUPTaskProxy.post(address, packet.encode());
			UniPacket reply = new UniPacket();
			reply.setEncodeName(packet.getEncodeName());
			reply.setProtocolClassNamePrefs(CLASS_PREFS);
			reply.decode(data);
			return reply;
		} catch (Exception e) {
			return null;
		}
	}
}
