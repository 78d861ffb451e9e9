package com.tencent.mtt.browser.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.external.setting.inhost.ISettingFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The loaders create a part's entry object by the class name they give, from the build's class
 * path when the part ships no jar of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleLoaderTest {

	@Before
	public void setUp() {
		AppContext.context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void entryClassOfAPartBuiltIntoTheAppIsCreatedByName() {
		ModuleLoader<ISettingFacade> loader = new ModuleLoader<ISettingFacade>("com.tencent.mtt.setting.jar",
				"com.tencent.mtt.external.setting.base.SettingFacade");
		ISettingFacade facade = loader.createInstance();
		assertNotNull(facade);
		assertEquals("com.tencent.mtt.external.setting.base.SettingFacade", facade.getClass().getName());
		// The loader keeps the object it made.
		assertEquals(facade, loader.createInstance());
		assertEquals(ModuleLoader.DEFAULT_VERSION, ModuleConfig.getModuleVersion("com.tencent.mtt.setting.jar"));
	}

	@Test
	public void aClassNotInTheBuildGivesNoObject() {
		ModuleHolder<Object> holder = new ModuleHolder<Object>("com.tencent.mtt.absent.jar", "com.tencent.mtt.absent.Entry");
		assertNull(holder.createInstance());
	}
}
