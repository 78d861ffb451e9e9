/*
 * Maps suggestion item types to row views, support checks, mask values and heights, using
 * dimensions read once from resources when the class loads.
 */
package com.tencent.mtt.search.ui;

import android.content.Context;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.search.res.SearchRes;
import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.ui.item.CardItemView;
import com.tencent.mtt.search.ui.item.ContactsHeaderItemView;
import com.tencent.mtt.search.ui.item.DefaultItemView;
import com.tencent.mtt.search.ui.item.GuessItemView;
import com.tencent.mtt.search.ui.item.HintItemView;
import com.tencent.mtt.search.ui.item.SearchItemView;
import com.tencent.mtt.search.ui.item.TipsItemView;
import com.tencent.mtt.search.ui.item.VerticalPageItemView;
import com.tencent.mtt.search.ui.item.WebsiteItemView;

public class SearchViewHelper {
    public static final int topMargin = ResourceUtils.getDimension(SearchRes.DimenIds.TOP_MARGIN);
    public static final int bottomMargin = ResourceUtils.getDimension(SearchRes.DimenIds.BOTTOM_MARGIN);
    public static final int iconSize = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.ICON_SIZE);
    public static final int titleSize = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.TITLE_SIZE);
    public static final int subtitleSize = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.SUBTITLE_TEXT_SIZE);
    public static final int padding = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.PADDING);
    public static final int textPadding = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.TEXT_PADDING);
    public static final int cardHeight = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.CARD_HEIGHT);
    public static final int cardWidth = ResourceUtils.getDimensionPixelSize(SearchRes.DimenIds.CARD_WIDTH);


    public static int getResultType(SuggestItem item) {
        // A null item is treated as type 2.
        return item == null ? 2 : item.type;
    }

    public static SearchItemView createItemView(Context context, int type) {

        // Types 3 and 4 share the tips view; 2, -101, -102 and every unknown type fall through to
        // the default view.
        return type == 3 || type == 4 ? new TipsItemView(context) : type == 0 ? new GuessItemView(context) : type == 1 ? new CardItemView(context) : type == 5 ? new WebsiteItemView(context) : type == -100 ? new VerticalPageItemView(context) : type == -104 ? new HintItemView(context) : type == -103 ? new ContactsHeaderItemView(context) : new DefaultItemView(context);
    }

    public static boolean isTypeSupported(int type) {
        // Eleven types are accepted: -104 to -100 and 0 to 5.
        switch (type) {
            case -104:
            case -103:
            case -102:
            case -101:
            case -100:
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    public static int getMaskValue(SuggestItem item) {
        int type = getResultType(item);
        // Only items of type 0 get mask 0; every other item, null ones included, gets the fixed
        // nonzero constant.
        return type == 0 ? 0 : 2147483543;
    }

    public static int getItemHeight(SuggestItem item) {
        // Each type picks one of the shared dimension values above, and types 6, 7 and 8 also have
        // entries; null items and unlisted types get topMargin.
        return item == null ? topMargin : item.type == 3 || item.type == 4 ? bottomMargin : item.type == 6 ? iconSize : item.type == 7 ? titleSize : item.type == 8 ? subtitleSize : item.type == 0 ? padding : item.type == 1 ? textPadding : item.type == 5 ? cardHeight : item.type == -100 ? topMargin : item.type == -104 ? cardWidth : item.type == -103 ? bottomMargin : topMargin;
    }
}
