/*
 * Shows a row of like, dislike and share buttons under a feeds item and keeps the vote in sync
 * with the item. bind stores the item and its shared info, then setState renders the counts for
 * the item's current vote. Tapping like or dislike calls setState with the new vote, which writes
 * it back to the item and queues an up or down report. Tapping share posts share data built from
 * the same two objects. Nothing is shown or changed until bind has received both a non-null item
 * and non-null info.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsSharedSubInfo;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsReportManager;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class SharedSubInfoView extends QBRelativeLayout implements View.OnClickListener
{
    private static final int ITEM_HEIGHT = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.SUBINFO_HEIGHT);
    private static final int MIN_WIDTH = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.SUBINFO_MIN_WIDTH);
    private static final int ICON_MARGIN = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.ITEM_MARGIN);
    private static final int ICON_SIZE = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.SUBINFO_ICON_SIZE);
    private static final int ICON_PADDING = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.ITEM_MARGIN);
    private static final int TEXT_PADDING = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.SUBINFO_TEXT_GAP);
    private static final int TEXT_MARGIN_END = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.SUBINFO_TEXT_GAP);
    private static final int TEXT_STYLE = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.SUBINFO_TEXT_SIZE);
    private static final String COUNT_UNIT = ResourceUtils.getString(FeedsResIds.FeedsStringIds.UNIT_TEN_THOUSAND);
    private static final String SHARE_LABEL = ResourceUtils.getString(FeedsResIds.FeedsStringIds.SHARE);

    private FeedsItemData mFeedsItem = null;
    private HomepageFeedsSharedSubInfo mSubInfo = null;

    private SimpleImageTextView mLikeView;
    private SimpleImageTextView mDislikeView;
    private SimpleImageTextView mShareView;

    /**
     * Holds the last rendered vote, where 0 selects neither, 1 like and 2 dislike. Starting at -1
     * forces the first setState to draw, and with the two counts it lets setState skip unchanged
     * renders.
     */
    private byte mState = -1;
    private int mLikeCount;
    private int mDislikeCount;

    public SharedSubInfoView(Context context)
    {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(false);

        // onClick switches on the ids 1, 2 and 4 given here. The dislike button is placed RIGHT_OF
        // id 1, which is the like button.
        mLikeView = createSubView("home_feeds_like_subinfo_like",
                "home_feeds_like_subinfo_like_pressed", 1, 0, ICON_PADDING);
        mLikeView.setMinimumWidth(MIN_WIDTH);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ITEM_HEIGHT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLikeView, lp);

        mDislikeView = createSubView("home_feeds_like_subinfo_dislike",
                "home_feeds_like_subinfo_dislike_pressed", 2, ICON_MARGIN, ICON_PADDING);
        mDislikeView.setMinimumWidth(MIN_WIDTH);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ITEM_HEIGHT);
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        addView(mDislikeView, lp);

        // The share button shows a fixed label instead of a count and is pinned to the right edge,
        // while like and dislike line up from the left.
        mShareView = createSubView("home_feeds_like_subinfo_share", null,
                4, ICON_MARGIN, ICON_PADDING);
        mShareView.setText(SHARE_LABEL);
        mShareView.setTextAreaSize(LayoutParams.WRAP_CONTENT, ICON_SIZE);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ITEM_HEIGHT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mShareView, lp);
    }

    public static int getTextMargin()
    {
        return TEXT_MARGIN_END;
    }

    private SimpleImageTextView createSubView(String normalIcon, String pressedIcon,
                                              int id, int leftMargin, int rightMargin)
    {
        SimpleImageTextView view = new SimpleImageTextView(getContext());
        // When a pressed icon name is given, it goes third and NONE goes fourth. Without one, NONE
        // goes third and the pressed color name goes fourth.
        if (!TextUtils.isEmpty(pressedIcon))
        {
            view.setImageNames(normalIcon, "theme_home_feeds_sublike_normal", pressedIcon, QBStyleConstants.NONE);
        }
        else
        {
            view.setImageNames(normalIcon, "theme_home_feeds_sublike_normal", QBStyleConstants.NONE,
                    "theme_home_feeds_sublike_pressed");
        }
        view.setImageSize(ICON_SIZE, ICON_SIZE);
        view.setImageMargins(leftMargin, 0, rightMargin, 0);
        view.setTextSize(TEXT_STYLE);
        view.setTextGravity(Gravity.CENTER_VERTICAL);
        view.setTextAreaSize(TEXT_PADDING, ICON_SIZE);
        view.setTextColorNames("theme_home_feeds_sublike_normal", "theme_home_feeds_sublike_pressed");
        view.setOnClickListener(this);
        view.setId(id);
        view.setContentGravity(Gravity.CENTER);
        view.setFocusable(true);

        return view;
    }

    /**
     * Counts below 10000 show as plain integers. Larger counts are divided by 10000 and shown with
     * one decimal plus the unit, so 9999 shows "9999" and 12345 shows "1.2" followed by the unit.
     */
    private static String formatCount(int count)
    {
        if (count < 10000)
        {
            return "" + count;
        }
        else
        {
            return String.format("%.1f%s", count / 10000.0, COUNT_UNIT);
        }
    }

    public static boolean hasSubInfo(HomepageFeedsSharedSubInfo subInfo)
    {
        return subInfo != null;
    }

    private int getCurrentCount()
    {
        // Returns the item's statType, or 0 before bind; onClick formats this value into each stat
        // key.
        return mFeedsItem != null ? mFeedsItem.statType : 0;
    }

    /**
     * Returns null, so nothing is shared, unless both objects are bound and the info has a
     * non-empty share url. The item's title becomes the share title.
     */
    private ShareData buildShareInfo()
    {
        ShareData shareData = null;
        if (mFeedsItem != null && mSubInfo != null)
        {
            if (!TextUtils.isEmpty(mSubInfo.shareUrl))
            {
                shareData = new ShareData(0);
                shareData.setUrl(mSubInfo.shareUrl);
                shareData.setTitle(mFeedsItem.title);
            }
        }
        return shareData;
    }

    public void setState(byte state)
    {
        if (mFeedsItem == null || mSubInfo == null)
        {
            return;
        }
        // Redraws only when the vote or either count differs from what was last drawn, so tapping
        // the same button again does nothing.
        if (mState != state || mLikeCount != mSubInfo.likeCount || mDislikeCount != mSubInfo.dislikeCount)
        {
            mState = state;
            mLikeCount = mSubInfo.likeCount;
            mDislikeCount = mSubInfo.dislikeCount;

            switch (state)
            {
                case 0:
                    mLikeView.setText(formatCount(mLikeCount));
                    mLikeView.setSelected(false);
                    mDislikeView.setText(formatCount(mDislikeCount));
                    mDislikeView.setSelected(false);
                    break;
                case 1:
                    // The chosen side shows its count plus one and is selected, so a like count of
                    // 41 reads 42 while liked. States other than 0, 1 and 2 update the fields but
                    // leave the texts alone.
                    mLikeView.setText(formatCount(mLikeCount + 1));
                    mLikeView.setSelected(true);
                    mDislikeView.setText(formatCount(mSubInfo.dislikeCount));
                    mDislikeView.setSelected(false);
                    break;
                case 2:
                    mLikeView.setText(formatCount(mLikeCount));
                    mLikeView.setSelected(false);
                    mDislikeView.setText(formatCount(mDislikeCount + 1));
                    mDislikeView.setSelected(true);
                    break;
                default:
                    break;
            }

            // bind passes the item's own upOrDown, so this branch is skipped there and a rebind
            // re-reports nothing. A vote of 0 is written back but not reported.
            if (state != mFeedsItem.upOrDown)
            {
                mFeedsItem.upOrDown = state;
                if (state == 1)
                {
                    FeedsReportManager.getInstance().addUpOrDownItem(mFeedsItem.itemId, "up");
                }
                else if (state == 2)
                {
                    FeedsReportManager.getInstance().addUpOrDownItem(mFeedsItem.itemId, "down");
                }
            }
        }
    }

    public void bind(FeedsItemData feedsItem, HomepageFeedsSharedSubInfo subInfo)
    {
        if (feedsItem == null || subInfo == null)
        {
            return;
        }

        mFeedsItem = feedsItem;
        mSubInfo = subInfo;
        setState(mFeedsItem.upOrDown);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case 1:
                setState((byte) 1);
                // The stat key is formatted with getCurrentCount; the suffixes 1, 2 and 3 belong
                // to like, dislike and share.
                HomepageViewUtils.reportFormatStat("ADHF12_%d_1", getCurrentCount());
                break;
            case 2:
                setState((byte) 2);
                HomepageViewUtils.reportFormatStat("ADHF12_%d_2", getCurrentCount());
                break;
            case 4: //share
                ShareData shareData = buildShareInfo();
                if (shareData != null)
                {
                    BrowserEngine2.getInstance().postShareData(shareData);
                }
                // These reports go out even when no share data could be built.
                HomepageViewUtils.reportFormatStat("ADHF12_%d_3", getCurrentCount());

                FeedsReportManager.getInstance().reportAction(mFeedsItem, "clickShare");

                StatManager.getInstance().reportEvent("BMSY18");
                break;
        }
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();

        // Invalidating makes the row redraw in the new theme colors.
        invalidate();
    }
}
