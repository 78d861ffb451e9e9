/*
 * Holds the feeds card padding constants and a factory that maps numeric card types to card views.
 * createCardView builds the view for a type. hasCard lists only the content types, and getCardType
 * and needsGap both go through it. measureHeight keeps one view per type, creating it through
 * createCardView, and binds and measures it again for each request. getCachedCards filters the
 * pending cards held by FeedDataManager down to one tab.
 */
package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedDataManager;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsTextView;
import com.tencent.mtt.browser.homepage.feeds.cards2.FeedsArrowView;
import com.tencent.mtt.browser.homepage.feeds.cards2.FeedsBackgroundView;
import com.tencent.mtt.browser.homepage.feeds.cards2.FeedsDividerLayout;
import com.tencent.mtt.browser.homepage.feeds.cards2.FeedsUpdateLayout;
import com.tencent.mtt.browser.homepage.feeds.cards3.AdCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ArticleCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.BugleCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ClockTextCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ComponentPagerCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedGridCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedTextListCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsBannerCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsFourItemCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsIconLabelCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsImageCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsImageListCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsTextCard2;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsTextCard3;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsTopicCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.FeedsVideoCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.IconTextCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ImageCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ImageCard2;
import com.tencent.mtt.browser.homepage.feeds.cards3.RankingCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.TextCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.TextLinkCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.ThumbnailRowCard;
import com.tencent.mtt.browser.homepage.feeds.cards3.TwoColumnCard;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The feeds card dimensions, and the feeds view factory: the type that the feeds plug-in's view
 * module implements. The built-in factory makes the cards of this package by card type.
 */
public class HomeDimens {
	/**
	 * Read once when the class loads. Every horizontal name below holds this same pixel value.
	 */
	public static final int horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_card_padding_horizontal);
	public static final int paddingHorizontal = horizontalPadding;
	public static final int paddingH = horizontalPadding;
	public static final int PADDING_HORIZONTAL = horizontalPadding;
	public static final int CARD_PADDING_HORIZONTAL = horizontalPadding;
	public static final int sidePadding = horizontalPadding;
	/**
	 * The vertical names below all hold this value.
	 */
	public static final int verticalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_card_padding_vertical);
	public static final int paddingVertical = verticalPadding;
	public static final int paddingV = verticalPadding;
	public static final int PADDING_VERTICAL = verticalPadding;
	public static final int CARD_PADDING_VERTICAL = verticalPadding;

	/** Card type of a group card, whose children follow it in the list. */
	public static final int TYPE_GROUP = 12;

	/**
	 * Type to view made only for measuring, never shown. It lives as long as this instance and is
	 * rebound on each measure.
	 */
	private final HashMap<Integer, View> measureViews = new HashMap<Integer, View>();

	/**
	 * Returns null for a type without a card.
	 */
	public HomeCardItem createCardView(Context context, int type) {
		// Returns null for any type not listed here.
		switch (type) {
			case 2: return new FeedsTextCard2(context);
			case 3: return new FeedsTextCard3(context);
			case 5: return new ImageCard(context);
			case 7: return new TextCard(context);
			case 12: return new TextLinkCard(context);
			case 13: return new IconTextCard(context);
			case 14: return new ArticleCard(context);
			case 15: return new ThumbnailRowCard(context);
			case 16: return new TwoColumnCard(context);
			case 17: return new AdCard(context);
			case 18: return new FeedsImageCard(context);
			case 19: return new FeedsVideoCard(context);
			case 22: return new FeedsFourItemCard(context);
			case 23: return new FeedsBannerCard(context);
			case 24: return new FeedsIconLabelCard(context);
			case 25: return new ImageCard2(context);
			case 26: return new FeedTextListCard(context);
			case 27: return new FeedGridCard(context);
			case 28: return new FeedsTopicCard(context);
			case 29: return new FeedsImageListCard(context);
			case 30: return new BugleCard(context);
			case 32: return new ComponentPagerCard(context);
			case 33: return new ClockTextCard(context);
			case 36: return new RankingCard(context);
			// Types 32766 and above are list items such as dividers and tips. hasCard excludes
			// them, although views are built for them here.
			case 32766: return new FeedsTextView(context);
			case 65530: return new FeedsArrowView(context);
			case 65532: return new FeedsUpdateLayout(context);
			case 65533: return new FeedsBackgroundView(context);
			case 65534: return new FeedsDividerLayout(context);
		}
		return null;
	}

	/**
	 * True only for the content types from 2 to 36 that createCardView builds.
	 */
	public boolean hasCard(int type) {
		switch (type) {
			case 2: case 3: case 5: case 7: case 12: case 13: case 14: case 15: case 16: case 17: case 18:
			case 19: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30:
			case 32: case 33: case 36:
				return true;
		}
		return false;
	}

	/**
	 * The view type of a card, 0 when no card shows it.
	 */
	public int getCardType(HomeCard card) {
		// A card with a null type maps to 0.
		if (card == null || card.cardType == null)
			return 0;
		// For example, type 65534 builds a divider view but maps to 0 here, because hasCard
		// excludes it.
		return hasCard(card.cardType.intValue()) ? card.cardType.intValue() : 0;
	}

	/**
	 * Content cards are set apart by a gap; list items such as tips, dividers and group heads are
	 * not.
	 */
	public boolean needsGap(int type) {
		// Type 12 is also built as a TextLinkCard, but is treated as a group head here. So
		// needsGap(12) and needsGap(65534) are false, and needsGap(2) is true.
		return type != TYPE_GROUP && hasCard(type);
	}

	/**
	 * The height of a card of this type showing data at the given width, measured on a card kept
	 * for measuring.
	 */
	public int measureHeight(Context context, int width, int type, Object data) {
		View view = measureViews.get(type);
		if (view == null) {
			HomeCardItem card = createCardView(context, type);
			// Covers a null from createCardView or a card that is not a View. Nothing is cached,
			// so the next call tries to build it again.
			if (!(card instanceof View))
				return 0;
			view = (View) card;
			// Full width and wrapped height, for cards that read their layout params while
			// measuring.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			measureViews.put(type, view);
		}
		// The data is bound with foreground false, since this view is never shown.
		try {
			((HomeCardItem) view).bindData(data, false);
			// Exact width and unspecified height, so the card reports its natural height at that
			// width.
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			return view.getMeasuredHeight();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The cards kept in memory for this tab, for showing before the database answers.
	 */
	public ArrayList<HomeCard> getCachedCards(int tabId) {
		// A new list on each call. It is empty when nothing is pending or no card matches the tab.
		ArrayList<HomeCard> list = new ArrayList<HomeCard>();
		ArrayList<HomeCard> cards = FeedDataManager.getInstance().getPendingCards();
		if (cards != null) {
			for (HomeCard card : cards) {
				// Cards without a tab id are skipped, and the ids are compared by int value.
				if (card.tabId != null && card.tabId.intValue() == tabId)
					list.add(card);
			}
		}
		return list;
	}
}
