package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.browser.webview.BrowserWebViewClient;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.ui.NovelPageController;

/**
 * The page stack of a novel module's window. Pages are made by id (20, 23, 31, ...) through the
 * creators the module registers; opening a page drops the pages after the current one.
 */
public class NovelContainer extends NovelPageController {
	/** Makes the page of an id for a container. */
	public interface PageCreator {
		NativePage create(NovelContainer container, Bundle args, Object data);
	}

	/** Enter hook of pages that take the open arguments. */
	public interface PageEnter {
		void onEnter(Bundle args, Object data);
	}

	public final NovelContext novelContext;
	public Window hostWindow;
	BrowserWebViewClient webViewClient;
	private final SparseArray<PageCreator> creators;

	public NovelContainer(Context context, NovelContext novelContext, SparseArray<PageCreator> creators) {
		super(context);
		this.novelContext = novelContext;
		this.creators = creators;
	}

	public void setWebViewClient(BrowserWebViewClient client) {
		webViewClient = client;
	}

	public BrowserWebViewClient getWebViewClient() {
		return webViewClient;
	}

	/** True once the container shows a page. */
	public boolean isContentReady() {
		return getCurrentPage() != null;
	}

	/** Makes the page of the id and shows it after the current one; false for an unknown id. */
	@Override
	public boolean openPage(int pageId, Bundle args, boolean anim, Object data) {
		PageCreator creator = creators.get(pageId);
		NativePage page = creator == null ? null : creator.create(this, args == null ? new Bundle() : args, data);
		if (page == null)
			return false;
		while (pages.size() > currentIndex + 1) {
			pages.remove(pages.size() - 1).destroy();
		}
		addPage(page);
		forward();
		firePageChanged(0);
		if (page instanceof PageEnter)
			((PageEnter) page).onEnter(args == null ? new Bundle() : args, data);
		return true;
	}

	/** Opens the page; the page fetches what it needs (the next chapter) once it is shown. */
	public boolean openPageWithCallback(int pageId, Bundle args, boolean anim, Object data) {
		Bundle b = args == null ? new Bundle() : args;
		b.putBoolean("book_fetch_next", true);
		return openPage(pageId, b, anim, data);
	}

	/** Shows the page of the id, reusing it when it is already in the stack. */
	public boolean showPage(int pageId, Bundle args, boolean anim, Object data) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getPageType() == pageId) {
				while (currentIndex > i)
					back();
				while (currentIndex < i)
					forward();
				if (pages.get(i) instanceof PageEnter)
					((PageEnter) pages.get(i)).onEnter(args == null ? new Bundle() : args, data);
				return true;
			}
		}
		return openPage(pageId, args, anim, data);
	}

	/** A click listener that opens the page of the id. */
	public View.OnClickListener getClickListener(final int pageId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPage(pageId, null, true);
			}
		};
	}

	@Override
	public void destroy() {
		for (NativePage page : pages)
			page.destroy();
		pages.clear();
		currentIndex = -1;
		super.destroy();
	}
}
