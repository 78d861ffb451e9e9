package com.tencent.mtt.base.functionwindow;

import android.os.Bundle;
import android.view.View;

/** What a window is opened with (its id and arguments) and the settings of its bars and buttons. */
public class FunctionWindowParams {
	/** Whether the window shows its title bar and toolbar. */
	public static class BarParams {
		public boolean showTitleBar = true;
		public boolean showToolBar = true;
	}

	/**
	 * The buttons of a toolbar (up to four) or a single title-bar button (text, isEnabled, isVisible).
	 * A custom view replaces the buttons.
	 */
	public static class ButtonConfig {
		public boolean visible = true;
		public boolean enabled = true;
		public String title = "";
		public View customView;
		public String text = "";
		public boolean isEnabled = true;
		public boolean isVisible = true;
		public int button1Type, button2Type, button3Type, button4Type;
		public String button1Text, button2Text, button3Text, button4Text;
		public int button1Style, button2Style, button3Style, button4Style;
		public View.OnClickListener button1Listener, button2Listener, button3Listener, button4Listener;
		public boolean button1Enabled = true, button2Enabled = true, button3Enabled = true, button4Enabled = true;
	}

	public final int windowId;
	private final Bundle extras;

	public FunctionWindowParams(int windowId, Bundle extras) {
		this.windowId = windowId;
		this.extras = extras != null ? extras : new Bundle();
	}

	public Bundle getExtras() {
		return extras;
	}
}
