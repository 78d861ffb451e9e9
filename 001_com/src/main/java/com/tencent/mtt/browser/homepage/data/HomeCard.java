package com.tencent.mtt.browser.homepage.data;

import android.text.TextUtils;

import com.tencent.mtt.browser.homepage.data.db.FeedsItemBean;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsContentHelper;

import java.util.ArrayList;

/**
 * One feeds card: the stored row plus what the list needs to show it. The card's UI payload is
 * kept as JCE bytes in content and decoded by prepare.
 */
public class HomeCard extends FeedsItemBean {
	public String key;
	public boolean hasDivider = false;
	protected Object uiData = null;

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

	/**
	 * Decodes the UI payload once.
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
}
