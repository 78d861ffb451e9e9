/*
 * A frame that shows one feeds tab: a FeedsContentView fills it, and a type 4 tab also gets a
 * FeedsHeaderView with the user's city and a MessageCenter subscription. City updates arrive as
 * JSON from host "lifeservice". A changed city id is saved to HomeSettings, resets stat reporting
 * and refreshes the content. The frame also moves the header as the list scrolls and can add a
 * RecyclerTopBar when asked. onPageShow and onPageHide are paired by a flag, so activation and
 * stat reporting happen once per show.
 */
package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.homepage.FeedsPluginManager;
import com.tencent.mtt.browser.homepage.data.FeedsDataSource;
import com.tencent.mtt.browser.homepage.data.FeedsStatReporter;
import com.tencent.mtt.browser.homepage.data.FeedsTabInfo;
import com.tencent.mtt.browser.homepage.data.HomeSettings;
import com.tencent.mtt.browser.homepage.view.HomepagePage;
import com.tencent.mtt.browser.message.MessageCenter;
import com.tencent.mtt.browser.message.MessageObserver;
import com.tencent.mtt.external.res.common.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerTopBar;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import org.json.JSONObject;

public class HomepageFeedsView extends QBFrameLayout implements MessageObserver, EditableRecyclerView.ScrollListener
{
	/**
	 * Top bar height in pixels, read once from resources when the class loads.
	 */
	public static final int headerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.feeds_top_bar_height);

	private FeedsContentView contentView = null;
	private FeedsHeaderView headerView = null;
	/**
	 * The last city id applied. It is seeded from settings only for type 4 tabs; otherwise it
	 * stays null.
	 */
	private String cityId = null;

	private RecyclerTopBar topBar = null;
	/**
	 * True between onPageShow and onPageHide, so repeated calls to either do nothing.
	 */
	private boolean loading = false;

	public HomepageFeedsView(Context context, FeedsTabInfo tabData, HomepagePage page, boolean growEnable)
	{
		super(context);

		contentView = new FeedsContentView(context, this, tabData, page, growEnable);
		addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Removed again in detachListeners.
		contentView.addScrollListener((EditableRecyclerView.ScrollListener) this);

		if (tabData != null && tabData.type == 4)
		{
			headerView = new FeedsHeaderView(context);
			addView(headerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FeedsHeaderView.height));

			String cityName = HomeSettings.getInstance().getLifeTabUserCityName();
			cityId = HomeSettings.getInstance().getLifeTabUserCityId();

			headerView.updateContent((byte) 2, cityName);
			// Removed in detachListeners, which calls removeObserver even for tabs that never
			// subscribed.
			MessageCenter.getInstance().addObserver(this);
		}
	}

	/**
	 * The header shows the new name whenever the mode is 4. Settings, stats and refresh change
	 * only when the id differs, so a new name with the same id updates the header but not the
	 * stored name.
	 */
	private void updateCity(String cityName, String cityId)
	{
		if (getContentMode() == 4)
		{
			if (headerView != null)
				headerView.updateContent((byte) 2, cityName);
		}

		if (!TextUtils.equals(this.cityId, cityId))
		{
			this.cityId = cityId;
			HomeSettings.getInstance().setLifeTabUserCityName(cityName);
			HomeSettings.getInstance().setLifeTabUserCityId(cityId);

			FeedsStatReporter.getInstance().reset();
			setContentRefreshing(false);
		}
	}

	private void setContentRefreshing(boolean refreshing)
	{
		if (contentView != null)
			contentView.refresh(refreshing);
	}

	/**
	 * The value passed in is shown in the header and stored as the city name; neither the cityId
	 * field nor the stored city id changes.
	 */
	public void updateCityId(String cityId)
	{
		if (getContentMode() == 4)
		{
			if (headerView != null)
				headerView.updateContent((byte) 2, cityId);
		}

		if (!TextUtils.equals(cityId, HomeSettings.getInstance().getLifeTabUserCityName()))
			HomeSettings.getInstance().setLifeTabUserCityName(cityId);
	}

	/**
	 * The bar is created and added once, then moved to top on each call.
	 */
	public void showTopBar(int top)
	{
		if (topBar == null)
		{
			topBar = new RecyclerTopBar(getContext(), true);
			topBar.setBackgroundColorId(R.color.feeds_top_bar_bg);
			topBar.setColorIds(0, R.color.feeds_top_bar_color);
			addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight));
		}

		topBar.showAt(top);
	}

	public void hideTopBar()
	{
		if (topBar != null)
			topBar.setVisibility(View.GONE);
	}

	public void resetScroll()
	{
		if (contentView != null)
		{
			contentView.scrollToPosition(0);
			contentView.resetScrollState();
		}
	}

	public void setLoading(boolean loading)
	{
		if (contentView != null)
			contentView.setLoading(loading);
	}

	public void setHeaderTimeout(long time)
	{
		if (headerView != null)
			headerView.setHideDelay(time);
	}

	public void setPageMode(boolean isPageMode)
	{
		if (contentView != null)
		{
			if (isPageMode)
			{
				// The page view replaces the content view in this frame; the false branch does not
				// put the content view back.
				View listView = contentView.getPageView(3);
				if (listView != null)
				{
					removeView(contentView);
					addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					// The width is capped at the frame's width and the height is unspecified, so
					// the list measures its full content height. It is then laid out at that size
					// from the origin.
					int wSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
					int hSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED);
					listView.measure(wSpec, hSpec);
					listView.layout(0, 0, listView.getMeasuredWidth(), listView.getMeasuredHeight());
				}
			}
			else if (!DeviceUtils.isLowEndDevice())
			{
				FeedsDataSource.getInstance().request(FeedsPluginManager.getInstance().getFeedsData().getItems(getContentMode(), 3, 0L, 0L, false));
			}
		}
	}

	public void refreshContent()
	{
		if (contentView != null)
			contentView.refreshContent();
	}

	public void detachListeners()
	{
		if (contentView != null)
		{
			contentView.removeScrollListener((EditableRecyclerView.ScrollListener) this);
			contentView.destroy();
		}

		MessageCenter.getInstance().removeObserver(this);
	}

	public void dispatchUpdate()
	{
		if (contentView != null)
			contentView.checkUpdate();
	}

	public void show()
	{
		setContentRefreshing(true);
	}

	public void onPageShow()
	{
		if (!loading)
		{
			loading = true;

			if (contentView != null)
			{
				contentView.active();

				// Example: mode 4 gives "ADHF2_4".
				String posid = String.format("ADHF2_%d", getContentMode());
				FeedsStatReporter.getInstance().report(posid);
			}
		}
	}

	public void onPageHide()
	{
		if (loading)
		{
			loading = false;

			if (contentView != null)
				contentView.deactive();
		}
	}

	/**
	 * Returns -1 when there is no content view, so every mode 4 check fails.
	 */
	public int getContentMode()
	{
		int mode = -1;
		if (contentView != null)
			mode = contentView.getContentMode();
		return mode;
	}

	public FeedsContentView getContentView()
	{
		return contentView;
	}

	@Override
	public void onScrollStarted()
	{
	}

	@Override
	public void onScrollFinished()
	{
	}

	@Override
	public void onScrollStopped()
	{
	}

	@Override
	public void onFlingStarted()
	{
	}

	@Override
	public void onScrolled(int dx, int dy)
	{
		if (getContentMode() == 4)
		{
			if (headerView != null && contentView != null)
			{
				if (!contentView.isRefreshing())
				{
					// The header moves half as far as the list scrolled. Scrolling up (dy < 0)
					// sets its hide delay to 3000. Both are skipped while the content is
					// refreshing.
					headerView.setScrollOffset(dy / 2);
					if (dy < 0)
						headerView.setHideDelay(3000L);
				}
			}
		}
	}

	@Override
	public void onMessage(String hostname, String json)
	{
		if (getContentMode() == 4)
		{
			String location = "lifeservice";
			if (TextUtils.equals(location, hostname))
			{
				try
				{
					JSONObject object = new JSONObject(json);
					// Both keys must be present. A malformed message is swallowed by the catch, so
					// the city stays as it was.
					if (object != null && object.has("cityid") && object.has("cityname"))
					{
						String cityId = object.getString("cityid");
						String cityName = object.getString("cityname");

						updateCity(cityName, cityId);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
