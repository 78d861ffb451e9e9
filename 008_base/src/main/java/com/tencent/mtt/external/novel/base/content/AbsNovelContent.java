package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.titlebar.TitleBarView;
import com.tencent.mtt.browser.layer.Snapshot;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mttkankan.R;

/**
 * A novel page with a title bar of the novel style, opened for one content provider (the
 * "book_user_cp_id" argument; 0 is the module's own).
 */
public class AbsNovelContent extends NovelBasePage {
	public AbsNovelContent(Context context, FrameLayout.LayoutParams params, ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);
	}

	public int getUserCpId() {
		return pageArgs.getInt("book_user_cp_id", 0);
	}

	/** The arguments the page was opened with. */
	public Bundle getExtras() {
		return pageArgs;
	}

	/** A row of the page's list was checked or unchecked in edit mode. */
	public void onItemCheckChanged(View view, int position, boolean checked) {
	}

	/** A row was long-pressed; true when the page used it. */
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	/**
	 * Sets up the page's title bar (type, style): the buttons of the shelf's onClick (back, store,
	 * recommendations, edit, done, menu, covers, writing) along the page's bottom, where its list leaves room.
	 */
	public void initTitleBar(int type, int style) {
		titleBar = new NovelTitleBar(this, null, style, getNovelContext());
		titleBar.setBackgroundColor(getTitleBarBgColor());
		titleBar.addButtons(new int[] { 109, 100, 108, 101, 102, 103, 105, 110 }, new int[] { R.string.back, R.string.storeTitle,
				R.string.shelf_recommend, R.string.shelf_edit, R.string.done, R.string.toolbar_content_description_menu, R.string.shelf_covers,
				R.string.free_writing_title });
		addView(titleBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, TitleBarView.TITLE_BAR_HEIGHT, Gravity.BOTTOM));
	}

	public int getTitleBarBgColor() {
		return 0xFFFFFFFF;
	}

	/** Whether a back or forward gesture animates this page. */
	public boolean needsGetureBackForwardAnimation(int type, boolean instant) {
		return true;
	}

	/** A picture of the visible page, w x h, on the colour. */
	public Picture snapshotVisible(int w, int h, Snapshot.PictureType type, int color) {
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(w, h);
		canvas.drawColor(color);
		draw(canvas);
		picture.endRecording();
		return picture;
	}
}
