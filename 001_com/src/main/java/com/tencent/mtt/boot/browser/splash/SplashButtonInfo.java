package com.tencent.mtt.boot.browser.splash;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A button of a splash: a text button (type 0) or an image button (type 1) placed at a share of
 * the screen's width and height.
 */
public class SplashButtonInfo {
    public int type = 0;
    public String text = null;
    public Bitmap image = null;
    public int xPercent = 0;
    public int yPercent = 0;
    public View.OnClickListener clickListener = null;
}
