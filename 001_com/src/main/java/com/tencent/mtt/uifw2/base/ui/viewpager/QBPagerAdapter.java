package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a QBViewPager's pages: instantiateItem adds the page view to the container and
 * returns a key for it; destroyItem removes it. The page title and tab view feed the pager's tab.
 */
public abstract class QBPagerAdapter implements QBViewPager.PagerEventListener {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	private final DataSetObservable observable = new DataSetObservable();

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public CharSequence getPageTitle(int position) {
		return null;
	}

	/** A view for the page's tab, or null to use the page title. */
	public View getTabView(int position) {
		return null;
	}

	/** Where the page keyed by the object now is; POSITION_NONE drops it on the next change. */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	@Override
	public void onPageSelected(int position) {
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
