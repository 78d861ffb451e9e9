package com.tencent.mtt.base.functionwindow;

import android.view.View;

/** One page of a window's page stack (ViewPool): its view and its title/toolbar settings. */
public class FunctionPage {
	private final View contentView;
	private final FunctionWindowConfig.PageParams params;

	public FunctionPage(View contentView, FunctionWindowConfig.PageParams params) {
		this.contentView = contentView;
		this.params = params != null ? params : new FunctionWindowConfig.PageParams();
	}

	public View getContentView() {
		return contentView;
	}

	public FunctionWindowConfig.PageParams getParams() {
		return params;
	}
}
