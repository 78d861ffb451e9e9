package com.tencent.mtt.base.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.share.ShareData;

import java.util.ArrayList;

/**
 * A page of a tab that holds native pages as a stack: pages are added, forward shows the next one,
 * back the one before; only the current page is attached. Loading, title and sharing are the
 * current page's.
 */
public class ContainerPage extends FrameLayout implements WebPage {
	/** Hears a page change animation: its start, progress (0..1 with the flip type) and end state. */
	public interface AnimationListener {
		void onAnimationStart();

		void onAnimationUpdate(float progress, int flipType);

		void onAnimationEnd(int state);
	}

	protected final ArrayList<NativePage> pages = new ArrayList<NativePage>();
	protected int currentIndex = -1;
	private boolean inAnimation = false;

	public ContainerPage(Context context) {
		super(context);
	}

	/** The name statistics use for this container. */
	public String getContainerSceneName() {
		return getClass().getSimpleName();
	}

	public void addPage(NativePage page) {
		if (page != null) {
			pages.add(page);
		}
	}

	public NativePage getCurrentPage() {
		return currentIndex >= 0 && currentIndex < pages.size() ? pages.get(currentIndex) : null;
	}

	public int getPageCount() {
		return pages.size();
	}

	private void show(int index) {
		NativePage old = getCurrentPage();
		if (old != null) {
			old.deactive();
			removeView(old);
		}
		currentIndex = index;
		NativePage page = getCurrentPage();
		if (page != null) {
			if (page.getParent() == null) {
				addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			page.active();
			page.onViewShown();
		}
		for (NativePage p : pages) {
			if (p instanceof com.tencent.mtt.base.titlebar.TitleBarListener) {
				((com.tencent.mtt.base.titlebar.TitleBarListener) p).onCurrentPageChanged(page);
			}
		}
	}

	/** Shows the next page; false when there is none. */
	public boolean forward() {
		if (currentIndex + 1 >= pages.size()) {
			return false;
		}
		show(currentIndex + 1);
		return true;
	}

	/** Shows the page before; false when this is the first. */
	public boolean back() {
		if (currentIndex <= 0) {
			return false;
		}
		show(currentIndex - 1);
		return true;
	}

	public boolean isInAnimation() {
		return inAnimation;
	}

	protected void setInAnimation(boolean animating) {
		inAnimation = animating;
	}

	public boolean isInfoContainer() {
		NativePage p = getCurrentPage();
		return p != null && p.isInfoContainer();
	}

	/** The web view of an info page shown here, or null. */
	public QBWebView getQBWebView() {
		return null;
	}

	public void playAudio() {
	}

	public void pauseAudio() {
	}

	public void removeSelectionView() {
	}

	public void onSkinChanged() {
		for (NativePage p : pages) {
			p.switchSkin();
		}
	}

	public View getView() {
		return this;
	}

	public void loadUrl(String url) {
		NativePage p = getCurrentPage();
		if (p != null) {
			p.loadUrl(url);
		}
	}

	public String getUrl() {
		NativePage p = getCurrentPage();
		return p == null ? "" : p.getUrl();
	}

	public String getTitle() {
		NativePage p = getCurrentPage();
		return p == null ? "" : p.getTitle();
	}

	public void active() {
		NativePage p = getCurrentPage();
		if (p != null) {
			p.active();
		}
	}

	public void deactive() {
		NativePage p = getCurrentPage();
		if (p != null) {
			p.deactive();
		}
	}

	public boolean canGoBack() {
		return currentIndex > 0;
	}

	public void goBack() {
		back();
	}

	public boolean canGoForward() {
		return currentIndex + 1 < pages.size();
	}

	public void goForward() {
		forward();
	}

	public void reload() {
		NativePage p = getCurrentPage();
		if (p != null) {
			p.reload();
		}
	}

	public void stopLoading() {
		NativePage p = getCurrentPage();
		if (p != null) {
			p.stopLoading();
		}
	}

	public void destroy() {
		for (NativePage p : pages) {
			p.destroy();
		}
		pages.clear();
		currentIndex = -1;
		removeAllViews();
	}

	public boolean can(int capability) {
		NativePage p = getCurrentPage();
		return p != null && p.can(capability);
	}

	public ShareData getShareBundle() {
		NativePage p = getCurrentPage();
		return p == null ? null : p.getShareBundle();
	}

	private com.tencent.mtt.browser.menu.SkinChangeListener skinChangeListener;

	/** The page does not restyle itself for a skin; the window redraws it. */
	public boolean isSwitchSkinByMyself() {
		return false;
	}

	public void setSkinChangeListener(com.tencent.mtt.browser.menu.SkinChangeListener listener) {
		skinChangeListener = listener;
	}
}
