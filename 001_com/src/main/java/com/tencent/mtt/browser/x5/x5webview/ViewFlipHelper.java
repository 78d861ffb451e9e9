/*
 * Animates the switch between two views inside a host view and paints a shadow mask along the
 * moving edge. animateFlip either slides the new view in from the right while the old view shifts
 * left, or, for undo, fades the new view out. Both animations run 250 ms and report through the
 * given callbacks. The slide updates maskRect and toggles maskVisible, and the host must call
 * drawMask from its own drawing for the shadow to appear. End work is posted to a handler on the
 * main looper.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.resource.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimatorListenerAdapter;
import com.tencent.mtt.uifw2.base.ui.animation.QBEaseInterpolator;
import com.tencent.mtt.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mttkankan.R;

public class ViewFlipHelper {
	private boolean maskVisible;
	Rect maskRect = new Rect();
	/**
	 * Width in pixels of the shadow strip drawn at the incoming view's left edge.
	 */
	int shadowWidth = DensityUtils.dp2px(12.0f);

	protected Handler handler = new Handler(Looper.getMainLooper());

	public ViewFlipHelper(View v) {
		super();
		this.hostView = v;
	}

	View hostView;

	private Drawable maskDrawable;
	{
		maskDrawable = ResourceUtils.getDrawable(R.drawable.viewflipper_mask);
	}

	public void drawMask(Canvas canvas) {
		// Nothing is drawn until the first slide update has filled maskRect, even if the mask is
		// already marked visible.
		if (maskVisible && maskDrawable != null && !maskRect.isEmpty()) {
			canvas.save();

			maskDrawable.setBounds(maskRect);

			// 遮罩越宽越透明
			int alpha = (int) (255 * (1 - ((float) maskRect.width()
					/ (float) hostView.getWidth())));
			// During a slide, maskRect is always shadowWidth wide, so alpha stays fixed for a
			// given host width. For example, 36 px on a 1080 px host gives 255 * (1 - 36/1080),
			// about 246.
			maskDrawable.setAlpha(alpha);
			maskDrawable.draw(canvas);
			canvas.restore();
		}
	}

	public void animateFlip(
			final View vOld,
			final View vNew,
			boolean isUndo,
			QBAnimator.IAnimationListener listener,
			final Runnable startCallback,
			final Runnable endCallback) {

		// With nothing to animate, the start and end callbacks and listener.onAnimationEnd(null)
		// all run at once on the calling thread, so callers see the same sequence as after an
		// animation. Undo needs only vNew.
		if (vNew == null || (vOld == null && isUndo == false)) {
			if (startCallback != null)
				startCallback.run();

			if (endCallback != null)
				endCallback.run();
		
			if (listener != null)
				listener.onAnimationEnd(null);

			return;
		}

		if (!isUndo) {

			QBValueAnimator oAnimator = QBValueAnimator.ofInt(new int[]{0,
					hostView.getWidth()});

			oAnimator.setDuration(250); // 设置动画的持续时间。

			oAnimator.setEvaluator(new QBIntEvaluator());
			oAnimator.setInterpolator(new QBEaseInterpolator(
					1));

			oAnimator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(QBValueAnimator animation) {
					int nValue = (Integer) animation.getAnimatedValue();

					final int width = hostView.getWidth();
					
					ViewAlphaUtils.setTranslationX(vNew,
							width - nValue);

					// The old view moves left by up to 35% of the width. With width 1000 and value
					// 500, vNew sits at 500 and vOld at -350 * 0.5 = -175.
					float offset = -(int) (width
							* 0.35f)
							* (((float) nValue) / width);

					ViewAlphaUtils.setTranslationX(vOld,offset);

					// The mask spans shadowWidth pixels just left of vNew's current left edge.
					maskRect.set(width
							- nValue - shadowWidth, 0, width
							- nValue, hostView.getHeight());

					hostView.invalidate();

				}

			});


			oAnimator
					.addListener(new QBAnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(
								QBAnimator animation) {
							setMaskVisible(false);
							// Translations are reset and endCallback runs in a later main-thread
							// message, after the animator has finished its own end handling.
							handler.post(new Runnable() {

								@Override
								public void run() {
									ViewAlphaUtils.setTranslationX(vNew,
											0.0f);
									ViewAlphaUtils.setTranslationX(vOld,
											0.0f);
									if (endCallback != null)
										endCallback.run();
								}

							});
						}

						@Override
						public void onAnimationStart(
								QBAnimator animation) {
							
							setMaskVisible(true);							
							if (startCallback != null)
									startCallback.run();
							
							super.onAnimationStart(animation);
						}

					});

			if (listener != null)
				oAnimator.addListener(listener);

			oAnimator.start();

		} else {

			// Undo fades vNew from 255 to 0 linearly and leaves vOld untouched.
			QBValueAnimator animator = QBValueAnimator.ofInt(new int[]{255,
					0});

			animator.setDuration(250);

			LinearInterpolator interpolator = new LinearInterpolator();

			animator.setEvaluator(new QBIntEvaluator());
			animator.setInterpolator(interpolator);

			animator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(QBValueAnimator animation) {
					int nNewAlpha = (Integer) animation.getAnimatedValue();
					// An ImageView takes the integer 0-255 alpha directly. Other views get it
					// scaled to 0.0-1.0, so 128 becomes about 0.5.
					if(vNew instanceof ImageView)
					    ((ImageView)vNew).setAlpha(nNewAlpha);
					else
					    ViewAlphaUtils.setAlpha(vNew, (float)nNewAlpha/(float)255);
				}

			});

			animator.addListener(new QBAnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(QBAnimator animation) {

					// endCallback is posted rather than run here, so it executes on the main
					// thread after this listener returns.
					if (endCallback != null)
						handler.post(endCallback);

					super.onAnimationEnd(animation);
				}
			});

			animator.start();
		}

	}
	
	/**
	 * Invalidating the host makes its next draw pick up the change through drawMask.
	 */
	void setMaskVisible(boolean maskVisible)
    {
        this.maskVisible = maskVisible;
        this.hostView.invalidate();
    }
}
