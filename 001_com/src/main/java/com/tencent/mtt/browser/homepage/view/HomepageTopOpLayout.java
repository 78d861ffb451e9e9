/*
 * Overlays the homepage with a top-operation campaign: an icon, a guide text, an operation header,
 * a tip popup and, on demand, the fast-link strip lifted out of the bottom bar. Campaign data
 * arrives through onTopOpInfoUpdated (opType 0 only) and is stored by applyTopOpInfo.
 * refreshCardState checks it against a time window and two counters kept in HomeSettings. Scroll
 * offsets from OffsetScroller move the header, icon and text. Revealing the text and then reaching
 * scroller state 2 posts showPopupOnce, which increments the open counter that can later hide the
 * campaign. recordIconShown increments the other counter.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoRsp;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.homepage.data.TopOpInfoManager;
import com.tencent.mtt.browser.homepage.view.fastlink.FastLinkView;
import com.tencent.mtt.browser.homepage.view.fastlink.FastLinkWorkspaceBase;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.external.resource.common.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.OffsetScroller;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class HomepageTopOpLayout extends QBFrameLayout implements TopOpInfoManager.TopOpInfoListener, FastLinkWorkspaceBase.WorkspaceListener, TipOverlayView.DismissListener, OffsetScroller.OffsetListener {

    /**
     * Created lazily by ensurePopup; while it is null, several callbacks skip their work.
     */
    private TipOverlayView floatingPanel;
    protected HomepagePage scrollContainer; //内容容器

    private SimpleImageTextView iconView; // 图标展现
    private SimpleImageTextView textView; // Q_运营文字展现
    private HomeHeaderView operationView; // 运营活动

    private String jumpUrl; //跳转URL
    private String tipText; //提示文字
    private byte displayType; //展示类型
    /**
     * Icon show limit here and popup open limit in endDay; a value of 0 disables that check in
     * refreshCardState.
     */
    private int minCount;
    private int endDay;
    /**
     * Campaign window in whole seconds since the epoch; 0 at either end leaves that end open.
     */
    private int startTime;
    private int endTime;

    private int mode; //横竖屏模式
    /**
     * Set once the text has been pulled down past revealThreshold; onStateChanged consumes it to
     * show the popup.
     */
    private boolean textRevealed; //q_文字是否显示
    /**
     * True while the fast-link view sits in this layout; updateFastLinkPosition acts only then.
     */
    private boolean fastLinkFloating; // 快速链接是否浮于最上层
    /**
     * When true, setMode leaves the operation view's visibility alone.
     */
    private boolean ignoreVisibility; //忽略显示状态

    /*特殊尺寸频繁使用故提前定义*/
    private static final int cardMarginStart = HomeHeaderView.cardMarginStart;
    private static final int cardMarginTop = HomeHeaderView.cardMarginTop;
    private static final int scrollRange = HomeHeaderView.scrollRange;
    private static final int revealThreshold = ResourceUtils.getDimensionPixelOffset(R.dimen.home_card_margin_left);
    private static final int tipOffset = ResourceUtils.getDimensionPixelOffset(R.dimen.home_op_tip_offset);
    private static final int qLeftOffset = ResourceUtils.getDimensionPixelOffset(R.dimen.home_card_margin_left);
    private static final int fieldGap = ResourceUtils.getDimensionPixelSize(R.dimen.home_entrance_activity_bottomgap);
    private static final int bottomGap = ResourceUtils.getDimensionPixelOffset(R.dimen.home_activity_bottom_gap);
    private static final int textOffset = ResourceUtils.getDimensionPixelOffset(R.dimen.home_guide_Q_offset);
    private static final int hideThreshold = ResourceUtils.getDimensionPixelOffset(R.dimen.home_card_margin_left);

    protected HomepageTopOpLayout() {
        super(null);
    }

    /*更新浮动窗口的高度*/
    private void updateFloatOffset(int offset) {
        // Converts the scroll offset into how much of the header remains: the offset is negated,
        // capped at scrollRange and subtracted from it. Example with scrollRange 100: offset -30
        // gives 70, offset -150 gives 0, and a positive offset of 20 gives 120.
        if (operationView != null) {//更新展示高度
            offset = -offset;
            if (offset > scrollRange) {
                offset = scrollRange;
            }
            offset = scrollRange - offset;
            operationView.setScrollOffset(offset);
        }
    }

    /*更新Q个案位置*/
    private void updateQPosition(int offset) {
        // GONE marks text that must stay hidden (no guide text, or a closed campaign), so
        // scrolling never brings it back; INVISIBLE text can still be revealed.
        if (textView == null || textView.getVisibility() == View.GONE) {
            return;
        }
        if (offset > 0) {//向下展示
            boolean reveal = textView.getVisibility() == View.VISIBLE;
            if (!reveal) {
                textView.setVisibility(View.VISIBLE);
            }
            // The text follows the pull-down distance minus qLeftOffset.
            ViewAlphaUtils.setTranslationY(textView, offset - qLeftOffset);
            if (!textRevealed) {
                if (offset > revealThreshold) {
                    textRevealed = true;
                }
            }
        } else {
            // An offset of 0 or less hides the text and cancels any pending reveal, so the popup
            // needs a fresh pull-down.
            textRevealed = false;
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /*更新帖皮个案位置*/
    private void updatePPosition(int offset) {
        if (iconView == null || iconView.getVisibility() == View.GONE) {
            return;
        }
        // Hides the icon once it is scrolled up by more than hideThreshold. Example with a
        // threshold of 20: offset -25 hides it, while -15 moves it up 15 pixels.
        if (-offset > hideThreshold) {
            iconView.setVisibility(View.INVISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            ViewAlphaUtils.setTranslationY(iconView, offset);
        }
    }

    //获取快速连接View
    private FastLinkView getFastLinkView() {
        BottomBarView fastLink = getFastLinkContainer();
        if (fastLink != null) {
            return fastLink.getFastLinkView();
        }
        return null;
    }

    //获取快速连接容易器View
    private BottomBarView getFastLinkContainer() {
        if (scrollContainer != null) {
            return scrollContainer.getBottomBar();
        }
        return null;
    }

    //吧快速链接切换到最上层的悬浮模式
    private void attachFastLink() {
        // Moves the FastLinkView from the bottom bar into this layout at full size, anchored
        // top-left and in front of the other children; its top offset is set before it is added.
        // The flag is set whenever both views exist, even if the view is already here.
        BottomBarView fastLink = getFastLinkContainer();
        FastLinkView fastLinkView = getFastLinkView();
        if (fastLink != null && fastLinkView != null) {
            fastLinkFloating = true;
            if (fastLinkView.getParent() == fastLink) {
                fastLink.setFastLinkFloating(true);
                fastLink.removeView(fastLinkView);
                updateFastLinkPosition();
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                addView(fastLinkView, params);
                bringChildToFront(fastLinkView);
            }
        }
    }

    /**
     * Reverses attachFastLink: it clears the top offset and returns the view to the bottom bar,
     * but only if this layout still holds the view.
     */
    private void detachFastLink() {
        if (scrollContainer != null) {
        }
        BottomBarView fastLink = getFastLinkContainer();
        FastLinkView fastLinkView = getFastLinkView();
        if (fastLink != null && fastLinkView != null) {
            fastLink.setFastLinkFloating(false);
            if (fastLinkView.getParent() == this) {
                removeView(fastLinkView);
                fastLinkView.setTopOffset(0);
                fastLink.addView(fastLinkView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            fastLinkFloating = false;
        }
    }

    //更新运营位显示状态
    private int refreshCardState() {
        // Returns 0 when the time window is closed or the open limit is reached, and hides both
        // icon and text. Returns 1 when the icon show count exceeds minCount, and hides only the
        // icon. Otherwise returns 2 and changes no visibility. Example: endDay 3 with 3 recorded
        // opens gives 0; minCount 5 gives 1 after 6 icon shows and 2 after 5.
        int time = (int) (System.currentTimeMillis() / 1000);
        int count = HomeSettings.getInstance().getGuideEntryShowTime();
        int day = HomeSettings.getInstance().getGuideOpenTime();
        int state;//状态
        if (((startTime != 0 && startTime > time)
                        || (endTime != 0 && endTime < time)
                        || (endDay != 0 && endDay <= day))) {
            state = 0;
            //时间错误，数量满，隐藏
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else if (minCount != 0 && minCount < count) {
            state = 1; //显示次数超限,隐藏图标
            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } else {
            state = 2; //显示
        }
        return state;
    }

    //激活tip弹窗，初始运营内容等
    private void ensurePopup() {
        // Content is set only at creation, so later applyTopOpInfo calls do not change an existing
        // popup's content.
        if (floatingPanel == null) {
            //第一次触发时初始化参数
            floatingPanel = new TipOverlayView(getContext());
            floatingPanel.setContent(displayType, tipText);
            floatingPanel.setListener(this);
        }
    }

    //关闭活动
    public void dismiss() {
        if (operationView != null) {
            operationView.dismiss();
        }
    }

    //偏移变化时更新各视图位置
    @Override
    public void onOffsetChanged(int offset) {
        updateFloatOffset(offset);
        updateQPosition(offset);
        updatePPosition(offset);
    }

    //状态变为2时，按需显示Tip弹窗
    @Override
    public void onStateChanged(int from, int to) {
        // Acts only after a reveal. The flag is cleared first, so one reveal triggers at most one
        // popup, and the popup is posted to run after the current callback.
        if (textRevealed && to == 2) {
            textRevealed = false;
            post(new Runnable() {
                @Override
                public void run() {
                    showPopupOnce();
                }
            });
        }
    }

    @Override
    public void onTopOpInfoUpdated(GetTopOpInfoRsp info) {
        // Only opType 0 is handled here, since HomepagePointEntry treats opType 1 as its operation
        // state; the data is applied on the UI queue.
        if (info == null || info.opType != 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                applyTopOpInfo(info);
            }
        });
    }

    public void setPanelShown(boolean shown) {
        if (operationView != null) {
            operationView.setPanelShown(shown);
            if (shown) {
                // Measures and lays out the header by hand: inset by cardMarginStart on both
                // sides, placed at cardMarginTop, with a height of searchIconSize. Example: a
                // width of 1080 and a margin of 40 give a 1000-pixel card from 40 to 1040.
                int width = getWidth() - HomeHeaderView.cardMarginStart * 2;
                int height = HomeHeaderView.searchIconSize;
                int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int tSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                int linkTop = HomeHeaderView.cardMarginTop;
                int linkLeft = HomeHeaderView.cardMarginStart;
                int linkRight = getWidth() - HomeHeaderView.cardMarginStart;
                int linkBottom = HomeHeaderView.cardMarginTop + HomeHeaderView.searchIconSize;
                operationView.measure(wSpec, tSpec);
                operationView.layout(linkLeft, linkTop, linkRight, linkBottom);
            }
        }
        if (floatingPanel != null) {
            floatingPanel.refresh();
        }
        // Skipped when there is no icon view, so icon and text limits are not rechecked then.
        if (iconView != null) {
            refreshCardState();
        }
    }

    //更新悬浮入口位置
    protected void updateFastLinkPosition() {
        // Pins the floating strip below the top bar. Its top is the bottom bar's top plus the
        // content scroll and padding. If that is above the top bar height, the content scroll is
        // adjusted so the strip lands exactly there. Example: top 300, scroll -250 and padding 0
        // give 50; with a top bar of 120, the scroll becomes -180 and the strip sits at 120.
        if (fastLinkFloating) { //悬浮模式下
            BottomBarView fastLink = getFastLinkContainer();
            FastLinkView fastLinkView = getFastLinkView();
            if (fastLink != null && fastLinkView != null) {
                int linkTop = fastLink.getTop() + scrollContainer.getContentScroll()
                        + scrollContainer.getPaddingTop();
                int appHeight = ScreenUtils.getTopBarHeight();
                if (linkTop < appHeight) {
                    scrollContainer.setContentScroll(-(fastLink.getTop() - appHeight + scrollContainer.getPaddingTop())); //调整容易器滚动距离
                    linkTop = appHeight;
                }
                fastLinkView.setTopOffset(linkTop);
            }
        }
    }

    @Override
    public void onFlingStart(int velocity) {
    }

    //应用活动数据
    protected void applyTopOpInfo(GetTopOpInfoRsp info) {
        minCount = info.entryShowLimit;
        endDay = info.openLimit;
        jumpUrl = info.jumpUrl;
        tipText = info.tipText;
        // displayMode 1 maps to popup type 2, and every other mode maps to type 1.
        displayType = (byte) (info.displayMode == 1 ? 2 : 1);
        startTime = info.startTime;
        endTime = info.endTime;
        // State 0 leaves icon and text as refreshCardState hid them. In state 2 the icon is shown
        // only if its image is already cached; otherwise it keeps its current visibility. In state
        // 1 only the text is updated.
        int state = refreshCardState();
        if (state != 0) {
            //更新提示图标
            if (state == 2 && iconView != null) {
                if (!TextUtils.isEmpty(info.iconUrl)) {
                    Bitmap bmp = TopOpInfoManager.getInstance().loadCachedImage(info.iconUrl);
                    if (bmp != null) {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageBitmap(bmp);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (textView != null) {
                // Non-empty text starts INVISIBLE, so updateQPosition can reveal it on pull-down;
                // empty text becomes GONE and is ignored from then on.
                if (!TextUtils.isEmpty(info.guideText)) {
                    textView.setVisibility(View.INVISIBLE);
                    textView.setText(info.guideText);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    //快速链接显隐
    @Override
    public void onFastLinkMode(boolean isOn) {
        if (isOn) {
            attachFastLink();
        } else {
            detachFastLink();
        }
    }

    @Override
    public void onPageSelected() {

    }

    //更新模式
    public void setMode(int mode) {
        // A repeated orientation value is ignored. Landscape hides the operation view, and the
        // fast-link position is recomputed from the UI queue after the current message.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (!ignoreVisibility) {
            if (this.mode == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                if (operationView != null) {
                    operationView.setVisibility(GONE);
                }
            } else {
                if (operationView != null) {
                    operationView.setVisibility(VISIBLE);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                updateFastLinkPosition();
            }
        });
    }

    //关闭半屏的时的通知
    @Override
    public void onClosed(boolean isOpenLink) {
        // Does nothing when the popup was never created. Otherwise it rechecks the limits, since
        // the popup's show raised the open count. When the close was a link request, it opens the
        // jump URL in window type 2 with source 51.
        if (floatingPanel != null) {
            refreshCardState(); //检测可见状态
            if (isOpenLink && !TextUtils.isEmpty(jumpUrl)) {
                new OpenRequest(jumpUrl).setWindowType(2)
                        .setFromWhere((byte) 51).setExtras((Bundle) null).open();
            }
        }
    }

    //激活Tip弹窗，避免重复展示
    protected void showPopupOnce() {
        // Skipped while the popup is showing, so a repeated trigger neither shows it twice nor
        // counts twice; each real show adds one open toward endDay.
        if (floatingPanel == null || !floatingPanel.isShowing()) {
            ensurePopup();
            floatingPanel.show(1);
            int count = HomeSettings.getInstance().getGuideOpenTime() + 1;
            HomeSettings.getInstance().setGuideOpenTime(count);
        }
    }

    //更新小图标显示次数
    public void recordIconShown() {
        // Counts only while the icon is visible; refreshCardState compares this count with
        // minCount.
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            int count = HomeSettings.getInstance().getGuideEntryShowTime() + 1;
            HomeSettings.getInstance().setGuideEntryShowTime(count);
        }
    }

    public void active() {
        refreshState();
    }

    public void deactive() {
        if (floatingPanel != null) {
            floatingPanel.dismissIfShown();
        }
    }

    public void onOrientationChanged(int orientation) {
        setMode(orientation);
    }

    public void onShutdown(boolean snapshot) {
        deactive();
    }

    public void refreshContent() {
        refreshState();
    }

    //刷新状态
    public void refreshState() {
        if(floatingPanel != null) {
            floatingPanel.refresh();
        }
        // Limits are rechecked only while the icon is visible; refreshCardState can only hide
        // views, never show them.
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            refreshCardState();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setMode(newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup gets the key first, and only keys it does not consume reach the default
        // handling.
        boolean result = false;
        if (floatingPanel != null) {
            result = floatingPanel.onKeyDown(keyCode, event);
        }

        if (!result) {
            return super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
