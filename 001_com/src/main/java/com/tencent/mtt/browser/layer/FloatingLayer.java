/*
 * A floating layer that the back key closes while it holds children; other keys, and back on an
 * empty layer, go to FrameLayout.
 */
package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.view.KeyEvent;

/**
 * The floating layer of LayerManager: back closes it.
 */
public class FloatingLayer extends FloatingLayerBase {

	public FloatingLayer(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Claiming the back key down lets the matching key up close the layer.
		return keyCode == KeyEvent.KEYCODE_BACK && getChildCount() > 0 || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getChildCount() > 0) {
			removeAllViews();
			close();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
