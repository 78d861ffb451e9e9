/*
 * Builds a one-row card for the search panel that shows a title, a URL and an action control, and
 * turns taps on it into calls on the panel's action listener. The text comes either from the
 * browser's current page or from the panel's query, depending on the mode passed to the
 * constructor. The constructor runs initViews before bindData, so bindData can fill child views
 * that already exist. The same mode value later decides which listener method each tap reaches.
 * onClick reads the URL back from the URL view's text and keeps no separate copy.
 */
package com.tencent.mtt.search.ui.content.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.resource.search.ids.ColorIds;
import com.tencent.mtt.external.resource.search.ids.DimenIds;
import com.tencent.mtt.external.resource.search.ids.StringIds;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.search.ui.widget.EllipsisTextView;
import com.tencent.mtt.search.ui.widget.SearchTitleView;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class SearchCardView extends QBLinearLayout implements View.OnClickListener, ViewProvider {

    private SimpleImageTextView actionView;
    private SearchPanel session;
    private EllipsisTextView urlView;
    private SearchTitleView titleView;
    private Context context;
    private QBImageView icon;
    /**
     * Fixed for the card's life. With any value other than 0 or 1, bindData fills nothing and
     * onClick ignores every tap.
     */
    private int mode; //0,页内的地址；1：剪切板

    public SearchCardView(Context context, SearchPanel session, int mode) {
        super(context);

        this.session = session;

        this.context = context;

        this.mode = mode;

        this.setOrientation(LinearLayout.VERTICAL);

        initViews();
        bindData();
    }

    private void initViews() {

        // The top row listens for clicks itself. A tap anywhere on it, except on the action view
        // (which has its own listener), reaches onClick with this row as the view, and onClick
        // handles that as the non-action case.
        QBLinearLayout topLayout = new QBLinearLayout(context);
        topLayout.setOnClickListener(this);

        this.addView(topLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ResourceUtils.getDimen(DimenIds.search_card_height)));

        icon = new QBImageView(context);
        icon.setImageNormalIds(ColorIds.search_card_icon);

        titleView = new SearchTitleView(context);
        urlView = new EllipsisTextView(context);

        actionView = new SimpleImageTextView(context);
        actionView.setTextColorNormalIds(StringIds.search_card_action_text_color);

        actionView.setTextSizePx(ResourceUtils.getDimenFloat(DimenIds.search_card_action_text_size));
        actionView.setOnClickListener(this);


        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayout.gravity = Gravity.CENTER_VERTICAL;
        iconLayout.leftMargin = ResourceUtils.getDimen(DimenIds.search_item_margin_left);

        icon.setLayoutParams(iconLayout);
        topLayout.addView(icon);

        QBLinearLayout midLayout = new QBLinearLayout(context);
        midLayout.setOrientation(LinearLayout.VERTICAL);

        // Zero width with weight 1 gives the text column all the space left between the icon and
        // the action view. A long URL is therefore squeezed into the column instead of pushing the
        // action off the row.
        LinearLayout.LayoutParams midLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        midLayoutParams.weight = 1;
        midLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        midLayoutParams.leftMargin = ResourceUtils.getDimen(DimenIds.search_card_text_margin_left);
        midLayoutParams.rightMargin = ResourceUtils.getDimen(DimenIds.search_card_margin_right);

        midLayout.setLayoutParams(midLayoutParams);
        topLayout.addView(midLayout);

        LinearLayout.LayoutParams midChildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        midLayout.addView(titleView, midChildParams);
        midLayout.addView(urlView, midChildParams);

        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.rightMargin = ResourceUtils.getDimen(DimenIds.search_card_margin_right);
        bottomLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        actionView.setLayoutParams(bottomLayoutParams);
        topLayout.addView(actionView);

        // Divider one pixel high below the row, indented by the same left margin as the icon so
        // the two line up.
        DividerLayout dl = new DividerLayout(this.getContext());
        dl.setBackgroundColor(ResourceUtils.getColor(StringIds.search_divider_color));
        LinearLayout.LayoutParams dlLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        dlLp.leftMargin = ResourceUtils.getDimen(DimenIds.search_item_margin_left);
        this.addView(dl, dlLp);

    }

    private void bindData() {

        // Mode 0 needs a current page. If there is none, nothing is bound and the views keep the
        // state they were created with.
        if (mode == 0 && BrowserEngine2.getInstance().getCurrentPage() != null) {
            String link = BrowserEngine2.getInstance().getCurrentPage().getUrl();
            String title = BrowserEngine2.getInstance().getCurrentPage().getTitle();

            // Title and URL are hidden independently when empty. For example, a page with a URL
            // but no title shows only the URL line.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(VISIBLE);
                titleView.setTitle(title);
            } else {
                titleView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(link)) {
                urlView.setText(link);
                urlView.setVisibility(VISIBLE);
            } else {
                urlView.setVisibility(GONE);
            }

            // In mode 0 the action shows an icon with a pressed variant. In mode 1 it shows text
            // instead.
            actionView.setImageIds(ColorIds.search_card_action_icon, ColorIds.search_card_action_icon_pressed, 0);
        } else if (mode == 1) {
            titleView.setTitle("最近复制的网址");
            urlView.setText(session.getQuery());

            actionView.setText("打开");
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onClick(View view) {

        // In mode 0, the action view passes the URL to onInputChanged, while a tap on the row
        // passes it to onWordSelected.
        if (mode == 0) {
            if (view == actionView) {
                session.getActionListener().onInputChanged(urlView.getText().toString());
            } else {
                session.getActionListener().onWordSelected(urlView.getText().toString());
            }
        }


        // In mode 1, the action view calls onWordSubmit and the row calls onQuerySubmit. Both
        // receive the URL view's text, which in this mode is the query read in bindData.
        if (mode == 1) {

            if (view == actionView) {
                session.getActionListener().onWordSubmit(urlView.getText().toString());
            } else {
                session.getActionListener().onQuerySubmit(urlView.getText().toString());
            }
        }
    }

}
