package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.NativePage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.homepage.view.FeedsContainerView;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.pager.WeakRefDrawable;
import com.tencent.mtt.external.res.common.R;

public class FeedsNativePage extends NativePage
{
	private FeedsContainerView pageView = null;

	public FeedsNativePage(Context context, FrameLayout.LayoutParams layoutParams, ContainerPage parent)
	{
		super(context, layoutParams, parent, 2);

		TabContainer container = TabWindowManager.getInstance().getTabContainer();
		WeakRefDrawable drawable = new WeakRefDrawable(container);
		setBackgroundDrawable(drawable);

		pageView = new FeedsContainerView(context, null, true);
		pageView.setMode((byte) 3);
		addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// Override those #start/

	@Override
	public void active()
	{
		// The child view is activated before the page's own active and deactivated before its own
		// deactive.
		if (pageView != null)
			pageView.active();
		super.active();
	}

	@Override
	public void deactive()
	{
		if (pageView != null)
			pageView.deactive();
		super.deactive();
	}

	@Override
	public void destroy()
	{
	}

	/**
	 * getUrl and getRestoreUrl return the same address, which FeedsPage.loadUrl accepts because it
	 * checks only this prefix.
	 */
	@Override
	public String getUrl()
	{
		return "qb://ext/feeds";
	}

	@Override
	public String getRestoreUrl()
	{
		return "qb://ext/feeds";
	}

	/**
	 * Both paging calls report that nothing was paged.
	 */
	@Override
	public boolean pageUp(boolean refresh)
	{
		return false;
	}

	@Override
	public boolean pageDown(boolean refresh)
	{
		return false;
	}

	@Override
	public void onImageLoadConfigChanged()
	{
		if (pageView != null)
			pageView.onImageLoadConfigChanged();
	}

	@Override
	public void reload()
	{
		if (pageView != null)
			pageView.reload();
	}

	/**
	 * Returns 0 when there is no current activity. The base class colour is used only when an
	 * activity exists but has no bar manager.
	 */
	@Override
	public int getStatusBarColor()
	{
		int color = 0;
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (activity == null)
			color = 0;
		else
		{
			SystemBarColorManager manager = activity.getSystemBarColorManager();
			if (manager != null)
				color = manager.getStatusBarColor();
			else
				color = super.getStatusBarColor();
		}
		return color;
	}

	/**
	 * Follows the same rules as getStatusBarColor, with null in place of 0.
	 */
	@Override
	public Drawable getStatusBarDrawable()
	{
		Drawable drawable = null;
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (activity == null)
			drawable = null;
		else
		{
			SystemBarColorManager manager = activity.getSystemBarColorManager();
			if (manager != null)
				drawable = manager.getStatusBarDrawable();
			else
				drawable = super.getStatusBarDrawable();
		}
		return drawable;
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int dir, boolean isDown)
	{
		return true;
	}

	/**
	 * Invalidates after the base switch so the page redraws with the new skin.
	 */
	@Override
	public void switchSkin()
	{
		super.switchSkin();

		invalidate();
	}

	/**
	 * Capacities 4, 5, 7 and 11 are always allowed; any other is left to the base class.
	 */
	@Override
	public boolean can(int capacity)
	{
		boolean allow = true;
		switch (capacity)
		{
			case 4:
			case 5:
			case 7:
			case 11:
			{
				break;
			}
			default:
			{
				allow = super.can(capacity);
				break;
			}
		}
		return allow;
	}

	@Override
	public String getPageSceneName()
	{
		return "FeedsNativePage";
	}

	@Override
	public String getTitle()
	{
		return ResourceUtils.getString(R.string.feeds_title);
	}

	// Override those #end
}
