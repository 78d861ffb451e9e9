package com.tencent.mtt.external.market.inhost;

/** The app market's settings: envType picks its server environment (0 the normal one). */
public class MarketConfig {
	public static byte envType = 0;
}
