/*
 * A grid button showing an icon and a caption, whose itemId the grid dialog reports on click. The
 * constructor keeps the bitmap only for an id other than -1, and only when it is non-null and not
 * recycled. The icon is put on the image view only by setNightMode, which wraps it in a drawable
 * with an alpha chosen from the browser's night-mode setting and the caller's flag.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

public class MenuItemView extends QBIconTextButton {
    /**
     * Identifier passed to GridClickListener.onItemClick when this item is tapped.
     */
    public int itemId;
    private Bitmap icon;
    public int extraOffset = 0;
    private int imageAlpha =255;

    public MenuItemView(Context context) {
        super(context,3);
        setFocusable(true);

    }

    public MenuItemView(Context context, int id, String title, Bitmap image){
        super(context,3);
        itemId = id;
        setFocusable(true);
        // An id of -1 skips both the caption and the icon.
        if (id != -1){
            if(!StringUtils.isEmpty(title)) {
                setText(title);
                // The last argument is an alpha of 255 times 0.5, which is 127.
                setTextColorIds(R.color.theme_common_color_a4, R.color.theme_common_color_b1, QBStyleConstants.DEFAULT_ID, (int)(255 * 0.5));
                setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.common_fontsize_t3));
            }
            if(image!=null && !image.isRecycled()) {
                icon = image;

            }
        }

    }

    public void setNightMode(boolean night){

        // Alpha 32 only when the browser is in night mode and the caller asks for it; every other
        // case uses 102.
        if( BrowserSettingHelper.getInstance().isNightMode() &&night){
            imageAlpha = 32;
        }else {
            imageAlpha = 102;
        }

        BitmapDrawable originDrawable =  new BitmapDrawable(getContext().getResources(), icon);
        imageView.setImageNormalDisableDrawables(originDrawable,imageAlpha);
        imageView.setUseMaskForNightMode(night);

    }
}
