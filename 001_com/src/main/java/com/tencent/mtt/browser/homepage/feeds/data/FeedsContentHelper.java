package com.tencent.mtt.browser.homepage.feeds.data;

import android.text.TextUtils;
import android.util.Base64;

import com.taf.JceInputStream;
import com.taf.JceStruct;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.db.FeedsDbManager;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.data.db.FeedsItemBeanDao;
import com.tencent.mtt.common.dao.DaoProperty;
import com.tencent.mtt.common.dao.query.DaoCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI payload of a card: JCE bytes of the struct HomepageFeedsUI{type}, decoded by card type;
 * and the cards of a group, stored as rows with the group's id.
 */
public class FeedsContentHelper {
	private static final String UI_PACKAGE = "com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI";
	private static final FeedsContentHelper sInstance = new FeedsContentHelper();

	public static FeedsContentHelper getInstance() {
		return sInstance;
	}

	/**
	 * Returns null for an empty payload, a type without a UI struct, or bytes that do not decode.
	 */
	public Object decode(int type, byte[] buf) {
		if (buf == null || buf.length == 0)
			return null;
		try {
			JceStruct ui = (JceStruct) Class.forName(UI_PACKAGE + type).getDeclaredConstructor().newInstance();
			JceInputStream in = new JceInputStream(buf);
			in.setServerEncoding("UTF-8");
			ui.readFrom(in);
			return ui;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The payload as Base64 text, "" without one.
	 */
	public String encode(HomeCard card) {
		if (card == null || card.content == null)
			return "";
		return Base64.encodeToString(card.content, Base64.NO_WRAP);
	}

	public byte[] decodeText(String text) {
		if (TextUtils.isEmpty(text))
			return null;
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The stored cards of group groupId in the card's tab, other than the card itself, published
	 * no later than time (0 for any), in their order.
	 */
	public ArrayList<HomeCard> loadMore(HomeCard card, int groupId, long time) {
		ArrayList<HomeCard> cards = new ArrayList<HomeCard>();
		if (card == null)
			return cards;
		try {
			List<FeedsItemBean> rows = FeedsDbManager.getInstance().getFeedsItemDao().queryBuilder()
					.where(FeedsItemBeanDao.Properties.Group_id.eq(groupId),
							FeedsItemBeanDao.Properties.Tab_id.eq(card.tabId == null ? 0 : card.tabId))
					.orderAsc(new DaoProperty[]{FeedsItemBeanDao.Properties.Sort_order, FeedsItemBeanDao.Properties._id})
					.list();
			ArrayList<String> keys = new ArrayList<String>();
			for (FeedsItemBean row : rows) {
				if (TextUtils.isEmpty(row.id) || TextUtils.equals(row.id, card.id) || keys.contains(row.id))
					continue;
				if (time > 0 && row.publishTime != null && row.publishTime.longValue() > time)
					continue;
				keys.add(row.id);
				cards.add(new HomeCard(row));
			}
		} catch (Exception e) {
		}
		return cards;
	}
}
