/*
 * Runs under Robolectric and checks three things. TmsLiteManager must hand back the
 * TmsliteInterfaceImpl singleton and report it installed. getFuncView must map show type 1 to
 * TmsliteMainView and type 2 to TmsliteSecondaryView, and return null for type 3.
 */
package com.tencent.mtt.browser.tmslite.outhost;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.tmslite.inhost.ITmsliteInterface;
import com.tencent.mtt.browser.tmslite.inhost.TmsLiteManager;
import com.tencent.mtt.browser.tmslite.view.TmsliteMainView;
import com.tencent.mtt.browser.tmslite.view.TmsliteSecondaryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host loads the security-scan module by its entry name and gets each function's view from it. */
@RunWith(RobolectricTestRunner.class)
public class TmsliteInterfaceImplTest {
	@Test
	public void hostLoadsModuleAndGetsTheViewOfEachShowType() {
		// The static AppContext.context is filled with the Robolectric application before
		// TmsLiteManager is first touched. The views built below get the same application as their
		// context.
		AppContext.context = RuntimeEnvironment.getApplication();
		Context context = RuntimeEnvironment.getApplication();
		ITmsliteInterface module = TmsLiteManager.getInterface();
		assertSame("the download page sees the module installed", TmsliteInterfaceImpl.getInstance(), module);
		assertTrue(TmsLiteManager.isInstalled());
		// A byte show type picks the view class, so these checks use instanceof rather than a
		// particular instance.
		assertTrue(module.getFuncView(context, (byte) 1) instanceof TmsliteMainView);
		assertTrue(module.getFuncView(context, (byte) 2) instanceof TmsliteSecondaryView);
		assertNull("no view for an unknown type", module.getFuncView(context, (byte) 3));
	}
}
