/*
 * Builds a title row for the editable download list: a view holder whose content view is one text
 * view with a middle ellipsis, bottom-left gravity and left and bottom padding taken from
 * dimension resources.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

public class DownloadTitleView extends EditableViewHolder {

    private QBTextView titleTextView = null;
    QBIconView iconView = null;
    /**
     * Stored from the constructor; nothing in this file reads it.
     */
    DownloadController task = null;
    private long itemId = 0l;

    public DownloadTitleView(Context context, DownloadController task) {
        super();

        this.task = task;

        titleTextView = new QBTextView(context);
        titleTextView.setSingleLine(true);
        // valueOf("MIDDLE") resolves to TruncateAt.MIDDLE, so long titles keep both their start
        // and their end.
        titleTextView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        titleTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        titleTextView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_left_margin), 0, 0,
                ResourceUtils.getDimensionPixelSize(R.dimen.dl_item_left_gap));
        titleTextView.setTextColorNormalIds(R.color.theme_common_color_a2);
        titleTextView.setTextSize(ResourceUtils.getFontSize(R.dimen.textsize_T2));

        // The holder displays contentView, so setTitle changes what is shown.
        this.contentView = titleTextView;

    }

    /**
     * Replaces the text as given, with no formatting.
     */
    public void setTitle(String text) {
        titleTextView.setText(text);
    }

}
