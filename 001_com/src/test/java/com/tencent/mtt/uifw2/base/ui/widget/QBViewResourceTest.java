/*
 * Checks how QB widgets turn colour resource ids into backgrounds and text colours: a plain
 * colour, a pressed-state list, and a disabled colour built from an alpha. It also checks
 * night-mode masking, driven by the static QBUIAppEngine.sIsDayMode flag.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBViewResourceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void dayAgain() {
		// sIsDayMode is static and the night test clears it, so it is set back after every test.
		QBUIAppEngine.sIsDayMode = true;
	}

	@Test
	public void backgroundColourIsDarkenedAtNightOnlyWithTheMask() {
		QBLinearLayout layout = new QBLinearLayout(context);
		layout.setBackgroundNormalIds(QBStyleConstants.NONE, android.R.color.white);
		assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());

		QBUIAppEngine.sIsDayMode = false;
		// Night mode alone, applied through switchSkin, leaves the white background as it was.
		layout.switchSkin();
		assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());

		layout.setUseMaskForNightMode(true);
		// Turning the mask on changes the colour at once, without another switchSkin: white's
		// channels of 0xFF become 0x7F in the expected 0xFF7F7F7F.
		assertEquals(0xFF7F7F7F, ((ColorDrawable) layout.getBackground()).getColor());
	}

	@Test
	public void pressedIdsGiveAPressedStateAndPressedTextColour() {
		QBTextView text = new QBTextView(context);
		text.setBackgroundNormalPressIds(QBStyleConstants.NONE, android.R.color.white, QBStyleConstants.NONE,
				android.R.color.black);
		assertTrue(text.getBackground() instanceof StateListDrawable);
		StateListDrawable states = (StateListDrawable) text.getBackground();
		// Setting the drawable's state picks the entry drawn: pressed gives the black id, an empty
		// state the white one.
		states.setState(new int[] { android.R.attr.state_pressed });
		assertEquals(Color.BLACK, ((ColorDrawable) states.getCurrent()).getColor());
		states.setState(new int[0]);
		assertEquals(Color.WHITE, ((ColorDrawable) states.getCurrent()).getColor());

		text.setTextColorIds(android.R.color.white, android.R.color.black);
		assertEquals(Color.BLACK, text.getTextColors().getColorForState(new int[] { android.R.attr.state_pressed }, 0));
		assertEquals(Color.WHITE, text.getTextColors().getDefaultColor());
	}

	@Test
	public void disabledStateWithoutIdsShowsTheNormalColourAtTheDisabledAlpha() {
		QBTextView text = new QBTextView(context);
		text.setTextColorIds(android.R.color.white, QBStyleConstants.NONE, QBStyleConstants.NONE, 102);
		// A state of -state_enabled asks for the colour when not enabled. With no disabled id
		// given, that colour keeps white's RGB, read by masking off the top byte, and takes the
		// alpha 102 passed in.
		int disabled = text.getTextColors().getColorForState(new int[] { -android.R.attr.state_enabled }, 0);
		assertEquals(102, Color.alpha(disabled));
		assertEquals(0xFFFFFF, disabled & 0xFFFFFF);
	}
}
