/*
 * Holder for one row of the feeds_item table; its field order matches the DAO's column indexes 0
 * to 15, and a null _id is left out of the insert values.
 */
package com.tencent.mtt.browser.homepage.data.db;

/**
 * One stored feeds card, a row of the feeds table (see FeedsItemBeanDao).
 */
public class FeedsItemBean {
	public Long _id;
	public String id;
	public Integer tabId;
	public Integer cardType;
	public String title;
	public String url;
	public byte[] content;
	public Long publishTime;
	public Long updateTime;
	/**
	 * topFlag, stickType and dedup start at 0 for new beans, but readEntity sets them to null when
	 * the column is NULL.
	 */
	public Integer topFlag = 0;
	public Integer sortOrder;
	public Integer groupId;
	public Integer stickType = 0;
	public Integer dedup = 0;
	public String imageUrls;
	public String extra;

	public FeedsItemBean() {
	}

	/**
	 * Shallow copy: content refers to the same byte array as the source.
	 */
	public FeedsItemBean(FeedsItemBean other) {
		_id = other._id;
		id = other.id;
		tabId = other.tabId;
		cardType = other.cardType;
		title = other.title;
		url = other.url;
		content = other.content;
		publishTime = other.publishTime;
		updateTime = other.updateTime;
		topFlag = other.topFlag;
		sortOrder = other.sortOrder;
		groupId = other.groupId;
		stickType = other.stickType;
		dedup = other.dedup;
		imageUrls = other.imageUrls;
		extra = other.extra;
	}
}
