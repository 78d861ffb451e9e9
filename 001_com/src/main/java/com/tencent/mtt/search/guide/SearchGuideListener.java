package com.tencent.mtt.search.guide;

/** What the guide popup's cards report: a card closed, or its word picked for a search. */
public interface SearchGuideListener {
	void onGuideItemDismissed(GuideItem item, GuideCard card, int index);

	void onGuideSearch(String guideKeyword, GuideItem item, GuideCard card, int index);
}
