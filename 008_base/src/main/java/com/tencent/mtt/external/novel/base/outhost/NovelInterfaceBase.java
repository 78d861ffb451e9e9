package com.tencent.mtt.external.novel.base.outhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.browser.webview.BrowserWebViewClient;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelContainer;
import com.tencent.mtt.external.novel.inhost.INovelActivityInterface;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the two novel modules share: their context, their pages (made by class name, each with the
 * page constructor (Context, FrameLayout.LayoutParams, ContainerPage, Bundle)), the browser
 * windows that show their books, and the host calls.
 */
public abstract class NovelInterfaceBase extends NovelInterfaceAbstract {
	final SparseArray<NovelContainer.PageCreator> pageCreators = new SparseArray<NovelContainer.PageCreator>();
	final int firstPageId;
	final int contentPageId;
	int shownWindowId = -1;

	protected NovelInterfaceBase(Context context, int appType, int firstPageId, int contentPageId, Object[] pages) {
		sContext = new NovelContext(context, appType);
		this.firstPageId = firstPageId;
		this.contentPageId = contentPageId;
		for (int i = 0; i + 1 < pages.length; i += 2) {
			pageCreators.put((Integer) pages[i], pages[i + 1] instanceof NovelContainer.PageCreator ? (NovelContainer.PageCreator) pages[i + 1]
					: new ClassPageCreator((String) pages[i + 1]));
		}
	}

	/** Makes a page from its class name with the page constructor (or the one that also takes the open data). */
	public static class ClassPageCreator implements NovelContainer.PageCreator {
		final String className;

		public ClassPageCreator(String className) {
			this.className = className;
		}

		@Override
		public NativePage create(NovelContainer container, Bundle args, Object data) {
			try {
				Class<?> c = Class.forName(className);
				for (java.lang.reflect.Constructor<?> k : c.getConstructors()) // a page of the book it follows (Context, ContainerPage, Bundle, Object)
					if (k.getParameterTypes().length == 4 && k.getParameterTypes()[3] == Object.class)
						return (NativePage) k.newInstance(container.getContext(), container, args, data);
				return (NativePage) c
						.getConstructor(Context.class, FrameLayout.LayoutParams.class, ContainerPage.class, Bundle.class)
						.newInstance(container.getContext(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), container, args);
			} catch (Throwable e) {
				LogUtils.t("NovelInterface", "page " + className + " not made: " + e);
				return null;
			}
		}
	}

	@Override
	protected NovelContainer createContainer(Activity activity) {
		return new NovelContainer(activity, sContext, pageCreators);
	}

	/** The container a host page embeds (the feeds page's novel tab) opens on the module's first page. */
	@Override
	public ContainerPage createNovelContainer(BrowserWebViewClient base) {
		NovelContainer container = (NovelContainer) super.createNovelContainer(base);
		container.openPage(firstPageId, null, false);
		return container;
	}

	@Override
	protected INovelActivityInterface createActivityInterface() {
		return new NovelActivityController(this, firstPageId, contentPageId);
	}

	/** Notes that a browser window shows a book of this module. */
	public void setWindowNovel(int windowId, String bookId, String title) {
		sContext.getWindowRecord().windowBooks.put(windowId, bookId);
		sContext.getWindowRecord().windowTitles.put(windowId, title);
	}

	@Override
	public Map<Integer, String> getWindowToNovelTitle() {
		return new HashMap<Integer, String>(sContext.getWindowRecord().windowTitles);
	}

	@Override
	public Map<Integer, String> getWindowToNovelID() {
		return new HashMap<Integer, String>(sContext.getWindowRecord().windowBooks);
	}

	/** True when the novel window already shows the book of that browser window. */
	@Override
	public boolean switchToNovel(int windowId) {
		return windowId == shownWindowId && mActiviInterface != null;
	}

	/** Opens the novel window with the book of the browser window. */
	@Override
	public void startNovelContentActivityAtOnce(int windowId) {
		Context context = sContext.appContext;
		Intent intent = new Intent(context, NovelProxyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("app_type", sContext.appType);
		intent.putExtra("book_id", sContext.getWindowRecord().windowBooks.get(windowId));
		shownWindowId = windowId;
		context.startActivity(intent);
	}

	/** The next start opens the first page instead of the page that was open. */
	@Override
	public void cancelRecover() {
		shownWindowId = -1;
	}

	/** Deletes the cache copies of local books; they are made again when a book opens. */
	@Override
	public void clearTmpFiles() {
		File dir = sContext.storage.getCacheDir();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			FileUtils.deleteQuietly(files[i]);
		}
	}

	@Override
	public int jsEx_ReqBrowser(String json, String extFlag, String method, IX5WebView webview, int ucallbackId) {
		LogUtils.t("NovelInterface", "jsEx_ReqBrowser " + method + " not handled");
		return 0;
	}

	@Override
	public void jsEx_LoginSuccess(IX5WebView webview, int ucallbackId) {
		LogUtils.t("NovelInterface", "login success");
	}

	@Override
	public void jsEx_LoginFailed(int reason, String msg, IX5WebView webview, int ucallbackId) {
		LogUtils.t("NovelInterface", "login failed " + reason + " " + msg);
	}
}
