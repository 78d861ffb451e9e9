package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/** A page that shows the text of a book; it counts the words read on its current page. */
public abstract class NovelContentPage extends NovelBasePage {
	public NovelBookInfo bookData;
	protected int readWordCount = 0;

	public NovelContentPage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
	}

	/** Words read so far in the open chapter. */
	public int getReadWordCount() {
		return readWordCount;
	}
}
