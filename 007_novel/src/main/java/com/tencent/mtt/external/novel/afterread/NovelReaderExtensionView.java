package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the EPUB engine shows its extras in (notes, hints), over the reading page. */
public class NovelReaderExtensionView extends FrameLayout {
	final NovelContentPage page;

	public NovelReaderExtensionView(Context context, NovelContentPage page) {
		super(context);
		this.page = page;
	}
}
