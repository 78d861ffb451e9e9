package com.tencent.mtt.browser.video.external.episode.download;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.resources.Colors;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * One episode number in the grid: checked cells show the checked background, inactive ones (the
 * episode is downloaded already) are greyed and take no clicks; dividers on the left and bottom.
 */
public class EpisodeGridCell extends QBTextView
{
	public final int index;
	public boolean showLeftDivider = true;
	public boolean showBottomDivider = true;
	boolean checked = false;
	boolean active = false;
	final Paint dividerPaint = new Paint();

	public EpisodeGridCell(int index, int width, int columnCount) {
		super(AppContext.getContext());
		this.index = index;
		setGravity(Gravity.CENTER);
		setSingleLine();
		setMinimumWidth(columnCount > 0 ? width / columnCount : width);
		dividerPaint.setColor(ResourceUtils.getColor(Colors.episodeTextColor));
		dividerPaint.setAlpha(40);
		refresh();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setActive(boolean active) {
		this.active = active;
		setEnabled(active);
	}

	public void setLabel(String label) {
		setText(label);
	}

	/** Shows the checked and active state. */
	public void refresh() {
		setBackgroundColor(checked ? ResourceUtils.getColor(Colors.episodeItemCheckedBackground) : 0);
		setTextColor(ResourceUtils.getColor(Colors.episodeTextColor));
		setAlpha(active || checked ? 1f : 0.4f);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showLeftDivider)
			canvas.drawRect(0, 0, 1, getHeight(), dividerPaint);
		if (showBottomDivider)
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
	}
}
