/*
 * Configures a ModuleLoader, typed to INovelAccessPoint, with the novel_base jar and its
 * implementation class name, one retry and version checking; isUpToDate compares the jar's
 * recorded version with a fixed string.
 */
package com.tencent.mtt.external.novel.inhost.module;

import com.tencent.mtt.browser.module.ModuleLoader;
import com.tencent.mtt.browser.module.ModuleConfig;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;

public class NovelAccessPointModule extends ModuleLoader<INovelAccessPoint>
{
    public NovelAccessPointModule()
    {
        super("com.tencent.mtt.novel_base.jar", "com.tencent.mtt.external.novel.base.outhost.NovelAccessPointImpl");
        setRetryCount(1);
        setCheckVersionEnable(true);
    }

    public boolean isUpToDate() {
        return "20160721_155829".equals(ModuleConfig.getModuleVersion("com.tencent.mtt.novel_base.jar"));
    }
}
