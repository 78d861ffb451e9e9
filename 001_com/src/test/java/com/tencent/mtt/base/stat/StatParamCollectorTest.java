package com.tencent.mtt.base.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.setting.prefs.PushSettings;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The status report (type 2) reads the settings in use: the search engine by its tag and the push
 * switch; types 0 and 1 carry nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StatParamCollectorTest {
	@Test
	public void theStatusReportCarriesTheSettingsInUse() {
		AppContext.context = RuntimeEnvironment.getApplication();
		SearchEngineManager.getInstance().setCurrentEngine("sogou-page");
		PushSettings.getInstance().setPushGlobal(false);

		HashMap<String, String> params = StatParamCollector.collectParams(2);
		assertNotNull(params);
		assertEquals("0", params.get("I124"));
		assertEquals("0", params.get("N1"));
		assertTrue(StatParamCollector.collectParams(0).isEmpty());
	}
}
