package com.tencent.mtt.external.novel.zone.epub;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the EPUB engine shows its extras in (notes, hints), over the reading page. */
public class EpubReaderHelper extends FrameLayout {
	final NovelContentPage page;

	public EpubReaderHelper(Context context, NovelContentPage page) {
		super(context);
		this.page = page;
	}
}
