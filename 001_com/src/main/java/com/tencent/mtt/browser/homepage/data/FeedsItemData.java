package com.tencent.mtt.browser.homepage.data;

import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsContentHelper;

import java.util.ArrayList;

/**
 * A feeds card as the cards bind it: the stored row, its decoded UI payload, its place in the
 * list and the stat values its clicks report.
 */
public class FeedsItemData extends FeedsItemBean {
	public int position;
	public int channelId;
	public String itemId;
	public String feedsId;
	public int reportType;
	public int nodeType;
	public int statType;
	public String statKey;
	public String statInfo;
	public String source;
	public String sourceTag;
	public String categoryId;
	public Integer resourceType;
	public String resourceId;
	public long exposureTimeStamp;
	public byte upOrDown;
	public byte likeState;
	public int openType;
	public boolean hasDivider = false;
	public ArrayList<String> tags;
	protected Object uiData = null;
	private boolean read = false;
	private boolean selected = false;

	public FeedsItemData() {
	}

	public FeedsItemData(FeedsItemBean bean) {
		super(bean);
		itemId = bean.id;
		feedsId = bean.id;
		resourceId = bean.id;
		if (bean.tabId != null)
			channelId = bean.tabId.intValue();
		resourceType = bean.cardType;
		if (bean instanceof FeedsItemData)
			uiData = ((FeedsItemData) bean).uiData;
	}

	/**
	 * Decodes the UI payload (HomepageFeedsUI{cardType}) once.
	 */
	public void prepare() {
		if (uiData == null && content != null && cardType != null)
			uiData = FeedsContentHelper.getInstance().decode(cardType.intValue(), content);
	}

	public Object getUiData() {
		prepare();
		return uiData;
	}

	public void setUiData(Object ui) {
		uiData = ui;
	}

	public boolean isRead() {
		return read;
	}

	/**
	 * A clicked item is shown as read.
	 */
	public void setClicked(boolean clicked) {
		read = clicked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public int getOpenType() {
		return openType;
	}
}
