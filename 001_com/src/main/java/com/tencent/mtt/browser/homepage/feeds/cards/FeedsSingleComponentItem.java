/*
 * Vertical FeedsItemBase that may add one action bar below the subclass content. The bar is
 * created lazily on the first valid bind and appended after the existing children; later binds
 * only show, hide or rebind it.
 */
package com.tencent.mtt.browser.homepage.feeds.cards;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.FeedsResIds;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsComponent9;
import com.tencent.mtt.browser.homepage.feeds.card.view.FeedsActionBarView;

public abstract class FeedsSingleComponentItem extends FeedsItemBase {
    protected static final int componentTopMargin = ResourceUtils.getDimensionPixelSize(FeedsResIds.FeedsDimenIds.textMargin);
    protected FeedsActionBarView componentView = null;

    public FeedsSingleComponentItem(Context context) {
        super(context, true);
    }

    protected void bindComponent(HomepageFeedsComponent9 component9, FeedsItemData itemData) {
        // An invalid component or a null itemData hides an existing bar and never creates one.
        if (!FeedsActionBarView.isValid(component9) || itemData == null) {
            if (componentView != null) {
                componentView.setVisibility(GONE);
            }
        } else {
            // Created only once; addView appends it after every child present at that moment, so
            // it sits below views added before the first valid bind.
            if (componentView == null) {
                componentView = new FeedsActionBarView(getContext());
                LinearLayout.LayoutParams lllp = new LayoutParams(LayoutParams.MATCH_PARENT, FeedsActionBarView.getButtonSize());
                lllp.topMargin = componentTopMargin;
                addView(componentView, lllp);
            }
            componentView.setVisibility(VISIBLE);
            componentView.bind(component9, itemData);
        }
    }
}
