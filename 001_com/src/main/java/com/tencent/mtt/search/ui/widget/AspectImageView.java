/*
 * Asynchronously loaded image with rounded corners, center-crop scaling and a placeholder; whether
 * it loads images follows the global image load setting at creation. When aspectRatio holds a
 * value other than -1, its height is derived from its measured width.
 */
package com.tencent.mtt.search.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.external.search.resource.ids.DimenIds;
import com.tencent.mtt.external.search.resource.ids.DrawableIds;

public class AspectImageView extends AsyncImageView {
	
	private float aspectRatio = -1.0f;
	
	public AspectImageView(Context context) {
		super(context, true);
		
		setCornerRadius((float) ResourceUtils.getDimen(DimenIds.A));
		setScaleType(ImageView.ScaleType.CENTER_CROP);
		setImageLoadEnabled(ImageLoadManager.getInstance().isImageLoadAllowed());
		setPlaceholderId(DrawableIds.imagePlaceholder);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the incoming width spec and height is width divided by the ratio, e.g.
		// 300 px at 1.5 gives 200 px. Both are then passed on as exact specs to the parent
		// measure.
		if(aspectRatio != -1.0F) {
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			final int baseWidth = getMeasuredWidth(); 
			int height = (int)(baseWidth / aspectRatio);
			
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(baseWidth, View.MeasureSpec.EXACTLY);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
