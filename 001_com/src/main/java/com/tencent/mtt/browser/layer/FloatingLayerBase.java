package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layer floating over the page in the root layout (menus, panels): show() puts it in the root
 * layout with its layout parameters, close() takes it out.
 */
public abstract class FloatingLayerBase extends FrameLayout {
	protected FrameLayout.LayoutParams layerParams;
	private FrameLayout rootLayout;

	public FloatingLayerBase(Context context) {
		super(context);
		initLayoutParams();
	}

	protected void initLayoutParams() {
		layerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setRootLayout(FrameLayout root) {
		this.rootLayout = root;
	}

	public void setLayerParams(FrameLayout.LayoutParams params) {
		this.layerParams = params;
		if (getParent() != null) {
			setLayoutParams(params);
		}
	}

	public void show() {
		if (rootLayout != null && getParent() == null) {
			rootLayout.addView(this, layerParams);
		}
	}

	public void close() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
