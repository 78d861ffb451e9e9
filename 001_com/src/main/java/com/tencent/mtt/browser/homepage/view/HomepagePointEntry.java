/*
 * Shows a homepage weather card next to a points badge, and switches both between a normal layout
 * (state 1) and an operation layout (state 2). The constructor reads the current top-operation
 * info and derives the state with computeState. It then builds the card and badge, fills the badge
 * from AccountPointManager and registers for top-op and point updates. Later top-op updates and
 * skin switches re-derive the state through updateState, which rebuilds card and badge on the UI
 * queue only when the state changes. Badge clicks open the point item's URL; other clicks open the
 * operation's jump URL in state 2.
 */
package com.tencent.mtt.browser.homepage.view;

import MTT.PointDocumentItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.homepage.AccountPointManager;
import com.tencent.mtt.browser.homepage.MTT.GetTopOpInfoRsp;
import com.tencent.mtt.browser.homepage.data.TopOpInfoManager;
import com.tencent.mtt.browser.homepage.view.weather.WeatherCardBase;
import com.tencent.mtt.browser.homepage.view.weather.WeatherCardView;
import com.tencent.mtt.browser.homepage.view.weather.WeatherOpCardView;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.external.resource.common.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

class HomepagePointEntry extends QBRelativeLayout implements View.OnClickListener, TopOpInfoManager.TopOpInfoListener, AccountPointManager.PointListener, HomepagePage.PageListener {
    public static final int panelHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.home_point_entry_height);
    //位置定义
    private static final int rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_margin);
    private static final int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_height);
    private static final int topGap = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_margin_top);

    //大小定义
    private static final int smallGap = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_gap_small);
    private static final int extraGap = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_gap_extra);
    private static final int minGap = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_gap_min);
    private static final int leftPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_padding_left);
    private static final int rightPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_padding_right);
    private static final int bottomPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_image_padding);
    /**
     * Badge image width and height in state 1; the square state-2 badge is sized by buttonSize,
     * with its image sized by padding and inset by innerPadding.
     */
    private static final int buttonPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_image_size);
    private static final int padding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_margin);
    private static final int buttonSize = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_size);
    private static final int innerPadding = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_padding_right);
    /**
     * Card currently in the layout. Each updateContentView call creates a new card and gives it
     * view id 1, which onClick does not treat as a badge id.
     */
    private WeatherCardBase activeView = null;
    private SimpleImageTextView badgeView = null;

    /**
     * Item last chosen by resolveItem; it may be null, and then updateBadge leaves the badge
     * untouched.
     */
    PointDocumentItem pointItem = null;

    /**
     * Holds 1 for the normal layout and 2 for the operation layout. It starts at 0, but the
     * constructor sets it from computeState before any view is built.
     */
    protected byte state = 0;
    private WeatherCardBase.CardListener listener = null;

    /**
     * Last top-op info received; onTopOpInfoUpdated replaces it only after updateState has
     * compared the new info with the current state.
     */
    private GetTopOpInfoRsp topOpInfo = null;
    /**
     * Operation id last reported as shown; computeState reports only when the id differs from this
     * one.
     */
    private int lastId = -1;

    /**
     * Like the other forwarding methods below, this does nothing before a card exists.
     */
    public void pauseView() {
        if (activeView != null) {
            activeView.pause();
        }
    }

    /**
     * The old card's listener is detached before the card is removed, so the discarded card no
     * longer holds the shared listener. State 2 gets an op card at 75% alpha with its own top
     * margin; any other value gets a plain weather card. The saved listener is reattached at the
     * end, so a setCardListener call made earlier still applies to the new card.
     */
    protected void updateContentView(byte state) {
        if (activeView != null) {
            activeView.setListener((WeatherCardBase.CardListener) null);
            removeView(activeView);
        }
        if (state == 2) {
            activeView = new WeatherOpCardView(getContext());
            activeView.initView();
            activeView.setId(1);
            ViewAlphaUtils.setAlpha(activeView, 0.75F);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_card_op_margin_top);
            params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(activeView, params);
        } else {
            activeView = new WeatherCardView(getContext());
            activeView.initView();
            activeView.setId(1);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_card_margin_top);
            params.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_padding_left);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            addView(activeView, params);
        }
        activeView.setListener(listener);
    }

    /**
     * Rebuilds the badge from scratch on each call, and id 2 routes its clicks into the badge
     * branch of onClick. State 2 makes an icon-only square of buttonSize at 75% alpha with no
     * pressed background. Otherwise it makes a wrap-content pill of buttonHeight, with left and
     * right content padding for text and icon.
     */
    protected void createBadge(byte state) {
        if (badgeView != null) {
            removeView(badgeView);
        }

        SimpleImageTextView badge = new SimpleImageTextView(getContext());
        badge.setContentGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        badge.setTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        badge.setContentMode(1);
        badge.setTextColorIds(R.color.home_point_badge_text, 0);
        badge.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.home_point_badge_text_size));
        badge.setClickEffectEnabled(true);

        badge.setId(2);
        badge.setFocusable(true);
        badge.setOnClickListener(this);
        if (state == 2) {
            badge.setBackgroundIds(R.drawable.home_point_badge_bg_op, 0, 0, 0);
            ViewAlphaUtils.setAlpha(badge, 0.75F);
            badge.setPadding(0, 0, 0, 0);
            badge.setContentPadding(0,0 , 0, 0);
            badge.setImagePadding(innerPadding, innerPadding, innerPadding, innerPadding);
            badge.setImageSize(padding, padding);
            LayoutParams params = new LayoutParams(buttonSize, buttonSize);
            params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_margin);
            params.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.home_point_margin);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badge.setLayoutParams(params);
        } else {
            badge.setBackgroundIds(R.drawable.home_point_badge_bg, 0, R.drawable.home_point_badge_bg_pressed, 0);
            badge.setPadding(0, 0, 0, 0);
            badge.setContentPadding(leftPadding, 0, rightPadding, 0);
            badge.setImagePadding(0, 0, bottomPadding, 0);
            badge.setImageSize(buttonPadding, buttonPadding);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight);
            params.topMargin = topGap;
            params.rightMargin = rightMargin;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            badge.setLayoutParams(params);
        }

        badgeView = badge;
        addView(badgeView);
    }

    /**
     * Returns -1 when no card exists yet.
     */
    public int getCurrentIndex() {
        return activeView != null ? activeView.getCurrentIndex() : -1;
    }

    public void setContentState(byte state) {
        if (activeView != null) {
            activeView.setContentState(state);
        }
    }

    /**
     * The order matters: the state must exist before card and badge are built, and createBadge
     * must run before showItem because updateBadge uses badgeView without a null check. Listeners
     * are added last, after the views they update exist.
     */
    public HomepagePointEntry(Context context) {
        super(context);
        topOpInfo = TopOpInfoManager.getInstance().getTopOpInfo();
        state = computeState(topOpInfo);
        updateContentView(state);
        createBadge(state);
        showItem(null);
        TopOpInfoManager.getInstance().addListener(this);
        AccountPointManager.getInstance().addListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onProgress(byte step, byte total) {
        if (activeView != null) {
            activeView.onProgress(step, total);
        }
    }

    @Override
    public void onTopOpInfoUpdated(GetTopOpInfoRsp info) {
        // The new info is compared against the state derived from the previous one. topOpInfo is
        // replaced afterwards, so onClick and switchSkin see the latest info.
        updateState(info);
        topOpInfo = info;
    }

    public void setCardListener(WeatherCardBase.CardListener listener) {
        this.listener = listener;
        if (activeView != null) {
            activeView.setListener(listener);
        }
    }

    public void setFocused(boolean focused) {
        if (activeView != null) {
            activeView.setFocused(focused);
        }
    }

    public void resume() {
        if (activeView != null) {
            activeView.resume();
        }
    }

    protected void updateBadge() {
        // Nothing happens unless an item exists with state 0.
        if (pointItem != null && pointItem.state == 0) {
            badgeView.setVisibility(View.VISIBLE);

            // In state 2 the text and content description are cleared, leaving only the image.
            if (state == 2) {
                badgeView.setText("");
                badgeView.setContentDescription("");
            } else {
                String text = pointItem.content;
                badgeView.setText(text);
                badgeView.setContentDescription(pointItem.content);
            }
            // The item's own image is used first. Otherwise the badge falls back to the gold piece
            // bitmap, tinted with the home_point_icon_mask colour. A colour of 0 skips tinting. An
            // OutOfMemoryError is reported and leaves the untinted bitmap in place.
            Bitmap bitmap = AccountPointManager.getInstance().getPointImage(pointItem.imageUrl);
            if (bitmap == null) {
                bitmap = AccountPointManager.getInstance().getGoldPieceBitmap();
                int size = ResourceUtils.getColor(R.color.home_point_icon_mask);
                if (size != 0) {
                    try {
                        bitmap = BitmapMasker.applyColorMask(bitmap, size);
                    } catch (OutOfMemoryError e) {
                        CrashReporter.getInstance().reportError(e);
                    }
                }
            }
            // If both lookups yield null, the badge keeps its previous image.
            if (bitmap != null) {
                badgeView.setImageBitmap(bitmap);
            }

            // A show statistic is recorded on every update, with a separate key for accountType 1.
            if (pointItem.accountType == 1) {
                StatManager.getInstance().addStat("AVH3");
            } else {
                StatManager.getInstance().addStat("AVH1");
            }
        }
    }

    /**
     * The item is resolved right away on the calling thread. The badge is touched only on the main
     * thread, and the update is posted to this view's queue when called from any other thread.
     */
    private void showItem(PointDocumentItem item) {
        pointItem = resolveItem(item);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateBadge();
                }
            });
        } else {
            updateBadge();
        }
    }

    /**
     * Given an item, this asks for an item of the same accountType. If nothing ready comes back,
     * it recurses once with null, and the null branch never recurses, so the depth is at most two.
     * The type-0 result is returned whether or not it is ready, so the result may be null.
     */
    private PointDocumentItem resolveItem(PointDocumentItem item) {
        PointDocumentItem resolved;
        if (item == null) {
            // Without an item, a type-1 item is asked for first. It falls back to type 0 when none
            // is returned or its image is not ready yet.
            resolved = AccountPointManager.getInstance().getPointItem(null, 1);
            if (resolved == null || !AccountPointManager.getInstance().isItemReady(resolved)) {
                resolved = AccountPointManager.getInstance().getPointItem(null, 0);
            }
        } else {
            resolved = AccountPointManager.getInstance().getPointItem(item, item.accountType);
            if (resolved == null || !AccountPointManager.getInstance().isItemReady(resolved)) {
                resolved = resolveItem((PointDocumentItem) null);
            }
        }

        return resolved;
    }

    @Override
    public void onClick(View view) {

        // Ids 2 and 3 are handled as the points badge. Every other id takes the operation branch,
        // including clicks on this view itself unless its id is 2 or 3.
        switch (view.getId()) {
            case 2:
            case 3:
                if (pointItem != null) {
                    if (!TextUtils.isEmpty(pointItem.url)) {
                        if ("qb://freewifi".equals(pointItem.url)) {
                            StatManager.getInstance().addStat("AWNWF5_2");
                        }

                        // Opens with window type 1 and source 52; an empty URL opens nothing but
                        // still allows the type-1 refresh below.
                        new OpenRequest(pointItem.url).setWindowType(1).setFromWhere((byte) 52).open();

                        if (pointItem.accountType == 1) {
                            StatManager.getInstance().addStat("AVH4");
                        } else {
                            StatManager.getInstance().addStat("AVH2");
                        }
                    }

                    // After a click on a type-1 item, the item is resolved again starting from the
                    // clicked one, so the badge can change or fall back to a type-0 item.
                    if (pointItem.accountType == 1) {
                        showItem(pointItem);
                    }
                }
                break;
            default:
                // Acts only in state 2 with stored info and a non-empty jump URL. The URL opens
                // with source 90, and action 2 is reported for the operation id.
                if (state == 2 && topOpInfo != null) {
                    if (!TextUtils.isEmpty(topOpInfo.jumpUrl)) {
                        new OpenRequest(topOpInfo.jumpUrl).setWindowType(1).setFromWhere((byte) 90).open();
                        TopOpInfoManager.getInstance().reportTopImageAction(topOpInfo.id, 2);
                    }
                }
        }
    }

    /**
     * State 2 needs info, skin type 0, opType 1 and a current time in whole seconds strictly
     * between startTime and endTime; every other case yields 1. Example: with startTime 100 and
     * endTime 200, a time of 150 gives 2, while 200 gives 1 because both bounds are exclusive.
     */
    private byte computeState(GetTopOpInfoRsp info) {
        byte state;
        if (info != null && BrowserSettingHelper.getInstance().getSkinType() == 0) {
            int time = (int) (System.currentTimeMillis() / 1000);
            if (info.startTime < time && time < info.endTime && info.opType == 1) {
                state = 2;
                // Recomputing for the same id reports nothing; switching to another id and back
                // reports again.
                if (this.lastId != info.id) {
                    lastId = info.id;
                    TopOpInfoManager.getInstance().reportTopImageAction(info.id, 1);
                }
            } else {
                state = 1;
            }
        } else {
            state = 1;
        }
        return state;
    }

    /**
     * Returns true only when the state changes. The rebuild is posted, and the runnable reads the
     * field when it runs, so each queued rebuild builds the latest state. A false result lets
     * switchSkin refresh just the badge.
     */
    private boolean updateState(final GetTopOpInfoRsp info) {
        boolean result = false;
        byte state = computeState(info);
        if (state != this.state) {
            this.state = state;
            result = true;
            post(new Runnable() {
                @Override
                public void run() {
                    updateContentView(HomepagePointEntry.this.state);
                    createBadge(HomepagePointEntry.this.state);
                    updateBadge();
                }
            });
        }
        return result;
    }

    @Override
    public void switchSkin() {
        // A skin change alone can flip the state, because computeState requires skin type 0; the
        // posted rebuild then redraws the badge too. Otherwise only the badge is redrawn for the
        // new skin.
        if (!updateState(topOpInfo)) {
            updateBadge();
        }
        super.switchSkin();
    }
}
