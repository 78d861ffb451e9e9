package com.tencent.mtt.browser.homepage;

import java.io.File;

/**
 * The points data of the account badge: images of point items are fetched one by one.
 */
public class PointDataManager {
	/**
	 * The fetch of one point item's image into its cache file.
	 */
	public static class FetchImageTask {
		public final String url;
		public final File target;

		public FetchImageTask(String url) {
			this.url = url;
			this.target = AccountPointManager.getPointImageFile(url);
		}
	}
}
