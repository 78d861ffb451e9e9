/*
 * Builds the user-centre account header: a 196dp column, centred horizontally, holding an avatar,
 * nickname, source description and login button, with an optional one-pixel divider along the
 * bottom. The constructor creates all four children once. refresh() then switches between the
 * logged-out look and the logged-in look. Logged out means default avatar, login button only and
 * theme background; logged in means circular avatar, nickname and source text. When logged in, a
 * blurred strip cut from the avatar is built on a background thread and posted back to become the
 * background. refresh() touches child views directly, so it belongs on the UI thread.
 */
package com.tencent.mtt.browser.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * 个人中心账户头部，显示：头像，昵称，描述，“登录”按钮（如果未登录）
 */
public class AccountHeaderView extends QBLinearLayout {

    /**
     * Kept as fields so refresh() can change their content and visibility after initViews has
     * added them.
     */
    private QBImageView avatarView;
    private HeadTextView nicknameView;
    private HeadTextView descriptionView;
    private HeadTextView loginButton;

    //是否显示底部分隔线
    protected boolean showDivider = true;

    /**
     * One Paint reused on every draw; dispatchDraw sets its colour from dividerColor each time, so
     * a new dividerColor shows on the next draw.
     */
    protected Paint dividerPaint = new Paint();
    /**
     * Read from the theme once, at construction.
     */
    protected int dividerColor = ResourceUtils.getColor(R.color.theme_common_color_item_line);

    public AccountHeaderView(Context context) {
        super(context);
        // The height matches bgHeight used in refresh() when working out how much of the avatar to
        // crop for the background.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dp_196));
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        initViews();
    }

