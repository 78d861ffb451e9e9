package com.tencent.mtt.external.setting.skin;

import com.tencent.mtt.base.resource.ResourceUtils;

/**
 * Pixel sizes read from the app's dimension resources, under the names its callers use.
 */
public final class PreviewDimens {
	public static final int height = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.skin_preview_height);
	public static final int margin = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.skin_preview_margin);
	public static final int titleHeight = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.skin_preview_title_height);
	public static final int width = ResourceUtils.getDimensionPixelSize(com.tencent.mttkankan.R.dimen.skin_preview_width);
}
