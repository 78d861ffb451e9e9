/*
 * Image button used for each toolbar slot. It keeps the normal image, pressed image and pressed
 * color ids and pushes them together into the base image view. It can also show an optional
 * top-right dot or text badge: setNeedtopRightIcon(true, ...) only records the request and
 * triggers a layout, and onLayout then computes the badge offsets from the drawn icon and hands
 * them to the base class.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.drawable.RippleBackground;
import com.tencent.mtt.uifw2.base.resource.dimens.QBDimens;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

public class ToolBarItem extends QBImageView
{
	private int imageNormalRes = 0;
	private int pressedColorRes = 0;
	private int imageRes = 0;

	private boolean showRightIcon = false;
	private RectF iconBounds = new RectF();
	
	private String iconText;

	public ToolBarItem(Context context) {
		super(context);

		initFocus();
	}

	private void initFocus() {

		setFocusable(true);
	}
	
	/**
	 * The normal image is tinted with the address-bar button color. Either a pressed image or a
	 * pressed color is set, never both.
	 */
	private void updateImage() {
		setImageNormalPressDisableIntIds(
				imageNormalRes,
				R.color.theme_color_adrbar_btn_normal,
				imageRes,
				pressedColorRes,
				0,
				127);
	}

	public void setImageResources(int nImage, int nPressedImage, int nPressedColor) {
		imageNormalRes = nImage;

		// When the pressed image id has no bitmap (for example 0, as every toolbar caller passes),
		// the item falls back to the theme pressed color, whatever nPressedColor was given.
		if (ResourceUtils.getBitmap(nPressedImage) == null) {
			imageRes = 0;
			pressedColorRes = R.color.theme_toolbar_item_pressed;
		} else {
			imageRes = nPressedImage;
			pressedColorRes = 0;
		}

		updateImage();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The badge is positioned only after a real, non-empty layout and only when one was
		// requested.
		if (l < r && t < b && showRightIcon) {
			Drawable d = getDrawable();
			// The drawable bounds are mapped through the image matrix to give the icon rectangle
			// in view coordinates.
			iconBounds = new RectF(d.getBounds());
			Matrix matrix = getImageMatrix();

			if (matrix != null) {
				matrix.mapRect(iconBounds);
			}

			int padding = 0;
			if (TextUtils.isEmpty(iconText)) {
				padding = QBDimens.topRightDotOffset;
			} else {
				padding = QBDimens.topRightTextOffset;
			}

			// Offsets are measured from the icon, not from the view edges. For example, with an
			// icon top of 30, padding 6, view width 120 and icon right 84, the badge gets top 24
			// and right 42.
			int nValue = (int) iconBounds.top;
			int top = nValue - padding;
			int right = (getWidth() - (int) iconBounds.right) + padding;

			super.setNeedtopRightIcon(showRightIcon, iconText, top, right, 1);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Disabling hides the ripple so a disabled button shows no touch highlight.
		if (!enabled && getBackground() instanceof RippleBackground) {
			((RippleBackground) getBackground()).mVisible = false;
			((RippleBackground) getBackground()).invalidateSelf();
		}
	}

	@Override
	public void setNeedtopRightIcon(boolean bNeedIcon, String strText, int topDistance, int rightDistance, int positionMode)
	{
		// Turning the badge on is deferred until the next layout, because its position depends on
		// the laid-out icon. Turning it off is passed to the base class at once.
		if (bNeedIcon) {
			showRightIcon = bNeedIcon;
			iconText = strText;

			requestLayout();
		} else {
			showRightIcon = false;
			super.setNeedtopRightIcon(bNeedIcon, strText, topDistance, rightDistance, positionMode);
		}
	}

	@Override
	public void switchSkin() {

		super.switchSkin();

	}

}
