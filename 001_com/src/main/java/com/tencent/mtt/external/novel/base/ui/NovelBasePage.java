package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.content.NovelNoNetworkView;
import com.tencent.mtt.external.novel.base.content.NovelPageBase;

/** A novel page as the store and reading pages see it: its page controller and background. */
public class NovelBasePage extends NovelPageBase {
	protected final NovelPageController parentPage;
	protected final ContainerPage mContainerPage;
	private boolean entered = false;

	public NovelBasePage(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
		parentPage = container instanceof NovelPageController ? (NovelPageController) container : null;
		mContainerPage = container;
	}

	/** The first entry initialises the page (onInit); a later one hands it the new data. */
	@Override
	public void onEnter(Bundle bundle, Object data) {
		super.onEnter(bundle, data);
		if (!entered) {
			entered = true;
			onInit();
		} else {
			onDataSet(bundle, data);
		}
	}

	/** The page is opened again with new arguments and data. */
	public void onDataSet(Bundle ext, Object data) {
		reload(ext, data);
	}

	/** The state of a module page: its module's context. */
	public NovelContext getDataSource() {
		return getNovelContext();
	}

	public ContainerPage getPage() {
		return mContainerPage;
	}

	/** The arguments the page was opened with. */
	public Bundle getIntentBundle() {
		return pageArgs;
	}

	public boolean isPageActive() {
		return isActive();
	}

	/**
	 * Shows (or removes) the error view in container on bgColor: the image, the text and, with
	 * needRetry, a retry button (id 301) that clicks listener.
	 */
	public void showErrorView(boolean show, android.view.View.OnClickListener listener, int bgColor, FrameLayout container,
			String fromWhere, String text, int imageId, boolean needRetry) {
		container.removeAllViews();
		if (show) {
			NovelNoNetworkView error = new NovelNoNetworkView(getContext(), true, listener, fromWhere, text, imageId, needRetry);
			error.setBackgroundColor(bgColor);
			container.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		container.setVisibility(show ? VISIBLE : GONE);
	}

	/** Puts the page's own content panel into frame; the base page has none. */
	protected void attachContentView(FrameLayout frame) {
	}

	@Override
	public NovelPageController getContainer() {
		return parentPage;
	}

	public NovelPageController getParentPage() {
		return parentPage;
	}

	/** Called once the page is in its container. */
	public void onInit() {
	}

	/** Sets the page's background colour (day colour id, or the night one in night mode). */
	public void setPageBackground(int nightColorId, int dayColorId) {
		int id = getSkinMode() == 1 ? (nightColorId != 0 ? nightColorId : dayColorId)
				: (dayColorId != 0 ? dayColorId : nightColorId);
		if (id != 0)
			setBackgroundColor(ResourceUtils.getColor(id));
	}

	/** Sets the page's background colour from a colour resource (night id in night mode, else day id). */
	public void setBackgroundColorIds(int nightColorId, int dayColorId) {
		setPageBackground(nightColorId, dayColorId);
	}

	/** 0 day, 1 night. */
	public int getSkinMode() {
		NovelContext context = getNovelContext();
		return context != null && context.getReadSettings().nightMode ? 1 : 0;
	}

	public NovelPageController getNativeContainer() {
		return parentPage;
	}

	/** The page is opened again with new arguments and data. */
	public void reload(Bundle args, Object data) {
		readArguments(args);
	}

	/** The container now shows currentPage. */
	public void onCurrentPageChanged(NativePage currentPage) {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	@Override
	public void active() {
		super.active();
		onShow();
	}

	@Override
	public void deactive() {
		onHide();
		super.deactive();
	}

	/** Space the page leaves at its top. */
	public int getTopOffset() {
		return 0;
	}

	public void back(boolean anim) {
		if (parentPage != null)
			parentPage.back(anim);
	}

	public void forward() {
		if (parentPage != null)
			parentPage.forward();
	}
}
