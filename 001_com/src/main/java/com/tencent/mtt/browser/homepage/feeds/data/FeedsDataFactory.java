package com.tencent.mtt.browser.homepage.feeds.data;

import android.os.IBinder;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.homepage.data.DataCallback;
import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.HomeDataListener;
import com.tencent.mtt.browser.homepage.data.HomeFeedsDataSource;
import com.tencent.mtt.browser.homepage.data.TabInfo;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsGetOrReportDataReq;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * The built-in feeds data, used when the feeds plug-in is not loaded: the tabs and cards of
 * FeedsDataStore, handed out as FeedsItemData. Also sends subscriptions to a feeds source.
 */
public class FeedsDataFactory implements HomeFeedsDataSource, IWUPRequestCallBack {
	/** Business id of a subscription sent through getOrReportDataByBusinessId. */
	public static final int BUSINESS_SUBSCRIBE = 3;

	public interface FeedsCallback {
		/**
		 * resultCode 1 is success; message is shown on failure.
		 */
		void onResult(int resultCode, String message);
	}

	private static FeedsDataFactory sInstance = null;
	private boolean autoRefresh = false;

	public static synchronized FeedsDataFactory getInstance() {
		if (sInstance == null)
			sInstance = new FeedsDataFactory();
		return sInstance;
	}

	public static HomeFeedsDataSource getDefault() {
		return getInstance();
	}

	@Override
	public void setAutoRefresh(boolean auto) {
		autoRefresh = auto;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * The built-in data source never marks a plug-in bad.
	 */
	@Override
	public boolean isBadPlugin(String url) {
		return false;
	}

	private static ArrayList<TabInfo> toTabs(ArrayList<FeedItem> feeds) {
		ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
		if (feeds != null) {
			for (FeedItem item : feeds)
				tabs.add(new TabInfo(item));
		}
		return tabs;
	}

	@Override
	public ArrayList<TabInfo> getTabList() {
		return toTabs(FeedsDataStore.getInstance().getFeedsList());
	}

	@Override
	public ArrayList<TabInfo> getTabListCache() {
		return toTabs(FeedsDataStore.getInstance().loadFeedsFromFile());
	}

	/**
	 * None: the built-in data's own requests (the tab update check) are FeedsDataStore's, which
	 * the home page sends at boot with its other requests.
	 */
	@Override
	public ArrayList<WUPRequest> getRequests() {
		return new ArrayList<WUPRequest>();
	}

	@Override
	public FeedsItemData parseItem(JSONObject obj, boolean isCached) {
		return FeedsDataStore.getInstance().parseFeedItem(obj, isCached);
	}

	@Override
	public Object decodeData(int tabId, byte[] data) {
		return FeedsDataStore.getInstance().decodeFeed(tabId, data);
	}

	private static ArrayList<FeedsItemData> toItems(ArrayList<HomeCard> cards) {
		ArrayList<FeedsItemData> items = new ArrayList<FeedsItemData>();
		if (cards != null) {
			for (int i = 0; i < cards.size(); i++) {
				FeedsItemData item = cards.get(i);
				item.position = i;
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Stored items of the tab between the two times (0 for no bound); isForward gives the oldest
	 * first.
	 */
	@Override
	public ArrayList<FeedsItemData> getItems(int tabId, int count, long timeStamp, long timeStampNext, boolean isForward) {
		return toItems(FeedsDataStore.getInstance().queryFeeds(tabId, count, timeStamp, timeStampNext, isForward));
	}

	@Override
	public ArrayList<FeedsItemData> getItemsAfter(FeedsItemData item, int count, long timeStamp) {
		if (item == null || item.groupId == null)
			return new ArrayList<FeedsItemData>();
		ArrayList<FeedsItemData> items = toItems(FeedsDataStore.getInstance().loadMoreFeeds(item instanceof HomeCard ? (HomeCard) item : new HomeCard(item), item.groupId, timeStamp));
		while (count > 0 && items.size() > count)
			items.remove(items.size() - 1);
		return items;
	}

	@Override
	public String serializeItem(FeedsItemData item) {
		return FeedsDataStore.getInstance().encodeFeed(item instanceof HomeCard ? (HomeCard) item : new HomeCard(item));
	}

	@Override
	public JSONObject toJson(FeedsItemData item, boolean cache) {
		return FeedsDataStore.getInstance().toJson(item instanceof HomeCard ? (HomeCard) item : new HomeCard(item), cache);
	}

	/**
	 * direction is the scene of FeedsDataStore.fetchFeeds: 1, 2 and 255 ask the server, 253 takes
	 * the cards kept in memory and 254 the stored ones. Results and failures come back through
	 * callback with the same direction.
	 */
	@Override
	public void loadItems(int tabId, int requestCount, final int direction, final DataCallback callback) {
		FeedsDataStore.getInstance().fetchFeeds(tabId, direction, requestCount, new HomeDataListener() {
			@Override
			public void onDataLoaded(int tab, int scene, ArrayList<HomeCard> cards, Map<String, String> extra, byte flags) {
				if (callback != null)
					callback.onDataLoaded(tab, direction, toItems(cards), extra, flags);
			}

			@Override
			public void onTabStateChanged(int tab, int state, int option) {
				if (callback != null)
					callback.onStatus(state, option, direction);
			}
		});
	}

	@Override
	public void clear() {
		FeedsDataStore.getInstance().clearData();
	}

	/**
	 * Subscribes the account to a feeds source; callback hears the server's code, or 0 when the
	 * request failed.
	 */
	public void subscribe(AccountInfo accountInfo, String sourceId, FeedsCallback callback) {
		JSONObject data = new JSONObject();
		try {
			data.put("qbId", accountInfo == null ? "" : accountInfo.qbId);
			data.put("id", sourceId);
		} catch (Exception e) {
		}
		HomepageFeedsGetOrReportDataReq request = new HomepageFeedsGetOrReportDataReq();
		request.businessId = BUSINESS_SUBSCRIBE;
		request.guid = WupConfig.getInstance().getGuid();
		request.data = data.toString();
		WUPRequest req = new WUPRequest();
		req.setServerName("FeedsHomepage");
		req.setFuncName("getOrReportDataByBusinessId");
		req.put("req", request);
		req.setRequestCallBack(this);
		req.setBindObject(callback);
		req.setClassLoader(getClass().getClassLoader());
		WUPTaskProxy.send(req);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		if (request != null && request.getBindObject() instanceof FeedsCallback) {
			Integer code = response == null ? null : response.getReturnCode();
			Object msg = response == null ? null : response.getResponseData("msg");
			((FeedsCallback) request.getBindObject()).onResult(code == null ? 0 : code.intValue(), msg instanceof String ? (String) msg : "");
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		if (request != null && request.getBindObject() instanceof FeedsCallback)
			((FeedsCallback) request.getBindObject()).onResult(0, "");
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
