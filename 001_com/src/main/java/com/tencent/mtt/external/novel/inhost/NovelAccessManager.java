package com.tencent.mtt.external.novel.inhost;

import com.tencent.mtt.browser.module.ModuleHolder;
import com.tencent.mtt.external.novel.inhost.module.NovelAccessPointModule;

/**
 * Holds the novel access point of the host: loads the novel base module on first use and hands it
 * the two novel modules, free (app type 0) and zone (app type 1).
 */
public class NovelAccessManager {
	public static final String NOVEL_JAR = "com.tencent.mtt.novel.jar";
	public static final String NOVEL_ZONE_JAR = "com.tencent.mtt.novel_zone.jar";

	private static NovelAccessManager sInstance;

	private final NovelAccessPointModule mModule = new NovelAccessPointModule();
	private INovelAccessPoint mAccessPoint;

	public static synchronized NovelAccessManager getInstance() {
		if (sInstance == null) {
			sInstance = new NovelAccessManager();
		}
		return sInstance;
	}

	/** The access point, or null when the novel base module cannot be loaded. */
	public synchronized INovelAccessPoint getAccessPoint() {
		if (mAccessPoint == null) {
			INovelAccessPoint point = mModule.accessInterface();
			if (point != null) {
				point.init(createModule(NOVEL_JAR, "com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl"),
						createModule(NOVEL_ZONE_JAR, "com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl"));
				mAccessPoint = point;
			}
		}
		return mAccessPoint;
	}

	static ModuleHolder<INovelInterface> createModule(String jar, String className) {
		ModuleHolder<INovelInterface> holder = new ModuleHolder<INovelInterface>(jar, className);
		holder.setRetryCount(1);
		holder.setCheckVersionEnable(true);
		return holder;
	}
}
