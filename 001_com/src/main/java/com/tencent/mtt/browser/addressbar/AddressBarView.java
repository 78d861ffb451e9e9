/*
 * Builds the address bar from the base bar's content view plus a bottom strip pinned to the
 * bottom-left edge, and feeds both from one AddressBarData. A presenter wrapping contentView is
 * created on the first non-null setData and reused afterwards.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.bar.addressbar.AddressBarData;
import com.tencent.mtt.browser.bar.addressbar.BaseAddressBar;
import com.tencent.mtt.browser.bar.addressbar.bottom.AddressBarBottomBar;
import com.tencent.mtt.browser.bar.addressbar.content.AddressBarContentView;
import com.tencent.mtt.browser.bar.addressbar.content.AddressBarPresenter;
import com.tencent.mttkankan.R;

/**
 *  地址栏视图控件
 */
public class AddressBarView extends BaseAddressBar {
    /** 地址栏固定高度 */
    public static final int ADDRESS_BAR_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.addressbar_height);

    /** UI数据 */
    private AddressBarData currentItem;

    /** 地址栏控制器 */
    private AddressBarPresenter presenter;

    /** 底部功能条高度 */
    private int barHeight = 0;

    /** 底部功能条 */
    private AddressBarBottomBar bottomBar;

    public AddressBarView(Context context) {
        super(context);
        
		contentView = new AddressBarContentView(context, 0);
		
        initViews();
        bottomBar = new AddressBarBottomBar(context);
        // The strip's height is cached here, so getBottomBarHeight returns it without asking the
        // strip again.
        barHeight = bottomBar.getBarHeight();
        FrameLayout.LayoutParams bottomLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                barHeight);
        bottomLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
        bottomBar.setLayoutParams(bottomLayout);
        addView(bottomBar);
    }

    @Override
    public void setData(AddressBarData item) {
        // A null item is ignored, and the previous data stays in place.
        if (item == null) {
            return;
        }
        currentItem = item;
        if (presenter == null) {
            // Created lazily on the first data and kept, so later calls update the same presenter.
            presenter = new AddressBarPresenter(contentView);
        }
        presenter.setData(item);
        bottomBar.setData(item.bottomBarData);
    }

    @Override
    public int getAddressBarHeight() {
        // The same dimension resource value is returned whatever data has been set.
        return ADDRESS_BAR_HEIGHT;
    }

    @Override
    protected int getBottomBarHeight() {
        return barHeight;
    }

    @Override
    public void switchSkin() {
        // Both parts must be reskinned, since the bottom strip is not part of contentView.
        contentView.switchSkin();
        bottomBar.refreshSkin();
    }

}
