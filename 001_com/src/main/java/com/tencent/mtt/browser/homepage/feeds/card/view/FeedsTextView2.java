/*
 * Shows a tag as a single text of label, full-width colon and text in two colours, with emoji
 * spans, limited to two lines and ending in an ellipsis. measureHeight works out the height for a
 * given width from the same padding, text size, line spacing and two-line limit, so it has to stay
 * in step with the constructor. bind rebuilds the styled text only for a different component
 * object and makes the view clickable only when the component has a URL. switchSkin clears the
 * stored component so that bind rebuilds the text with the new theme colours.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent3;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.EmojiManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

/**
 * 首页信息流标签文本View(tag)
 */
public class FeedsTextView2 extends HeadTextView implements OnClickListener {
	
	public static final int spacing = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SPACING);
	public static final int horizontalPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.HORIZONTAL_PADDING);
	public static final int verticalPadding = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.SMALL_MARGIN);
	public static final int lineSpacing = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.LINE_SPACING);
	public static final int textSize = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.TEXT_SIZE);
	/**
	 * Read from the emoji size dimension and passed to applyEmojiSpans in bind.
	 */
	private static final int cacheId = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.EMOJI_SIZE);

	private HomepageFeedsComponent3 component;
	private FeedsItemData feedsInfo;

	
	public FeedsTextView2(Context context) {
		super(context);

		setTextSize(textSize);
		setMaxLines(2);
		setGravity(Gravity.CENTER_VERTICAL);
		setEllipsize(TruncateAt.END);
		setLineSpacing(lineSpacing, 1.0f);
		setBackgroundIds(QBStyleConstants.NONE, "theme_home_feeds_color_comment_bkg");
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}
	
	public static int measureHeight(Context context, int width, HomepageFeedsComponent3 content) {
		// An invalid tag needs no space, so the height is 0.
		if (!isValid(content)) return 0;
		
		// Both side paddings are taken off, e.g. a width of 300 with a padding of 12 leaves 276
		// for text.
		int w = width - 2 * horizontalPadding;
		

		final String name = content.label + "：";
		// Emoji are replaced before measuring, since bind shows them as spans and not as raw text.
		final String tagText = EmojiManager.getInstance().replaceEmojiText(name + content.text);
		return verticalPadding * 2 + HomepageViewUtils.measureTextHeight(context, textSize, w, lineSpacing, 2, tagText);
	}
	
	public static boolean isValid(HomepageFeedsComponent3 content) {
		return content != null && !TextUtils.isEmpty(content.text) && !TextUtils.isEmpty(content.label);
	}
	
	/**
	 * 给View赋值，显示实际内容
	 * @param tagData tag信息
	 * @param feedsInfo 信息流item
	 */
	public void bind(HomepageFeedsComponent3 tagData, FeedsItemData feedsInfo) {
		// An invalid tag clears the text and both references and turns off clicks, so onClick has
		// nothing to act on.
		if (!isValid(tagData)) {
			setText("");
			this.component = null;
			this.feedsInfo = null;
			setOnClickListener(null);
			setClickable(false);
			return;
		}
		
		this.feedsInfo = feedsInfo;
		
		// The same object bound again keeps the built text; switchSkin relies on this check by
		// clearing component first.
		if (component != tagData) {
			final String text = tagData.label + "：" + tagData.text;
			final SpannableString ss = new SpannableString(text);
			// end counts the colon, e.g. label "AB" and text "xyz" give "AB：xyz", with the label
			// colour over 0 to 3 and the text colour over 3 to 6.
			final int start = 0, end = tagData.label.length() + 1;
			final int end2 = end + tagData.text.length();
			ss.setSpan(new ForegroundColorSpan(ResourceUtils.getColor("theme_home_feeds_color_a3")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(ResourceUtils.getColor("theme_home_feeds_color_a1")), end, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			EmojiManager.getInstance().applyEmojiSpans(text, cacheId, ss);
			setText(ss);
		}
		this.component = tagData;
		// Setting a listener makes the view clickable and removing it does not undo that, so
		// setClickable(false) follows the null listener.
		if (!TextUtils.isEmpty(component.url)) {
			setOnClickListener(this);
		} else {
			setOnClickListener(null);
			setClickable(false);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks between an invalid bind and a valid one are ignored.
		if (component == null || feedsInfo == null)
			return;
		if (!TextUtils.isEmpty(component.url)) {
			HomepageViewUtils.openUrl(component.url, feedsInfo.position);
			HomepageViewUtils.reportStat("ADHF22_%d_1", feedsInfo.position);
			FeedsReportManager.getInstance().reportClick(feedsInfo);
		} 
	}
	
	@Override
	public void switchSkin() {
		super.switchSkin();
		
		// Clearing component forces bind past its identity check, so the colours are looked up
		// again for the new skin.
		final HomepageFeedsComponent3 data = component;
		component = null;
		bind(data, this.feedsInfo);
		// The padding is set again after the skin switch and rebind, to the same values as in the
		// constructor.
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	}
}
