package com.tencent.mtt.browser.engine.messages;

import android.os.Message;

import com.tencent.mtt.browser.engine.BrowserEngine2;

import java.util.ArrayList;

/**
 * Messages for the engine's handler that are held until the browser runs, then sent in order.
 */
public class EngineMessages {
	private static EngineMessages sInstance;
	private final ArrayList<Message> pending = new ArrayList<Message>();

	public static synchronized EngineMessages getInstance() {
		if (sInstance == null) {
			sInstance = new EngineMessages();
		}
		return sInstance;
	}

	public synchronized void post(int what, Object obj) {
		Message m = Message.obtain();
		m.what = what;
		m.obj = obj;
		pending.add(m);
	}

	public synchronized void flushPendingQueue() {
		for (Message m : pending) {
			BrowserEngine2.getInstance().getHandler().sendMessage(m);
		}
		pending.clear();
	}
}
