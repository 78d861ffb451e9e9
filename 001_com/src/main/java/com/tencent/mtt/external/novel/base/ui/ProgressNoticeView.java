package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;

/** A notice over the reading page that shows a progress in percent. */
public class ProgressNoticeView extends NoticeView {
	public ProgressNoticeView(Context context) {
		super(context);
	}

	public void setProgress(int percent) {
		setText(percent + "%");
	}
}
