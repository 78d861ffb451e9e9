package com.tencent.mtt.browser.hotword;

import MTT.HotWordInfo;

import android.os.IBinder;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hot words by position type (11 the widget's search box, 12 the notification bar): fetched from
 * the hot word servant, kept in memory and in the config file hotword_<type>.dat, and announced
 * to the listeners.
 */
public class HotWordManager implements IWUPRequestCallBack {
	/**
	 * Told when a type's hot words arrived or failed; a listener implements the names it knows.
	 */
	public interface HotWordListener {
		default void onHotWordsUpdated(int type) {
			onHotWordUpdate(type);
		}

		default void onHotWordsFailed(int type) {
			onHotWordEvent(type);
		}

		default void onHotWordUpdate(int type) {
		}

		default void onHotWordEvent(int type) {
		}
	}

	private static HotWordManager sInstance = null;

	private final HashMap<Integer, ArrayList<HotWordItem>> words = new HashMap<Integer, ArrayList<HotWordItem>>();
	private final ArrayList<Integer> requesting = new ArrayList<Integer>();
	private final CopyOnWriteArrayList<HotWordListener> listeners = new CopyOnWriteArrayList<HotWordListener>();

	public static synchronized HotWordManager getInstance() {
		if (sInstance == null)
			sInstance = new HotWordManager();
		return sInstance;
	}

	public CopyOnWriteArrayList<HotWordListener> getListeners() {
		return listeners;
	}

	public CopyOnWriteArrayList<HotWordListener> getAllItems() {
		return listeners;
	}

	public void addListener(HotWordListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(HotWordListener listener) {
		listeners.remove(listener);
	}

	static File getCacheFile(int type) {
		return HomeFileCache.getConfigFile("hotword_" + type + ".dat");
	}

	/**
	 * The hot words of this type, read from the cache file on first use; null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<HotWordItem> getHotWords(int type) {
		if (!words.containsKey(type)) {
			ArrayList<HotWordItem> list = null;
			File file = getCacheFile(type);
			if (file != null && file.exists()) {
				try {
					FileInputStream fin = new FileInputStream(file);
					try {
						ObjectInputStream in = new ObjectInputStream(fin);
						list = (ArrayList<HotWordItem>) in.readObject();
					} finally {
						fin.close();
					}
				} catch (Exception e) {
					list = null;
				}
			}
			words.put(type, list);
		}
		ArrayList<HotWordItem> list = words.get(type);
		return list == null || list.size() == 0 ? null : new ArrayList<HotWordItem>(list);
	}

	public ArrayList<HotWordItem> getItemsByType(int type) {
		return getHotWords(type);
	}

	/**
	 * Keeps the words of this type and writes them to the cache file.
	 */
	public void setHotWords(int type, ArrayList<HotWordItem> list) {
		synchronized (this) {
			words.put(type, list);
		}
		File file = getCacheFile(type);
		if (file == null)
			return;
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				out.writeObject(list);
				out.flush();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The request for this type's hot words; its reply is handled here.
	 */
	public WUPRequest buildRequest(int type) {
		WUPRequest req = new WUPRequest();
		req.setServerName("hotword");
		req.setFuncName("getHotWords");
		req.put("type", type);
		req.put("guid", WupConfig.getInstance().getGuid());
		req.setRequestCallBack(this);
		req.setBindObject(type);
		req.setClassLoader(getClass().getClassLoader());
		return req;
	}

	/**
	 * Sends the request unless one for this type is on its way.
	 */
	public void requestHotWords(int type) {
		synchronized (this) {
			if (requesting.contains(type))
				return;
			requesting.add(type);
		}
		if (!WUPTaskProxy.send(buildRequest(type)))
			onFailed(type);
	}

	public void requestItems(int type) {
		requestHotWords(type);
	}

	private void onFailed(int type) {
		synchronized (this) {
			requesting.remove(Integer.valueOf(type));
		}
		for (HotWordListener l : listeners)
			l.onHotWordsFailed(type);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		int type = request != null && request.getBindObject() instanceof Integer ? (Integer) request.getBindObject() : 0;
		Object body = response == null ? null : response.getResponseData("rsp");
		if (!(body instanceof ArrayList)) {
			onFailed(type);
			return;
		}
		ArrayList<HotWordItem> list = new ArrayList<HotWordItem>();
		for (Object o : (ArrayList<?>) body) {
			if (o instanceof HotWordInfo)
				list.add(new HotWordItem((HotWordInfo) o));
		}
		setHotWords(type, list);
		synchronized (this) {
			requesting.remove(Integer.valueOf(type));
		}
		for (HotWordListener l : listeners)
			l.onHotWordsUpdated(type);
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		onFailed(request != null && request.getBindObject() instanceof Integer ? (Integer) request.getBindObject() : 0);
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
