/*
 * Keeps two shared maps from resource names to integer ids, one for drawables and one for colors,
 * filled once in the background and also open to direct puts. The first get or put calls
 * ensureLoaded, which posts a background task. That task reads each name string from the constants
 * in UIResourceDefine's nested classes and resolves it by reflection to an int field of
 * DrawableIds or ColorIds. It collects the results in local maps, then posts again to the UI
 * thread, and only there copies them into the shared maps. Until that merge runs, lookups return
 * null for any name that was not put directly.
 */
package com.tencent.mtt.base.resource;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.uifw2.base.resource.UIResourceDefine;

import java.lang.reflect.Field;
import java.util.HashMap;

class ResourceIdRegistry {

	/**
	 * Written by putDrawableId and by the UI-thread merge; the merge uses putAll, so a loaded id
	 * replaces an earlier put for the same name.
	 */
	final static HashMap<String, Integer> drawableIds = new HashMap<String, Integer>(
			256);

	final static HashMap<String, Integer> colorIds = new HashMap<String, Integer>(
			256);

	/**
	 * Set before the background load finishes, so it only records that loading has been started;
	 * later calls do not post a second load.
	 */
	private static boolean loaded = false;

	/**
	 * Returns null for an unknown name, and for a name that is loaded but not yet merged.
	 */
	public static Integer getDrawableId(String name) {
		ensureLoaded();
		return drawableIds.get(name);
	}

	static void ensureLoaded() {
		if (!loaded) {
			loaded = true;

			// The background thread fills only these local maps, so the shared maps are written
			// only on the UI thread or by the put methods.
			final HashMap<String, Integer> _drawableIds = new HashMap<String, Integer>(
					100);
			final HashMap<String, Integer> _colorIds = new HashMap<String, Integer>(
					100);
			BrowserExecutorSupplier
					.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {

						@Override
						public void doRun() {
							loadResourceIds(_drawableIds, _colorIds);

							BrowserExecutorSupplier
									.postTaskToUIThrerad(new BrowserExecutorSupplier.BackgroundRunable() {

										@Override
										public void doRun() {
											drawableIds.putAll(_drawableIds);
											colorIds.putAll(_colorIds);
										}
									});
						}
					});

			loaded = true;
		}
	}

	public static void putDrawableId(String name, Integer id) {
		ensureLoaded();

		drawableIds.put(name, id);
	}

	/**
	 * Each public field of the name class holds a string that names a field of the id class, and
	 * that field's int becomes the id. For example, a constant whose value is "x" yields the value
	 * of DrawableIds.x under the key "x".
	 */
	static void loadResourceIds(HashMap<String, Integer> drawableIds,
			HashMap<String, Integer> colorIds) {
		System.currentTimeMillis();
		Field[] fs = UIResourceDefine.drawable.class.getFields();
		for (Field field : fs) {
			int id = -1;
			String name = null;
			 
			// A constant that is not a String, or names no field in the id class, throws here; the
			// id stays -1 and the entry is skipped.
			try {
				name = (String) field.get(null);
				if (name != null) {
					Field intField = null;
					intField = com.tencent.ui.res.DrawableIds.class.getDeclaredField(name);

					if (intField != null) {
						id = intField.getInt(com.tencent.ui.res.DrawableIds.class);
					}
				}
			} catch (Exception e) {
			}
			// -1 marks a failed lookup, so only names that resolved are stored.
			if (id != -1 && !TextUtils.isEmpty(name)) {
				drawableIds.put(name, id);
			}
		}

		fs = UIResourceDefine.color.class.getFields();
		for (Field field : fs) {
			int id = -1;
			String name = null;
			try {
				name = (String) field.get(null);
				Field intField = null;
				intField = com.tencent.ui.res.ColorIds.class.getDeclaredField(name);
				if (intField != null) {
					id = intField.getInt(com.tencent.ui.res.ColorIds.class);
				}
			} catch (Exception e) {

			}
			if (id != -1 && !TextUtils.isEmpty(name)) {
				colorIds.put(name, id);
			}
		}

	}

	/**
	 * Subject to the same timing as getDrawableId: null until the merge has run, unless the name
	 * was put directly.
	 */
	public static Integer getColorId(String name) {
		ensureLoaded();

		return colorIds.get(name);
	}

	public static void putColorId(String name, Integer id) {
		ensureLoaded();

		colorIds.put(name, id);
	}
}
