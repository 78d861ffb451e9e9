package com.tencent.mtt.browser.video.external.episode.download;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

/** A list row that can be checked; a checked row shows the checked background. */
public class EpisodeCheckableItem extends QBRelativeLayout
{
	boolean checked = false;

	public EpisodeCheckableItem(Context context) {
		super(context);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setSelected(checked);
		refreshDrawableState();
	}

	/** The same change, faded in. */
	public void setCheckedAnimated(boolean checked) {
		setChecked(checked);
		setAlpha(0f);
		animate().alpha(1f).setDuration(150).start();
	}
}
