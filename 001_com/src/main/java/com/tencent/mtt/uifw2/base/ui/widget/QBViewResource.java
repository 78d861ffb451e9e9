package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

/**
 * The skin ids of one view: for the background and the image, a pair (image id, colour id) per
 * state (normal, pressed, disabled, selected); for the text, a colour id per state. An image id
 * alone gives that drawable, a colour id alone a plain colour, both the image tinted with the
 * colour. A colour resource given as an image id also gives a plain colour. At night, a view that
 * uses the night mask shows everything darkened. A disabled state without ids of its own shows the
 * normal look at the disabled alpha.
 */
public class QBViewResource {
	public static final int NONE = 0;
	/** Multiplied into every colour at night: about half brightness. */
	public static final int NIGHT_MASK = 0xFF7F7F7F;

	public boolean useSkin;
	public boolean useMaskForNightMode;

	final int[] background = new int[8];
	final int[] image = new int[8];
	final int[] textColor = new int[4];
	boolean hasBackground;
	boolean hasImage;
	boolean hasTextColor;
	int backgroundDisabledAlpha = 255;
	int imageDisabledAlpha = 255;
	int textDisabledAlpha = 255;

	/**
	 * Read by compound views: with imageSkinEnabled the image is darkened at night too; with
	 * supportPressedState the children show the pressed look with the view.
	 */
	public boolean imageSkinEnabled;
	public boolean supportPressedState;

	private boolean redDotShown;
	private String redDotText;
	private int redDotX;
	private int redDotTop;
	private boolean redDotFromLeft;

	public QBViewResource(boolean useSkin) {
		this.useSkin = useSkin;
	}

	/**
	 * Sets the background pairs, state by state (normal, pressed, disabled, selected); the rest are
	 * cleared. Without disabled ids, a disabled view shows the normal look at the disabled alpha.
	 */
	public void setBackground(int disabledAlpha, int... pairs) {
		fill(background, pairs);
		backgroundDisabledAlpha = disabledAlpha;
		hasBackground = true;
	}

	public void setImage(int disabledAlpha, int... pairs) {
		fill(image, pairs);
		imageDisabledAlpha = disabledAlpha;
		hasImage = true;
	}

	public void setTextColor(int disabledAlpha, int... colors) {
		fill(textColor, colors);
		textDisabledAlpha = disabledAlpha;
		hasTextColor = true;
	}

	private static void fill(int[] target, int[] ids) {
		for (int i = 0; i < target.length; i++) {
			target[i] = i < ids.length ? ids[i] : NONE;
		}
	}

	public boolean isNightMasked() {
		return useMaskForNightMode && !QBUIAppEngine.sIsDayMode;
	}

	/**
	 * Shows or hides a red dot, with an optional short text in it, at the top right corner of the
	 * view, moved left by rightOffset and down by top.
	 */
	public void showRedDot(View view, boolean show, String text, int rightOffset, int top) {
		showRedDot(view, show, text, rightOffset, top, false);
	}

	/** Like showRedDot, but the dot's left edge is at left from the view's left edge. */
	public void showRedDotAt(View view, boolean show, String text, int left, int top) {
		showRedDot(view, show, text, left, top, true);
	}

	private void showRedDot(View view, boolean show, String text, int x, int top, boolean fromLeft) {
		redDotShown = show;
		redDotText = text;
		redDotX = x;
		redDotTop = top;
		redDotFromLeft = fromLeft;
		view.setWillNotDraw(false);
		view.invalidate();
	}

