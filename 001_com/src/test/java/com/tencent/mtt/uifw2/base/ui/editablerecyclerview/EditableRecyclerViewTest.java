/*
 * Builds an EditableRecyclerView with a three-row adapter, lays it out at 400 by 800 px, and
 * drives it through row clicks to check how edit mode turns clicks into checks. Outside edit mode
 * a click reaches the adapter's onItemClick, which records the position in clicked. In edit mode
 * the same click changes the checked set instead.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditableRecyclerViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private EditableRecyclerView list;
	private final ArrayList<Integer> clicked = new ArrayList<Integer>();

	/** Three rows; the last one cannot be checked. */
	private class Adapter extends EditableRecyclerAdapter {
		Adapter(EditableRecyclerViewBase view) {
			super(view);
		}

		@Override
		public int getItemCount() {
			return 3;
		}

		@Override
		public EditableViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			EditableViewHolder holder = new EditableViewHolder();
			holder.contentView = new View(context);
			return holder;
		}

		@Override
		public void onBindViewHolder(EditableViewHolder holder, int position, int type) {
			// Row 2 is bound as not editable, so clicking it in edit mode leaves it unchecked.
			holder.setEditable(position != 2);
		}

		@Override
		public void onItemClick(View view, int position, EditableViewHolder holder) {
			clicked.add(position);
		}
	}

	@Before
	public void setUp() {
		list = new EditableRecyclerView(context);
		list.setAdapter(new Adapter(list));
		FrameLayout parent = new FrameLayout(context);
		parent.addView(list, new FrameLayout.LayoutParams(400, 800));
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 800);
	}

	private void click(int position) {
		// Treats the child index as the adapter position, which matches while the list is
		// unscrolled and shows all three rows from the top.
		list.performRowClick(list.getChildAt(position), position);
	}

	@Test
	public void editModeChecksEditableRowsInsteadOfClickingAndLeavingClearsThem() {
		click(0);
		assertEquals(Arrays.asList(0), clicked);

		list.enterEditMode();
		assertEquals(1, list.editState);
		list.layout(0, 0, 400, 800);
		click(1);
		click(2);
		// The rows are clicked in the order 1, 2, 0, yet the expected checks are 0 and 1 in
		// ascending order. Row 2 is skipped, and clicked still holds only the click made before
		// edit mode.
		click(0);
		assertEquals(Arrays.asList(0, 1), list.getCheckedPositions());
		assertEquals(Arrays.asList(0), clicked);

		click(1);
		assertEquals(Arrays.asList(0), list.getCheckedPositions());

		list.exitEditMode();
		assertEquals(0, list.editState);
		assertTrue(list.getCheckedPositions().isEmpty());
		assertFalse(list.isPositionChecked(0));
	}

	@Test
	public void singleSelectModeKeepsOneCheck() {
		// Single select is set before entering edit mode; checking row 1 then drops the earlier
		// check on row 0.
		list.selectMode = 1;
		list.enterEditMode();
		click(0);
		click(1);
		assertEquals(Arrays.asList(1), list.getCheckedPositions());
	}
}
