package com.tencent.mtt.base.functionwindow;

import android.view.View;

/** The settings of a window's pages, title bar and state. */
public class FunctionWindowConfig {
	/** How a page shows its title bar and toolbar. */
	public static class PageParams {
		public String title = "";
		public boolean showToolBar = true;
		public boolean showRightButton = false;
		public int rightButtonId = 0;
		public String rightButtonText = "";
		public int rightButtonType = 0;
		public View.OnClickListener rightButtonListener;
	}

	public static class TitleBarState {
		public boolean confirmEnabled = true;
	}

	public static class Params {
		public boolean showSaveFlowTip = false;
	}
}
