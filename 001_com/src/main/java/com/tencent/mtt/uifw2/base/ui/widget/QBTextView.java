/*
 * A TextView that keeps its background and text colours as skin ids in its own QBViewResource and
 * shows them through it. Each text colour setter stores the ids with setTextColor, passing the
 * disabled alpha first (255 when none is given). It then calls apply so the change shows at once.
 * Named variants first turn each colour name into an id of type "color". Text sizes are taken in
 * pixels, and one part of the text can be given a fixed colour span.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * A TextView whose background and text colours follow the skin.
 * The skin setters take, state by state (normal, pressed, disabled), an image id and a colour id
 * (see QBViewResource); resource names stand for the ids of that name. A last int after the ids is
 * the alpha of the disabled look. Each setter shows the new look at once, and switchSkin shows it
 * again after a skin or day/night change.
 */
public class QBTextView extends android.widget.TextView implements SkinSwitchable, QBSkinnable {
	/**
	 * Created once per view in the constructor and shared by the skin setters, apply and
	 * switchSkin.
	 */
	public final QBViewResource skinConfig;

	public QBTextView(Context context) {
		// The one-argument constructor turns the skin on.
		this(context, true);
	}

	public QBTextView(Context context, boolean useSkin) {
		super(context);
		skinConfig = new QBViewResource(useSkin);
	}

	@Override
	public QBViewResource getSkinConfig() {
		return skinConfig;
	}

	@Override
	public void switchSkin() {
		skinConfig.switchSkin(this);
	}

	/** Sizes given to the widgets are pixels. */
	@Override
	public void setTextSize(float size) {
		// TextView's plain setTextSize reads the value as sp; here it is pixels, so 14 gives 14 px
		// whatever the font scale.
		super.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColorResource(int colorId) {
		setTextColorNormalIds(colorId);
	}

	/** Gives the given part of the text shown (its last occurrence) the colour; the rest stays. */
	public void setSpanTextColor(String text, int colorId) {
		// Copying getText keeps any spans the text already had, and the new span is added on top
		// of them.
		android.text.SpannableString spannable = new android.text.SpannableString(getText());
		// Null or empty text yields -1 and no span. For "a-b-a" and "a", the last match starts at
		// 4, so the span covers 4 to 5.
		int start = text == null || text.length() == 0 ? -1 : spannable.toString().lastIndexOf(text);
		// The colour is resolved to a fixed value now, through skinConfig, and stored in the span.
		if (start >= 0)
			spannable.setSpan(new android.text.style.ForegroundColorSpan(skinConfig.getColor(getContext(), colorId)), start,
					start + text.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The text is set again even with no match, as a SpannableString.
		setText(spannable);
	}

	public void setNightModeMaskEnabled(boolean enabled) {
		// Goes through QBSkinnable's default method, which sets the flag and re-applies the look.
		setUseMaskForNightMode(enabled);
	}

	public void setTextColorNormalIds(int colorId) {
		// Storing before apply matters, because apply shows whatever skinConfig holds at that
		// moment.
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalIds(String colorName) {
		// The name is turned into a colour id here; skinConfig keeps only the id.
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorId(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalId(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalIntIds(int colorId) {
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}

	public void setTextColorName(String colorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorKey(String colorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorIds(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		// The disabled alpha goes first, then the normal, pressed and disabled colour ids.
		skinConfig.setTextColor(disabledAlpha, colorId, pressedColorId, disabledColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressIds(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressedIds(int colorId, int pressedColorId) {
		skinConfig.setTextColor(255, colorId, pressedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNames(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNames(String colorName, String pressedColorName, String disabledColorName, int disabledAlpha) {
		skinConfig.setTextColor(disabledAlpha, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"), QBViewResource.getId(getContext(), disabledColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorKeys(String colorName, String pressedColorName) {
		skinConfig.setTextColor(255, QBViewResource.getId(getContext(), colorName, "color"), QBViewResource.getId(getContext(), pressedColorName, "color"));
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressDisableIds(int colorId, int pressedColorId, int disabledColorId, int disabledAlpha) {
		skinConfig.setTextColor(disabledAlpha, colorId, pressedColorId, disabledColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalSelectIds(int colorId, int selectedColorId) {
		// NONE fills the pressed and disabled slots, so the selected colour lands in the fifth
		// place.
		skinConfig.setTextColor(255, colorId, QBViewResource.NONE, QBViewResource.NONE, selectedColorId);
		skinConfig.apply(this);
	}

	public void setTextColorNormalPressedIds(int colorId) {
		// Sets only the normal colour, at full alpha.
		skinConfig.setTextColor(255, colorId);
		skinConfig.apply(this);
	}
}
