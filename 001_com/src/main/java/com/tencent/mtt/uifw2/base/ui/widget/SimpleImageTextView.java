/*
 * Holds one image view and one text view, placed by updateLayout in the chosen order: the image
 * before the text unless textBeforeImage. Nearly every setter hands its arguments to one of the
 * two inner views; image setters also make the image visible, since it starts hidden. switchSkin
 * first copies this view's night-mask and pressed-state flags down to both children, then runs the
 * base switch. The red dot or badge lives in this view's skinConfig and is drawn after the
 * children.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An image and a text side by side (or the image above the text), both following the skin. The
 * text and image setters are handed on to the inner text and image views; the red dot or update
 * badge is drawn over the top right corner.
 */
public class SimpleImageTextView extends QBLinearLayout {
	/**
	 * Compared in setContentOrientation; any other value gives a vertical layout.
	 */
	public static final int ORIENTATION_HORIZONTAL = 0;

	/**
	 * Each value carries the ImageView scale type that setImageScaleType puts on the image.
	 */
	public enum ImageScaleType {
		CENTER(ImageView.ScaleType.CENTER), FIT_XY(ImageView.ScaleType.FIT_XY);

		final ImageView.ScaleType scaleType;

		ImageScaleType(ImageView.ScaleType scaleType) {
			this.scaleType = scaleType;
		}
	}

	/**
	 * setImageAlign centres the image whatever value it gets, and this is the only value.
	 */
	public enum ImageAlign {
		CENTER
	}

	/**
	 * Created in the constructor with the same useSkin flag as this view; updateLayout removes and
	 * re-adds both.
	 */
	public final QBImageView imageView;
	public final QBTextView textView;
	/**
	 * False by default, so the image comes first.
	 */
	private boolean textBeforeImage;
	/**
	 * Combined with skinConfig.supportPressedState in switchSkin; either one makes the children
	 * follow this view's state.
	 */
	private boolean pressedMaskEnabled;

	public SimpleImageTextView(Context context) {
		this(context, true);
	}

	public SimpleImageTextView(Context context, boolean useSkin) {
		super(context, useSkin);
		imageView = new QBImageView(context, useSkin);
		textView = new QBTextView(context, useSkin);
		// Hidden until an image is given, so a text-only view gives the image no room.
		imageView.setVisibility(View.GONE);
		setGravity(Gravity.CENTER);
		// Adds the two children; the view has none before this.
		updateLayout();
	}

