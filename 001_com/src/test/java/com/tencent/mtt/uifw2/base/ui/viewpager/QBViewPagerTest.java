/*
 * Builds a QBViewPager of three plain views in a 300 by 100 px frame. It then checks page-change
 * callbacks and scrolling, both through setCurrentItem and through raw touch events.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBViewPagerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Three pages, 300 px wide each. */
	QBViewPager pagerOfThree() {
		QBViewPager pager = new QBViewPager(context);
		for (int i = 0; i < 3; i++) {
			pager.addView(new View(context));
		}
		pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 300, 100);
		return pager;
	}

	@Test
	public void movingToAPageTellsWillSelectThenSelectedAndStaysWithinThePages() {
		QBViewPager pager = pagerOfThree();
		final ArrayList<String> events = new ArrayList<String>();
		pager.setOnPageChangeListener(new QBViewPager.OnPageChangeListener() {
			@Override
			public void onPageWillSelect(int position) {
				events.add("will " + position);
			}

			@Override
			public void onPageSelected(int position) {
				events.add("selected " + position);
			}
		});

		pager.setCurrentItem(2, false);
		assertEquals(Arrays.asList("will 2", "selected 2"), events);
		// Each page is 300 px wide, so page 2 starts at 2 × 300 = 600.
		assertEquals(600, pager.getScrollX());

		// Item 7 is past the last page: the pager stays on page 2, and the event count stays at
		// two, so no further callbacks come.
		pager.setCurrentItem(7, false);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, events.size());
	}

	@Test
	public void aSlowDragMovesThePagesWithTheFinger() {
		QBViewPager pager = pagerOfThree();
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		// A down at x 200 is followed by eleven moves from 150 to 145 in 0.5 px steps, each exact
		// in float. The expected scroll of 5 is 150 minus 145: the 50 px jump to the first move
		// adds nothing, and only the finger's travel after it counts.
		for (float x = 150; x >= 145; x -= 0.5f) {
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 50, 0));
		}
		assertEquals(5, pager.getScrollX());
	}
}
