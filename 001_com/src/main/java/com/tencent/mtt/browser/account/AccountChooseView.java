/*
 * Builds the account login chooser page: a vertical list of login-method rows followed by a
 * right-aligned text link, all placed into the inherited contentLayout. The constructor registers
 * the view as a listener on the controller and then builds the layout from the controller's
 * login-type bits, so the controller must be able to answer getLoginTypes when the view is
 * created. Clicks are routed by view id in onClick to the controller. Choosing the WeChat row sets
 * a pending flag, and active consumes that flag on the next activation to tell the controller that
 * the WeChat flow has come back.
 */
package com.tencent.mtt.browser.account;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinkTextView;
import com.tencent.mttkankan.R;

public class AccountChooseView extends AccountPageView implements AccountEventListener {
    private Context context;
    private LoginHandler controller;
    private AccountItemView qqItem;
    private AccountItemView wxItem;
    /**
     * Set when the WeChat row is clicked and cleared in active, so onWxLoginReturn fires once per
     * click, on the first activation after it.
     */
    private boolean wxLoginPending = false;

    public AccountChooseView(Context context, LoginController controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.controller.addListener(this);
        buildLayout();
    }

    private void buildLayout() {
        // bit 1: QQ login, bit 2: WeChat login
        int loginTypes = this.controller.getLoginTypes();
        int itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_height);
        ResourceUtils.getDimensionPixelSize(R.dimen.account_item_left_padding);
        int tipsBottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_choose_top_tips_bottom_margin);
        QBLinearLayout layout = new QBLinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        QBLinearLayout itemsLayout = new QBLinearLayout(this.context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setPadding(0, 0, 0, 0);
        // Counts the rows actually added, so the container height below is itemCount times
        // itemHeight.
        int itemCount;
        // Bit 1 set (for example loginTypes 1 or 3) adds the QQ row with id 1000, which onClick
        // maps to retryLogin; it starts with a bottom line that the block below may remove.
        if ((loginTypes & 1) > 0) {
            AccountItemView item = new AccountItemView(this.context, ResourceUtils.getBitmap(R.drawable.account_icon_qq_logo),
                    ResourceUtils.getString(R.string.account_login_choose_qq_fast), null);
            item.setId(1000);
            item.setOnClickListener(this);
            item.setBottomLineVisible(true);
            item.setFocusable(true);
            itemsLayout.addView(item);
            this.qqItem = item;
            itemCount = 1;
        } else {
            itemCount = 0;
        }
        // the WeChat entry is switched off
        this.controller.wxLoginEnabled = false;
        // Both bit 2 and the controller flag must hold; the row gets id 1001 and increments the
        // count rather than setting it, so with the QQ row also present the count becomes 2.
        if ((loginTypes & 2) > 0 && this.controller.wxLoginEnabled) {
            AccountItemView item = new AccountItemView(this.context, ResourceUtils.getBitmap(R.drawable.account_icon_wx_logo),
                    ResourceUtils.getString(R.string.account_login_choose_wx_fast), null);
            item.setOnClickListener(this);
            item.setId(1001);
            item.setFocusable(true);
            itemsLayout.addView(item);
            this.wxItem = item;
            itemCount++;
        }
        // the last visible item has no bottom line
        if (loginTypes == 3) {
            if (!this.controller.wxLoginEnabled) {
                this.qqItem.setBottomLineVisible(false);
            } else {
                this.wxItem.setBottomLineVisible(false);
            }
        } else if (loginTypes == 1) {
            this.qqItem.setBottomLineVisible(false);
        } else if (loginTypes == 2 && this.controller.wxLoginEnabled) {
            this.wxItem.setBottomLineVisible(false);
        }
        // The container's height is fixed rather than wrapped: one row with an item height of 56
        // px gives 56 px, and no rows gives zero height.
        LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemCount * itemHeight);
        itemsParams.setMargins(0, ResourceUtils.getDimensionPixelOffset(R.dimen.dp_16), 0, 0);
        itemsLayout.setLayoutParams(itemsParams);
        layout.addView(itemsLayout);
        // The manual-input link gets id 1002; onClick here has no case for that id, so its click
        // reaches only super.onClick.
        String inputText = ResourceUtils.getString(R.string.account_login_choose_qq_input);
        QBLinkTextView inputLink = new QBLinkTextView(this.context);
        int inputRightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.account_input_qq_login_margin_right);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputLink.setTextSize(defaultTextSize);
        inputLink.setText(inputText);
        inputLink.setTextColorNormalPressIds(R.color.theme_link_blue, R.color.theme_adrbar_btn_site_text_pressed);
        inputLink.setOnClickListener(this);
        inputLink.setFocusable(true);
        inputParams.rightMargin = inputRightMargin;
        inputParams.topMargin = tipsBottomMargin;
        // Right gravity inside the vertical layout pushes the link to the right edge, inset by
        // inputRightMargin and spaced below the rows by tipsBottomMargin.
        inputParams.gravity = Gravity.RIGHT;
        inputLink.setId(1002);
        layout.addView(inputLink, inputParams);
        contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onLoginNotify(String notifyReason, int result, Bundle data) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void active() {
        // The flag is cleared before the controller call, so a repeated activation does not report
        // the same return twice.
        if (this.wxLoginPending) {
            this.wxLoginPending = false;
            this.controller.onWxLoginReturn();
        }
    }

    @Override
    public void deactive() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onProgressShow(int processHeight) {
    }

    @Override
    public void onProgressHide(int processHeight) {
    }

    @Override
    public void onImageLoaded(String imageUrl, Bitmap bitmap) {
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first; the switch only adds the actions of the two
        // login rows.
        super.onClick(v);
        switch (v.getId()) {
            // Both login rows count the same statistic action before calling the controller.
            case 1000:
                StatManager.getInstance().countAction(231);
                this.controller.retryLogin();
                return;
            case 1001:
                StatManager.getInstance().countAction(231);
                this.controller.retryLoginAfterError();
                // Set after the controller call, so the return is reported by active when this
                // page becomes active again.
                this.wxLoginPending = true;
                return;
            default:
                return;
        }
    }
}
