package com.tencent.mtt.external.novel.base.content;

import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.titlebar.ConfigurableTitleBar;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;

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

	/** A row of text buttons sharing the bar's width; a tap calls the page's onClick with the button's id. */
	public void addButtons(int[] ids, int[] textIds) {
		LinearLayout row = new LinearLayout(getContext());
		for (int i = 0; i < ids.length; i++) {
			QBIconTextButton button = new QBIconTextButton(getContext());
			button.setId(ids[i]);
			button.setText(ResourceUtils.getString(textIds[i]));
			button.setTextColorIds(normalTextColor, pressedTextColor);
			button.setOnClickListener(clickListener);
			row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
