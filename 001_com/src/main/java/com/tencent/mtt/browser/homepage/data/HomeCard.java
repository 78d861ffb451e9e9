package com.tencent.mtt.browser.homepage.data;

import android.text.TextUtils;

import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;

import java.util.ArrayList;

/**
 * One feeds card of a tab list: the item plus what the list needs to place it (dedup key, images
 * to prefetch, stick type).
 */
public class HomeCard extends FeedsItemData {
	public String key;

	public HomeCard() {
	}

	public HomeCard(FeedsItemBean bean) {
		super(bean);
		key = bean.id;
	}

	/**
	 * Image urls are stored one a line.
	 */
	public ArrayList<String> getImageUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		if (!TextUtils.isEmpty(imageUrls)) {
			for (String url : imageUrls.split("\n")) {
				if (!TextUtils.isEmpty(url))
					urls.add(url);
			}
		}
		return urls;
	}

	public void setImageUrls(ArrayList<String> urls) {
		imageUrls = urls == null ? null : TextUtils.join("\n", urls);
	}

	public int getStickType() {
		return stickType == null ? 0 : stickType.intValue();
	}

	/**
	 * Dedupable cards are dropped when a later reply or group repeats their id.
	 */
	public boolean isDedupable() {
		return dedup != null && dedup.intValue() != 0;
	}

	public boolean needsDedup() {
		return isDedupable();
	}
}
