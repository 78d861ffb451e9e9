package com.tencent.mtt.uifw2.base.resource;

import android.graphics.Bitmap;

/** Blurs a bitmap in place. */
public interface BlurEffect {
	void blur(Bitmap img, int radius);
}
