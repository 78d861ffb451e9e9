/*
 * Builds one row of the download list for a single fixed kind of task: an icon, a one-line title
 * and a trailing arrow, laid into an ItemContainerLayout that becomes the holder's content view.
 * The owner calls setTaskType to fill the row. For type 1 it loads the icon of the package named
 * by ApkUtils and sets a fixed title, and a click on that row later launches the app. The
 * DownloadController passed in decides, through isEditMode, whether the row starts clickable, and
 * the edit-mode callbacks switch the same three things afterwards.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.QSize;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.download.utils.ApkUtils;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.ItemContainerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

public class ApkDownloadItemView extends EditableViewHolder {
	private MaskImageView iconView = null;
	private QBTextView nameView = null;
	private MaskImageView arrowView = null;
	ItemContainerLayout container = null;
	protected Drawable icon = null;
	/**
	 * Icon box in pixels, taken from ConfigUtils2.getFileIconSize and reused for the arrow slot as
	 * well.
	 */
	protected int iconWidth = 0;
	protected int iconHeight = 0;
	private String appName;
	/**
	 * Queried in setTaskType for the current edit-mode state.
	 */
	DownloadController callback = null;
	private FrameLayout iconFrame = null;
	/**
	 * Set by setTaskType; only 1 has behaviour in setTaskType and onItemClicked, and any other
	 * value leaves the row empty and does nothing on click.
	 */
	private int taskType = 0;
	/**
	 * Wall-clock time of the previous click, used by onItemClicked to drop repeats; starting at 0
	 * lets the first click through.
	 */
	private long lastClickTime = 0;
	private DownloadManager downloadManager = null;

	public ApkDownloadItemView(Context context, DownloadManager dlmgr, DownloadController callback) {
		downloadManager = dlmgr;
		this.callback = callback;
		editable = false;
		
		LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams2.weight = 1;
		
		// 创建容器
		container = new ItemContainerLayout(context);
		container.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_left_margin), 0, ResourceUtils.getDimensionPixelOffset(R.dimen.dl_file_icon_right_margin), 0);

		// 创建文件图标
		iconFrame = new FrameLayout(context);

		QSize size = ConfigUtils2.getFileIconSize(context);
		iconWidth = size.mWidth;
		iconHeight = size.mHeight;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
		lParams.gravity = Gravity.CENTER_VERTICAL;
		lParams.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dl_file_icon_right_margin), 0);
		iconView = new MaskImageView(context);
		iconView.setUseMaskForNightMode(true);
		FrameLayout.LayoutParams lParamsFile = new FrameLayout.LayoutParams(
				iconWidth, iconHeight);
		lParamsFile.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lParamsFile.setMargins(0, 0, 0, 0);
		iconView.setLayoutParams(lParamsFile);
		iconFrame.addView(iconView);
		// Slot indexes 1, 2 and 4 passed to addViewAt put the icon, title and arrow in that order
		// inside the container.
		container.addViewAt(iconFrame, lParams, 1);

		// 标题
		LinearLayout.LayoutParams titleLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLParams.setMargins(0, 0, 0, 0);
		nameView = new QBTextView(context);
		nameView.setSingleLine(true);
		// Long titles are cut in the middle so both the start and the end stay visible.
		nameView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
		nameView.setGravity(Gravity.LEFT);
		nameView.setTextColorIds(R.color.theme_common_color_a1, 0, 0,
				128);
		nameView.setTextSize(ResourceUtils.getDimension(R.dimen.textsize_T3));
		container.addViewAt(nameView, titleLParams, 2);

		// 箭头
		lParams = new LinearLayout.LayoutParams(iconWidth,
				iconHeight);
		// The arrow gets the same box as the icon, with a left margin that separates it from the
		// title.
		lParams.setMargins(ResourceUtils.getDimensionPixelOffset(R.dimen.dl_item_right_margin), 0, 0, 0);
		arrowView = new MaskImageView(context);
		container.addViewAt(arrowView, lParams, 4);
		arrowView.setImageNormalIntIds(R.drawable.theme_item_arrow_normal,
				R.color.theme_item_arrow_normal);

		// Hands the assembled container to the base holder as the row's view.
		contentView = container;
	}

	/**
	 * Applies the current edit-mode state before filling content, so a row bound while editing
	 * comes up disabled with no arrow. For type 1 a failure to look up the icon, such as the
	 * package not being installed, is swallowed before setAppName runs, so neither the title nor
	 * the icon is set.
	 */
	public void setTaskType(int type) {
		taskType = type;
		if (callback.isEditMode()) {
			setClickEnabled(false);
			nameView.setEnabled(false);
			arrowView.setVisibility(View.GONE);
		} else {
			setClickEnabled(true);
			nameView.setEnabled(true);
			arrowView.setVisibility(View.VISIBLE);
		}
		switch (type) {
		case 1:
			ConfigUtils2.getFileExtension("filename.apk");
			try {
				icon = downloadManager.getContext().getPackageManager().getApplicationIcon(ApkUtils.getPackageName());
				setAppName("\u9ad8\u901f\u4e0b\u8f7d\u4efb\u52a1");
				setIcon(icon);
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Alpha is set on the drawable before it is shown, so night-mode dimming applies from the
	 * first frame; the image is then forced to the icon box size.
	 */
	public void setIcon(Drawable d) {
		icon = d;
		
		refreshIconAlpha();
		
		iconView.setImageDrawable(icon);
		iconView.setImageSize(iconWidth, iconHeight);
	}

	/**
	 * A null or empty name falls back to the no_name string. Each call also reports a stat event
	 * keyed by the package name, so every rebinding reports again.
	 */
	public void setAppName(String name) {
		if (TextUtils.isEmpty(name))
			appName = ResourceUtils.getString(R.string.no_name);
		else
			appName = name;

		StatManager.getInstance().reportEvent("ARNX20_" + ApkUtils.getPackageName());
		nameView.setText(appName);
	}

	@Override
	public void onEnterEditMode(boolean bChecked) {
		setClickEnabled(false);
		nameView.setEnabled(false);
		arrowView.setVisibility(View.GONE);
	}

	@Override
	public void onQuitEditMode() {
		setClickEnabled(true);
		nameView.setEnabled(true);
		arrowView.setVisibility(View.VISIBLE);
	}

	/**
	 * Night mode gives alpha 128, about half, and day mode gives 255, fully opaque; a null icon is
	 * left untouched.
	 */
	void refreshIconAlpha()
	{
		if(icon != null)
		{
			boolean isNightMode = SkinManager.getInstance().isNightMode();
			if(isNightMode)
			{
				icon.setAlpha(128);
			}
			else
				icon.setAlpha(255);
		}
	}
	
	public void onItemClicked() {
		long nowTime = System.currentTimeMillis();
		// 忽略 500ms 内的重复点击
		if(nowTime - lastClickTime <= 500)
		{
			// A dropped click still moves lastClickTime forward, so taps 300 ms apart never get
			// through. With clicks at 10000, 10400 and 11000 ms, the second is dropped and the
			// third, 600 ms after it, runs.
			lastClickTime = nowTime;
			return;
		}
		lastClickTime = nowTime;
		
		switch (taskType) {
		case 1:
			try {
				// Any launch failure is swallowed, and the stat event is reported only when
				// launchApp returns normally.
				ApkUtils.launchApp();
				StatManager.getInstance().reportEvent("ARNX21_" + ApkUtils.getPackageName());
			} catch (Throwable e) {
			}
			break;
		default:
			break;
		}
	}

}
