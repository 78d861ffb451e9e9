/*
 * Builds a horizontal bar of four clickable text items: two with fixed text, one between them
 * showing the component text, and a like toggle at the right end. bind stores the component and
 * feed item and fills in the component text and the like state. Clicks on the first three items
 * open the component URL at the feed item's position, but only once both references are set. A
 * click on the like item goes through setLiked, which updates the look and, for user taps, reports
 * the change, writes it back into the feed item and shows a tip on liking.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent9;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsActionBarView extends QBLinearLayout implements OnClickListener {
	/**
	 * Each dimension is read from resources once, when the class loads, and is shared by every
	 * instance.
	 */
	public static final int horizontalPadding = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.HORIZONTAL_PADDING);
	public static final int gap = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);
	public static final int iconSize = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.SMALL_TEXT_SIZE);
	public static final int likeIconSize = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.ICON_SIZE);
	public static final int itemMargin = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.ITEM_MARGIN);
	/**
	 * Used only through getButtonSize; this bar's own layout does not use it.
	 */
	public static final int buttonSize = ResourceUtils.getDimension(FeedsResIds.FeedsDimenIds.BUTTON_SIZE);
	
	private SimpleImageTextView firstActionView;
	private SimpleImageTextView secondActionView;
	private SimpleImageTextView thirdActionView;
	private SimpleImageTextView likeView;
	/**
	 * feedsInfo and component stay null until bind sets them, and click handling checks both.
	 */
	private FeedsItemData feedsInfo;
	private HomepageFeedsComponent9 component;
	/**
	 * Mirrors the like item's selected state and starts as not liked.
	 */
	private boolean liked = false;


	public FeedsActionBarView(Context context) {
		super(context);
		
		setGravity(Gravity.CENTER_VERTICAL);
		
		firstActionView = new SimpleImageTextView(context);
		firstActionView.setTextSize(iconSize);
		firstActionView.setTextGravity(Gravity.CENTER_VERTICAL);
		firstActionView.setTextColorName("theme_home_feeds_color_a4");
		firstActionView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.FIRST_ACTION_TEXT));
		firstActionView.setOnClickListener(this);
		// The ids 1 to 4 are what onClick switches on, so a changed id needs a matching case
		// there.
		firstActionView.setId( 1);
		
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			addView(firstActionView, lp);
		}
		

		secondActionView = new SimpleImageTextView(context);
		secondActionView.setTextSize(iconSize);
		secondActionView.setTextGravity(Gravity.CENTER_VERTICAL);
		secondActionView.setTextColorName("theme_home_feeds_color_b5");
		secondActionView.setOnClickListener(this);
		secondActionView.setId(2);
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.leftMargin = itemMargin;
			addView(secondActionView, lp);
		}

		thirdActionView = new SimpleImageTextView(context);
		thirdActionView.setTextGravity(Gravity.CENTER_VERTICAL);
		thirdActionView.setTextSize(iconSize);
		thirdActionView.setTextColorName("theme_home_feeds_color_a4");

		thirdActionView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.THIRD_ACTION_TEXT));
		thirdActionView.setOnClickListener(this);
		thirdActionView.setId(3);
		{
			// Full width with weight 1 makes this item take all leftover width, which pushes the
			// like item to the right edge.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.leftMargin = itemMargin;
			lp.weight = 1.0f;
			addView(thirdActionView, lp);
		}
		

		
		likeView = new SimpleImageTextView(context);
		likeView.setTextGravity(Gravity.CENTER_VERTICAL);
		likeView.setCompatibilityGravity(Gravity.NO_GRAVITY);
		likeView.setTextSize(iconSize);

		likeView.setTextColorName( "theme_home_feeds_color_a2");
		likeView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.LIKE));
		likeView.setImageSize(likeIconSize, likeIconSize);
		likeView.setImageNames( "home_feeds_news_like_normal", QBStyleConstants.NONE, "home_feeds_news_like_pressed", QBStyleConstants.NONE);
		likeView.setImageMargins(itemMargin, 0, 0, 0);
		// setLiked drives this view through setSelected, so selected-state handling is turned on.
		likeView.setSelectedStateEnabled(true);
		likeView.setOnClickListener(this);
		likeView.setId(4);
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			addView(likeView, lp);
		}
		
		setBackgroundIds(QBStyleConstants.NONE, "theme_home_feeds_color_comment_bkg");
		
		// Only horizontal padding is set; the height comes from the parent.
		setPadding(horizontalPadding, 0, horizontalPadding, 0);
	}
	
	public static int getButtonSize() {
		return buttonSize;
	}
	
	/**
	 * True only for a non-null component with non-empty text, so callers can check before binding.
	 */
	public static boolean isValid(HomepageFeedsComponent9 content) {
		return content != null && !TextUtils.isEmpty(content.text);
	}
	
	/**
	 * Both references are stored before the null check, so a null argument clears the old binding
	 * and turns clicks into no-ops, while the texts shown stay as they were.
	 */
	public void bind(HomepageFeedsComponent9 content, FeedsItemData feedsInfo) {
		this.feedsInfo = feedsInfo;
		this.component = content;
		if (this.component == null || this.feedsInfo == null)
			return;
		
		// Limits the component text through HomepageViewUtils.ellipsize with a limit of 7 before
		// showing it.
		secondActionView.setText(HomepageViewUtils.ellipsize(content.text, 7));
		// Only a stored likeState of 1 shows as liked; 2, 0 or any other value shows as not liked,
		// and fromUser false keeps this replay free of reports and write-backs.
		setLiked(this.feedsInfo.likeState == 1, false);

	}
	
	public void setLiked(boolean b, boolean fromUser) {
		this.liked = b;
		if (liked) {
			likeView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.LIKED));
			likeView.setSelected(true);
		} else {
			likeView.setSelected(false);
			likeView.setText(ResourceUtils.getString(FeedsResIds.FeedsStringIds.LIKE));
		}
		
		// Only user taps on a fully bound bar report the action and update the feed item, so bind
		// never reports anything.
		if (fromUser && feedsInfo != null && component != null) {
			FeedsReportManager.getInstance().reportTagAction(feedsInfo.feedsId, component.itemId, liked);
			// 1 表示已赞，2 表示未赞
			feedsInfo.likeState = (byte)(b ? 1 : 2);
			if (b) {
				// The tip appears only when liking, not when unliking.
				TipsToast.showTextTip(ResourceUtils.getString(FeedsResIds.FeedsStringIds.LIKE_SUCCESS_TIP), Toast.LENGTH_SHORT);
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 1:
			case 2:
			case 3:
				if (feedsInfo != null && component != null) {
					HomepageViewUtils.openUrl(component.url, feedsInfo.position);

				}
				break;
			case 4:
				// Toggles from the current flag: with liked false this calls setLiked(true, true),
				// which reports, sets likeState to 1 and shows the tip.
				setLiked(!this.liked, true);
				break;
			default:
				break;
		}
	}
	

}
