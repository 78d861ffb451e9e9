package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;

/** The reading page's loading view: a spinner and a line of text in the page's colours. */
public class LoadingView extends LinearLayout {
	final TextView text;
	int type;
	int sourceType;

	public LoadingView(Context context, NovelContext novelContext) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(text);
	}

	/** type 0 opening, 1 downloading. */
	public void update(int type, String message, int bgColor, int textColor, int skin) {
		this.type = type;
		setBackgroundColor(bgColor);
		text.setTextColor(textColor);
		text.setText(message);
	}

	/** sourceType: 0 an online book, else a local one. */
	public void update(int type, String message, int bgColor, int textColor, int skin, int sourceType) {
		this.sourceType = sourceType;
		update(type, message, bgColor, textColor, skin);
	}
}
