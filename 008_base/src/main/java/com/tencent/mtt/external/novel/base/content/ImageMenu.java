package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.external.novel.base.ui.SelectMenu;

/** The menu over an image of a book (view it, save it): the image and its address. */
public class ImageMenu extends SelectMenu {
	public Bitmap bitmap;

	public ImageMenu(Context context, String firstText, int firstId, String secondText, int secondId) {
		super(context, firstText, firstId, secondText, secondId);
	}

	public void setMenuListener(View.OnClickListener listener) {
		setClickListener(listener);
	}

	public String getImageUrl() {
		return getSelectedText();
	}
}
