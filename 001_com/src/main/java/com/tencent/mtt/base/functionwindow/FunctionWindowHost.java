/*
 * Builds in code the view tree of one function window: a vertical root holding the title bar, a
 * content container that takes the remaining height, and a toolbar that stays hidden until it has
 * buttons. refreshToolbar rebuilds the toolbar from the normal or the edit ButtonConfig according
 * to editMode, which the switch and notify methods set. applyContent puts the root into the
 * activity once; close and its aliases finish the whole activity. Window flags are recorded and,
 * when applied, mirrored into the activity window's full-screen flag.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.functionwindow.FunctionWindowParams.BarParams;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;

/**
 * The frame of one function window inside its activity: a title bar, the window's content and a
 * toolbar whose buttons come from a normal and an edit ButtonConfig. Window flags 0x400 make the
 * activity full screen.
 */
public class FunctionWindowHost {
	/**
	 * Tested in setWindowFlags and mapped to the platform full-screen flag of the activity window.
	 */
	public static final int FLAG_FULLSCREEN = 0x400;

	protected final Activity activity;
	protected final int windowId;
	private final Bundle extras;
	private final LinearLayout root;
	private final LinearLayout titleBar;
	private final TextView titleView;
	private final FrameLayout container;
	private final LinearLayout toolbar;
	private ButtonConfig normalConfig;
	private ButtonConfig editConfig;
	private boolean editMode = false;
	private int windowFlags = 0;
	private int windowMode = 0;
	private boolean active = false;
	private String title = "";

	public FunctionWindowHost(Activity activity, int windowId, Bundle extras) {
		this.activity = activity;
		this.windowId = windowId;
		// Never null, so getEntryMode and callers of getExtras need no null check.
		this.extras = extras != null ? extras : new Bundle();
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(activity);
		titleView.setTextSize(18);
		// 12 dp in pixels, truncated: at density 2.0 this is 24, at 1.5 it is 18.
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		titleView.setPadding(pad, pad, pad, pad);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container = new FrameLayout(activity);
		toolbar = new LinearLayout(activity);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the container all the height the two bars leave.
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Hidden until refreshToolbar adds at least one child.
		toolbar.setVisibility(View.GONE);
	}

	public int getWindowId() {
		return windowId;
	}

