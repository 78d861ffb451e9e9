/*
 * Lists three image loading styles; the last one means no animation.
 */
package com.tencent.mtt.external.reader.image;

/**
 * 图片加载的样式
 */
public enum LoadingStyle {
	THUMP_LOADING_STYLE,
	SOURCE_IMGE_STYLE,
	NO_ANIMATION_STYLE// 无动画
}
