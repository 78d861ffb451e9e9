package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelContainer;

/** The page stack of the shelf tab of the novel home. */
public class NovelShelfContainer extends NovelContainer {
	public NovelShelfContainer(Context context, NovelContext novelContext, SparseArray<PageCreator> creators) {
		super(context, novelContext, creators);
	}

	@Override
	public boolean isTabMode() {
		return true;
	}
}
