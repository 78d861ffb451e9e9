package com.tencent.mtt.browser.homepage.data;

import java.util.ArrayList;

public class CardUtils {
	/**
	 * A copy of the list without null cards, so later changes to either list stay apart.
	 */
	public static ArrayList<HomeCard> convert(ArrayList<HomeCard> cards) {
		ArrayList<HomeCard> list = new ArrayList<HomeCard>();
		if (cards != null) {
			for (HomeCard card : cards) {
				if (card != null)
					list.add(card);
			}
		}
		return list;
	}
}
