package com.tencent.mtt.external.novel.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mttkankan.R;

/** The strip at the side of the reading page that shows the auto-read speed while it runs. */
public class AutoReadPanel extends TextView {
	public AutoReadPanel(Context context, NovelContext novelContext) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0x88000000);
		setTextColor(0xFFFFFFFF);
	}

	public void showSpeed(int speed) {
		setText(ResourceUtils.getString(R.string.novel_auto_read_speed, speed));
	}
}
