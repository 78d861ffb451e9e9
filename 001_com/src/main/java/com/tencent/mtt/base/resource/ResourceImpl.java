package com.tencent.mtt.base.resource;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;

/**
 * Where the UI widgets read drawables and colours: the app's resources (ResourceUtils). The skinned
 * source is the one views that follow the skin use.
 */
public class ResourceImpl implements QBUIAppEngine.ResourceSource {
	private final boolean useSkin;

	public ResourceImpl(boolean useSkin) {
		this.useSkin = useSkin;
	}

	public boolean isSkinned() {
		return useSkin;
	}

	@Override
	public Drawable getDrawable(int id) {
		return id == 0 ? null : ResourceUtils.getDrawable(id);
	}

	@Override
	public int getColor(int id) {
		return id == 0 ? 0 : ResourceUtils.getColor(id);
	}
}
