package com.tencent.mtt.browser.setting.prefs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.skin.Skin;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.browser.setting.theme.SkinManager;

import java.io.File;

/**
 * What the views ask about the current skin, in one place: the flags below follow the skin manager
 * and are refreshed after every skin switch. Skin switches and skin package installs are handed on
 * to the skin manager.
 */
public class BrowserSettingHelper implements SkinChangeListener {
	private static BrowserSettingHelper instance;

	/** A wallpaper (image) skin is in use. */
	public boolean isImageSkin;
	public boolean hasWallpaper;
	public boolean useBgImage;
	public boolean isLightWallpaper;
	/** The night skin is in use: icons are drawn tinted and masked. */
	public boolean useTintedIcons;
	public boolean maskIcons;
	public boolean useIconMask;
	/** A skin other than the default and the night skin is in use. */
	public boolean isCustomSkin;
	/** The screen orientation is locked. */
	public boolean rotateLocked;
	/** The novel reader is in its own night mode. */
	public boolean novelNightMode;
	/** Key of the skin package being downloaded, or null. */
	public String downloadingSkinId;

	public static synchronized BrowserSettingHelper getInstance() {
		if (instance == null) {
			instance = new BrowserSettingHelper();
		}
		return instance;
	}

	BrowserSettingHelper() {
		SkinManager.getInstance().addSkinListener(this);
		refresh();
	}

	/** Loads the saved skin and the flags that follow it. */
	public static void init() {
		getInstance().refresh();
	}

	public static void loadSettings() {
		getInstance().refresh();
	}

	/** The type of the current skin: 0 default, 1 night, 2 light and 3 dark wallpaper. */
	public static int getSkinStyle() {
		return getInstance().getSkinType();
	}

	public static String getImei() {
		return DeviceUtils.getImei();
	}

	public void refresh() {
		SkinManager skins = SkinManager.getInstance();
		boolean night = skins.isNightMode();
		isImageSkin = skins.isWallpaperSkin();
		hasWallpaper = isImageSkin;
		useBgImage = isImageSkin;
		isLightWallpaper = skins.getSkinType() == 2;
		useTintedIcons = night;
		maskIcons = night;
		useIconMask = night;
		isCustomSkin = !night && !skins.isDefaultSkin();
		rotateLocked = BootSettings.getInstance().getRotate() != 1;
	}

	public void onSkinChanged(SkinChangeEvent event) {
		refresh();
	}

	public boolean isNightMode() {
		return SkinManager.getInstance().isNightMode();
	}

	public boolean isWallpaperSkin() {
		return SkinManager.getInstance().isWallpaperSkin();
	}

	public boolean isDefaultSkin() {
		return SkinManager.getInstance().isDefaultSkin();
	}

	public int getSkinType() {
		return SkinManager.getInstance().getSkinType();
	}

	public String getSkinName() {
		return SkinManager.getInstance().getSkinName();
	}

	public Skin getCurrentSkin() {
		return SkinManager.getInstance().getCurrentSkin();
	}

	public boolean isFullScreenEnabled() {
		return AppSettings.getInstance().getBoolean("setting_key_full_screen", false);
	}

	/** Icons are drawn at 40% in night mode. */
	public int getIconAlpha() {
		return SkinManager.getInstance().getAlphaValue();
	}

	/** The eye-protection filter replaces the night skin, so the last day skin comes back. */
	public boolean needRestoreSkin() {
		return isNightMode();
	}

	public boolean applySkin(String name) {
		return SkinManager.getInstance().applySkinByName(name);
	}

	public boolean applySkin(String name, Bitmap bitmap, boolean saveCurrent, boolean immediate) {
		return SkinManager.getInstance().setSkin(name, bitmap, saveCurrent, immediate);
	}

	public boolean switchSkin(String name) {
		return applySkin(name);
	}

	public boolean switchSkin(String name, Bitmap bitmap, boolean saveCurrent, boolean immediate) {
		return applySkin(name, bitmap, saveCurrent, immediate);
	}

	public boolean switchToDefaultSkin() {
		return applySkin("lsjd");
	}

	/** Makes the named skin the saved one; it is applied at the next start. */
	public void setSkinId(String name) {
		BootSettings.getInstance().setSkin(name);
	}

	/** Installs a downloaded skin package (dir/fileName.qbs) as the given skin. */
	public boolean applyQbsFile(String dir, String fileName, String skinName, boolean temporary) {
		return SkinManager.getInstance().downloadSkin(dir, fileName, skinName, temporary);
	}

	public boolean handleQbs(String dir, String fileName, String referer, boolean temporary) {
		return applyQbsFile(dir, fileName, getSkinIdByUrl(fileName), temporary);
	}

	/** The skin key of a package file or address: its file name without ".qbs". */
	public String getSkinIdByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String name = url.substring(url.lastIndexOf(File.separatorChar) + 1);
		return name.endsWith(".qbs") ? name.substring(0, name.length() - 4) : name;
	}

	/** The downloaded thumbnail of a skin, or null. */
	public Bitmap getSkinPreviewBitmap(String skinId) {
		return SkinManager.getInstance().loadWallpaperBitmap(skinId);
	}

	public Drawable getSkinPreviewDrawable(String skinId) {
		Bitmap bitmap = getSkinPreviewBitmap(skinId);
		return bitmap == null ? null : new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
	}
}
