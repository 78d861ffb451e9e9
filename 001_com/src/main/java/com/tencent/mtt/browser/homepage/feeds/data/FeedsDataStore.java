/*
 * Serves homepage feed data from three sources: server replies, a local database of cards, and
 * pending in-memory cards, and keeps the tab list definitions in a JSON file. Each outgoing
 * request carries a RequestBinding and a numeric type (1 tab list, 2 update check, 3 fun pic, 4
 * follow circle). Both network callbacks dispatch on that type to a handler, which reads the
 * binding back to find the caller's callback, tab and start time. Tab list replies are cleaned,
 * deduplicated per tab, handed to the listener and then written to the database. Update check
 * results go to the registered FeedDataListeners.
 */
package com.tencent.mtt.browser.homepage.feeds.data;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.imagecache.core.source.ResultSource;
import com.tencent.common.imagecache.core.source.ResultSubscriber;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.GuidUtils;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.homepage.HomepageFiles;
import com.tencent.mtt.browser.homepage.data.FeedDataListener;
import com.tencent.mtt.browser.homepage.data.FeedDataManager;
import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.data.FeedsDataProvider;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.HomeDataListener;
import com.tencent.mtt.browser.homepage.data.HomePageDataManager;
import com.tencent.mtt.browser.homepage.data.TabCacheStore;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBeanDao;
import com.tencent.mtt.browser.homepage.feeds.MTT.CheckHomepageFeedsTabUpdateReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.CheckHomepageFeedsTabUpdateRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.FunPic;
import com.tencent.mtt.browser.homepage.feeds.MTT.FunPicReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.FunPicRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.GetHomepageFeedsTabListsReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.GetHomepageFeedsTabListsRsp;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsWatchedInfo;
import com.tencent.mtt.browser.homepage.feeds.MTT.circle.FollowCircleByQBIdReq;
import com.tencent.mtt.browser.homepage.feeds.MTT.circle.FollowCircleByQBIdRsp;
import com.tencent.mtt.browser.homepage.view.feed.FeedStats;
import com.tencent.mtt.browser.memory.OomHandler;
import com.tencent.mtt.common.dao.DaoProperty;
import com.tencent.mtt.common.dao.query.DaoCondition;
import com.tencent.mtt.common.dao.query.DaoQueryBuilder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the request callback for every request it builds, so the replies of all four
 * request types arrive at onWUPTaskSuccess and onWUPTaskFail.
 */
public class FeedsDataStore implements IWUPRequestCallBack, FeedsDataProvider {
	/**
	 * Receives the outcome of fetchFunPic; lid is the picture id passed in, read back from the
	 * binding key when the reply arrives.
	 */
	public interface FunPicCallback {
		void onFunPicSuccess(String lid, ArrayList<FunPic> funpics);
		void onFunPicFailed(String lid);
	}

	/**
	 * Receives the server's result code and message, or -1 with an empty message when there is no
	 * usable reply.
	 */
	public interface FollowCallback {
		void onFollowResult(int result, String errmsg);
	}

	/**
	 * Volatile so that the unlocked first check in getInstance sees a fully constructed instance.
	 */
	private static volatile FeedsDataStore sInstance = null;
	private static Object sLock = new Object();

	/**
	 * Tab definitions loaded lazily from disk by getFeeds; an empty list counts as not loaded and
	 * triggers another load.
	 */
	protected ArrayList<FeedItem> cachedFeeds = null;
	/**
	 * Guarded by this object's monitor, like watchedInfoCache.
	 */
	private ArrayList<FeedDataListener> listeners = new ArrayList<FeedDataListener>();

	/**
	 * Keyed by tab id; values are Map<Integer, HomepageFeedsWatchedInfo> or null, stored as Object
	 * and cast back in getWatchedInfo.
	 */
	private HashMap<Integer, Object> watchedInfoCache = new HashMap<Integer, Object>();
	/**
	 * Per tab, the ids of cards already delivered since that tab's last full refresh; filterSeen
	 * uses it to drop repeats.
	 */
	private HashMap<Integer, ArrayList<String>> seenIds = new HashMap<Integer, ArrayList<String>>();

	private FeedsDataStore() {
	}

	/**
	 * Double-checked locking: the lock is taken only while the instance is still missing, and the
	 * second check stops two racing threads from each creating one.
	 */
	public static FeedsDataStore getInstance() {
		if (sInstance == null) {
			synchronized (sLock) {
				if (sInstance == null)
					sInstance = new FeedsDataStore();
			}
		}

		return sInstance;
	}

