package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;

public class FeedsPage extends ContainerPage
{
	private static FeedsPage instance = null;
	private static Object instanceLock = new Object();

	private FeedsNativePage nativePage = null;

	private FeedsPage(Context context)
	{
		super(context);
	}

	/**
	 * Never creates the page; returns null before getInstance(Context) has run.
	 */
	public static FeedsPage getInstance()
	{
		return instance;
	}

	/**
	 * Double-checked creation; the context is used only by the call that creates the instance.
	 */
	public static FeedsPage getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (instanceLock)
			{
				if (instance == null)
					instance = new FeedsPage(context);
			}
		}
		return instance;
	}

	// Override those #start/

	@Override
	public boolean isOpaque()
	{
		return true;
	}

	@Override
	public void playAudio()
	{
	}

	@Override
	public void pauseAudio()
	{
	}

	@Override
	public void destroy()
	{
	}

	@Override
	public String getContainerSceneName()
	{
		return "FeedsNativeContainer";
	}

	@Override
	public void active()
	{
		super.active();
	}

	@Override
	public void deactive()
	{
		super.deactive();
	}

	@Override
	public void loadUrl(String url)
	{
		// Empty URLs and URLs without the feeds prefix are ignored, as is a URL equal to what
		// getUrl returns.
		if (!TextUtils.isEmpty(url) && url.startsWith("qb://ext/feeds"))
		{
			if (!TextUtils.equals(getUrl(), url))
			{
				// The native page is made once and reused on later loads.
				if (nativePage == null)
				{
					FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					nativePage = new FeedsNativePage(getContext(), clp, this);
				}

				// Added only when the container holds no pages, so repeated loads never stack
				// copies.
				if (pages == null || pages.size() == 0)
					addPage(nativePage);

				// forward runs only while currentIndex is -1.
				if (currentIndex == -1)
					forward();
			}
		}
	}

	@Override
	public void reload()
	{
		if (nativePage != null)
			nativePage.reload();
	}

	@Override
	public void stopLoading()
	{
	}

	@Override
	public void removeSelectionView()
	{
	}

	@Override
	public void onSkinChanged()
	{
		super.onSkinChanged();

		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	// Override those #end

	public void refreshSkin()
	{
		if (nativePage != null)
			nativePage.switchSkin();
	}

	public void onImageLoadConfigChanged()
	{
		if (nativePage != null)
			nativePage.onImageLoadConfigChanged();
	}
}
