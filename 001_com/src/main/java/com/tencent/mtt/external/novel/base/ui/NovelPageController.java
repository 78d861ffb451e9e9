package com.tencent.mtt.external.novel.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.external.novel.base.data.offline.OfflineManager;

/**
 * The page stack of a novel window as its pages see it: open pages by id, step back, close the
 * current page. In tab mode the container is one tab of the novel home and never closes itself.
 */
public abstract class NovelPageController extends ContainerPage implements OfflineManager.PageHost {
	/** True while the window is leaving, so pages skip work that only matters on screen. */
	public boolean deactivating = false;
	private final PageFlipper flipper = new PageFlipper();
	/** Hear the end of each page change. */
	public final List<ContainerPage.AnimationListener> mNativeContainerAnimationListeners = new CopyOnWriteArrayList<ContainerPage.AnimationListener>();

	public NovelPageController(Context context) {
		super(context);
	}

	public abstract boolean openPage(int pageId, Bundle args, boolean anim, Object data);

	@Override
	public boolean openPage(int pageId, Bundle args, boolean anim) {
		return openPage(pageId, args, anim, null);
	}

	public boolean isTabMode() {
		return false;
	}

	public void addNativeContainerAnimationListeners(ContainerPage.AnimationListener listener) {
		if (!mNativeContainerAnimationListeners.contains(listener))
			mNativeContainerAnimationListeners.add(listener);
	}

	/** Tells the animation listeners that a page change ended (0 shown, else cancelled). */
	protected void firePageChanged(int state) {
		for (ContainerPage.AnimationListener l : mNativeContainerAnimationListeners)
			l.onAnimationEnd(state);
	}

	/** Whether the pages follow swipe gestures (off while a chapter is read). */
	public void setViewFlipperNeedGesture(boolean need) {
		flipper.needGesture = need;
	}

	/** The current page is the first of the stack. */
	public boolean isRootPage() {
		return currentIndex <= 0;
	}

	public PageFlipper getViewFlipper() {
		return flipper;
	}

	/** Steps back one page; before the first page the window closes (not in tab mode). */
	public void back(boolean anim) {
		int from = currentIndex;
		if (back()) {
			flipper.animationEnded(from, true);
			firePageChanged(0);
		} else if (!isTabMode() && getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	@Override
	public boolean canGoBack() {
		return currentIndex > 0;
	}

	/** Closes the current page and shows the one before it. */
	public void removeCurrentPage() {
		NativePage page = getCurrentPage();
		if (page == null)
			return;
		back(false);
		if (getCurrentPage() != page) {
			pages.remove(page);
			page.destroy();
		}
	}
}
