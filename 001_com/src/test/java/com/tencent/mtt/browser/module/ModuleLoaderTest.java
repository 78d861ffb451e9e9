package com.tencent.mtt.browser.module;

import static org.junit.Assert.assertNull;

import com.tencent.mtt.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The loaders give no object for an entry class that neither a jar nor the build holds (the
 * settings part built into the app is loaded in SettingJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleLoaderTest {

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aClassNotInTheBuildGivesNoObject() {
		ModuleHolder<Object> holder = new ModuleHolder<Object>("com.tencent.mtt.absent.jar", "com.tencent.mtt.absent.Entry");
		assertNull(holder.createInstance());
	}
}
