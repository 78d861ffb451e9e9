package com.tencent.mtt.browser.share.export.core;

import com.tencent.mtt.browser.share.ShareItem;

import java.util.ArrayList;
import java.util.List;

/** The items of the last share received from another device, which the file list shows. */
public class ShareListManager {
	private static ShareListManager sInstance;
	private final ArrayList<ShareItem> list = new ArrayList<ShareItem>();

	public static synchronized ShareListManager getInstance() {
		if (sInstance == null) {
			sInstance = new ShareListManager();
		}
		return sInstance;
	}

	public synchronized void setList(List<ShareItem> items) {
		list.clear();
		if (items != null) {
			list.addAll(items);
		}
	}

	public synchronized List<ShareItem> getList() {
		return new ArrayList<ShareItem>(list);
	}
}
