/*
 * Builds the search suggestion list from three sources: local matches, server associate responses
 * cached by keyword and request type, and history loaded on a background database thread.
 * requestSuggestions answers from the cache or sends a request. onPacketReceived queues the
 * response for caching and then a result notice, and listeners call getSuggestions with the
 * keyword to assemble the rows. Listener callbacks and cache writes all run through the Handler on
 * the looper of the thread that built the manager.
 */
package com.tencent.mtt.search.suggest;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taf.ObjectCreateException;
import com.taf.UniPacket;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.external.res.strings.ids.IntIds;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateData;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateReq;
import com.tencent.mtt.search.network.MTT.SmartBox_AssociateRsp;
import com.tencent.mtt.search.network.SearchNetworkClient;
import com.tencent.mtt.search.network.SearchResponseListener;
import com.tencent.mtt.search.suggest2.SearchEntranceManager;
import com.tencent.mtt.search.suggest.local.LocalSuggestItem;
import com.tencent.mtt.search.suggest.local.LocalSuggestManager;
import com.tencent.mtt.search.ui.SearchViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SuggestManager implements Handler.Callback, SearchEntranceManager.EntranceCallback, SearchResponseListener {
	public interface SuggestListener {
		void onResult(String keyword);

		void onFailed();

		void onHistoryLoaded();
	}

	/**
	 * Copy-on-write, so a listener that removes itself during a callback does not disturb the loop
	 * in handleMessage.
	 */
	private CopyOnWriteArrayList<SuggestListener> listeners = null;

	private SearchNetworkClient networkClient;

	/**
	 * Keyed as keyword_requestType, e.g. "news_0"; written only from handleMessage on CACHE_RESULT
	 * and emptied by reset.
	 */
	private HashMap<String, SmartBox_AssociateRsp> responseCache = null;

	LocalSuggestManager localSuggest;
	
	/**
	 * History rows filled by loadHistory on a background thread and read by mergeHistory and
	 * getTopItems; copy-on-write lets those reads run during a reload.
	 */
	private CopyOnWriteArrayList<SuggestItem> items = new CopyOnWriteArrayList<SuggestItem>();

	HistoryManager historyManager;

	private static final int NOTIFY_RESULT = 100;
	private static final int NOTIFY_FAILED = 101;
	private static final int CACHE_RESULT = 102;
	private static final int NOTIFY_HISTORY = 103;

	Handler handler = null;
	
	/**
	 * Keeps the low 32 bits of the current time and is sent unchanged with every request.
	 */
	private int requestId = (int) System.currentTimeMillis();

	public SuggestManager(boolean hasLocalSuggest) {
		historyManager = HistoryManager.getOrCreateInstance();
		if (hasLocalSuggest)
			localSuggest = new LocalSuggestManager();
		networkClient = new SearchNetworkClient();
		networkClient.setListener(this);
		listeners = new CopyOnWriteArrayList<SuggestListener>();
		responseCache = new HashMap<String, SmartBox_AssociateRsp>();
		// Uses the constructing thread's looper, so the manager must be built on a thread that has
		// one.
		handler = new Handler(this);
	}

	private void cacheResponse(SmartBox_AssociateRsp response) {
		if (responseCache != null && response != null) {
			String key = response.keyword + "_" + response.requestType;
			responseCache.put(key, response);
		}
	}

	private void addRemoteSuggestItems(ArrayList<SuggestItem> results, SmartBox_AssociateRsp rsp, String keyword) {
		if (rsp.dataList != null && rsp.dataList.size() > 0) {
			for (SmartBox_AssociateData data : rsp.dataList) {
				// Rows whose type the view helper does not support are dropped before they reach
				// the list.
				if (data != null && SearchViewHelper.isTypeSupported(data.type)) {
					results.add(new SuggestItem(data, keyword));
				}
			}
		}
	}

	/**
	 * Puts up to two matching history rows just before the first suggested-word row (kind 2) and
	 * removes suggested words with the same text. E.g. results [info(kind 1), "abc"(2), "abd"(2)]
	 * with matching history "abc": begin is 1, word "abc" is removed and history lands at index 1.
	 * With no kind 2 row, history is appended at the end.
	 */
	private void mergeHistory(String keyword, ArrayList<SuggestItem> results) {
		if (items != null && !items.isEmpty() && !TextUtils.isEmpty(keyword)) {
			int resultSize = results.size();
			int begin = 0;
			// history items go in front of the first suggested word
			while (begin < resultSize) {
				SuggestItem item = results.get(begin);
				if (item.kind != 2) {
					begin++;
				} else {
					break;
				}
			}
			int found = 0;
			for (SuggestItem item : items) {
				if (item.data != null && item.data instanceof HistoryItem) {
					HistoryItem history = (HistoryItem) item.data;
					if (history.matchesKeyword(keyword)) {
						Iterator<SuggestItem> it = results.iterator();
						while (it.hasNext()) {
							SuggestItem fake = it.next();
							if (item.equals(fake)) {
								it.remove();
							}
						}
						// Overwrites the keyword on the shared row in items, so it holds the
						// keyword of the latest merge.
						item.keyword = keyword;
						results.add(begin++, item);
						found++;
						if (found >= 2)
							break;
					}
				}
			}
		}
	}

	private SmartBox_AssociateRsp getCachedResponse(String keyword, int requestType) {
		if (responseCache != null) {
			return responseCache.get(keyword + "_" + requestType);
		} else {
			return null;
		}
	}

	/**
	 * Local rows and history merging apply only to request type 0; other types get just the cached
	 * server rows, or an empty list when nothing is cached.
	 */
	public ArrayList<SuggestItem> getSuggestions(String keyword, int requestType) {
		ArrayList<SuggestItem> results = new ArrayList<SuggestItem>();
		if (requestType == 0) {
			addLocalSuggestions(keyword, results);
		}
		SmartBox_AssociateRsp rsp = getCachedResponse(keyword, requestType);
		if (rsp != null) {
			addRemoteSuggestItems(results, rsp, keyword);
		}
		if (requestType == 0) {
			mergeHistory(keyword, results);
		}
		return results;
	}

	/**
	 * Returns null, not an empty list, when no history is loaded; otherwise the first number rows
	 * in load order.
	 */
	public List<SuggestItem> getTopItems(int number) {
		List<SuggestItem> finalItems = null;
		if (items != null && items.size() > 0) {
			finalItems = new ArrayList<SuggestItem>();
			if (items.size() > number) {
				for (SuggestItem item : items) {
					if (finalItems.size() >= number)
						break;
					finalItems.add(item);
				}
			} else {
				finalItems.addAll(items);
			}
		}
		return finalItems;
	}

	/**
	 * Prepares the network client, requests entrance and hot-word data, and starts history and
	 * local suggestion loading; listeners learn of the history through onHistoryLoaded.
	 */
	public void release() {
		networkClient.prepare();
		SearchEntranceManager.getInstance().requestEntrance();
		SearchEntranceManager.getInstance().requestHotWords();
		loadHistory();
		if (localSuggest != null) {
			localSuggest.load();
		}
	}

	@Override
	public void onPacketReceived(UniPacket packet) {
		if (packet == null) {
			notifyFailed();
		} else {
			// Success needs return code 0 under the empty key; a missing or nonzero code, a
			// missing rsp or a decode error all end in notifyFailed.
			Integer retCode = (Integer) packet.get("");
			if (retCode != null && retCode == 0) {
				String keyword = null;
				try {
					SmartBox_AssociateRsp rsp = (SmartBox_AssociateRsp) packet.get("rsp");
					if (rsp != null) {
						keyword = rsp.keyword;
						Message msg = handler.obtainMessage();
						msg.what = CACHE_RESULT;
						msg.obj = rsp;
						// CACHE_RESULT is queued before NOTIFY_RESULT on the same handler, so the
						// response is cached by the time listeners get onResult and call
						// getSuggestions.
						handler.sendMessage(msg);
						notifyKeyword(keyword);
						return;
					}
				} catch (ObjectCreateException e) {
				}
			}
			notifyFailed();
		}
	}

	public void addListener(SuggestListener listener) {
		// Duplicates are ignored, so each listener hears each event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void notifyKeyword(String keyword) {
		Message msg = handler.obtainMessage();
		msg.what = NOTIFY_RESULT;
		msg.obj = keyword;
		handler.sendMessage(msg);
	}

	public void addLocalSuggestions(String keyword, ArrayList<SuggestItem> results) {
		if (localSuggest != null && !TextUtils.isEmpty(keyword) && results != null) {
			List<LocalSuggestItem> localItems = localSuggest.search(keyword);
			if (localItems != null && localItems.size() > 0) {
				// Local matches sit between a header and a footer row of kind -104 holding display
				// strings; the matches themselves are kind -103.
				SuggestItem head = new SuggestItem(2, -104);
				head.data = ResourceUtils.getString(IntIds.local_suggest_header);
				results.add(head);
				for (LocalSuggestItem item : localItems) {
					SuggestItem finalItem = new SuggestItem(2, -103);
					finalItem.data = item;
					results.add(finalItem);
				}
				SuggestItem tail = new SuggestItem(2, -104);
				tail.data = ResourceUtils.getString(IntIds.local_suggest_footer);
				results.add(tail);
			}
		}
	}

	public boolean deleteItem(SuggestItem item) {
		if (item != null && item.data != null && item.data instanceof HistoryItem) {
			HistoryItem history = (HistoryItem) item.data;
			if (!history.isSearchEntry()) {
				HistoryManager.getOrCreateInstance().removeEntry(history);
			}
			HistoryManager.getOrCreateInstance().queryDetails(history);
			items.remove(item);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops listeners and history rows too, so listeners must be added and loadHistory or release
	 * run again before history suggestions return.
	 */
	public void reset() {
		networkClient.cancel();
		responseCache.clear();
		listeners.clear();
		items.clear();
	}

	public void removeListener(SuggestListener listener) {
		listeners.remove(listener);
	}

	public void loadHistory() 
	{	
		BrowserExecutorSupplier.BackgroundRunable runable = new BrowserExecutorSupplier.BackgroundRunable() 
		{			
			@Override
			public void doRun() 
			{
				// Cleared before reloading, so readers may briefly see an empty list.
				items.clear();
				List<HistoryItem> historyList = historyManager.getMergedItems(false);
				if (historyList != null && historyList.size() >= 0) 
				{
					for (HistoryItem item : historyList) 
					{
						String value = item.url;
						if (TextUtils.isEmpty(value) == false) 
						{
							if (value.startsWith("http://")) 
							{
								value = value.substring("http://".length());
								if (TextUtils.isEmpty(value)) 
									continue;
							}
							items.add(new SuggestItem(item));
						}
					}
					// Sent whenever getMergedItems returns a list, even an empty one, and
					// delivered on the handler's thread.
					handler.sendEmptyMessage(NOTIFY_HISTORY);
				}
			}
		};
		BrowserExecutorSupplier.postForDbTasks(runable);
	}

	public boolean clearHistory() 
	{
		boolean ret = HistoryManager.getOrCreateInstance().hasAnyChanges();
		// The stored and in-memory lists are cleared only when there is history to clear.
		if (ret) {
			HistoryManager.getOrCreateInstance().clearInputHistory();
			HistoryManager.getOrCreateInstance().clearHistory();
			items.clear();
		}
		return ret;
	}

	@Override
	public void onEntranceChanged() {

	}

	public void notifyFailed() {
		handler.sendEmptyMessage(NOTIFY_FAILED);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case NOTIFY_HISTORY:
			for (SuggestListener listener : listeners) {
				listener.onHistoryLoaded();
			}
			break;
		case NOTIFY_RESULT:
			for (SuggestListener listener : listeners) {
				listener.onResult(msg.obj == null ? "" : (String) msg.obj);
			}
			break;
		case NOTIFY_FAILED:
			for (SuggestListener listener : listeners) {
				listener.onFailed();
			}
			break;
		case CACHE_RESULT:
			if (msg.obj != null) {
				cacheResponse((SmartBox_AssociateRsp) msg.obj);
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which is not overridden
		// here.
		return false;
	}

	public void requestSuggestions(String keyword, int requestType) {
		// An empty keyword fails at once, still reported through the handler like other failures.
		if (TextUtils.isEmpty(keyword)) {
			notifyFailed();
		} else {
			SmartBox_AssociateRsp rsp = getCachedResponse(keyword, requestType);
			// A cache hit skips the network and only notifies; listeners then read the cached
			// response through getSuggestions.
			if (rsp != null) {
				notifyKeyword(keyword);
			} else {
				SmartBox_AssociateReq req = new SmartBox_AssociateReq();
				req.userId = WupConfig.getInstance().getUserId();
				req.userAgent = UserAgentUtils2.getDefaultUserAgent();
				req.clientId = ClientIdProvider.getClientId();
				req.flags = 0;
				req.requestId = requestId;
				req.keyword = keyword;
				req.option = 0;
				req.requestType = requestType;
				UniPacket packet = new UniPacket();
				packet.setEncodeName("UTF-8");
				packet.setServantName("smartboxsearch");
				packet.setFuncName("getAssociateData");
				packet.setProtocolClassNamePrefs("com.tencent.mtt.search.network.MTT");
				packet.put("req", req);
				if (networkClient != null) {
					networkClient.sendRequest(packet);
				}
			}
		}
	}
}
