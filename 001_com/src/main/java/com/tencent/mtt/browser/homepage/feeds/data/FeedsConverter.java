/*
 * Maps server feed items onto FeedsItemBean rows wrapped in HomeCard, stamped with the caller's
 * time and their position in the reply. It also copies cards for storing, maps tab infos to
 * FeedItems, and converts cards to and from JSON. cardToJson and cardFromJson share key names, and
 * the payload goes through FeedsContentHelper's encode and decodeText only when many is set.
 */
package com.tencent.mtt.browser.homepage.feeds.data;

import android.text.TextUtils;

import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsTabInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server items into cards, cards into rows to store, and cards to and from JSON.
 */
public class FeedsConverter {
	/**
	 * Returns null for a null list. Every card of one reply gets the reply's time, so the stored
	 * order of a reply is its insert order.
	 */
	public static ArrayList<HomeCard> toCards(ArrayList<HomepageFeedsItemData> items, int tabId, long now) {
		if (items == null)
			return null;
		ArrayList<HomeCard> cards = new ArrayList<HomeCard>();
		for (int i = 0; i < items.size(); i++) {
			HomeCard card = toCard(items.get(i), tabId, now);
			// sortOrder is the index in the server list, not in the result, so a null item leaves
			// a gap: for [a, null, b] the cards get orders 0 and 2.
			if (card != null) {
				card.sortOrder = i;
				cards.add(card);
			}
		}
		return cards;
	}

	public static HomeCard toCard(HomepageFeedsItemData item, int tabId, long now) {
		if (item == null)
			return null;
		// Only these fields are set; groupId, stickType, dedup and imageUrls stay at the bean's
		// defaults.
		FeedsItemBean card = new FeedsItemBean();
		card.id = item.itemId;
		card.tabId = tabId;
		card.cardType = item.uiType;
		card.title = item.title;
		card.url = item.url;
		card.content = item.uiData;
		card.publishTime = now;
		card.updateTime = now;
		card.topFlag = 0;
		return new HomeCard(card);
	}

	/**
	 * Copies of the cards to store, without the ones that have no id.
	 */
	public static ArrayList<HomeCard> toStorableCards(ArrayList<HomeCard> cards) {
		ArrayList<HomeCard> list = new ArrayList<HomeCard>();
		if (cards != null) {
			for (HomeCard card : cards) {
				if (card != null && !TextUtils.isEmpty(card.id)) {
					HomeCard copy = new HomeCard(card);
					// The copy drops _id, so it carries no row key from the card it was made from,
					// while the original card keeps its own.
					copy._id = null;
					list.add(copy);
				}
			}
		}
		return list;
	}

	public static ArrayList<FeedItem> toFeedItems(ArrayList<HomepageFeedsTabInfo> tabs) {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		if (tabs != null) {
			for (HomepageFeedsTabInfo tab : tabs) {
				// Null tabs are skipped, so the result can be shorter than the input.
				if (tab == null)
					continue;
				FeedItem item = new FeedItem();
				item.id = tab.tabId;
				item.title = tab.title;
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * With many set the payload is included, as Base64.
	 */
	public static JSONObject cardToJson(HomeCard card, boolean many) {
		if (card == null)
			return null;
		try {
			JSONObject jobj = new JSONObject();
			// org.json omits a key whose value is null, so null fields of the card are absent from
			// the object; cardFromJson tests has() and restores them as null.
			jobj.put("id", card.id);
			jobj.put("tabId", card.tabId);
			jobj.put("type", card.cardType);
			jobj.put("title", card.title);
			jobj.put("url", card.url);
			jobj.put("time", card.publishTime);
			jobj.put("top", card.topFlag);
			jobj.put("order", card.sortOrder);
			jobj.put("group", card.groupId);
			jobj.put("stick", card.stickType);
			jobj.put("dedup", card.dedup);
			jobj.put("images", card.imageUrls);
			// Without many there is no "content" key. encode gives "" for a card without a
			// payload, and decodeText turns "" back into null, so a missing payload round-trips as
			// null.
			if (many)
				jobj.put("content", FeedsContentHelper.getInstance().encode(card));
			return jobj;
		} catch (JSONException e) {
			return null;
		}
	}

	public static HomeCard cardFromJson(JSONObject jobj, boolean many) {
		if (jobj == null)
			return null;
		FeedsItemBean card = new FeedsItemBean();
		card.id = jobj.optString("id", null);
		// has() keeps absence apart from zero: a missing "tabId" stays null, while {"tabId":0}
		// gives 0.
		card.tabId = jobj.has("tabId") ? jobj.optInt("tabId") : null;
		card.cardType = jobj.has("type") ? jobj.optInt("type") : null;
		card.title = jobj.optString("title", null);
		card.url = jobj.optString("url", null);
		card.publishTime = jobj.has("time") ? jobj.optLong("time") : null;
		// updateTime is not written to JSON, so it comes back equal to the publish time, or null
		// with it.
		card.updateTime = card.publishTime;
		// top, stick and dedup fall back to 0 when absent, unlike the nullable fields around them.
		card.topFlag = jobj.optInt("top", 0);
		card.sortOrder = jobj.has("order") ? jobj.optInt("order") : null;
		card.groupId = jobj.has("group") ? jobj.optInt("group") : null;
		card.stickType = jobj.optInt("stick", 0);
		card.dedup = jobj.optInt("dedup", 0);
		card.imageUrls = jobj.optString("images", null);
		if (many)
			card.content = FeedsContentHelper.getInstance().decodeText(jobj.optString("content", null));
		return new HomeCard(card);
	}
}
