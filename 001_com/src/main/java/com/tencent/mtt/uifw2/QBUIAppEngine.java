package com.tencent.mtt.uifw2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.base.resource.BlurEffect;
import com.tencent.mtt.uifw2.base.resource.BlurEffectProvider;

/**
 * Global state of the widget framework: the application context, the day/night flag the skin
 * manager keeps up to date, the resource sources for skinned and plain views, and the blur
 * effect the host hands in.
 */
public class QBUIAppEngine {
	/** True in day mode; the skin manager sets it whenever the skin changes. */
	public static boolean sIsDayMode = true;

	private static final QBUIAppEngine instance = new QBUIAppEngine();
	private static ResourceSource skinResources;
	private static ResourceSource plainResources;

	private Context appContext;
	private BlurEffectProvider blurEffectProvider;
	private final LibWrapper libWrapper = new LibWrapper();

	/** Where the widgets read drawables and colours from; the host hands in its own. */
	public interface ResourceSource {
		Drawable getDrawable(int id);

		int getColor(int id);
	}

	/** Gives the native helpers the host provides, such as the image blur. */
	public class LibWrapper {
		public BlurEffect getImageProcessor() {
			return blurEffectProvider == null ? null : blurEffectProvider.getBlurEffect();
		}
	}

	public static QBUIAppEngine getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return appContext;
	}

	public void setApplicationContext(Context context, BlurEffectProvider provider) {
		appContext = context;
		blurEffectProvider = provider;
	}

	public LibWrapper getLibWrapper() {
		return libWrapper;
	}

	/** The first source serves views that follow the skin, the second views that do not. */
	public static void setResourceImpls(ResourceSource skin, ResourceSource plain) {
		skinResources = skin;
		plainResources = plain;
	}

	/** The host's source for skinned or plain views, or null when none was set. */
	public static ResourceSource getResourceSource(boolean useSkin) {
		return useSkin ? skinResources : plainResources;
	}

	public Resources getResources() {
		return appContext == null ? null : appContext.getResources();
	}
}
