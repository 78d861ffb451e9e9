package com.tencent.mtt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;

/**
 * Colours the status and navigation bars of an activity after the current skin (night or day), and
 * lets a panel (the search panel) take them over for a while.
 */
public class SystemBarColorManager {
	static final int DAY_COLOR = 0xff2a6fd6;
	static final int NIGHT_COLOR = 0xff1c1c1c;
	static final int SEARCH_PANEL_COLOR = 0xfff4f4f4;

	public interface ColorProvider {
		int getColor();

		Drawable getDrawable();
	}

	private final Activity activity;
	private final ViewGroup root;
	private int statusBarColor;
	private boolean needUpdate = true;

	public SystemBarColorManager(Activity activity, ViewGroup root) {
		this.activity = activity;
		this.root = root;
		this.statusBarColor = defaultColor();
	}

	private int defaultColor() {
		return BrowserSettingHelper.getInstance().isNightMode() ? NIGHT_COLOR : DAY_COLOR;
	}

	private void apply(int color) {
		statusBarColor = color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(Color.BLACK);
		}
	}

	/** Recomputes the colour from the current skin and applies it. */
	public void updateColor() {
		apply(defaultColor());
		needUpdate = false;
	}

	public void restore() {
		apply(statusBarColor);
	}

	public void applySearchPanelColor() {
		apply(SEARCH_PANEL_COLOR);
	}

	public void restoreDefaultColor() {
		updateColor();
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public int getStatusBarColor() {
		return statusBarColor;
	}

	public Drawable getStatusBarDrawable() {
		return new ColorDrawable(statusBarColor);
	}

	/** A drawable of the colour the provider gives, or of the provider's own drawable. */
	public Drawable createStatusBarDrawable(ColorProvider provider) {
		if (provider == null) {
			return getStatusBarDrawable();
		}
		Drawable d = provider.getDrawable();
		return d != null ? d : new ColorDrawable(provider.getColor());
	}

	public ViewGroup getRoot() {
		return root;
	}
}