	/** The whole window: title bar, content and toolbar. */
	public View getRootView() {
		return root;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public Bundle getExtras() {
		return extras;
	}

	/** How the window was entered (the "entry_mode" argument, 0 when not given). */
	public int getEntryMode() {
		return extras.getInt("entry_mode", 0);
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		titleView.setText(this.title);
	}

	public String getTitle() {
		return title;
	}

	public void refreshTitleBar() {
		titleView.setText(title);
	}

	/** Puts a view of the window's own in the title bar in place of the title text. */
	public void setTitleView(View view, LinearLayout.LayoutParams params) {
		// Clearing first also drops the title text view; passing null puts it back.
		titleBar.removeAllViews();
		titleBar.addView(view != null ? view : titleView, params);
	}

	public LinearLayout.LayoutParams buildTitleParams(ButtonConfig config) {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	public void setTitleButtons(ButtonConfig left, ButtonConfig right) {
		setButtons(left, right);
	}

	public void setBarParams(BarParams normal, BarParams edit) {
		// The edit params are used only in edit mode and only when given; the toolbar shows only
		// if it is asked for and already holds buttons.
		BarParams p = editMode && edit != null ? edit : normal;
		if (p != null) {
			titleBar.setVisibility(p.showTitleBar ? View.VISIBLE : View.GONE);
			toolbar.setVisibility(p.showToolBar && toolbar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public ViewGroup.LayoutParams getContentLayoutParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setContentView(View view) {
		setContentView(view, getContentLayoutParams());
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		container.removeAllViews();
		if (view != null) {
			// A view still attached elsewhere is detached first, since addView throws
			// IllegalStateException for a child that already has a parent.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view, params);
		}
	}

	public void clearContent() {
		container.removeAllViews();
	}

	/** Shows the window in its activity. */
	public void applyContent() {
		// Only the first call sets the activity's content; after that root has a parent, and
		// repeated show calls change nothing here.
		if (root.getParent() == null) {
			activity.setContentView(root);
		}
	}

	public void show() {
		applyContent();
		active = true;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public void dismiss(boolean animate, int result) {
		close();
	}

	public void close() {
		active = false;
		// Finishes the whole activity, not only this window's views.
		activity.finish();
	}

	public void closeWindow() {
		close();
	}

	public void setResult(int resultCode, Intent data) {
		activity.setResult(resultCode, data);
	}

	public int getWindowFlags() {
		return windowFlags;
	}

	public void setWindowFlags(int flags, boolean apply) {
		windowFlags = flags;
		// With apply false only the stored flags change, and the activity window keeps its current
		// state.
		if (apply) {
			if ((flags & FLAG_FULLSCREEN) != 0) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	public void setWindowMode(int mode, int reserved) {
		windowMode = mode;
	}

	public int getWindowMode() {
		return windowMode;
	}

	/** Redraws the window's views after a skin change. */
	public void applySkin() {
		root.invalidate();
	}

	public ButtonConfig getNormalButtonConfig() {
		return normalConfig;
	}

	public ButtonConfig getEditButtonConfig() {
		return editConfig;
	}

	/** A null config keeps the one already set. */
	public void updateButtonConfigs(ButtonConfig normal, ButtonConfig edit) {
		// The toolbar is rebuilt right away from the config of the current mode, whichever of the
		// two configs changed.
		if (normal != null) normalConfig = normal;
		if (edit != null) editConfig = edit;
		refreshToolbar();
	}

	public void setButtons(ButtonConfig normal, ButtonConfig edit) {
		updateButtonConfigs(normal, edit);
	}

	public void setButtonConfig(ButtonConfig normal, ButtonConfig edit) {
		updateButtonConfigs(normal, edit);
	}

	public void switchToEditToolbar() {
		editMode = true;
		refreshToolbar();
	}

	public void switchToNormalToolbar() {
		editMode = false;
		refreshToolbar();
	}

	public void notifyEditModeEntered() {
		switchToEditToolbar();
	}

	public void notifyEditModeQuit() {
		switchToNormalToolbar();
	}

	public void onEnterEditMode() {
		switchToEditToolbar();
	}

	public void onQuitEditMode() {
		switchToNormalToolbar();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Rebuilds the toolbar from the config of the current mode. */
	public void refreshToolbar() {
		toolbar.removeAllViews();
		// Both flags, visible and isVisible, must be true; otherwise the toolbar is left empty and
		// hidden.
		ButtonConfig c = editMode ? editConfig : normalConfig;
		if (c == null || !c.visible || !c.isVisible) {
			toolbar.setVisibility(View.GONE);
			return;
		}
		// A non-empty config title replaces the window title through setTitle.
		if (c.title != null && c.title.length() > 0) {
			setTitle(c.title);
		}
		if (c.customView != null) {
			// Detached from any other parent first, so the same view can move between toolbars.
			if (c.customView.getParent() instanceof ViewGroup) {
				((ViewGroup) c.customView.getParent()).removeView(c.customView);
			}
			toolbar.addView(c.customView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Buttons go left to right in slot order, each with weight 1 so they share the width
		// equally; addButton skips empty slots.
		addButton(c.button1Text, c.button1Listener, c.button1Enabled);
		addButton(c.button2Text, c.button2Listener, c.button2Enabled);
		addButton(c.button3Text, c.button3Listener, c.button3Enabled);
		addButton(c.button4Text, c.button4Listener, c.button4Enabled);
		if (c.text != null && c.text.length() > 0) {
			// The plain text slot becomes a last button with no click listener.
			addButton(c.text, null, c.isEnabled);
		}
		// Hidden when nothing was added, for example when every text is null or blank.
		toolbar.setVisibility(toolbar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/** A text of blanks alone (as an ideographic-space placeholder) gives no button. */
	private void addButton(String text, View.OnClickListener listener, boolean enabled) {
		// isGraphic needs at least one printable character: "OK" gives a button, " " does not.
		if (text == null || !android.text.TextUtils.isGraphic(text)) {
			return;
		}
		Button b = new Button(activity);
		b.setText(text);
		b.setEnabled(enabled);
		b.setOnClickListener(listener);
		toolbar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}
}
