package com.tencent.mtt.external.novel.content;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelContainer;

/** The page stack of one tab of the novel home (tab mode): it never closes its window. */
public class NovelContentContainer extends NovelContainer {
	public NovelContentContainer(Context context, NovelContext novelContext, SparseArray<PageCreator> creators) {
		super(context, novelContext, creators);
	}

	@Override
	public boolean isTabMode() {
		return true;
	}
}
