package com.tencent.mtt.base.resource;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.skin.FileSkin;
import com.tencent.mtt.base.skin.Skin;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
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
		if (id != 0 && useSkin) {
			// The skin's colour of the same name, where the current skin's package has one.
			Skin skin = BrowserSettingHelper.getInstance().getCurrentSkin();
			ViewPool pool = skin instanceof FileSkin ? ((FileSkin) skin).getViewPool() : null;
			if (pool != null) {
				android.content.res.Resources res = ResourceUtils.getResources();
				int skinId = pool.findResourceId(res.getResourceEntryName(id), res.getResourceTypeName(id));
				if (skinId != 0) {
					return pool.getColor(skinId, null);
				}
			}
		}
		return id == 0 ? 0 : ResourceUtils.getColor(id);
	}
}