    /**
     * The order of the addView calls fixes the top-to-bottom order. Nickname and description start
     * GONE and the login button VISIBLE, which is the logged-out state shown until refresh() runs.
     */
    private void initViews() {
        Context context = getContext();
        {
            avatarView = new QBImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_80), ResourceUtils.getDimensionPixelSize(R.dimen.dp_80));
            lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_32);
            avatarView.setLayoutParams(lp);
            avatarView.setUseMaskForNightMode(true);
            addView(avatarView);
        }
        {
            nicknameView = new HeadTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
            nicknameView.setLayoutParams(lp);
            nicknameView.setIncludeFontPadding(false);
            nicknameView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
            nicknameView.setTextColorNormalIds(R.color.theme_common_color_item_text);
            nicknameView.setVisibility(View.GONE);
            addView(nicknameView);
        }
        {
            descriptionView = new HeadTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_8);
            descriptionView.setLayoutParams(lp);
            descriptionView.setIncludeFontPadding(false);
            descriptionView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
            descriptionView.setTextColorNormalIds(R.color.theme_color_setting_item_explain_text);
            descriptionView.setVisibility(View.GONE);
            addView(descriptionView);
        }

        {
            loginButton = new HeadTextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_70), ResourceUtils.getDimensionPixelSize(R.dimen.dp_24));
            layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
            loginButton.setLayoutParams(layoutParams);
            loginButton.setIncludeFontPadding(false);
            loginButton.setGravity(Gravity.CENTER);
            loginButton.setBackgroundNormalPressDisableIds(R.drawable.login_button_normal, 0, R.drawable.login_button_pressed, 0, 0, 0);
            loginButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T2));
            loginButton.setTextColorNormalPressDisableIds(R.color.theme_color_setting_login_in_text_normal, R.color.theme_color_setting_login_in_text_pressed, 0, 0);
            loginButton.setText(ResourceUtils.getString(R.string.account_login_bottom_login));
            loginButton.setVisibility(View.VISIBLE);
            addView(loginButton);
        }
    }

    /**
     * Reads the login state from AccountManager on every call and overwrites children and
     * background to match, so it can be called again after login or logout.
     */
    public void refresh() {
        AccountManager accountManager = AccountManager.getInstance();

        if (accountManager.isLogined()) {
            AccountInfo account = accountManager.getCurrentUserInfo();

            // When logged in but no user info is available, nothing changes and the view keeps
            // whatever it showed before.
            if (account != null) {
                {
                    //已登录，不显示登录按钮
                    loginButton.setVisibility(View.GONE);
                }
                {
                    //昵称
                    nicknameView.setVisibility(View.VISIBLE);
                    nicknameView.setText(account.nickName);
                }
                {
                    //来源说明
                    descriptionView.setVisibility(View.VISIBLE);
                    // QQ accounts get the QQ source string; every other account gets the
                    // account_from_wx string.
                    if (account.isQQAccount()) {
                        descriptionView.setText(ResourceUtils.getString(R.string.account_from_qq));
                    } else {
                        descriptionView.setText(ResourceUtils.getString(R.string.account_from_wx));
                    }
                }
                {
                    //头像
                    final int avatarSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_80);
                    // Fetched as an avatarSize square and may be null; the background step below
                    // checks for that itself.
                    final Bitmap avatar = accountManager.getAvatarBitmap(false,
                            AccountManager.getInstance().getCurrentUserId(),
                            avatarSize,
                            avatarSize,
                            0);
                    Bitmap circleBitmap = AccountManager.createCircleBitmap(avatar, avatarSize);
                    avatarView.setImageBitmap(circleBitmap);

                    //个人中心背景
                    {
                        // The blurred background is made only for skin types 0 and 1; for other
                        // values the current background is left as it is.
                        int blurMode = BrowserSettingHelper.getInstance().getSkinType();

                        if (blurMode == 0 || blurMode == 1) {
                            // Cropping and blurring run on a background task to keep bitmap work
                            // off the UI thread.
                            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                                @Override
                                public void doRun() {
                                    int bgHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dp_196);
                                    // The shorter screen side, so the ratio is the same in
                                    // portrait and landscape.
                                    int backgroundMaxHeight = Math.min(GdiMeasureImpl.getScreenWidth(AppContext.getContext()), GdiMeasureImpl.getScreenHeight(AppContext.getContext()));
                                    //个人中心背景图裁剪高度
                                    int h = (avatarSize * bgHeight) / backgroundMaxHeight;

                                    // Without an avatar of exactly avatarSize width, no background
                                    // is made, so the crop below always spans the bitmap's full
                                    // width.
                                    if (avatar != null && avatar.getWidth() == avatarSize) {
                                        // Cuts a vertically centred strip. With the numbers above,
                                        // y = (240 - 130) >> 1 = 55, so rows 55 to 184 are kept.
                                        Bitmap centerBgBmp = Bitmap.createBitmap(avatar, 0, (avatarSize - h) >> 1, avatarSize, h);
                                        libblur.getInstance().blur(centerBgBmp, 60);
                                        final BitmapDrawable bmpDrawable = new BitmapDrawable(getContext().getResources(), centerBgBmp);
                                        // SRC_ATOP tints only the bitmap's own pixels with the
                                        // theme mask colour.
                                        bmpDrawable.setColorFilter(ResourceUtils.getColor(R.color.theme_user_center_account_bg_mask), PorterDuff.Mode.SRC_ATOP);
                                        // Views may only be changed on the UI thread, so the
                                        // finished drawable is handed back through post().
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setBackgroundColor(Color.WHITE);
                                                setBackgroundDrawable(bmpDrawable);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else {
            // Logged out: every child and the background are reset, which undoes a previous
            // logged-in refresh, blurred background included.
            Bitmap defaultAvatar = ResourceUtils.getBitmap(R.drawable.account_icon_default_head);
            avatarView.setImageBitmap(defaultAvatar);
            nicknameView.setText(ResourceUtils.getString(R.string.account_set_browser_uin));
            nicknameView.setVisibility(View.GONE);
            descriptionView.setText(ResourceUtils.getString(R.string.account_uin_description));
            descriptionView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            setBackgroundNormalIds(QBStyleConstants.NONE, R.color.theme_common_color_item_bg);
        }
    }

    /**
     * The line is drawn after the children so it sits on top. It covers the bottom pixel row, from
     * the left padding edge to the right padding edge.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (showDivider) {
            dividerPaint.setColor(dividerColor);
            //bottom line
            canvas.drawRect(getPaddingLeft(),
                    getHeight() - 1,
                    getWidth() - getPaddingRight(),
                    getHeight(),
                    dividerPaint);
        }
    }
}
