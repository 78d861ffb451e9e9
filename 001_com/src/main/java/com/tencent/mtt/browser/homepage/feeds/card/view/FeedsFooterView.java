/*
 * Builds a one-row footer for a feeds card: an optional colored label chip, a single-line title,
 * and a single-line subtitle that exists only when the view is built with showSubtitle true.
 * Content arrives by two paths. bindComponent keeps the component and position so that a tap on
 * the subtitle opens the component's url. setIconLabel, setContent, setSource and bindTag all
 * reach bindTextWithSubtitle, which shows plain text and leaves the subtitle non-clickable. Both
 * paths share mIconType, so the chip's background, color and padding are reset only when its style
 * changes.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent2;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsIconLabel;
import com.tencent.mtt.browser.homepage.feeds.card.FeedsLabelStyles;
import com.tencent.mtt.browser.homepage.view.feeds.HomepageViewUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class FeedsFooterView extends QBLinearLayout implements View.OnClickListener
{
    /**
     * These sizes are read from resources once, when the class is initialized, and every instance
     * shares them.
     */
    public static final int TITLE_TEXT_SIZE = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.LABEL_TEXT_SIZE);
    public static final int ICON_HEIGHT = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.LABEL_HEIGHT);
    public static final int ICON_TEXT_GAP = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.LABEL_MARGIN);
    public static final int ICON_PADDING = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.LABEL_PADDING);

    public static final int LEFT_MARGIN = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.DATE_DIGIT_HEIGHT);

    private SimpleImageTextView mIconView;
    private SimpleImageTextView mTitleView;
    private SimpleImageTextView mSubtitleView;

    /**
     * This is the style number last applied to the chip. Starting at -1 means the first visible
     * label with a style of 0 or more gets its background and colors applied.
     */
    private int mIconType = -1;
    private boolean mShowSubtitle = false;

    private HomepageFeedsComponent2 mComponent = null;
    private int mPosition = 0;

    public FeedsFooterView(Context context)
    {
        this(context, false);
    }

    /**
     * Children are added as chip, title, then subtitle, so they sit left to right in that order.
     * Every later use of the subtitle checks both mShowSubtitle and null, because the subtitle
     * view is created only when showSubtitle is true.
     */
    public FeedsFooterView(Context context, boolean showSubtitle)
    {
        super(context);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        mIconView = new SimpleImageTextView(context);
        mIconView.setTextSize(TITLE_TEXT_SIZE);
        mIconView.setContentGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, ICON_HEIGHT);
        // When the chip is GONE it takes no space, margin included, so the title then starts at
        // the left edge.
        iconLp.rightMargin = ICON_TEXT_GAP;
        addView(mIconView, iconLp);

        mTitleView = new SimpleImageTextView(context);
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextSize(ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.FOOTER_TEXT_SIZE));
        mTitleView.setTextColorName("theme_home_feeds_color_a4");
        mTitleView.setContentGravity(Gravity.CENTER_VERTICAL);

        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mTitleView, titleLp);

        mShowSubtitle = showSubtitle;
        if (showSubtitle)
        {
            mSubtitleView = new SimpleImageTextView(context);
            mSubtitleView.setMaxLines(1);
            mSubtitleView.setEllipsize(TextUtils.TruncateAt.END);
            mSubtitleView.setTextSize(ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.FOOTER_TEXT_SIZE));
            mSubtitleView.setTextColorName("theme_home_feeds_color_a4");
            mSubtitleView.setContentGravity(Gravity.CENTER_VERTICAL);
            // onClick matches this id to recognize a tap on the subtitle.
            mSubtitleView.setId(3);

            LayoutParams subTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            subTitleLp.leftMargin = ICON_TEXT_GAP;
            addView(mSubtitleView, subTitleLp);
        }
    }

    public static int getLeftMargin()
    {
        return LEFT_MARGIN;
    }

    /**
     * Returns true only for a non-null component with a non-empty title.
     */
    public static boolean isValid(HomepageFeedsComponent2 component)
    {
        return component != null && !TextUtils.isEmpty(component.title);
    }

    /**
     * The chip comes from iconLabel and the title and subtitle from component. The component and
     * position are kept for onClick.
     */
    public void bindComponent(HomepageFeedsIconLabel iconLabel, HomepageFeedsComponent2 component, int position)
    {
        // A null label, or one with empty text, hides the chip instead of showing an empty pill.
        if (iconLabel == null || TextUtils.isEmpty(iconLabel.text))
        {
            mIconView.setVisibility(GONE);
        }
        else
        {
            mIconView.setVisibility(VISIBLE);
            mIconView.setText(iconLabel.text);
            // The text is updated on every bind, but the background, color and padding are
            // reloaded only when the style differs from the last one applied.
            if (mIconType != iconLabel.style)
            {
                mIconView.setBackgroundNames(FeedsLabelStyles.getBackgroundName(iconLabel.style), null);
                mIconView.setTextColorName(FeedsLabelStyles.getTextColorName(iconLabel.style));
                mIconView.setPadding(ICON_PADDING, 0, ICON_PADDING, 0);
                mIconType = iconLabel.style;
            }
        }

        mComponent = component;
        mPosition = position;

        // A null component blanks the title and subtitle text but leaves the subtitle's visibility
        // as it was.
        if (mComponent == null)
        {
            mTitleView.setText("");
            if (mSubtitleView != null)
            {
                mSubtitleView.setText("");
            }
        }
        else
        {
            mTitleView.setText(mComponent.title);

            if (mShowSubtitle && mSubtitleView != null)
            {
                if (TextUtils.isEmpty(component.subTitle))
                {
                    mSubtitleView.setVisibility(GONE);
                }
                else
                {
                    mSubtitleView.setVisibility(VISIBLE);
                    // Here the subtitle becomes a link: it gets this view as its listener, the b5
                    // color, and an ITEM_MARGIN left margin. The text path clears the listener and
                    // the color again.
                    mSubtitleView.setOnClickListener(this);
                    mSubtitleView.setTextColorName("theme_home_feeds_color_b5");
                    mSubtitleView.setText(mComponent.subTitle);
                    ViewGroup.LayoutParams _lp = mSubtitleView.getLayoutParams();
                    if (_lp instanceof LayoutParams)
                    {
                        LayoutParams lp = (LayoutParams) _lp;
                        lp.leftMargin = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.ITEM_MARGIN);
                    }
                }
            }
        }
    }

    /**
     * This and setContent behave exactly like bindText: the label feeds the chip and text becomes
     * the title.
     */
    public void setIconLabel(HomepageFeedsIconLabel iconLabel, String text)
    {
        bindText(iconLabel, text);
    }

    public void setContent(HomepageFeedsIconLabel iconLabel, String text)
    {
        bindText(iconLabel, text);
    }

    /**
     * The source line: the footer has no image, so only the text is shown.
     */
    public void setSource(String sourceIcon, String text)
    {
        // Passing a null label hides the chip, so only the text shows, as the title.
        bindText(null, text);
    }

    /**
     * A tag: its style is a label style number, text the tag.
     */
    public void bindTag(String style, String text)
    {
        // The tag text goes into the chip and the title is set to null, so only the chip shows. An
        // empty or unparseable style falls back to 0: "2" gives style 2 and "abc" gives 0. Empty
        // text leaves label null, which hides the chip.
        HomepageFeedsIconLabel label = null;
        if (!TextUtils.isEmpty(text))
        {
            label = new HomepageFeedsIconLabel();
            label.text = text;
            try
            {
                label.style = TextUtils.isEmpty(style) ? 0 : Integer.parseInt(style);
            }
            catch (NumberFormatException e)
            {
                label.style = 0;
            }
        }
        bindText(label, null);
    }

    public void bindText(HomepageFeedsIconLabel iconLabel, String text)
    {
        bindTextWithSubtitle(iconLabel, text, null);
    }

    /**
     * Uses the same chip logic as bindComponent, then shows plain text for the title and subtitle;
     * a null or empty subtitle hides that view.
     */
    public void bindTextWithSubtitle(HomepageFeedsIconLabel iconLabel, String text, String subtitle)
    {
        if (iconLabel == null || TextUtils.isEmpty(iconLabel.text))
        {
            mIconView.setVisibility(GONE);
        }
        else
        {
            mIconView.setVisibility(VISIBLE);
            mIconView.setText(iconLabel.text);
            if (mIconType != iconLabel.style)
            {
                mIconView.setBackgroundNames(FeedsLabelStyles.getBackgroundName(iconLabel.style), null);
                mIconView.setTextColorName(FeedsLabelStyles.getTextColorName(iconLabel.style));
                mIconView.setPadding(ICON_PADDING, 0, ICON_PADDING, 0);
                mIconType = iconLabel.style;
            }
        }

        mTitleView.setText(text);

        if (mShowSubtitle && mSubtitleView != null)
        {
            if (TextUtils.isEmpty(subtitle))
            {
                mSubtitleView.setVisibility(GONE);
            }
            else
            {
                // The listener and clickable state are cleared here because the same footer may
                // earlier have been bound through bindComponent. Without this, the subtitle would
                // still open that component's url.
                mSubtitleView.setOnClickListener(null);
                mSubtitleView.setClickable(false);
                mSubtitleView.setVisibility(VISIBLE);
                mSubtitleView.setTextColorName("theme_home_feeds_color_a4");
                mSubtitleView.setText(subtitle);

                ViewGroup.LayoutParams _lp = mSubtitleView.getLayoutParams();
                if (_lp instanceof LayoutParams)
                {
                    LayoutParams lp = (LayoutParams) _lp;
                    // Plain subtitles sit LABEL_MARGIN from the title, while linked ones from
                    // bindComponent use ITEM_MARGIN.
                    lp.leftMargin = ResourceUtils.getDimenPx(FeedsResIds.FeedsDimenIds.LABEL_MARGIN);
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the subtitle is handled. It opens the url of the component kept by bindComponent at
        // the stored position, and does nothing when no component is bound.
        switch (v.getId())
        {
            case 3:
                if (mComponent != null)
                {
                    HomepageViewUtils.openUrl(mComponent.url, mPosition);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();

        // After the inherited skin switch, the chip's horizontal padding is set back to
        // ICON_PADDING, the value the bind methods apply.
        if (mIconView != null)
        {
            mIconView.setPadding(ICON_PADDING, 0, ICON_PADDING, 0);
        }
    }
}