	/**
	 * The listener hears tab list updates from the update check.
	 */
	public void addListener(FeedDataListener listener) {
		synchronized (this) {
			// Null listeners and listeners already registered are ignored, so each listener is
			// notified at most once per event.
			if (listener != null && !listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeListener(FeedDataListener listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}

	public static File feedsFile() {
		return new File(HomepageFiles.getDataDir(), "feeds.json");
	}

	/**
	 * Returns null rather than "[]" for an empty list; items whose own toJson gives null are left
	 * out of the array.
	 */
	private String toJson(List<FeedItem> items) {
		if (items == null || items.size() == 0)
			return null;

		JSONArray jray = new JSONArray();

		JSONObject jobj = null;
		for (FeedItem item : items) {
			jobj = item.toJson();
			if (jobj != null)
				jray.put(jobj);
		}

		return jray.toString();
	}

	/**
	 * Trims the tab's existing rows, then inserts the new batch. With clear set, every existing
	 * row is deleted, except on tab 1, where nothing is deleted. Without clear, only the overflow
	 * above a cap of 1000 rows (10 for tab 11) is deleted, oldest update time first. For example,
	 * tab 3 with 1005 rows loses its 5 oldest. The cap is checked before the insert, so the tab
	 * can afterwards hold up to the cap plus the new batch.
	 */
	private void saveFeedsToDb(int tabid, boolean clear, ArrayList<HomeCard> items) {
		if (items == null || items.size() == 0)
			return;

		// Counting and trimming errors are swallowed so that the insert below still runs.
		try {
			long total = FeedsDbManager.getInstance().getFeedsItemDao().queryBuilder()
					.where(FeedsItemBeanDao.Properties.Tab_id.eq(tabid), new DaoCondition[0]).count();

			if (total > 0) {
				// Number of oldest rows of this tab to delete before inserting the new ones
				long need_clear = total;
				if (clear) {
					if (tabid == 1)
						need_clear = 0;
				} else {
					need_clear = tabid != 11 ? 1000 : 10;
					need_clear = total - need_clear;
				}

				if (need_clear > 0) {
					List<FeedsItemBean> clearitems = FeedsDbManager.getInstance().getFeedsItemDao()
							.queryBuilder().where(FeedsItemBeanDao.Properties.Tab_id.eq(tabid), new DaoCondition[0])
							.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties.Update_time})
							.limit((int) need_clear).list();

					if (clearitems != null)
						FeedsDbManager.getInstance().getFeedsItemDao().deleteInTx(clearitems);
				}
			}
		} catch (Exception e) {
		}

		// The insert goes through the async session, so it may finish after this method returns;
		// its errors are swallowed.
		try {
			FeedsDbManager.getInstance().getAsyncSession()
					.insertOrReplaceInTx(FeedsItemBean.class, items);
		} catch (Exception e) {
		}
	}

	/**
	 * Handles type-1 replies. Without a HomeDataListener in the binding, the reply is dropped and
	 * no statistics are reported. The result code starts at 1, so a failed request or a missing
	 * body reports 1; otherwise it reports the server's code.
	 */
	private void handleTabListResponse(WUPRequestBase request, WUPResponseBase response, boolean success) {
		if (request == null)
			return;

		long now = System.currentTimeMillis();
		Object bindObj = request.getBindObject();

		int tabid = -1;
		int scene = -1;
		long requestTime = now;
		HomeDataListener callback = null;
		if (bindObj instanceof RequestBinding) {
			tabid = ((RequestBinding) bindObj).tabId;
			scene = ((RequestBinding) bindObj).scene;
			requestTime = ((RequestBinding) bindObj).requestTime;

			if (((RequestBinding) bindObj).callback instanceof HomeDataListener)
				callback = (HomeDataListener) ((RequestBinding) bindObj).callback;
		}

		if (callback == null)
			return;

		int resultCode = 1;
		boolean replied = false;

		if (success && response != null) {
			Object body = response.getResponseData("rsp");
			if (body instanceof GetHomepageFeedsTabListsRsp) {
				resultCode = ((GetHomepageFeedsTabListsRsp) body).resultCode;
				GetHomepageFeedsTabListsRsp rsp = (GetHomepageFeedsTabListsRsp) body;

				// A reply for a different tab than the one requested goes down the failure path,
				// even when its result code is 0.
				if (resultCode == 0 && tabid == rsp.tabId) {
					TabCacheStore.getInstance().setTabUpdateTime(tabid, now);

					ArrayList<HomeCard> items = FeedsConverter.toCards(rsp.items, tabid, now);

					// A top notice with a non-empty id is marked topFlag 1 and placed first,
					// before any server item.
					if (rsp.topNotice != null && rsp.topNotice.item != null) {
						HomeCard notice = FeedsConverter.toCard(rsp.topNotice.item, tabid, now);
						if (notice != null && !TextUtils.isEmpty(notice.id)) {
							notice.topFlag = 1;

							if (items == null)
								items = new ArrayList<HomeCard>();

							items.add(0, notice);
						}
					}

					// Cards with empty ids are removed before the seen filter, so they are never
					// recorded as seen. A full refresh resets the seen set instead of filtering,
					// and does not record the new cards.
					removeEmptyItems(items, tabid);
					if (rsp.fullRefresh)
						clearSeen(tabid);
					else
						filterSeen(items, tabid);

					// Packs bits: 1 full refresh, 2 more pages available, 4 notice flag. For
					// example, a full refresh that has more pages and no flagged notice gives 3.
					byte flag = (byte) ((rsp.fullRefresh ? 1 : 0)
							| (rsp.hasMore ? 2 : 0)
							| ((rsp.topNotice != null && rsp.topNotice.flag ? 4 : 0)));
					// Converted before the listener receives the list; the database write happens
					// only after the listener returns.
					ArrayList<HomeCard> dbItems = FeedsConverter.toStorableCards(items);
					callback.onDataLoaded(tabid, scene, items, rsp.extra, flag);

					saveFeedsToDb(tabid, rsp.fullRefresh, dbItems);

					replied = true;
					// The server's watched info replaces the cached and saved copy and is sent
					// with the next request for this tab. A null value deletes the file.
					putWatchedInfo(tabid, ((GetHomepageFeedsTabListsRsp) body).watchedInfo);

					FeedsStatReporter.getInstance().reportTabListSuccess(tabid, now - requestTime);
				} else {
					// The failure report includes whether the database still holds rows for the
					// tab.
					long cached = countByTab(tabid);
					FeedsStatReporter.getInstance().reportTabListFailure(tabid, now - requestTime, resultCode, cached > 0);
				}
			}
		} else {
			long cached = countByTab(tabid);
			FeedsStatReporter.getInstance().reportTabListFailure(tabid, now - requestTime, resultCode, cached > 0);
		}

		// Any path that did not deliver data reports the result code through onTabStateChanged.
		if (!replied)
			callback.onTabStateChanged(tabid, scene, resultCode);
	}

	private void saveFeedsFile(ArrayList<FeedItem> oItems) {
		// Empty or null input leaves any existing file untouched.
		if (oItems == null || oItems.size() == 0)
			return;

		String json = toJson(oItems);
		HomepageFiles.saveString(feedsFile(), json);
	}

	private void removeEmptyItems(ArrayList<HomeCard> items, int tabid) {
		if (items == null || items.size() == 0)
			return;

		// Modifies the caller's list in place through the iterator.
		Iterator<HomeCard> it = items.iterator();
		while (it.hasNext()) {
			HomeCard item = it.next();
			if (TextUtils.isEmpty(item.id))
				it.remove();
		}
	}

	private boolean containsSeen(String key, int tabid) {
		if (!seenIds.containsKey(tabid))
			return false;

		ArrayList list = seenIds.get(tabid);
		if (list != null) {
			return list.contains(key);
		}

		return false;
	}

	/**
	 * Never returns null. Empty or invalid JSON gives an empty list; a parse error partway keeps
	 * the items parsed before it.
	 */
	private ArrayList<FeedItem> parseFeeds(String json) {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		if (TextUtils.isEmpty(json))
			return items;

		try {
			JSONArray jray = new JSONArray(json);
			if (jray != null) {
				JSONObject jobj = null;
				for (int i = 0; i < jray.length(); i++) {
					jobj = jray.getJSONObject(i);
					if (jobj != null) {
						FeedItem item = new FeedItem();
						item.fromJson(jobj);
						items.add(item);
					}
				}
			}
		} catch (JSONException e) {
		}

		return items;
	}

	@Override
	public ArrayList<FeedItem> loadFeedsFromFile() {
		String json = HomepageFiles.loadFeedsJson();
		return parseFeeds(json);
	}

	@Override
	public ArrayList<WUPRequest> getPendingRequests() {
		ArrayList<WUPRequest> list = new ArrayList<WUPRequest>();

		WUPRequest request = buildCheckUpdateRequest();
		list.add(request);

		return list;
	}

	@Override
	public void clearData() {
		FeedsStatReporter.getInstance().clear();
	}

	@Override
	public ArrayList<FeedItem> getFeedsList() {
		// Uses the cached list when one is loaded; getFeeds(true) forces a reload.
		return getFeeds(false);
	}

	/**
	 * Returns 0 when the query fails, which the failure reports treat the same as having no cache.
	 */
	private long countByTab(int tabid) {
		long count = 0;
		try {
			count = FeedsDbManager.getInstance().getFeedsItemDao().queryBuilder()
					.where(FeedsItemBeanDao.Properties.Tab_id.eq(tabid), new DaoCondition[0]).count();
		} catch (Exception e) {
		}

		return count;
	}

	/**
	 * last_up_time and up_time are exclusive bounds on update time, and a value of 0 or less
	 * disables each bound. set gives oldest first, otherwise newest first, with ties ordered by
	 * _id. Returns null when no rows match or on an error before the list exists. Cards with empty
	 * or repeated ids are skipped. Each topFlag 1 card is inserted at index 0, so with top cards A
	 * then B in query order the result starts [B, A].
	 */
	@Override
	public ArrayList<HomeCard> queryFeeds(int tabid, int limit, long last_up_time, long up_time, boolean set) {
		ArrayList<HomeCard> cards = null;

		try {
			DaoQueryBuilder builder = FeedsDbManager.getInstance().getFeedsItemDao()
					.queryBuilder().where(FeedsItemBeanDao.Properties.Tab_id.eq(tabid), new DaoCondition[0]);
			if (limit > 0)
				builder = builder.limit(limit);

			if (last_up_time > 0)
				builder = builder.where(FeedsItemBeanDao.Properties.Update_time.gt(last_up_time), new DaoCondition[0]);

			if (up_time > 0)
				builder = builder.where(FeedsItemBeanDao.Properties.Update_time.lt(up_time), new DaoCondition[0]);

			List<FeedsItemBean> videos = null;
			if (set) {
				videos = builder
						.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties.Update_time})
						.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties._id}).list();
			} else {
				videos = builder.orderDesc(new DaoProperty[]{FeedsItemBeanDao.Properties.Update_time})
						.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties._id}).list();
			}

			if (videos == null || videos.size() <= 0)
				return null;

			cards = new ArrayList<HomeCard>();
			ArrayList<String> keys = new ArrayList<String>();
			for (FeedsItemBean card : videos) {
				if (!TextUtils.isEmpty(card.id) && !keys.contains(card.id)) {
					if (card.topFlag.intValue() == 1)
						cards.add(0, new HomeCard(card));
					else
						cards.add(new HomeCard(card));
					keys.add(card.id);
				}
			}
		} catch (Exception e) {
		}

		return cards;
	}

	/**
	 * Creates the tab's list on first use; the id is added only once.
	 */
	private void markSeen(String rid, int tabid) {
		boolean create = false;
		if (!seenIds.containsKey(tabid)) {
			create = true;
		}

		ArrayList list = null;
		if (create) {
			list = new ArrayList();
			seenIds.put(tabid, list);
		} else {
			list = (ArrayList) seenIds.get(tabid);
		}

		if (!list.contains(rid))
			list.add(rid);
	}

	/**
	 * A card is removed only when it is dedupable and already seen; every other card stays and is
	 * recorded. For example, with seen {a} and incoming [a (dedupable), b], the result is [b] and
	 * seen becomes {a, b}.
	 */
	private void filterSeen(ArrayList<HomeCard> items, int tabid) {
		if (items == null || items.size() == 0)
			return;

		Iterator<HomeCard> it = items.iterator();

		while (it.hasNext()) {
			HomeCard item = it.next();
			if (item.isDedupable() && containsSeen(item.id, tabid)) {
				it.remove();
			} else {
				markSeen(item.id, tabid);
			}
		}
	}

	private void clearSeen(int tabid) {
		// Empties the list but keeps the key, so markSeen reuses it.
		if (seenIds.containsKey(tabid))
			seenIds.get(tabid).clear();
	}

	@Override
	public JSONObject toJson(HomeCard card, boolean many) {
		return FeedsConverter.cardToJson(card, many);
	}

	@Override
	public Object decodeFeed(int tabid, byte[] buf) {
		return FeedsContentHelper.getInstance().decode(tabid, buf);
	}

	@Override
	public HomeCard parseFeedItem(JSONObject jobj, boolean many) {
		return FeedsConverter.cardFromJson(jobj, many);
	}

	@Override
	public String encodeFeed(HomeCard card) {
		return FeedsContentHelper.getInstance().encode(card);
	}

	@Override
	public ArrayList<HomeCard> loadMoreFeeds(HomeCard card, int tabid, long time) {
		return FeedsContentHelper.getInstance().loadMore(card, tabid, time);
	}

	private static File watchedInfoFile(int tabid) {
		// One file per tab, for example "3_watchinfo.dat" for tab 3.
		return new File(HomepageFiles.getDataDir(), tabid + "_watchinfo.dat");
	}

	/**
	 * A null or empty map deletes the file instead of writing an empty record. The pooled output
	 * stream is always returned in finally, and encode or write errors are swallowed.
	 */
	private static void saveWatchedInfo(int tabid, Map<Integer, HomepageFeedsWatchedInfo> info) {
		File file = watchedInfoFile(tabid);
		if (info == null || info.size() == 0) {
			file.delete();
		} else {
			FeedsWatchedInfoBytesHelper wrapper = new FeedsWatchedInfoBytesHelper(info);
			JceOutputStream oos = JceSynchronizedPool.getInstance().acquireout();
			try {
				oos.setServerEncoding("UTF-8");
				wrapper.writeTo(oos);
				
				FileUtils.save(file, oos.toByteArray());
				
			} catch (Exception e) {
			} finally {
				JceSynchronizedPool.getInstance().releaseOut(oos);
			}
		}
	}

	/**
	 * Loads from disk on a cache miss. A tab with no file caches null, so every later call reads
	 * the disk again. The lock is not held during the read, so two threads may both load, and the
	 * last put wins.
	 */
	public Map<Integer, HomepageFeedsWatchedInfo> getWatchedInfo(int tabid) {
		if (watchedInfoCache == null)
			return null;

		Object obj = null;
		synchronized (this) {
			obj = watchedInfoCache.get(tabid);
		}

		Map<Integer, HomepageFeedsWatchedInfo> info = (Map<Integer, HomepageFeedsWatchedInfo>) obj;
		if (info == null) {
			info = loadWatchedInfo(tabid);
			synchronized (this) {
				watchedInfoCache.put(tabid, info);
			}
		}

		return info;
	}

	/**
	 * Returns null when the file is absent or unreadable, or when memory runs out. An
	 * out-of-memory error is passed to OomHandler rather than rethrown, and the read buffer is
	 * released in every case.
	 */
	private static Map<Integer, HomepageFeedsWatchedInfo> loadWatchedInfo(int tabid) {
		FeedsWatchedInfoBytesHelper wrapper = null;

		File file = watchedInfoFile(tabid);
		if (file != null && file.exists()) {
			ByteBuffer buf = null;
			try {
				buf = FileUtils.read(file);
				JceInputStream ois = new JceInputStream(buf);
				ois.setServerEncoding("UTF-8");
				wrapper = new FeedsWatchedInfoBytesHelper();
				wrapper.readFrom(ois);
			} catch (Exception e) {
			} catch (OutOfMemoryError oom) {
				OomHandler.getInstance().handle(oom);
			} finally {
				if (buf != null)
					FileUtils.getInstance().releaseByteBuffer(buf);
			}
		}

		if (wrapper != null)
			return wrapper.infoMap;

		return null;
	}

	/**
	 * Memory is updated before disk; a null map clears both the cache entry and the file.
	 */
	public void putWatchedInfo(int tabid, Map<Integer, HomepageFeedsWatchedInfo> info) {
		synchronized (this) {
			watchedInfoCache.put(tabid, info);
		}

		saveWatchedInfo(tabid, info);
	}

	/**
	 * Sends the request on a background thread; the result comes later through the callback from
	 * handleFunPicResponse.
	 */
	public void fetchFunPic(final String picId, final FunPicCallback callback) {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				sendFunPicRequest(picId, callback);
			}
		});
	}

	/**
	 * When callback is null, sendFollowCircleRequest returns without sending anything.
	 */
	public void followCircle(final String qbId, final String circleId, final FollowCallback callback) {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				sendFollowCircleRequest(qbId, circleId, callback);
			}
		});
	}

	@Override
	public void fetchFeeds(final int tabid, final int scene, final int maxCount, final HomeDataListener callback) {
		if (callback == null)
			return;

		if (scene == 253)
			loadLocalFeeds(tabid, callback);
		else {
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					switch (scene) {
						case 1:
						case 2:
						case 255: {
							requestFeedsTabLists(tabid, scene, callback);
							break;
						}
						case 254: {
							queryDbFeeds(tabid, maxCount, (tabid == 4) || (tabid == 5), callback);
							break;
						}
					}
				}
			});
		}
	}

	/**
	 * Pending cards are used only while flag 8 is set in FeedDataManager. The flag is cleared only
	 * when at least one card belongs to this tab, so other tabs can still claim theirs.
	 */
	public void loadLocalFeeds(int tabid, HomeDataListener callback) {
		if (callback == null)
			return;

		ArrayList<HomeCard> cards = new ArrayList<HomeCard>();

		boolean found = false;
		ArrayList<HomeCard> local = null;
		if (FeedDataManager.getInstance().hasFlag((byte) 8)) {
			local = FeedDataManager.getInstance().getPendingCards();
			if (local != null) {
				for (HomeCard card : local) {
					if (card.tabId == tabid) {
						found = true;
						cards.add(card);
					}
				}
			}

			if (found) {
				FeedDataManager.getInstance().clearFlag((byte) 8);
			}
		}

		if (cards.size() > 0)
			callback.onDataLoaded(tabid, 253, cards, null, (byte) 0);
		else
			callback.onTabStateChanged(tabid, 253, 9998);
	}

	/**
	 * Runs the query asynchronously and delivers through the subscriber. The dedupe and top-card
	 * rules match queryFeeds. An empty result, a failed query and a build error all report 9998
	 * for scene 254.
	 */
	protected void queryDbFeeds(final int tabid, int count, boolean set, final HomeDataListener callback) {
		if (callback == null)
			return;

		try {
			DaoQueryBuilder builder = FeedsDbManager.getInstance().getFeedsItemDao()
					.queryBuilder().where(FeedsItemBeanDao.Properties.Tab_id.eq(tabid), new DaoCondition[0]);
			if (count > 0)
				builder = builder.limit(count);

			if (set)
				builder = builder.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties.Update_time})
						.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties._id});
			else
				builder = builder.orderDesc(new DaoProperty[]{FeedsItemBeanDao.Properties.Update_time})
						.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties._id});

			FeedsDbManager.getInstance().getAsyncSession().queryList(builder.build())
					.subscribe(new ResultSubscriber<List<FeedsItemBean>>() {
						@Override
						protected void onResult(ResultSource<List<FeedsItemBean>> task) {
							List<FeedsItemBean> items = task.getResult();
							if (items != null && items.size() > 0) {
								ArrayList cards = new ArrayList<HomeCard>();
								ArrayList<String> keys = new ArrayList<String>();
								for (FeedsItemBean card : items) {
									if (!TextUtils.isEmpty(card.id) && !keys.contains(card.id)) {
										if (card.topFlag.intValue() == 1)
											cards.add(0, new HomeCard(card));
										else
											cards.add(new HomeCard(card));
										keys.add(card.id);
									}
								}
								callback.onDataLoaded(tabid, 254, cards,
										null, (byte) 0);
							} else {
								callback.onTabStateChanged(tabid, 254, 9998);
							}
						}

						@Override
						protected void onFailure(ResultSource<List<FeedsItemBean>> task) {
							callback.onTabStateChanged(tabid, 254, 9998);
						}
					});
		} catch (Exception e) {
			callback.onTabStateChanged(tabid, 254, 9998);
		}
	}

	@Override
	public void refreshCache(boolean cached) {
		ArrayList<FeedItem> feeds = getFeeds(true);
		FeedDataManager.getInstance().setFeedItems(feeds);
	}

	/**
	 * With get set, the cached list is cleared in place before reloading. Callers holding the list
	 * from an earlier call therefore see it emptied, while the reload assigns a new list.
	 */
	protected ArrayList<FeedItem> getFeeds(boolean get) {
		if (get && cachedFeeds != null) {
			cachedFeeds.clear();
		}

		if ((cachedFeeds == null) || (cachedFeeds.size() == 0))
			cachedFeeds = loadFeedsFromFile();

		return cachedFeeds;
	}

	@Override
	public boolean isSpecialTabId(String str) {
		return TextUtils.equals(str, "366467");
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	/**
	 * Scene 255 is sent as request type 1, and other scenes are sent unchanged. The binding
	 * carries tab, scene, start time and callback, which handleTabListResponse reads back. Type 1
	 * routes the reply to that handler, and retry is off, so a failure reaches the listener once.
	 */
	protected void requestFeedsTabLists(int tabid, int scene, HomeDataListener callback) {
		GetHomepageFeedsTabListsReq req = new GetHomepageFeedsTabListsReq();
		req.homepageInfo = HomePageDataManager.getInstance().getHomepageInfo(tabid == 4);
		req.accountInfo = AccountManager.getInstance().getCurrentAccount();
		req.tabId = tabid;
		req.requestType = (scene == 255 ? 1 : scene);

		req.clientId = GuidUtils.getInstance().getClientId();
		req.clientInfo = ClientInfoUtils.getClientInfo();
		// The watched info for this tab, from cache or disk, travels with every tab list request.
		req.watchedInfo = getWatchedInfo(tabid);
		req.extraInfo = HomePageDataManager.getInstance().getExtraInfo();
		req.screenSize = FeedStats.getWidth() + "*" + FeedStats.getHeight();
		req.option = 0;

		RequestBinding binding = new RequestBinding();
		binding.scene = scene;
		binding.tabId = tabid;
		binding.requestTime = System.currentTimeMillis();
		binding.callback = callback;

		WUPRequest request = new WUPRequest();
		request.setServerName("FeedsHomepage");
		request.setFuncName("getFeedsTabLists");
		request.put("req", req);
		request.setRequestCallBack(this);
		request.setType((byte) 1);
		request.setBindObject(binding);
		request.setNeedRetry(false);
		request.setPriority(Task.Priority.HIGH);
		request.setTag("feeds");

		request.setClassLoader(getClass().getClassLoader());

		WUPTaskProxy.send(request);
	}

	public WUPRequest buildCheckUpdateRequest() {
		// Sends the stored tab version. The binding holds only the start time, since replies go to
		// the registered listeners rather than a per-request callback.
		CheckHomepageFeedsTabUpdateReq request = new CheckHomepageFeedsTabUpdateReq();
		request.version = TabCacheStore.getInstance().getVersion();
		request.clientId = GuidUtils.getInstance().getClientId();
		request.clientInfo = ClientInfoUtils.getClientInfo();

		RequestBinding binding = new RequestBinding();
		binding.requestTime = System.currentTimeMillis();

		WUPRequest req = new WUPRequest();
		req.setServerName("FeedsHomepage");
		req.setFuncName("checkFeedsTabUpdate");
		req.put("req", request);
		req.setRequestCallBack(this);
		req.setType((byte) 2);
		req.setBindObject(binding);

		req.setClassLoader(getClass().getClassLoader());

		return req;
	}

	/**
	 * Listeners run while this object's monitor is held.
	 */
	protected void notifyFeedsChanged(int tabid, List<FeedItem> list, boolean changed) {
		synchronized (this) {
			Iterator<FeedDataListener> it = listeners.iterator();
			while (it.hasNext()) {
				it.next().onFeedsUpdated(tabid, list, changed);
			}
		}
	}

	protected void notifyFeedsCleared(int tabid) {
		synchronized (this) {
			Iterator<FeedDataListener> it = listeners.iterator();
			while (it.hasNext()) {
				it.next().onUpdateFailed(tabid);
			}
		}
	}

	/**
	 * Unknown types are ignored. Each handler gets a null response and false, which drives it to
	 * its failure path.
	 */
	@Override
	public void onWUPTaskFail(WUPRequestBase req) throws RemoteException {
		if (req == null)
			return;

		switch (req.getType()) {
			case 1: {
				handleTabListResponse(req, null, false);
				break;
			}
			case 2: {
				handleUpdateCheckResponse(req, null, false);
				break;
			}
			case 3: {
				handleFunPicResponse(req, null, false);
				break;
			}
			case 4: {
				handleFollowCircleResponse(req, null, false);
				break;
			}
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rep) throws RemoteException {
		// A success with a null response returns here, before any handler runs, so no callback
		// fires.
		if ((req == null) || (rep == null))
			return;

		switch (req.getType()) {
			case 1: {
				handleTabListResponse(req, rep, true);
				break;
			}
			case 2: {
				handleUpdateCheckResponse(req, rep, true);
				break;
			}
			case 3: {
				handleFunPicResponse(req, rep, true);
				break;
			}
			case 4: {
				handleFollowCircleResponse(req, rep, true);
				break;
			}
		}
	}

	/**
	 * A matching version notifies listeners with a null list and changed false. A new version with
	 * a non-empty tab list stores the version, saves the file, reloads the cache and notifies
	 * listeners with the new list. A new version with no tabs keeps the old version and notifies
	 * nobody, yet still counts as handled. The setting is applied only when the version differs. A
	 * missing or unexpected body calls onUpdateFailed for tab 1.
	 */
	private void handleUpdateCheckResponse(WUPRequestBase req, WUPResponseBase rep, boolean replied) {
		if (req == null)
			return;

		long now = System.currentTimeMillis();
		long requestTime = now;
		Object bindObj = req.getBindObject();
		if (bindObj instanceof RequestBinding) {
			requestTime = ((RequestBinding) bindObj).requestTime;
		}

		boolean handled = false;
		if (replied && rep != null) {
			Object body = rep.getResponseData("rsp");
			if (body instanceof CheckHomepageFeedsTabUpdateRsp) {
				handled = true;
				if (TextUtils.equals(TabCacheStore.getInstance().getVersion(), ((CheckHomepageFeedsTabUpdateRsp) body).version)) {
					notifyFeedsChanged(1, null, false);
				} else {
					ArrayList<FeedItem> items = FeedsConverter.toFeedItems(((CheckHomepageFeedsTabUpdateRsp) body).tabs);
					if ((items != null) && (items.size() > 0)) {
						TabCacheStore.getInstance().setVersion(((CheckHomepageFeedsTabUpdateRsp) body).version);

						saveFeedsFile(items);
						refreshCache(true);
						notifyFeedsChanged(1, items, true);
					}
					if (((CheckHomepageFeedsTabUpdateRsp) body).setting != null) {
						HomePageDataManager.getInstance().updateSetting(((CheckHomepageFeedsTabUpdateRsp) body).setting.key, ((CheckHomepageFeedsTabUpdateRsp) body).setting.value);
					}
				}
			}
		}

		if (!handled) {
			notifyFeedsCleared(1);
			FeedsStatReporter.getInstance().reportUpdateCheck(false, now - requestTime);
		} else {
			FeedsStatReporter.getInstance().reportUpdateCheck(true, now - requestTime);
		}
	}

	/**
	 * Success needs a FunPicRsp with a non-null picture list. A FunPicRsp with null pictures
	 * counts as handled, so neither callback method fires. Any other outcome calls onFunPicFailed.
	 */
	private void handleFunPicResponse(WUPRequestBase req, WUPResponseBase rep, boolean replied) {
		if (req == null)
			return;

		long now = System.currentTimeMillis();
		long requestTime = now;
		Object bindObj = req.getBindObject();
		FunPicCallback callback = null;
		String lId = null;
		if (bindObj instanceof RequestBinding) {
			requestTime = ((RequestBinding) bindObj).requestTime;
			if (((RequestBinding) bindObj).callback instanceof FunPicCallback) {
				callback = (FunPicCallback) ((RequestBinding) bindObj).callback;
			}

			lId = ((RequestBinding) bindObj).key;
		}

		boolean handled = false;
		if (replied && rep != null) {
			Object body = rep.getResponseData("rsp");
			if (body instanceof FunPicRsp) {
				handled = true;

				FunPicRsp rsp = (FunPicRsp) body;
				if ((rsp != null) && (rsp.pics != null)) {
					if (callback != null) {
						callback.onFunPicSuccess(lId, rsp.pics);
					}
				}
			}
		}

		if ((!handled) && (callback != null)) {
			callback.onFunPicFailed(lId);
		}
	}

	private void sendFunPicRequest(String rid, FunPicCallback callback) {
		FunPicReq request = new FunPicReq();
		request.id = rid;

		RequestBinding binding = new RequestBinding();
		// The picture id is stored as the key so the handler can return it to the callback as lid.
		binding.key = rid;
		binding.requestTime = System.currentTimeMillis();
		binding.callback = callback;

		WUPRequest req = new WUPRequest();
		req.setServerName("FeedsVideo");
		req.setFuncName("getFunPic");
		req.put("req", request);
		req.setRequestCallBack(this);
		req.setType((byte) 3);
		req.setBindObject(binding);

		req.setClassLoader(getClass().getClassLoader());

		WUPTaskProxy.send(req);
	}

	/**
	 * The body is read under "stRsp", matching the "stReq" key used when sending. Without a usable
	 * body, the callback gets -1 and an empty message.
	 */
	private void handleFollowCircleResponse(WUPRequestBase request, WUPResponseBase response, boolean replied) {
		if (request == null)
			return;

		long now = System.currentTimeMillis();
		Object bindObj = request.getBindObject();
		long requestTime = now;
		FollowCallback callback = null;
		String arg = null;
		if (bindObj instanceof RequestBinding) {
			requestTime = ((RequestBinding) bindObj).requestTime;
			if (((RequestBinding) bindObj).callback instanceof FollowCallback) {
				callback = (FollowCallback) ((RequestBinding) bindObj).callback;
			}

			arg = ((RequestBinding) bindObj).key;
		}

		boolean handled = false;
		if (replied && response != null) {
			Object body = response.getResponseData("stRsp");
			if (body instanceof FollowCircleByQBIdRsp) {
				handled = true;

				FollowCircleByQBIdRsp rsp = (FollowCircleByQBIdRsp) body;
				if ((rsp != null) && (callback != null)) {
					callback.onFollowResult(rsp.result, rsp.message);
				}
			}
		}

		if ((!handled) && (callback != null)) {
			callback.onFollowResult(-1, "");
		}
	}

	private void sendFollowCircleRequest(String qbId, String circleId, FollowCallback callback) {
		// No request is sent without a callback, because the result would have nowhere to go.
		if (callback == null)
			return;

		RequestBinding binding = new RequestBinding();
		binding.requestTime = System.currentTimeMillis();
		binding.callback = callback;

		FollowCircleByQBIdReq request = new FollowCircleByQBIdReq();
		request.qbId = qbId;
		request.circleId = circleId;
		request.type = 0;

		WUPRequest req = new WUPRequest();
		req.setServerName("circle");
		req.setFuncName("followCircleByQBId");
		req.put("stReq", request);
		req.setRequestCallBack(this);
		req.setType((byte) 4);
		req.setNeedRetry(false);
		req.setBindObject(binding);

		req.setClassLoader(getClass().getClassLoader());

		WUPTaskProxy.send(req);
	}

	/**
	 * Fields in use differ by request type: tabId and scene for type 1, key for type 3, and
	 * callback for every type except the update check. requestTime is set on all four.
	 */
	private class RequestBinding {
		public long requestTime;
		public Object callback;
		public String key;
		public int tabId;
		public int scene;
	}
}