	/** Puts the image and the text in their order again, each sized as last set. */
	public void updateLayout() {
		// Default wrap-content params let the casts below work on a view never given params.
		if (imageView.getLayoutParams() == null) {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (textView.getLayoutParams() == null) {
			textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Taken before removeAllViews so sizes, margins and gravity set earlier survive the
		// re-adding.
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		// LinearLayout places children in index order, so the order of the two addView calls
		// decides which comes first.
		removeAllViews();
		View first = textBeforeImage ? textView : imageView;
		View second = textBeforeImage ? imageView : textView;
		addView(first, first == imageView ? imageParams : textParams);
		addView(second, second == imageView ? imageParams : textParams);
		if (imageView.getLayoutParams() == null) {
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		if (textView.getLayoutParams() == null) {
			textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The same object that keeps this view's red dot and the flags read in switchSkin.
	 */
	public QBViewResource getQBViewResourceManager() {
		return skinConfig;
	}

	@Override
	public void switchSkin() {
		// OR-ed in, so clearing imageSkinEnabled later does not turn the image's night mask off
		// again.
		imageView.skinConfig.useMaskForNightMode |= skinConfig.imageSkinEnabled;
		// Duplicating the parent state makes the children's state-list drawables and colours show
		// pressed while this view is pressed.
		imageView.setDuplicateParentStateEnabled(skinConfig.supportPressedState || pressedMaskEnabled);
		textView.setDuplicateParentStateEnabled(skinConfig.supportPressedState || pressedMaskEnabled);
		// The child flags are set first so that they are in place when the base class switches the
		// skin.
		super.switchSkin();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the dot lies on top of the image and text.
		super.dispatchDraw(canvas);
		skinConfig.drawRedDot(this, canvas);
	}

	@Override
	public void setUseMaskForNightMode(boolean use) {
		// Handed down so the image and text darken at night together with this view.
		super.setUseMaskForNightMode(use);
		imageView.setUseMaskForNightMode(use);
		textView.setUseMaskForNightMode(use);
	}

	public void showRedDot(boolean show) {
		// No text gives the small 4 dp dot at the top right corner, per drawRedDot.
		skinConfig.showRedDot(this, show, null, 0, 0);
	}

	public void showUpdateIcon(boolean show, String text) {
		// With text, drawRedDot uses an 8 dp dot with the text centred in it.
		skinConfig.showRedDot(this, show, text, 0, 0);
	}

	/** The last value is the badge's kind, kept for callers; every kind looks the same. */
	public void showUpdateIconAt(boolean show, String text, int top, int rightOffset, int kind) {
		// This method takes top before rightOffset, while showRedDot takes rightOffset before top;
		// the call puts them back in showRedDot's order.
		skinConfig.showRedDot(this, show, text, rightOffset, top);
	}

	public void showUpdateIconAt(boolean show, String text, int top, int rightOffset) {
		skinConfig.showRedDot(this, show, text, rightOffset, top);
	}

	/** 0 puts the image and the text in a row, any other value the image above the text. */
	public void setContentOrientation(int orientation) {
		setOrientation(orientation == ORIENTATION_HORIZONTAL ? HORIZONTAL : VERTICAL);
	}

	/** 1 lays the image and text in a row, any other value the image above the text. */
	public void setLayoutType(int type) {
		setOrientation(type == 1 ? HORIZONTAL : VERTICAL);
	}

	/** Same values as setLayoutType. */
	public void setContentMode(int mode) {
		setLayoutType(mode);
	}

	/** 1 puts the image after the text, any other value before it. */
	public void setImagePosition(int position) {
		setTextBeforeImage(position == 1);
	}

	public void setCompatibilityGravity(int gravity) {
		setGravity(gravity);
	}

	public void setClickEffectEnabled(boolean enabled) {
		setPressedMaskEnabled(enabled);
	}

	public void setContentGravity(int gravity) {
		setGravity(gravity);
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setTextBeforeImage(boolean before) {
		textBeforeImage = before;
		// Re-adding at once shows the new order without waiting for a layout pass.
		updateLayout();
	}

	/** Pressed, the image and text show their pressed look along with this view. */
	public void setPressedMaskEnabled(boolean enabled) {
		pressedMaskEnabled = enabled;
		// The skin is switched at once so the children's state duplication changes now.
		switchSkin();
	}

	public void setSelectedStateEnabled(boolean enabled) {
		// Sets the same flag as the pressed mask; the next switchSkin overwrites it with
		// supportPressedState or pressedMaskEnabled.
		imageView.setDuplicateParentStateEnabled(enabled);
		textView.setDuplicateParentStateEnabled(enabled);
	}

	// Text

	public void setText(CharSequence text) {
		// The text setters from here on change only textView and leave the image alone.
		textView.setText(text);
	}

	public void setDisplayText(String text) {
		textView.setText(text);
	}

	public CharSequence getText() {
		return textView.getText();
	}

	public void setTextSize(int size) {
		textView.setTextSize(size);
	}

	public void setTextSizePx(float size) {
		textView.setTextSize(size);
	}

	public void setTextSizeInPx(int size) {
		textView.setTextSize(size);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setTextGravity(int gravity) {
		textView.setGravity(gravity);
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		textView.setEllipsize(where);
	}

	public void setTextEllipsize(TextUtils.TruncateAt where) {
		textView.setEllipsize(where);
	}

	/** 1 cuts the text at its end, any other value in its middle. */
	public void setTruncateMode(int mode) {
		textView.setEllipsize(mode == 1 ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
	}

	public void setMaxLines(int lines) {
		textView.setMaxLines(lines);
	}

	public void setTextMaxLines(int lines) {
		textView.setMaxLines(lines);
	}

	public void setSingleLine(boolean single) {
		textView.setSingleLine(single);
	}

	public void setLineSpacing(int add, float mult) {
		textView.setLineSpacing(add, mult);
	}

	public void setTextLineSpacing(int add, float mult) {
		textView.setLineSpacing(add, mult);
	}

	public void setTextVisibility(int visibility) {
		textView.setVisibility(visibility);
	}

	public void setTextLayoutSize(int width, int height) {
		// The params are changed in place and set back so the text view is laid out again;
		// updateLayout keeps them on re-adding.
		LinearLayout.LayoutParams params = textParams();
		params.width = width;
		params.height = height;
		textView.setLayoutParams(params);
	}

	public void setTextAreaSize(int width, int height) {
		setTextLayoutSize(width, height);
	}

	public void setTextMargins(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams params = textParams();
		params.setMargins(left, top, right, bottom);
		textView.setLayoutParams(params);
	}

	private LinearLayout.LayoutParams textParams() {
		// Never null once the constructor has run updateLayout.
		return (LinearLayout.LayoutParams) textView.getLayoutParams();
	}

	public void setTextColorNormalIds(int colorId) {
		// The colour setters below pass their ids or names unchanged to the text view, which keeps
		// and applies them.
		textView.setTextColorNormalIds(colorId);
	}

	public void setTextColorNormalIds(String colorName) {
		textView.setTextColorNormalIds(colorName);
	}

	public void setTextColorId(int colorId) {
		textView.setTextColorId(colorId);
	}

	public void setTextColorNormalId(int colorId) {
		textView.setTextColorNormalId(colorId);
	}

	public void setTextColorNormalIntIds(int colorId) {
		textView.setTextColorNormalIntIds(colorId);
	}

	public void setTextColorName(String colorName) {
		textView.setTextColorName(colorName);
	}

	public void setTextColorKey(String colorName) {
		textView.setTextColorKey(colorName);
	}

	public void setTextColorIds(int colorId, int pressedColorId) {
		textView.setTextColorIds(colorId, pressedColorId);
	}

	public void setTextColorIds(String colorName, String pressedColorName) {
		textView.setTextColorIds(colorName, pressedColorName);
	}

	public void setTextColorIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		textView.setTextColorIds(colorId, pressedColorId, disabledColorId, disabledAlpha);
	}

	public void setTextColorNormalPressIds(int colorId, int pressedColorId) {
		textView.setTextColorNormalPressIds(colorId, pressedColorId);
	}

	public void setTextColorNormalPressIds(String colorName, String pressedColorName) {
		textView.setTextColorNormalPressIds(colorName, pressedColorName);
	}

	public void setTextColorNormalPressedIds(int colorId, int pressedColorId) {
		textView.setTextColorNormalPressedIds(colorId, pressedColorId);
	}

	public void setTextColorNames(String colorName, String pressedColorName) {
		textView.setTextColorNames(colorName, pressedColorName);
	}

	public void setTextColorNames(String colorName, String pressedColorName, String disabledColorName, int disabledAlpha) {
		textView.setTextColorNames(colorName, pressedColorName, disabledColorName, disabledAlpha);
	}

	public void setTextColorKeys(String colorName, String pressedColorName) {
		textView.setTextColorKeys(colorName, pressedColorName);
	}

	public void setTextColorNormalPressDisableIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		textView.setTextColorNormalPressDisableIds(colorId, pressedColorId, disabledColorId, disabledAlpha);
	}

	public void setTextColorNormalSelectIds(int colorId, int selectedColorId) {
		textView.setTextColorNormalSelectIds(colorId, selectedColorId);
	}

	// Image

	public void setImageBitmap(Bitmap bitmap) {
		// Unlike the skin setters, a bitmap or drawable is set directly on the image view.
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
		imageView.setVisibility(View.VISIBLE);
	}

	/** Normal, pressed and disabled images. */
	public void setImageIds(int imageId, int pressedImageId, int disabledImageId) {
		// After fill the pairs are (imageId, NONE), (pressedImageId, NONE), (disabledImageId,
		// NONE), (NONE, NONE). With alpha 255, a disabled state exists only when disabledImageId
		// is given. If pressed and disabled are both NONE, getStateDrawable returns the plain
		// normal drawable.
		imageView.skinConfig.setImage(255, imageId, QBViewResource.NONE, pressedImageId, QBViewResource.NONE,
				disabledImageId);
		// Applied now rather than at the next skin switch, so the image shows at once.
		imageView.skinConfig.apply(imageView);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageResource(int imageId) {
		// Goes through the skin setters rather than ImageView's own resource loading, so the image
		// follows skin switches.
		setImageNormalIds(imageId);
	}

	public void setImageEnabled(boolean enabled) {
		// Only the image is disabled; with disabled ids it shows its disabled look while the text
		// and this view stay enabled.
		imageView.setEnabled(enabled);
	}

	public void setShowImage(boolean show) {
		imageView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setImageVisibility(int visibility) {
		imageView.setVisibility(visibility);
	}

	public void setImageSize(int width, int height) {
		imageView.setImageSize(width, height);
	}

	public void setImageScaleType(ImageScaleType type) {
		// ImageScaleType has two values, CENTER and FIT_XY, each mapping to the ImageView scale
		// type of the same name.
		imageView.setScaleType(type.scaleType);
	}

	public void setImageAlign(ImageAlign align) {
		imageParams().gravity = Gravity.CENTER;
	}

	public void setImageGravity(int gravity) {
		// In a LinearLayout this gravity aligns the image across the layout's direction.
		// requestLayout is needed because the params changed in place without setLayoutParams.
		imageParams().gravity = gravity;
		imageView.requestLayout();
	}

	public void setImagePadding(int left, int top, int right, int bottom) {
		imageView.setPadding(left, top, right, bottom);
	}

	public void setImageMargins(int left, int top, int right, int bottom) {
		// Changed in place like the gravity, hence requestLayout.
		imageParams().setMargins(left, top, right, bottom);
		imageView.requestLayout();
	}

	private LinearLayout.LayoutParams imageParams() {
		return (LinearLayout.LayoutParams) imageView.getLayoutParams();
	}

	public void setImageNormalIds(int imageId) {
		// The id and name setters from here on hand their ids unchanged to the image view, then
		// make the image visible since it starts hidden.
		imageView.setImageNormalIds(imageId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalIds(int imageId, int colorId) {
		imageView.setImageNormalIds(imageId, colorId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalIds(String imageName) {
		imageView.setImageNormalIds(imageName);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalIntIds(int imageId) {
		imageView.setImageNormalIntIds(imageId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalIntIds(int imageId, int colorId) {
		imageView.setImageNormalIntIds(imageId, colorId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageName(String imageName) {
		imageView.setImageName(imageName);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalPressIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		imageView.setImageNormalPressIds(imageId, colorId, pressedImageId, pressedColorId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalPressIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId) {
		imageView.setImageNormalPressIntIds(imageId, colorId, pressedImageId, pressedColorId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalPressIntIds(int imageId, int colorId, int pressedImageId) {
		imageView.setImageNormalPressIntIds(imageId, colorId, pressedImageId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalPressDisableIntIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		// The last value is the alpha of the disabled look, passed on unchanged.
		imageView.setImageNormalPressDisableIntIds(imageId, colorId, pressedImageId, pressedColorId, disabledImageId, disabledAlpha);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNormalPressDisableIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		imageView.setImageNormalPressDisableIds(imageId, colorId, pressedImageId, pressedColorId, disabledImageId, disabledAlpha);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageIds(int imageId, int colorId, int pressedImageId, int pressedColorId, int disabledImageId, int disabledAlpha) {
		imageView.setImageIds(imageId, colorId, pressedImageId, pressedColorId, disabledImageId, disabledAlpha);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNames(String imageName, int colorId, String pressedImageName, int pressedColorId) {
		imageView.setImageNames(imageName, colorId, pressedImageName, pressedColorId);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNames(String imageName, String colorName, int pressedImageId, String pressedColorName) {
		imageView.setImageNames(imageName, colorName, pressedImageId, pressedColorName);
		imageView.setVisibility(View.VISIBLE);
	}

	public void setImageNames(String imageName, String colorName, String pressedImageName, int pressedColorId) {
		// Names and ids may be mixed per argument; each is passed to the image view's overload of
		// the same shape.
		imageView.setImageNames(imageName, colorName, pressedImageName, pressedColorId);
		imageView.setVisibility(View.VISIBLE);
	}

}
