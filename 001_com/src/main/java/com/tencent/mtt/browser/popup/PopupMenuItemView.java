/*
 * Draws one popup menu row: a text label that fills the row and a check icon at its right edge,
 * shown only while checked. The enabled flag picks the label color once during construction.
 * setChecked can switch the icon at any time after that.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class PopupMenuItemView extends QBLinearLayout {

    HeadTextView textView;
    QBImageView iconView;

    boolean checked;
    boolean enabled = true;

    public PopupMenuItemView(Context context, boolean checked) {
        // Defaults to the enabled text color.
        this(context, checked, true);
    }

    public PopupMenuItemView(Context context, boolean checked, boolean enabled) {
        super(context);
        this.checked = checked;
        this.enabled = enabled;
        initViews(context);

    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_height)));
        int margin = ResourceUtils.getDimensionPixelSize(R.dimen.folder_chooser_item_padding_right);

        textView = new HeadTextView(context);
        // Weight 1 with MATCH_PARENT lets the label take whatever width the WRAP_CONTENT icon
        // leaves. Because the icon is added second, it stays at the right end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.f);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
        // The color is chosen only here, so changing enabled after construction does not recolor
        // the text.
        int color = enabled ? R.color.theme_popup_item_text_normal : R.color.theme_popup_item_text_disable_normal;
        textView.setTextColorNormalIds(color);
        addView(textView);

        iconView = new QBImageView(context);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = margin;
        iconView.setLayoutParams(params);

        iconView.setUseMaskForNightMode(true);

        // Must run after iconView is created, because setChecked writes to iconView.
        setChecked(checked);

        addView(iconView);
    }

    /**
     * Unchecking clears the image with a null drawable instead of hiding the view, so the icon
     * slot keeps its right margin.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            iconView.setImageNormalIntIds(R.drawable.popup_item_selected_normal);
        } else {
            iconView.superSetImageDrawable(null);
        }

    }

}
