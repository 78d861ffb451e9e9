package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;

/**
 * A page of a novel module's container: it reads its open arguments, may hold a title bar and a
 * web view, and gets the module's context from its container.
 */
public class NovelPageBase extends NativePage implements View.OnClickListener, NovelContainer.PageEnter {
	protected final ContainerPage container;
	protected final Bundle pageArgs;
	protected LinearLayout rootLayout;
	protected NovelTitleBar titleBar;
	protected NovelWebView webView;

	public NovelPageBase(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, 0);
		this.container = container;
		this.pageArgs = bundle != null ? bundle : new Bundle();
	}

	public void readArguments(Bundle bundle) {
	}

	@Override
	public void onEnter(Bundle bundle, Object data) {
	}

	/** A web page of this page's web view has finished loading. */
	public void onPageFinished(QBWebView view, String url) {
	}

	/** Whether the page can be shown now. */
	protected boolean isReady() {
		return true;
	}

	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void onClick(View view) {
	}

	public NovelContext getNovelContext() {
		return container instanceof NovelContainer ? ((NovelContainer) container).novelContext : null;
	}

	public NovelContainer getController() {
		return (NovelContainer) container;
	}

	/** The page draws under a transparent status bar. */
	public boolean isImmersive() {
		NovelContext context = getNovelContext();
		return context != null && context.uiConfig.immersive;
	}
}
