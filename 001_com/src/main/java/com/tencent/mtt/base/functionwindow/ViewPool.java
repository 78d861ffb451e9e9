package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * The page stack of a function window: pages are pushed with the params set before them, the top
 * one is shown in the window's host, back/pop return to the one below, and listeners hear every
 * change of the shown page.
 */
public class ViewPool {
	public interface ViewPoolListener {
		void onPageChanged(int fromIndex, FunctionPage from, int toIndex, FunctionPage to);
	}

	private final ArrayList<FunctionPage> pages = new ArrayList<FunctionPage>();
	private final ArrayList<ViewPoolListener> listeners = new ArrayList<ViewPoolListener>();
	private FunctionWindowConfig.PageParams nextParams;
	private FunctionWindowConfig.PageParams firstParams;
	private int current = -1;
	protected FunctionWindowHost host;

	/** The frame the pages are shown in (set when the window is opened). */
	public void attach(FunctionWindowHost host) {
		this.host = host;
		show(current, current);
	}

	public FunctionWindowHost getHost() {
		return host;
	}

	public void setFirstPageParams(FunctionWindowConfig.PageParams params) {
		firstParams = params;
	}

	public void setPageParams(FunctionWindowConfig.PageParams params) {
		nextParams = params;
	}

	public void setNextPageParams(FunctionWindowConfig.PageParams params) {
		nextParams = params;
	}

	/** Adds a page on top (not yet shown: see forward/showNextPage; the first page shows at once). */
	public void addPage(View view) {
		FunctionWindowConfig.PageParams params = pages.isEmpty() && firstParams != null ? firstParams : nextParams;
		nextParams = null;
		pages.add(new FunctionPage(view, params));
		if (pages.size() == 1) {
			show(-1, 0);
		}
	}

	public void pushPage(View view) {
		addPage(view);
	}

	/** Shows the top page. */
	public void showNextPage() {
		if (pages.size() - 1 != current) {
			show(current, pages.size() - 1);
		}
	}

	public void forward() {
		showNextPage();
	}

	/** Removes the shown page and shows the one below; false when it is the last one. */
	public boolean popPage(boolean animate, int reason) {
		if (pages.size() <= 1 || current < 1) {
			return false;
		}
		int from = current;
		FunctionPage removed = pages.remove(from);
		current = -1;
		show(from, removed, from - 1);
		return true;
	}

	public boolean back() {
		return popPage(true, 0);
	}

	public void removeCurrentPage(boolean animate, int reason) {
		popPage(animate, reason);
	}

	public void clear() {
		pages.clear();
		current = -1;
		if (host != null) {
			host.clearContent();
		}
	}

	private void show(int from, int to) {
		show(from, from >= 0 && from < pages.size() ? pages.get(from) : null, to);
	}

	private void show(int fromIndex, FunctionPage from, int to) {
		if (to < 0 || to >= pages.size()) {
			return;
		}
		current = to;
		FunctionPage page = pages.get(to);
		if (host != null) {
			host.setContentView(page.getContentView());
			host.setTitle(page.getParams().title);
		}
		if (fromIndex != to) {
			for (ViewPoolListener l : new ArrayList<ViewPoolListener>(listeners)) {
				l.onPageChanged(fromIndex, from, to, page);
			}
		}
	}

	public int getPageCount() {
		return pages.size();
	}

	public FunctionPage getCurrentFunctionPage() {
		return current >= 0 && current < pages.size() ? pages.get(current) : null;
	}

	public View getCurrentPageView() {
		FunctionPage p = getCurrentFunctionPage();
		return p == null ? null : p.getContentView();
	}

	public View getCurrentPage() {
		return getCurrentPageView();
	}

	/** The params of the shown page (changes show at the next refreshTitleBar). */
	public FunctionWindowConfig.PageParams getCurrentPageParams() {
		FunctionPage p = getCurrentFunctionPage();
		return p == null ? new FunctionWindowConfig.PageParams() : p.getParams();
	}

	public void refreshTitleBar() {
		if (host != null) {
			host.setTitle(getCurrentPageParams().title);
		}
	}

	public void addViewPoolListener(ViewPoolListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeViewPoolListener(ViewPoolListener l) {
		listeners.remove(l);
	}

	public Bundle getArguments() {
		return host != null ? host.getExtras() : new Bundle();
	}

	public void openWindow(int windowId, Context context, Bundle args) {
		FunctionWindowManager.getInstance().openWindow(windowId, args);
	}

	/** Closes the window (the activity it is shown in). */
	public void close(int reason, Object result) {
		if (host != null) {
			host.close();
		}
	}
}
