package com.tencent.mtt.external.novel.base.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.base.page.PageConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mttkankan.R;

/**
 * The title bar of a store page: a back button, the title and a right button (search or share),
 * whose clicks go to the page with the configured ids, and the page's load progress below.
 */
public class NovelTitleBar extends FrameLayout {
	public final int style;
	final NovelContext novelContext;
	final TextView leftButton;
	final TextView titleView;
	final TextView rightButton;
	ProgressBar progressBar;

	public NovelTitleBar(NovelBasePage page, PageConfig.TitleBarConfig config, int style, NovelContext novelContext) {
		super(page.getContext());
		this.style = style;
		this.novelContext = novelContext;
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		leftButton = button(page, config.leftButtonId, "<");
		titleView = new TextView(getContext());
		titleView.setText(config.midText);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		if (config.titleColor != 0)
			titleView.setTextColor(0xff000000 | config.titleColor);
		// a search or share button that the page gives no text is named by what it does
		String right = config.rightText != null && config.rightText.length() > 0 ? config.rightText
				: config.rightButtonId == config.searchButtonId ? ResourceUtils.getString(R.string.search)
				: config.rightButtonId == config.shareButtonId ? ResourceUtils.getString(R.string.SHARE) : config.rightText;
		rightButton = button(page, config.rightButtonId, right);
		row.addView(leftButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		row.addView(rightButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private TextView button(View.OnClickListener listener, int id, String text) {
		TextView b = new TextView(getContext());
		b.setId(id);
		b.setText(text);
		b.setGravity(Gravity.CENTER);
		b.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
		b.setPadding((int) (12 * getResources().getDisplayMetrics().density), 0, (int) (12 * getResources().getDisplayMetrics().density), 0);
		b.setOnClickListener(listener);
		b.setVisibility(id != 0 ? VISIBLE : GONE);
		return b;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/** Sets the text of a part of the bar: 0 title, 1 left button, 2 right button. */
	public void setTitleBarText(int part, String text, String buttonClassName) {
		if (part == 1)
			leftButton.setText(text);
		else if (part == 2)
			rightButton.setText(text);
		else
			titleView.setText(text);
	}

	/** Shows the page's load progress at the bottom of the bar. */
	public void attachProgressBar(ProgressBar bar) {
		if (progressBar != null)
			removeView(progressBar);
		progressBar = bar;
		if (bar.getParent() instanceof android.view.ViewGroup)
			((android.view.ViewGroup) bar.getParent()).removeView(bar);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
	}
}
