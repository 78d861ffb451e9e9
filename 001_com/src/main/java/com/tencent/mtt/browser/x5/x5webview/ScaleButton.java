/*
 * A popup menu whose items and look are selected by a bit mask, with a short bounce animation.
 * updateStyle builds the mask from the button type, the side, the pageFrom mode and the host web
 * view's URL. It applies the night bits last and then resets the host to wrap-content layout.
 * loadDimens scales the view from 0.9 to 1.025 and then back to 1.0, starting the second animation
 * from the first one's end.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.popup.SelectTextPopupMenu;

public class ScaleButton extends SelectTextPopupMenu { 

	public static final Byte TYPE_NORMAL = 0x0;
	public static final Byte TYPE_ICON   = 0x1;
	
	private LinearTouchHandler host = null;
	
	private int mode;
	
	public ScaleButton(Context context, LinearTouchHandler host, View.OnClickListener clickListener, int pageFrom) { 
		super(context, clickListener); 
		this.host = host;
		this.mode = pageFrom;
	}
	
	public void updateStyle(int type, boolean isLeft, boolean isNight){
		int itemFlag;
		// type is compared by value against the unboxed Byte, so 1 selects the icon flags: 49 on
		// the left and 53 on the right.
		if(type == TYPE_ICON){
			itemFlag = isLeft ? 49 : 53;
		} else {
			itemFlag = (mode==2 || mode==9) ? 1 : 257;
            // Bit 0x40 is added when the host's URL is a web URL or mode is 1, but never in mode
            // 9. For example, mode 1 gives 257 | 0x40 = 321.
            if (host != null && host.webView != null && (UrlUtils.isWebUrl(host.webView.getUrl()) || this.mode == 1) && this.mode != 9) {
                itemFlag |= 0x40;
            }
		}
		// Night mode sets 0x400 and clears 0x100. So 321 becomes 0x441 (1089), and both 1 and 257
		// become 0x401.
		itemFlag = isNight ? ((itemFlag | 0x400) & ~0x100) : itemFlag;//添加日夜间
		setItemFlags(itemFlag);
		
		if(host != null)
			host.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	public void loadDimens(){
		// The pivot is the horizontal centre of the top edge. The getParent casts require the view
		// to be attached to a ViewGroup when this runs.
		final ScaleAnimation downScale = new ScaleAnimation(0.9f, 1.025f, 0.9f, 1.025f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		downScale.setDuration(100l);
		downScale.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
		downScale.setInterpolator(new DecelerateInterpolator(1.0f));
		
		final ScaleAnimation upScale = new ScaleAnimation(1.025f, 1.0f, 1.025f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		upScale.setDuration(100l);
		upScale.initialize(getWidth(), getHeight(), ((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
		upScale.setInterpolator(new DecelerateInterpolator(1.0f));
		
		downScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Each stage lasts 100 ms, so the whole bounce takes about 200 ms.
				startAnimation(upScale);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(downScale);
		invalidate();
	}
}
