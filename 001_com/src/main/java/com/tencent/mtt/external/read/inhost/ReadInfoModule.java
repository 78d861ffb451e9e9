/*
 * Loads a read-info interface implementation from a plugin jar through the ModuleLoader base
 * class, exposed as a single shared instance created when the class loads.
 */
package com.tencent.mtt.external.read.inhost;

import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.browser.module.ModuleLoader;

public class ReadInfoModule extends ModuleLoader<IQBInfoInterface>
{
    private static ReadInfoModule sInstance = new ReadInfoModule();
    
    private ReadInfoModule()
    {
        // Retry count 1 and version checking are set once here, before any getInterface call.
        super("com.tencent.mtt.read.jar", "com.tencent.mtt.external.read.outhost.QBInfoInterfaceImpl");
        setRetryCount(1);
        setCheckVersionEnable(true);
    }

    public static boolean isPluginVersionCurrent() {
		// Returns true only when the module version recorded for the jar equals this exact string;
		// a missing version compares unequal and gives false.
		return "20160721_155829".equals(ModuleConfig.getModuleVersion("com.tencent.mtt.read.jar"));
	}
    
    public final static synchronized ReadInfoModule getInstance()
    {
        return sInstance;
    }
    
    /**
     * Synchronized, so running accessInterface and reading the inherited mModuleInstance field
     * happen as one step for each caller.
     */
    public synchronized IQBInfoInterface getInterface()
    {
        accessInterface();
        return mModuleInstance;
    }

}