	/** Draws the red dot, if shown; the views call it after drawing their content. */
	public void drawRedDot(View view, android.graphics.Canvas canvas) {
		if (!redDotShown) {
			return;
		}
		float density = view.getResources().getDisplayMetrics().density;
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mask(Color.RED, isNightMasked()));
		float radius = (redDotText == null ? 4 : 8) * density;
		float cx = redDotFromLeft ? redDotX + radius : view.getWidth() - redDotX - radius;
		float cy = redDotTop + radius;
		canvas.drawCircle(cx, cy, radius, paint);
		if (redDotText != null) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(radius * 1.2f);
			paint.setTextAlign(android.graphics.Paint.Align.CENTER);
			canvas.drawText(redDotText, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/** Puts the background, text colour and image that were set onto the view. */
	public void apply(View view) {
		Context context = view.getContext();
		if (hasBackground) {
			view.setBackgroundDrawable(getStateDrawable(context, background, backgroundDisabledAlpha));
		}
		if (hasTextColor && view instanceof TextView) {
			ColorStateList colors = getTextColors(context);
			if (colors != null) {
				((TextView) view).setTextColor(colors);
			}
		}
		if (hasImage && view instanceof ImageView) {
			((ImageView) view).setImageDrawable(getStateDrawable(context, image, imageDisabledAlpha));
		}
	}

	/** Applies this view's look, then switches the skin of the children that can. */
	public void switchSkin(View view) {
		apply(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof SkinSwitchable) {
					((SkinSwitchable) child).switchSkin();
				}
			}
		}
	}

	public Drawable getStateDrawable(Context context, int[] pairs, int disabledAlpha) {
		Drawable normal = getDrawable(context, pairs[0], pairs[1]);
		boolean pressed = pairs[2] != NONE || pairs[3] != NONE;
		boolean disabled = pairs[4] != NONE || pairs[5] != NONE;
		boolean selected = pairs[6] != NONE || pairs[7] != NONE;
		if (!pressed && !selected && !disabled && disabledAlpha >= 255) {
			return normal;
		}
		StateListDrawable list = new StateListDrawable();
		if (disabled || disabledAlpha < 255) {
			Drawable d = disabled ? getDrawable(context, pairs[4], pairs[5])
					: getDrawable(context, pairs[0], pairs[1]);
			if (d != null) {
				if (!disabled) {
					d.setAlpha(disabledAlpha);
				}
				list.addState(new int[] { -android.R.attr.state_enabled }, d);
			}
		}
		if (pressed) {
			addState(list, android.R.attr.state_pressed, getDrawable(context, pairs[2], pairs[3]));
		}
		if (selected) {
			addState(list, android.R.attr.state_selected, getDrawable(context, pairs[6], pairs[7]));
		}
		if (normal != null) {
			list.addState(new int[0], normal);
		}
		return list;
	}

	private static void addState(StateListDrawable list, int state, Drawable d) {
		if (d != null) {
			list.addState(new int[] { state }, d);
		}
	}

	/** The drawable of one (image, colour) pair, night mask included; null when both are NONE. */
	public Drawable getDrawable(Context context, int imageId, int colorId) {
		boolean night = isNightMasked();
		if (imageId == NONE) {
			return colorId == NONE ? null : new ColorDrawable(mask(getColor(context, colorId), night));
		}
		if (isColor(context, imageId)) {
			return new ColorDrawable(mask(getColor(context, imageId), night));
		}
		Drawable d = loadDrawable(context, imageId);
		if (d == null) {
			return null;
		}
		d = d.mutate();
		if (colorId != NONE) {
			d.setColorFilter(new PorterDuffColorFilter(mask(getColor(context, colorId), night),
					PorterDuff.Mode.SRC_IN));
		} else if (night) {
			d.setColorFilter(new PorterDuffColorFilter(NIGHT_MASK, PorterDuff.Mode.MULTIPLY));
		}
		return d;
	}

	public ColorStateList getTextColors(Context context) {
		if (textColor[0] == NONE) {
			return null;
		}
		boolean night = isNightMasked();
		int normal = mask(getColor(context, textColor[0]), night);
		int[][] states = new int[4][];
		int[] colors = new int[4];
		int n = 0;
		if (textColor[2] != NONE || textDisabledAlpha < 255) {
			states[n] = new int[] { -android.R.attr.state_enabled };
			colors[n++] = textColor[2] != NONE ? mask(getColor(context, textColor[2]), night)
					: (normal & 0x00FFFFFF) | (Color.alpha(normal) * textDisabledAlpha / 255 << 24);
		}
		if (textColor[1] != NONE) {
			states[n] = new int[] { android.R.attr.state_pressed };
			colors[n++] = mask(getColor(context, textColor[1]), night);
		}
		if (textColor[3] != NONE) {
			states[n] = new int[] { android.R.attr.state_selected };
			colors[n++] = mask(getColor(context, textColor[3]), night);
		}
		states[n] = new int[0];
		colors[n++] = normal;
		int[][] s = new int[n][];
		int[] c = new int[n];
		System.arraycopy(states, 0, s, 0, n);
		System.arraycopy(colors, 0, c, 0, n);
		return new ColorStateList(s, c);
	}

	/** The colour darkened by the night mask when night is true. */
	public static int mask(int color, boolean night) {
		if (!night) {
			return color;
		}
		return Color.argb(Color.alpha(color), Color.red(color) * Color.red(NIGHT_MASK) / 255,
				Color.green(color) * Color.green(NIGHT_MASK) / 255,
				Color.blue(color) * Color.blue(NIGHT_MASK) / 255);
	}

	private static boolean isColor(Context context, int id) {
		try {
			return "color".equals(context.getResources().getResourceTypeName(id));
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public int getColor(Context context, int id) {
		QBUIAppEngine.ResourceSource source = QBUIAppEngine.getResourceSource(useSkin);
		try {
			return source != null ? source.getColor(id) : context.getResources().getColor(id, null);
		} catch (Resources.NotFoundException e) {
			return Color.TRANSPARENT;
		}
	}

	public Drawable loadDrawable(Context context, int id) {
		QBUIAppEngine.ResourceSource source = QBUIAppEngine.getResourceSource(useSkin);
		try {
			return source != null ? source.getDrawable(id) : context.getResources().getDrawable(id, null);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** The id of a drawable given by name, else of a colour of that name; NONE when neither. */
	public static int getImageId(Context context, String name) {
		int id = getId(context, name, "drawable");
		return id != NONE ? id : getId(context, name, "color");
	}

	/** The id of a resource given by name and type in the app's package, NONE when absent. */
	public static int getId(Context context, String name, String type) {
		if (name == null) {
			return NONE;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
