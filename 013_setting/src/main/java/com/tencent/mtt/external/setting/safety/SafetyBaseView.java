package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * A safety verdict row: a verdict icon and a status line on the left, then whatever buildLayout
 * adds. Subclasses fill in their own views in buildLayout, which the constructor calls last.
 */
public abstract class SafetyBaseView extends QBLinearLayout {
	protected ImageView iconView;
	protected HeadTextView statusView;

	public SafetyBaseView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		QBLinearLayout head = new QBLinearLayout(context);
		head.setOrientation(LinearLayout.VERTICAL);
		head.setGravity(Gravity.CENTER_HORIZONTAL);
		iconView = new ImageView(context);
		iconView.setVisibility(View.GONE);
		head.addView(iconView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		statusView = new HeadTextView(context);
		statusView.setGravity(Gravity.CENTER);
		head.addView(statusView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(head, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		buildLayout();
	}

	protected abstract void buildLayout();

	/** 0 hides the icon. */
	public void setIcon(int drawableId) {
		if (drawableId == 0) {
			iconView.setImageDrawable(null);
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageDrawable(ResourceUtils.getDrawable(drawableId));
			iconView.setVisibility(View.VISIBLE);
		}
	}

	/** colorId is a colour resource; 0 keeps the current colour. */
	public void setStatus(String status, int colorId) {
		statusView.setText(status);
		if (colorId != 0) {
			statusView.setTextColor(ResourceUtils.getColor(colorId));
		}
	}
}
