package com.tencent.mtt.external.novel.base.content;

import android.view.View;

import com.tencent.mtt.base.titlebar.ConfigurableTitleBar;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;

/** The title bar of a novel page; its buttons call the page's onClick with their ids. */
public class NovelTitleBar extends ConfigurableTitleBar {
	public final int style;
	final NovelContext novelContext;
	private View boundView;

	public NovelTitleBar(NovelPageBase page, ConfigurableTitleBar.Config config, int style, NovelContext novelContext) {
		super(page.getContext(), page, config);
		this.style = style;
		this.novelContext = novelContext;
	}

	/** A bar in the colours of a skin mode (0 day, 1 night). */
	public NovelTitleBar(NovelPageBase page, ConfigurableTitleBar.Config config, int style, int skinMode) {
		this(page, config, style, page.getNovelContext());
	}

	/** The view the bar stands over (for example a web view whose title it may show). */
	public void bindView(View view) {
		boundView = view;
	}

	public View getBoundView() {
		return boundView;
	}
}
