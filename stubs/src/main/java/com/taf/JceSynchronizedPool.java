/*
 * Stand-in for the JCE/TAF codec (com.taf): a thread-safe pool of reusable output streams.
 */
package com.taf;

import java.util.ArrayList;

public class JceSynchronizedPool {
	private static final int MAX_POOLED = 8;
	private static final JceSynchronizedPool INSTANCE = new JceSynchronizedPool();

	private final ArrayList<JceOutputStream> outs = new ArrayList<JceOutputStream>();

	public static JceSynchronizedPool getInstance() {
		return INSTANCE;
	}

	public synchronized JceOutputStream acquireout() {
		int n = outs.size();
		return n > 0 ? outs.remove(n - 1) : new JceOutputStream();
	}

	public synchronized void releaseOut(JceOutputStream os) {
		if (os == null) {
			return;
		}
		os.reset();
		if (outs.size() < MAX_POOLED && !outs.contains(os)) {
			outs.add(os);
		}
	}
}
