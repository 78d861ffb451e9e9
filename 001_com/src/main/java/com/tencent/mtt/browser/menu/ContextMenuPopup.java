package com.tencent.mtt.browser.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.WidgetTheme;

/** A small popup menu of icon items, shown at an anchor point of the window. */
public class ContextMenuPopup
{
	/** One item: its icon, tinted by state. */
	public static class Item extends ImageView
	{
		public Item(Context context)
		{
			super(context);
		}

		/** Tints of the normal, pressed and disabled states (DEFAULT_COLOR: none), and the icon alpha. */
		public Item setIconColors(int normalColorId, int pressedColorId, int disabledColorId, int alpha)
		{
			if (normalColorId != WidgetTheme.DEFAULT_COLOR)
				setColorFilter(ResourceUtils.getColor(normalColorId));
			setImageAlpha(alpha);
			return this;
		}
	}

	private final Context context;
	private final LinearLayout list;
	private final PopupWindow popup;
	private Point anchor = new Point();

	/** width is in dp; the two flags (dark style, with arrow) are not used by this plain popup. */
	public ContextMenuPopup(Context context, boolean dark, boolean withArrow, int width)
	{
		this.context = context;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		int w = (int) (width * context.getResources().getDisplayMetrics().density);
		popup = new PopupWindow(list, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void setAnchor(Point anchor)
	{
		this.anchor = anchor;
	}

	public Item addItem(int id, int iconId, View.OnClickListener listener)
	{
		Item item = new Item(context);
		item.setId(id);
		Drawable icon = ResourceUtils.getDrawable(iconId);
		if (icon != null)
			item.setImageDrawable(icon);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		item.setPadding(pad, pad, pad, pad);
		item.setOnClickListener(listener);
		list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}

	/** The popup's right edge is put at the anchor, below it. */
	public void show()
	{
		if (!(context instanceof Activity))
			return;
		View root = ((Activity) context).getWindow().getDecorView();
		popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, Math.max(0, anchor.x - popup.getWidth()), anchor.y);
	}

	public boolean isShowing()
	{
		return popup.isShowing();
	}

	public void dismiss()
	{
		popup.dismiss();
	}
}
