/*
 * Draws one account row: an icon, a title with an optional description, and a trailing arrow that
 * can show either an icon or text, placed into slots 1, 2 and 4 of the item layout. Every
 * constructor runs initViews first to create the child views and their layout params, then
 * optionally fills in content; later setters change those same params objects. Bitmap icons are
 * scaled and clipped into a rounded square by createRoundIcon, while URL icons go to the async
 * image view unchanged. Divider lines are painted in dispatchDraw with a lazily created paint
 * whose colour is refreshed on a skin switch.
 */
package com.tencent.mtt.browser.account;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.DoubleTextView;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBItemLayout;
import com.tencent.mttkankan.R;

public class AccountItemView extends QBItemLayout {
    private AsyncImageView icon;
    private DoubleTextView textContainer;
    private QBIconTextButton arrow;
    private LinearLayout.LayoutParams iconParams;
    /**
     * Kept so later setters can change the arrow's width and margin and apply them again.
     */
    private LinearLayout.LayoutParams arrowParams;
    /**
     * Created only when a bottom line is first made visible; switchSkin skips recolouring while it
     * is null.
     */
    private Paint linePaint;
    private boolean showTopLine;
    private boolean showBottomLine;
    /**
     * Inset of the divider lines from the left edge, read once per instance.
     */
    private int linePadding = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_line_padding);

    public AccountItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * The bitmap is rounded through createRoundIcon; no description or arrow text is set.
     */
    public AccountItemView(Context context, Bitmap iconBitmap, String title, String text) {
        super(context);
        initViews();
        setIconAndTexts(iconBitmap, title, text);
    }

    /**
     * The icon is loaded from the URL by the async image view, without rounding.
     */
    public AccountItemView(Context context, String iconUrl, String title, String text) {
        super(context);
        initViews();
        setIconUrlAndTexts(iconUrl, title, text, null);
    }

    /**
     * Returns a new square bitmap of the item icon size with the source scaled into it, whatever
     * the source's aspect ratio.
     */
    private Bitmap createRoundIcon(Bitmap icon) {
        Bitmap b = null;
        try {
            int w = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_icon_size);
            int h = w;
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int r = ResourceUtils.getDimensionPixelSize(R.dimen.account_manager_head_icon_round);
            // A null source still returns the blank transparent square rather than the fallback
            // logo, because b was already created.
            if (!(b == null || icon == null)) {
                Canvas c = new Canvas(b);
                c.save();
                // On devices flagged by DeviceUtils the rounded clip is skipped and the icon is
                // drawn square.
                if (!DeviceUtils.isClipPathBroken()) {
                    RectF rectf = new RectF();
                    Path path = new Path();
                    path.reset();
                    rectf.set(0.0f, 0.0f, (float) w, (float) h);
                    path.addRoundRect(rectf, (float) r, (float) r, Path.Direction.CW);
                    c.clipPath(path);
                }
                // The source rect covers the whole icon and the destination covers the whole
                // square, so a 200x100 bitmap is stretched to w by w.
                c.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect(0, 0, w, h), new Paint());
                c.restore();
            }
        } catch (Exception e) {
            b = null;
        } catch (OutOfMemoryError e) {
            CrashReporter.getInstance().reportThrowable(e);
            b = null;
        }
        if (b == null) {
            b = ResourceUtils.getBitmap(R.drawable.qbbrowser_logo);
        }
        return b;
    }

    private void initViews() {
        // Slot padding is zeroed so that the icon's left margin and the arrow's right margin alone
        // set the row's insets.
        setItemPaddingLeft(0);
        setItemPaddingRight(0);
        int leftPadding = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_left_padding);
        int rightPadding = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_right_padding);
        int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_icon_size);
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_height);
        setBackgroundNormalPressIds(0, R.color.theme_common_color_item_bg, 0, R.color.theme_common_color_item_pressed_bg);
        // Fixed row height; AccountChooseView uses the same dimen to size its container as count
        // times height.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        this.icon = new AsyncImageView(getContext());
        this.icon.applyDefaultStyle();
        this.iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        this.iconParams.leftMargin = leftPadding;
        this.iconParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.account_item_text_left_margin);
        this.iconParams.gravity = Gravity.CENTER_VERTICAL;
        this.icon.setLayoutParams(this.iconParams);
        this.icon.setClickable(false);
        this.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        this.icon.setFadeEnabled(true);
        this.icon.setUseMaskForNightMode(true);
        addViewToSlot(this.icon, 1);
        this.textContainer = new DoubleTextView(getContext());
        this.textContainer.titleView.setTextColorNormalPressIds(R.color.theme_common_color_item_text, R.color.theme_common_color_item_text);
        this.textContainer.descView.setTextColorNormalPressIds(R.color.theme_color_setting_item_explain_text, R.color.theme_common_color_item_text);
        // The description starts hidden; setTexts shows it only for non-empty text.
        this.textContainer.descView.setVisibility(View.GONE);
        addViewToSlot(this.textContainer, 2);
        this.arrow = new QBIconTextButton(getContext());
        this.arrow.setIconIds(R.drawable.theme_item_arrow_normal, R.color.theme_item_arrow_normal);
        this.arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.arrowParams.rightMargin = rightPadding;
        this.arrow.setLayoutParams(this.arrowParams);
        this.arrow.setClickable(false);
        this.arrow.setIconTintEnabled(true);
        addViewToSlot(this.arrow, 4);
    }

    private void setTexts(String title, String text, String arrowIconText) {
        this.textContainer.titleView.setText(title);
        if (!StringUtils.isEmpty(text)) {
            this.textContainer.descView.setVisibility(View.VISIBLE);
            this.textContainer.descView.setText(text);
        } else {
            this.textContainer.descView.setVisibility(View.GONE);
        }
        // Non-empty arrow text switches the arrow to text mode. Empty or null arrow text leaves
        // the arrow as it was, so text set earlier stays.
        if (!StringUtils.isEmpty(arrowIconText)) {
            int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_15);
            this.arrow.setTextColorNames("theme_common_color_b2", "theme_common_color_b2", "theme_common_color_a4", 128);
            this.arrow.setTextSize(textSize);
            this.arrow.setText(arrowIconText);
            this.arrow.iconView.setVisibility(View.GONE);
            this.arrow.textView.setVisibility(View.VISIBLE);
            this.arrowParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // updateViewLayout applies only to a direct child, so it runs only when the arrow's
            // parent is this layout.
            if (this.arrow.getParent() == this) {
                updateViewLayout(this.arrow, this.arrowParams);
            }
        }
    }

    /**
     * Replaces the icon size and applies the params at once.
     */
    public void setIconSize(int width, int height) {
        this.iconParams.width = width;
        this.iconParams.height = height;
        updateViewLayout(this.icon, this.iconParams);
    }

    /**
     * Switches the arrow back to icon mode, reversing what non-empty arrow text does in setTexts.
     */
    public void setArrowImageIds(int normal, int press, int disable, int night_normal, int night_press, int night_disable) {
        this.arrow.iconView.setImageNormalPressDisableIds(normal, press, disable, night_normal, night_press, night_disable);
        this.arrow.iconView.setVisibility(View.VISIBLE);
        this.arrow.textView.setVisibility(View.GONE);
    }

    public void setIconAndTexts(Bitmap icon, String title, String text) {
        setIconAndTextsWithExtra(icon, title, text, null);
    }

    public void setIconAndTextsWithExtra(Bitmap icon, String title, String text, String arrowText) {
        Bitmap roundIcon = createRoundIcon(icon);
        // createRoundIcon falls back to the logo on failure, so the raw icon is used only if that
        // fallback is also null.
        if (roundIcon == null) {
            this.icon.setBitmap(icon);
        } else {
            this.icon.setBitmap(roundIcon);
        }
        setTexts(title, text, arrowText);
    }

    public void setArrowClickListener(View.OnClickListener listener, int id) {
        this.arrow.setOnClickListener(listener);
        this.arrow.setId(id);
    }

    public void setIconUrlAndTexts(String iconUrl, String title, String text, String arrowText) {
        this.icon.setUrl(iconUrl);
        setTexts(title, text, arrowText);
    }

    public void setTextColors(int textColor, int tipsColor) {
        this.textContainer.titleView.setTextColorNormalPressIds(textColor, textColor);
        this.textContainer.descView.setTextColorNormalPressIds(tipsColor, tipsColor);
    }

    /**
     * Changes the shared params without requesting a layout, so the new margin shows only once the
     * row is laid out again; setArrowRightMargin works the same way.
     */
    public void setIconLeftMargin(int leftMargin) {
        this.iconParams.leftMargin = leftMargin;
    }

    public void setArrowNightMaskEnabled(boolean enable) {
        this.arrow.iconView.setUseMaskForNightMode(enable);
    }

    public void setArrowRightMargin(int rightMargin) {
        this.arrowParams.rightMargin = rightMargin;
    }

    /**
     * Hiding only clears the flag and keeps the paint; showing reloads the line colour from the
     * current theme.
     */
    public void setBottomLineVisible(boolean visible) {
        this.showBottomLine = visible;
        if (this.showBottomLine) {
            if (this.linePaint == null) {
                this.linePaint = new Paint();
            }
            this.linePaint.setStrokeWidth(1.0f);
            this.linePaint.setColor(ResourceUtils.getColor(R.color.theme_common_color_item_line));
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (this.showTopLine) {
            canvas.drawLine((float) this.linePadding, 0.0f, (float) (getWidth() - this.linePadding), 1.0f, this.linePaint);
        }
        if (this.showBottomLine) {
            // The bottom line sits on the last pixel row and runs from linePadding to the full
            // width, for example from 48 to 1080 on a row 1080 px wide, while the top line is
            // inset at both ends.
            canvas.drawLine((float) this.linePadding, (float) (getHeight() - 1), (float) getWidth(), (float) (getHeight() - 1), this.linePaint);
        }
        // Lines are drawn before the children, so any child painted over that pixel row covers
        // them.
        super.dispatchDraw(canvas);
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        if (this.linePaint != null) {
            this.linePaint.setColor(ResourceUtils.getColor(R.color.theme_common_color_item_line));
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // Padding is reset after the background is set because the background drawable's own
        // padding can be applied to the view.
        setPadding(0, 0, 0, 0);
    }
}
