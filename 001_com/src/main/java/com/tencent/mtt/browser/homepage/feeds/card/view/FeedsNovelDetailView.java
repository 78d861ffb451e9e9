/*
 * Shows one novel entry as a vertical card, with a cover image kept at a 0.75 aspect ratio above a
 * title of at most two lines. The whole card is a single click target. bind fills both views and
 * stores the jump url and position, which onClick later uses to open the page and report the
 * click. onAttach and onDetach pass image attach and detach through to the image view.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsNovelDetailData;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsNovelDetailView extends QBLinearLayout implements View.OnClickListener
{
    public static final int TOP_MARGIN = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.LABEL_MARGIN);
    public static final int PADDING = ResourceUtils.getDimen(FeedsResIds.FeedsDimenIds.TITLE_AREA_HEIGHT);
    private FeedsImageView2 mImageView;
    private SimpleImageTextView mTitleView;
    private String mJumpUrl;
    private int mPosition;

    public FeedsNovelDetailView(Context context)
    {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        setOnClickListener(this);
        setFocusable(true);

        mImageView = new FeedsImageView2(context);
        mImageView.setPressedMaskColor("theme_home_feeds_image_pressed_mask");
        mImageView.setImageType((byte) 3);
        mImageView.setAspectRatio(0.75f);
        addView(mImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mTitleView = new SimpleImageTextView(context);
        mTitleView.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitleView.setTextSize(ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.TITLE_TEXT_SIZE));
        mTitleView.setTextColorName("theme_home_feeds_color_a1");
        mTitleView.setMaxLines(2);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = TOP_MARGIN;
        addView(mTitleView, lp);
    }

    /**
     * Converts with pxToDp and then adds PADDING, so 300 px becomes 400 plus PADDING.
     */
    public static int toPaddedPx(int px)
    {
        return pxToDp(px) + PADDING;
    }

    public static int pxToDp(int px)
    {
        // Divides by 0.75 and truncates: 300 gives 400 and 100 gives 133.
        return (int)(px / 0.75f);
    }

    public void onAttach()
    {
        if (mImageView != null)
        {
            mImageView.attachImage();
        }
    }

    /**
     * A null data clears the image and title and sets an empty jump url, so the card drops the
     * previous entry. The position is stored in both cases.
     */
    public void bind(HomepageFeedsNovelDetailData data, String url, int position)
    {
        if (data != null)
        {
            mImageView.load(data.imageUrl, url, position);
            mTitleView.setText(data.title);

            mJumpUrl = data.url;
        }
        else
        {
            mImageView.load("", null, 0);
            mTitleView.setText("");

            mJumpUrl = "";
        }

        mPosition = position;
    }

    public void onDetach()
    {
        if (mImageView != null)
        {
            mImageView.detachImage();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Opens whatever url the last bind stored, then reports the click at the stored position.
        HomepageViewUtils.openUrl(mJumpUrl, mPosition);
        HomepageViewUtils.reportClick(mPosition);
    }
}
