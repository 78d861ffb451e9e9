package com.tencent.mtt.search.network;

import com.taf.UniPacket;

/** Receives the decoded reply of a SearchNetworkClient request; null when the request failed. */
public interface SearchResponseListener {
	void onPacketReceived(UniPacket packet);
}
