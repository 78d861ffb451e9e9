/*
 * Builds a detail page for one download, with a title, labelled value rows and a list of action
 * items. Subclasses call setTitle, addInfo and addAction to fill two insertion-ordered maps, then
 * call refreshView. refreshView creates the page once, hands it to the host, and rebuilds every
 * child from the current maps through buildContent, addTitle and addRow. The title and each value
 * can be copied to the clipboard. Action items get their position style from computeItemType and
 * are stored in itemViews, so setItemEnabled can toggle them after a build.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.CopyableTextView;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHelper;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.uifw2.base.ui.widget.PageLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.UIConstants;
import com.tencent.mttkankan.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadDetailWindow implements FunctionWindow2, View.OnClickListener {
    public FunctionWindowHost host;
    private Context context;
    private PageLayout pageView;
    private QBLinearLayout infoLayout;

    private String title;
    /**
     * Keys are resolved label text, not resource ids. buildContent draws one row per entry in
     * insertion order. Adding a label again overwrites its value but keeps its first position.
     */
    private Map<String, String> infoMap = new LinkedHashMap();
    /**
     * Maps each action label to the id its item view receives. Id 4 is shown disabled and gets no
     * click listener.
     */
    private Map<String, Integer> actionMap = new LinkedHashMap();
    /**
     * Holds only views from the latest buildContent. Before the first build it is empty, and
     * setItemEnabled then does nothing.
     */
    private Map<String, SettingItemView> itemViews = new LinkedHashMap();

    private int topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_frame_top_margin);
    private int leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_frame_left_margin);

    private int topPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_frame_top_padding);
    private int leftPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_frame_left_padding);
    /**
     * Reads the same dimension as leftPadding, so the label gets equal space on both sides.
     */
    private int rightPadding = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_frame_left_padding);

    private int textLineMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_text_line_margin);
    private int propertyLineMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.file_details_property_line_margin);
    private int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.setting_item_height);

    /**
     * These four icon fields are reassigned from dimension resources on every addRow call.
     */
    protected int iconWidth;
    protected int iconHeight;

    protected int iconMarginLeft;
    protected int iconMarginRight;

    public DownloadDetailWindow(Context context, FunctionWindowHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Delegates to ActivityUtils.formatTime with a zero-padded, 24-hour pattern that includes
     * seconds.
     */
    protected String formatDate(long time) {
        return ActivityUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Appends the title block to infoLayout, so infoLayout must already exist; only buildContent
     * calls this.
     */
    private void addTitle(final String title, int textColor, int textSize) {
        QBLinearLayout container = new QBLinearLayout(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // topPadding separates the title from the card's top edge, and textLineMargin separates it
        // from the first row.
        params.setMargins(0, topPadding, 0, textLineMargin);
        container.setLayoutParams(params);

        CopyableTextView textView = new CopyableTextView(this.context) {
            @Override
            protected void onCopy(String text) {
                // Copies the captured title rather than the text argument passed to onCopy.
                ClipboardHelper.getInstance().copyText(title);
                TipsToast.show(R.string.copy_sucsess, 0);
                // Reports N370 only when the title equals the localized URL label plus a colon,
                // ignoring case.
                if (((ResourceUtils.getString(R.string.download_url) + ":")).equalsIgnoreCase(title)) {
                    StatManager.getInstance().reportEvent("N370");
                }
            }
        };
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftPadding, 0, leftPadding, 0);
        textView.setLayoutParams(params);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        textView.setText(title);
        textView.setLineSpacing(textLineMargin, 1.0f);
        container.addView(textView);

        this.infoLayout.addView(container);
    }

    /**
     * Adds one horizontal row: a fixed label, then a copyable value that shows a pressed
     * background. When limit is set, the value is cut to two lines with a trailing ellipsis.
     */
    private void addRow(QBLinearLayout parent, final String label, final String value, int textColor, int textSize, boolean limit) {
        QBLinearLayout row = new QBLinearLayout(this.context);
        row.setOrientation(QBLinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // propertyLineMargin spaces consecutive rows apart vertically.
        params.setMargins(0, propertyLineMargin, leftPadding, 0);
        row.setLayoutParams(params);

        this.iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.list_file_icon_width);
        this.iconHeight = ResourceUtils.getDimensionPixelSize(R.dimen.list_file_icon_height);
        this.iconMarginLeft = ResourceUtils.getDimensionPixelSize(R.dimen.list_item_icon_margin_left);
        this.iconMarginRight = ResourceUtils.getDimensionPixelSize(R.dimen.list_file_icon_margin_right);
        QBTextView labelView = new QBTextView(this.context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftPadding, 0, rightPadding, 0);
        labelView.setLayoutParams(params);
        labelView.setTextColor(textColor);
        labelView.setTextSize(textSize);
        labelView.setText(label);
        labelView.setLineSpacing(textLineMargin, 1.0f);
        row.addView(labelView);

        CopyableTextView valueView = new CopyableTextView(this.context) {
            @Override
            protected void onCopy(String text) {
                // Copies the full value even when the display is ellipsized.
                ClipboardHelper.getInstance().copyText(value);
                TipsToast.show(R.string.copy_sucsess, 0);
                // buildContent has already appended ":" to the label, so only the URL row matches
                // and reports N370.
                if (((ResourceUtils.getString(R.string.download_url) + ":")).equalsIgnoreCase(label)) {
                    StatManager.getInstance().reportEvent("N370");
                }
            }
        };
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        valueView.setLayoutParams(params);

        valueView.setTextColor(textColor);
        valueView.setTextSize(textSize);
        valueView.setText(value);
        valueView.setBackgroundPressedIds(UIConstants.NONE, UIConstants.NONE, UIConstants.NONE, R.color.theme_home_nav_link_bkg_pressed);
        valueView.setLineSpacing(textLineMargin, 1.0f);
        valueView.setEnabled(true);
        valueView.setClickable(true);

        // buildContent passes true only for the row whose key matches the URL label.
        if (limit) {
            valueView.setMaxLines(2);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
        }
        row.addView(valueView);

        parent.addView(row);
    }

    /**
     * Empty hook with no caller in this class.
     */
    protected void onPrepare() {

    }

    /**
     * The label is resolved from resources at call time. Adding the same label twice keeps the
     * first position and the last id.
     */
    protected void addAction(int resId, int id) {
        this.actionMap.put(ResourceUtils.getString(resId), Integer.valueOf(id));
    }

    protected void addInfo(int resId, String value) {
        this.infoMap.put(ResourceUtils.getString(resId), value);
    }

    /**
     * key must be the displayed action label, as stored in itemViews. An unknown key is ignored.
     */
    public void setItemEnabled(String key, boolean enabled) {
        SettingItemView view = this.itemViews.get(key);
        if (view != null) view.setEnabled(enabled);
    }

    /**
     * Maps a position in a list of total items to a style code: 103 for a single item, 100 for the
     * first, 102 for the last and 101 for any middle item. When total is 3, indexes 0, 1 and 2
     * give 100, 101 and 102. When total is 0 or less, or the index is outside 0..1 for a list of
     * two, the result stays -1.
     */
    public int computeItemType(int index, int total) {
        int type = -1;
        if (total > 0) {
            if (total == 1) {
                type = 103;
            } else if (total == 2) {
                if (index == 0) {
                    type = 100;
                } else {
                    if (index == 1) {
                        type = 102;
                    }
                }
            } else {
                if (index == 0) {
                    type = 100;
                } else if (index == total - 1) {
                    type = 102;
                } else {
                    type = 101;
                }
            }
        }
        return type;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void clearInfo() {
        this.infoMap.clear();
    }

    /**
     * Does not navigate anywhere. It shows the host's button as visible but disabled, with url as
     * its text.
     */
    protected void openPage(String url) {
        ButtonConfig config = new ButtonConfig();
        config.isEnabled = false;
        config.isVisible = true;
        config.text = url;
        this.host.setButtonConfig(config, null);
    }

    /**
     * Clears itemViews as well, so setItemEnabled cannot reach views from an older build.
     */
    protected void clearActions() {
        this.actionMap.clear();
        this.itemViews.clear();
    }

    /**
     * Requires pageView, so it is called only from refreshView. It builds two cards: title and
     * info rows, then action items.
     */
    private void buildContent() {
        this.infoLayout = new QBLinearLayout(this.context);
        this.infoLayout.setOrientation(QBLinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, topMargin, 0, 0);
        this.infoLayout.setLayoutParams(params);
        this.infoLayout.setBackgroundNormalIds(0, R.color.theme_common_color_item_bg);
        this.pageView.addView(this.infoLayout);

        int titleTextColor = ResourceUtils.getColor(R.color.theme_history_title_text_normal);
        int titleSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16);
        addTitle(title, titleTextColor, titleSize);

        int textColor = ResourceUtils.getColor(R.color.theme_history_url_text_normal);
        // Compared against the raw map keys, before the colon is appended.
        String urlName = ResourceUtils.getString(R.string.download_url);
        QBLinearLayout valuesLayout = new QBLinearLayout(this.context);
        valuesLayout.setOrientation(QBLinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, topPadding);
        valuesLayout.setLayoutParams(params);
        this.infoLayout.addView(valuesLayout);

        for (String key : infoMap.keySet()) {
            boolean isUrlRow = urlName.equalsIgnoreCase(key);
            // The ":" appended here is what the copy check in addRow relies on.
            addRow(valuesLayout, key + ":", this.infoMap.get(key), textColor,
                    ResourceUtils.getDimensionPixelSize(R.dimen.textsize_14), isUrlRow);
        }

        QBLinearLayout aLayout = new QBLinearLayout(this.context);
        aLayout.setOrientation(QBLinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, topMargin, 0, 0);
        aLayout.setLayoutParams(params);
        aLayout.setBackgroundNormalIds(0, R.color.theme_common_color_item_bg);
        // Cleared before rebuilding so that stale views from a previous refresh are not kept.
        this.itemViews.clear();
        int total = this.actionMap.size();
        int i = 0;
        for (String key : actionMap.keySet()) {
            SettingItemStyle style = SettingItemStyle.getInstance();

            // i follows insertion order, so the first and last styles match the order of the
            // addAction calls.
            int type = computeItemType(i, total);

            SettingItemView itemView = new SettingItemView(this.context, 101, type, style);
            // Id 4 gets the disabled text colour, is disabled below and gets no listener, so
            // onClick never receives it.
            if (this.actionMap.get(key) == 4) {
                itemView.itemView.textColorId = R.color.file_detail_btn_disable_color;
            }
	        // The action id becomes the view id, which is the only action value a click handler
	        // receives through the View.
	        itemView.setId(actionMap.get(key));
            itemView.setTitle(key);
            itemView.textMarginLeft = 0;
	        if (this.actionMap.get(key) == 4) {
		        itemView.setEnabled(false);
	        } else {
		        itemView.setOnClickListener(this);
	        }
            aLayout.addView(itemView);
            this.itemViews.put(key, itemView);
            i++;
        }
        this.pageView.addView(aLayout);
    }

    /**
     * The first call creates pageView and installs it in the host; later calls reuse it. Call this
     * after changing the title, info or actions to show the changes.
     */
    public void refreshView() {
        if (this.pageView == null) {
            this.pageView = new PageLayout(this.context);
            this.host.setContentView(this.pageView);
        }
        // Without this, each refresh would append another copy of both cards.
        this.pageView.removeAllViews();
        buildContent();
        this.pageView.requestLayout();
        this.pageView.invalidate();
    }

    @Override
    public void onStart(boolean recovery) {

    }

    @Override
    public void onStop(boolean recovery) {

    }

    @Override
    public void startBusiness() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean enableMenu() {
        return false;
    }

    @Override
    public boolean onBackPressed(int reason) {
        return false;
    }

    /**
     * Every enabled action item routes its click here; it does nothing in this class.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public int getWindowId() {
        return 0;
    }

    @Override
    public void onReceiveInfo(Bundle data) {

    }

    @Override
    public void onRequestResult(int reqCode, int resultCode, Intent data) {

    }
}
