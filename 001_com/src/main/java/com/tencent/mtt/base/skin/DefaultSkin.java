/*
 * A skin with fixed name and type 0 whose background is the app's bundled drawable, fetched from
 * the app's resources on every getDrawable call.
 */
package com.tencent.mtt.base.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tencent.mttkankan.R;

/** The built-in skin ("lsjd"): the app's own background. */
public class DefaultSkin extends Skin {
	public DefaultSkin(Context context) {
		super(context);
		name = "lsjd";
		type = 0;
	}

	@Override
	public Drawable getDrawable() {
		return context.getResources().getDrawable(R.drawable.theme_func_content_image_bkg_normal, null);
	}
}
