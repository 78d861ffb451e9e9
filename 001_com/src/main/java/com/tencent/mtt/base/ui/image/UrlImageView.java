package com.tencent.mtt.base.ui.image;

import android.content.Context;

/** An image view of a URL's picture (see AsyncImageView). */
public class UrlImageView extends AsyncImageView {
	public UrlImageView(Context context) {
		super(context);
	}
}
