/*
 * Builds a vertical account header that stacks a round avatar, a nickname, an account-source line
 * and a login button, and draws a one-pixel divider under them. The constructor fixes the height
 * and builds the children once. refreshAccountInfo must then be called to switch between two
 * states: logged in, showing the nickname and source line with a circular avatar, or logged out,
 * showing a default avatar and only the login button. In the logged-in state, skin types 0 and 1
 * also get a blurred, tinted strip of the avatar as the background; it is built on a background
 * thread and applied on the UI thread.
 */
package com.tencent.mtt.browser.account2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.UIConstants;
import com.tencent.mttkankan.R;

public class AccountHeaderView extends QBLinearLayout {
    private MaskImageView avatar;
    private QBTextView nicknameView;
    private QBTextView explainView;
    private QBTextView loginButton;

    /**
     * Subclasses can clear this to stop dispatchDraw from painting the bottom divider.
     */
    protected boolean showDivider = true;
    protected Paint dividerPaint = new Paint();
    /**
     * The color is read from resources once, at construction; dispatchDraw copies whatever value
     * this field holds into the paint on each draw.
     */
    protected int dividerColor = ResourceUtils.getColor(R.color.theme_common_color_item_line);

    /**
     * Height is fixed at dp_196, and the same dimension is reused in refreshAccountInfo to size
     * the blurred background strip.
     */
    public AccountHeaderView(final Context context) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dp_196));
        setLayoutParams(lp);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initViews();
    }

    /**
     * The order of addView calls sets the top-to-bottom order. The nickname and source line start
     * GONE and the login button VISIBLE, so until refreshAccountInfo runs the header shows only
     * the avatar slot and the login button.
     */
    private void initViews() {
        Context context = getContext();

        avatar = new MaskImageView(context);
        LinearLayout.LayoutParams avatarLP = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_80), ResourceUtils.getDimensionPixelSize(R.dimen.dp_80));
        avatarLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_32);
        avatar.setLayoutParams(avatarLP);
        avatar.setUseMaskForNightMode(true);
        this.addView(avatar);

        nicknameView = new QBTextView(context);
        LinearLayout.LayoutParams nickLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nickLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
        nicknameView.setLayoutParams(nickLP);
        nicknameView.setIncludeFontPadding(false);
        nicknameView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
        nicknameView.setTextColorNormalIds(R.color.theme_common_color_item_text);
        nicknameView.setVisibility(GONE);
        this.addView(nicknameView);

        explainView = new QBTextView(context);
        LinearLayout.LayoutParams explainLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        explainLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8);
        explainView.setLayoutParams(explainLP);
        explainView.setIncludeFontPadding(false);
        explainView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
        explainView.setTextColorNormalIds(R.color.theme_color_setting_item_explain_text);
        explainView.setVisibility(GONE);
        this.addView(explainView);

        loginButton = new QBTextView(context);
        LinearLayout.LayoutParams loginLP = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_70),
                ResourceUtils.getDimensionPixelSize(R.dimen.dp_24));
        loginLP.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
        loginButton.setLayoutParams(loginLP);
        loginButton.setIncludeFontPadding(false);
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setBackgroundIds(R.drawable.login_button_normal, 0, R.drawable.login_button_pressed, 0, 0, 0);
        loginButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
        loginButton.setTextColorIds(R.color.theme_color_setting_login_in_text_normal, R.color.theme_color_setting_login_in_text_pressed, 0, 0);
        loginButton.setText(ResourceUtils.getString(R.string.account_login_bottom_login));
        loginButton.setVisibility(VISIBLE);
        this.addView(loginButton);
    }

    /**
     * If the user is logged in but getCurrentUserInfo returns null, nothing is changed and the
     * views keep whatever state they had before.
     */
    public void refreshAccountInfo() {
        AccountManager am = AccountManager.getInstance();
        if (am.isLoggedIn()) {
            AccountInfo ai = am.getCurrentUserInfo();
            if (ai != null) {
                loginButton.setVisibility(GONE);
                nicknameView.setVisibility(VISIBLE);
                nicknameView.setText(ai.nickName);

                explainView.setVisibility(VISIBLE);
                if(ai.isQQAccount()){
                    explainView.setText(ResourceUtils.getString(R.string.account_from_qq));
                } else {
                    explainView.setText(ResourceUtils.getString(R.string.account_from_wx));
                }

                // This matches the avatar's dp_80 layout size, so the fetched bitmap and its
                // circular copy fill the avatar slot exactly.
                final int size = ResourceUtils.getDimensionPixelSize(R.dimen.dp_80);
                final Bitmap bitmap = am.getAvatarBitmap(false, AccountManager.getInstance().getAvatarUrl(), size, size, 0);
                Bitmap bmCircle = AccountManager.getCircleBitmap(bitmap, size);
                avatar.setImageBitmap(bmCircle);

                // Other skin types skip the blur, so the header keeps whatever background it
                // already had.
                int theme = SkinManager.getInstance().getSkinType();
                if (theme == 0 || theme == 1) {
                    // Blur the middle strip of the avatar into the header background
                    BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            // Scales the header height by the ratio of avatar size to the shorter
                            // screen side, so the strip has the header's aspect ratio. Example:
                            // size 240, header 588 and a shortest side of 1080 give 240*588/1080 =
                            // 130 after integer division, and the crop starts at row (240-130)>>1
                            // = 55, centering the strip vertically.
                            int defaultHeight = size * ResourceUtils.getDimensionPixelSize(R.dimen.dp_196) /
                                    Math.min(GdiMeasureImpl.getScreenWidth(AppContext.getContext()), GdiMeasureImpl.getScreenHeight(AppContext.getContext()));
                            // The width check ensures the crop is taken from a bitmap of the
                            // expected size; a null or differently sized avatar leaves the
                            // background unchanged.
                            if(bitmap != null && bitmap.getWidth() == size){
                                Bitmap drawable = Bitmap.createBitmap(bitmap, 0, (size - defaultHeight)>>1, size, defaultHeight);
                                libblur.getInstance().blur(drawable, 60);
                                final BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), drawable);
                                // SRC_ATOP paints the mask color over the blurred pixels only
                                // where they are opaque, darkening or tinting the strip without
                                // changing its shape.
                                bd.setColorFilter(ResourceUtils.getColor(R.color.theme_user_center_account_bg_mask),
                                        PorterDuff.Mode.SRC_ATOP);
                                // The background must be changed on the UI thread, so the finished
                                // drawable is handed back through post.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountHeaderView.this.setBackgroundColor(Color.WHITE);
                                        AccountHeaderView.this.setBackgroundDrawable(bd);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } else {
            // The texts are set here even though both views are then hidden.
            Bitmap bmDefault = ResourceUtils.getBitmap(R.drawable.account_icon_default_head);
            avatar.setImageBitmap(bmDefault);

            nicknameView.setText(ResourceUtils.getString(R.string.account_set_browser_uin));
            nicknameView.setVisibility(GONE);

            explainView.setText(ResourceUtils.getString(R.string.account_uin_description));
            explainView.setVisibility(GONE);

            loginButton.setVisibility(VISIBLE);

            // Restores the theme item background, replacing any blurred background left over from
            // a logged-in state.
            setBackgroundNormalIds(UIConstants.NONE, R.color.theme_common_color_item_bg);
        }
    }

    /**
     * The divider is drawn after super.dispatchDraw so that it sits on top of the children. It
     * spans the padded width along the bottom pixel row.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(showDivider) {
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth() - getPaddingRight(), getHeight(), dividerPaint);
        }
    }
}
