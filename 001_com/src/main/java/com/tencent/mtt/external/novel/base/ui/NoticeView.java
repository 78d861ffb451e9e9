package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.widget.TextView;

/** A one-line notice over the reading page. */
public class NoticeView extends TextView {
	public NoticeView(Context context) {
		super(context);
	}
}
