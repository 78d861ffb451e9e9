package com.tencent.mtt;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.layer.BaseLayer;

import java.util.ArrayList;

/**
 * Base of the browser's activities. Its content is a stack of layers (fragments): the top one is
 * the current fragment that gets the keys and touches.
 */
public class QbActivityBase extends Activity {

	public enum UIType {
		MAIN, FUNCTION, OTHER
	}

	private final ArrayList<BaseLayer> fragments = new ArrayList<BaseLayer>();
	private FrameLayout contentView;
	private SystemBarColorManager systemBarColorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (shouldTintSystemBarColor()) {
			initSystemBarColorManagerIfNeed((ViewGroup) getWindow().getDecorView());
		}
	}

	public UIType getUIType() {
		return UIType.OTHER;
	}

	public BaseLayer getCurFragment() {
		return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	/**
	 * Puts the layer's view on top of the content and makes it the current fragment. The content
	 * frame is set as the activity's content on first use.
	 */
	public void addFragment(BaseLayer layer, boolean anim) {
		if (layer == null) {
			return;
		}
		ensureContentView();
		View view = layer.getView();
		if (view != null) {
			if (view.getParent() instanceof ViewGroup && view.getParent() != contentView) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (view.getParent() == null) {
				contentView.addView(view, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				view.bringToFront();
			}
			if (anim) {
				view.setAlpha(0f);
				view.animate().alpha(1f).setDuration(200).start();
			}
		}
		fragments.remove(layer);
		fragments.add(layer);
		layer.onAttached(this);
	}

	public void removeFragment(BaseLayer layer) {
		if (layer != null && fragments.remove(layer) && contentView != null && layer.getView() != null) {
			contentView.removeView(layer.getView());
		}
	}

	private void ensureContentView() {
		if (contentView == null) {
			contentView = new FrameLayout(this);
			setContentView(contentView);
		}
	}

	public View getContentView() {
		ensureContentView();
		return contentView;
	}

	/**
	 * True when the activity may not start the browser because the previous session is still
	 * being shut down (boot started and sent to the background); the activity then finishes.
	 */
	public boolean checkShuttingStatus(boolean started) {
		if (started && BrowserBootManager.getInstance().isBackgrounded()) {
			finish();
			return true;
		}
		return false;
	}

	/** The system bar takes the colour of the page (the activity tints it). */
	public boolean isStatusbarTinted() {
		return systemBarColorManager != null;
	}

	public SystemBarColorManager getSystemBarColorManager() {
		return systemBarColorManager;
	}

	/** Creates the manager of the system bar colours once, where the platform can tint them. */
	public void initSystemBarColorManagerIfNeed(ViewGroup root) {
		if (systemBarColorManager == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			systemBarColorManager = new SystemBarColorManager(this, root);
		}
	}

	protected boolean shouldTintSystemBarColor() {
		return true;
	}
}
