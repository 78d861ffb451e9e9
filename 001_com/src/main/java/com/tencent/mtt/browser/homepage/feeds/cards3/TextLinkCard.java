/*
 * Fills the title and optional image of the inherited FeedsImageTextItem layout from
 * HomepageFeedsUI12 data, and getCardType returns the matching number 12.
 */
package com.tencent.mtt.browser.homepage.feeds.cards3;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsUI12;
import com.tencent.mtt.browser.homepage.feeds.cards.FeedsImageTextItem;

public class TextLinkCard extends FeedsImageTextItem
{
    private HomepageFeedsUI12 uiData;
    
	public TextLinkCard(Context context)
	{
		super(context);
	}

	@Override
    public int getCardType()
    {
        return 12;
    }

    @Override
    public void bindData(Object data, boolean reportExposure)
    {
		if (data instanceof FeedsItemData) {
			Object uiObj = ((FeedsItemData) data).getUiData();
			if (uiObj instanceof HomepageFeedsUI12) {
				this.itemData = ((FeedsItemData) data);
                this.uiData = ((HomepageFeedsUI12) uiObj);

                // The title comes from the wrapping item data, not the UI data.
                this.titleView.setText(this.itemData.title);

                // A null or empty URL hides the image and calls loadImage with null arguments and
                // id 0 instead of the earlier item's arguments. Otherwise the image is shown and
                // loaded with the item id and channel id.
                if (TextUtils.isEmpty(this.uiData.imageUrl)) {
                    this.imageView.setVisibility(View.GONE);
                    this.imageView.loadImage(null, null, 0);
                } else {
                    this.imageView.setVisibility(View.VISIBLE);
                    this.imageView.loadImage(this.uiData.imageUrl, this.itemData.itemId, this.itemData.channelId);
                }
            }
		}
    }
}
