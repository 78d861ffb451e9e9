/*
 * Runs ResourceUtils under an xxhdpi configuration, where the density is 3.0. It checks string
 * lookup and formatting, dimension and dp conversion, and colour and alpha reads. It also checks
 * that a nine-patch from the extracted night-mode skin keeps the padding of the framework's copy.
 */
package com.tencent.mtt.base.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.tencent.mtt.AppContext;
import com.tencent.mttkankan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Resources are read from the app's own resources through the application context. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ResourceUtilsTest {
	@Before
	public void setUp() {
		// ResourceUtils reads through AppContext.context, so it must point at the application
		// before any lookup runs.
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void stringsAndFormatsComeFromTheAppResources() {
		assertEquals("Cancel", ResourceUtils.getString(R.string.cancel));
		assertEquals("Open example.org?", ResourceUtils.formatString(R.string.deep_link_jump, "example.org"));
		// getString with arguments gives the same formatted result as formatString.
		assertEquals("Open a?", ResourceUtils.getString(R.string.deep_link_jump, "a"));
	}

	@Test
	public void sizesAreScaledByTheDisplayDensity() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		float density = res.getDisplayMetrics().density;
		assertEquals(3.0f, density, 0.001f);
		// At density 3.0, dp_15 gives 15 × 3 = 45 pixels, both as a pixel size and as a float.
		// dp2px(2) likewise gives 2 × 3 = 6.
		assertEquals(45, ResourceUtils.getDimensionPixelSize(R.dimen.dp_15));
		assertEquals(45f, ResourceUtils.getDimension(R.dimen.dp_15), 0.001f);
		assertEquals(6, ResourceUtils.dp2px(2));
		assertEquals(0xFFE53935, ResourceUtils.getColor(R.color.theme_common_color_c1));
		// A fully transparent colour reads back with alpha 0.
		assertEquals(0, ResourceUtils.getAlpha(R.color.transparent));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void skinNinePatchesKeepTheirPadding() {
		Context context = RuntimeEnvironment.getApplication();
		// The skin is extracted to disk first, so that loadSkinResources can open it from the path
		// getSkinApkPath returns.
		SkinUtils.extractSkin(context, "night_mode", true);
		ViewPool skin = SkinUtils.loadSkinResources(context, SkinUtils.getSkinApkPath("night_mode"));
		Rect expected = new Rect();
		Rect padding = new Rect();
		context.getResources().getDrawable(android.R.drawable.dialog_frame, null).getPadding(expected);
		// The same framework drawable id is resolved through the skin pool. Equal padding rects
		// show that the skin's copy kept the nine-patch padding.
		skin.loadSkinDrawable(android.R.drawable.dialog_frame).getPadding(padding);
		assertEquals(expected, padding);
	}
}
