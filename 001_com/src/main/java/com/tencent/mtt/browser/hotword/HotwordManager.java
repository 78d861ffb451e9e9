/*
 * Passes on the hot word calls of the boot and notification bar code to HotWordManager, using
 * "position" for what that class calls the type. The single instance registers itself as a
 * HotWordManager listener when it is created. It then relays each update or failure to its own
 * listeners, so these hear about every type, not only the ones they asked for.
 */
package com.tencent.mtt.browser.hotword;

import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hot words as the boot and the notification bar name them: HotWordManager's words and
 * requests, told to listeners of this form.
 */
public class HotwordManager implements HotWordManager.HotWordListener {
	public interface HotwordListener {
		void onHotwordsLoaded(int position);

		void onHotwordsLoadFailed(int position);
	}

	private static HotwordManager sInstance = null;
	private final CopyOnWriteArrayList<HotwordListener> listeners = new CopyOnWriteArrayList<HotwordListener>();

	public static synchronized HotwordManager getInstance() {
		if (sInstance == null) {
			sInstance = new HotwordManager();
			// It is registered only on first creation, so each event from HotWordManager is
			// relayed once.
			HotWordManager.getInstance().addListener(sInstance);
		}
		return sInstance;
	}

	public CopyOnWriteArrayList<HotwordListener> getListeners() {
		return listeners;
	}

	public ArrayList<HotWordItem> getHotwords(int position) {
		return HotWordManager.getInstance().getHotWords(position);
	}

	public void requestHotwords(int position) {
		HotWordManager.getInstance().requestHotWords(position);
	}

	public WUPRequest buildRequest(int position) {
		return HotWordManager.getInstance().buildRequest(position);
	}

	/**
	 * Asks again for the notification bar's words (12).
	 */
	public void refresh() {
		// The result arrives later, through onHotwordsLoaded or onHotwordsLoadFailed.
		requestHotwords(12);
	}

	@Override
	public void onHotWordsUpdated(int type) {
		// The list is copy-on-write, so a listener may remove itself while being told.
		for (HotwordListener l : listeners)
			l.onHotwordsLoaded(type);
	}

	@Override
	public void onHotWordsFailed(int type) {
		for (HotwordListener l : listeners)
			l.onHotwordsLoadFailed(type);
	}
}
