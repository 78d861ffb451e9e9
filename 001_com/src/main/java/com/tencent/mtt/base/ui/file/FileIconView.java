package com.tencent.mtt.base.ui.file;

import android.content.Context;

import com.tencent.mtt.base.ui.image.AsyncImageView;

/** The icon of a file: its type's icon, or a picture from a URL (an app's icon). */
public class FileIconView extends AsyncImageView {
	public FileIconView(Context context) {
		super(context);
	}

	public void setIconResId(int resId) {
		setImageResource(resId);
	}

	public void setIconUrl(String url) {
		setUrl(url);
	}
}
