/*
 * Measures a BaseSettingPage 200 px wide with unlimited height, after adding one visible row, one
 * gone row and another visible row, and checks the heights and tops it lays out.
 */
package com.tencent.mtt.external.setting.base;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.tencent.mtt.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A settings page stacks its rows top to bottom in the order they are added, with their margins. */
@RunWith(RobolectricTestRunner.class)
public class BaseSettingPageTest {
	@Test
	public void rowsAreStackedWithTheirMargins() {
		AppContext.context = RuntimeEnvironment.getApplication();
		BaseSettingPage page = new BaseSettingPage(AppContext.context);
		View first = new View(AppContext.context);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40);
		lp1.topMargin = 10;
		page.addView(first, lp1);
		View gone = new View(AppContext.context);
		gone.setVisibility(View.GONE);
		// Gone, so its 500 px height must take no space in either the measure or the layout.
		page.addView(gone, new FrameLayout.LayoutParams(100, 500));
		View second = new View(AppContext.context);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 30);
		lp2.topMargin = 5;
		lp2.bottomMargin = 7;
		page.addView(second, lp2);

		page.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());

		// 10 + 40 + 5 + 30 + 7 = 92: each visible row's margins and height, with the gone row
		// adding nothing.
		assertEquals(10 + 40 + 5 + 30 + 7, page.getMeasuredHeight());
		assertEquals(10, first.getTop());
		// The second row's top is the first row's 10 + 40, plus its own top margin 5.
		assertEquals(55, second.getTop());
		assertEquals(200, second.getWidth());
	}
}
