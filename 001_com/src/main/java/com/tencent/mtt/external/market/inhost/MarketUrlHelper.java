package com.tencent.mtt.external.market.inhost;

/** Sorts addresses for the app market: type 1 is a page of the browser's own market (qb://market). */
public class MarketUrlHelper {
	public static int getUrlType(String url) {
		if (url == null) {
			return 0;
		}
		return url.toLowerCase().startsWith("qb://market") ? 1 : 0;
	}
}
